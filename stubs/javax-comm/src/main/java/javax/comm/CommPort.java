/*
 * Stand-in for the Java Communications API (javax.comm), which no registry
 * serves: only what the product's fake serial ports and their callers use.
 */
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort
{
	protected String name;

	public String getName()
	{
		return name;
	}

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();

	public void close()
	{
	}
}
