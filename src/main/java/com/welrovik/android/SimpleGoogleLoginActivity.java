package com.welrovik.android;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.welrovik.android.tasks.GoogleAccessTokenRequestTask;
import com.welrovik.android.utilities.Toasts;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;

/**
 * Activity with no screen of its own: it opens the Google account picker as soon as it is created
 * and closes if the user cancels.
 */
public class SimpleGoogleLoginActivity extends BaseActivity {

    private static final String TAG = SimpleGoogleLoginActivity.class.getSimpleName();
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1;
    private static final int REQUEST_CODE_AUTHENTICATE = 2;

    public static void start(Context context) {
        Intent starter = new Intent(context, SimpleGoogleLoginActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only accounts of type "com.google" are offered, and the true flag makes the chooser
        // appear even when the device holds a single such account. A recreated activity keeps
        // waiting for the picker it already opened.
        if (savedInstanceState == null) {
            Intent googlePicker = AccountPicker.newChooseAccountIntent(
                    null, null, new String[]{"com.google"}, true, null, null, null, null);
            startActivityForResult(googlePicker, REQUEST_CODE_PICK_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    // The account name is read only on RESULT_OK, since a cancelled picker may
                    // return no data.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    Toast.makeText(this, "Account Name=" + accountName, Toast.LENGTH_SHORT).show();
                    GoogleAccessTokenRequestTask task = new GoogleAccessTokenRequestTask(
                            this, accountName, new GoogleAccessTokenRequestTask.Listener() {
                                @Override
                                public void onResult(@Nullable String response) {
                                    Log.d(TAG, "Access token received.");
                                }

                                @Override
                                public void onException(@NonNull Exception exception) {
                                    // A recoverable error's intent leads the user to grant
                                    // access, with the outcome coming back under
                                    // REQUEST_CODE_AUTHENTICATE; any other error closes the screen.
                                    if (exception instanceof UserRecoverableAuthException) {
                                        // Unable to authenticate, such as when the user has not yet granted
                                        // the app access to the account, but the user can fix this.
                                        // Forward the user to an activity in Google Play services.
                                        Intent intent = ((UserRecoverableAuthException) exception).getIntent();
                                        startActivityForResult(intent, REQUEST_CODE_AUTHENTICATE);
                                    } else {
                                        Toasts.showActionFailedToast(SimpleGoogleLoginActivity.this);
                                        finish();
                                    }
                                }
                            });
                    task.executeInPool();
                } else {
                    // Any result other than OK closes the activity, because there is nothing else
                    // to show.
                    finish();
                }
                break;
            case REQUEST_CODE_AUTHENTICATE:
                break;
            default:
                // Request codes this activity did not start go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
