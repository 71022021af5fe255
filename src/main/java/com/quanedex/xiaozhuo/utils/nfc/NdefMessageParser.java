/*
 * Turns NDEF data read from an NFC tag into display-ready records and converts between hex text
 * and bytes. `parse` hands a message's records to `getRecords`, which checks each record against
 * URI, text and smart-poster parsers in that order and wraps anything unrecognised as raw payload
 * text.
 */
package com.quanedex.xiaozhuo.utils.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.quanedex.xiaozhuo.utils.nfc.read.ParsedNdefRecord;
import com.quanedex.xiaozhuo.utils.nfc.read.SmartPoster;
import com.quanedex.xiaozhuo.utils.nfc.read.TextRecord;
import com.quanedex.xiaozhuo.utils.nfc.read.UriRecord;

import java.util.ArrayList;
import java.util.List;

public class NdefMessageParser {
    /**
     * Lookup table for `decode`. A digit's position in this string is its value, so 'A' gives 10
     * and 'F' gives 15.
     */
    private static String hexString = "0123456789ABCDEF";

    /**
     * Utility class; do not instantiate.
     */
    private NdefMessageParser() {
    }

    public static List<ParsedNdefRecord> parse(NdefMessage message) {
        return getRecords(message.getRecords());
    }

    public static List<ParsedNdefRecord> getRecords(NdefRecord[] records) {
        List<ParsedNdefRecord> elements = new ArrayList<ParsedNdefRecord>();
        // One output element is produced per input record, in the same order. An empty array gives
        // an empty list.
        for (final NdefRecord record : records) {
            // The checks run in a fixed order, so a record that passes the URI test is never tried
            // as text or smart poster.
            if (UriRecord.isUri(record)) { //判断是否是url记录
                elements.add(UriRecord.parse(record));//如果是则将这个record转换为url记录
            } else if (TextRecord.isText(record)) {//判断是否是文本记录
                elements.add(TextRecord.parse(record));//如果直接将它根据不同的文本格式进行转换
            } else if (SmartPoster.isPoster(record)) {//判断是否是SmartPoster记录
                elements.add(SmartPoster.parse(record));//根据smartPoster格式进行转换
            } else {
                elements.add(new ParsedNdefRecord() {
                    @Override
                    public String getViewText() {
                        // Fallback for unknown record types: the raw payload bytes are turned into
                        // a string with the platform default charset, and a newline is added.
                        return new String(record.getPayload()) + "\n";
                    }
                });

            }
        }
        return elements;
    }

    public static String decode(String src) {
        // Two hex characters make each output byte, so "4142" gives a 2-byte array.
        byte[] bytes = new byte[src.length() / 2];
        for (int i = 0; i < src.length(); i = i + 2) {
            // The first digit of each pair becomes the high nibble. For "4A", 4<<4 = 0x40, and
            // OR-ing in 'A' (10) gives 0x4A.
            int n = hexString.indexOf(src.charAt(i)) << 4;
            n |= hexString.indexOf(src.charAt(i + 1));
            bytes[i / 2] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    private static String bytesToHexString(byte[] src, boolean detail) {
        StringBuilder stringBuilder = new StringBuilder();
        if (detail) {
            stringBuilder.append("0x");
        }
        // The "0x" prefix is already appended at this point, but null or empty input returns null
        // rather than a string.
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // Each byte becomes two uppercase hex digits, high nibble first. The unsigned shift
            // and mask keep negative bytes in range, so (byte)0xF3 gives "F3".
            buffer[0] = Character.toUpperCase(Character.forDigit(
                    (src[i] >>> 4) & 0x0F, 16));
            buffer[1] = Character.toUpperCase(Character.forDigit(src[i] & 0x0F,
                    16));
            System.out.println(buffer);
            stringBuilder.append(buffer);
        }

        return stringBuilder.toString();
    }

}
