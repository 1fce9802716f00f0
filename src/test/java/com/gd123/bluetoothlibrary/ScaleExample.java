/*
 * Drives the library's BluetoothService singleton through three sessions under Robolectric, one
 * each for device types 0, 2 and 3, and prints every callback instead of asserting on anything.
 * The listener is registered once, before the first scan. When its onLeScan is called, it stops
 * the scan and connects to the reported device, so each open call is meant to end with one
 * connection. Every session keeps the same order: open, then an optional syncUnit or peel followed
 * by a looper drain, then a series of send calls, then disconnect before the next type is opened.
 */
package com.gd123.bluetoothlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.gd123.bluetoothlibrary.entity.BloodEntity;
import com.gd123.bluetoothlibrary.entity.BodyScaleEntity;
import com.gd123.bluetoothlibrary.entity.FoodScaleEntity;
import com.gd123.bluetoothlibrary.stub.FakeScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How a caller drives BluetoothService: body scale (0), food scale (2, with peel) and blood
 * pressure monitor (3), each played by the FakeScale stand-in. Run: mvn test -Dtest=ScaleExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleExample {
    /**
     * All three sessions use this same instance, so initialize and setBluetoothListener in run
     * must come before the first open.
     */
    private final BluetoothService service = BluetoothService.getInstance();

    private final BluetoothService.BluetoothManagerListener listener = new BluetoothService.BluetoothManagerListener() {
        public void onLeScan(BluetoothDevice device, int rssi) {
            System.out.println("found " + device.getAddress() + ", connecting");
            service.stopScan();
            service.connect(device);
        }
        public void onConnected() { System.out.println("connected"); }
        public void onServicesDiscovered() { System.out.println("services discovered"); }
        public void onDisconnected() { System.out.println("disconnected"); }
        public void onCharacteristicWrite(BluetoothWriteDataState state) { System.out.println("write: " + state); }
        public void onScanFail() { System.out.println("scan failed"); }
        public void onScanFinish() { System.out.println("scan finished"); }
        // The entity types are checked in order by pattern matching. Any other object falls
        // through to String.valueOf, including null, for which instanceof is false and the printed
        // text is "null".
        public void onCharacteristicChanged(Object data, int state) {
            String text = String.valueOf(data);
            if (data instanceof BodyScaleEntity b) {
                text = "body " + b.getWeightHigh() + " " + b.getWeightLow() + " " + b.getUnit();
            } else if (data instanceof FoodScaleEntity f) {
                text = "food " + f.getWeightHigh() + " " + f.getWeightLow() + " " + f.getUnit() + " (" + f.getWeightG() + " g)";
            } else if (data instanceof BloodEntity b) {
                text = "blood " + b.getHigh() + "/" + b.getLow() + " mmHg, pulse " + b.getHr() + ", error " + b.getError();
            }
            System.out.println("data (state " + state + "): " + text);
        }
    };

    /** Scans for the type until the stand-in is found and connected, then runs the looper. */
    private FakeScale open(int type, String address) {
        System.out.println("--- type " + type);
        FakeScale scale = new FakeScale(type, address);
        service.startScan(type, 3000);
        scale.advertise();
        // Main-looper work queued by startScan or advertise only runs when the looper is idled.
        // The scale is used straight after it is returned, so that work has to run here first.
        shadowOf(Looper.getMainLooper()).idle();
        return scale;
    }

    @Test
    public void run() {
        service.initialize(RuntimeEnvironment.getApplication());
        service.setBluetoothListener(listener);

        FakeScale body = open(0, "D0:00:00:00:00:01");
        service.syncUnit("kg");
        // Lets anything that syncUnit posted to the main looper run before the first reading is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The same figures are sent twice, first with the leading flag false and then true, so
        // both forms reach onCharacteristicChanged.
        body.send(FakeScale.reading(false, 0, 0, 70500, 0, 70.5));
        body.send(FakeScale.reading(true, 0, 0, 70500, 0, 70.5));
        service.disconnect();

        FakeScale food = open(2, "D0:00:00:00:00:02");
        service.syncUnit("g");
        shadowOf(Looper.getMainLooper()).idle();
        food.send(FakeScale.reading(false, 0, 3, 180, 0, 180));
        // The idle after peel lets the tare request be handled before the zero reading and the
        // 125.5 reading that follow it.
        service.peel();
        shadowOf(Looper.getMainLooper()).idle();
        food.send(FakeScale.reading(true, 0, 3, 0, 0, 0));
        food.send(FakeScale.reading(true, 0, 3, 125.5, 0, 125.5));
        service.disconnect();

        FakeScale monitor = open(3, "D0:00:00:00:00:03");
        // A false-flagged reading with only 95 set is sent before the true-flagged 120 over 80
        // with pulse 72.
        monitor.send(FakeScale.blood(false, 0, 0, 95, 0));
        monitor.send(FakeScale.blood(true, 0, 120, 80, 72));
        service.disconnect();
    }
}
