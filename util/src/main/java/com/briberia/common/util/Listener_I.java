/*
 * Lets a listener say which named events it wants, and switch single events or several at once on
 * or off.
 */
package com.briberia.common.util;

//------------------------------------------------------------------------------
public interface Listener_I {
//------------------------------------------------------------------------------

    boolean isListening( String event );

    void listenOn( String event );
    void listenOff( String event );
    void listenOn( String [] event );
    void listenOff( String [] event );

}
