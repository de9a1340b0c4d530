/*
 * Holds a path as an ordered list of elements and converts it to and from one string in which
 * every element is followed by SEPARATOR. It can be built from a tree path's nodes, from such a
 * string or from a host address, and clone makes its copy by parsing that string again.
 */
package com.briberia.common.util;

import com.briberia.icontrol.browser.navigation.MTMutableNode;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreePath;

public class GeneralPathRep {
  public static final String SEPARATOR = "!@#$";
  /**
   * SEPARATOR with the dollar sign escaped, for regular-expression APIs.
   */
  public static final String REGEX_SEPARATOR = "!@#\\$";
  private Vector allPaths = null;

  private GeneralPathRep() {
    allPaths = new Vector();
  }

  public GeneralPathRep(TreePath path) {
    this(path.getPath());
  }

  public GeneralPathRep(Object[] path) {
    this();
    // Each element must be an MTMutableNode; what is kept is its user object.
    for (int i = 0; i < path.length; i++)
      allPaths.add( ( (MTMutableNode) path[i]).getUserObject());
  }

  public GeneralPathRep(String generalPath) {
    this();
    // Appending a separator turns a string that has none into a single element, e.g. "host"
    // becomes ["host"].
    if (generalPath.indexOf(SEPARATOR) == -1) {
      generalPath += SEPARATOR;
    }
    int end = 0;
    // Only text that ends in a separator is taken: "a!@#$b!@#$" gives ["a", "b"].
    for (int start = 0;
         (end = generalPath.indexOf(SEPARATOR, start)) != -1;
         start = end + SEPARATOR.length()) {
      allPaths.add(generalPath.substring(start, end));
    }
  }

  public GeneralPathRep(InetAddress host) {
    // Gives "name (address)" when a name resolved, else just the address.
    this(host.getHostName().equals(host.getHostAddress())
         ? host.getHostAddress()
         : (host.getHostName() + " (" + host.getHostAddress() + ")"));
  }

  public Object clone() {
    return new GeneralPathRep(toString());
  }

  public Iterator getIterator() {
    return allPaths.iterator();
  }

  /**
   * Casts to String, so a stored non-String user object throws ClassCastException here.
   */
  public String getPath(int i) {
    return (String) allPaths.get(i);
  }

  public int getSize() {
    return allPaths.size();
  }

  public void removePath(int i) {
    allPaths.remove(i);
  }

  public void addPath(String s) {
    allPaths.add(s);
  }

  public String toString() {
    StringBuffer tmp = new StringBuffer();
    for (Iterator i = allPaths.iterator(); i.hasNext(); ) {
      tmp.append(i.next()).append(SEPARATOR);
    }
    return tmp.toString();
  }
}
