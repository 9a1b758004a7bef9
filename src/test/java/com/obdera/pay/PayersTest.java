package com.obdera.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.obdera.pay.v2.AliPayer;
import com.obdera.test.Sandbox;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayersTest {
	private static final String SHOP = "http://member.example/newApi/bookshop/unionpay/";
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
		Sandbox.shop();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		UPPayAssistEx.setStartPayResult(-1);
		PayTask.setAnswers("resultStatus={6001};memo={};result={}", false);
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private void await(BooleanSupplier done) throws Exception {
		assertTrue(calls.toString(), Sandbox.await(done));
	}

	private void clickInstallPrompt(int button) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(button).performClick();
		Sandbox.idle();
	}

	private final UnionPayer.UnionPayerCallback unionCallback = new UnionPayer.UnionPayerCallback() {
		public void onUnionPaySuc() { calls.add("suc"); }
		public void onUnionPayCancelInstall() { calls.add("cancelInstall"); }
		public void onUnionPayFal() { calls.add("fal"); }
	};

	/** The caller's side: asks the shop for the trade number and the result, on its own thread. */
	class ShopUnionPay implements UnionPayer.IUnionPay {
		String notifyAnswer;

		public void getTransactionNum(Context c, final Handler h, final String sid, final String orderId, final String money) {
			new Thread(() -> {
				try {
					h.obtainMessage(UNION_GET_TN_SUC, get(SHOP + "unionPay.shtm?sid=" + sid + "&orderId=" + orderId + "&payMoney=" + money)).sendToTarget();
				} catch (Exception e) {
					h.sendEmptyMessage(UNION_GET_TN_FAL);
				}
			}).start();
		}

		public void getPayNotify(Context c, final Handler h, final String sid, final String id) {
			new Thread(() -> {
				try {
					String answer = notifyAnswer != null ? notifyAnswer : get(SHOP + "findPayNotify.shtm?sid=" + sid + "&exterNalId=" + id);
					h.obtainMessage(UNION_GET_NOTIFY_SUC, answer).sendToTarget();
				} catch (Exception e) {
					h.sendEmptyMessage(UNION_GET_NOTIFY_FAL);
				}
			}).start();
		}
	}

	@Test
	public void unionPayerPaysThroughTheShopAndOffersThePlugin() throws Exception {
		String sid = new JSONObject(get("http://member.example/interface/login.php?username=demo&passwd=123456")).getString("sid");
		ShopUnionPay shop = new ShopUnionPay();
		UnionPayer payer = new UnionPayer(activity, shop);
		payer.setCallback(unionCallback);

		payer.pay(null, "9", "45.00");
		assertNull(ShadowDialog.getLatestDialog());
		String lastTn = UPPayAssistEx.getLastTn();
		payer.pay(sid, "9", "45.00");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		await(() -> UPPayAssistEx.getLastTn() != null && !UPPayAssistEx.getLastTn().equals(lastTn)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(UPPayAssistEx.getLastTn().matches("\\d{20}"));
		clickInstallPrompt(DialogInterface.BUTTON_NEGATIVE);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("uppay_plugin.apk"));
		assertEquals("[cancelInstall]", calls.toString());

		payer.verify(sid);
		await(() -> calls.contains("fal"));
		shop.notifyAnswer = "{\"code\":\"1\"}";
		payer.verify(sid);
		await(() -> calls.contains("suc"));
		shop.notifyAnswer = "not json";
		payer.verify(sid);
		await(() -> calls.lastIndexOf("fal") == 3);
	}

	@Test
	public void aRefusedOrderFailsAndAStartedPluginIsLeftToVerify() throws Exception {
		UnionPayer payer = new UnionPayer(activity, new ShopUnionPay());
		payer.setCallback(unionCallback);
		UPPayAssistEx.setStartPayResult(0);
		payer.pay("no-such-session", "9", "45.00");
		await(() -> calls.contains("fal"));

		String sid = new JSONObject(get("http://member.example/interface/login.php?username=demo&passwd=123456")).getString("sid");
		payer.pay(sid, "9", "45.00");
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		Sandbox.idle();
		assertTrue(UPPayAssistEx.getLastTn().matches("\\d{20}"));
		assertEquals("[fal]", calls.toString());
	}

	@Test
	public void v1UnionPayerTakesTheCallersMessages() throws Exception {
		final String[] tn = { "TN0001" };
		final boolean[] paid = { false };
		com.obdera.pay.v1.UnionPayer payer = new com.obdera.pay.v1.UnionPayer(activity,
				new com.obdera.pay.v1.UnionPayer.IUnionPay() {
					public void getTransactionNum(com.obdera.pay.v1.UnionPayer.EventHandler h) { h.sendGetTNSucMsg(tn[0]); }
					public void getPayNotify(com.obdera.pay.v1.UnionPayer.EventHandler h) {
						if (paid[0]) h.sendNotifyMsg(); else h.sendNotifyFalMsg();
					}
				});
		payer.setCallback(new com.obdera.pay.v1.UnionPayer.UnionPayerCallback() {
			public void onUnionPaySuc() { calls.add("suc"); }
			public void onUnionPayCancelInstall() { calls.add("cancelInstall"); }
			public void onUnionPayFal() { calls.add("fal"); }
		});
		payer.pay();
		await(() -> "TN0001".equals(UPPayAssistEx.getLastTn()));
		clickInstallPrompt(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		tn[0] = "";
		payer.pay();
		payer.verify();
		paid[0] = true;
		payer.verify();
		await(() -> calls.size() == 4);
		assertEquals("[cancelInstall, fal, fal, suc]", calls.toString());
	}

	@Test
	public void aliPayerSucceedsOnlyOn9000() throws Exception {
		final String[] order = { "partner=1&out_trade_no=9" };
		AliPayer payer = new AliPayer(activity, h -> {
			if (order[0] == null) h.sendFalMsg(); else h.sendSucMsg(order[0]);
		});
		payer.setCallback(new AliPayer.AliPayerCallback() {
			public void onAliPaySuccess() { calls.add("success"); }
			public void onAliPayFailure() { calls.add("failure"); }
			public void onCancelInstall() { calls.add("cancelInstall"); }
		});
		payer.pay();
		await(() -> calls.size() == 1);
		PayTask.setAnswers("resultStatus={9000};memo={};result={success=\"true\"}", true);
		payer.pay();
		await(() -> calls.size() == 2);
		order[0] = "";
		payer.pay();
		await(() -> calls.size() == 3);
		order[0] = null;
		payer.pay();
		await(() -> calls.size() == 4);
		assertEquals("[failure, success, failure, failure]", calls.toString());
		payer.checkHasAlipayAccount();
		await(() -> "检查结果为：true".equals(ShadowToast.getTextOfLatestToast()));
	}
}
