package com.lantetro.school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Helpers shared by the activities: toasts, the wait dialog and logging out.
 */
public class Utils {

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a wait dialog that the caller dismisses when its request is answered.
     */
    public static ProgressDialog showProgressDialog(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Forgets the stored keys and opens the login screen. A session key of 0 means logged out, so
     * SchoolsListActivity closes itself when it is shown again.
     */
    public static void logout(Activity activity) {
        PreferenceUtils.setAuthKey(activity, null);
        PreferenceUtils.setSessionKey(activity, 0);
        PreferenceUtils.setEmpId(activity, null);
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
