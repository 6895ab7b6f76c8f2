/*
 * Shows a dialog that lets the user recover a stored password by answering a security question
 * picked from a spinner. onCreate inflates the layout, reads the stored password and answer
 * through Utils, and wires the save button, where the whole check happens. The typed answer gets
 * the spinner position appended before it is compared, so the stored answer must use the same
 * text-then-index form. On a match this dialog closes and a second dialog shows the password;
 * otherwise a toast reports the problem.
 */
package qualatia.allincam.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.util.TypefaceHelper;

import qualatia.allincam.R;
import qualatia.allincam.common.Utils;

public class PasswordRecoverDialog extends Dialog implements
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

    String pass_current ;
    String inputAnswer ;
    String inputEmail ;

    String lastpassword ;
    String getpass ;

    String lastanswer ;
    String loaded_answer ;
    /**
     * Holds "notset" when the value read by LoadLastAnswer is the literal "notset", and "set" for
     * any other value, including the "empty" default.
     */
    String answer_op ;

    CheckBox cbShowPass ;
    TextView titleTextview ;
    TextView curTextview ;

    EditText et_answer ;
    EditText et_email ;
    Spinner sp_spinner ;

    public Activity activity;
    public Dialog dialog;
    public Button yes, no;
    SharedPreferences sharedPreferences;

    public PasswordRecoverDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoadLastAnswer reads through this field, so it must be assigned before that call further
        // down.
        sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        setContentView(R.layout.dialog_recover_password);
        setCancelable(true);

        titleTextview = (TextView)findViewById(R.id.title) ;
        titleTextview.setText(R.string.titleRecoverPassword);

        titleTextview.setTypeface(TypefaceHelper.get(getContext(), "Roboto-Medium") );

        et_answer = (EditText) findViewById(R.id.et_answer);

        sp_spinner = (Spinner) findViewById(R.id.sp_question);

        cbShowPass = (CheckBox) findViewById(R.id.cb_password);

        curTextview = (TextView) findViewById(R.id.TextView03);

        /*
         * Apply the onClickListener to the btn_savePass element.
         */

        yes = (Button) findViewById(R.id.btn_savePass);
        // A View keeps a single click listener, so the anonymous listener set later on the same
        // button replaces this one and the empty onClick below never runs.
        yes.setOnClickListener(this);

        // Fills loaded_answer, which the comparison just below reads, so this call has to come
        // first.
        LoadLastAnswer();

        lastpassword = Utils.loadFromSharedPreferences(this.getContext(), "passwordtag") ;
        lastanswer = Utils.loadFromSharedPreferences(this.getContext(), "notset") ;

        if( loaded_answer.equals("notset") )
            answer_op = "notset" ;
        else
            answer_op = "set" ;

        Button btn_SetPassword = (Button) findViewById(R.id.btn_savePass);

        btn_SetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, typing "blue" with the third question selected (position 2) gives
                // "blue2", which must equal the stored answer exactly.
                inputAnswer = et_answer.getText().toString() + String.valueOf(sp_spinner.getSelectedItemPosition()) ;

                // An empty stored answer means no question was set up, so no comparison is made.
                if( lastanswer.equals("") ) {
                    Toast.makeText(getContext(), "You are not set question ", Toast.LENGTH_SHORT).show();
                }
                else if(inputAnswer.equals(lastanswer) ) {

                    // The recovery dialog closes first so only the result dialog stays on screen.
                    dismiss();

                    String temp = getContext().getResources().getString(R.string.passRecoverMessage) ;
                    // The stored password is appended, after a space, to the localized message.
                    temp = temp + " " + lastpassword ;

                    new MaterialDialog.Builder(getContext())
                            .title(R.string.titleRecoverPassword)
                            .content(temp)
                            .positiveText(R.string.positive)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else{
                    Toast.makeText(getContext(), "Wrong Answer", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void LoadLastAnswer (){
        // Returns "empty" when the key is absent, so loaded_answer is never null after this call.
        loaded_answer = sharedPreferences.getString ("notset", "empty");
    }
}
