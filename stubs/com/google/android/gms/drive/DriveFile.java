// Stand-in for a Drive file: a file inside the local store getFilesDir()/drive.
package com.google.android.gms.drive;

public class DriveFile {

	private final DriveId id;

	DriveFile(DriveId id) {
		this.id = id;
	}

	public DriveId getDriveId() {
		return id;
	}
}
