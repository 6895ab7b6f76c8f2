/*
 * Robolectric tests for the photo grid of one category and for the camera's folder picker. setUp
 * rebuilds the categories directory with two empty folders, a and b, and grid() opens
 * GridLayoutActivity on a through the categoryName and categoryPath extras. The "photos" are small
 * text files written by write(), and jpgs() counts .jpg names to check copies, moves and deletes.
 * Photos are selected with longPress, actions are run through the private mActionMode menu read by
 * reflection, and the target folder is chosen with pick(), which taps a row in the latest dialog's
 * horizontal list. Results that arrive later are awaited by polling for a toast or a file count.
 */
package qualatia.allincam.foldermanager;

import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.devsmart.android.ui.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import qualatia.allincam.Host;
import qualatia.allincam.R;
import qualatia.allincam.camera.MainActivity;
import qualatia.allincam.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

	/**
	 * The categories directory and its two folders, recreated empty before every test.
	 */
	private File cats, a, b;

	@Before
	public void setUp() throws Exception {
		Host.install();
		cats = new File(Utils.getMainPath() + "categories");
		Host.delete(cats);
		a = new File(cats, "a");
		b = new File(cats, "b");
		a.mkdirs();
		b.mkdirs();
	}

	// Job 1: the camera's folder list sets the label and the next photo's folder.
	@Test
	public void cameraListPicksFolder() throws Exception {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView label = (TextView) act.findViewById(R.id.dirs_text);
		// Waits until the label shows the default folder "main" before the test opens the list.
		for (int i = 0; i < 10 && !label.getText().toString().equals("main"); i++)
			Host.settle();
		label.performClick();
		pick("b");
		assertEquals("b", label.getText().toString());
		act.findViewById(R.id.button_camera).performClick();
		// The photo is saved after a delay, so the loop waits until a .jpg appears in b.
		for (int i = 0; i < 10 && jpgs(b) == 0; i++)
			Host.settle();
		assertEquals(1, jpgs(b));
	}

	// Job 2: copy, then move, the selected photos to a folder picked from the list; a failed copy is told.
	@Test
	public void copyAndMove() throws Exception {
		write(new File(a, "p1.jpg"), "one");
		write(new File(a, "p2.jpg"), "two");
		GridLayoutActivity act = grid();
		GridView grid = (GridView) act.findViewById(R.id.grid_view);
		longPress(grid, 0);
		longPress(grid, 1);
		// Two long presses leave both photos in the lit selection.
		assertEquals(2, ((ImageAdapter) grid.getAdapter()).getLitList().size());
		action(act, R.id.action_copy);
		pick("b");
		toast("Copied all succesfully!");
		assertEquals(2, jpgs(b));
		// A copy leaves the sources in place, so a and b each hold two photos.
		assertEquals(2, jpgs(a));
		assertEquals("two", read(new File(b, "p2.jpg")));
		Host.delete(b);
		b.mkdirs();
		// Only the second photo is selected for the move, so afterwards a and b hold one photo
		// each.
		longPress(grid, 1);
		action(act, R.id.action_cut);
		pick("b");
		toast("Moved all succesfully!");
		assertEquals(1, jpgs(b));
		assertEquals(1, jpgs(a));
		// a.list()[0] is the one photo left in a; a directory with the same name in b makes
		// copying it fail.
		new File(b, a.list()[0]).mkdir(); // a folder of the same name is in the way
		longPress(grid, 0);
		action(act, R.id.action_copy);
		pick("b");
		toast("Some files could not be copied!");
	}

	// Job 3: select all highlights every cell; rename keeps every selected photo; delete after confirming.
	@Test
	public void selectRenameDelete() throws Exception {
		write(new File(a, "p1.jpg"), "one");
		write(new File(a, "p2.jpg"), "two");
		GridLayoutActivity act = grid();
		GridView grid = (GridView) act.findViewById(R.id.grid_view);
		longPress(grid, 0);
		longPress(grid, 1);
		// Held as a path, which is checked with new File(old) after the rename.
		String old = ((ImageAdapter) grid.getAdapter()).getLitListNames().get(0);
		action(act, R.id.action_rename);
		MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
		((EditText) d.getCustomView()).setText("renamed");
		d.getActionButton(DialogAction.POSITIVE).performClick();
		Host.settle();
		assertFalse(new File(old).exists());
		assertTrue(new File(a, "renamed.jpg").exists());
		// Both selected photos are still there after the rename, one of them as renamed.jpg.
		assertEquals(2, jpgs(a));
		assertEquals("Photo renamed", ShadowToast.getTextOfLatestToast());
		action(act, R.id.select_all);
		Host.settle();
		assertEquals(2, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++)
			assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.overlay).getVisibility());
		action(act, R.id.action_delete);
		d = (MaterialDialog) ShadowDialog.getLatestDialog();
		d.getActionButton(DialogAction.POSITIVE).performClick();
		Host.settle();
		assertEquals(0, jpgs(a));
	}

	// Rule: a copy into a cloudy folder is uploaded at once, even with an empty cloudy folder about.
	@Test
	public void copyIntoCloudyUploads() throws Exception {
		write(new File(a, "p1.jpg"), "one");
		new File(b, ".cloudy").createNewFile();
		new File(cats, "e").mkdirs();
		// An empty cloudy folder exists alongside b, and the upload to b must still happen.
		new File(cats, "e/.cloudy").createNewFile();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("immediateWifi", true).commit();
		// Reports a connected Wi-Fi network, which the immediateWifi setting needs before
		// uploading.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		GridLayoutActivity act = grid();
		longPress((GridView) act.findViewById(R.id.grid_view), 0);
		action(act, R.id.action_copy);
		pick("b");
		toast("Copied all succesfully!");
		assertEquals("one", read(new File(app.getFilesDir(), "drive/b/p1.jpg")));
	}

	private GridLayoutActivity grid() throws Exception {
		Intent i = new Intent().putExtra("categoryName", "a").putExtra("categoryPath", cats.getAbsolutePath());
		GridLayoutActivity act = Robolectric.buildActivity(GridLayoutActivity.class, i).setup().get();
		Host.settle();
		return act;
	}

	// As the framework does: a long press that its listener does not handle goes on to a click on lift.
	private static void longPress(GridView grid, int pos) {
		if (!grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(pos), pos, pos))
			grid.performItemClick(grid.getChildAt(pos), pos, pos);
		// Runs the work that was posted to the main looper, so the selection state is updated
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void action(GridLayoutActivity act, int id) throws Exception {
		// mActionMode is private, so it is read by reflection; the assertTrue fails if the menu
		// does not handle the id.
		Field f = GridLayoutActivity.class.getDeclaredField("mActionMode");
		f.setAccessible(true);
		assertTrue(((ActionMode) f.get(act)).getMenu().performIdentifierAction(id, 0));
	}

	private static void pick(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Lets the dialog's list lay out its rows before its children are read.
		shadowOf(Looper.getMainLooper()).idle();
		HorizontalListView list = (HorizontalListView) d.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			// Rows read "name (count)"; matching on name + " (" keeps "a" from also matching a
			// folder such as "ab".
			if (((TextView) c.findViewById(R.id.title)).getText().toString().startsWith(name + " (")) {
				list.performItemClick(c, i, i);
				return;
			}
		}
		throw new AssertionError("no folder " + name);
	}

	private static void toast(String text) throws Exception {
		// Polls up to ten settles for the toast, then asserts on whatever toast came last.
		for (int i = 0; i < 10 && !text.equals(ShadowToast.getTextOfLatestToast()); i++)
			Host.settle();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static int jpgs(File dir) {
		String[] n = dir.list();
		int k = 0;
		// list() gives null for a directory that does not exist, which counts as zero photos.
		for (int i = 0; n != null && i < n.length; i++)
			if (n[i].endsWith(".jpg"))
				k++;
		return k;
	}

	private static void write(File f, String s) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes());
		out.close();
	}

	private static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()));
	}

}
