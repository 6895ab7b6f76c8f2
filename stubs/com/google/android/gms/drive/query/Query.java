// Stand-in for a Drive query: matches the folders and files that pass all its filters.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class Query {

	private final List<Filter> filters;

	private Query(List<Filter> filters) {
		this.filters = filters;
	}

	// Used by the local store to pick the matches.
	public boolean matches(Metadata md) {
		for (Filter f : filters) {
			if (!f.matches(md)) {
				return false;
			}
		}
		return true;
	}

	public static final class Builder {
		private final List<Filter> filters = new ArrayList<Filter>();

		public Builder addFilter(Filter filter) {
			filters.add(filter);
			return this;
		}

		public Query build() {
			return new Query(new ArrayList<Filter>(filters));
		}
	}
}
