/*
 * Starts SplashActivity against the stub shop and checks which activity it opens next. With a
 * saved reader and version 1 written, it signs the reader in, loads majors and two recommended
 * apps, and opens BookshelfActivity; with no version written, it opens GuideActivity. Other cases
 * cover a fresh majors cache, a stored password that is not a cipher, no network, failing
 * requests, and UpdateService bringing an older schema up to date. start builds the activity,
 * waits until it has started another, and returns that one's class name.
 */
package com.obdera.med.ebook.pad.app.activity;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.crypto.AES;
import com.obdera.med.ebook.pad.app.config.Constants;
import com.obdera.med.ebook.pad.app.config.Preference;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.service.MajorService;
import com.obdera.med.ebook.pad.app.service.UpdateService;
import com.obdera.med.ebook.pad.app.service.UserService;
import com.obdera.med.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.med.ebook.pad.R;
import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * API path of the majors request, also used as its key in ApiCache.
	 */
	private static final String MAJORS = "/newApi/bookshop/getClassType.shtm";
	private final Application app = RuntimeEnvironment.getApplication();
	private SplashActivity splash;

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
		Sandbox.shop();
		Sandbox.network(ConnectivityManager.TYPE_WIFI);
		// Sign-in state in PageExtra is static, so it is cleared before each test.
		PageExtra.setLogin(false);
		PageExtra.setUid(null);
	}

	/**
	 * Saves reader 1001 named demo with the given stored password and records 1001 as the last
	 * uid.
	 */
	private void savedReader(String psw) throws Exception {
		new UserService(app).insertUser("1001", "demo", psw);
		Preference.getInstance().writeLastUID("1001");
	}

	private String start() throws Exception {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// peek leaves the started intent queued, so the next line can take it. The await's result
		// is not checked; if nothing started, the next line fails on a null intent.
		Sandbox.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	private int count(String table) {
		// Counts rows with select count(*); the table name is concatenated into the SQL, so only
		// the fixed names used by these tests go in.
		Cursor c = DBHelper.getInstance().getDatabase().rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void startsSignedInWithMajorsAndAppsOnTheShelf() throws Exception {
		// The password is stored AES-encrypted with ANDROID_ID, the form the sign-in expects.
		savedReader(AES.encrypt(Constants.ANDROID_ID, "123456"));
		// Writing version 1 makes the splash go to the shelf; without it, as in the guide test,
		// the splash opens the guide.
		Preference.getInstance().writeVersion(1);
		List<String> urls = Collections.synchronizedList(new ArrayList<String>());
		BaseApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
		assertEquals(BookshelfActivity.class.getName(), start());
		// Every finished request's URL is collected. The login URL must be among them, and no URL
		// may contain passwd, so the password never travels in a URL.
		assertTrue(urls.toString(), urls.stream().anyMatch(url -> url.endsWith("/interface/login.php")));
		assertFalse(urls.toString(), urls.toString().contains("passwd"));
		assertTrue(PageExtra.isLogin());
		assertEquals("1001", PageExtra.getUid());
		assertTrue(new MajorService(app).HasMajor());
		// more_app must reach two rows and the fetch time must be written; this is awaited because
		// it can finish after the shelf starts.
		assertTrue(Sandbox.await(() -> count("more_app") == 2 && !Preference.getInstance().readMoreAppTime().isEmpty()));
		// After the majors were fetched, ApiCache.isUpdateCache(1, MAJORS) must be false.
		assertFalse(ApiCache.isUpdateCache(1, MAJORS));
	}

	@Test
	public void aNewVersionGoesToTheGuideThenTheShelf() throws Exception {
		// With no version stored, the splash opens the guide and then stores version 1; the
		// guide's start button leads on to the shelf.
		assertEquals(GuideActivity.class.getName(), start());
		assertEquals(1, Preference.getInstance().readVersion());
		assertFalse(PageExtra.isLogin());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.guide_start).performClick();
		assertEquals(BookshelfActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFreshCacheWithSavedMajorsAsksNothing() throws Exception {
		// A saved major plus a cache flag set now: the test expects no requests, so after a 300 ms
		// sleep the single old major remains and more_app stays empty; a sleep is used because the
		// check is that nothing happens.
		DBHelper.getInstance().getDatabase().execSQL("insert into major (id, name) values ('99', '旧')");
		ApiCache.setNowCacheFlag(MAJORS);
		Preference.getInstance().writeVersion(1);
		assertEquals(BookshelfActivity.class.getName(), start());
		Thread.sleep(300);
		assertEquals(1, count("major"));
		assertEquals(0, count("more_app"));
	}

	@Test
	public void aWrongSavedPasswordSignsNobodyIn() throws Exception {
		// A stored password that is not AES ciphertext cannot be decrypted; the splash still opens
		// the shelf but signs nobody in.
		savedReader("not-a-cipher");
		Preference.getInstance().writeVersion(1);
		assertEquals(BookshelfActivity.class.getName(), start());
		assertFalse(PageExtra.isLogin());
	}

	@Test
	public void withoutANetworkTheSavedMajorsServe() throws Exception {
		DBHelper.getInstance().getDatabase().execSQL("insert into major (id, name) values ('99', '旧')");
		// With network -1 and a saved major, the splash still opens the guide, as no version is
		// stored, and shows the offline toast.
		Sandbox.network(-1);
		assertEquals(GuideActivity.class.getName(), start());
		assertEquals(app.getString(R.string.please_online_fault), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedMajorsRequestStillGoesOn() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// With the proxy port at 1, both requests are expected to fail; the splash still moves on
		// and shows the no-major toast.
		System.setProperty("http.proxyPort", "1");
		AtomicInteger failed = new AtomicInteger();
		BaseApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> failed.incrementAndGet());
		try {
			assertEquals(GuideActivity.class.getName(), start());
			assertEquals(app.getString(R.string.booklead_no_major), ShadowToast.getTextOfLatestToast());
			assertTrue(Sandbox.await(() -> failed.get() == 2)); // the majors and the recommended apps
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void anOlderDatabaseIsBroughtUpToTheSchema() {
		SQLiteDatabase db = DBHelper.getInstance().getDatabase();
		// Drops major and rebuilds bookshelf with only three columns; updateDatabase must then
		// record download SQL version 1 and leave an empty major table.
		db.execSQL("DROP TABLE major");
		db.execSQL("DROP TABLE bookshelf");
		db.execSQL("CREATE TABLE bookshelf (bookId TEXT NOT NULL, uid TEXT NOT NULL, bookName TEXT, PRIMARY KEY (bookId, uid))");
		new UpdateService(app).updateDatabase();
		assertEquals(1, Preference.getInstance().readDownloadSql());
		assertEquals(0, count("major"));
		// This insert names downloadUrl and fileSize, so it throws unless updateDatabase added
		// those columns.
		db.execSQL("insert into bookshelf (bookId, uid, downloadUrl, fileSize) values ('1', '1001', 'u', 3)");
	}
}
