package com.briberia.common.cursor;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.HeadlessException;

import org.apache.log4j.Logger;

/**
 * CustomCursorFactory
 */
public class CustomCursorFactory implements CustomCursor {
	/**
	 * Default version serialization uid
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(CustomCursorFactory.class);

	/**
	 * Singleton instance
	 */
	private static CustomCursor instance;

	/**
	 * System property naming the class to use for cursors. The class must implement the CustomCursor interface and
	 * have a public constructor with no arguments; otherwise the default cursors are used.
	 */
	public static final String CURSOR_CLASS_NAME = "com.briberia.common.cursor.cursorClass";

	/**
	 * Interface of implemented class
	 */
	private CustomCursor customCursors;

	static {
		// Runs once at class load. After this block, instance and customCursors are both non-null.
		CustomCursorFactory factory = new CustomCursorFactory();
		instance = factory;
		factory.customCursors = null;

		// read class name property and instantiate it
		String className = System.getProperty(CURSOR_CLASS_NAME);
		// Without the property, the default AWT cursors are used.
		if (null != className) {
			try {
				Class cursorClass = Class.forName(className);
				Object obj = cursorClass.newInstance();
				// A loadable class that does not implement CustomCursor is only logged. The block
				// then falls back to the defaults.
				if (!(obj instanceof CustomCursor)) {
					log.warn("class name " + className + " is not instance of Cursor");
				} else {
					factory.customCursors = (CustomCursor) obj;
				}
			} catch (Exception e) {
				// A missing class, a missing public no-arg constructor or a failing constructor
				// all end here and fall back to the defaults.
				log.warn("exception ", e);
			}
		}
		if (null == factory.customCursors) {
			factory.customCursors = new DefaultCursorsImpl();
		}

	}

	/**
	 * Private, so the instance built in the static block is the only one.
	 */
	private CustomCursorFactory() {
	}

	/**
	 * @return Returns instance.
	 */
	public static CustomCursor getInstance() {
		return instance;
	}

	/**
	 * @return Returns the cursor implementation in use.
	 */
	public CustomCursor getCustomCursors() {
		return customCursors;
	}

	/**
	 * @param customCursors_
	 *            The cursor implementation to use.
	 */
	public void setCustomCursors(CustomCursor customCursors_) {
		// Affects every user of the singleton. Null is accepted, and every later delegate call
		// then throws NullPointerException.
		customCursors = customCursors_;
	}

	/**
	 * getSystemCustomCursor
	 * 
	 * @param name
	 * @return Cursor
	 * @see com.briberia.common.cursor.CustomCursor#getSystemCustomCursor(java.lang.String)
	 */
	public Cursor getSystemCustomCursor(String name) throws HeadlessException, AWTException {
		return customCursors.getSystemCustomCursor(name);
	}

	/**
	 * getDefaultCursor
	 * 
	 * @return Cursor
	 * @see com.briberia.common.cursor.CustomCursor#getDefaultCursor()
	 */
	public Cursor getDefaultCursor() {
		return customCursors.getDefaultCursor();
	}

	/**
	 * getPredefinedCursor
	 * 
	 * @param type
	 * @return Cursor
	 * @see com.briberia.common.cursor.CustomCursor#getPredefinedCursor(int)
	 */
	public Cursor getPredefinedCursor(int type) {
		return customCursors.getPredefinedCursor(type);
	}

	/**
	 * getCursor, delegates to getPredefinedCursor
	 * 
	 * @param type
	 * @return Cursor
	 * @see com.briberia.common.cursor.CustomCursor#getCursor(int)
	 */
	public Cursor getCursor(int type) {
		// Routed to getPredefinedCursor, so an implementation's own getCursor is never reached
		// through the factory.
		return customCursors.getPredefinedCursor(type);
	}

	public Cursor getSystemCustomCursor(String name, String prefix) throws HeadlessException, AWTException {
		return customCursors.getSystemCustomCursor(name, prefix);
	}

	public Cursor getDefaultCursor(String prefix) {
		return customCursors.getDefaultCursor(prefix);
	}

	public Cursor getPredefinedCursor(int type, String prefix) {
		return customCursors.getPredefinedCursor(type, prefix);
	}

}
