/*
 * Shows a title-less, undimmed menu dialog whose three checkboxes reflect state handed in by the
 * caller: grid on or off, a ratio index and a delay value. onCreate binds the three text views and
 * three checkboxes, routes all their clicks to this object's onClick, and picks each checkbox's
 * right-hand icon from ratio and delay. The dialog opens the "MyPrefs" preferences, the same file
 * PasswordDialog writes, and openSettings starts SettingsActivity from the hosting activity.
 */
package qualatia.allincam.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import qualatia.allincam.R;
import qualatia.allincam.synch.SettingsActivity;

/**
 * Implements the listener interfaces itself, so views can register this dialog directly as their
 * listener.
 */
public class MenuDialog extends Dialog implements
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, TextWatcher {

    public Activity activity;
    public Dialog dialog;
    public Button yes, no;
    public int selection = -1;
    public TextView tv1, tv2, tv3, curTextview;
    public SeekBar seekBar;
    /**
     * Field initializers run after super(activity) returns, so getContext already has the activity
     * here, and the three titles load once per dialog.
     */
    public String[] listContent = {getContext().getResources().getString(R.string.syncProperties),
            getContext().getResources().getString(R.string.folderNew),
            getContext().getResources().getString(R.string.activity_title_settings),};
    public ListView dialog_ListView;
    public CheckBox cb1, cb2, cb3;
    Drawable img;
    Spinner sp_spinner;
    String pass_current, lastpassword, inputEmail, answer_op, lastanswer, inputAnswer, loaded_answer, getpass;
    CheckBox cbShowPass;
    EditText et_email, et_answer;
    SharedPreferences sharedPreferences;
    /**
     * gridValue, ratio and delay are the caller's values at construction; onCreate reads them only
     * to set the initial check state and icons.
     */
    private boolean gridValue;
    private int ratio;
    private final int delay;

    public MenuDialog(Activity activity, boolean gridValue, int ratio, int delay) {
        super(activity);
        this.activity = activity;
        this.gridValue = gridValue;
        this.ratio = ratio;
        this.delay = delay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.seffafSiyah);
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog at full brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Same file name and mode as PasswordDialog, so both dialogs read and write the same keys.
        sharedPreferences = this.getContext().getSharedPreferences("MyPrefs", this.getContext().MODE_PRIVATE);
        setContentView(R.layout.dialog_main_menu);

        setCancelable(true);

        tv1 = (TextView) findViewById(R.id.tv1);
        tv1.setTextColor(Color.WHITE);
        tv1.setOnClickListener(this);

        tv2 = (TextView) findViewById(R.id.tv2);
        tv2.setTextColor(Color.WHITE);
        tv2.setClickable(true);
        tv2.setOnClickListener(this);

        tv3 = (TextView) findViewById(R.id.tv3);
        tv3.setTextColor(Color.WHITE);
        tv3.setClickable(true);
        tv3.setOnClickListener(this);

        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb1.setTextColor(Color.WHITE);
        // cb1 starts checked exactly when gridValue is true.
        cb1.setChecked(gridValue);
        cb1.setOnClickListener(this);

        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb2.setTextColor(Color.WHITE);

        // A ratio of 0 selects aspect_ratio_11 and 1 selects aspect_ratio_43. Every other value,
        // for example 2 or -1, falls through to aspect_ratio_169.
        if (ratio == 0) {
            img = getContext().getResources().getDrawable(R.drawable.aspect_ratio_11);
        } else if (ratio == 1) {
            img = getContext().getResources().getDrawable(R.drawable.aspect_ratio_43);
        } else {
            img = getContext().getResources().getDrawable(R.drawable.aspect_ratio_169);
        }

        // Keep the other compound drawables and replace only the right one
        Drawable[] drawables = cb2.getCompoundDrawables();
        cb2.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                img, drawables[3]);
        cb2.setOnClickListener(this);

        cb3 = (CheckBox) findViewById(R.id.cb3);
        cb3.setTextColor(Color.WHITE);

        // Delays of 0, 3 and 5 have their own icons. Any other value, for example 10 or 7, shows
        // timer_10.
        if (delay == 0) {
            img = getContext().getResources().getDrawable(R.drawable.timer_off);
        } else if (delay == 3) {
            img = getContext().getResources().getDrawable(R.drawable.timer_3);
        } else if (delay == 5) {
            img = getContext().getResources().getDrawable(R.drawable.timer_5);
        } else {
            img = getContext().getResources().getDrawable(R.drawable.timer_10);
        }

        // The array is ordered left, top, right, bottom, so index 2 is replaced and the timer icon
        // takes only the right slot, as with cb2.
        Drawable[] drawables3 = cb3.getCompoundDrawables();
        cb3.setCompoundDrawablesWithIntrinsicBounds(drawables3[0],
                drawables3[1], img, drawables3[3]);
        cb3.setOnClickListener(this);
    }

    private void LoadLastAnswer() {

        // Reads the key under which PasswordDialog stores the answer, and returns "empty" when no
        // answer has been saved.
        loaded_answer = sharedPreferences.getString("notset", "empty");
    }

    @Override
    public void onClick(View view) {

    }

    private void openSettings() {

        // Starts SettingsActivity through the hosting activity rather than through the dialog's
        // context.
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * This and the watcher, seek bar and checked-change callbacks below have empty bodies and only
     * satisfy the implemented interfaces.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
