package com.briberia.icontrol.tools;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Log4j set-up for servers.
 */
public class Log4JHelper
{
	/**
	 * Configure log4j from the file named by -Dlog4j.configuration (XML or
	 * properties), or with a basic console set-up when none is given.
	 */
	public static void configureEx()
	{
		String file = System.getProperty("log4j.configuration");
		if (file == null)
		{
			// Adds a console appender to the root logger.
			BasicConfigurator.configure();
		}
		else if (file.endsWith(".xml"))
		{
			// Only a lower-case ".xml" suffix selects the XML parser. Any other name is read as a
			// properties file.
			DOMConfigurator.configure(file);
		}
		else
		{
			PropertyConfigurator.configure(file);
		}
	}

	/**
	 * Send the lines printed to System.out and System.err to the loggers of
	 * those names. Call after configureEx: console appenders keep the stream
	 * they were configured with.
	 */
	public static void redirectStandardOutputs()
	{
		// Autoflush has no effect on output here. LoggerStream logs only when a newline arrives.
		System.setOut(new PrintStream(new LoggerStream(Logger.getLogger("System.out"), Level.INFO), true));
		System.setErr(new PrintStream(new LoggerStream(Logger.getLogger("System.err"), Level.ERROR), true));
	}

	/** Logs each line written to it. */
	private static class LoggerStream extends OutputStream
	{
		private final Logger logger;

		private final Level level;

		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		LoggerStream(Logger logger, Level level)
		{
			this.logger = logger;
			this.level = level;
		}

		/**
		 * Synchronized because several threads may print at once, and the line buffer is shared.
		 */
		public synchronized void write(int b)
		{
			// Text without a final newline stays buffered and is not logged. Dropping '\r' makes
			// "\r\n" log one line.
			if (b == '\n')
			{
				// toString decodes with the platform charset.
				logger.log(level, line.toString());
				line.reset();
			}
			else if (b != '\r')
			{
				line.write(b);
			}
		}
	}
}
