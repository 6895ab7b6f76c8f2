/*
 * Lets the user set or change a password together with a security answer, storing both in the
 * "MyPrefs" preferences under "passwordtag" and "notset". onCreate loads the stored password and
 * picks one of two modes held in pass_op: "newpass" hides the current-password field, while
 * "resetorturnoffpass" shows it and requires a match. The save button reads every field, validates
 * the values in a fixed order and shows the first failure as a field error. Only when all checks
 * pass does SavePasswordwithAnswer commit both values and the dialog close. Cancel and the Back
 * key both dismiss the dialog and then reset the fields through ClearDialogData.
 */
package qualatia.allincam.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.util.TypefaceHelper;

import qualatia.allincam.R;

public class PasswordDialog extends Dialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextWatcher {

    public Button yes, no;
    /**
     * Working copies of the field text, refreshed on every save click; pass_op holds the mode
     * chosen in onCreate.
     */
    String pass_new, pass_confirm, pass_op, answer;
    String getpass, loadedpassword, pass_current;
    TextView titleTextview, passtitleTextview, curTextview;
    EditText pass_current_et, pass_new_et, pass_confirm_et, answer_et,
            et_email;
    CheckBox cbShowPass;
    Spinner spinner_sp;
    int sp_spinner_index;
    public Dialog dialog;
    public Activity activity;
    SharedPreferences sharedPreferences;

    public PasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be opened before LoadPassword runs below, because LoadPassword reads from it.
        sharedPreferences = this.getContext().getSharedPreferences("MyPrefs",
                this.getContext().MODE_PRIVATE);

        setContentView(R.layout.dialog_password);
        setCancelable(true);

        titleTextview = (TextView) findViewById(R.id.title);
        titleTextview
                .setText(R.string.titleSetChangePassword);
        titleTextview.setTypeface(TypefaceHelper.get(getContext(),
                "Roboto-Medium"));

        passtitleTextview = (TextView) findViewById(R.id.passquestion);
        passtitleTextview.setTypeface(TypefaceHelper.get(getContext(),
                "Roboto-Medium"));

        pass_current_et = (EditText) findViewById(R.id.EditText_PasswordCur);
        // The password variation masks the characters until the show-password box is ticked.
        pass_current_et.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        pass_new_et = (EditText) findViewById(R.id.EditText_PasswordNew);
        pass_new_et.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        pass_confirm_et = (EditText) findViewById(R.id.EditText_PasswordConfirm);
        pass_confirm_et.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cbShowPass = (CheckBox) findViewById(R.id.cb_password);
        curTextview = (TextView) findViewById(R.id.TextView03);

        yes = (Button) findViewById(R.id.btn_savePass);
        no = (Button) findViewById(R.id.btn_cancelPass);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        answer_et = (EditText) findViewById(R.id.et_answer);
        spinner_sp = (Spinner) findViewById(R.id.sp_question);

        // Fills loadedpassword, so it must run before the mode check that follows.
        LoadPassword();

        // Only a stored value equal to "changeme" selects new-password mode. Any other value,
        // including the "empty" default when no password is stored, requires the current password.
        if (loadedpassword.equals("changeme")) {

            curTextview.setVisibility(View.GONE);
            pass_current_et.setVisibility(View.GONE);
            pass_new_et.setEnabled(true);
            pass_confirm_et.setEnabled(true);
            pass_op = "newpass";
        } else {

            curTextview.setVisibility(View.VISIBLE);
            pass_current_et.setVisibility(View.VISIBLE);
            curTextview
                    .setText(R.string.prefsPassCur);
            pass_current_et.setEnabled(true);
            pass_new_et.setEnabled(true);
            pass_confirm_et.setEnabled(true);

            pass_op = "resetorturnoffpass";
        }

        cbShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // ORing the visible variation (0x90) with the password one (0x80) gives 0x90, so
                // the fields show plain text. Unticking the box restores 0x80, which masks them
                // again.
                if (buttonView.isChecked()) {
                    pass_current_et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pass_new_et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pass_confirm_et
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else {

                    pass_current_et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pass_new_et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pass_confirm_et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // This is the same view as yes, and a view keeps only one click listener, so this listener
        // replaces the one set earlier.
        Button btn_SetPassword = (Button) findViewById(R.id.btn_savePass);
        btn_SetPassword.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                pass_current = pass_current_et.getText().toString();
                pass_new = pass_new_et.getText().toString();
                pass_confirm = pass_confirm_et.getText().toString();
                // The answer is stored together with the selected question index
                answer = answer_et.getText().toString()
                        + String.valueOf(spinner_sp
                        .getSelectedItemPosition());

                // Because the spinner position is appended, the answer "blue" at position 2 is
                // stored as "blue2". A blank answer at position 0 becomes "0", whose length of 1
                // fails the check below, while a one-letter answer passes.
                if (pass_op.equals("newpass")) {

                    // The checks run in this order and stop at the first failure, so only one
                    // field error shows per click.
                    if (pass_new.length() < 1) {

                        pass_new_et
                                .setError("Type a password!");
                    } else if (pass_confirm.length() < 1) {

                        pass_confirm_et
                                .setError("Type a password!");
                    } else if (!pass_new.equals(pass_confirm)) {

                        pass_confirm_et
                                .setError("Passwords don't match!");
                    } else if (answer.length() < 2) {

                        answer_et.setError("Type an answer");
                    } else {

                        // The password goes under "passwordtag", and the answer with its question
                        // index goes under "notset".
                        SavePasswordwithAnswer("passwordtag",
                                pass_new, "notset", answer);
                        Toast.makeText(getContext(), "Password set",
                                Toast.LENGTH_SHORT).show();

                        // The dialog closes only on success; after any failed check it stays open
                        // with the error shown.
                        dismiss();

                    }
                } else if (pass_op.equals("resetorturnoffpass")) {

                    // Reloads before comparing, so the check uses the value stored now rather than
                    // the one read when the dialog opened.
                    LoadPassword();
                    getpass = loadedpassword;

                    // The current password must match exactly, and a mismatch stops here before
                    // any new-password check runs.
                    if (!getpass.equals(pass_current)) {

                        pass_current_et
                                .setError("Wrong password!");

                    } else if (pass_new.length() < 1) {

                        pass_new_et
                                .setError("Type a password!");

                    } else if (pass_confirm.length() < 1) {

                        pass_confirm_et
                                .setError("Type a password!");

                    } else if (!pass_new.equals(pass_confirm)) {

                        pass_confirm_et
                                .setError("Passwords don't match!");

                    } else if (answer.length() < 2) {

                        answer_et.setError("Type an answer");
                    } else {

                        // Same save as in the new-password branch, so a change always replaces the
                        // stored answer as well.
                        SavePasswordwithAnswer("passwordtag",
                                pass_new, "notset", answer);

                        dismiss();

                        Toast.makeText(getContext(),
                                "Password and answer are changed",
                                Toast.LENGTH_SHORT).show();

                    }
                }

            }

        });

        Button btn_CancelPassword = (Button) findViewById(R.id.btn_cancelPass);
        btn_CancelPassword.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clearing after dismiss means a reshown instance of this dialog starts with blank
                // fields, an unticked show-password box and the first question.
                dismiss();
                ClearDialogData();
            }

        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean result = false;
                // Returning true consumes Back, so the default cancel handling does not also run;
                // every other key passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ClearDialogData();
                    result = true;
                }
                return result;
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    public void SavePasswordwithAnswer(String key1, String value1, String key2,
                                       String value2) {

        // Both keys go through a single editor, so commit writes them together and blocks until
        // the write finishes.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key1, value1);
        editor.putString(key2, value2);
        editor.commit();

    }

    private void LoadPassword() {

        // Returns "empty" when no password has been saved, and onCreate treats that as an existing
        // password.
        loadedpassword = sharedPreferences.getString("passwordtag", "empty");
    }

    private void ClearDialogData() {

        pass_current_et.setText("");
        pass_new_et.setText("");
        pass_confirm_et.setText("");
        // When the box was ticked, unticking it fires its listener, which returns the fields to
        // masked input.
        cbShowPass.setChecked(false);
        spinner_sp.setSelection(0);
        answer_et.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
