/*
 * Holds the server endpoints the app calls. Most values are paths that begin with a slash and name
 * no host, so a caller must join them to a base address before use. MOREAPP_INTERFACE and the
 * three DOWNLOAD_med values are complete http addresses and need no prefix. The paths fall under
 * several prefixes, /interface/, /newApi/, /mobile/ and /statistics/, so one base address must
 * serve all of them, and /statistics/setMobileKey lacks the .shtm ending most others carry. Every
 * field is public static final, so its text is copied into each user at compile time.
 */
package com.obdera.med.ebook.pad.app.config;

/**
 * Has only constants and no instance state, so nothing here needs an object of this class.
 */
public class IConstants {

    //登录接口
    public static final String LOGIN_INTERFACE = "/interface/login.php";

    //注册接口
    public static final String LOGIN_REGISTER = "/interface/register.php";

    //更多应用
    public static final String MOREAPP_INTERFACE = "http://manage.apps.example/analysisApi/getReccommendList.shtm";

    //专业类型列表
    public static final String MAJOR_TOPIC_INTERFACE = "/newApi/bookshop/getClassType.shtm";

    //书籍列表接口
    public static final String GET_BOOK_LIST_INTERFACE = "/newApi/bookshop/getBookInfoById.shtm";

    //选中书籍接口
    public static final String HASSELECTED_INTERFACE = "/newApi/bookshop/mergerOrderBook.shtm";

    //图书验证号接口
    public static final String BOOKVERIFY_INTERFACE = "/newApi/bookshop/rechargeCard.shtm";

    //图书签名
    public static final String SINGN_INTERFACE = "/newApi/bookshop/rechargeSign.shtm";

    //验证通过后，获得书籍列表
    public static final String BOOKCARDVALIDATE_LIST = "/newApi/bookshop/getEbookListByCard.shtm";

    //验证充值卡
    public static final String BOOKCARDVALIDATE = "/newApi/bookshop/checkCardReturn.shtm";

    //个人书架书籍列表接口
    public static final String BOOKSHELF_INTERFACE = "/newApi/bookshop/getUserOrderBook.shtm";

    //目录接口
    public static final String DIRECTORY_INTERFACE = "/newApi/bookshop/getEbookDirectory.shtm";

    //文件内容
    public static final String FILE_CONTENT_INTERFACE = "/newApi/bookshop/getFileContext.shtm";

    // 章节测试
    public static final String EXAM_CHAPTER_INTERFACE = "/newApi/bookshop/getEbookQuesByChapter.shtm";

    //电子书章节习题上传
    public static final String EXAM_QUES_UPLOAD_INTERFACE = "/mobile/bookshop/saveEBookQuesExercises.shtm";


    // 常考点
    public static final String EXAM_INTERFACE = "/newApi/bookshop/getEbookQues.shtm";

    //下载路径
    public static final String DOWNLOAD_PATH = "/newApi/bookshop/getdownEbookURL.shtm";

    //使用下载管理的下载，下载路径，第一个，陪你考，第二个，具体的下载路径，第三个：微课网。
    public static final String DOWNLOAD_med1 = "http://www.apps.example/android/med.apk";
    /**
     * These three are complete addresses used as given, with no base prefix, and follow the order
     * named in the comment above.
     */
    public static final String DOWNLOAD_med2 = "http://www.apps.example/android/med-mobileClass-phone.apk";
    public static final String DOWNLOAD_med3 = "http://www.apps.example/android/jijiao.apk";

    //订单接口
    public static final String ORDER_INTERFACE = "/newApi/bookshop/getOrderDetail.shtm";

    //问答列表接口
    public static final String FAQ_GET_LIST_INTERFACE = "/newApi/bookshop/faq/getQueListByUid.shtm";

    //获取未读回答数
    public static final String FAQ_GET_ANSWER_COUNT = "/newApi/bookshop/faq/getFaqCnt.shtm";

    //更新已读
    public static final String FAQ_UPDATE_READ_STATE = "/newApi/bookshop/faq/updateReadStaus.shtm";

    //删除问答
    public static final String FAQ_DELETE_INTERFACE = "/newApi/bookshop/faq/delFaq.shtm";

    //上传问题接口
    public static final String FAQ_UPLOAD_INTERFACE = "/newApi/bookshop/faq/saveEbookFaq.shtm";

    // 注册成功接口
    public final static String REGISTER_SUCCESS_INTERFACE = "/newApi/member/loginDisposApi.shtm";

    //智能调用银联支付宝
    public final static String OPEN_CASHPAY_INTERFACE = "/newApi/bookshop/cashPay.shtm";

    //支付宝回调接口
    public final static String PAY_RETURN_API = "/newApi/netpay/taobaoReturn.shtm";

    //银联接口
    public final static String FINDPAYNOTIFY = "/newApi/bookshop/unionpay/findPayNotify.shtm";

    /**
     * Sits under the same unionpay folder as FINDPAYNOTIFY, so moving that server folder changes
     * both paths.
     */
    public final static String YINLIAN_INTERFACE = "/newApi/bookshop/unionpay/unionPay.shtm";

    //电子书设置key
    public final static String BOOKKEY_INTERFACE = "/newApi/bookshop/getEbookKey.shtm";

    //设置课程设置key
    public final static String COURSE_SET_KEY_INTERFACE = "/statistics/setMobileKey";
}
