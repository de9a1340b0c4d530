package com.briberia.common.comm;

import java.io.BufferedReader;

public abstract class FakeStringCommPort extends FakeReaderCommPort 
{
	protected void processReader(BufferedReader bufReader_)
	{
		try
		{
			char ch[] = new char[1];
			// repeat for each access command received
			while ((ch[0] = (char)bufReader_.read()) >= 0)
			{
				// parse access
				String aString = new String(ch);
				aString = aString.concat(bufReader_.readLine());
				System.out.println( "FakeStringCommPort: ["+aString+"]"+aString.length() );
		
				// send notification for parsed string
				dataReady(processString(aString));
				
			}
		}
		catch(Exception e)
		{
		}
	}

	protected abstract byte[] processString(String aString_);
}
