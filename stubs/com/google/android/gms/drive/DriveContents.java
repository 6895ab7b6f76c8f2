// Stand-in for Drive's contents of a new file: the bytes written are kept in memory until the
// file is created.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	DriveContents() {
	}

	public OutputStream getOutputStream() {
		return bytes;
	}

	byte[] getBytes() {
		return bytes.toByteArray();
	}
}
