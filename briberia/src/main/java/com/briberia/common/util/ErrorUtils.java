package com.briberia.common.util;

import java.io.Serializable;

/**
 * Error information passed from server to client with configuration responses.
 * 
 */
public class ErrorUtils {

	/**
	 * Serializable error message with optional detail.
	 */
	public static class ErrorInfo implements Serializable {

		/** serial id */
		private static final long serialVersionUID = 100;

		/** error message */
		private final String message;

		/** error detail, null allowed */
		private Object detail;

		/**
		 * Constructor.
		 * 
		 * @param message String
		 */
		public ErrorInfo(final String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		public Object getDetail() {
			return detail;
		}

		/**
		 * detail is the only mutable field and stays null until set.
		 */
		public void setDetail(final Object detail) {
			this.detail = detail;
		}
	}

	/**
	 * Return generic error info for the given error: its message, or its
	 * class name when it has none.
	 * 
	 * @param error Throwable
	 * @return ErrorInfo
	 */
	public static ErrorInfo getGenericInfo(final Throwable error) {
		final String message = error.getMessage();
		// Falling back to the class name keeps the message non-null. A bare NullPointerException
		// gives "java.lang.NullPointerException". error must not be null.
		return new ErrorInfo((message != null) ? message : error.getClass().getName());
	}

}
