/*
 * Parses a smart poster record by reading its payload as a nested NDEF message and turning each
 * inner record into a ParsedNdefRecord through NdefMessageParser. It keeps the one URI and the
 * optional title found there. parse is the only way to build one; isPoster reuses it, so any
 * rejection by parse means false.
 */
package com.quanedex.xiaozhuo.utils.nfc.read;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.quanedex.xiaozhuo.utils.nfc.NdefMessageParser;

import java.util.Arrays;
import java.util.List;

/**
 * A smart poster record ("Sp"): an NDEF message inside the record with exactly one URI record and
 * at most one title (a text record).
 */
public class SmartPoster implements ParsedNdefRecord {
    private final UriRecord mUriRecord;
    private final TextRecord mTitleRecord;

    private SmartPoster(UriRecord uri, TextRecord title) {
        mUriRecord = uri;
        mTitleRecord = title;
    }

    @Override
    public String getViewText() {
        // The title, when present, goes on the first line and the URI on the second.
        return mTitleRecord == null ? mUriRecord.getViewText()
                : mTitleRecord.getViewText() + "\n" + mUriRecord.getViewText();
    }

    /**
     * @throws IllegalArgumentException when record is not a smart poster
     */
    public static SmartPoster parse(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                || !Arrays.equals(record.getType(), NdefRecord.RTD_SMART_POSTER)) {
            throw new IllegalArgumentException("Not a smart poster");
        }
        List<ParsedNdefRecord> records;
        try {
            // A payload that is not a well-formed NDEF message surfaces as
            // IllegalArgumentException, the one exception parse throws for bad input.
            records = NdefMessageParser.getRecords(new NdefMessage(record.getPayload()).getRecords());
        } catch (FormatException e) {
            throw new IllegalArgumentException(e);
        }
        UriRecord uri = null;
        TextRecord title = null;
        // Inner records other than URI and text are skipped; a second URI or a second title
        // rejects the whole poster.
        for (ParsedNdefRecord parsed : records) {
            if (parsed instanceof UriRecord) {
                if (uri != null) throw new IllegalArgumentException("More than one URI");
                uri = (UriRecord) parsed;
            } else if (parsed instanceof TextRecord) {
                if (title != null) throw new IllegalArgumentException("More than one title");
                title = (TextRecord) parsed;
            }
        }
        if (uri == null) {
            throw new IllegalArgumentException("No URI");
        }
        return new SmartPoster(uri, title);
    }

    /**
     * Does a full parse and drops the result, so a poster with two titles or no URI also counts as
     * false.
     */
    public static boolean isPoster(NdefRecord record) {
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
