/*
 * Holds a settable device id field and fixed settings for a payment plugin.
 */
package com.obdera.med.ebook.pad.app.config;

public class Constants {

    /**
     * Not final and never assigned here, so it stays null until some code sets it.
     */
    public static String ANDROID_ID;

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // 支付宝支付参数
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // 支付宝插件安装包名
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

    // 支付宝服务器地址
    public static final String server_url = "https://msp.alipay.com/x.htm";

}
