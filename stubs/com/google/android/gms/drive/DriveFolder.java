// Stand-in for a Drive folder: a folder inside the local store getFilesDir()/drive. New folders
// and files are named by their title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveFolder {

	public interface DriveFolderResult extends Result {
		DriveFolder getDriveFolder();
	}

	public interface DriveFileResult extends Result {
		DriveFile getDriveFile();
	}

	private final DriveId id;

	DriveFolder(DriveId id) {
		this.id = id;
	}

	public DriveId getDriveId() {
		return id;
	}

	// Makes the folder; one that already exists under this title is reused.
	public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
		DriveApi.Res r = target(client, changeSet);
		if (r == null) {
			DriveId child = id.child(changeSet.getTitle());
			File dir = new File(DriveApi.store(client), child.getResourceId());
			// Drive itself would add a second folder with the same title.
			if (dir.isDirectory() || dir.mkdir()) {
				r = new DriveApi.Res(null);
				r.folder = new DriveFolder(child);
			} else {
				r = new DriveApi.Res("cannot create folder " + child);
			}
		}
		return new PendingResult<DriveFolderResult>(r);
	}

	// Finds the folders and files directly inside this folder that match the query.
	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
		DriveApi.Res r = DriveApi.check(client);
		if (r == null) {
			List<Metadata> found = new ArrayList<Metadata>();
			String[] names = new File(DriveApi.store(client), id.getResourceId()).list();
			for (int i = 0; names != null && i < names.length; i++) {
				Metadata md = new Metadata(id.child(names[i]), names[i]);
				if (query.matches(md)) {
					found.add(md);
				}
			}
			r = new DriveApi.Res(null);
			r.buffer = new MetadataBuffer(found);
		}
		return new PendingResult<DriveApi.MetadataBufferResult>(r);
	}

	// Writes the contents to a file named by the title, replacing one of the same title.
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
			DriveContents contents) {
		DriveApi.Res r = target(client, changeSet);
		if (r == null) {
			DriveId child = id.child(changeSet.getTitle());
			File file = new File(DriveApi.store(client), child.getResourceId());
			try {
				// FileOutputStream overwrites an existing file here, while Drive would add a
				// second file with the same title.
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(contents.getBytes());
				} finally {
					out.close();
				}
				r = new DriveApi.Res(null);
				r.file = new DriveFile(child);
			} catch (IOException e) {
				r = new DriveApi.Res("cannot write file " + child + ": " + e.getMessage());
			}
		}
		return new PendingResult<DriveFileResult>(r);
	}

	// A failed result unless the client is connected, this folder exists and a title is given.
	private DriveApi.Res target(GoogleApiClient client, MetadataChangeSet changeSet) {
		DriveApi.Res r = DriveApi.check(client);
		if (r != null) {
			return r;
		}
		if (id == null || !new File(DriveApi.store(client), id.getResourceId()).isDirectory()) {
			return new DriveApi.Res("no such folder: " + id);
		}
		String title = changeSet.getTitle();
		// Drive accepts titles containing a slash; here one would split the path.
		if (title == null || title.length() == 0 || title.contains("/")) {
			return new DriveApi.Res("bad title: " + title);
		}
		return null;
	}
}
