package com.quanedex.xiaozhuo.utils.nfc.read;

import android.net.Uri;
import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A URI record: well-known type "U" (its first payload byte abbreviates the URI's start, as the
 * NFC Forum URI record type defines) or an absolute-URI record.
 */
public class UriRecord implements ParsedNdefRecord {

    /** The abbreviations of the URI record type, by code 0x00 to 0x23. */
    private static final String[] URI_PREFIXES = {
            "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
            "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://", "nfs://",
            "ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:", "pop:", "sip:",
            "sips:", "tftp:", "btspp://", "btl2cap://", "btgoep://", "tcpobex://", "irdaobex://",
            "file://", "urn:epc:id:", "urn:epc:tag:", "urn:epc:pat:", "urn:epc:raw:", "urn:epc:",
            "urn:nfc:"
    };

    private final Uri mUri;

    private UriRecord(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public String getViewText() {
        return mUri.toString();
    }

    /**
     * @throws IllegalArgumentException when record is not a URI record
     */
    public static UriRecord parse(NdefRecord record) {
        short tnf = record.getTnf();
        if (tnf == NdefRecord.TNF_WELL_KNOWN) {
            return parseWellKnown(record);
        } else if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
            return new UriRecord(Uri.parse(new String(record.getType(), Charset.forName("UTF-8"))));
        }
        throw new IllegalArgumentException("Unknown TNF " + tnf);
    }

    private static UriRecord parseWellKnown(NdefRecord record) {
        if (!Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
            throw new IllegalArgumentException("Not a URI record");
        }
        byte[] payload = record.getPayload();
        if (payload.length == 0 || (payload[0] & 0xff) >= URI_PREFIXES.length) {
            throw new IllegalArgumentException("Bad URI record");
        }
        String prefix = URI_PREFIXES[payload[0] & 0xff];
        String rest = new String(payload, 1, payload.length - 1, Charset.forName("UTF-8"));
        return new UriRecord(Uri.parse(prefix + rest));
    }

    public static boolean isUri(NdefRecord record) {
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
