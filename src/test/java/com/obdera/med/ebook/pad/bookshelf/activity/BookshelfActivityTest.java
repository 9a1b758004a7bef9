/*
 * Runs BookshelfActivity for signed-in reader 1001 against the stub shop; setUp waits until the
 * adapter holds two books and the first one has a download URL. The tests cover the alert naming a
 * shelf book, downloading book 1 and opening it in ReadActivity, pausing and resuming book 2
 * through DownloadQueueManager, remove mode deleting selected books, and logging out through
 * SettingActivity. adapter, book and row look the adapter up again on every call, so they always
 * see the current list.
 */
package com.obdera.med.ebook.pad.bookshelf.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.obdera.frame.cwarepackage.download.DownloadQueueManager;
import com.obdera.frame.cwarepackage.download.DownloadService;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.activity.SettingActivity;
import com.obdera.med.ebook.pad.app.config.Preference;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.bookshelf.adapter.BookshelfAdapter;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.read.ui.ReadActivity;
import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookshelfActivityTest {
	/**
	 * Book 1's folder on external storage, which the download fills and removing deletes.
	 */
	private final File book1 = new File(Environment.getExternalStorageDirectory(), "obdera/medebook/book/1");
	private ActivityController<BookshelfActivity> controller;
	private BookshelfActivity shelf;

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
		Sandbox.shop();
		Sandbox.network(ConnectivityManager.TYPE_WIFI);
		PageExtra.setUid("1001");
		PageExtra.setLogin(true);
		PageExtra.setUserData(true);
		controller = Robolectric.buildActivity(BookshelfActivity.class).setup();
		shelf = controller.get();
		// The await result is asserted, so setUp fails if the shelf never loads; it also waits for
		// the first book's download data, not just the rows.
		assertTrue(Sandbox.await(() -> adapter() != null && adapter().getCount() == 2
				&& adapter().getItem(0).getDownLoadBook().getDownloadUrl() != null));
	}

	private BookshelfAdapter adapter() {
		ListView list = shelf.findViewById(R.id.bookshelf_list);
		// A ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers,
		// so the BookshelfAdapter is unwrapped; null until the list has an adapter.
		return list.getAdapter() == null ? null : (BookshelfAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private Book book(String id) {
		for (int i = 0; i < adapter().getCount(); i++) {
			if (adapter().getItem(i).getBookId().equals(id)) {
				return adapter().getItem(i);
			}
		}
		// Null for an unknown id; callers then fail with a NullPointerException.
		return null;
	}

	private View row(String id) {
		for (int i = 0; i < adapter().getCount(); i++) {
			if (adapter().getItem(i).getBookId().equals(id)) {
				// Makes a fresh row view with no convertView, so clicks run through the listeners
				// the adapter sets on it.
				return adapter().getView(i, null, shelf.findViewById(R.id.bookshelf_list));
			}
		}
		return null;
	}

	@Test
	public void theOnlineShelfRemindsOfABookClosingWithinAWeek() {
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("外科学"));
	}

	@Test
	public void loadsTheShelfDownloadsABookAndReadsIt() throws Exception {
		// The load states these tests expect: 0 before any click and 1 once downloaded, when a
		// click opens the reader; book 2 goes 2 when queued, 4 when paused and 2 again when
		// continued.
		assertEquals(0, book("1").getDownLoadBook().getLoadState());
		row("1").performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(shelf).getNextStartedService().getComponent().getClassName());
		// The service is created without an intent; the await ends when book 1 reaches state 1 and
		// the service has stopped itself.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		assertTrue(Sandbox.await(() -> book("1").getDownLoadBook().getLoadState() == 1 && shadowOf(service).isStoppedBySelf()));
		assertTrue(new File(book1, "directory.json").exists());
		assertTrue(new File(book1, "Images/a.png").exists());

		row("1").performClick();
		Intent read = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("1", read.getStringExtra("bookId"));
		assertTrue(read.getBooleanExtra("isBuy", false));

		// A second shelf is set up, and after idle the alert naming the book is expected to show
		// again.
		Robolectric.buildActivity(BookshelfActivity.class).setup();
		Sandbox.idle();
		AlertDialog closing = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(closing).getMessage().toString().contains("外科学"));
	}

	@Test
	public void pausesAndContinuesADownload() {
		row("2").performClick();
		assertEquals(2, book("2").getDownLoadBook().getLoadState());
		assertEquals(1, DownloadQueueManager.getDownloadQueue().size());
		row("2").performClick();
		assertEquals(4, book("2").getDownLoadBook().getLoadState());
		assertEquals(shelf.getString(R.string.bookshelf_pause), ShadowToast.getTextOfLatestToast());
		assertTrue(DownloadQueueManager.getDownloadQueue().isEmpty());
		row("2").performClick();
		assertEquals(2, book("2").getDownLoadBook().getLoadState());
		assertEquals(1, DownloadQueueManager.getDownloadQueue().size());
	}

	@Test
	public void removeModeDeletesTheSelectedBooks() throws Exception {
		// Creating an htm folder makes sure book1 exists on disk, so its deletion can be awaited.
		new File(book1, "htm").mkdirs();
		row("1").performLongClick();
		shelf.findViewById(R.id.book_remove).performClick();
		// Removing with nothing selected shows the no-remove toast and deletes nothing.
		assertEquals(shelf.getString(R.string.bookshelf_no_romove), ShadowToast.getTextOfLatestToast());
		Button all = shelf.findViewById(R.id.book_all_select);
		all.performClick();
		// After select-all, the button shows the deselect-all text and both books are in the
		// checked list.
		assertEquals("全不选", all.getText().toString());
		assertEquals(2, adapter().getListCheck().size());
		shelf.findViewById(R.id.book_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Sandbox.await(() -> !book1.exists()));

		// Back in remove mode leaves remove mode and brings back the settings button.
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(adapter().isRemoveFlag());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.setting_button).getVisibility());
	}

	@Test
	public void loggingOutEmptiesAndReloadsTheShelf() throws Exception {
		// The last uid is written so logging out has one to clear; afterwards the uid is null and
		// the last uid is empty.
		Preference.getInstance().writeLastUID("1001");
		shelf.findViewById(R.id.setting_button).performClick();
		Intent settings = shadowOf(shelf).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		setting.findViewById(R.id.setting_logout).performClick();
		Intent back = shadowOf(setting).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("quitLogin", false));
		// newIntent delivers the quitLogin intent to the existing shelf, which then empties its
		// list.
		controller.newIntent(back);
		assertTrue(Sandbox.await(() -> adapter().getCount() == 0));
		assertNull(PageExtra.getUid());
		assertEquals("", PageExtra.getLastUid());
	}
}
