package com.huawei.hms.common;

/** Stand-in for Huawei HMS (not on Maven Central): a failed call with its status code. */
public class ApiException extends Exception {
	private final int statusCode;

	public ApiException(int statusCode) {
		super("status code " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
