package com.obdera.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obdera.pay.util.ApkInstaller;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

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
		 * 银联获取支付结果成功
		 */
		int UNION_GET_NOTIFY_SUC = 21;
		
		/**
		 * 银联获取支付结果失败
		 */
		int UNION_GET_NOTIFY_FAL = 20;
		
		/**
		 * 获取银联支付流水号
		 * 
		 * @param context
		 *            上下文
		 * @param eventHandler
		 *            接收结果消息的Handler
		 * @param sid
		 *            用户唯一标识符
		 * @param orderId
		 *            订单ID
		 * @param payMoney
		 *            付款金额
		 */
		void getTransactionNum(Context context, Handler eventHandler, String sid, String orderId,
				String payMoney);
		
		/**
		 * 获取银联支付结果
		 * 
		 * @param context
		 *            上下文
		 * @param eventHandler
		 *            接收结果消息的Handler
		 * @param sid
		 * @param exterNalId
		 */
		void getPayNotify(Context context, Handler eventHandler, String sid, String exterNalId);
		
	}
	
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
	
	/** 外部唯一标识 */
	private String exterNalId;
	
	/** 回调 **/
	private UnionPayerCallback callback;
	
	/** 接收结果消息的Handler **/
	private EventHandler mEventHandler;
	
	public UnionPayer(Activity context, IUnionPay iUnionPay)
	{
		this.activity = context;
		this.iUnionPay = iUnionPay;
		// Fields are assigned before this check, but the constructor throws, so no instance ever
		// has a null activity or iUnionPay.
		if (activity == null || iUnionPay == null)
		{
			throw new RuntimeException("UnionPayer:参数不能为NULL!");
		}
		// 获取当前线程的looper，该线程此时应该为主线程
		Looper looper = Looper.myLooper();
		// The handler binds to the constructing thread's looper, so results and callbacks arrive
		// on that thread. A thread without a looper falls back to the main looper.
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
	 * 
	 * @param orderId
	 *            订单号
	 * @param payMoney
	 *            支付金额
	 */
	public void pay(String sid, String orderId, String payMoney)
	{
		// Null arguments are only logged: no dialog is shown and no callback fires.
		if (sid == null || orderId == null || payMoney == null)
		{
			Log.e(TAG, "pay参数为NULL!");
			return;
		}
		if (iUnionPay != null)
		{
			// The dialog stays up until the handler receives UNION_GET_TN_SUC or UNION_GET_TN_FAL.
			showLoadingDialog("正在加载...");
			iUnionPay.getTransactionNum(activity, mEventHandler, sid, orderId, payMoney);
		}
	}
	
	/**
	 * 验证银联支付结果
	 */
	public void verify(String sid)
	{
		if (sid == null)
		{
			Log.e(TAG, "verify参数为NULL!");
			return;
		}
		if (iUnionPay != null)
		{
			// Sends the exterNalId kept from the last reply with code "1". It is null if no pay
			// attempt got that far.
			iUnionPay.getPayNotify(activity, mEventHandler, sid, exterNalId);
		}
	}
	
	/**
	 * str is the raw JSON reply carried by UNION_GET_TN_SUC. Only code "1" yields tranNum and
	 * exterNalId. On another code or a parse error, tranNum stays null and exterNalId keeps its
	 * earlier value: the SDK is not started and the caller is told the payment failed.
	 */
	private void startYinLian(String str)
	{
		String tranNum = null;
		//解析 {"code":"1","tranNum":"...","exterNalId":"..."}
		try
		{
			JSONObject jobj = new JSONObject(str);
			String code = jobj.getString("code");
			if ("1".equals(code))
			{
				tranNum = jobj.optString("tranNum");
				exterNalId = jobj.optString("exterNalId");
			}
		} catch (JSONException e)
		{
			Log.e("银联支付异常", e.toString());
		}
		if (tranNum == null)
		{
			if (callback != null)
			{
				callback.onUnionPayFal(); // 银联支付失败
			}
			return;
		}
		String mode = "00";// "01"当前为开发环境 "00" 当前为生产环境
		int ret = UPPayAssistEx.startPay(activity, null, null, tranNum, mode);
		// Results -1 and 2 both lead to the install prompt. Result 0 means the plug-in has started:
		// its result comes back to the caller's onActivityResult, which calls verify. Any other
		// result reaches no callback.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED)
		{
			// 需要重新安装控件
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The prompt is not cancelable, so it closes only through one of the two buttons, and
			// each button ends in onUnionPayCancelInstall.
			builder.setCancelable(false);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Installs the plugin packaged as R.raw.uppay_plugin, then dismisses and
					// reports like the other button.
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
	private class EventHandler extends Handler
	{
		private UnionPayer unionPayer;
		
		public EventHandler(UnionPayer unionPayer, Looper myLooper)
		{
			super(myLooper);
			this.unionPayer = unionPayer;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what must be one of the four IUnionPay codes; any other value is ignored with no
			// callback. Only the two TN cases hide the loading dialog, because verify never shows
			// one.
			switch (msg.what)
			{
			// 获取银联交易流水号 成功
				case IUnionPay.UNION_GET_TN_SUC:
					hideLoadingDialog();
					// For this code msg.obj is the whole JSON reply, not the TN alone. A null
					// reply is reported as failure.
					String reply = (String) msg.obj;
					// 这里需要将tn码发送到服务端（自己的服务器），由服务器向银联服务端请求 再拿到交易流水号
					// 将拿到的命令流水号返回给客户端，客户端通过得到的流水号来调用银联接口
					if (reply == null)
					{
						if (callback != null)
						{
							callback.onUnionPayFal(); // 银联支付失败
						}
					} else
					{
						startYinLian(reply);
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
				case IUnionPay.UNION_GET_NOTIFY_SUC:
					String result = (String) msg.obj;
					try
					{
						// Success needs code "1" in the reply. Any other code or an unparsable
						// reply is reported as failure.
						JSONObject jobj = new JSONObject(result);
						String code = jobj.getString("code");
						if ("1".equals(code))
						{
							if (callback != null)
							{
								callback.onUnionPaySuc(); // 银联支付成功
							}
						} else
						{
							if (callback != null)
							{
								callback.onUnionPayFal(); // 银联支付失败
							}
						}
					} catch (JSONException e)
					{
						if (callback != null)
						{
							callback.onUnionPayFal(); // 银联支付失败
						}
					}
					break;
				// 银联通知结果 失败
				case IUnionPay.UNION_GET_NOTIFY_FAL:
					if (callback != null)
					{
						callback.onUnionPayFal(); // 银联支付失败
					}
					break;
			}
		}
		
	}
	
	/**
	 * May be null. Every use is guarded, so results are then dropped.
	 */
	public void setCallback(UnionPayerCallback callback)
	{
		this.callback = callback;
	}
	
	
	public void hideLoadingDialog()
	{
		if (loadingProgressDialog != null)
		{
			// Does nothing when no dialog is showing. Clearing the field lets show and hide be
			// repeated.
			loadingProgressDialog.cancel();
			loadingProgressDialog = null;
		}
	}
	
	public void showLoadingDialog(final String msg)
	{
		// Cancels any earlier dialog so at most one is showing. This touches the dialog directly,
		// so call it on the UI thread.
		if (loadingProgressDialog != null)
		{
			loadingProgressDialog.cancel();
			loadingProgressDialog = null;
		}
		loadingProgressDialog = createLoadingDialog(this, msg);
		loadingProgressDialog.show();
	}
	
	/**
	 * 创建加载框
	 */
	private ProgressDialog createLoadingDialog(final UnionPayer unionPayer, String msg)
	{
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		// The back key cannot close it; only hideLoadingDialog does.
		progressDialog.setCancelable(false);
		return progressDialog;
	}
}
