/*
 * Keeps per-event on/off switches in a table for a listener, and the latest listenOn or listenOff
 * for an event wins. An adapter with no switches hears every event. After any single switch, even
 * listenOff, events that were never named are not heard: listenOff("x") alone also silences "y".
 */
package com.briberia.common.util;

import java.util.Hashtable;

//------------------------------------------------------------------------------
public class ListenerAdapter implements Listener_I {
//------------------------------------------------------------------------------

  private Hashtable m_Events = new Hashtable();

// Constructors -----------------------------------------------------------------

  public ListenerAdapter() {
  }

// Listener_I -------------------------------------------------------------------

    // Events not in m_Events are listened to only while m_Events is empty
    public boolean isListening( String event ) {
      // Hashtable rejects null keys, so a null event throws NullPointerException.
      Boolean bool = ( Boolean ) m_Events.get( event );

      if ( bool != null ) {
        return bool.booleanValue();
      }
      else {
        return m_Events.isEmpty();
      }
    }

    public void listenOn( String event ) {
      m_Events.put( event, Boolean.TRUE );
    }

    public void listenOff( String event ) {
      m_Events.put( event, Boolean.FALSE );
    }

    /**
     * Applies the single-event form in array order, so a name repeated in the array ends with the
     * same value.
     */
    public void listenOn( String [] events ) {
      for ( int i = 0; i < events.length; i++ ) {
        listenOn( events[ i ] );
      }
    }

    public void listenOff( String [] events ) {
      for ( int i = 0; i < events.length; i++ ) {
        listenOff( events[ i ] );
      }
    }

}
