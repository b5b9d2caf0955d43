/*
 * Custom text preference whose dialog accepts a device token only if it matches a value rebuilt
 * from the token's own first 12 characters, then stores it in the slot chosen by
 * SimpleListCardsActivity.tokenNum. When the dialog opens, showDialog shows a hint snackbar and
 * replaces the handlers of both dialog buttons, so the dialog closes only after a valid token is
 * saved. A valid token is those 12 characters followed by the first 20 hex digits of the MD5 hash
 * of them plus "00" or "01". The RESET button builds the same candidates from the android id kept
 * by PreferenceHelper and fills the field with one of them. Long-press on the field is allowed
 * only while the field is empty.
 */
package com.lanvotro.switchiot4ch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.mateware.snacky.Snacky;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class TokenPreference extends EditTextPreference {

    /**
     * Taken from the base preference once in the constructor; every listener below reads and
     * writes this same widget.
     */
    private EditText editText;
    private Context context;
    AlertDialog alertDialog;
    SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    /**
     * Candidates gathered by RESET. The set lives as long as this preference, so later presses add
     * to it, and a HashSet drops repeats, so pressing again with the same android id adds nothing
     * new.
     */
    Set<String> tokens = new HashSet<>();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseRef = database.getReference();

    public TokenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.editText = getEditText();
    }

    @Override
    protected void showDialog(Bundle state) {
        // Must run first: the base call builds and shows the dialog, and only after that do
        // getDialog and getButton return the dialog and its buttons.
        super.showDialog(state);

        database = FirebaseDatabase.getInstance();
        mDatabaseRef = database.getReference();

        // The cast requires the preference to be hosted in an Activity context; any other Context
        // throws ClassCastException here.
        Snacky.builder()
                .setActivity((Activity) getContext())
                .setBackgroundColor(getContext().getResources().getColor(R.color.gray30))
                .setText(getContext().getString(R.string.delete_first))
                .setDuration(Snacky.LENGTH_LONG)
                .setIcon(R.drawable.ic_info)
                .build()
                .show();
        alertDialog = (AlertDialog) getDialog();
        // Long-press starts disabled; the TextWatcher at the end of this method turns it back on
        // only when the field is empty.
        editText.setLongClickable(false);
        // Setting a listener directly on the shown button replaces AlertDialog's own click
        // handling, so the dialog no longer closes by itself. It closes only through the dismiss
        // call below, which keeps it open after an invalid entry.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tokenString = editText.getText().toString();
                boolean valid = false;
                // Any entry of 12 characters or fewer stays invalid, which also keeps the
                // substring call below within range.
                if (!tokenString.equals("") && (tokenString.length()>12)){
                    String androidId = tokenString.substring(0, 12);
                    // Two candidates are tried, with seeds ending "00" and "01"; matching either
                    // one marks the entry valid.
                    for (int i = 0; i < 2; i++) {
                        String seed = androidId + "0" + i;
                        MessageDigest m = null;
                        try {
                            m = MessageDigest.getInstance("MD5");
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        if (m != null) {
                            m.update(seed.getBytes());
                        }
                        byte[] digest = m.digest();
                        StringBuilder hashtext = new StringBuilder();
                        // Hex-encode each byte, zero-padded to two digits
                        for (byte b : digest) {
                            // Masking with 0xff maps the signed byte to 0..255. For example, byte
                            // -1 gives 255 and "ff", while byte 10 gives "a", which the loop pads
                            // to "0a". This way 16 digest bytes always give 32 hex digits.
                            StringBuilder hex = new StringBuilder(Integer.toHexString(b & 0xff));
                            while (hex.length() < 2) {
                                hex.insert(0, "0");
                            }
                            hashtext.append(hex);
                        }
                        // The expected token is 12 + 20 = 32 characters long, so a longer or
                        // shorter entry can never equal it.
                        String validToken = androidId + hashtext.toString().substring(0,20);
                        if (tokenString.equals(validToken)) {
                            valid = true;
                        }
                    }
                }

                if (valid) {

                    // Slots 0 to 5 each have their own persisted pair of android id and token; a
                    // tokenNum outside that range saves nothing here.
                    if (SimpleListCardsActivity.tokenNum==0) {
                        PreferenceHelper.setAndroidlist0(getContext(), editText.getText().toString().substring(0,12));
                        PreferenceHelper.setTokenlist0(getContext(), editText.getText().toString());
                    }
                    if (SimpleListCardsActivity.tokenNum==1) {
                        PreferenceHelper.setAndroidlist1(getContext(), editText.getText().toString().substring(0,12));
                        PreferenceHelper.setTokenlist1(getContext(), editText.getText().toString());
                    }
                    if (SimpleListCardsActivity.tokenNum==2) {
                        PreferenceHelper.setAndroidlist2(getContext(), editText.getText().toString().substring(0,12));
                        PreferenceHelper.setTokenlist2(getContext(), editText.getText().toString());
                    }
                    if (SimpleListCardsActivity.tokenNum==3) {
                        PreferenceHelper.setAndroidlist3(getContext(), editText.getText().toString().substring(0,12));
                        PreferenceHelper.setTokenlist3(getContext(), editText.getText().toString());
                    }
                    if (SimpleListCardsActivity.tokenNum==4) {
                        PreferenceHelper.setAndroidlist4(getContext(), editText.getText().toString().substring(0,12));
                        PreferenceHelper.setTokenlist4(getContext(), editText.getText().toString());
                    }
                    if (SimpleListCardsActivity.tokenNum==5) {
                        PreferenceHelper.setAndroidlist5(getContext(), editText.getText().toString().substring(0,12));
                        PreferenceHelper.setTokenlist5(getContext(), editText.getText().toString());
                    }

                    // The in-memory lists are updated for any slot value; List.set throws
                    // IndexOutOfBoundsException if tokenNum is not an existing index.
                    SimpleListCardsActivity.androidList.set(SimpleListCardsActivity.tokenNum, editText.getText().toString().substring(0,12));
                    SimpleListCardsActivity.tokenList.set(SimpleListCardsActivity.tokenNum, editText.getText().toString());

                    // The summary shows the accepted token, and setText stores it as this
                    // preference's value.
                    setSummary(editText.getText().toString());
                    setText(editText.getText().toString());

                    alertDialog.dismiss();

                } else {

                    Snacky.builder()
                            .setActivity((Activity) getContext())
                            .setBackgroundColor(getContext().getResources().getColor(R.color.red30))
                            .setText(getContext().getString(R.string.token_not_valid))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_error)
                            .build()
                            .show();
                }

            }
        });

        // The negative button is relabelled and, as with the positive button, its listener
        // replaces the default dismiss, so RESET leaves the dialog open.
        final Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setText("RESET");
        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setLongClickable(false);
                // Candidates come from the android id stored through PreferenceHelper, not from
                // the text in the field.
                String androidId = PreferenceHelper.getAndroid(getContext());
                for (int i = 0; i < 2; i++) {
                    String seed = androidId + "0" + i;
                    MessageDigest m = null;
                    try {
                        m = MessageDigest.getInstance("MD5");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (m != null) {
                        m.update(seed.getBytes());
                    }
                    byte[] digest = m.digest();
                    StringBuilder hashtext = new StringBuilder();
                    // Hex-encode each byte, zero-padded to two digits
                    for (byte b : digest) {
                        StringBuilder hex = new StringBuilder(Integer.toHexString(b & 0xff));
                        while (hex.length() < 2) {
                            hex.insert(0, "0");
                        }
                        hashtext.append(hex);
                    }
                    String validToken = androidId + hashtext.toString().substring(0,20);

                    tokens.add(validToken);
                }
                // slot counts positions in the set's iteration order, and the token at position
                // tokenNum goes to the field, both lists and a toast. HashSet order is not
                // guaranteed to follow seed order. With one android id the set holds two tokens,
                // so only tokenNum 0 or 1 finds a match.
                int slot = 0;
                for (String token : tokens) {
                    if (SimpleListCardsActivity.tokenNum==slot) {
                        // Filling the field fires the TextWatcher below, which keeps long-press
                        // off because the field is no longer empty.
                        editText.setText(token);
                        SimpleListCardsActivity.androidList.set(SimpleListCardsActivity.tokenNum, androidId);
                        SimpleListCardsActivity.tokenList.set(SimpleListCardsActivity.tokenNum, token);
                        Toast.makeText(getContext(), token, Toast.LENGTH_SHORT).show();
                    }
                    slot++;
                }
            }

        });
        // Keeps long-press, and with it the text selection and paste actions, available only while
        // the field is empty.
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.equals("")){
                    editText.setLongClickable(true);
                }else{
                    editText.setLongClickable(false);
                }
            }
            // afterTextChanged sees the final content, so its result decides the long-press state
            // left after each edit.
            public void afterTextChanged(Editable s) {
                if(s.toString().isEmpty()){
                    editText.setLongClickable(true);
                }else{
                    editText.setLongClickable(false);
                }
            }
        });
    }

    /**
     * These four overrides only delegate to EditTextPreference and change no behaviour.
     */
    @Override
    public CharSequence getSummary() {
        return super.getSummary();
    }

    @Override
    public String getText() {
        return super.getText();
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }


}
