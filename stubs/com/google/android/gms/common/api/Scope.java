// Stand-in for Play services' OAuth scope, added to a client's builder.
package com.google.android.gms.common.api;

public final class Scope {

	/**
	 * The uri is ignored here; Play services keeps it as the scope's uri.
	 */
	public Scope(String uri) {
	}
}
