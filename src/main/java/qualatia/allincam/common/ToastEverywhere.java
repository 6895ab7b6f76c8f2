/*
 * Runnable that shows a fixed message as a long toast when run; posting it to the UI thread lets
 * background code show a toast.
 */
package qualatia.allincam.common;

import android.content.Context;
import android.widget.Toast;

public class ToastEverywhere implements Runnable {
    Context context;
    String string4show;

    public ToastEverywhere(Context context, String s) {
        string4show = s;
        this.context = context;
    }


    public void run() {
        Toast toast = Toast.makeText(context, string4show, Toast.LENGTH_LONG);
        toast.show();
    }
}
