package com.quanedex.xiaozhuo.utils.nfc.read;

/**
 * An NDEF record parsed into something readable.
 */
public interface ParsedNdefRecord {

    /** The record's content as text. */
    String getViewText();
}
