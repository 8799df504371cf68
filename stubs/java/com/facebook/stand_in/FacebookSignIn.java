// Stand-in for the Facebook sign-in service (its SDK and login screen), which is not rebuilt here.
// The user names a Facebook account by its Facebook user id; the access token is
// "fb-<facebook user id>", which the local server (stubs/server, accounts in facebook.json) accepts
// as that account. The signed-in account is kept until logOut, as the real service keeps its
// session.
package com.facebook.stand_in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

public final class FacebookSignIn {

    public interface Callback {
        void onSignedIn(String accessToken);

        void onCancelled();
    }

    private static final String PREFERENCES = "facebook_stand_in";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String TOKEN_PREFIX = "fb-";

    private FacebookSignIn() {
    }

    /** @return the signed-in account's access token, or null when no account is signed in. */
    public static String getAccessToken(Context context) {
        return preferences(context).getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * Signs in the account with the given Facebook user id.
     *
     * @return its access token, or null for a blank id
     */
    public static String logIn(Context context, String facebookUserId) {
        if (facebookUserId == null || facebookUserId.trim().isEmpty()) {
            return null;
        }
        String accessToken = TOKEN_PREFIX + facebookUserId.trim();
        preferences(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
        return accessToken;
    }

    public static void logOut(Context context) {
        preferences(context).edit().remove(KEY_ACCESS_TOKEN).apply();
    }

    /**
     * Asks for the Facebook user id to sign in with. A blank id, Cancel or Back call onCancelled.
     */
    public static Dialog showLogInDialog(final Activity activity, final Callback callback) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Facebook user id");
        return new AlertDialog.Builder(activity)
                .setTitle("Sign in with Facebook (stand-in)")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String accessToken = logIn(activity, input.getText().toString());
                        if (accessToken == null) {
                            callback.onCancelled();
                        } else {
                            callback.onSignedIn(accessToken);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancelled();
                    }
                })
                .show();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
