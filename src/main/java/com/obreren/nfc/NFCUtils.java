package com.obreren.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

public class NFCUtils {

    /**
     * When the device has NFC and it is off, a dialog asks the user to turn it on; its button
     * opens the NFC settings. Without NFC, or with NFC on, nothing happens.
     */
    public static void checkNFCSettings(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            new AlertDialog.Builder(activity)
                    .setTitle("NFC")
                    .setMessage("Activa el NFC para usar esta función")
                    .setPositiveButton("Ajustes", (dialog, which) ->
                            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)))
                    .show();
        }
    }
}
