package com.briberia.common.cursor;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.HeadlessException;

/**
 * Source of cursors, mirroring the <code>java.awt.Cursor</code> factory methods. The variants with an additional
 * string argument let an implementation pick a different cursor set.
 */
public interface CustomCursor {
    public Cursor getCursor(int cursorType);

    /**
     * Can throw HeadlessException without a display, or AWTException if the cursor cannot be
     * built.
     */
    public Cursor getSystemCustomCursor(String name) throws HeadlessException, AWTException;

    public Cursor getDefaultCursor();

    public Cursor getPredefinedCursor(int type);

    /**
     * The prefix selects a cursor set. An implementation may ignore it.
     */
    public Cursor getSystemCustomCursor(String name, String prefix) throws HeadlessException, AWTException;

    public Cursor getDefaultCursor(String prefix);

    public Cursor getPredefinedCursor(int type, String prefix);
}
