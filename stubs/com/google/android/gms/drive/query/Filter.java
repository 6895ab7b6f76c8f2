// Stand-in for a Drive query filter: a field that must equal a value.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class Filter {

	private final SearchableField field;
	private final String value;

	Filter(SearchableField field, String value) {
		this.field = field;
		this.value = value;
	}

	boolean matches(Metadata md) {
		// Non-title fields never match, unlike Drive.
		return field == SearchableField.TITLE && md.getTitle().equals(value);
	}
}
