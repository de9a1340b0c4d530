package com.briberia.common.util;

/**
 * Data persistent store related exception.
 * 
 */
public class DataStoreException extends Exception {

	/** serial id */
	private static final long serialVersionUID = 400;

	/** source of this exception or source caused this exception */
	private final Object source;

	/**
	 * Constructor with source.
	 * 
	 * @param source Object null allowed
	 */
	public DataStoreException(final Object source) {
		// With neither message nor cause, getMessage() returns null.
		this.source = source;
	}

	/**
	 * Constructor with source and exception message.
	 * 
	 * @param source Object null allowed
	 * @param message String
	 */
	public DataStoreException(final Object source, final String message) {
		super(message);
		this.source = source;
	}

	/**
	 * Constructor with source and trigger exception
	 * @param source The source object that caused this exception
	 * @param cause  The exception that caused this exception
	 */
	public DataStoreException(final Object source, final Throwable cause) {
		// Throwable derives the message from cause.toString() when cause is non-null.
		super(cause);
		this.source = source;
	}

	/**
	 * Constructor with source, message and root cause.
	 * 
	 * @param source Object null allowed
	 * @param message String
	 * @param cause Throwable
	 */
	public DataStoreException(final Object source, final String message, final Throwable cause) {
		super(message, cause);
		this.source = source;
	}

	/**
	 * Return source object
	 *
	 * @return Object source
	 */
	public Object getSource() {
		// The type varies by caller: ConfigStoreImpl passes a File on load failures and the
		// collection on store failures. It may be null.
		return source;
	}

}
