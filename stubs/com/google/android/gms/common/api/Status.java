// Stand-in for Play services' status: code 0 is success, anything else a failure.
package com.google.android.gms.common.api;

public final class Status {

	public static final int SUCCESS = 0;
	public static final int INTERNAL_ERROR = 8;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS;
	}
}
