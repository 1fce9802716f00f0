package com.alvatix.laiyivens.scale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.gd123.bluetoothlibrary.BluetoothService;
import com.gd123.bluetoothlibrary.BluetoothWriteDataState;
import com.gd123.bluetoothlibrary.entity.BloodEntity;
import com.gd123.bluetoothlibrary.entity.BodyScaleEntity;
import com.gd123.bluetoothlibrary.entity.FoodScaleEntity;
import com.gd123.bluetoothlibrary.entity.User;
import com.gd123.bluetoothlibrary.stub.FakeScale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** BluetoothService for callers, against the scale stand-in, through its listener. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private final BluetoothService service = BluetoothService.getInstance();
    private final List<String> heard = new ArrayList<>();
    private static int next;

    @Before
    public void listen() {
        service.close();
        service.initialize(RuntimeEnvironment.getApplication());
        service.setBluetoothListener(new BluetoothService.BluetoothManagerListener() {
            public void onConnected() { heard.add("connected"); }
            public void onServicesDiscovered() { heard.add("discovered"); }
            public void onDisconnected() { heard.add("disconnected"); }
            public void onCharacteristicChanged(Object data, int state) { heard.add(state + " " + describe(data)); }
            public void onCharacteristicWrite(BluetoothWriteDataState state) { heard.add(state.name()); }
            public void onLeScan(BluetoothDevice device, int rssi) { heard.add("found " + device.getAddress()); }
            public void onScanFail() { heard.add("scan failed"); }
            public void onScanFinish() { heard.add("scan finished"); }
        });
    }

    private static String describe(Object data) {
        if (data instanceof FoodScaleEntity f) {
            return f.getWeightHigh() + " " + f.getWeightLow() + f.getUnit() + " " + f.getWeightG() + "g";
        } else if (data instanceof BodyScaleEntity b) {
            return b.getWeightHigh() + " " + b.getWeightLow() + b.getUnit();
        } else if (data instanceof BloodEntity b) {
            return b.getHigh() + "/" + b.getLow() + " " + b.getHr() + " e" + b.getError();
        }
        return String.valueOf(data);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FakeScale scale(int type) {
        return new FakeScale(type, String.format("D0:00:00:00:%02X:%02X", type, next++));
    }

    /** Scans for the type, connects to the stand-in found, and forgets what was heard. */
    private FakeScale connect(int type) {
        FakeScale scale = scale(type);
        service.startScan(type, 3000);
        scale.advertise();
        service.stopScan();
        service.connect(scale.device);
        idle();
        assertEquals(Arrays.asList("found " + scale.device.getAddress(), "connected", "discovered"), heard);
        heard.clear();
        return scale;
    }

    private static byte[] unitFrame(int command, int unit) {
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xFA;
        frame[1] = (byte) command;
        frame[2] = (byte) (command == 2 ? 1 : 0);
        frame[3] = (byte) unit;
        return frame;
    }

    @Test
    public void foodScaleSyncsPeelsAndReportsEachStableWeightOnce() {
        FakeScale scale = connect(2);
        service.syncUnit("g");
        service.peel();
        idle();
        assertEquals(Arrays.asList("SYNC_UNIT_SUCCESS", "PEEL_SUCCESS"), heard);
        assertArrayEquals(unitFrame(2, 3), scale.writes.get(0));
        assertArrayEquals(unitFrame(3, 0), scale.writes.get(1));
        heard.clear();
        scale.send(FakeScale.reading(false, 0, 3, 125.5, 0, 125.5));
        scale.send(FakeScale.reading(true, 0, 3, 125.5, 0, 125.5));
        scale.send(FakeScale.reading(true, 0, 3, 125.5, 0, 125.5));
        scale.send(FakeScale.reading(true, 2, 3, 20, 0, 20));
        scale.send(FakeScale.reading(true, 0, 6, 567, 1, 4));
        scale.send(FakeScale.reading(true, 1, 3, 0, 0, 0));
        assertEquals(Arrays.asList("2 0.0 125.5g 125.5g", "3 0.0 125.5g 125.5g", "5 0.0 20.0g 20.0g",
                "3 1.0 4.0lboz 567.0g", "0 null"), heard);
    }

    @Test
    public void bodyScaleReportsLiveWeightsAndTheFirstStableFrameAfterThem() {
        FakeScale scale = connect(0);
        service.syncUnit("stlb");
        idle();
        assertArrayEquals(unitFrame(2, 2), scale.writes.get(0));
        heard.clear();
        scale.send(FakeScale.reading(false, 0, 2, 70000, 11, 0.3));
        scale.send(FakeScale.reading(true, 0, 2, 70000, 11, 0.3));
        scale.send(FakeScale.reading(true, 0, 2, 70000, 11, 0.3));
        scale.send(FakeScale.reading(true, 3, 2, 0, 0, 0));
        assertEquals(Arrays.asList("2 11.0 0.3stlb", "3 11.0 0.3stlb", "1 null"), heard);
    }

    @Test
    public void bloodMonitorNotifiesWithoutSyncAndReportsEachResultOnce() {
        FakeScale monitor = connect(3);
        monitor.send(FakeScale.blood(false, 0, 0, 95, 0));
        monitor.send(FakeScale.blood(true, 0, 120, 80, 72));
        monitor.send(FakeScale.blood(true, 0, 120, 80, 72));
        monitor.send(FakeScale.blood(false, 0, 0, 60, 0));
        monitor.send(FakeScale.blood(true, 3, 0, 0, 0));
        assertEquals(Arrays.asList("2 0/95 0 e0", "2 120/80 72 e0", "2 0/60 0 e0", "4 0/0 0 e3"), heard);
    }

    @Test
    public void unacknowledgedPersonInfoIsResentOnceASecondUntilTheLinkDrops() {
        FakeScale scale = connect(1);
        scale.acknowledges = false;
        service.writePersonInfo(new User(1, 30, 1, 175));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(4, scale.writes.size());
        service.disconnect();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(4, scale.writes.size());
        assertEquals(Arrays.asList("disconnected"), heard);
    }

    /** Connecting another scale closes the first link, so the first one dropping leaves the new one up. */
    @Test
    public void connectingAnotherScaleClosesTheFirstLink() {
        FakeScale first = connect(1);
        service.connect(scale(1).device);
        idle();
        first.drop();
        assertEquals(Arrays.asList("connected", "discovered"), heard);
        assertTrue(service.isBLEConnect());
    }

    @Test
    public void scansReportOnlyTheTypeSoughtAndWritesNeedAConnection() {
        FakeScale fat = scale(1);
        FakeScale food = scale(2);
        service.startScan(2, 3000);
        fat.advertise();
        food.advertise();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        service.startLongScan(1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        food.advertise();
        fat.advertise();
        service.stopScan();
        service.writePersonInfo(new User(1, 30, 1, 175));
        assertEquals(Arrays.asList("found " + food.device.getAddress(), "scan finished",
                "found " + fat.device.getAddress(), "NO_CONNECTED"), heard);
    }
}
