// Stand-in for Drive's id of a folder or file: its path relative to the local store
// getFilesDir()/drive ("" is the root folder).
package com.google.android.gms.drive;

public final class DriveId {

	private final String resourceId;

	DriveId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Drive's real resource ids are opaque, not paths.
	 */
	public String getResourceId() {
		return resourceId;
	}

	// The id of the entry with this title inside this folder.
	DriveId child(String title) {
		return new DriveId(resourceId.length() == 0 ? title : resourceId + "/" + title);
	}

	@Override
	public String toString() {
		return "DriveId:/" + resourceId;
	}
}
