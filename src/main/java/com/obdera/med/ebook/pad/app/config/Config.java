/*
 * Integer codes, each a compile-time constant, so they can serve as switch case labels and are
 * copied into the code that uses them; a changed value takes effect there only after that code is
 * recompiled. Success and failure results come in pairs whose values differ by one, such as 33 and
 * 34.
 */
package com.obdera.med.ebook.pad.app.config;

public class Config {

    public static final int HAS_SAVE_SUCCESS = 16;  //已保存的书籍
    public static final int HAS_SAVE_FAULT = 17;        //已保存的书籍
    public static final int HAS_NET_SUCCESS = 18;       //个人书架
    public static final int HAS_NET_FAULT = 19;       //个人书架


    /**
     * Shares the value 500 with BOOKSHELF_KEY, so the two cannot appear as separate case labels in
     * one switch.
     */
    public static final int BOOKLIST_KEY = 500;
    /**
     * SHELFLIST and TOPICLIST are both 15, so a receiver comparing by value cannot tell them
     * apart.
     */
    public static final int SHELFLIST = 15;
    public static final int TOPICLIST = 15;
    public static final int MAJOR_SAVE_SUCCESS = 3;     //专业列表

    public static final int BOOK_GAIN_SUCCESS = 4;        //获取已选书籍
    public static final int BOOK_GAIN_FAULT = 5;          //获取已选书籍
    public static final int BOOK_SAVE_SUCCESS = 6;          //保存已选书籍
    public static final int BOOK_SAVE_FAULT = 7;            //保存已选书籍

    public static final int GO_VERIFT_CARD = 8;         //去购买前检验充值卡
    public static final int GO_BOOK_SHOPP = 9;          //去购买
    public static final int GO_BOOK_DETAIL = 10;          //去展开详情
    public static final int GO_BOOK_BUY = 11;           //购买图书
    public static final int GO_BOOK_DELETE = 12;        //删除图书


    public static final int BOOKSHELF_KEY = 500;

    public static final int DOWNLOAD_PATH_FAULT = 29;    //获取下载路径

    public static final int DOWNLOAD_INFO_SUCCESS = 30;  //获取下载信息成功
    public static final int DOWNLOAD_INFO_FAULT = 31;    //获取下载信息失败

    public static final int DIRECTORY_SUCCESS = 36; //获取中图目录成功
    public static final int DIRECTORY_FAULT = 37;    //获取中图目录失败

    public static final int USER_NO_SHOPINGBOOK = 38; //用户没购买过此书
    public static final int HAS_USER_SHOP_SUCCESS = 39; //用户购买过此书


    public static final int MAJOR_DATE_SUCCESS = 40;    //获取专业，主题列表信息成功


    public static final int ORDER_DIALOG_RETRY = 41;    //支付是否成功 是否重试
    public static final int ORDER_DIALOG_CLEAN=42;    //支付是否成功 是否清空

    /**
     * 404 sits apart from the small sequential codes, so it matches no other value in this class.
     */
    public static final int ONLINE_FAULT=404;


}
