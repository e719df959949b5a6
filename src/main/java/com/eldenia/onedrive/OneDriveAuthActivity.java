package com.eldenia.onedrive;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;
import com.onedrive.sdk.core.ClientException;

/**
 * Screen that signs in to OneDrive and returns the sign-in under "OneDriveToken",
 * "OneDriveServiceRoot", "OneDriveIsExpired" and "OneDriveAccount" (the drive owner's name).
 */
public class OneDriveAuthActivity extends JavadActivity {

    public TextView mOutputText;
    public OneDrive _onedrive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOutputText = new TextView(this);
        mOutputText.setPadding(16, 16, 16, 16);
        mOutputText.setText("Signing in to OneDrive...");
        setContentView(mOutputText);

        _onedrive = new OneDrive(null, null, true, null);
        _onedrive.Authenticate(this, new DoAfterAuthentication() {
            @Override
            public void Do() {
                String account = "";
                try {
                    account = _onedrive._client.getDrive().buildRequest().get().owner.user.displayName;
                } catch (ClientException e) {
                    e.printStackTrace();
                }

                Intent intentData = new Intent();
                intentData.putExtra("OneDriveToken", _onedrive._token);
                intentData.putExtra("OneDriveServiceRoot", _onedrive._root);
                intentData.putExtra("OneDriveIsExpired", _onedrive._isExpired);
                intentData.putExtra("OneDriveAccount", account);
                setResult(RESULT_OK, intentData);
                finish();
            }

            @Override
            public void Error() {
                // The screen stays open with the message; back returns without a result.
                mOutputText.setText("Not signed in to OneDrive.");
                setResult(RESULT_CANCELED);
            }
        });
    }
}
