/*
 * Implements each CustomCursor method by calling the matching static method of java.awt.Cursor;
 * getCursor returns the same as getPredefinedCursor.
 */
package com.briberia.common.cursor;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.HeadlessException;

/**
 * DefaultCursorsImpl is a default implementation of the CustomCursor interface. It calls methods equivalent to
 * java.awt.Cursor methods.
 */
public class DefaultCursorsImpl implements CustomCursor {
    public Cursor getCursor(int type) {
        return Cursor.getPredefinedCursor(type);
    }

    public Cursor getSystemCustomCursor(String name) throws HeadlessException, AWTException {
        return Cursor.getSystemCustomCursor(name);
    }

    public Cursor getDefaultCursor() {
        return Cursor.getDefaultCursor();
    }

    public Cursor getPredefinedCursor(int type) {
        return Cursor.getPredefinedCursor(type);
    }

    public Cursor getSystemCustomCursor(String name, String prefix) throws HeadlessException, AWTException {
        // The prefix argument is ignored here and in the two methods below, so each gives the same
        // cursor as its one-argument form.
        return Cursor.getSystemCustomCursor(name);
    }

    public Cursor getDefaultCursor(String prefix) {
        return Cursor.getDefaultCursor();
    }

    public Cursor getPredefinedCursor(int type, String prefix) {
        return Cursor.getPredefinedCursor(type);
    }

}
