/*
 * Checks the NFC prompt shown when MainActivity starts. With NFC off the dialog appears and its
 * button opens the NFC settings; with NFC on no dialog appears.
 */
package com.obreren.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;

import com.obreren.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NFCUtilsTest {

    /** A device with NFC hardware; its adapter starts off. */
    private static NfcAdapter nfcDevice() {
        // Declaring the NFC feature makes getDefaultAdapter return an adapter instead of null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        return NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nfcOffShowsDialogWhoseButtonOpensSettings() {
        nfcDevice();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt is the latest alert dialog, and clicking its positive button runs its
        // listener.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work on the main looper finish before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void nfcOnShowsNoDialog() {
        shadowOf(nfcDevice()).setEnabled(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // null means no alert dialog was shown during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
