/*
 * Exercises RegisterActivity against the stub shop on Wi-Fi. Leaving the name field asks the
 * server whether the name is free, which sets the static RegisterActivity.isCanUse. Pressing the
 * register button checks the form rules, then registers, signs in and saves the reader. A listener
 * on the app's request queue counts finished requests in answered, while asked sums how many the
 * test has already waited for, so awaitAnswers waits only for the newly sent ones.
 */
package com.obdera.med.ebook.pad.app.activity;

import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.AES;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.config.Constants;
import com.obdera.med.ebook.pad.app.config.Preference;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.entity.User;
import com.obdera.med.ebook.pad.app.service.UserService;
import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.ShopServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private ShopServer shop;
	private RegisterActivity activity;
	/** requests the app has had its answer to, and those the test has waited for */
	private final AtomicInteger answered = new AtomicInteger();
	/**
	 * Starts at zero in each test, since JUnit builds a new test instance per test method.
	 */
	private int asked;

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
		shop = Sandbox.shop();
		Sandbox.network(ConnectivityManager.TYPE_WIFI);
		// isCanUse is static, so it is cleared before the activity is built; otherwise a value
		// left by an earlier test would carry over.
		RegisterActivity.isCanUse = false;
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The listener is added after the activity is set up, so only requests finishing from here
		// on are counted.
		BaseApplication.getInstance().getRequestQueue()
				.addRequestFinishedListener(request -> answered.incrementAndGet());
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	private String message() {
		return ((TextView) activity.findViewById(R.id.msg_tv)).getText().toString();
	}

	private void await(BooleanSupplier done) throws Exception {
		// The awaited result is asserted with the form's message as the failure text, so a timeout
		// reports what the screen was showing.
		boolean held = Sandbox.await(done);
		assertTrue(message(), held);
	}

	/** waits till the app has had the answers to the sent requests besides those waited for before */
	private void awaitAnswers(int sent) throws Exception {
		// Example: after two earlier waits for one answer each, asked is 2, and the wait ends once
		// two finished requests are counted; answered may run ahead of asked, hence the >=
		// comparison.
		asked += sent;
		await(() -> answered.get() >= asked);
	}

	/** the reader types a name and leaves the field: the app asks whether it is free */
	private void enterName(String name, boolean free) throws Exception {
		field(R.id.userRegisterNameEditText).setText(name);
		// Calls the focus-lost callback directly, which sends the name check; the one answer is
		// awaited before isCanUse is read.
		activity.onFocusChange(field(R.id.userRegisterNameEditText), false);
		awaitAnswers(1);
		assertEquals(free, RegisterActivity.isCanUse);
	}

	private void register(String psw, String phone) {
		field(R.id.userRegisterPswEditText).setText(psw);
		field(R.id.userPhoneEditText).setText(phone);
		activity.findViewById(R.id.rigister_btn).performClick();
	}

	@Test
	public void registersSignsInAndSavesTheReader() throws Exception {
		// The suffix is System.nanoTime modulo 100000000, at most eight digits, so repeated runs
		// register different names.
		String name = "reader" + (System.nanoTime() % 100000000);
		enterName(name, true);
		assertEquals("", message());
		register("secret1", "13812345678");
		// The loading text shows right after the click, while registering finishes asynchronously;
		// the await on isFinishing waits for it.
		assertEquals("正在注册，请稍候...", ((TextView) activity.findViewById(R.id.tv_loading_text)).getText().toString());
		await(() -> activity.isFinishing());

		assertEquals(activity.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		String uid = PageExtra.getUid();
		assertTrue(PageExtra.isLogin());
		assertEquals(uid, Preference.getInstance().readLastUID());
		User user = new UserService(activity).readUser(uid);
		assertEquals(name, user.getName());
		// The stored password is AES-encrypted with Constants.ANDROID_ID as the key; decrypting it
		// must give back the typed password.
		assertEquals("secret1", AES.decrypt(Constants.ANDROID_ID, user.getPsw()));
		// The stub shop keeps registrations by uid; this waits until it holds the name under the
		// signed-in uid.
		await(() -> name.equals(shop.registered.get(uid)));
	}

	@Test
	public void theFormsRulesEachShowTheirMessage() throws Exception {
		// With an empty name, the form stops at the name rule and moves focus to the name field.
		register("secret1", "");
		assertEquals(activity.getString(R.string.please_input_username), message());
		assertTrue(field(R.id.userRegisterNameEditText).hasFocus());

		enterName("demo", false);
		assertEquals("用户名已被占用，请更换用户名", message());
		register("secret1", "");
		assertEquals("用户名已被占用，请更换用户名", message());
		// One more request is answered after clicking with the taken name, and isCanUse stays
		// false.
		awaitAnswers(1);
		assertFalse(RegisterActivity.isCanUse);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.registe_layout).getVisibility());

		// The server reports "ab!" as free, yet it fails the name pattern, so the pattern check is
		// separate from the free check.
		enterName("ab!", true);
		register("secret1", "");
		assertEquals(activity.getString(R.string.username_not_pattern), message());
		enterName("free_name1", true);
		// A five-character password fails here and a sixteen-character one fails below, so an
		// accepted password lies between those lengths.
		register("12345", "");
		assertEquals(activity.getString(R.string.passward_not_pattern), message());
		awaitAnswers(1); // the name field lost its focus to the password's: the app asks again
		register("1234567890123456", "");
		assertEquals(activity.getString(R.string.passward_not_pattern), message());
		// A four-digit phone fails the phone rule, while the empty phone used elsewhere passes it.
		register("secret1", "2345");
		assertEquals(activity.getString(R.string.input_error_phone), message());

		// Only the text is changed, with no focus change, so no name check is sent; the register
		// request itself meets the refusal and shows register_error_word.
		field(R.id.userRegisterNameEditText).setText("demo");
		register("secret1", "");
		awaitAnswers(1);
		assertEquals(activity.getString(R.string.register_error_word), message());

		// The HTTP proxy port is set to 1, and the register request is expected to fail with
		// register_error; the finally block restores the old value for later tests.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			field(R.id.userRegisterNameEditText).setText("free_name2");
			register("secret1", "");
			awaitAnswers(1);
			assertEquals(activity.getString(R.string.register_error), message());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// None of these failures may finish the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aRefusedSignInShowsItsReasonAndTheForm() throws Exception {
		field(R.id.userRegisterNameEditText).setText("demo"); // the shop refuses it: no sign-in follows
		// Set directly, so the click registers without a name check first.
		RegisterActivity.isCanUse = true;
		register("secret1", "");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.registe_progress).getVisibility());
		ContentValues refused = new ContentValues();
		refused.put("code", "-5");
		// The sign-in listener is called directly with code -5. The test expects the no-user
		// message, the form shown again and the progress hidden; the register request sent by the
		// click is awaited at the end.
		activity.loginSuccessListener.onResponse(refused);
		assertEquals(activity.getString(R.string.login_error_nouser), message());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.registe_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.registe_progress).getVisibility());
		awaitAnswers(1);
	}

	@Test
	public void registeringOfflineShowsTheToastAndTheFormAgain() {
		// Network -1 means no connection; registering then shows the offline toast and brings the
		// form back with the progress hidden.
		Sandbox.network(-1);
		field(R.id.userRegisterNameEditText).setText("free_name3");
		RegisterActivity.isCanUse = true;
		register("secret1", "");
		assertEquals(activity.getString(R.string.please_online_fault), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.registe_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.registe_progress).getVisibility());
	}
}
