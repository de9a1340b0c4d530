/*
 * Stores an IPv4 address as four int octets and builds it from another instance, an InetAddress, a
 * dotted string or four ints. Every path ends in setAddr; fromString splits a dotted string first.
 * Input it cannot split leaves the fields at 0, and a part it cannot parse becomes 0. setAddr
 * stores the values as given.
 */
package com.briberia.common;

import java.net.InetAddress;

public class IPV4Addr {
    private int m_a = 0;
    private int m_b = 0;
    private int m_c = 0;
    private int m_d = 0;

    public IPV4Addr() {}

    public IPV4Addr(IPV4Addr addr) {
        // A null source leaves the address at 0.0.0.0.
        if (addr != null) {
            setAddr(addr.getA(), addr.getB(), addr.getC(), addr.getD());
        }
    }

    public IPV4Addr(InetAddress addr) {
        if (addr != null) {
            fromString(addr.getHostAddress());
        }
    }

    public IPV4Addr(String addr) {
        fromString(addr);
    }

    public String toString() {
        return Integer.toString(m_a) + "." +
               Integer.toString(m_b) + "." +
               Integer.toString(m_c) + "." +
               Integer.toString(m_d); 
    }

    public IPV4Addr(int a, int b, int c, int d) {
        setAddr(a, b, c, d);
    }
    public void setAddr(int a, int b, int c, int d) {
        m_a = a;
        m_b = b;
        m_c = c;
        m_d = d;
    }
    /**
     * Compares octet by octet and reads addr's fields directly, so addr must be non-null.
     */
    public boolean compare(IPV4Addr addr) {
        return m_a == addr.m_a && m_b == addr.m_b && m_c == addr.m_c && m_d == addr.m_d;
    }
    public int getA(){return m_a;}
    public int getB(){return m_b;}
    public int getC(){return m_c;}
    public int getD(){return m_d;}

    protected void fromString(String addr) {
        // split with limit -1 keeps empty trailing parts, so at least three dots are needed:
        // "1.2.3." passes with an empty fourth part, while "1.2.3" returns and leaves the address
        // unchanged.
        if (addr == null || addr.split("\\.", -1).length < 4) return;
        int f = 0;
        int l = addr.indexOf('.', f);
        String a = addr.substring(f,l);
        f = l+1;
        l = addr.indexOf('.', f);
        String b = addr.substring(f,l);
        f = l+1;
        l = addr.indexOf('.', f);
        String c = addr.substring(f,l);
        f = l+1;
        l = addr.indexOf('.', f);
        // The fourth part runs to the end of the string, so "1.2.3.4.5" gives d = "4.5", which
        // fails to parse and becomes 0.
        String d = addr.substring(f,addr.length());
        int ia, ib, ic, id;
        // Each part is parsed on its own, so "10.x.0.1" yields 10.0.0.1.
        try {
            ia = Integer.parseInt(a);
        } catch (NumberFormatException e) {
            ia = 0;
        }
        try {
            ib = Integer.parseInt(b);
        } catch (NumberFormatException e) {
            ib = 0;
        }
        try {
            ic = Integer.parseInt(c);
        } catch (NumberFormatException e) {
            ic = 0;
        }
        try {
            id = Integer.parseInt(d);
        } catch (NumberFormatException e) {
            id = 0;
        }
        setAddr(ia, ib, ic, id);
    }
}
