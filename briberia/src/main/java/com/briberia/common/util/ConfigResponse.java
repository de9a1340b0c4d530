package com.briberia.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * A wrapper for server-to-client configuration command responses with optional 
 * custom data mappings.
 * 
 */
public class ConfigResponse<T> implements Serializable {

	/** serial id */
	private static final long serialVersionUID = 430;

	/** current configuration response */
	private T result;

	/** List of responded engines. Can be null or empty */
	private List<T> resultList;

	/**  Configuration request that spawns this response. */
	private ConfigRequest request;

	/** Error properties. */
	private ErrorUtils.ErrorInfo errorInfo;

	/** Custom data for transmission including exceptions, etc */
	private Object customData;

	/**
	 * Constructor without request or result.
	 */
	public ConfigResponse() {
		this(null, null);
	}

	/**
	 * Constructor with initial request
	 * @param request ConfigRequest
	 */
	public ConfigResponse(final ConfigRequest request) {
		this(request, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param request ConfigRequest
	 * @param result Object
	 */
	public ConfigResponse(final ConfigRequest request, final T result) {
		this(request, result, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param request ConfigRequest
	 * @param result Object
	 * @param error Throwable
	 */
	public ConfigResponse(final ConfigRequest request, final T result, final Throwable error) {
		// Going through the setters means a subclass override also sees the constructor values. A
		// null error leaves errorInfo null, so hasError() is false.
		setRequest(request);
		setResult(result);
		setError(error);
	}

	/**
	 * Return result associated with this response
	 * @return Object
	 */
	public T getResult() {
		return result;
	}

	/**
	 * Set the result associated with this response
	 * @param result Object
	 */
	public void setResult(final T result) {
		this.result = result;
	}

	/**
	 * Return result list.
	 * 
	 * @return List
	 */
	public List<T> getResultList() {
		return resultList;
	}

	/**
	 * Set result list.
	 * 
	 * @param values List
	 */
	public void setResultList(final List<T> values) {
		setResultList(values, true);
	}

	/**
	 * Set result list. When applySingle is set and the list holds exactly
	 * one value, that value also becomes the single result.
	 * @param values List
	 * @param applySingle boolean
	 */
	public void setResultList(final List<T> values, final boolean applySingle) {
		// A null list is stored as an empty list, so getResultList() is non-null after any call
		// here. Before the first call it is still null.
		this.resultList = (values != null) ? values : new ArrayList<T>();
		// Only a one-element list promotes its element. For example, [a] sets result to a, while
		// [] or [a, b] leaves the earlier result unchanged.
		if (applySingle && resultList.size() == 1) {
			setResult(resultList.get(0));
		}
	}

	/**
	 * Return error info associated with this response
	 * @return ErrorUtils.ErrorInfo
	 */
	public ErrorUtils.ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	/**
	 * Set the error info associated with this response.
	 * 
	 * @param errorInfo ErrorUtils.ErrorInfo
	 */
	public void setErrorInfo(final ErrorUtils.ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	/**
	 * Return associated configuration request
	 * @return ConfigRequest
	 */
	public ConfigRequest getRequest() {
		return request;
	}

	/**
	 * Set the associated configuration request
	 * @param request The Configuration Request object
	 */
	public void setRequest(final ConfigRequest request) {
		this.request = request;
	}

	/**
	 * Return the custom data such as engine info.
	 * 
	 * @return Object
	 */
	public Object getCustomData() {
		return customData;
	}

	/**
	 * Set the custom data.
	 * 
	 * @param value Object
	 */
	public void setCustomData(final Object value) {
		this.customData = value;
	}

	/**
	 * Wraps the specified error message in an ErrorInfo object and
	 * applies it to this response. A null message clears the error.
	 */
	public ConfigResponse<T> setError(final String error) {
		// The setError overloads return this so calls can be chained.
		setErrorInfo(error == null ? null : new ErrorUtils.ErrorInfo(error));
		return this;
	}

	/**
	 * Converts the specified error into generic error info and
	 * applies it to this response. A null error clears the error.
	 */
	public ConfigResponse<T> setError(final Throwable error) {
		setErrorInfo(error == null ? null : ErrorUtils.getGenericInfo(error));
		return this;
	}

	/**
	 * Low-level wrapper which wraps the specified error message and detail in an
	 * ErrorInfo object and then offers this object to the setErrorInfo() setter
	 *  
	 * @param error Throwable
	 */
	public ConfigResponse<T> setError(final Throwable error, final Object detail) {
		final ErrorUtils.ErrorInfo info = (error == null) ? null : ErrorUtils.getGenericInfo(error);
		// Detail is kept only when there is an error to attach it to. A null error discards the
		// detail and clears the error.
		if (detail != null && info != null) info.setDetail(detail);
	
		setErrorInfo(info);
		return this;
	}

	/**
	 * Return the error state for this response, true when error info
	 * is assigned.
	 *
	 * @return boolean
	 */
	public boolean hasError() {
		// Error state depends only on errorInfo. A response can carry a result and still report an
		// error.
		return getErrorInfo() != null;
	}

	/**
	 * Return the string value format of this request
	 *
	 * @return String
	 */
	public String toString() {
		final ConfigRequest req = getRequest();
		// A missing request prints "?". A present request with a null command prints "null".
		final String cmd = String.valueOf((req != null) ? req.getCommand() : "?");
		final StringBuffer buf = new StringBuffer("ConfigResponse(").append(cmd);
		buf.append(") sources=").append(ArrayUtils.toString(getResultList()));
		buf.append(", details=").append(getCustomData());
		return buf.toString();
	}

}
