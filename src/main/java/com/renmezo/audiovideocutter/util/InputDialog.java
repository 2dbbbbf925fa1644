package com.renmezo.audiovideocutter.util;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.satella.videoaudiocutandmerge.R;

/**
 * A dialog asking for one line of text, e.g. the name of a file to save.
 */
public class InputDialog {

    public interface OnInputListener {
        void onInput(String text);
    }

    /** Shows title and an edit box holding text; OK hands the typed text to the listener. */
    public static void show(Context context, String title, String text, OnInputListener listener) {
        // The given text is a suggestion the user can edit.
        EditText editText = new EditText(context);
        editText.setText(text);
        // The listener gets the text untrimmed, and only on OK; Cancel calls nothing.
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onInput(editText.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
