/*
 * Turns raw Bluetooth bytes from the scales into values the app can use. parseData scans an
 * advertisement for the scale's service data, and getDeviceType reads the device type from it.
 * getMessage decodes a notification frame into a map keyed by field name, adding each field only
 * when the frame holds its bytes. The small readers at the end assemble the numbers: UUIDs low
 * byte first, frame values high byte first.
 */
package com.gd123.bluetoothlibrary;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Decodes the advertisements and notification frames of the scales.
 *
 * All multi-byte numbers in notification frames are unsigned and big-endian (high byte first).
 * "u16 @4-5" means bytes 4 and 5 of the frame hold (data[4] << 8) | data[5]. Decimal strings are
 * formatted with Locale.US ('.' as the decimal point).
 *
 * ADVERTISEMENT (scanRecord, read by parseData and getDeviceType)
 *   A sequence of standard AD structures: length L, then type (1 byte), then L - 1 data bytes.
 *   A length of 0 ends the record (Android pads the record with zeros).
 *   The device type is carried in a Service Data - 16-bit UUID structure (AD type 0x16):
 *     data byte 0-1  service UUID, low byte first: F0 FF (0xFFF0) or CC FF (0xFFCC), the scale's
 *                    GATT service (the fat scale uses 0xFFCC, the other types 0xFFF0; both are
 *                    accepted for every type)
 *     data byte 2    device type: 0x00 body scale, 0x01 fat scale, 0x02 food scale,
 *                    0x03 blood pressure monitor
 *     further bytes  ignored
 *   The first 0x16 structure with one of these UUIDs is used. Other structures (flags, names,
 *   manufacturer data, other service data) are skipped. No such structure, a device type byte
 *   other than 0x00 to 0x03, or a missing type byte gives device type -1.
 *   Example, fat scale: 02 01 06  04 16 CC FF 01  followed by zero padding.
 *
 * KIND 1: fat scale notification (characteristic ffc3)
 *   byte 0     frame type: 0x02 completed measurement, 0x06 acknowledgement/other (ignored by
 *              BluetoothService, e.g. 06 00 00 after the person info), any other value (send 0x01)
 *              a live weight
 *   u16 @1-2   weight, 0.1 kg per step, always in kg whatever unit was synced -> "weight"
 *   Live frame: 3 bytes, 01 wH wL. Completed frame: 13 bytes, adding
 *   u16 @3-4   body fat, 0.1 % per step -> "fat" (0 means no body-fat result)
 *   u16 @5-6   muscle, 0.1 % per step -> "muscle"
 *   u16 @7-8   water, 0.1 % per step -> "water"
 *   u16 @9-10  bone mass, 0.1 kg per step -> "bone"
 *   u16 @11-12 basal metabolic rate, 1 kcal per step -> "cal"
 *   "weight", "fat", "muscle", "water" and "bone" are Strings with one decimal ("65.3"), "cal" an
 *   integer String ("1520").
 *   Example, completed 65.3 kg, 22.5 % fat, 40.1 % muscle, 55.0 % water, 2.8 kg bone, 1520 kcal:
 *   02 02 8D 00 E1 01 91 02 26 00 1C 05 F0
 *
 * KIND 4: body scale and food scale notification (characteristic fff1), 20 bytes
 *   byte 0      0xFA
 *   byte 1      0x04 live reading, 0x05 stable reading
 *   byte 2      status: 0x00 normal, 0x01 overweight, 0x02 negative (the weights below are the
 *               magnitude), 0x03 low power
 *   byte 3      unit, as written by syncUnit: body scale 0x00 kg, 0x01 lb, 0x02 stlb, 0x07 jin;
 *               food scale 0x03 g, 0x04 ml, 0x05 oz, 0x06 lboz
 *               -> "hightUnit" + "lowUnit": kg "" + "kg", lb "" + "lb", stlb "st" + "lb",
 *               jin "" + "jin", g "" + "g", ml "" + "ml", oz "" + "oz", lboz "lb" + "oz";
 *               any other code "" + ""
 *   u32 @4-7    weight, 0.1 g per step -> "weightG" (a Float, in grams: raw / 10)
 *   u16 @8-9    high part of the displayed value, 1 per step: stones for stlb, pounds for lboz,
 *               0 for the other units -> "weightHigh" (integer String, "11")
 *   u32 @10-13  low part of the displayed value, 0.1 per step, in the low unit (kg, lb, jin, g,
 *               ml, oz; the pounds of stlb, the ounces of lboz) -> "weightLow" (String with one
 *               decimal, "0.3")
 *   bytes 14-19 0x00
 *   Example, stable 70.0 kg shown as 11 st 0.3 lb:
 *   FA 05 00 02 00 0A AE 60 00 0B 00 00 00 03 00 00 00 00 00 00
 *
 * KIND 5: blood pressure monitor notification (characteristic fff1), 20 bytes
 *   byte 0      0xFA
 *   byte 1      0x09
 *   byte 2      error code 0x01 to 0x09, 0x00 when there is none
 *   byte 3      0x00 measuring, 0x01 result
 *   u16 @4-5    systolic pressure, 1 mmHg per step -> "high" (0 while measuring)
 *   u16 @6-7    diastolic pressure in a result frame, current cuff pressure while measuring,
 *               1 mmHg per step -> "lowData"
 *   byte 8      pulse, 1 beat per minute per step -> "hr" (0 while measuring)
 *   bytes 9-19  0x00
 *   "high", "lowData" and "hr" are integer Strings ("120").
 *   Example, result 120/80 mmHg, pulse 72:
 *   FA 09 00 01 00 78 00 50 48 00 00 00 00 00 00 00 00 00 00 00
 *
 * A field whose bytes lie beyond the end of a shorter frame is left out of the map.
 */
public class BLEMessage {

    private static final int AD_TYPE_SERVICE_DATA_16 = 0x16;
    /**
     * Both UUIDs are accepted, by parseData and by getDeviceType, whatever scale type sent them.
     */
    private static final int SERVICE_UUID_FFF0 = 0xFFF0;
    private static final int SERVICE_UUID_FFCC = 0xFFCC;

    // Unit code (byte 3 of a kind 4 frame) -> {hightUnit, lowUnit}
    private static final String[][] UNITS = {
            {"", "kg"},//0x00
            {"", "lb"},//0x01
            {"st", "lb"},//0x02
            {"", "g"},//0x03
            {"", "ml"},//0x04
            {"", "oz"},//0x05
            {"lb", "oz"},//0x06
            {"", "jin"},//0x07
    };

    /**
     * Walks the AD structures of scanRecord and keeps the scale's service data (see the
     * ADVERTISEMENT section above). A null record gives a ParsedAd without data.
     */
    public static ParsedAd parseData(byte[] scanRecord) {
        if (scanRecord == null) {
            return new ParsedAd(null);
        }
        // pos always points at a length byte, and each structure takes 1 + length bytes.
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            // A zero length marks the padding after the last structure, and a structure running
            // past the end of the record is truncated.
            if (length == 0 || pos + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            int dataStart = pos + 2;
            int dataLength = length - 1;
            // Two data bytes are enough for the UUID read. The type byte is not required here;
            // getDeviceType returns -1 when it is absent.
            if (type == AD_TYPE_SERVICE_DATA_16 && dataLength >= 2) {
                int uuid = readUuid16(scanRecord, dataStart);
                if (uuid == SERVICE_UUID_FFF0 || uuid == SERVICE_UUID_FFCC) {
                    // The copy keeps the UUID so getDeviceType can check it again. Tracing the
                    // example record: 02 01 06 is skipped (pos moves from 0 to 3), then 04 16 CC
                    // FF 01 has type 0x16, readUuid16 gives 0xFFCC and data becomes CC FF 01.
                    byte[] data = new byte[dataLength];
                    System.arraycopy(scanRecord, dataStart, data, 0, dataLength);
                    return new ParsedAd(data);
                }
            }
            // Non-matching structures, including service data for other UUIDs, are stepped over
            // whole.
            pos += 1 + length;
        }
        return new ParsedAd(null);
    }

    /**
     * @param data service data as kept by parseData: UUID (low byte first), then the device type
     * @return 0 body scale, 1 fat scale, 2 food scale, 3 blood pressure monitor, -1 unknown
     */
    public static int getDeviceType(byte[] data) {
        if (data == null || data.length < 3) {
            return -1;
        }
        // Checked again, so data for another service gives -1 even when it has a type byte.
        int uuid = readUuid16(data, 0);
        if (uuid != SERVICE_UUID_FFF0 && uuid != SERVICE_UUID_FFCC) {
            return -1;
        }
        int type = data[2] & 0xFF;
        // The & 0xFF makes the byte 0 to 255, so only the upper bound needs a test; CC FF 01 gives
        // 1, a fat scale.
        if (type <= 3) {
            return type;
        }
        return -1;
    }

    /**
     * Decodes a notification frame into named fields.
     *
     * @param kind 1 fat scale, 4 body or food scale, 5 blood pressure monitor; any other kind
     *             gives an empty map
     */
    public static Map<String, Object> getMessage(byte[] data, int kind) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null frame gives an empty map, the same as an unknown kind.
        if (data == null) {
            return map;
        }
        if (kind == 1) {
            // Live and completed frames share this path. A 3-byte live frame 01 02 8D yields only
            // weight, 0x028D = 653 giving 65.3, because every later field fails its length check.
            putTenths(map, "weight", data, 1);
            putTenths(map, "fat", data, 3);
            putTenths(map, "muscle", data, 5);
            putTenths(map, "water", data, 7);
            putTenths(map, "bone", data, 9);
            if (data.length >= 13) {
                // 05 F0 = 1520, put without decimals since the rate counts whole kcal.
                map.put("cal", String.valueOf(readU16(data, 11)));
            }
        } else if (kind == 4) {
            if (data.length >= 4) {
                int unitCode = data[3] & 0xFF;
                // Codes past the table get empty unit strings rather than an exception.
                if (unitCode < UNITS.length) {
                    map.put("hightUnit", UNITS[unitCode][0]);
                    map.put("lowUnit", UNITS[unitCode][1]);
                } else {
                    map.put("hightUnit", "");
                    map.put("lowUnit", "");
                }
            }
            if (data.length >= 8) {
                // In the stable example, 00 0A AE 60 = 700000 tenths of a gram, stored as 70000.0
                // g.
                map.put("weightG", Float.valueOf(readU32(data, 4) / 10f));
            }
            if (data.length >= 10) {
                // 00 0B = 11 stones in the example; weightLow then turns 00 00 00 03 into 0.3 lb.
                map.put("weightHigh", String.valueOf(readU16(data, 8)));
            }
            if (data.length >= 14) {
                map.put("weightLow", formatTenths(readU32(data, 10)));
            }
        } else if (kind == 5) {
            if (data.length >= 6) {
                map.put("high", String.valueOf(readU16(data, 4)));
            }
            if (data.length >= 8) {
                map.put("lowData", String.valueOf(readU16(data, 6)));
            }
            if (data.length >= 9) {
                // The pulse is a single byte, so 0x48 = 72; the pressures before it use two bytes,
                // 00 78 = 120 and 00 50 = 80.
                map.put("hr", String.valueOf(data[8] & 0xFF));
            }
        }
        return map;
    }

    // Puts the u16 at offset as a one-decimal String, if the frame is long enough.
    private static void putTenths(Map<String, Object> map, String key, byte[] data, int offset) {
        // Each field needs both of its bytes: weight at offset 1 needs 3 bytes, bone at offset 9
        // needs 11.
        if (data.length >= offset + 2) {
            map.put(key, formatTenths(readU16(data, offset)));
        }
    }

    private static String formatTenths(long tenths) {
        // tenths / 10.0 divides in floating point, so 653 prints as 65.3 rather than being cut to
        // 65.
        return String.format(Locale.US, "%.1f", tenths / 10.0);
    }

    private static int readUuid16(byte[] data, int offset) {
        // Low byte first, as in the advertisement: CC FF reads as 0xFFCC.
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    private static int readU16(byte[] data, int offset) {
        // High byte first, as in the frames: 02 8D reads as 0x028D = 653.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    private static long readU32(byte[] data, int offset) {
        // The first byte is widened to long before the 24-bit shift, so a top byte of 0x80 or more
        // stays positive instead of giving a negative int. The remaining terms stay below 2^24 and
        // fit as ints.
        return ((long) (data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
