// Stand-in for Drive's metadata of a new folder or file. Only the title is kept: the local store
// has no MIME type or star.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

	private final String title;

	private MetadataChangeSet(Builder b) {
		title = b.title;
	}

	public String getTitle() {
		return title;
	}

	public static final class Builder {
		private String title;

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMimeType(String mimeType) {
			return this;
		}

		public Builder setStarred(boolean starred) {
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(this);
		}
	}
}
