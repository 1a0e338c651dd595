/*
 * Builds a four-digit passcode entry view for a dialog: an EditText collects the typed characters
 * while four TextViews show them, one character per slot. Each text change copies the field into
 * passcode and redraws the slots. Once exactly four characters are present, it hides the keyboard,
 * compares them with the passcode given to the constructor and reports the result through the
 * listener. The keyboard opens on construction and again whenever the slot row is tapped.
 */
package com.ralvatra.androidapp.modules.main.ui.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatra.androidapp.R;

public class AwardPasscodeDialogContent extends RelativeLayout {

    private static final String TAG = AwardPasscodeDialogContent.class.getSimpleName();

    private AwardPasscodeDialogContentListener listener;
    /**
     * Expected code, fixed at construction; if it is null, every four-character entry is reported
     * as wrong, since equals returns false for null.
     */
    private String mRealPasscode;
    private LinearLayout layoutPasscode;
    private TextView[] tvPasscode;
    private EditText etPasscode;
    /**
     * Latest text of the input field; it is null until the first change, and updatePasscodeUi
     * turns that null into an empty string.
     */
    private String passcode;

    public AwardPasscodeDialogContent(Context context, AwardPasscodeDialogContentListener listener, String passcode) {
        super(context);

        this.listener = listener;
        this.mRealPasscode = passcode;

        construt();
    }

    private void construt() {
        // inflate layout
        inflate(getContext(), R.layout.dialog_content_award_passcode, this);

        this.tvPasscode = new TextView[4];

        // get view
        this.layoutPasscode = findViewById(R.id.layout_passcode);
        this.tvPasscode[0] = findViewById(R.id.tv_passcode_1);
        this.tvPasscode[1] = findViewById(R.id.tv_passcode_2);
        this.tvPasscode[2] = findViewById(R.id.tv_passcode_3);
        this.tvPasscode[3] = findViewById(R.id.tv_passcode_4);
        this.etPasscode = findViewById(R.id.et_passcode);

        this.etPasscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passcode = etPasscode.getText().toString();
                updatePasscodeUi();

                // Only an exact length of four triggers the check; shorter input just updates the
                // slots.
                if(passcode.length() == 4) {
                    // Without a listener, the keyboard stays open and no comparison is made.
                    if(listener == null) {
                        return;
                    }

                    hideSoftKeyboard();
                    Log.d(TAG, "passcode entered");
                    if(passcode.equals(mRealPasscode)) {
                        listener.onCorrectPasscode();
                    } else {
                        listener.onWrongPasscode();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // action
        this.layoutPasscode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSoftKeyboard();
            }
        });

        // Opens the keyboard at once and shows a dash in every slot, since passcode is still null
        // at this point.
        showSoftKeyboard();
        this.updatePasscodeUi();
    }

    private void showSoftKeyboard() {
        etPasscode.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so tapping the slot row while the keyboard is
        // already open may close it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etPasscode.getWindowToken(), 0);
    }

    // update ui
    private void updatePasscodeUi() {
        // default to empty string
        if(this.passcode == null) {
            this.passcode = "";
        }

        String textPassCode = passcode;
        Log.d(TAG, "passcode length: " + textPassCode.length());
        for(int i = 0; i < 4; ++i) {
            // For passcode "12" the length minus one is 1, so slots 2 and 3 get a dash while slots
            // 0 and 1 show 1 and 2.
            if(textPassCode.length() - 1 < i) {
                this.tvPasscode[i].setText("-");
            } else {
                this.tvPasscode[i].setText("" + textPassCode.charAt(i));
            }
        }
    }

    public interface AwardPasscodeDialogContentListener {
        public void onCorrectPasscode();
        public void onWrongPasscode();
    }
}
