/*
 * Shows the pictures of one folder in a grid and lets the user select them to copy, move, rename
 * or delete. onCreate reads the folder name and path from the starting intent, builds a category
 * for it and gives it to an ImageAdapter. The shared Runnable run rebuilds that category from disk
 * and refreshes the adapter and the toolbar count, and most actions end by posting it. A long
 * press sets editState and opens a contextual action bar whose items work on the adapter's
 * highlighted entries. Copy and move store those entries in opOnNamesList and performOp, open a
 * dialog listing the other folders, and run FileOpTask on the chosen one; when the target folder
 * has the cloudy type and the immediateWifi preference is on, upload2drive pushes the cloud
 * folders to Drive and AfterDriveCallback shows a notification.
 */
package qualatia.allincam.foldermanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import qualatia.allincam.R;
import qualatia.allincam.camera.LazyHorizontalAdapter;
import qualatia.allincam.common.AppConstant;
import qualatia.allincam.common.BaseActivity;
import qualatia.allincam.common.LockAndKey;
import qualatia.allincam.common.MediaFileFunctions;
import qualatia.allincam.common.OnTaskCompleted;
import qualatia.allincam.common.Utils;
import qualatia.allincam.common.category;
import qualatia.allincam.synch.DriveConnector;

/**
 * Her bir folderi açıp içinde ki resimleri gösteren activity dir.
 * */

public class GridLayoutActivity extends BaseActivity {

    /**
     * Kept as a final field so the anonymous listeners and the background task can use the
     * activity as their Context.
     */
    final Context context = this;
    private GridView gridView;
    private ImageAdapter adapter;
    /**
     * Filled by upload2drive with the cloud folders picked out of the full category list, then
     * handed to the Drive connector.
     */
    private ArrayList<category> cloudCategoryList; //listeyi tutmak için kullanılıyor.
    /**
     * True from a long press until the action bar closes; while it is true, a tap goes to the
     * adapter's highlight instead of opening the full screen view.
     */
    private boolean editState;
    /**
     * Non-null while the contextual action bar is open, which keeps a second long press from
     * starting another one.
     */
    private ActionMode mActionMode;
    /**
     * Paths of the files picked for copy or move, captured when the action item is tapped and read
     * later by FileOpTask on its background thread.
     */
    private ArrayList<String> opOnNamesList;
    private ArrayList<category> categoryList; //-------olan kategory listlerimiz
    private String catName, catPath, password; //bu klasörün ismi ve path i
    private category curCategory; //şuan ki category
    private int columnWidth; //--------resmin boyutu
    private float padding; //--------resmin boyutu icin gerekli
    private LockAndKey keyc;
    private Utils utils;
    /**
     * Holds "copy" or "move" from the action item until the end of FileOpTask; onPostExecute puts
     * it back to an empty string.
     */
    private String performOp = ""; //cut copy vb işlerin hangisinin yapıldığını anlamak için.
    private DriveConnector driveCon;//drive a bağlanmak için kullanılıyor.
    private ActionBar actionBar;
    /**
     * Shared refresh step built in onCreate; anything that changes files or highlights posts it so
     * the grid matches the folder on disk.
     */
    private Runnable run;

    @Override
    protected int getLayoutResource() {
        // Layout this activity supplies through its base class.
        return R.layout.grid_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // reklamların eklenmesi.
        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // notification bar alanı alınıyor.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        gridView = (GridView) findViewById(R.id.grid_view);
        utils = new Utils(this);

        // resimlerin uğraklığı, kolon sayısı gibi bazı değişkenler ayarlanıyor.
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConstant.GRID_PADDING, getResources().getDisplayMetrics());
        // Splits the screen width into equal columns after taking out one padding for each gap and
        // each edge, NUM_OF_COLUMNS + 1 in all; for example a 1080 px screen, 3 columns and 8 px
        // padding give (1080 - 4 * 8) / 3 = 349 px.
        columnWidth = (int) ((Utils.getScreenWidth(context) - ((AppConstant.NUM_OF_COLUMNS + 1) * padding)) / AppConstant.NUM_OF_COLUMNS);
        gridView.setNumColumns(AppConstant.NUM_OF_COLUMNS);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps the computed width, so the padding and spacing set below stay as
        // planned.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);

        Intent i = getIntent();
        // The starting intent must carry both categoryName and categoryPath; run relies on them
        // later to rebuild the same category.
        catName = i.getExtras().getString("categoryName"); // category name alınıyor
        catPath = i.getExtras().getString("categoryPath"); // category pathi alınıyor.

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.barColor));

        // The stored password becomes the LockAndKey given to every category built here, including
        // those for the move dialog and the Drive upload.
        password=Utils.getPassword(this.context);//şifre alınır.
        keyc=new LockAndKey(password);//şifreye göre key oluşturulur.

        //parametreler kendi path.lockandkey keyi ve isim
        curCategory = new category(context,keyc,catPath, catName,null); //category oluştruluyor.

        //adapter olusturuluyor
        adapter=new ImageAdapter(this,this, curCategory, columnWidth);
        gridView.setAdapter(adapter);

        // The title is two spaces, the folder name and the file count in brackets, e.g. "  Trips
        // (12)"; run rewrites it the same way.
        toolbar.setTitle("  " + catName + " (" + utils.getFilePaths(curCategory.getAbsPath()).size() + ")");

        //ui threaddeki değişiklikler burdan finish edildi.
         run = new Runnable() {
            // Runs on the UI thread because it touches the toolbar, adapter and grid; a fresh
            // category is read from disk each time, so deleted, renamed or moved files drop out of
            // the grid.
            @Override public void run() {

                //category çekildi
                curCategory = new category(context,keyc,catPath, catName,null); //category oluştruluyor.
                //toolbar title güncellendi
                toolbar.setTitle("  " + catName + " (" + utils.getFilePaths(curCategory.getAbsPath()).size() + ")");

                //abapter a yeni category verildi.
                adapter.setCategory(curCategory);
                adapter.notifyDataSetChanged();
                gridView.invalidateViews();//viewları yenile
                gridView.refreshDrawableState();
            }
        };


        // buton press edildiğinde yapılacaklar..
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // clicklendiğinde çalışıyor.
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Entering edit mode first makes later single taps select items instead of opening
                // them.
                editState=true;

                view.setSelected(true);


                adapter.highlight(position);

                // Refreshes the grid so the new highlight shows.
                runOnUiThread(run);

                if (mActionMode != null) {
                    return true;
                }
                // Start the CAB using the ActionMode.Callback
                mActionMode = startSupportActionMode(mActionModeCallback);
                return true;
            }
        });

        // tıklanınca yapılacaklar...
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // on seleting single image from grid view launch full screen activity

                if(editState){
                    // In edit mode a tap changes the highlight of that item rather than opening
                    // it.
                    adapter.highlight(position);
                    runOnUiThread(run);
                }
                else{
                    // Outside edit mode the tapped position and the folder path go to
                    // FullScreenViewActivity, which finds the picture by that position.
                    Intent i = new Intent(context, FullScreenViewActivity.class);
                    i.putExtra("position", position); // pass position
                    String imagePath = curCategory.getAbsPath(); // get the image path
                    i.putExtra("imagePath", imagePath); // pass String path
                    context.startActivity(i);// show image
                }

            }
        });

        //gerekli connectionlar set ediliyor.
        driveCon = new DriveConnector(context, null, new AfterDriveCallback());

    }//bitiş on create



    @Override
    protected void onResume() {
        // Refreshes on return so that files changed while another screen was on top show up in the
        // grid and in the title count.
        runOnUiThread(run);
        super.onResume();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void restoreActionBar(int color) {
        actionBar =this.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void addItemsOnListView(HorizontalListView spinner,int listStyle,boolean refresh) {

        // Only the list_coll style rebuilds categoryList from storage; any other style reuses the
        // list already held.
        if(listStyle==R.layout.list_coll){
            this.categoryList = Utils.buildCategoryList(this.context,this.keyc,null,false);
        }

        //mevcut category çıkartılıyor.
        int rind=-1;
        for (int ind = 0; ind < categoryList.size(); ind++) {

            // The current folder is found by comparing its absolute path with catPath, a separator
            // and catName, so it is not offered as its own target.
            if (categoryList.get(ind).getAbsPath().equals(catPath+ File.separator + catName)) {
                rind = ind;
            }
        }
        // Removing it before the adapter is built keeps the list positions and the categoryList
        // indexes the same, which the item click in openHorizontalDialog relies on.
        categoryList.remove(rind);

        // creating data adapter
        LazyHorizontalAdapter myDataAdapter = new LazyHorizontalAdapter(this.context, listStyle, categoryList);
        spinner.setAdapter(myDataAdapter);
    }


    // hedef klasörün seçildiği dialog açılıyor.
    private void openHorizontalDialog(){


        final Dialog dialog =new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.horizontal_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.seffafSiyah)));
        HorizontalListView categoryLists=(HorizontalListView)dialog.findViewById(R.id.listview);


        int width = Utils.getScreenWidth(this.context);
        // The strip is as wide as the screen and a third of that high, e.g. 1080 by 360 px.
        categoryLists.getLayoutParams().height=width/3;
        categoryLists.getLayoutParams().width=width;


        addItemsOnListView(categoryLists, R.layout.list_coll, true);



        categoryLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

               // pos indexes categoryList directly, which matches the adapter because both hold
               // the same list with the current folder taken out.
               String destDir= categoryList.get(pos).getAbsPath();

                //asenkron olarak seçili dosyalar destDir e kopyalanıyor ya da taşınıyor.
                new FileOpTask().execute(destDir);

                // Closing the dialog here also fires the dismiss listener set below, which clears
                // the highlights.
                dialog.dismiss();
            }
        });


        dialog.show();
        // Set after show, but still in place before any tap or back press can close the dialog;
        // however it closes, the highlights are reset and the grid refreshed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                adapter.highlight(-1);
                runOnUiThread(run);
            }
        });
    }

    /**
     * Action bar on long press
     * */

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            // Inflates the edit bar whose items are handled by id in onActionItemClicked.
            inflater.inflate(R.menu.folder_inside_activity_edit_bar, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.select_all:

                    // Select all acts as a toggle: when every file is already lit it clears them,
                    // otherwise it clears and then lights indices 0 through getNumFiles() - 1,
                    // e.g. 0 to 4 for five files.
                    if (adapter.getLitListNames().size() == curCategory.getNumFiles()) {
                        adapter.highlight(-1);//initalize all.
                    } else {
                        adapter.highlight(-1);//initalize all.
                        for (int ind = 0; ind < curCategory.getNumFiles(); ind++) {
                            adapter.highlight(ind);
                        }
                    }

                    runOnUiThread(run);

                    return true;

                case R.id.action_cut:

                    if (adapter.getLitListNames().size() > 0) {
                        // The names are captured before highlight(-1) resets the selection and
                        // before the dialog whose pick starts FileOpTask.
                        opOnNamesList = adapter.getLitListNames();
                        // "move" is the value FileOpTask and onPostExecute check for.
                        performOp = "move";
                        openHorizontalDialog();
                        adapter.highlight(-1);
                    }


                    return true;
                case R.id.action_copy:

                    if (adapter.getLitListNames().size() > 0) {
                        opOnNamesList = adapter.getLitListNames();
                        performOp = "copy";

                        openHorizontalDialog();
                        adapter.highlight(-1);
                    }

                    return true;
                case R.id.action_rename:

                    if (adapter.getLitListNames().size() > 0) {
                        // Rename works on every highlighted file, giving numbered names to all
                        // files after the first.
                        askForRename();
                    }
                    return true;
                case R.id.action_delete:

                    if (adapter.getLitListNames().size() > 0) {
                        askForConfirmation();
                    }
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Closing the bar by any route leaves edit mode, clears the highlights and forgets
            // mActionMode, so the next long press starts a fresh bar.
            adapter.highlight(-1);//this is for the holders
            editState=false;
            runOnUiThread(run);
            mActionMode = null;
        }


    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deleting image from sdcard
     * */
    public void deletePicture(String picPath) {
        File f = new File(picPath);
        // The result of delete is not read; the existence check below decides whether the content
        // provider route is tried.
        f.delete();

        if (Utils.getOsVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            // honeycomb and above
            if (f.exists()) {

                // On Honeycomb and above, a file that is still present after delete is removed
                // through MediaFileFunctions.deleteViaContentProvider.
                MediaFileFunctions.deleteViaContentProvider(context, picPath);

            }
        }
        // The gallery is told about the path in every case so that its media index follows the
        // change.
        Utils.updateGallery(context,picPath);
    }

    /**
     * Asking for confirmation before deleting an image from sdcard.
     * If yes, delete image and remove it from grid view
     * If no, cancel deletion
     * */

    public void askForConfirmation() {
        AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(context);

        alertDialogBuilder.setTitle(R.string.deleteFileDialogTitle);
        alertDialogBuilder.setMessage(R.string.deleteFileDialogTitleMessage);
        alertDialogBuilder.setIcon(R.drawable.ic_action_warning);

        // Not cancelable, so only the two buttons close the dialog, and both reset the highlights.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ArrayList<Integer> highLitList = adapter.getLitList();

                        for (int i = 0; i < highLitList.size(); i++) {

                            // Each highlighted index is turned back into a file name through
                            // curCategory.pictureList, so the category and the adapter must still
                            // list the same files in the same order.
                            String picPath = curCategory.getAbsPath() + File.separator + curCategory.pictureList.get(highLitList.get(i));
                            deletePicture(picPath);
                        }

                        adapter.highlight(-1);
                        runOnUiThread(run);
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        adapter.highlight(-1);//hepsini cevir
                        runOnUiThread(run);

                        dialog.cancel();
                    }
                });

        Dialog alertD = alertDialogBuilder.create();

        alertD.show();
    }

    /**
     * Asking for confirmation before renaming an image from sdcard.
     * If yes, rename image and add it to grid view
     * If no, cancel addition
     * */

    public void askForRename() {
        AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(context);

        alertDialogBuilder.setTitle(R.string.renameFileDialogTitle);

        final EditText renameText = new EditText(this);
        renameText.setTextColor(Color.BLACK);

        ArrayList<Integer> highLitList = adapter.getLitList();

        // The text box starts with the first highlighted file's name without its extension, e.g.
        // "beach.jpg" becomes "beach".
        String fromStr = curCategory.getAbsPath() + File.separator + curCategory.pictureList.get(highLitList.get(0));

        File oldFile = new File(fromStr);

        renameText.setText(nameWithoutExtension(oldFile), TextView.BufferType.EDITABLE);
        renameText.setSelectAllOnFocus(true);

        alertDialogBuilder.setView(renameText);

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ArrayList<Integer> highLitList = adapter.getLitList();

                        for (int i = 0; i < highLitList.size(); i++) {

                            String fromStr = curCategory.getAbsPath() + File.separator + curCategory.pictureList.get(highLitList.get(i));
                            // Every file after the first gets its number after the typed name, so none
                            // is renamed over another.
                            String toStr = curCategory.getAbsPath() + File.separator + renameText.getText().toString() + (i > 0 ? "-" + i : "");

                            File oldFile = new File(fromStr);
                            // Every new name gets .jpg whatever the old extension was; three files
                            // renamed to "trip" become trip.jpg, trip-1.jpg and trip-2.jpg.
                            File newFile = new File(toStr + ".jpg");
                            // renameTo reports failure by returning false rather than by throwing,
                            // and only a success shows the message.
                            boolean success = oldFile.renameTo(newFile);

                            if (success) {
                                Toast.makeText(context, R.string.renameFileDialogTitleMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                        adapter.highlight(-1);
                        runOnUiThread(run);
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        adapter.highlight(-1);//hepsini cevirr
                        runOnUiThread(run);

                        dialog.cancel();
                    }
                });

        Dialog alertD = alertDialogBuilder.create();
        // Keeps the soft keyboard up so the user can edit the name at once.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertD.show();
    }


    // seçili dosyaları arka planda kopyalar ya da taşır.
    private class FileOpTask extends AsyncTask {

        /**
         * Indeterminate, non-cancelable progress dialog shown from onPreExecute until
         * onPostExecute.
         */
        ProgressDialog pd;
        /**
         * Set by any IOException in the loops; the loop carries on with the remaining files.
         */
        boolean failed;

        @Override
        protected Object doInBackground(Object[] params) {
            // The single argument is the target folder's absolute path, taken from the dialog.
            String destDir = (String) params[0];

            if (opOnNamesList != null) {

                if (performOp.equals("copy")) {

                    for (int ind = 0; ind < opOnNamesList.size(); ind++) {

                        String srcPath = opOnNamesList.get(ind);
                        File src = new File(srcPath);
                        // Each file keeps its own name in the target folder, e.g. /x/a.jpg copied
                        // to /y becomes /y/a.jpg.
                        String destPath = destDir + File.separator + src.getName();
                        File dest = new File(destPath);

                        try {
                            Utils.copyFile(src, dest);
                            Utils.updateGallery(context, destPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }

                    // Built after the loop so the target folder is read with the new files in it,
                    // then checked for the cloudy type.
                    category destCategory = new category(context,keyc,new File(destDir), null);

                    //prefen gelen verinin direk drive a gönderilmesi aşaması

                    //immediate durum olup olmadığı kontrol ediliyor.
                    boolean immediateWifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("immediateWifi", false);

                    //kopyalanan verinin bir cloud dizine gidip gitmediği denetleniyor.
                    boolean hasType = destCategory.containsType("cloudy");

                    if (immediateWifi && hasType)//eğer cloudy dizine kopyalandıysa ve immediate wifi varsa
                    {
                        // Runs on this task's background thread; upload2drive still checks for
                        // wifi itself.
                        upload2drive();
                    }

                }
                else if (performOp.equals("move")) {

                    for (int ind = 0; ind < opOnNamesList.size(); ind++) {

                        String srcPath = opOnNamesList.get(ind);
                        File src = new File(srcPath);
                        String destPath = destDir + File.separator + src.getName();
                        File dest = new File(destPath);

                        try {
                            // A move is a copy followed by a delete of the source; if copyFile
                            // throws, the delete is skipped and the source stays.
                            Utils.copyFile(src, dest);
                            src.delete();

                            if (Utils.getOsVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                                // honeycomb and above
                                if (src.exists()) {

                                    MediaFileFunctions.deleteViaContentProvider(context, srcPath);

                                }
                            }
                            // Both paths are passed to the gallery update, one for the file that
                            // left and one for the file that arrived.
                            Utils.updateGallery(context, srcPath);
                            Utils.updateGallery(context, destPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }

                    category destCategory = new category(context,keyc,new File(destDir), null);

                    //immediate durum olup olmadığı kontrol ediliyor.
                    boolean immediateWifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("immediateWifi", false);
                    //taşınan verinin bir cloud dizine gidip gitmediği denetleniyor.
                    boolean hasType = destCategory.containsType("cloudy");

                    if (immediateWifi && hasType)//eğer cloudy dizine taşındıysa ve immediate wifi varsa
                    {
                        upload2drive();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            // Any performOp other than "copy" gets the moving title.
            if (performOp.equals("copy")) {
                pd.setTitle("Copying...");
            } else {
                pd.setTitle("Moving...");
            }

            pd.setMessage("Please wait.");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onPostExecute(Object o) {


            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (performOp.equals("copy")) {
                Toast.makeText(context, failed ? "Some files could not be copied!" : "Copied all succesfully!", Toast.LENGTH_LONG).show();
            }
            else if (performOp.equals("move")) {
                Toast.makeText(context, failed ? "Some files could not be moved!" : "Moved all succesfully!", Toast.LENGTH_LONG).show();
            }

            // Cleared so that a later task starts with no operation chosen.
            performOp = "";

            // The refresh shows the folder without the files that a move took out.
            runOnUiThread(run);

        }
    }

    // wifi varsa cloudy klasörler drive a yükleniyor.
    public void upload2drive() {

        // Nothing is uploaded without wifi.
        if (Utils.wifiVarmi(context)) {

            // The full category list is rebuilt with the flag set to true, then filtered down to
            // the cloud folders.
            categoryList = Utils.buildCategoryList(context, keyc, null, true);
            cloudCategoryList = Utils.buildCloudCategoryList(context, categoryList);

            // Created in onCreate; recreated here only if it is missing.
            if (driveCon == null)
                driveCon = new DriveConnector(context, null, new AfterDriveCallback());

            // The calls go in this order: connect, hand over the cloud folders, then save.
            driveCon.connectDrive(context);
            driveCon.setCloudList(cloudCategoryList);
            driveCon.save2CloudFromActivity();
        }
    }

    public void bitir() {

        Utils.displayNot( context, "Folders are synced to drive");
    }

    public class AfterDriveCallback implements OnTaskCompleted {

        /**
         * The boolean result is not checked, so every completion leads to the sync notification
         * from bitir.
         */
        public void onTaskCompleted(boolean data) {

            bitir();
        }
    }

    // file name without extension
    public String nameWithoutExtension(File inputFile) {

        String fileName = inputFile.getName();
        // Extension will be the string after last '.'
        String tmp_name_without_extension = "";

        // Only the last dot counts, so "a.b.jpg" gives "a.b".
        int pos = inputFile.getName().lastIndexOf(".");
        //If '.' was found use everything up to the last '.' and ignore the rest.
        if (pos != -1) {
            String name_without_extension = inputFile.getName().substring(0, pos);
            tmp_name_without_extension = name_without_extension;
        }
        fileName = tmp_name_without_extension;

        return fileName;
    }
}
