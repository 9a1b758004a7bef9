/*
 * Runs an Alipay payment through background threads and one handler. pay() starts a thread that
 * calls the caller's IAliPay.getSign with the handler. The caller posts either a success message
 * with the order string or a failure message. A success with a non-empty string leads to alipay(),
 * which runs PayTask.pay on another thread and posts the raw result back. The handler parses that
 * result and reports through AliPayerCallback on the looper chosen in the constructor.
 */
package com.obdera.pay.v2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 阿里支付的封装类
 * <p>
 * 使用步骤: 一 实现接口IAliPay 1.实现getSign()方法，在方法中通过eventHandler的回调方法，发送通知给msg回调方法
 * </p>
 * <p>
 * 二 在属于activity或fragment内部调用pay方法开启支付流程
 * </p>
 * <p>
 * 三 设置AliPayerCallback方法的实现类，对支付成功，失败和取消时的动作进行处理
 * </p>
 */
public class AliPayer {
    private static final String TAG = "AliPayer";

    /**
     * Passed to each PayTask and used as the Toast context for the account check.
     */
    private Activity activity;
    private EventHandler mEventHandler;
    /**
     * Supplied by the caller; pay() does nothing when it is null.
     */
    private IAliPay iAliPay;
    /**
     * Read each time a message is handled, so a callback set later still receives results that are
     * pending; while it is null, outcomes are not reported.
     */
    private AliPayerCallback callback;

    /**
     * Codes 1 and 2 differ from the IAliPay codes 10 and 11, so a single switch in handleMessage
     * can tell all four message kinds apart.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * 
     * 由用户重写
     * <ul>
     * <li>实现getSign()方法，获取签名和orderInfo后调用EventHandler的sendMessage回调
     * <li>注意要在多线程中调用
     * <li>可以利用便利方法:sendSucMsg(String orderInfo),sendFalMsg()获取orderInfo
     * </ul>
     */
    public interface IAliPay {
        public static final int GET_SIGN_FAL = 10;
        public static final int GET_SIGN_SUC = 11;

        /**
         * Runs on the thread started by pay(); if the implementation calls neither sendSucMsg nor
         * sendFalMsg, no callback fires.
         */
        void getSign(EventHandler eventHandler);
    }

    public interface AliPayerCallback {
        /**
         * 支付成功时的调用
         */
        void onAliPaySuccess();

        /**
         * 支付失败时调用
         */
        void onAliPayFailure();

        /**
         * 中途取消安装支付控件时调用
         */
        void onCancelInstall();

    }

    public AliPayer(Activity activity, IAliPay iAliPay) {
        this.activity = activity;
        this.iAliPay = iAliPay;
        // 获取循环消息的looper
        Looper looper = Looper.myLooper();

        // myLooper() is null on a plain worker thread without a prepared looper, so the main
        // looper is used instead and callbacks arrive on the UI thread.
        if (looper != null) {
            // 取出当前线程的looper传递进handler当中，handler就在当前线程工作
            mEventHandler = new EventHandler(this, looper);
        } else {
            // 如果handler初始化时looper为空，使用主线程的looper
            looper = Looper.getMainLooper();
            if (looper != null)
                mEventHandler = new EventHandler(this, looper);
            else {
                // 这种情况不应该发生，主线程的looper不可能为空
                mEventHandler = null;
            }
        }
    }

    /**
     * A non-static inner class, so it reads the enclosing AliPayer's callback and activity
     * directly.
     */
    public final class EventHandler extends Handler {
        private AliPayer aliPayer;

        public EventHandler(AliPayer aliPayer, Looper looper) {
            super(looper);
            this.aliPayer = aliPayer;
        }

        /**
         * 提交成功获取到签名的回调成功方法
         * 
         * @param orderInfo
         *            AlipayOrderInfo
         */
        public void sendSucMsg(String orderInfo) {
            // Message.obtain takes a message from the shared pool instead of allocating one.
            Message msg = Message.obtain();
            msg.what = IAliPay.GET_SIGN_SUC;
            msg.obj = orderInfo;
            sendMessage(msg);
        }

        /**
         * 提交失败获取签名调用回调方法
         */
        public void sendFalMsg() {
            Message msg = Message.obtain();
            msg.what = IAliPay.GET_SIGN_FAL;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // For example, sendSucMsg("x") arrives as 11 and calls alipay("x"); the payment result
            // then comes back as 1.
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                Log.v(TAG, "解析result");
                // The raw string from PayTask.pay is parsed, and its status is compared as text.
                Result resultObj = new Result((String) msg.obj);
                String resultStatus = resultObj.resultStatus;

                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    Log.v(TAG, "成功");
                    if (callback != null) {
                        callback.onAliPaySuccess();
                    }
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Log.v(TAG, "失败");
                        if (callback != null) {
                            callback.onAliPayFailure();
                        }
                    } else {
                        Log.v(TAG, "取消");
                        if (callback != null) {
                            callback.onAliPayFailure();
                        }
                    }
                }
                break;
            }
            case SDK_CHECK_FLAG: {
                // Here msg.obj is the Boolean posted by checkHasAlipayAccount, so the toast shows
                // "true" or "false" after the label.
                Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case IAliPay.GET_SIGN_FAL: {
                if (callback != null) {
                    callback.onAliPayFailure();
                }
                break;
            }
            case IAliPay.GET_SIGN_SUC:
                final String orderInfo = (String) msg.obj;
                // Both null and empty order strings count as a signing failure.
                if (!TextUtils.isEmpty(orderInfo)) {
                    // Runs on the handler's thread, but alipay() starts its own thread for the
                    // blocking call.
                    alipay(orderInfo);
                } else {
                    if (callback != null) {
                        callback.onAliPayFailure();
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns at once; every outcome arrives later through the callback.
     */
    public void pay() {
        new Thread() {
            @Override
            public void run() {
                if (iAliPay != null) {
                    iAliPay.getSign(mEventHandler);
                }
            }
        }.start();
    }

    /**
     * 支付宝控件支付
     */
    protected void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo);
                Log.v(TAG, "得到result");

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Posting back to the handler moves the result from the payment thread onto the
                // looper thread before any callback runs.
                mEventHandler.sendMessage(msg);
                Log.v(TAG, "发送result");
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 检测是否存在支付宝账户
     */
    public void checkHasAlipayAccount() {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(activity);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                // The boolean is autoboxed to Boolean to fit in msg.obj.
                msg.obj = isExist;
                mEventHandler.sendMessage(msg);

            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * 设置支付回调方法实现类
     * 
     * @param callback
     *            回调方法实现类
     */
    public void setCallback(AliPayerCallback callback) {
        // Replaces any earlier callback.
        this.callback = callback;
    }
}
