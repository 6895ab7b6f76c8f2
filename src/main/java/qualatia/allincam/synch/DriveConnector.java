package qualatia.allincam.synch;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import qualatia.allincam.common.OnTaskCompleted;
import qualatia.allincam.common.ToastEverywhere;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;

/**
 * Uploads each category to Drive as a chain of asynchronous callbacks: it finds or creates the
 * category folder, checks each file by title in that folder, uploads missing ones, then moves to
 * the next file or category. The listener is called once, after the last category.
 */
public class DriveConnector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	Context context;

	private static final String TAG = "android-camera-custom";

	private static final int REQUEST_CODE_RESOLUTION = 3;
	/**
	 * DriveId of an existing folder, fetched once the client is connected.
	 */
	public static final String EXISTING_FOLDER_ID = "0B2EEtIjPUdX6MERsWlYxN3J6RU0";
	protected int curCloudFileIndex;
	private int curCloudDirIndex;
	protected DriveId curCloudDirID;
	private String mainPath;
	private boolean AUTHORIZED = true;
	private boolean uploadedFiles = false;
	private ArrayList<category> cloudCategoryList;
	private File currentFile;
	private GoogleApiClient mGoogleApiClient;
	private OnTaskCompleted listener; // Listener used for asynchronous task
	// completion
	private boolean FromActivity = false;

	// Sets the listener notified when the upload has finished
	public DriveConnector( Context context,
			ArrayList<category> cloudCategoryList, OnTaskCompleted listener) {

		this.listener = listener;
		this.context = context;
		this.cloudCategoryList = cloudCategoryList;

		// Read once at construction; every category path is built under it.
		mainPath = Utils.getMainPath(); // base path, categories live below it

	}

	/**
	 * Replacing the list during an upload shifts what the running indexes point to.
	 */
	public void setCloudList(ArrayList<category> cloudCategoryList2) {
		cloudCategoryList = cloudCategoryList2;

	}

	public void disconnectDrive(Context context2) {

		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

	}

	public void connectDrive(Context context2) {

		// The client is built once with the first context and reused. Later calls only reconnect
		// it.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(context2)
					.addApi(Drive.API).addScope(Drive.SCOPE_FILE)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}

		mGoogleApiClient.connect();

	}

	public void save2Cloud() {

		// The chain always starts at the first category. An empty list throws
		// IndexOutOfBoundsException here.
		curCloudDirIndex = 0;

		// Needs a client from connectDrive. Otherwise a null client is passed to the Drive calls.
		checkForId(cloudCategoryList.get(curCloudDirIndex).getAbsPath(),
				cloudCategoryList.get(curCloudDirIndex).getName(), "dir");

	}

	public void save2CloudFromActivity() {

		// FromActivity is never reset, so later save2Cloud runs also show toasts. The toasts cast
		// context to Activity, so context must be one.
		FromActivity = true;
		curCloudDirIndex = 0;

		checkForId(cloudCategoryList.get(curCloudDirIndex).getAbsPath(),
				cloudCategoryList.get(curCloudDirIndex).getName(), "dir");

	}

	private void checkForId(String pathdir, String namedir, String token) {

		saveFileToDrive(pathdir, namedir, token);

	}

	private void saveFileToDrive(final String path2send,
			final String name2send, final String createType) {
		Log.i(TAG, "Creating new contents.");
		// For "dir" the new contents are not used and are discarded; the step only queries for the
		// folder. Any other createType uploads path2send into curCloudDirID, which must already be set.
		Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(
				new ResultCallback<DriveApi.DriveContentsResult>() {

					@Override
					public void onResult(DriveApi.DriveContentsResult result) {
						if (!result.getStatus().isSuccess()) {
							Log.i(TAG, "Failed to create new contents.");
							return;
						}
						Log.i(TAG, "New contents created.");
						if (createType.equals("dir")) {
							result.getDriveContents().discard(mGoogleApiClient);
							// Look for a folder named after the current category
							Query query = new Query.Builder()
									.addFilter(Filters.eq(
											SearchableField.TITLE,
											cloudCategoryList.get(
													curCloudDirIndex).getName()))
									.build();

							Drive.DriveApi.query(mGoogleApiClient, query)
									.setResultCallback(metadataBufferCallback);

						} else {

							FileInputStream inputStream = null; // InputStream to
							// read the
							// file
							try {
								// If the file cannot be opened, nothing is created and no callback
								// follows. The chain stops and the listener is never called.
								inputStream = new FileInputStream(path2send);
							} catch (FileNotFoundException e1) {

								e1.printStackTrace();
							}
							OutputStream outputStream = result
									.getDriveContents().getOutputStream(); // OutputStream
							// to
							// write
							// the
							// file
							if (inputStream != null) {
								try {
									// This is set before the copy, so it stays true even if
									// copying throws.
									uploadedFiles = true;
									Utils.CopyStream(inputStream, outputStream);
								} catch (IOException e1) {
									e1.printStackTrace();
								} finally {
									try {
										inputStream.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}

								// Create the initial metadata - MIME type and title.
								MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
										.setTitle(name2send).setMimeType("image/jpeg") // Initial MIME type
										.setStarred(true).build();

								DriveFolder folder = Drive.DriveApi.getFolder(
										mGoogleApiClient, curCloudDirID);
								// Create the file in the current category folder
								folder.createFile(mGoogleApiClient,
										metadataChangeSet, result.getDriveContents())
										.setResultCallback(fileCallback);
							}
						}
					}
				});
	}

	final private ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
		@Override
		public void onResult(DriveFolder.DriveFileResult result) {
			// On failure the file is skipped and the chain still moves on.
			if (!result.getStatus().isSuccess()) {

				if (FromActivity) {
					// / for ToastEverywhere
					ToastEverywhere toastRun = new ToastEverywhere(
							context,
							"Error while trying to create the file");

					((Activity) context).runOnUiThread(toastRun);
				}

			} else if (FromActivity) {
				// / for ToastEverywhere
				ToastEverywhere toastRun = new ToastEverywhere(
						context,
						"Created a file: "
								+ result.getDriveFile().getDriveId());

				((Activity) context).runOnUiThread(toastRun);
			}

			// Continue with the next file, or with the next category
			curCloudFileIndex++;
			// The bound comes from getNumFiles(), and uploadFiles indexes a fresh directory
			// listing of the same photos.
			if (curCloudFileIndex < cloudCategoryList
					.get(curCloudDirIndex).getNumFiles()) {
				uploadFiles(curCloudFileIndex);
			} else {
				curCloudDirIndex++;
				if (curCloudDirIndex < cloudCategoryList.size()) {
					saveFileToDrive(cloudCategoryList
							.get(curCloudDirIndex).getAbsPath(),
							cloudCategoryList.get(curCloudDirIndex)
									.getName(), "dir");
				} else {
					// Reports whether any upload was attempted during the whole run.
					listener.onTaskCompleted(uploadedFiles);
				}
			}

		}
	};

	/**
	 * A new root folder is created when the buffer is null, when there are no matches, or when the
	 * first match is trashed. Otherwise the first match is reused.
	 */
	private final ResultCallback<DriveApi.MetadataBufferResult> metadataBufferCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {

				if (FromActivity) {
					// / for ToastEverywhere
					ToastEverywhere toastRun = new ToastEverywhere(context,
							"Error!!!!");

					((Activity) context).runOnUiThread(toastRun);
				}

				return;
			}
			if (result.getMetadataBuffer() == null) {

				if (FromActivity) {
					// / for ToastEverywhere
					ToastEverywhere toastRun = new ToastEverywhere(context,
							"Found nothing");

					((Activity) context).runOnUiThread(toastRun);
				}

				// Metadata for the new folder: the category name as title.
				MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
						.setTitle(
								cloudCategoryList.get(curCloudDirIndex)
										.getName()).build();
				Drive.DriveApi.getRootFolder(mGoogleApiClient)
						.createFolder(mGoogleApiClient, metadataChangeSet)
						.setResultCallback(folderCreatedCallback);

			} else {

				if (FromActivity) {
					// / for ToastEverywhere
					ToastEverywhere toastRun = new ToastEverywhere(context,"Found " + cloudCategoryList.get(curCloudDirIndex).getName());
					((Activity) context).runOnUiThread(toastRun);
				}

				MetadataBuffer mdbuffer = result.getMetadataBuffer();
				int mdCount = mdbuffer.getCount();

				if (mdCount == 0) {

					// Metadata for the new folder: the category name as title.
					MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
							.setTitle(
									cloudCategoryList.get(curCloudDirIndex)
											.getName()).build();
					Drive.DriveApi.getRootFolder(mGoogleApiClient)
							.createFolder(mGoogleApiClient, metadataChangeSet)
							.setResultCallback(folderCreatedCallback);

				} else {
					// Only the first match is checked. If it is trashed, a new folder is created
					// even when a later match is live.
					Metadata md = mdbuffer.get(0); // Take the first
					// element if there are several
					// files with the same
					// name

					if (md.isTrashed()) {

						// Metadata for the new folder: the category name as title.
						MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
								.setTitle(
										cloudCategoryList.get(curCloudDirIndex)
												.getName()).build();
						Drive.DriveApi.getRootFolder(mGoogleApiClient)
								.createFolder(mGoogleApiClient,
										metadataChangeSet)
								.setResultCallback(folderCreatedCallback);

					} else {
						curCloudDirID = md.getDriveId();
						// The file index restarts for every category.
						curCloudFileIndex = 0; // Restart the index
						// Upload first Files
						uploadFiles(curCloudFileIndex);

					}
				}
				mdbuffer.release();
			}
		}
	};

	ResultCallback<DriveFolder.DriveFolderResult> folderCreatedCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
		@Override
		public void onResult(DriveFolder.DriveFolderResult result) {
			if (!result.getStatus().isSuccess()) {

				if (FromActivity) {
					// / for ToastEverywhere
					ToastEverywhere toastRun = new ToastEverywhere(
							context,
							"Error while trying to create the folder");

					((Activity) context).runOnUiThread(toastRun);
				}

				return;
			}

			// Later uploads in this category go into the new folder.
			curCloudDirID = result.getDriveFolder().getDriveId();

			if (FromActivity) {
				// / for ToastEverywhere
				ToastEverywhere toastRun = new ToastEverywhere(
						context,
						"Created a folder: "
								+ result.getDriveFolder().getDriveId());

				((Activity) context).runOnUiThread(toastRun);
			}

			curCloudFileIndex = 0; // Restart the index
			uploadFiles(curCloudFileIndex); // Start uploading Files
		}
	};
	/**
	 * Builds the path of the file at the given index inside the current
	 * category and checks in Drive whether it has already been uploaded.
	 * 
	 * @param curCloudFileIndex index of the file inside the category
	 */
	public void uploadFiles(int curCloudFileIndex) {

		// File.listFiles returns null for a missing directory, which makes picFile.length throw.
		// Its order is not specified, and the list is rebuilt on every call.
		File file = new File(mainPath + "/categories/"
				+ cloudCategoryList.get(curCloudDirIndex).getName());
		File[] picFile = file.listFiles();
		ArrayList<String> piclist = new ArrayList<String>();
		for (int j = 0; j < picFile.length; j++) {
			// Only photos are listed, as in the category's count that bounds the index, so marker
			// and other files are never uploaded.
			if (Utils.IsSupportedFile(picFile[j].getAbsolutePath())) {
				piclist.add(picFile[j].getName());
			}
		}

		currentFile = new File(mainPath + "/categories/"
				+ cloudCategoryList.get(curCloudDirIndex).getName() + "/"
				+ piclist.get(curCloudFileIndex));

		// The name is looked up in the category's folder only. A same-named file in another folder
		// does not count as uploaded.
		Query query = new Query.Builder().addFilter(
				Filters.eq(SearchableField.TITLE, currentFile.getName()))
				.build();

		Drive.DriveApi.getFolder(mGoogleApiClient, curCloudDirID).queryChildren(mGoogleApiClient,
				query).setResultCallback(isFileinTheDriveCallback);
	}

	private final ResultCallback<DriveApi.MetadataBufferResult> isFileinTheDriveCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {

				if (FromActivity) {
					// / for ToastEverywhere
					ToastEverywhere toastRun = new ToastEverywhere(context,
							"Error!!! ");

					((Activity) context).runOnUiThread(toastRun);
				}

				return;
			}
			if (result.getMetadataBuffer() == null) {

				if (FromActivity) {
					// / for ToastEverywhere
					ToastEverywhere toastRun = new ToastEverywhere(context,
							"Found nothing");

					((Activity) context).runOnUiThread(toastRun);
				}

				// Nothing found: the file is not in Drive yet, so it is uploaded.
				saveFileToDrive(currentFile.getAbsolutePath(),
						currentFile.getName(), "image");

			} else {

				if (FromActivity) {
					// / for ToastEverywhere
					ToastEverywhere toastRun = new ToastEverywhere(context,
							"Found " + cloudCategoryList.get(curCloudDirIndex).getName());
					((Activity) context).runOnUiThread(toastRun);
				}

				MetadataBuffer mdbuffer = result.getMetadataBuffer();
				int mdCount = mdbuffer.getCount();

				// A file with no match, or whose first match is trashed, is uploaded. A live match
				// is skipped.
				if (mdCount == 0) {
					saveFileToDrive(currentFile.getAbsolutePath(),
							currentFile.getName(), "image");
				} else {

					Metadata md = mdbuffer.get(0); // Take the first
					// element if there are several
					// files with the same
					// name

					if (md.isTrashed()) {

						saveFileToDrive(currentFile.getAbsolutePath(),
								currentFile.getName(), "image");

					} else {

						/*
						 * The file is already in Drive: go on with the next
						 * file, then with the next category, and notify the
						 * listener after the last one.
						 */
						curCloudFileIndex++;
						if (curCloudFileIndex < cloudCategoryList
								.get(curCloudDirIndex).getNumFiles()) {
							uploadFiles(curCloudFileIndex);
						} else {
							curCloudDirIndex++;
							if (curCloudDirIndex < cloudCategoryList.size()) {
								saveFileToDrive(cloudCategoryList
										.get(curCloudDirIndex).getAbsPath(),
										cloudCategoryList.get(curCloudDirIndex)
												.getName(), "dir");
							} else {
								listener.onTaskCompleted(uploadedFiles);
							}
						}
					}
				}
				mdbuffer.release();
			}
		}
	};

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());
		// Without a resolution, only the Play services error dialog is shown, with request code 0.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					(Activity) context, 0).show();
			return;
		}

		try {

			// The outcome comes back to the Activity's onActivityResult with
			// REQUEST_CODE_RESOLUTION.
			result.startResolutionForResult((Activity) context,
					REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "Exception while starting resolution activity", e);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "API client connected.");

		// This lookup only affects AUTHORIZED. Uploads do not wait for it.
		Drive.DriveApi.fetchDriveId(mGoogleApiClient, EXISTING_FOLDER_ID)
				.setResultCallback(idCallback);

	}

	final private ResultCallback<DriveApi.DriveIdResult> idCallback = new ResultCallback<DriveApi.DriveIdResult>() {
		@Override
		public void onResult(DriveApi.DriveIdResult result) {
			if (!result.getStatus().isSuccess()) {
				Log.i(TAG,
						"Cannot find DriveId. Are you authorized to view this file?");
				return;
			}

			AUTHORIZED = true;
		}
	};

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "GoogleApiClient connection suspended");
	}

}
