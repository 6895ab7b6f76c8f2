// Stand-in for Play services' pending result. The local Drive store finishes each call at once,
// so the result is handed to the callback synchronously, inside setResultCallback.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
