/*
 * Stand-in for the Java Communications API (javax.comm), which no registry
 * serves: only what the product's fake serial ports and their callers use.
 */
package javax.comm;

public abstract class SerialPort extends CommPort
{
	public static final int DATABITS_8 = 8;

	public static final int PARITY_NONE = 0;

	public static final int FLOWCONTROL_NONE = 0;

	public abstract void addEventListener(SerialPortEventListener listener);

	public abstract void notifyOnDataAvailable(boolean enable);
}
