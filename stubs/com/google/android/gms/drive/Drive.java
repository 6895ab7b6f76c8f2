// Stand-in for Drive's entry point: the API token, its scope and the DriveApi that works on a
// local store, the folder getFilesDir()/drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

	public static final Api API = new Api();
	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
	public static final DriveApi DriveApi = new DriveApi();

	private Drive() {
	}
}
