/*
 * Wraps the service data found in one advertisement, or null, so the scan result can be passed on
 * and read with getData.
 */
package com.gd123.bluetoothlibrary;

/**
 * The part of a BLE advertisement that BLEMessage.parseData keeps: the scale's service data,
 * which BLEMessage.getDeviceType reads.
 */
public class ParsedAd {

    private final byte[] data;

    public ParsedAd(byte[] data) {
        this.data = data;
    }

    /**
     * The scale's service data (16-bit service UUID, low byte first, then the payload), or null
     * when the advertisement carries none.
     */
    public byte[] getData() {
        return data;
    }
}
