/*
 * Lists what a write to the scale led to: three confirmed writes, or one of two reasons nothing
 * was sent.
 */
package com.gd123.bluetoothlibrary;

/**
 * Outcome of a write or of a write attempt, passed to
 * BluetoothService.BluetoothManagerListener.onCharacteristicWrite.
 */
public enum BluetoothWriteDataState {
    SYNC_UNIT_SUCCESS,//单位同步成功
    WRITE_PERSONINFO_SUCCESS,//用户信息已被秤确认(060000)
    PEEL_SUCCESS,//去皮成功
    NO_CONNECTED,//设备未连接,未写入
    NOT_OPEN_BLUETOOTH//蓝牙未打开,未写入
}
