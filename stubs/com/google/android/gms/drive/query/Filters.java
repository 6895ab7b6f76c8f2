// Stand-in for Drive's filter factory.
package com.google.android.gms.drive.query;

public final class Filters {

	private Filters() {
	}

	public static Filter eq(SearchableField field, String value) {
		return new Filter(field, value);
	}
}
