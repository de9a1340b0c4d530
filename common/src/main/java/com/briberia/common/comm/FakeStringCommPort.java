/*
 * Splits each batch of client output into lines and sends the reply that processString builds for
 * each line back through dataReady.
 */
package com.briberia.common.comm;

import java.io.BufferedReader;

import org.apache.log4j.Logger;

public abstract class FakeStringCommPort extends FakeReaderCommPort 
{
	private static final Logger log = Logger.getLogger(FakeStringCommPort.class);

	protected void processReader(BufferedReader bufReader_)
	{
		try
		{
			char ch[] = new char[1];
			int c;
			// repeat for each access command received
			while ((c = bufReader_.read()) >= 0)
			{
				ch[0] = (char)c;
				// parse access
				String aString = new String(ch);
				// The first character was already consumed by read, so it is joined with the rest
				// of its line; a null reply fires no event.
				aString = aString.concat(bufReader_.readLine());
				System.out.println( "FakeStringCommPort: ["+aString+"]"+aString.length() );
		
				// send notification for parsed string
				dataReady(processString(aString));
				
			}
		}
		catch(Exception e)
		{
			log.error("processReader", e);
		}
	}

	protected abstract byte[] processString(String aString_);
}
