/*
 * Runs the licence checker against a bare activity and verifies that the callback records a
 * not-licensed answer in both the secure preferences and the default shared preferences. The
 * secure-preferences singleton is freed before the check and again before the read, so the stored
 * value is read through a newly built instance and not a cached one.
 */
package com.eldenia.javadmain.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.eldenia.utils.preferences.SecurePreferences;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The licence check stays in force: the check answers "not licensed" and the stored flag does not pass. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Test
    public void checkStoresNotLicensed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecurePreferences.freeInstance();
        // The callback gets a handler on the main looper for its posted work.
        JavadLicenseCheckerCallback callback = new JavadLicenseCheckerCallback(activity, new Handler(Looper.getMainLooper()));
        LicenseChecker checker = new LicenseChecker(activity, new ServerManagedPolicy(activity,
                new AESObfuscator(JavadLicenseCheckerCallback.SALT, activity.getPackageName(), "id")), "key");
        // The asserts run right after this call with no wait, so the test relies on the answer
        // reaching the callback during it.
        checker.checkAccess(callback);

        assertFalse(callback.licensed);
        SecurePreferences.freeInstance();
        // Both stores must hold the string "false" under "Licensed4.4".
        assertEquals("false", SecurePreferences.getInstance(activity).getString("Licensed4.4"));
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(activity).getString("Licensed4.4", null));
    }
}
