// Stand-in for Drive's list of query matches.
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {

	private final List<Metadata> items;

	MetadataBuffer(List<Metadata> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Metadata get(int index) {
		return items.get(index);
	}

	// A released buffer holds no matches.
	public void release() {
		items.clear();
	}
}
