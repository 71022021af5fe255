package com.quanedex.xiaozhuo.utils.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

public class NfcUtil {

    private NfcUtil() {
    }

    /**
     * The NDEF messages a tag intent carries, or null when intent is not a tag discovery or the
     * tag holds no NDEF data.
     */
    public static NdefMessage[] getNdefMsg(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            return null;
        }
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMessages == null) {
            return null;
        }
        NdefMessage[] msgs = new NdefMessage[rawMessages.length];
        for (int i = 0; i < rawMessages.length; i++) {
            msgs[i] = (NdefMessage) rawMessages[i];
        }
        return msgs;
    }
}
