/*
 * Contract for listeners that switch named events on or off and report whether one is heard.
 */
package com.briberia.common.util;

import java.util.EventListener;

public interface Listener_I extends EventListener {

   boolean isListening(String event);

   void listenOn(String event);

   void listenOff(String event);

   void listenOn(String[] events);

   void listenOff(String[] events);

}
