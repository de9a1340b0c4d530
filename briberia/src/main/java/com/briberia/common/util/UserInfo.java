/*
 * A serializable Principal holding a fixed name, either given or built from the local host
 * address.
 */
package com.briberia.common.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.Principal;

public class UserInfo implements Principal, Serializable {

	private static final long serialVersionUID = 430l;
	private final String name;

	public UserInfo(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}

	/**
	 * The name is InetAddress.toString, in the form hostname/address.
	 */
	public static UserInfo createFromHost() {
		InetAddress addr = getLocalHost();
		return new UserInfo(addr.toString());
	}

	public static InetAddress getLocalHost() {
        try {
            return InetAddress.getLocalHost();
        } catch (Exception x) {
            // Wraps the checked lookup exception so callers need not declare it.
            throw new RuntimeException(x);
        }
	}
	
    // override
    public boolean equals(Object obj) {
        // Any Principal with the same non-null name counts as equal; a null name never matches.
        if (obj instanceof Principal) {
        	Principal oid = (Principal) obj;
        	String otherId = oid.getName();
            return otherId != null && otherId.equals(this.getName());
        } else {
            return false;
        }
    }

    // override
    public int hashCode() {
    	String id = getName();
        return (id == null) ? 0 : id.hashCode();
    }
}
