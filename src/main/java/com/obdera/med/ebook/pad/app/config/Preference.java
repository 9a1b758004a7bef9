/*
 * Persists login state, user ids, update and request times, lead-page selections, selected book id
 * lists and e-reader settings as key/value pairs in the SharedPreferences object mSP inherited
 * from AppPreference. Callers reach it through getInstance, which builds one Preference on first
 * use and returns that same object afterwards, so all callers share one store. Each read method
 * returns the stored value for one key, or a fixed default when the key was never written. Each
 * write method opens an editor, puts one value and commits at once, so later reads through mSP see
 * it.
 */
package com.obdera.med.ebook.pad.app.config;

import android.content.SharedPreferences;

import com.obdera.frame.db.AppPreference;

/**
 * Extends AppPreference, which supplies mSP and declares readAppStartTime and writeAppStartTime,
 * both overridden below.
 */
public class Preference extends AppPreference {
    /**
     * Key strings under which values are stored; renaming one makes earlier saved values
     * unreachable, because reads then look up the new name and fall back to their defaults.
     */
    private static final String NAME = "name";
    private static final String UID = "uid";
    private static final String LAST_UID = "last_uid";
    private static final String IS_LOGIN = "is_login";
    private static final String SID = "sid";
    private static final String IS_EDIT_SETTING = "is_edit_setting";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String SAVE_PSW = "save_psw";
    /**
     * Created lazily by getInstance on its first call and reused after that.
     */
    protected static Preference INSTANCE;
    // 上次升级时间
    private static final String WHEN_UPDATE = "WhenUpdate";
    private static final String DOWNLOAD_SQL = "download_sql";

    /**
     * Unlike most keys, VERSION, START_TIME and END_TIME are not final, so reassigning one at run
     * time would point both its read and its write at a different key name.
     */
    private static String VERSION = "version";

    private static final String APP_FIRST_START = "app_first_start";
    private static String START_TIME = "START_TIME";
    private static String END_TIME = "END_TIME";

    // APP
    private static final String APP_START_TIME = "app_start_time";
    private static final String APP_USE_TIME = "app_use_time";

    private static final String LEAD_TOPIC_IDS = "lead_topic_ids";

    private static final String LEAD_MAJOR_ID = "lead_major_id";

    private static final String HAS_BOOK = "hasBook";

    private static final String READ_DATA_SYNC = "read_data_sync";

    private static final String LAST_UPLOAD_TIME = "last_upload_time";

    private static final String READ_NIGHTMODEL = "nightModel";

    private static final String READ_BRIGHTNESS = "Brightness";

    private static final String READ_THEME = "ReadTheme";

    private static final String READ_TEXT_SIZE = "ReadTextSize";

    private static final String READ_TEXT_STYLE = "ReadTextStyle";

    private static final String READ_LINE_SPACING = "LineSpacing";

    private static final String READ_TIME_OUT = "ReadTimeOut";

    private static final String REST_REMINDER = "RestReminder";

    private static final String MODEL_OF_TURN_PAGE = "ModelOfTurnPage";

    private static final String VOLUME_BTN_TURN_PAGE = "VolumeBtnTurnPage";

    private static final String EXAM_COUNT = "ExamCount";

    private static final String OPEN_DATA_SYNC = "opendatasync";

    private static final String DISTURB_CHECK = "readDisturbCheck";

    private static final String MoreApp_TIME = "MoreAppTime";

    public static Preference getInstance() {
        if (null == INSTANCE)
            INSTANCE = new Preference();
        return INSTANCE;
    }

    /**
     * app 第一次启动
     *
     * @return
     */
    public boolean isAppFirstStart() {
        // Defaults to true, so a fresh install reads true until writeAppFirstStart(false) is
        // stored.
        return mSP.getBoolean(APP_FIRST_START, true);
    }

    public void writeAppFirstStart(boolean isFirstStart) {
        // Every writer here follows this pattern: edit, put one key, commit. commit writes to disk
        // synchronously on the calling thread, and its boolean result is ignored.
        SharedPreferences.Editor localEditor = mSP.edit();
        localEditor.putBoolean(APP_FIRST_START, isFirstStart);
        localEditor.commit();
    }

    /**
     * 读取UID
     *
     * @return
     */
    public String readUID() {
        // Returns an empty string until writeUID has stored a value.
        return this.mSP.getString(UID, "");
    }

    /**
     * 写入UID
     *
     * @param uid
     */
    public void writeUID(String uid) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(UID, uid);
        editor.commit();
    }

    /**
     * 读取UID
     *
     * @return
     */
    public String readLastUID() {
        // LAST_UID is a separate key from UID, so writeUID never changes it; each is updated only
        // through its own writer.
        return this.mSP.getString(LAST_UID, "");
    }

    /**
     * 写入UID
     *
     * @param uid
     */
    public void writeLastUID(String uid) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(LAST_UID, uid);
        editor.commit();
    }

    /**
     * 读取name
     *
     * @return
     */
    public String readUserName() {
        return this.mSP.getString(NAME, "");
    }

    /**
     * 写入name
     *
     * @param name
     */
    public void writeUserName(String name) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(NAME, name);
        editor.commit();
    }

    /**
     * 读登录状态
     *
     * @return
     */
    public boolean readIsLogin() {
        // Defaults to false, so a fresh install reads as not logged in.
        return this.mSP.getBoolean(IS_LOGIN, false);
    }

    /**
     * 写登录状态
     *
     * @param isLogin
     */
    public void writeIsLogin(boolean isLogin) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putBoolean(IS_LOGIN, isLogin);
        editor.commit();
    }

    /**
     * 读取SID
     *
     * @return
     */
    public String readSID() {
        return this.mSP.getString(SID, "");
    }

    /**
     * 写入SID
     *
     * @param sid
     */
    public void writeSID(String sid) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(SID, sid);
        editor.commit();
    }

    /**
     * 读取 开启密码设置
     *
     * @return
     */
    public boolean readSetting() {
        return this.mSP.getBoolean(IS_EDIT_SETTING, false);
    }

    /**
     * 读取是否开启自动登录
     *
     * @return
     */
    public boolean readAutoLogin() {
        return this.mSP.getBoolean(AUTO_LOGIN, false);
    }

    /**
     * 读取是否开启保存密码
     *
     * @return
     */
    public boolean readSavePsw() {
        // Defaults to true, unlike readAutoLogin, so saving the password stays on until
        // writeSavePsw(false) is stored.
        return this.mSP.getBoolean(SAVE_PSW, true);
    }

    /**
     * 写入保存密码
     *
     * @param save_psw
     */
    public void writeSavePsw(boolean save_psw) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putBoolean(SAVE_PSW, save_psw);
        editor.commit();
    }

    /**
     * 写入自动登录
     *
     * @param isAutoLogin
     */
    public void writeAutoLogin(boolean isAutoLogin) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putBoolean(AUTO_LOGIN, isAutoLogin);
        editor.commit();
    }

    public int readDownloadSql() {
        // Returns 0 until writeDownloadSql stores a number.
        return this.mSP.getInt(DOWNLOAD_SQL, 0);
    }

    public void writeDownloadSql(int downloadSql) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(DOWNLOAD_SQL, downloadSql);
        editor.commit();
    }

    /**
     * 读取上次升级时间
     *
     * @return
     */
    public String readWhenUpdate() {
        // Falls back to a fixed date text when nothing was written; the value is returned as
        // stored text and is not parsed here.
        return this.mSP.getString(WHEN_UPDATE, "2013-04-01");
    }

    /**
     * 写入上次升级时间
     *
     * @param when
     */
    public void writeWhenUpdate(String when) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(WHEN_UPDATE, when);
        editor.commit();
    }

    /**
     * 写入对应账号最新的版本
     *
     * @param version
     */
    public void writeVersion(int version) {
        SharedPreferences.Editor editor = this.mSP.edit();
        // VERSION is stored as an int, so reading that key with getString would throw
        // ClassCastException; read and write types must stay matched.
        editor.putInt(VERSION, version);
        editor.commit();
    }

    /**
     * 读取对应账号最新的版本
     *
     * @return version
     */
    public int readVersion() {
        return this.mSP.getInt(VERSION, 0);
    }

    /**
     * 写入开始请求时间
     *
     * @param when
     */
    public void writeStartTime(String when) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(START_TIME, when);
        editor.commit();
    }

    /**
     * 读取开始请求时间
     *
     * @return
     */
    public String readStartTime() {
        // START_TIME and END_TIME each fall back to their own fixed date text, so an unset range
        // still yields two distinct strings.
        return this.mSP.getString(START_TIME, "2013-07-01");
    }

    /**
     * 写入结束请求时间
     *
     * @param when
     */
    public void writeEndTime(String when) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(END_TIME, when);
        editor.commit();
    }

    /**
     * 读取结束请求时间
     *
     * @return
     */
    public String readEndTime() {
        return this.mSP.getString(END_TIME, "2013-08-01");
    }

    /**
     * APP 启动时间
     *
     * @return
     */
    @Override
    public long readAppStartTime() {
        // Overrides the AppPreference method and returns 0 until writeAppStartTime stores a value.
        return this.mSP.getLong(APP_START_TIME, 0);
    }

    /**
     * APP 使用时常
     *
     * @return
     */
    public long readAppUseTime() {
        // Returns 0 until writeAppUseTime stores a value.
        return this.mSP.getLong(APP_USE_TIME, 0);
    }

    /**
     * Because of this override, calls made through an AppPreference reference land here and write
     * APP_START_TIME.
     */
    @Override
    public void writeAppStartTime(long value) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putLong(APP_START_TIME, value);
        editor.commit();
    }

    /**
     * Overwrites the stored total rather than adding to it, so to accumulate time a caller must
     * read, add and write back.
     */
    public void writeAppUseTime(long value) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putLong(APP_USE_TIME, value);
        editor.commit();
    }

    /**
     * 写入中图法主题ids
     *
     * @param ids
     */
    public void writeTopicids(String ids) {
        // Stores the ids as one string exactly as given; nothing is split or checked here, so the
        // caller sets the separator format.
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(LEAD_TOPIC_IDS, ids);
        editor.commit();

    }

    /**
     * 读取中图法主题ids
     *
     * @return
     */
    public String readTopicids() {
        return this.mSP.getString(LEAD_TOPIC_IDS, "");
    }

    /**
     * 写入专业id
     *
     * @param ids
     */
    public void writeMajorid(String ids) {
        // Like writeTopicids, keeps the text unchanged under its own key, LEAD_MAJOR_ID.
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(LEAD_MAJOR_ID, ids);
        editor.commit();

    }

    /**
     * 读取专业id
     *
     * @return
     */
    public String readMajorid() {
        return this.mSP.getString(LEAD_MAJOR_ID, "");
    }

    /**
     * 读取已选择的书籍ids
     *
     * @return
     */
    public String readSelectBookIds() {
        // The key is an inline literal rather than a constant, so readSelectBookIds and
        // writeSelectBookIds stay paired only while both literals match.
        return this.mSP.getString("selected_book_ids", "");
    }

    /**
     * 写入已选择的书籍ids
     */
    public void writeSelectBookIds(String bookIds) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString("selected_book_ids", bookIds);
        editor.commit();
    }

    /**
     * 计入所选择的网络书籍ids
     */
    public void writeSelectBookIdsOnNet(String bookIds) {
        // Uses a different key from writeSelectBookIds, so local and network selections are stored
        // independently.
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString("selected_book_ids_on_net", bookIds);
        editor.commit();
    }

    /**
     * 读取已选择的网络书籍ids
     *
     * @return
     */

    public String readSelectBookIdsOnNet() {
        return this.mSP.getString("selected_book_ids_on_net", "");
    }

    /**
     * 读取准备删除的书籍ids
     *
     * @return
     */
    public String readSelectBookIds2delete() {
        // Also an inline literal key; it must match the one in writeSelectBookIds2delete or reads
        // return the empty default.
        return this.mSP.getString("selected_book_to_delete", "");
    }

    /**
     * 写入准备删除的书籍ids
     */
    public void writeSelectBookIds2delete(String bookIds) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString("selected_book_to_delete", bookIds);
        editor.commit();
    }

    /**
     * 选中书籍操作
     * 写入 true 选中，false 没选中/取消选中
     *
     * @param bookHas
     */
    public void writeHasBook(boolean bookHas) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putBoolean(HAS_BOOK, bookHas);
        editor.commit();
    }

    public Boolean readHasBook() {
        // getBoolean returns a primitive that is boxed into Boolean here, so the result is never
        // null.
        return this.mSP.getBoolean(HAS_BOOK, false);
    }

    public void writeReadDataSync(boolean readDataSync) {
        SharedPreferences.Editor editor = this.mSP.edit();
        // READ_DATA_SYNC is a different key from OPEN_DATA_SYNC, used by writeDataSync, and the
        // defaults differ: false here, true there.
        editor.putBoolean(READ_DATA_SYNC, readDataSync);
        editor.commit();
    }

    public boolean readReadDataSync() {
        return this.mSP.getBoolean(READ_DATA_SYNC, false);
    }

    /**
     * 上次上传时间
     */
    public String readLastUploadTime() {
        // Returns an empty string until writeLastUploadTime stores a value; the text is kept as
        // the caller formats it.
        return this.mSP.getString(LAST_UPLOAD_TIME, "");
    }

    public void writeLastUploadTime(String date) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(LAST_UPLOAD_TIME, date);
        editor.commit();
    }

    /**
     * 获取阅读器夜间模式
     *
     * @return
     */
    public boolean readReadNightModel() {
        return this.mSP.getBoolean(READ_NIGHTMODEL, false);
    }

    public void writeReadNightModel(boolean isNightModel) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putBoolean(READ_NIGHTMODEL, isNightModel);
        editor.commit();
    }

    /**
     * 获取阅读亮度
     *
     * @return
     */
    public int readReadBrightness() {
        // Defaults to 50 until a brightness is written; no range check is applied on read or
        // write.
        return this.mSP.getInt(READ_BRIGHTNESS, 50);
    }

    public void writeReadBrightness(int readBrightness) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(READ_BRIGHTNESS, readBrightness);
        editor.commit();
    }

    /**
     * 阅读器主题
     *
     * @return
     */
    public int readReadTheme() {
        // Defaults to 0 until writeReadTheme stores another number.
        return this.mSP.getInt(READ_THEME, 0);
    }

    public void writeReadTheme(int readTheme) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(READ_THEME, readTheme);
        editor.commit();
    }

    /**
     * 阅读器字体大小
     *
     * @return
     */
    public int readReadTextSize() {
        // Defaults to 25; the stored number is returned unchanged, with no scaling here.
        return this.mSP.getInt(READ_TEXT_SIZE, 25);
    }

    public void writeReadTextSize(int readTextSize) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(READ_TEXT_SIZE, readTextSize);
        editor.commit();
    }

    /**
     * 阅读器字体样式
     *
     * @return
     */
    public int readReadTextStyle() {
        // Defaults to 1 until writeReadTextStyle stores another number.
        return this.mSP.getInt(READ_TEXT_STYLE, 1);
    }

    public void writeReadTextStyle(int readTextStyle) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(READ_TEXT_STYLE, readTextStyle);
        editor.commit();
    }

    /**
     * 阅读器行间距
     *
     * @return
     */
    public int readReadLineSpacing() {
        // Defaults to 80 until writeReadLineSpacing stores another value.
        return this.mSP.getInt(READ_LINE_SPACING, 80);
    }

    public void writeReadLineSpacing(int readLineSpacing) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(READ_LINE_SPACING, readLineSpacing);
        editor.commit();
    }

    /**
     * 阅读器自动翻页
     *
     * @return
     */
    public int readReadTimeOut() {
        // Defaults to 3 until writeReadTimeOut stores another value.
        return this.mSP.getInt(READ_TIME_OUT, 3);
    }

    public void writeReadTimeOut(int readTimeOut) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(READ_TIME_OUT, readTimeOut);
        editor.commit();
    }

    /**
     * 阅读器休息提醒
     *
     * @return
     */
    public int readRestReminder() {
        // Defaults to 1 until writeRestReminder stores another value.
        return this.mSP.getInt(REST_REMINDER, 1);
    }

    public void writeRestReminder(int restReminder) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(REST_REMINDER, restReminder);
        editor.commit();
    }

    /**
     * 阅读器翻页模式
     *
     * @return
     */
    public int readModelOfTurnPage() {
        // Defaults to 2 until writeModelOfTurnPage stores another value.
        return this.mSP.getInt(MODEL_OF_TURN_PAGE, 2);
    }

    public void writeModelOfTurnPage(int model) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(MODEL_OF_TURN_PAGE, model);
        editor.commit();
    }

    /**
     * 阅读器音量键翻页
     *
     * @return
     */
    public boolean readVolumeBtnTurnPage() {
        // Defaults to true, so volume-key page turning is on for a fresh install.
        return this.mSP.getBoolean(VOLUME_BTN_TURN_PAGE, true);
    }

    public void writeVolumeBtnTurnPage(boolean volumeBtnTurnPage) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putBoolean(VOLUME_BTN_TURN_PAGE, volumeBtnTurnPage);
        editor.commit();
    }

    /**
     * 获取ExamCount
     *
     * @return
     */
    public int readExamCount() {
        // Returns 0 until writeExamCount stores a count; the writer replaces the count and does
        // not add to it.
        return this.mSP.getInt(EXAM_COUNT, 0);
    }

    /**
     * 写入ExamCount
     */
    public void writeExamCount(int num) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putInt(EXAM_COUNT, num);
        editor.commit();
    }

    /**
     * 写OPENDATASYNC
     */
    public void writeDataSync(boolean b) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putBoolean(OPEN_DATA_SYNC, b);
        editor.commit();
    }

    /**
     * 读OPENDATASYNC
     */
    public boolean readDataSync() {
        // Defaults to true, the opposite of the readReadDataSync default.
        return this.mSP.getBoolean(OPEN_DATA_SYNC, true);
    }

    /**
     * 免打扰
     */
    public boolean readDisturbCheck() {
        // Defaults to false until writeDisturbCheck stores true.
        return this.mSP.getBoolean(DISTURB_CHECK, false);
    }

    public void writeDisturbCheck(boolean b) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putBoolean(DISTURB_CHECK, b);
        editor.commit();
    }

    public String readMoreAppTime() {
        // Returns an empty string until writeMoreAppTime has stored a time; the text is kept
        // exactly as the caller formats it.
        return this.mSP.getString(MoreApp_TIME, "");
    }

    public void writeMoreAppTime(String time) {
        SharedPreferences.Editor editor = this.mSP.edit();
        editor.putString(MoreApp_TIME, time);
        editor.commit();
    }
}
