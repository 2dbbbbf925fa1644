// Stand-in for com.renmezo.core.DialogHelper of the maker's dialog library (not served): permission
// check and dialog; the maker's app list (a promotion service) is replaced by a plain dialog.
package com.renmezo.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.satella.videoaudiocutandmerge.R;

public class DialogHelper {

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // Settings opens the app's details screen for result under requestCode; cancel calls onClose.
    public static void showPermissionDialog(Activity activity, int style, int requestCode, DialogInterface.OnClickListener onClose) {
        new AlertDialog.Builder(activity, style)
                .setMessage(R.string.msg_permission_required)
                .setPositiveButton(R.string.settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(R.string.cancel, onClose)
                .setCancelable(false)
                .show();
    }

    public static void showMoreApps(FragmentManager fragmentManager) {
        new MoreAppsDialog().show(fragmentManager, "more_apps");
    }

    public static class MoreAppsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.more_apps_unavailable)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }
}
