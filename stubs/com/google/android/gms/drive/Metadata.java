// Stand-in for Drive's metadata of a folder or file in the local store. Nothing is ever trashed.
package com.google.android.gms.drive;

public class Metadata {

	private final DriveId id;
	private final String title;

	Metadata(DriveId id, String title) {
		this.id = id;
		this.title = title;
	}

	public DriveId getDriveId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isTrashed() {
		return false;
	}
}
