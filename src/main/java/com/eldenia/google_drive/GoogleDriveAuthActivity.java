package com.eldenia.google_drive;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;

/**
 * Screen that picks the Google account used for Drive and returns its name under
 * "GoogleDriveAccount".
 */
public class GoogleDriveAuthActivity extends JavadActivity {

    public TextView mOutputText;
    public GoogleDriveRest3 _googledrive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOutputText = new TextView(this);
        mOutputText.setPadding(16, 16, 16, 16);
        mOutputText.setText("Choose the Google account for Drive.");
        setContentView(mOutputText);

        // With no account GoogleDriveRest3 checks Play Services (dialog, code 1002) and then opens
        // the account picker (code 1000) on this screen.
        _googledrive = new GoogleDriveRest3(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Google Play Services request
            case 1002:
                if (resultCode != RESULT_OK)
                    mOutputText.setText("This app requires Google Play Services. Please install " +
                            "Google Play Services on your device and relaunch this app.");
                else
                    _googledrive.checkGoogleDrive();
                break;

            // account picker request
            case 1000:
                String accountName = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
                if (resultCode == RESULT_OK && accountName != null && accountName.length() > 0) {
                    Intent intentData = new Intent();
                    intentData.putExtra("GoogleDriveAccount", accountName);
                    setResult(RESULT_OK, intentData);
                } else
                    setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
