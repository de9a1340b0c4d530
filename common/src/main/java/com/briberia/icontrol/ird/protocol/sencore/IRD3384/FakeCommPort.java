package com.briberia.icontrol.ird.protocol.sencore.IRD3384;

import com.briberia.common.comm.FakeStringCommPort;

/**
 * Simulated device port: answers each command line written to it with the
 * same line, and raises DATA_AVAILABLE.
 */
public class FakeCommPort extends FakeStringCommPort
{
	public FakeCommPort()
	{
		// Started in the constructor, so the port answers from creation on.
		start();
	}

	protected byte[] processString(String aString_)
	{
		// The echo always ends with CR LF. The bytes use the platform charset.
		return (aString_ + "\r\n").getBytes();
	}

	protected void generateFakeData()
	{
		// the device sends nothing unasked
	}
}
