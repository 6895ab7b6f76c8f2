// Stand-in for Drive's metadata of a new folder or file. Only the title is used by the local
// store; the MIME type and star are kept.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

	private final String title;
	private final String mimeType;
	private final boolean starred;

	private MetadataChangeSet(Builder b) {
		title = b.title;
		mimeType = b.mimeType;
		starred = b.starred;
	}

	public String getTitle() {
		return title;
	}

	public String getMimeType() {
		return mimeType;
	}

	public boolean isStarred() {
		return starred;
	}

	public static final class Builder {
		private String title;
		private String mimeType;
		private boolean starred;

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMimeType(String mimeType) {
			this.mimeType = mimeType;
			return this;
		}

		public Builder setStarred(boolean starred) {
			this.starred = starred;
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(this);
		}
	}
}
