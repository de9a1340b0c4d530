/*
 * Stand-in for the Java Communications API (javax.comm), which no registry
 * serves: only what the product's fake serial ports and their callers use.
 */
package javax.comm;

public interface CommDriver
{
	public void initialize();

	public CommPort getCommPort(String portName, int portType);
}
