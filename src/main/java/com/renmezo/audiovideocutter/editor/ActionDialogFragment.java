/*
 * Shows a small dialog with rename, delete, share and details buttons for one file and forwards
 * the tapped choice to an ActionListener. newInstance sets the listener directly. After the system
 * recreates the dialog, onCreate takes the parent fragment as the listener instead, so the dialog
 * must be shown from a fragment that implements the interface. Each tap runs its callback and then
 * dismisses the dialog.
 */
package com.renmezo.audiovideocutter.editor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.satella.videoaudiocutandmerge.R;

public class ActionDialogFragment extends DialogFragment implements View.OnClickListener {
    private ActionListener listener;

    static ActionDialogFragment newInstance(String title, ActionListener listener) {
        ActionDialogFragment fragment = new ActionDialogFragment();
        Bundle args = new Bundle();
        args.putString("file_name", title);
        fragment.setArguments(args);
        // The listener is a plain field, not kept in arguments; the list shows this dialog in its
        // own child fragment manager, so a dialog rebuilt by the system finds it in onCreate.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // A parent that is not an ActionListener throws ClassCastException here, and with no
            // parent fragment the listener stays null.
            listener = (ActionListener) getParentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_rename:
                listener.onRename();
                break;
            case R.id.action_delete:
                listener.onDelete();
                break;
            case R.id.action_share:
                listener.onShare();
                break;
            case R.id.action_detail:
                listener.onDetails();
                break;
        }
        // Runs after every click this listener receives, so the dialog closes even for an id the
        // switch does not list.
        dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        // No parent is passed because setView attaches the content to the dialog's own container.
        View content = inflater.inflate(R.layout.dialog_choose_action, null);

        content.findViewById(R.id.action_rename).setOnClickListener(this);
        content.findViewById(R.id.action_delete).setOnClickListener(this);
        content.findViewById(R.id.action_share).setOnClickListener(this);
        content.findViewById(R.id.action_detail).setOnClickListener(this);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setView(content);
        return builder.create();
    }


    public interface ActionListener {
        void onRename();

        void onDelete();

        void onShare();

        void onDetails();
    }
}
