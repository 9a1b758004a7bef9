/*
 * Opens ReadActivity for book 1 against the stub shop and checks how it shows pages. An owned page
 * is fetched, saved DES-encrypted under ReadActivity.path and read from disk next time. Pictures
 * show at width 32 and are fetched again when missing; a video point opens or offers the class
 * app; a refused trial section shows read_error. Further tests cover ReadActivity.pages flattening
 * a catalog, VideoLabel's layout results, and LaunchOhterAppService's checks on the installed
 * class app's version. read sets the uid and builds the activity from an intent.
 */
package com.obdera.med.ebook.pad.read.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.config.Constants;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.read.entity.BookCatalog;
import com.obdera.med.ebook.pad.read.entity.Section;
import com.obdera.med.ebook.pad.read.entity.Settings;
import com.obdera.med.ebook.pad.read.label.VideoLabel;
import com.obdera.med.ebook.pad.read.service.LaunchOhterAppService;
import com.obdera.med.ebook.pad.read.util.DesUtil;
import com.obdera.med.ebook.pad.read.util.ReadUtil;
import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
		Sandbox.shop();
		Sandbox.network(ConnectivityManager.TYPE_WIFI);
		PageExtra.setLogin(true);
	}

	private TextView read(String uid, boolean isBuy, int pageIndex) {
		PageExtra.setUid(uid);
		// The intent carries bookId, isBuy, bookName and pageIndex; isBuy false with uid 1002
		// opens the book without a purchase.
		Intent intent = new Intent().putExtra("bookId", "1").putExtra("isBuy", isBuy)
				.putExtra("bookName", "内科学").putExtra("pageIndex", pageIndex);
		return Robolectric.buildActivity(ReadActivity.class, intent).setup().get().findViewById(R.id.read_content);
	}

	@Test
	public void anOwnedBooksPageIsFetchedSavedEncryptedAndReadAgain() throws Exception {
		TextView page = read("1001", true, 0);
		assertTrue(Sandbox.await(() -> page.getText().toString().contains("内科学 第1章 第1节")));
		File saved = new File(ReadActivity.path + "/1/htm/c1s1.htm");
		// The saved file must not contain <html> as plain text, yet ReadUtil.readHTML with true
		// gives back the section text.
		assertFalse(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("<html>"));
		assertTrue(ReadUtil.readHTML(saved.getPath(), true).contains("第1节"));
		assertTrue(new File(ReadActivity.path + "/1/Images/a.png").length() > 0);
		// The following section, c1s2, is saved separately and awaited on its own.
		assertTrue(Sandbox.await(() -> new File(ReadActivity.path + "/1/htm/c1s2.htm").exists()));

		// The saved page is overwritten with other encrypted content, so a second open showing it
		// proves the page is read from disk rather than fetched again.
		Files.write(saved.toPath(), DesUtil.encrypt("<p>本地的页</p>", Constants.ANDROID_ID).getBytes("UTF-8"));
		TextView again = read("1001", true, 0);
		assertTrue(Sandbox.await(() -> again.getText().toString().contains("本地的页")));
	}

	private static int pictureWidth(TextView page) {
		// Width of the first ImageSpan's drawable, or -1 while the page has no picture, so the
		// awaits keep polling until the picture appears.
		ImageSpan[] spans = new SpannableString(page.getText()).getSpans(0, page.length(), ImageSpan.class);
		return spans.length == 0 ? -1 : spans[0].getDrawable().getBounds().width();
	}

	/**
	 * A down and an up at the same point and time form one tap.
	 */
	private static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void pagesShowTheirPicturesFetchAMissingOneAndTheirVideoPointOpensTheClassApp() throws Exception {
		TextView owned = read("1001", true, 0);
		assertTrue(Sandbox.await(() -> pictureWidth(owned) == 32));
		TextView trial = read("1002", false, 1);
		assertTrue(Sandbox.await(() -> pictureWidth(trial) == 32));
		// The page opened without a purchase shows no video layer.
		assertEquals(View.GONE, trial.getRootView().findViewById(R.id.read_video_layer).getVisibility());

		File picture = new File(ReadActivity.path + "/1/Images/a.png");
		assertTrue(picture.delete());
		TextView cached = read("1001", true, 0);
		assertTrue(Sandbox.await(() -> pictureWidth(cached) == 32));
		assertTrue(picture.length() > 0);

		View layer = cached.getRootView().findViewById(R.id.read_video_layer);
		assertEquals(View.VISIBLE, layer.getVisibility());
		// A tap just inside the margins hits the video point; with no class app installed, an
		// alert is shown.
		tap(layer, Settings.getMaginLeft() + 1, Settings.getMaginTop() + 1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.obdera.med.mobileClass.pad";
		info.versionCode = 4;
		// With the package installed at versionCode 4, the same tap starts the class app, passing
		// the label's three ids as the string array extra.
		shadowOf(layer.getContext().getPackageManager()).installPackage(info);
		tap(layer, Settings.getMaginLeft() + 1, Settings.getMaginTop() + 1);
		Intent start = shadowOf((android.app.Activity) layer.getContext()).getNextStartedActivity();
		assertEquals("android.intent.action.chinaacc.ebook.pad", start.getAction());
		assertArrayEquals(new String[] { "1", "v1", "p2" }, start.getStringArrayExtra("extra_string_array"));
	}

	@Test
	public void aRefusedSectionShowsTheError() throws Exception {
		TextView page = read("1002", false, 2);
		// Page index 2 is refused for reader 1002 without a purchase; the catalog is still saved
		// under freePath.
		assertTrue(Sandbox.await(() -> page.getText().toString().equals(page.getContext().getString(R.string.read_error))));
		assertTrue(new File(ReadActivity.freePath + "/1/directory.json").exists());
	}

	@Test
	public void pagesCountLinkedVolumesAndChaptersWithoutSections() throws Exception {
		File catalog = File.createTempFile("directory", ".json");
		// Catalog layout: volume 序 has a link; chapter c1 has a link and no sections; c2 has no
		// link, with s1 linked and s2 unnamed with link x; the second volume has no name or link
		// and holds c3, with only s3 linked.
		Files.write(catalog.toPath(), ("{\"audition\":\"1\",\"volumes\":[{\"name\":\"序\",\"link\":\"http://h/htm/v.htm\",\"chapters\":["
				+ "{\"id\":\"c1\",\"name\":\"一\",\"link\":\"http://h/htm/c1.htm\",\"sections\":[]},"
				+ "{\"id\":\"c2\",\"name\":\"二\",\"link\":\"\",\"sections\":[{\"id\":\"s1\",\"name\":\"1\",\"link\":\"http://h/htm/s1.htm\"},{\"id\":\"s2\",\"name\":\"\",\"link\":\"x\"}]}]},"
				+ "{\"name\":\"\",\"link\":\"\",\"chapters\":[{\"id\":\"c3\",\"name\":\"三\",\"link\":\"\",\"sections\":[{\"id\":\"s3\",\"name\":\"3\",\"link\":\"http://h/htm/s3.htm\"}]}]}]}").getBytes("UTF-8"));
		BookCatalog.getInstance().setData(catalog.getPath(), "9");
		List<String> links = new ArrayList<String>();
		for (Section s : ReadActivity.pages(BookCatalog.getInstance())) {
			links.add(s.link);
		}
		// Four pages result: the volume, c1, s1 and s3, while c2, c3, s2 and the second volume are
		// left out; index 2 is s1, which keeps c2 as its chapter id.
		assertEquals("[http://h/htm/v.htm, http://h/htm/c1.htm, http://h/htm/s1.htm, http://h/htm/s3.htm]", links.toString());
		assertEquals("c2", ReadActivity.pages(BookCatalog.getInstance()).get(2).chapterId);
	}

	@Test
	public void theVideoLabelPlacesItsIconOrFillsThePage() {
		// Sets a 1280 by 800 page, matching the canvas the label draws on.
		Settings.deviceWidth = 1280;
		Settings.deviceHeigh = 800;
		VideoLabel label = new VideoLabel();
		Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888));
		// At the top-left corner, the label draws past the left margin and sets rect; at y 790 of
		// 800, the test expects drawContent to return x -1987 and pageJisu -1988, and at y 100
		// pageJisu returns a positive x.
		Point p = label.drawContent(RuntimeEnvironment.getApplication(), canvas, new Point(0, 0), 0, false, 0, 0);
		assertTrue(p.x > Settings.getMaginLeft());
		assertNotNull(label.rect);
		assertEquals(-1987, label.drawContent(RuntimeEnvironment.getApplication(), canvas, new Point(0, 790), 0, false, 0, 0).x);
		assertEquals(-1988, label.pageJisu(RuntimeEnvironment.getApplication(), new Point(0, 790), 0).x);
		assertTrue(label.pageJisu(RuntimeEnvironment.getApplication(), new Point(0, 100), 0).x > 0);
	}

	@Test
	public void theClassAppIsOfferedRefusedWhenOldOrStarted() {
		// A bare Activity hosts the service and receives the started intents.
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		VideoLabel label = new VideoLabel();
		label.cwid = "cw1";
		label.videoId = "v1";
		label.pointId = "p1";
		LaunchOhterAppService service = new LaunchOhterAppService(activity);
		service.launchOhterApp(label);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the offer opens the download URL asserted below, once Sandbox.idle has run.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Sandbox.idle();
		assertEquals("https://downloads.example/android/mobileClass-pad.apk", shadowOf(activity).getNextStartedActivity().getDataString());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.obdera.med.mobileClass.pad";
		// Installed at versionCode 3, the app gets a toast containing 版本过低; at versionCode 4 it is
		// started with cwid, videoId and pointId, in that order.
		info.versionCode = 3;
		shadowOf(activity.getPackageManager()).installPackage(info);
		service.launchOhterApp(label);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("版本过低"));
		info.versionCode = 4;
		shadowOf(activity.getPackageManager()).installPackage(info);
		service.launchOhterApp(label);
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.chinaacc.ebook.pad", start.getAction());
		assertArrayEquals(new String[] { "cw1", "v1", "p1" }, start.getStringArrayExtra("extra_string_array"));
	}
}
