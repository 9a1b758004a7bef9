package com.obdera.test;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.lang.reflect.Field;

import stub.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a fresh app state for each test (the app keeps singletons), and the network. */
public class Sandbox {

	public static void reset() throws Exception {
		clear("com.obdera.med.ebook.pad.app.config.Preference", "INSTANCE");
		clear("com.obdera.frame.cwarepackage.download.model.DownloadPreference", "instance");
		clear("com.obdera.frame.db.DBHelper", "instance");
		clear("com.obdera.med.ebook.pad.download.Downloader", "instance");
		com.obdera.frame.cwarepackage.download.DownloadQueueManager.clearDownloadQueue();
		com.obdera.frame.cwarepackage.download.DownloadQueueManager.setCurrentQueue(null);
		com.obdera.frame.db.DBHelper.getInstance().init(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper for 50 ms of its time. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper, time going on, until done holds or 15 s have passed. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(30);
		}
		return done.getAsBoolean();
	}

	private static ShopServer shop;

	/** The book shop's stand-in, in-process; the JVM's HTTP proxy points every address at it. */
	public static synchronized ShopServer shop() throws Exception {
		if (shop == null) {
			shop = new ShopServer(new File("stubs/data"), 0).start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(shop.port()));
		}
		return shop;
	}

	private static void clear(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** type: ConnectivityManager.TYPE_WIFI / TYPE_MOBILE, or -1 for no network. */
	public static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
