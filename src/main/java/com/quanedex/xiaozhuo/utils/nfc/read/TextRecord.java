package com.quanedex.xiaozhuo.utils.nfc.read;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A well-known text record ("T"): a status byte (bit 7: UTF-16 instead of UTF-8, bits 0-5: length
 * of the language code), the language code, then the text.
 */
public class TextRecord implements ParsedNdefRecord {
    private final String mText;

    private TextRecord(String text) {
        mText = text;
    }

    @Override
    public String getViewText() {
        return mText;
    }

    /**
     * @throws IllegalArgumentException when record is not a text record
     */
    public static TextRecord parse(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            throw new IllegalArgumentException("Not a text record");
        }
        byte[] payload = record.getPayload();
        if (payload.length == 0) {
            throw new IllegalArgumentException("Empty text record");
        }
        String textEncoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
        int languageCodeLength = payload[0] & 0x3f;
        if (1 + languageCodeLength > payload.length) {
            throw new IllegalArgumentException("Bad text record");
        }
        String text = new String(payload, languageCodeLength + 1,
                payload.length - languageCodeLength - 1, Charset.forName(textEncoding));
        return new TextRecord(text);
    }

    public static boolean isText(NdefRecord record) {
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
