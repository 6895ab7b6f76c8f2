/*
 * Shows the open-source licenses in a dialog fragment whose dialog is a MaterialDialog built
 * around a custom layout.
 */
package qualatia.allincam.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import qualatia.allincam.R;

public class Licenses extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Passing true to customView wraps the layout in a scroll view. The builder's show returns
        // the dialog, and that dialog becomes this fragment's dialog.
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_licenses)
                .customView(R.layout.about_open_source_dialog, true)
                .positiveText(R.string.positive)
                .show();
    }
}
