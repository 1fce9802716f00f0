/*
 * Holds app-wide constants for reaching the server, plus static, writable strings for health
 * figures; each figure starts as "0" and one copy is shared by every caller.
 */
package com.alvatix.laiyivens;

public class AppConfig {

    public static final String Base="http://app-server.example/";
    public static final String URL=Base+"API/Interface/";
    /**
     * API接口加密秘钥
     */
    public static final String AES_KEY = "";
    /**
     * 是否设置了健康信息0没有 1设置了
     */
    public static String IsSetInfo = "0";


    public static String weight = "0";
    public static String bmi = "0";
    public static String bodyfat = "0";
    public static String moisture = "0";

    public static String muscle = "0";

    public static String bone = "0";

    public static String bmr = "0";




}
