// Stands in for the physical Bluetooth scale (body 0, fat 1, food 2, blood pressure 3), which these
// machines lack. Built on Robolectric's Bluetooth shadows, so it lives on the test class path.
package com.gd123.bluetoothlibrary.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A scale as the phone sees it: it advertises its type (BLEMessage's ADVERTISEMENT layout),
 * accepts a connection, offers its service (fat scale ffcc: ffc3 notify, ffc1 write; the others
 * fff0: fff1 notify, fff2 write; each notify characteristic with its 2902 descriptor), reports
 * writes back later as the Bluetooth stack does, acknowledges person info (83 ...) with 06 00 00,
 * and sends the frames built below once the phone has enabled notifications.
 */
public class FakeScale {
    private static final UUID CCCD = uuid("2902");
    public final BluetoothDevice device;
    public final List<byte[]> writes = new ArrayList<>();
    /** Whether person info (83 ...) is acknowledged with 06 00 00. */
    public boolean acknowledges = true;
    private final int type;
    private final Handler stack = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notifier;

    public FakeScale(int type, String address) {
        this.type = type;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /** Answers the running LE scans with flags and the service data carrying the type. */
    public void advertise() {
        byte[] record = new byte[62];
        byte[] ad = {2, 1, 6, 4, 0x16, (byte) (type == 1 ? 0xCC : 0xF0), (byte) 0xFF, (byte) type};
        System.arraycopy(ad, 0, record, 0, ad.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Every scan hears the same fixed RSSI of -60, where a real scale's signal strength
            // changes with distance.
            scan.onLeScan(device, -60, record);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        BluetoothGattService service = new BluetoothGattService(uuid(type == 1 ? "ffcc" : "fff0"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifier = new BluetoothGattCharacteristic(uuid(type == 1 ? "ffc3" : "fff1"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifier.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifier);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(type == 1 ? "ffc1" : "fff2"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifier);
        // The connection is reported later through the main looper, whereas Android reports it on
        // a binder thread.
        stack.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** The link drops, as when the scale goes out of range. */
    public void drop() {
        // Disconnection reaches the phone at once on the caller's thread, unlike the connection,
        // which is posted.
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** Sends one notification frame; a scale sends none before the phone writes 2902. */
    public void send(byte[] frame) {
        if (notifier == null || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                notifier.getDescriptor(CCCD).getValue())) {
            throw new IllegalStateException("notifications not enabled by the phone");
        }
        notifier.setValue(frame);
        // The phone's onCharacteristicChanged runs at once on the caller's thread, whereas Android
        // delivers GATT callbacks on a binder thread.
        phone.onCharacteristicChanged(gatt, notifier, frame);
    }

    /** Between the shadow and the phone's callback: sees the writes and answers them. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] bytes = c.getValue().clone();
            writes.add(bytes);
            // The write is reported on the main looper after the phone's write call returns,
            // rather than on a binder thread as Android does; the 06 00 00 acknowledgement follows
            // in the same posted step.
            stack.post(() -> {
                phone.onCharacteristicWrite(g, c, status);
                if ((bytes[0] & 0xFF) == 0x83 && acknowledges) {
                    send(new byte[] {6, 0, 0});
                }
            });
        }
    }

    // Frames, big-endian as BLEMessage's layout comment writes them.
    private static byte[] put(byte[] frame, int at, long value, int size) {
        for (int i = size - 1; i >= 0; i--, value >>= 8) {
            frame[at + i] = (byte) value;
        }
        return frame;
    }

    private static long tenths(double value) {
        return Math.round(value * 10);
    }

    /** Fat scale live weight: 01 wH wL. */
    public static byte[] live(double kg) {
        return put(new byte[] {1, 0, 0}, 1, tenths(kg), 2);
    }

    /** Fat scale completed measurement; fat 0 means no body-fat result. */
    public static byte[] result(double kg, double fat, double muscle, double water, double bone, int bmr) {
        byte[] f = {2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        put(f, 1, tenths(kg), 2);
        put(f, 3, tenths(fat), 2);
        put(f, 5, tenths(muscle), 2);
        put(f, 7, tenths(water), 2);
        put(f, 9, tenths(bone), 2);
        return put(f, 11, bmr, 2);
    }

    /** Body or food scale reading: FA 04 (live) or 05 (stable), status, unit, weight, high, low. */
    public static byte[] reading(boolean stable, int status, int unit, double grams, int high, double low) {
        byte[] f = new byte[20];
        f[0] = (byte) 0xFA;
        f[1] = (byte) (stable ? 5 : 4);
        f[2] = (byte) status;
        f[3] = (byte) unit;
        put(f, 4, tenths(grams), 4);
        put(f, 8, high, 2);
        return put(f, 10, tenths(low), 4);
    }

    /** Blood pressure frame: FA 09, error, 00 measuring or 01 result, high, low (or cuff), pulse. */
    public static byte[] blood(boolean result, int error, int high, int low, int pulse) {
        byte[] f = new byte[20];
        f[0] = (byte) 0xFA;
        f[1] = 9;
        f[2] = (byte) error;
        f[3] = (byte) (result ? 1 : 0);
        put(f, 4, high, 2);
        put(f, 6, low, 2);
        f[8] = (byte) pulse;
        return f;
    }
}
