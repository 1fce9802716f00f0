/*
 * Holds one person's id, age, gender and height, fixed in the constructor and read through getters
 * when the person info is written to the fat scale. Gender and height follow the codes in the
 * field comments.
 */
package com.gd123.bluetoothlibrary.entity;

/**
 * Person info written to the fat scale by BluetoothService.writePersonInfo as the frame
 * 83 userId gender age height. Each value goes out as a single byte.
 */
public class User {

    private int userId;
    private int age;
    private int gender;//性别 0 女 1 男
    private int height;//身高 cm

    public User(int userId, int age, int gender, int height) {
        this.userId = userId;
        this.age = age;
        this.gender = gender;
        this.height = height;
    }

    public int getUserId() {
        return userId;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }
}
