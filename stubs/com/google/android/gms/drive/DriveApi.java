// Stand-in for Drive's API calls, kept in a local store: the folder getFilesDir()/drive, one
// folder per Drive folder and one file per Drive file. Each call finishes at once, and its
// PendingResult hands the result over inside setResultCallback.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveApi {

	public interface DriveContentsResult extends Result {
		DriveContents getDriveContents();
	}

	public interface MetadataBufferResult extends Result {
		MetadataBuffer getMetadataBuffer();
	}

	public interface DriveIdResult extends Result {
	}

	DriveApi() {
	}

	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		Res r = check(client);
		if (r == null) {
			r = new Res(null);
			r.contents = new DriveContents();
		}
		return new PendingResult<DriveContentsResult>(r);
	}

	// Finds the folders and files anywhere in the store that match the query.
	public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
		Res r = check(client);
		if (r == null) {
			List<Metadata> found = new ArrayList<Metadata>();
			collect(store(client), "", query, found);
			r = new Res(null);
			r.buffer = new MetadataBuffer(found);
		}
		return new PendingResult<MetadataBufferResult>(r);
	}

	public DriveFolder getRootFolder(GoogleApiClient client) {
		return new DriveFolder(new DriveId(""));
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(id);
	}

	// The resource id is a path relative to the store; it fails for one the store does not hold.
	public PendingResult<DriveIdResult> fetchDriveId(GoogleApiClient client, String resourceId) {
		Res r = check(client);
		if (r == null) {
			if (resourceId.length() > 0 && new File(store(client), resourceId).exists()) {
				r = new Res(null);
			} else {
				r = new Res("no such resource: " + resourceId);
			}
		}
		return new PendingResult<DriveIdResult>(r);
	}

	private static void collect(File dir, String path, Query query, List<Metadata> found) {
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		Arrays.sort(names);
		for (String name : names) {
			String childPath = path.length() == 0 ? name : path + "/" + name;
			Metadata md = new Metadata(new DriveId(childPath), name);
			if (query.matches(md)) {
				found.add(md);
			}
			collect(new File(dir, name), childPath, query, found);
		}
	}

	static File store(GoogleApiClient client) {
		return new File(client.getContext().getFilesDir(), "drive");
	}

	// A failed result when the client cannot be used, otherwise null.
	static Res check(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			return new Res("client is not connected");
		}
		return null;
	}

	// One result type for every call; each call fills in its own part.
	static class Res implements DriveContentsResult, MetadataBufferResult, DriveIdResult,
			DriveFolder.DriveFolderResult, DriveFolder.DriveFileResult {
		final Status status;
		DriveContents contents;
		MetadataBuffer buffer;
		DriveFolder folder;
		DriveFile file;

		// A null message means success.
		Res(String failure) {
			status = new Status(failure == null ? Status.SUCCESS : Status.INTERNAL_ERROR);
		}

		public Status getStatus() {
			return status;
		}

		public DriveContents getDriveContents() {
			return contents;
		}

		public MetadataBuffer getMetadataBuffer() {
			return buffer;
		}

		public DriveFolder getDriveFolder() {
			return folder;
		}

		public DriveFile getDriveFile() {
			return file;
		}
	}
}
