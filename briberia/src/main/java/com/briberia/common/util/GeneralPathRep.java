/*
 * Holds a path as an ordered list of segments and converts it to and from one string in which
 * every segment, the last included, is followed by SEPARATOR. Tree paths contribute each node's
 * user object. The String constructor parses what toString produces, and clone relies on that
 * round trip.
 */
package com.briberia.common.util;

import com.briberia.icontrol.browser.navigation.MTMutableNode;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreePath;

public class GeneralPathRep
{
    static public final String SEPARATOR="!@#$";
    /**
     * The same text as SEPARATOR, with '$' escaped so it matches literally in a regular
     * expression.
     */
    static public final String REGEX_SEPARATOR="!@#\\$";
    private Vector allPaths=null;

    private GeneralPathRep() {
        allPaths = new Vector();
    }
    public GeneralPathRep(TreePath path)
    {
        this(path.getPath());
    }

    /**
     * Every element must be an MTMutableNode, or the cast throws ClassCastException.
     */
    public GeneralPathRep(Object[] path)
    {
        this();

        for (int i=0;i<path.length;i++)
            allPaths.add(((MTMutableNode)path[i]).getUserObject());
    }


    /**
     * Input without any separator becomes a single segment, so "host" gives ["host"]. "a!@#$b!@#$"
     * gives ["a","b"], but in "a!@#$b" the trailing "b" has no separator after it and is dropped.
     */
    public GeneralPathRep(String generalPath)
    {
        this();
        int end=0,start=0;

        if (generalPath.indexOf(SEPARATOR)==-1)
        {
            generalPath+=SEPARATOR;
        }

        while ((end=generalPath.indexOf(SEPARATOR,start))!=-1)
        {
            allPaths.add(generalPath.substring(start,end));
            //now advanced start position
            start=end+SEPARATOR.length();
        }
    }

    /**
     * Uses the address alone when the host name is just the address text, and otherwise "name
     * (address)".
     */
    public GeneralPathRep(InetAddress host)
    {
        this(
            (host.getHostName().equals(host.getHostAddress()) ?
                host.getHostAddress() :
                host.getHostName() + " (" + host.getHostAddress() + ")")
        );
    }

    public Object clone() {
        return new GeneralPathRep(this.toString());
    }

    public Iterator getIterator()
    {
        return allPaths.iterator();
    }

    public String getPath(int i)
    {
        return (String) allPaths.get(i);
    }

    public int getSize()
    {
        return allPaths.size();
    }

    public void removePath(int i)
    {
        allPaths.remove(i);
    }

    public void addPath(String s)
    {
        allPaths.add(s);
    }

    public String toString()
    {
        StringBuilder tmp=new StringBuilder();

        Iterator i=allPaths.iterator();

        while (i.hasNext())
            tmp.append(i.next()).append(SEPARATOR);

        return tmp.toString();
    }

}
