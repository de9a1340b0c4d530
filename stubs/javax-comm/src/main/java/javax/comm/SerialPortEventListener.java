/*
 * Stand-in for the Java Communications API (javax.comm), which no registry
 * serves: only what the product's fake serial ports and their callers use.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener
{
	public void serialEvent(SerialPortEvent event);
}
