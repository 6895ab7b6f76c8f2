/*
 * Locks or unlocks one category off the UI thread while a modal progress dialog shows, then
 * reports to a listener. onPreExecute builds the indeterminate dialog and titles it by direction.
 * doInBackground calls makeUnLocked or makeLocked on the category. onPostExecute, back on the UI
 * thread, dismisses the dialog and calls the listener with true.
 */
package qualatia.allincam.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

public class CryptAction extends AsyncTask<Void, Void, Void> {
    private MaterialDialog mDialog;
    private Context context;
    private ProgressDialog pd;
    private category curCategory;
    private boolean decrypt;
    /**
     * Must be non-null, because onPostExecute calls it without a check.
     */
    private OnTaskCompleted listener;

    public CryptAction(Context context, category cat, boolean decrypt, OnTaskCompleted listener) {
        this.context = context;
        curCategory = cat;
        this.decrypt = decrypt;
        this.listener = listener;
    }


    protected void onPreExecute() {
        mDialog = new MaterialDialog.Builder(context)
                .title("")
                .content("Please wait.")
                .progress(true, 0)
                .build();


        if (decrypt)
            mDialog.setTitle("Decrypting...");
        else
            mDialog.setTitle("Encrypting...");


        mDialog.show();


    }


    protected Void doInBackground(Void... params) {


        if (decrypt)
            curCategory.makeUnLocked();
        else
            curCategory.makeLocked();

        return null;
    }


    protected void onPostExecute(Void result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        listener.onTaskCompleted(true);
    }

}
