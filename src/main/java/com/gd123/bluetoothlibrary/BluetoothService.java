/*
 * Connects over Bluetooth LE to one of four kinds of measuring device and forwards decoded
 * readings and command results to one registered listener; the parsers build body-scale,
 * fat-scale, food-scale and blood-pressure entities. A caller runs initialize, then startScan or
 * startLongScan, whose scanType filters advertisements and later picks the notification
 * characteristic, the frame parser and the command layout; connect then opens a GATT client. The
 * GATT callback starts service discovery and enables notifications: for type 3 as soon as
 * discovery succeeds, for the others from the write callback after a command is written. Each
 * notification is then routed to the parser for scanType. The flags isSyncUnit, isWriteInfo and
 * isPeel tell the write callback which command finished, while hasSaved, receiveNum and oldWeight
 * stop repeated settled frames from being reported again. A handler runs the scan timeout and the
 * user-info resend loop.
 */
package com.gd123.bluetoothlibrary;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.gd123.bluetoothlibrary.entity.BloodEntity;
import com.gd123.bluetoothlibrary.entity.BodyScaleEntity;
import com.gd123.bluetoothlibrary.entity.FatScaleEntity;
import com.gd123.bluetoothlibrary.entity.FoodScaleEntity;
import com.gd123.bluetoothlibrary.entity.User;

import java.util.Map;
import java.util.UUID;

//使用单列模式进行实例化
public class BluetoothService extends Service {
    /**
     * Codes passed as the dataState argument of onCharacteristicChanged; the parsers decide which
     * frame gets which code, e.g. the food scale reports frame 0x04 as DATA_STABILITY and frame
     * 0x05 as DATA_TEMPORARY.
     */
    public static final int DATA_ERROR = 4;
    public static final int DATA_LOWPOWER = 1;
    public static final int DATA_NEGATIVE = 5;
    public static final int DATA_OVERWEIGHT = 0;
    public static final int DATA_STABILITY = 2;
    public static final int DATA_TEMPORARY = 3;
    private final static String TAG = BluetoothService.class.getSimpleName();

    /**
     * One instance created when the class loads and handed out by getInstance.
     */
    private static final BluetoothService mBluetoothServie = new BluetoothService();
    public static BluetoothService getInstance() {
        return mBluetoothServie;
    }

    /**
     * Set by peel; the write callback reports PEEL_SUCCESS and clears it only when neither
     * isSyncUnit nor isWriteInfo is set.
     */
    private boolean isPeel;//是否去皮
    /**
     * Set by syncUnit after issuing its write; checked first in onCharacteristicWrite and cleared
     * there after SYNC_UNIT_SUCCESS is reported.
     */
    private boolean isSyncUnit;//同步单位
    /**
     * Set by writePersonInfo. While true, notifications other than the acknowledgement are dropped
     * and the resend runnable keeps rewriting; cleared when a notification reading 060000 arrives.
     */
    private boolean isWriteInfo;//设置用户生物信息
    /**
     * Read by startScan and startLongScan to choose between scanning and onScanFail; refreshed by
     * isBLEOpen() through initialize and checkState, and overwritten by setBLEOpen.
     */
    private boolean isBLEOpen = false; //蓝牙是否打开
    /**
     * Set on STATE_CONNECTED, cleared on STATE_DISCONNECTED and by close; writeCharacteristic,
     * checkState and the resend loop do nothing while it is false.
     */
    private boolean isBLEConnect = false;//是否连接上蓝牙
    private Context mContext;
    /**
     * Reset at the start of each 0xFA frame in the food and body parsers and set when byte 2 is
     * 0x02, so a negative reading still carries a weight but is reported as DATA_NEGATIVE.
     */
    private boolean isNegative = false;
    /**
     * Last user passed to writePersonInfo; the resend runnable writes this object again.
     */
    private User mUser;
    /**
     * Marks that a settled food-scale reading has been reported so identical settled frames are
     * skipped; cleared by a new weight or a live frame.
     */
    private boolean hasSaved = false; //是否保存了
    /**
     * Last gram value seen by the food-scale parser; a change clears hasSaved.
     */
    private float oldWeight; //上一次的重量
    /**
     * Shared by the blood and body parsers: a live or progress frame resets it to 0 and each
     * result frame increments it, so only the result frame that brings it to 1 is reported.
     */
    private int receiveNum; //测量中请求数
    /**
     * Set by the scan methods. Values 0 to 3 route to the body, fat, food and blood parsers in
     * onCharacteristicChanged; it also selects the advertised device type to accept and the byte
     * layout of syncUnit and peel.
     */
    private int scanType; //搜索类型
    /**
     * The single listener slot; each call site checks it for null before use.
     */
    private BluetoothManagerListener mBluetoothManagerListener;//监听器

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setBluetoothListener(BluetoothManagerListener bluetoothListener) {
        this.mBluetoothManagerListener = bluetoothListener;
    }

    /**
     * Empties the slot whichever listener is passed in.
     */
    public void removeBluetoothListener(BluetoothManagerListener bluetoothListener) {
        this.mBluetoothManagerListener = null;
    }

    /**
     * Overwrites the adapter-on flag that startScan and startLongScan consult, without querying
     * the adapter.
     */
    public void setBLEOpen(boolean BLEOpen) {
        isBLEOpen = BLEOpen;
    }

    /**
     * Methods are called directly from the GATT callback, the LE scan callback, mHandler runnables
     * and the command methods, on whichever thread runs those.
     */
    public interface BluetoothManagerListener {
        void onConnected();

        void onServicesDiscovered();

        void onDisconnected();

        /**
         * data is a BloodEntity, FoodScaleEntity, FatScaleEntity or BodyScaleEntity depending on
         * scanType, or null for overweight and low-power frames; dataState is one of the DATA_
         * constants.
         */
        void onCharacteristicChanged(Object data, int dataState);

        /**
         * Carries command outcomes from the write and notification callbacks, and also the
         * NOT_OPEN_BLUETOOTH and NO_CONNECTED states reported by checkState.
         */
        void onCharacteristicWrite(BluetoothWriteDataState writeState);

        /**
         * Called for each scan result whose advertised device type equals the current scanType.
         */
        void onLeScan(BluetoothDevice device, int rssi);

        /**
         * Called when a scan is requested while the adapter-on flag is false.
         */
        void onScanFail();

        /**
         * Called by the startScan timeout only if the scan was still running; stopScan and
         * startLongScan do not call it.
         */
        void onScanFinish();
    }


    /**
     * Builds an uppercase hex string, two characters per byte; {0x06, 0x00, 0x00} gives 060000,
     * the acknowledgement compared in onCharacteristicChanged. An empty array gives an empty
     * string.
     */
    private static String bytesToHexString(byte[] src) {
        String stringBuilder = "";
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so 0xFA becomes fa instead of
            // the eight-digit fffffffa; a single digit such as 6 is padded to 06 below.
            String hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() == 1) {
                hv = "0" + hv;
            }
            stringBuilder = stringBuilder + hv.toUpperCase();
        }
        return stringBuilder;
    }

    /**
     * One callback object serves every GATT client this service opens; its methods read the shared
     * scanType and command flags to decide what each event means.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "status:" + status + ",newState:" + newState);
            // On connect the listener hears onConnected before discovery has finished, and
            // discovery is requested straight away.
            if (newState == BluetoothGatt.STATE_CONNECTED) {

                isBLEConnect = true;
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onConnected();
                // discoverServices is called on the field rather than on gatt; if the request
                // cannot be queued the link is torn down instead of waiting for a discovery that
                // will not come.
                if (!mBluetoothGatt.discoverServices()) {
                    Log.e(TAG, " discoverServices.  FALSE");
                    disconnect();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                isBLEConnect = false;
                if (mBluetoothManagerListener != null) {
                    mBluetoothManagerListener.onDisconnected();
                }
                // 蓝牙已经断开时，回收资源
                if (gatt != null) {
                    // close() releases and nulls the field mBluetoothGatt, not the gatt argument;
                    // a later connect must then build a new client, because the reuse path needs a
                    // non-null field.
                    close();
                }
                Log.e(TAG, "Disconnected from GATT server.");
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only the blood-pressure type subscribes here; the other types subscribe from
                // onCharacteristicWrite once a command they send has been written.
                if (scanType == 3) {
                    setNotification();
                }
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onServicesDiscovered();
            } else {
                Log.e(TAG, "onServicesDiscovered received: " + status);
                disconnect();
            }
        }

        // Picks the service and characteristic to subscribe to by scanType: types 0, 2 and 3 share
        // the fff0/fff1 pair and type 1 uses ffcc/ffc3. Any other value subscribes to nothing.
        private void setNotification() {
            if (scanType == 0) {
                setCharacteristicNotification("0000fff0-0000-1000-8000-00805f9b34fb",
                        "0000fff1-0000-1000-8000-00805f9b34fb", true);
            }
            if (scanType == 1) {
                setCharacteristicNotification("0000ffcc-0000-1000-8000-00805f9b34fb",
                        "0000ffc3-0000-1000-8000-00805f9b34fb", true);
            }
            if (scanType == 2) {
                setCharacteristicNotification("0000fff0-0000-1000-8000-00805f9b34fb",
                        "0000fff1-0000-1000-8000-00805f9b34fb", true);
            }
            if (scanType == 3) {
                setCharacteristicNotification("0000fff0-0000-1000-8000-00805f9b34fb",
                        "0000fff1-0000-1000-8000-00805f9b34fb", true);
            }
        }

        // Empty: read results are ignored.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
        }

        // The flags set by the command methods decide what this completion means; a pending unit
        // sync is handled first, then a user-info write, then a peel.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (isSyncUnit) {
                // A fat scale (type 1) only reports the sync; for other types this branch also
                // subscribes to notifications, one of the two write-side paths that enable them.
                if (scanType == 1) {
                    if (mBluetoothManagerListener != null)
                        mBluetoothManagerListener.onCharacteristicWrite(BluetoothWriteDataState.SYNC_UNIT_SUCCESS);
                    isSyncUnit = false;
                } else {
                    if (mBluetoothManagerListener != null)
                        mBluetoothManagerListener.onCharacteristicWrite(BluetoothWriteDataState.SYNC_UNIT_SUCCESS);
                    setNotification();
                    isSyncUnit = false;
                }
            } else {
                // A user-info write is acknowledged later by notification, so completion of the
                // write only subscribes to the characteristic that will carry that
                // acknowledgement; isWriteInfo stays set until it arrives.
                if (isWriteInfo) {
                    setNotification();
                } else if (isPeel) {
                    if (mBluetoothManagerListener != null)
                        mBluetoothManagerListener.onCharacteristicWrite(BluetoothWriteDataState.PEEL_SUCCESS);
                    isPeel = false;
                }

            }


        }

        // With a user-info write pending, frames are discarded until the acknowledgement arrives;
        // the acknowledgement itself then still goes through the parser below.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // 发送用户数据后无响应，可以尝试重新发送
            if (isWriteInfo) {
                //发送和返回码相等加入特征值
                if (!bytesToHexString(characteristic.getValue()).equals("060000")) {
                    // Returning here keeps readings from reaching the listener while isWriteInfo
                    // is true; the resend loop keeps writing until a matching frame comes.
                    return;
                }
                // Clearing the flag after reporting also makes the next resend run remove its
                // pending posts.
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onCharacteristicWrite(BluetoothWriteDataState.WRITE_PERSONINFO_SUCCESS);
                isWriteInfo = false;
            }

            // Routes the raw frame by scanType; the parsers index the first bytes directly, so a
            // frame shorter than they read throws ArrayIndexOutOfBoundsException.
            if (scanType == 0) {
                parseBodyScale(characteristic.getValue());
            } else if (scanType == 1) {
                parseFatScale(characteristic.getValue());
            } else if (scanType == 2) {
                parseFoodScale(characteristic.getValue());
                Log.d(TAG, bytesToHexString(characteristic.getValue()));
            } else if (scanType == 3) {
                parseBlood(characteristic.getValue());
            }

        }

    };


    //用户信息未确认时的重发间隔
    private int RETRYTIME = 1000;
    private Runnable runnableReSend = new Runnable() {
        @Override
        public void run() {
            // Rewrites after RETRYTIME ms while no acknowledgement has arrived and the link is up.
            // writePersonInfo drops the resend already pending before it posts its own, so one
            // write goes out per RETRYTIME. Once isWriteInfo is cleared or the link drops, the next
            // run removes pending callbacks.
            if (isWriteInfo && isBLEConnect)
            {
                // writePersonInfo runs checkState again, so if the adapter went off the listener
                // gets NOT_OPEN_BLUETOOTH instead of a write; it also re-arms this runnable
                // itself.
                writePersonInfo(mUser);
                mHandler.postDelayed(runnableReSend, RETRYTIME);

            } else {
                mHandler.removeCallbacks(runnableReSend);
            }
        }
    };

    /*****************************
     * 血压仪 Start
     */
    private void parseBlood(byte[] data) {

        // Accepts only frames beginning FA 09; byte 3 selects a progress frame (0x00) or a result
        // frame (0x01), and byte 2 carries an error code from 1 to 9 copied unchanged into
        // BloodEntity. A byte 2 outside 1..9 counts as error-free.
        if (((data[0] & 0xFF) == 0xFA) && ((data[1] & 0xFF) == 0x09)) {
            int error = 0;
            boolean isError = false;
            if ((data[3] & 0xFF) == 0x00) {//测量中
                // A progress frame re-arms the result gate so the next result frame is reported.
                receiveNum = 0;
                // Byte 2 value n becomes error n; for 0x04 error is 4 and the frame is reported as
                // DATA_ERROR.
                if ((data[2] & 0xFF) == 0x01) {
                    error = 1;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x02) {
                    error = 2;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x03) {
                    error = 3;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x04) {
                    error = 4;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x05) {
                    error = 5;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x06) {
                    error = 6;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x07) {
                    error = 7;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x08) {
                    error = 8;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x09) {
                    error = 9;
                    isError = true;
                }
                // Field parsing is delegated to BLEMessage.getMessage with second argument 5;
                // values come back as strings under keys such as lowData.
                Map<String, Object> map = BLEMessage.getMessage(data, 5);
                BloodEntity bloodEntity = new BloodEntity();
                if (isError) {
                    bloodEntity.setError(error);
                    if (mBluetoothManagerListener != null)
                        mBluetoothManagerListener.onCharacteristicChanged(bloodEntity, DATA_ERROR);
                } else {
                    // Progress frames are read for lowData only, so the entity has just the low
                    // value set; Integer.parseInt throws NumberFormatException if the string is
                    // null or not a whole number.
                    String lowData = (String) map.get("lowData");
                    int pressure = Integer.parseInt(lowData); //舒张压
                    bloodEntity.setLow(pressure);
                    if (mBluetoothManagerListener != null)
                        mBluetoothManagerListener.onCharacteristicChanged(bloodEntity, DATA_STABILITY);
                }
            } else if ((data[3] & 0xFF) == 0x01) {
                // Same error mapping as for progress frames.
                if ((data[2] & 0xFF) == 0x01) {
                    error = 1;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x02) {
                    error = 2;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x03) {
                    error = 3;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x04) {
                    error = 4;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x05) {
                    error = 5;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x06) {
                    error = 6;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x07) {
                    error = 7;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x08) {
                    error = 8;
                    isError = true;
                } else if ((data[2] & 0xFF) == 0x09) {
                    error = 9;
                    isError = true;
                }
                // Result frames repeat; with frames 00, 01, 01 the counter goes 0, 1, 2, so only
                // the first result is forwarded. A result frame arriving while the counter is 0,
                // with no progress frame before it, is forwarded too.
                receiveNum++;
                if (receiveNum == 1) {
                    Map<String, Object> map = BLEMessage.getMessage(data, 5);
                    BloodEntity bloodEntity = new BloodEntity();
                    if (isError) {
                        bloodEntity.setError(error);
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onCharacteristicChanged(bloodEntity, DATA_ERROR);
                    } else {
                        // A result is read for lowData, high and hr, each parsed as an integer
                        // into the entity.
                        String lowData = (String) map.get("lowData");
                        String high = (String) map.get("high");
                        String hr = (String) map.get("hr");
                        int pressure = Integer.parseInt(lowData); //舒张压
                        int pressureHigh = Integer.parseInt(high); //收缩压
                        int heartRate = Integer.parseInt(hr); //心率
                        bloodEntity.setLow(pressure);
                        bloodEntity.setHigh(pressureHigh);
                        bloodEntity.setHr(heartRate);
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onCharacteristicChanged(bloodEntity, DATA_STABILITY);
                    }
                }
            }
        }
    }


    /*****************************
     * 食物电子称 Start
     */
    private void parseFoodScale(byte[] data) {

        // Accepts only frames beginning 0xFA; byte 2 flags the state and byte 1 tells a live frame
        // (0x04) from a settled one (0x05).
        if ((data[0] & 0xFF) == 0xFA) {
            isNegative = false;
            // Overweight and low-power frames give the listener a null entity and parsing stops,
            // so oldWeight and hasSaved are left as they were.
            if ((data[2] & 0xFF) == 0x01) { //OF
                FoodScaleEntity foodScaleEntity = null;
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onCharacteristicChanged(foodScaleEntity, DATA_OVERWEIGHT);
                return;
            } else if ((data[2] & 0xFF) == 0x02) { //负数
                //负数时,包含重量数据
                isNegative = true;
            } else if ((data[2] & 0xFF) == 0x03) {  //LO
                FoodScaleEntity foodScaleEntity = null;
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onCharacteristicChanged(foodScaleEntity, DATA_LOWPOWER);
                return;
            }
            // Weights come from BLEMessage.getMessage with second argument 4; weightG is read as a
            // boxed number and the display weights as strings.
            float weightG = 0f;
            float weightHight = 0f;
            Map<String, Object> map = BLEMessage.getMessage(data, 4);
            // The (float) cast unboxes the map value, so it must be stored as a Float; null or
            // another type throws.
            weightG = (float) map.get("weightG");
            String hightUnit = (String) map.get("hightUnit");
            String lowUnit = (String) map.get("lowUnit");
            // The two unit strings are concatenated; lb and oz give lboz, the only unit read with
            // a high part, so weightHight stays 0 for other units.
            String unit = hightUnit + lowUnit;
            if (unit.equals("lboz")) {
                String weightHighs = (String) map.get("weightHigh");
                weightHight = Float.parseFloat(weightHighs);

            }
            String weightLows = (String) map.get("weightLow");
            float weightLow = Float.parseFloat(weightLows);
            FoodScaleEntity foodScaleEntity = new FoodScaleEntity(weightHight, weightLow,weightG, unit);

            // A change in grams clears hasSaved so a settled frame at the new weight is reported:
            // settled 100 g is reported, then settled 120 g differs from oldWeight 100, hasSaved
            // becomes false and 120 g is reported too.
            if (oldWeight != weightG) {
                if (hasSaved) {
                    hasSaved = false;
                }
                oldWeight = weightG;
            }
            // Live frames are forwarded every time, as DATA_STABILITY or, when byte 2 was 0x02, as
            // DATA_NEGATIVE.
            if ((data[1] & 0xFF) == 0x04) { //正式测量
                if (isNegative) {
                    if (mBluetoothManagerListener != null)
                        mBluetoothManagerListener.onCharacteristicChanged(foodScaleEntity, DATA_NEGATIVE);
                } else {
                    if (mBluetoothManagerListener != null)
                        mBluetoothManagerListener.onCharacteristicChanged(foodScaleEntity, DATA_STABILITY);
                }
                // A live frame also clears hasSaved so the next settled frame is reported.
                if(hasSaved)
                    hasSaved=false;
            } else if ((data[1] & 0xFF) == 0x05) { //稳定数据
                // Settled frames are forwarded once as DATA_TEMPORARY or DATA_NEGATIVE; three
                // identical settled frames produce one callback.
                if (!hasSaved) {
                    if (isNegative) {
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onCharacteristicChanged(foodScaleEntity, DATA_NEGATIVE);
                    } else {
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onCharacteristicChanged(foodScaleEntity, DATA_TEMPORARY);
                    }
                    hasSaved = true;
                }
            }

        }
    }

    /**
     * Byte 0 tells the frame kind: 0x06 frames are ignored, any other frame reports its weight as
     * DATA_STABILITY, and a 0x02 frame also reports the full body composition.
     */
    private void parseFatScale(byte[] data) {
        if ((data[0] & 0xFF) == 0x06) { //重量单位发生变化

        }else{
        // getMessage is called with second argument 1; the weight is parsed outside the try block
        // below, so a missing or non-numeric weight throws out of the parser.
        Map<String, Object> map = BLEMessage.getMessage(data, 1);
        FatScaleEntity fatScaleEntity = new FatScaleEntity();

        String weights = (String) map.get("weight");
        float weights2 = Float.parseFloat(weights);
        fatScaleEntity.setWeight(weights2);
        // This runs for 0x02 frames as well, so a completed measurement produces two callbacks:
        // the weight alone, then the full entity.
        if (mBluetoothManagerListener != null)
            mBluetoothManagerListener.onCharacteristicChanged(fatScaleEntity, DATA_STABILITY);
        if ((data[0] & 0xFF) == 0x02) {  //测量完成
            float weight = 0, fat = 0, bone = 0, water = 0, muscle = 0, cal = 0;
            // A parse failure stops at the failing field; fields parsed before it keep their
            // values, later ones stay 0, and the exception is only printed.
            try {
                String weights3 = (String) map.get("weight");
                weight = Float.parseFloat(weights3);
                String fats = (String) map.get("fat");
                fat = Float.parseFloat(fats);
                String musles = (String) map.get("muscle");
                muscle = Float.parseFloat(musles);
                String waters = (String) map.get("water");
                water = Float.parseFloat(waters);
                String bones = (String) map.get("bone");
                bone = Float.parseFloat(bones);
                String cals = (String) map.get("cal");
                cal = Float.parseFloat(cals);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fatScaleEntity = new FatScaleEntity(weight, fat, muscle, bone, water, cal);
            // Fat above 0 is reported as DATA_TEMPORARY; fat of 0, including fat left at 0 by a
            // failed parse, is reported as DATA_ERROR with whatever fields were parsed. A fat
            // string of 0 therefore yields DATA_ERROR.
            if (fat > 0) {
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onCharacteristicChanged(fatScaleEntity, DATA_TEMPORARY);
            } else {
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onCharacteristicChanged(fatScaleEntity, DATA_ERROR);
            }
        }
    }
}

    /**
     * Accepts only frames starting 0xFA; byte 1 tells a live frame (0x04) from a settled one
     * (0x05), and byte 2 flags overweight (0x01), negative (0x02) or low power (0x03).
     */
    private void parseBodyScale(byte[] data) {

        if ((data[0] & 0xFF) == 0xFA) {
            isNegative = false;
            if ((data[1] & 0xFF) == 0x04) {
                // A live frame resets the shared counter so the next settled frame will be
                // reported.
                receiveNum = 0;
                // Overweight sends a null entity and skips the weight parse; low power sends a
                // null entity and returns at once.
                if ((data[2] & 0xFF) == 0x01) {
                    if (mBluetoothManagerListener != null)
                        mBluetoothManagerListener.onCharacteristicChanged(null, DATA_OVERWEIGHT);
                } else {
                    if ((data[2] & 0xFF) == 0x02) { //负数
                        //负数时,包含重量数据
                        isNegative = true;
                    } else if ((data[2] & 0xFF) == 0x03) {  //LO
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onCharacteristicChanged(null, DATA_LOWPOWER);
                        return;
                    }
                    Map<String, Object> map = BLEMessage.getMessage(data, 4);
                    // hasSaved is cleared here but this parser does not set it; for the body scale
                    // the once-per-settle rule comes from receiveNum.
                    if(hasSaved)
                        hasSaved=false;
                    float weightHight = 0f;
                    String hightUnit = (String) map.get("hightUnit");
                    String lowUnit = (String) map.get("lowUnit");
                    String units = hightUnit + lowUnit;
                    // Units are concatenated as in the food parser; st and lb give stlb, the only
                    // unit read with a high part, so for kg weightHight is 0.
                    if (units.equals("stlb")) {
                        String weightHighs = (String) map.get("weightHigh");
                        weightHight = Float.parseFloat(weightHighs);

                    }
                    String weightlows = (String) map.get("weightLow");
                    float weightLow = Float.parseFloat(weightlows);
                    BodyScaleEntity scaleData = new BodyScaleEntity(weightHight, weightLow, units);
                    // Live readings go out as DATA_STABILITY and negative ones as DATA_NEGATIVE.
                    if (isNegative) {
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onCharacteristicChanged(scaleData, DATA_NEGATIVE);
                    } else {
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onCharacteristicChanged(scaleData, DATA_STABILITY);
                    }
                }
            } else if ((data[1] & 0xFF) == 0x05) {
                // Overweight and low-power settled frames are reported each time they arrive,
                // while a weight is reported only when receiveNum reaches 1: frames 04, 05, 05
                // give counts 0, 1, 2 and one DATA_TEMPORARY callback.
                if (!hasSaved) {
                    if ((data[2] & 0xFF) == 0x01) {
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onCharacteristicChanged(null, DATA_OVERWEIGHT);
                    } else {
                        if ((data[2] & 0xFF) == 0x02) { //负数
                            //负数时,包含重量数据
                            isNegative = true;
                        } else if ((data[2] & 0xFF) == 0x03) {  //LO
                            if (mBluetoothManagerListener != null)
                                mBluetoothManagerListener.onCharacteristicChanged(null, DATA_LOWPOWER);
                            return;
                        }
                        receiveNum++;
                        if (receiveNum == 1) {
                            float weightHight = 0f;
                            Map<String, Object> map = BLEMessage.getMessage(data, 4);
                            String hightUnit = (String) map.get("hightUnit");
                            String lowUnit = (String) map.get("lowUnit");
                            String units = hightUnit + lowUnit;
                            if (units.equals("stlb")) {
                                String weightHighs = (String) map.get("weightHigh");
                                weightHight = Float.parseFloat(weightHighs);

                            }
                            String weightlows = (String) map.get("weightLow");
                            float weightLow = Float.parseFloat(weightlows);
                            BodyScaleEntity scaleData = new BodyScaleEntity(weightHight, weightLow, units);
                            if (isNegative) {
                                if (mBluetoothManagerListener != null)
                                    mBluetoothManagerListener.onCharacteristicChanged(scaleData, DATA_NEGATIVE);
                            } else {
                                if (mBluetoothManagerListener != null)
                                    mBluetoothManagerListener.onCharacteristicChanged(scaleData, DATA_TEMPORARY);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Binder handed to clients that bind in the same process; getService returns the service
     * object the binder belongs to.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * Subscribes in two steps: registering locally so change callbacks are delivered, then writing
     * the Client Characteristic Configuration descriptor (0x2902) so the device starts sending.
     * Without the descriptor only the local registration is made.
     */
    private void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

        if (clientConfig != null) {
            if (enabled) {
                clientConfig
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                Log.e(TAG, "setCharacteristicNotification ");
            } else {
                clientConfig
                        .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            // writeDescriptor queues the GATT write; its outcome is not tracked, as
            // onDescriptorWrite is not overridden.
            mBluetoothGatt.writeDescriptor(clientConfig);
        }
    }

    /**
     * Resolves the service and characteristic UUID strings on the current GATT client. A missing
     * service disconnects, a missing characteristic does nothing, and with no client nothing
     * happens.
     */
    private void setCharacteristicNotification(String service, String charac,
                                               boolean enabled) {
        Log.e(TAG, "setCharacteristicNotification(String service, String charac)" + enabled);
        if (mBluetoothGatt != null) {
            BluetoothGattService ser = mBluetoothGatt.getService(UUID
                    .fromString(service));
            if (ser != null) {

                Log.e(TAG, "BluetoothGattService!= null");
                BluetoothGattCharacteristic characteristic = ser
                        .getCharacteristic(UUID.fromString(charac));
                // 如果有charac则设置通知
                if (characteristic != null) {
                    Log.e(TAG, "BluetoothGattCharacteristic");
                    setCharacteristicNotification(characteristic, enabled);
                }
            } else {
                disconnect();
            }
        }
    }

    /**
     * 写数据到指定服务特征值
     */
    private boolean writeCharacteristic(String charac, byte[] data) {
        // Stays false unless a matching characteristic was found and its write was queued.
        boolean isSuccess = false;
        // Read once: close() on the binder thread may null the field while this runs.
        BluetoothGatt gatt = mBluetoothGatt;
        // do/while(false) gives the precondition a break target; a match returns from inside the
        // loops.
        do {
            if (gatt == null || !isBLEConnect()) {
                break;
            }

            // Searches every service for the first characteristic whose UUID string equals charac;
            // UUID.toString is lowercase, so charac must be passed in lowercase form, as the
            // callers do.
            for (BluetoothGattService ser : gatt.getServices()) {

                for (BluetoothGattCharacteristic characteristic : ser
                        .getCharacteristics()) {
                    if (characteristic.getUuid().toString().equals(charac)) {
                        // Write-without-response is chosen, and the value is stored on the
                        // characteristic before the write call sends it.
                        characteristic
                                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        characteristic.setValue(data);// 先对characteristic操作
                        isSuccess = gatt
                                .writeCharacteristic(characteristic);
                        // Returns whether the write was queued; completion arrives later in
                        // onCharacteristicWrite.
                        return isSuccess;
                    }
                }
            }
        } while (false);
        return isSuccess;
    }

    /**
     * Only requests a disconnect; resources are released by close(), which the disconnected branch
     * of the GATT callback calls.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    public boolean isBLEConnect() {
        return isBLEConnect;
    }

    /**
     * Releases the GATT client and clears the field and connected flag; with no client the call
     * does nothing. connect calls it before opening a client for a new address.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            isBLEConnect = false;
            Log.e(TAG, "mBluetoothGatt = null");
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // 设备旧的蓝牙ID
    private String mBluetoothDeviceAddress;
    /**
     * Remote device built for the last new connection.
     */
    private BluetoothDevice mBluetoothDevice;
    /**
     * The one GATT client: set by connect, used by discovery, notification setup and writes, and
     * nulled by close.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager mBluetoothManager;
    /**
     * Obtained in initialize; scanning, connecting and notification setup check it before acting.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Returned from onBind for every binding.
     */
    private final IBinder mBinder = new LocalBinder();


    @Override
    public void onCreate() {

        super.onCreate();
        Log.d(TAG, "onCreate()...");
    }

    /**
     * Only logs; the superclass decides the restart mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand()...");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Must run before scanning or connecting, since those check mBluetoothAdapter. The manager is
     * fetched once and kept while the adapter is read on each call; true is returned whenever an
     * adapter exists, even if the radio could not be switched on.
     */
    public boolean initialize(Context context) {
        mContext = context;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }else{
            // The result is not returned; it lands in the isBLEOpen field that startScan reads.
            isBLEOpen();
            Log.e(TAG, "initialize a BluetoothAdapter.");
            return true;
        }
    }

    /**
     * 判断蓝牙是否打开，没有打开则尝试打开
     */
    private boolean isBLEOpen() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        // Refreshes the flag from the adapter; if the radio is off, enable() is asked to switch it
        // on, and its result, which says whether switching on was started, becomes the flag.
        isBLEOpen = mBluetoothAdapter.isEnabled();

        if (!isBLEOpen) {
            isBLEOpen = mBluetoothAdapter.enable();
        }
        return isBLEOpen;

    }

    /**
     * Handler() binds to the Looper of the thread that builds this object; scan timeouts and
     * resends run there.
     */
    private  Handler mHandler = new Handler();
    /**
     * True from scan start until stopScan or the timeout; the timeout acts only while it is set.
     */
    private boolean mScanning; //是否进行搜索设备
    /**
     * Kept so a newer scan or stopScan can cancel the pending timeout.
     */
    private Runnable mScanTimeout; // the pending timeout of startScan



    /**
     * SCAN_TIME is in milliseconds, as postDelayed takes; startScan(2, 10000) reports advertisers
     * of type 2 and stops after 10 s with onScanFinish unless stopScan comes first.
     */
    public void startScan(int scanType, long SCAN_TIME) {
        if(!isBLEOpen){
            if(mBluetoothManagerListener!=null){
                mBluetoothManagerListener.onScanFail();
            }
        }else {
            if (mBluetoothAdapter != null ) {
                // The timeout is posted before the scan starts, replacing any earlier one. It stops
                // the scan and reports onScanFinish only if mScanning is still set.
                removeScanTimeout();
                mHandler.postDelayed(mScanTimeout = new Runnable() {
                    @Override
                    public void run() {
                        if (mScanning) {
                            mScanning = false;
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            if (mBluetoothManagerListener != null)
                                mBluetoothManagerListener.onScanFinish();
                        }
                    }
                }, SCAN_TIME);
                mScanning = true;
                // scanType is stored before startLeScan so the scan callback filters against the
                // new type from the first result; it stays in force afterwards for the parsers and
                // commands of the connected device.
                BluetoothService.this.scanType = scanType;
                //开始搜索设备
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * 开启长时间扫描
     */
    public void startLongScan(int scanType) {
        if(!isBLEOpen){
            if(mBluetoothManagerListener!=null){
                mBluetoothManagerListener.onScanFail();
            }
        }else {
            if (mBluetoothAdapter != null ) {
                // Cancels a timeout left by startScan so it cannot end this scan, which runs until
                // stopScan.
                removeScanTimeout();
                mScanning = true;
                BluetoothService.this.scanType = scanType;
                //开始搜索设备
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }

    }

    /**
     * Stops without calling onScanFinish, and cancels the pending timeout so it cannot fire later.
     */
    public void stopScan() {
        if (mBluetoothAdapter != null ) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
            removeScanTimeout();
        }

    }

    /**
     * mScanTimeout is not cleared after use; removing a runnable that already ran has no effect.
     */
    private void removeScanTimeout() {
        if (mScanTimeout != null) {
            mHandler.removeCallbacks(mScanTimeout);
        }
    }

    /**
     * Decodes each advertising record through BLEMessage.parseData and getDeviceType and forwards
     * only devices whose type equals scanType.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     byte[] scanRecord) {

                    ParsedAd parsedAd = BLEMessage.parseData(scanRecord);
                    int decType = BLEMessage.getDeviceType(parsedAd.getData());
                    Log.d(TAG, "deviceType" + decType);
                    if (decType == scanType) { //符合搜索设备类型
                        if (mBluetoothManagerListener != null)
                            mBluetoothManagerListener.onLeScan(device, rssi);
                    }

                }
            };

    //连接设备
    public boolean connect(BluetoothDevice device) {
        // device must be non-null; getAddress is called before any check.
        String address = device.getAddress();
        if (mBluetoothAdapter == null || address == null || address.isEmpty()) {
            return false;
        }
        // 判断蓝牙地址是否存在
        if (mBluetoothDeviceAddress != null
                && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // Same address with a live client: the existing client is asked to reconnect, and a
            // refused request makes connect return false.
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (!mBluetoothGatt.connect()) {
                return false;
            }
        } else {// 如果不存在在获取蓝牙ID
            // A GATT client still open for another device is closed first, so its later
            // disconnect callback cannot close the new one.
            close();
            // getRemoteDevice builds the device object from the address string.
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
            if (mBluetoothDevice == null) {
                Log.e(TAG, "device of null");
                return false;
            }
            // autoConnect false requests a direct connection; progress is reported through
            // mGattCallback.
            mBluetoothGatt = mBluetoothDevice.connectGatt(this, false,
                    mGattCallback);
            Log.d(TAG, "Trying to create a new connection.");
            // Remembered so the next connect to the same address takes the reuse branch.
            mBluetoothDeviceAddress = address;

        }
        // true means a connection was requested, not established; onConnected reports the link.
        return true;

    }


    /**
     * 同步单位
     */
    public void syncUnit(String unit) {
        // Sends nothing when checkState returns true. The command layout depends on scanType, and
        // type 3 sends nothing.
        if(!checkState()){
        if(scanType==1){
                // Type 1 frame: 0x82, unit code, 0x00, with kg, lb and stlb giving codes 1, 2 and
                // 3; another non-empty unit is sent with code 0, since the array starts zeroed.
                byte[] bytes = new byte[3];
                bytes[0] = (byte) 0x82;
                bytes[2] = (byte) 0x00;
                if (unit != null) {
                    if (unit.equals("kg")) {
                        bytes[1] = (byte) 0x01;
                    } else if (unit.equals("lb")) {
                        bytes[1] = (byte) 0x02;
                    } else if (unit.equals("stlb")) {
                        bytes[1] = (byte) 0x03;
                    }
                }
                // A null or empty unit sends nothing and leaves isSyncUnit false; the flag is set
                // even when writeCharacteristic returns false.
                if (unit != null && !unit.isEmpty()) {
                    writeCharacteristic("0000ffc1-0000-1000-8000-00805f9b34fb", bytes);
                    isSyncUnit=true;
                }
        }else if(scanType==0){
            // Types 0 and 2 share a 20-byte frame FA 02 01, then the unit code, then zeros;
            // syncUnit("lb") on type 0 gives FA 02 01 01 followed by sixteen zeros.
            byte[] bytes = new byte[20];
            bytes[0] = (byte) 0xFA;
            bytes[1] = (byte) 0x02;
            bytes[2] = (byte) 0x01;
            if (unit != null) {
                if (unit.equals("kg")) {
                    bytes[3] = (byte) 0x00;
                } else if (unit.equals("lb")) {
                    bytes[3] = (byte) 0x01;
                } else if (unit.equals("stlb")) {
                    bytes[3] = (byte) 0x02;
                } else if (unit.equals("jin")) {
                    // jin changes byte 1 to 0x07 instead of setting a unit code, leaving byte 3 at
                    // 0x00.
                    bytes[1] = (byte) 0x07;
                }
            }
            if (unit != null && !unit.isEmpty()) {
                writeCharacteristic("0000fff2-0000-1000-8000-00805f9b34fb", bytes);
                isSyncUnit=true;
            }
        }else if(scanType==2){
            // Food-scale unit codes go in byte 3: g 3, ml 4, oz 5, lboz 6; lboz matches the unit
            // string the food parser reports.
            byte[] bytes = new byte[20];
            bytes[0] = (byte) 0xFA;
            bytes[1] = (byte) 0x02;
            bytes[2] = (byte) 0x01;
            if (unit != null) {
                if (unit.equals("g")) {
                    bytes[3] = (byte) 0x03;
                } else if (unit.equals("ml")) {
                    bytes[3] = (byte) 0x04;
                } else if (unit.equals("oz")) {
                    bytes[3] = (byte) 0x05;
                } else if (unit.equals("lboz")) {
                    bytes[3] = (byte) 0x06;
                }
            }
            if (unit != null && !unit.isEmpty()) {
                writeCharacteristic("0000fff2-0000-1000-8000-00805f9b34fb", bytes);
                isSyncUnit=true;
            }
        }
    }
}

    /**
     * 判断当前状态，蓝牙未打开或未连接时返回true
     */
    private boolean checkState() {
        // result starts true and becomes false only after both checks pass; do/while(false) lets
        // each failure break out after notifying the listener.
        boolean result = true;
        do {
            // The adapter is checked before the link, and isBLEOpen() may try to switch it on.
            if (!isBLEOpen()) {
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onCharacteristicWrite(BluetoothWriteDataState.NOT_OPEN_BLUETOOTH);
                break;
            }

            if (!isBLEConnect()) {
                if (mBluetoothManagerListener != null)
                    mBluetoothManagerListener.onCharacteristicWrite(BluetoothWriteDataState.NO_CONNECTED);
                break;
            }
            result = false;
        } while (false);

        return result;
    }

    /**
     * 写入个人生物信息
     */
    public void writePersonInfo(User user) {
        // user must be non-null once the state check passes, since its getters are called
        // directly.
        if (!checkState()) {
            mUser = user;
            int userID = user.getUserId();
            int gender = user.getGender();
            int age = user.getAge();
            int heigth = user.getHeight();
            // Each value is cast to one byte, keeping its low 8 bits: height 170 is sent as 0xAA
            // and userID 300 as 44 (300 − 256).
            byte[] bytes = {(byte) 0x83, (byte) userID, (byte) gender, (byte) age, (byte) heigth};
            // Written to ffc1 whatever the scanType, and the flag is set whatever the write call
            // returned.
            writeCharacteristic("0000ffc1-0000-1000-8000-00805f9b34fb", bytes);
            isWriteInfo = true;
            // Starts the resend loop, which keeps rewriting mUser until the acknowledgement clears
            // isWriteInfo or the link drops.
            mHandler.removeCallbacks(runnableReSend);
            // The first resend is due RETRYTIME, 1000 ms, later.
            mHandler.postDelayed(runnableReSend, RETRYTIME);
        }
    }


    /**
     * 食物电子称去皮
     */
    public void peel() {
        if (!checkState()) {
            // Peel frame: FA 03 followed by 18 zero bytes.
            byte[] bytes = new byte[20];
            bytes[0] = (byte) 0xFA;
            bytes[1] = (byte) 0x03;
            // Only the food scale (type 2) gets the frame written; isPeel is set for any type once
            // checkState passes.
            if(scanType == 2){
                writeCharacteristic("0000fff2-0000-1000-8000-00805f9b34fb",bytes);
            }
            isPeel=true;
        }

    }


}
