// Stand-in for Drive's contents of a new file: the bytes written are kept in memory until the
// file is created.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	DriveContents() {
	}

	public OutputStream getOutputStream() {
		return bytes;
	}

	// Drops the bytes written so far.
	public void discard(GoogleApiClient client) {
		// The client is unused; only the buffer is cleared.
		bytes.reset();
	}

	byte[] getBytes() {
		return bytes.toByteArray();
	}
}
