package com.briberia.icontrol.browser.navigation;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Navigation tree node holding a user object.
 * 
 */
public class MTMutableNode extends DefaultMutableTreeNode {

	/** serial id */
	private static final long serialVersionUID = 100;

	/**
	 * Children are allowed, as with DefaultMutableTreeNode(Object).
	 */
	public MTMutableNode(final Object userObject) {
		super(userObject);
	}

}
