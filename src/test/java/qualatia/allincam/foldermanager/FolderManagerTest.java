/*
 * Robolectric tests that work the folder manager screen through its UI the way a user would, then
 * check the files under the categories directory and the grid rows shown. Each test starts a fresh
 * FolderViewActivity with start(), after setUp has emptied the categories directory and stored
 * "secret" as the password. Test photos come from photo(), which returns the bytes written to
 * disk, so a lock and unlock round trip can be compared byte for byte. Rows are found by matching
 * names in act.categoryList against the grid's visible children. Background work is awaited by
 * calling Host.settle in a loop, at most ten times, until a condition holds.
 */
package qualatia.allincam.foldermanager;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import qualatia.allincam.Host;
import qualatia.allincam.R;
import qualatia.allincam.camera.MainActivity;
import qualatia.allincam.common.CryptAction;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderManagerTest {

	private Application app;
	/**
	 * Path of the categories directory with a trailing slash, so tests append folder names
	 * directly, as in cats + "Trip".
	 */
	private String cats;

	@Before
	public void setUp() throws Exception {
		// The returned Application is used for preferences, strings and resources in the
		// assertions.
		app = Host.install();
		cats = Utils.getMainPath() + "categories/";
		// Emptied before every test so that counts such as categoryList.size() start from known
		// content.
		Host.delete(new File(cats));
		// The password the unlock dialog checks against; unlock(act, "wrong") depends on "wrong"
		// differing from it.
		Utils.saveToSharedPreferences(app, "passwordtag", "secret");
	}

	// Job 1: lock a folder from its settings; unlock fails with a wrong password, works with the right one.
	// A lock or unlock that fails on one file leaves the folder marked as it was; a name with dots is kept.
	@Test
	public void lockAndUnlock() throws Exception {
		File dir = new File(cats + "Trip");
		byte[] a = photo(dir, "a.jpg", 64, 48, Color.RED, Color.BLUE);
		byte[] b = photo(dir, "b.2.jpg", 48, 64, Color.GREEN, Color.BLACK);
		// A directory already sits where b.2.jpg's encrypted output would go, so the first lock
		// fails on that one file while a.jpg can still succeed.
		File blocker = new File(dir, "b.2.jpg.crypt");
		blocker.mkdir();
		FolderViewActivity act = start();
		lock(act);
		assertFalse("marked locked though b.2.jpg is plain", new File(dir, ".locked").exists());
		// With the blocker gone, the second lock can encrypt both files.
		blocker.delete();
		lock(act);
		assertTrue(new File(dir, "a.jpg.crypt").exists() && new File(dir, "b.2.jpg.crypt").exists());
		assertFalse(new File(dir, "a.jpg").exists() || new File(dir, "b.2.jpg").exists());
		assertTrue(new File(dir, ".locked").exists());
		// A locked folder's path is also recorded in the list kept by Utils.loadCyrptedArray.
		assertTrue(Utils.loadCyrptedArray(app).contains(dir.getPath()));

		unlock(act, "wrong");
		assertEquals(app.getString(R.string.wrongPass), ShadowToast.getTextOfLatestToast());
		// After a wrong password the files stay encrypted; only the toast changes.
		assertTrue(new File(dir, "a.jpg.crypt").exists() && !new File(dir, "a.jpg").exists());

		unlock(act, "secret");
		// The decrypted bytes must equal the JPEG written by photo(), and the name with two dots
		// must come back as b.2.jpg.
		assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.jpg").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(dir, "b.2.jpg").toPath()));
		assertFalse(new File(dir, "a.jpg.crypt").exists() || new File(dir, ".locked").exists());

		// the same category locked and then unlocked
		category trip = act.categoryList.get(pos(act, "Trip"));
		// CryptAction is run directly on the same category object: false encrypts and true
		// decrypts, as the file counts after each task show (0 while encrypted, then 2).
		new CryptAction(act, trip, false, act.new CryptCallback()).execute();
		awaitTask();
		assertEquals(0, trip.getNumFiles());
		new CryptAction(act, trip, true, act.new CryptCallback()).execute();
		awaitTask();
		assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.jpg").toPath()));
		assertEquals(2, trip.getNumFiles());

		// Three plain bytes under a .crypt name cannot decrypt, so the next unlock fails on this
		// file and the .locked marker has to stay.
		Files.write(new File(dir, "x.jpg.crypt").toPath(), "bad".getBytes());
		lock(act);
		unlock(act, "secret");
		assertTrue("unmarked though x.jpg.crypt is still encrypted", new File(dir, ".locked").exists());
	}

	// Jobs 2 and 4: every folder listed with its count, its flags and its first photo as thumbnail, each thumbnail
	// beside its own folder's path.
	@Test
	public void listShowsFolders() throws Exception {
		photo(new File(cats + "Trip"), "a.jpg", 200, 100, Color.GREEN, Color.GREEN);
		photo(new File(cats + "Work"), "b.jpg", 40, 40, Color.RED, Color.RED);
		photo(new File(cats + "Work"), "c.jpg", 40, 40, Color.RED, Color.RED);
		new File(cats + "Trip/.temporary").createNewFile();
		new File(cats + "Trip/.cloudy").createNewFile();
		new File(cats + "Work/.locked").createNewFile();
		photo(new File(Environment.getExternalStorageDirectory(), "Shots"), "s.jpg", 40, 40, Color.BLUE, Color.BLUE);
		new File(cats + "notes.txt").createNewFile();
		FolderViewActivity act = start();
		// Thumbnails appear later than the row; the loop waits until Trip's thumbnail is as wide
		// as its 200 pixel photo, for at most ten settles.
		for (int i = 0; i < 10 && thumb(act, "Trip").getWidth() != 200; i++)
			Host.settle();
		// the plain file is listed as an empty entry
		assertEquals(5, act.categoryList.size());
		assertEquals("main (0)|S", row(act, "main"));
		// Trip has .temporary and .cloudy, so the trash and drive icons show (T and D) next to the
		// settings icon (S); Shots outside the categories directory shows no icons at all.
		assertEquals("Trip (1)|TDS", row(act, "Trip"));
		assertEquals("Work (2)|LS", row(act, "Work"));
		assertEquals("Shots (1)|", row(act, "Shots"));
		Bitmap t = thumb(act, "Trip");
		// A height of 100 means the thumbnail kept the photo's 200 by 100 size; (100, 50) is its
		// centre, which is green.
		assertEquals(100, t.getHeight());
		assertNear(Color.GREEN, t.getPixel(100, 50));
		// A folder with no photos gets the empty_folder drawable as its thumbnail.
		assertTrue(thumb(act, "main").sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.empty_folder)));
		view(act, "Shots").findViewById(R.id.alt_satir).performClick();
		// Shots has no settings, so tapping its settings area opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		GalleryOps ops = new GalleryOps(act, Utils.getMainPath(), act.categoryList);
		ops.createDrawablesFromGallery(act.getResources());
		assertEquals(ops.galleryPaths.size(), ops.galleryDrawables.size());
		// assertSame checks that the drawable at index i is the very object stored on category i,
		// so each thumbnail sits beside its own folder.
		for (int i = 0; i < ops.categoryList.size(); i++)
			assertSame(ops.categoryList.get(i).bm, ops.galleryDrawables.get(i));
	}

	// Job 3: a folder opens its grid and a tapped photo shows full screen; an empty folder does not open.
	@Test
	public void photoOpensFullScreen() throws Exception {
		photo(new File(cats + "Trip"), "a.jpg", 300, 200, Color.RED, Color.BLUE);
		FolderViewActivity act = start();
		GridView list = (GridView) act.findViewById(R.id.list);
		list.performItemClick(view(act, "main"), pos(act, "main"), 0);
		// main has no photos, so tapping it starts no activity.
		assertNull(shadowOf(act).getNextStartedActivity());
		list.performItemClick(view(act, "Trip"), pos(act, "Trip"), 0);
		// The intent the folder list started is passed to GridLayoutActivity, so the grid receives
		// exactly the extras the app sends.
		GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.grid_view);
		// Cell 0 is a.jpg, the only photo in Trip.
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		Intent full = shadowOf(grid).getNextStartedActivity();
		FullScreenViewActivity f = Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get();
		Bitmap b = ((BitmapDrawable) ((ImageView) f.findViewById(R.id.imgDisplay)).getDrawable()).getBitmap();
		assertEquals(300, b.getWidth());
		assertEquals(200, b.getHeight());
		// Pixel x 30 lies in the red left half and x 270 in the blue right half; assertNear allows
		// for JPEG colour drift.
		assertNear(Color.RED, b.getPixel(30, 100));
		assertNear(Color.BLUE, b.getPixel(270, 100));
	}

	// Job 5: the settings dialog turns temporary and cloudy on and off.
	@Test
	public void settingsToggleTemporaryAndCloudy() throws Exception {
		File tmp = new File(cats + "Trip/.temporary"), cloud = new File(cats + "Trip/.cloudy");
		tmp.getParentFile().mkdirs();
		FolderViewActivity act = start();
		// Pass 0 ticks both boxes on and pass 1 ticks them off again, because each click toggles
		// the box's current state.
		for (int on = 0; on < 2; on++) {
			MaterialDialog d = settings(act, "Trip");
			d.findViewById(R.id.temporary).performClick();
			d.findViewById(R.id.cloudy).performClick();
			ok(d);
			Host.settle();
			assertEquals(on == 0, tmp.exists());
			assertEquals(on == 0, cloud.exists());
			assertEquals(on == 0 ? "Trip (0)|TDS" : "Trip (0)|S", row(act, "Trip"));
		}
	}

	// Job 6: long press a folder, rename it from the action mode, then delete it after confirming.
	@Test
	public void longPressRenamesAndDeletes() throws Exception {
		byte[] a = photo(new File(cats + "Trip"), "a.jpg", 40, 40, Color.RED, Color.BLUE);
		FolderViewActivity act = start();
		// The rename dialog's custom view is the EditText for the new name.
		MaterialDialog d = actionItem(act, "Trip", R.id.action_rename);
		((EditText) d.getCustomView()).setText("Beach");
		ok(d);
		Host.settle();
		File beach = new File(cats + "Beach");
		// The photo's bytes survive the move into the renamed folder.
		assertArrayEquals(a, Files.readAllBytes(new File(beach, "a.jpg").toPath()));
		assertFalse(new File(cats + "Trip").exists());
		assertEquals("Beach (1)|S", row(act, "Beach"));
		// The action mode is closed before Beach is long pressed for the delete.
		act.findViewById(R.id.action_mode_close_button).performClick();

		ok(actionItem(act, "Beach", R.id.action_delete));
		Host.settle();
		assertFalse(beach.exists());
		// Only main is left after Beach is deleted.
		assertEquals(1, act.categoryList.size());
	}

	// Job 7: the sync-status item shows the file age and the sync mode in a snackbar.
	@Test
	public void syncStatusSnackbar() throws Exception {
		// Stored as a string; the snackbar shows it as "7DAYS", and immediateWifi gives the "WIFI"
		// sync mode.
		Utils.saveToSharedPreferences(app, "tmp_folder_del_time", "7");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("immediateWifi", true).commit();
		FolderViewActivity act = start();
		shadowOf(act).clickMenuItem(R.id.synch_signal);
		Host.settle();
		assertEquals("MAX FILE AGE : 7DAYS SYNCH STATUS : WIFI", SnackbarManager.getCurrentSnackbar().getText().toString());
	}

	// Job 8: the round button goes back to the camera and closes the folder manager.
	@Test
	public void fabReturnsToCamera() throws Exception {
		FolderViewActivity act = start();
		act.findViewById(R.id.fab).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The activity finishes itself after starting the camera.
		assertTrue(act.isFinishing());
	}

	// Job 9: a folder added from the toolbar gets the ticked markers; a locked one is recorded; an empty name adds none.
	@Test
	public void addFolder() throws Exception {
		FolderViewActivity act = start();
		shadowOf(act).clickMenuItem(R.id.folder_plus);
		MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.categoryInput)).setText("holiday");
		d.findViewById(R.id.temporary).performClick();
		d.findViewById(R.id.locked).performClick();
		ok(d);
		Host.settle();
		File dir = new File(cats + "Holiday");
		assertTrue(new File(dir, ".temporary").exists() && new File(dir, ".locked").exists());
		assertFalse(new File(dir, ".cloudy").exists());
		assertTrue(Utils.loadCyrptedArray(app).contains(dir.getPath()));
		// L for locked and T for temporary; D stays hidden because cloudy was not ticked.
		assertEquals("Holiday (0)|LTS", row(act, "Holiday"));

		shadowOf(act).clickMenuItem(R.id.folder_plus);
		d = (MaterialDialog) ShadowDialog.getLatestDialog();
		// No name is entered this time, so ticking temporary must not create a marker file in the
		// categories root.
		d.findViewById(R.id.temporary).performClick();
		ok(d);
		Host.settle();
		assertFalse(new File(cats + ".temporary").exists());
		// Still only main and Holiday.
		assertEquals(2, act.categoryList.size());
	}

	/**
	 * Each click toggles the box, so this locks only when Trip is unlocked; every caller calls it
	 * in that state.
	 */
	private void lock(FolderViewActivity act) throws Exception {
		MaterialDialog d = settings(act, "Trip");
		d.findViewById(R.id.locked).performClick();
		ok(d);
		awaitTask();
	}

	/**
	 * The locked box must be ticked before the click, so this only runs on a locked folder;
	 * confirming opens the password dialog, which becomes the latest dialog.
	 */
	private void unlock(FolderViewActivity act, String password) throws Exception {
		MaterialDialog d = settings(act, "Trip");
		CheckBox locked = (CheckBox) d.findViewById(R.id.locked);
		assertTrue(locked.isChecked());
		locked.performClick();
		ok(d);
		MaterialDialog p = (MaterialDialog) ShadowDialog.getLatestDialog();
		((EditText) p.findViewById(R.id.editText1)).setText(password);
		ok(p);
		awaitTask();
	}

	// the crypt task's progress dialog closes when its work is done
	private void awaitTask() throws Exception {
		// Depends on the crypt task's progress dialog being the latest dialog; it stops after ten
		// settles even if the dialog is still showing.
		for (int i = 0; i < 10 && ShadowDialog.getLatestDialog().isShowing(); i++)
			Host.settle();
	}

	private MaterialDialog actionItem(FolderViewActivity act, String name, int item) throws Exception {
		GridView list = (GridView) act.findViewById(R.id.list);
		int p = pos(act, name);
		// The listener is called directly, with the position passed as the id too.
		list.getOnItemLongClickListener().onItemLongClick(list, view(act, name), p, p);
		Host.settle();
		// The action mode's items are looked up from the decor view rather than from the list.
		act.getWindow().getDecorView().findViewById(item).performClick();
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	private FolderViewActivity start() throws Exception {
		FolderViewActivity act = Robolectric.buildActivity(FolderViewActivity.class).setup().get();
		Host.settle();
		return act;
	}

	private MaterialDialog settings(FolderViewActivity act, String name) {
		view(act, name).findViewById(R.id.alt_satir).performClick();
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	private void ok(MaterialDialog d) {
		d.getActionButton(DialogAction.POSITIVE).performClick();
	}

	/**
	 * Returns -1 when no category has that name, and view() then asks for a child at a negative
	 * index.
	 */
	private int pos(FolderViewActivity act, String name) {
		for (int i = 0; i < act.categoryList.size(); i++)
			if (act.categoryList.get(i).getName().equals(name))
				return i;
		return -1;
	}

	private View view(FolderViewActivity act, String name) {
		GridView list = (GridView) act.findViewById(R.id.list);
		// GridView children cover only the visible rows, so the list position is offset by the
		// first visible position.
		return list.getChildAt(pos(act, name) - list.getFirstVisiblePosition());
	}

	// title, then the visible flags: Lock, Temporary, Drive, Settings
	private String row(FolderViewActivity act, String name) {
		View v = view(act, name);
		String flags = "";
		// The order of these ids must match the letters "LTDS" picked by index below.
		int[] ids = {R.id.lock_image, R.id.trash_image, R.id.drive_image, R.id.dir_settings};
		for (int i = 0; i < ids.length; i++)
			if (v.findViewById(ids[i]).getVisibility() == View.VISIBLE)
				flags += "LTDS".charAt(i);
		return ((TextView) v.findViewById(R.id.title)).getText() + "|" + flags;
	}

	private Bitmap thumb(FolderViewActivity act, String name) {
		Drawable d = ((ImageView) view(act, name).findViewById(R.id.list_image)).getDrawable();
		return ((BitmapDrawable) d).getBitmap();
	}

	/**
	 * Sums the absolute red, green and blue differences and accepts anything under 60; for example
	 * 0xFFFE0101 against pure red differs by 1 + 1 + 1 = 3.
	 */
	private static void assertNear(int expected, int actual) {
		int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual), diff < 60);
	}

	/**
	 * Paints a two-colour bitmap split at w / 2 (for w 300, columns 0 to 149 use left and 150 to
	 * 299 use right), saves it as JPEG at quality 90, and returns the compressed file's bytes
	 * rather than the pixels.
	 */
	private static byte[] photo(File dir, String name, int w, int h, int left, int right) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(left);
		canvas.drawRect(0, 0, w / 2, h, paint);
		paint.setColor(right);
		canvas.drawRect(w / 2, 0, w, h, paint);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Files.readAllBytes(file.toPath());
	}

}
