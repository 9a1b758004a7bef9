/*
 * Drives a UnionPay payment in two round trips through a caller-supplied IUnionPay. pay shows a
 * spinner and asks IUnionPay for a transaction number, which it reports by calling the
 * EventHandler send methods; handleMessage then hides the spinner and, given a non-empty number,
 * starts the UnionPay SDK or offers to install its plug-in. After the SDK returns, verify asks
 * IUnionPay for the outcome through the same handler, and each result is forwarded to the
 * UnionPayerCallback. Messages run on the Looper chosen at construction, while the dialog helpers
 * post their work to the activity's UI thread.
 */
package com.obdera.pay.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obdera.pay.R;
import com.obdera.pay.util.ApkInstaller;
import com.unionpay.UPPayAssistEx;

/**
 * 类功能描述：银联支付
 */
public class UnionPayer
{
	
	
	/** 手机端获取tn码接口，服务端获得UPOMP接口返回的TN码交给手机端，手机端利用TN码才能调银联支付接口 */
	public interface IUnionPay
	{
		
		/**
		 * 银联获取交易流水号成功
		 */
		int UNION_GET_TN_SUC = 11;
		
		/**
		 * 银联获取交易流水号失败
		 */
		int UNION_GET_TN_FAL = 10;
		/**
		 * 银联支付结果验证成功
		 */
		int UNION_NOTIFY_SUC = 21;
		
		/**
		 * 银联支付结果验证失败
		 */
		int UNION_NOTIFY_FAL = 20;
		
		/**
		 * 获取银联支付流水号
		 * 
		 * @param eventHandler
		 *            接收结果消息的Handler
		 */
		void getTransactionNum(EventHandler eventHandler);
		
		/**
		 * 获取银联支付结果
		 * 
		 * @param eventHandler
		 */
		void getPayNotify(EventHandler eventHandler);
		
	}
	
	/**
	 * 支付结果回调接口
	 */
	public interface UnionPayerCallback
	{
		
		/**
		 * 银联支付成功
		 */
		void onUnionPaySuc();
		
		/**
		 * 银联安装插件，取消安装
		 */
		void onUnionPayCancelInstall();
		
		/**
		 * 银联支付失败
		 */
		void onUnionPayFal();
	}
	
	private Activity activity;
	
	private IUnionPay iUnionPay;
	
	private static final String TAG = "UnionPayer";
	
	/** 银联支付开发包相关常量，判断返回状态 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	
	/** 银联支付开发包相关常量，判断返回状态 */
	private static final int PLUGIN_NEED_UPGRADE = 2;
	
	/** 点击支付按钮时的进度显示框 */
	private ProgressDialog loadingProgressDialog;
	
	/** 回调 **/
	private UnionPayerCallback callback;
	
	/** 接收结果消息的Handler **/
	private EventHandler mEventHandler;
	
	/** 交易流水号 **/
	private String tranNum;
	
	/**
	 * Both arguments are stored first and then checked, and either being null throws a
	 * RuntimeException. The handler binds to the calling thread's Looper if it has one, else to
	 * the main Looper; mEventHandler stays null only if neither exists, and pay and verify would
	 * then hand null to IUnionPay.
	 */
	public UnionPayer(Activity context, IUnionPay iUnionPay)
	{
		this.activity = context;
		this.iUnionPay = iUnionPay;
		if (activity == null || iUnionPay == null)
		{
			throw new RuntimeException("UnionPayer:参数不能为NULL!");
		}
		// 获取当前线程的looper，该线程此时应该为主线程
		Looper looper = Looper.myLooper();
		if (looper != null)
		{
			mEventHandler = new EventHandler(this, looper);
		} else
		{
			// 获取MainLooper
			looper = Looper.getMainLooper();
			if (looper != null)
				mEventHandler = new EventHandler(this, looper);
			else
			{
				mEventHandler = null;
			}
		}
	}
	
	/**
	 * 调起银联SDK
	 */
	public void pay()
	{
		if (iUnionPay != null)
		{
			// The spinner is hidden only by a UNION_GET_TN_SUC or UNION_GET_TN_FAL message, so an
			// IUnionPay that sends neither leaves it on screen, and it cannot be dismissed by the
			// user.
			showLoadingDialog("正在加载...");
			iUnionPay.getTransactionNum(mEventHandler);
		}
	}
	
	/**
	 * 验证银联支付结果
	 */
	public void verify()
	{
		
		if (iUnionPay != null)
		{
			// The outcome must come back as UNION_NOTIFY_SUC or UNION_NOTIFY_FAL through the
			// handler; unlike pay, no spinner is shown while waiting.
			iUnionPay.getPayNotify(mEventHandler);
		}
	}
	
	/**
	 * Reads the tranNum field, which handleMessage sets just before calling this method.
	 */
	private void startYinLian()
	{
		
		String mode = "00";// "01"当前为开发环境 "00" 当前为生产环境
		int ret = UPPayAssistEx.startPay(activity, null, null, tranNum, mode);
		Log.v(TAG, "startPay return:ret=" + ret);
		// Results -1 and 2 lead to the install prompt. Result 0 means the plug-in has started: its
		// result comes back to the caller's onActivityResult, which calls verify. Any other result
		// reaches no callback.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED)
		{
			// 需要重新安装控件
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Being non-cancelable, the prompt closes only through one of its two buttons, so
			// onUnionPayCancelInstall is always reported once the prompt appears.
			builder.setCancelable(false);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			
			// The "确定" label is on the negative button and "取消" on the positive. Both report
			// onUnionPayCancelInstall; this one first passes R.raw.uppay_plugin to
			// ApkInstaller.installFromRaw.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ApkInstaller.installFromRaw(activity, R.raw.uppay_plugin);
					dialog.dismiss();
					if (callback != null)
					{
						callback.onUnionPayCancelInstall();
					}
					
				}
			});
			
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					if (callback != null)
					{
						callback.onUnionPayCancelInstall();
					}
				}
			});
			builder.create().show();
		} else if (ret == 0)
		{
			// 控件已启动：支付结果回到调用方的onActivityResult，由verify确认
		}
	}
	
	/** 采用handler通讯方式接收结果 */
	public final class EventHandler extends Handler
	{
		private UnionPayer unionPayer;
		
		public EventHandler(UnionPayer unionPayer, Looper myLooper)
		{
			super(myLooper);
			this.unionPayer = unionPayer;
		}
		
		/** 成功获取到交易流水号 **/
		public void sendGetTNSucMsg(String tranNum)
		{
			// IUnionPay reports back through these send methods. sendMessage can be called from
			// any thread, and handleMessage runs on this handler's Looper. Message.obtain takes a
			// message from the shared pool instead of allocating a new one.
			Message msg = Message.obtain();
			msg.what = IUnionPay.UNION_GET_TN_SUC;
			// handleMessage casts obj back to String, so only a String or null may be placed here.
			msg.obj = tranNum;
			this.sendMessage(msg);
		}
		
		/** 获取交易流水号失败 **/
		public void sendGetTNFalMsg()
		{
			Message msg = Message.obtain();
			msg.what = IUnionPay.UNION_GET_TN_FAL;
			this.sendMessage(msg);
		}
		
		/** 支付成功 **/
		public void sendNotifyMsg()
		{
			Message msg = Message.obtain();
			msg.what = IUnionPay.UNION_NOTIFY_SUC;
			this.sendMessage(msg);
		}
		
		/** 支付失败 **/
		public void sendNotifyFalMsg()
		{
			Message msg = Message.obtain();
			msg.what = IUnionPay.UNION_NOTIFY_FAL;
			this.sendMessage(msg);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// A what value not listed below is ignored without any callback.
			switch (msg.what)
			{
			// 获取银联交易流水号 成功
				case IUnionPay.UNION_GET_TN_SUC:
					hideLoadingDialog();
					// TextUtils.isEmpty treats null and "" alike. For example, "" leads to
					// onUnionPayFal, and the SDK is not started.
					String tranNumStr = (String) msg.obj;
					// 这里需要将tn码发送到服务端（自己的服务器），由服务器向银联服务端请求 再拿到交易流水号
					// 将拿到的命令流水号返回给客户端，客户端通过得到的流水号来调用银联接口
					if (!TextUtils.isEmpty(tranNumStr))
					{
						tranNum = tranNumStr;
						startYinLian();
					} else
					{
						if (callback != null)
						{
							callback.onUnionPayFal(); // 银联支付失败
						}
					}
					break;
				// 银联交易流水号 失败
				case IUnionPay.UNION_GET_TN_FAL:
					hideLoadingDialog();
					if (callback != null)
					{
						callback.onUnionPayFal(); // 银联支付失败
					}
					break;
				// 银联通知结果 成功
				case IUnionPay.UNION_NOTIFY_SUC:
					// No payload is inspected here, so success rests entirely on IUnionPay sending
					// this message.
					if (callback != null)
					{
						callback.onUnionPaySuc(); // 银联支付成功
					}
					break;
				// 银联通知结果 失败
				case IUnionPay.UNION_NOTIFY_FAL:
					if (callback != null)
					{
						callback.onUnionPayFal(); // 银联支付失败
					}
					break;
			}
		}
		
	}
	
	public void setCallback(UnionPayerCallback callback)
	{
		this.callback = callback;
	}
	
	public void hideLoadingDialog()
	{
		// runOnUiThread runs the Runnable at once if the caller is already on the UI thread and
		// otherwise queues it, so loadingProgressDialog is read and written only on the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				if (loadingProgressDialog != null)
				{
					loadingProgressDialog.cancel();
					loadingProgressDialog = null;
				}
				
			}
		});
	}
	
	public void showLoadingDialog(final String msg)
	{
		activity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Any existing spinner is cancelled before a new one is built, so at most one is
				// shown and the field never loses track of a visible dialog.
				if (loadingProgressDialog != null)
				{
					loadingProgressDialog.cancel();
					loadingProgressDialog = null;
				}
				loadingProgressDialog = createLoadingDialog(msg);
				loadingProgressDialog.show();
			}
		});
	}
	
	/**
	 * 创建加载框
	 */
	private ProgressDialog createLoadingDialog(String msg)
	{
		// The dialog is created on the activity and is not cancelable, so the back key leaves it
		// open; only hideLoadingDialog or the next showLoadingDialog closes it.
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}
}
