// Stand-in for Play services' status: code 0 is success, anything else a failure.
package com.google.android.gms.common.api;

public final class Status {

	public static final int SUCCESS = 0;
	public static final int INTERNAL_ERROR = 8;

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
	}
}
