// Stand-in for Drive's searchable fields; the local store searches by title only.
package com.google.android.gms.drive.query;

public final class SearchableField {

	public static final SearchableField TITLE = new SearchableField();

	private SearchableField() {
	}
}
