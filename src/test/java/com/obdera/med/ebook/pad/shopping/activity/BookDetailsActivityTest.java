package com.obdera.med.ebook.pad.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.read.ui.ReadActivity;
import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
		Sandbox.shop();
		Sandbox.network(ConnectivityManager.TYPE_WIFI);
		PageExtra.setUid("1001");
		PageExtra.setLogin(true);
	}

	private Book book(int isBuy, String listNum) {
		return new Book("1", "内科学", "45.00", "", "http://member.example/files/books/1/cover.png", isBuy, listNum, "2030-01-01");
	}

	private BookDetailsActivity open(Book book) throws Exception {
		Intent intent = new Intent().putExtra("book", book);
		final BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
		final ExpandableListView catalog = activity.findViewById(R.id.catalog_list);
		if ("1".equals(book.getListNum())) {
			assertTrue(Sandbox.await(() -> catalog.getExpandableListAdapter() != null
					&& catalog.getExpandableListAdapter().getGroupCount() == 3));
		}
		return activity;
	}

	private String nextActivity(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theShopListsEveryBookAndOpensItsDetails() throws Exception {
		BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
		ListView books = list.findViewById(R.id.book_list);
		assertTrue(Sandbox.await(() -> books.getAdapter().getCount() == 3));
		books.performItemClick(null, 1, 1);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals("2", ((Book) details.getSerializableExtra("book")).getBookId());
	}

	@Test
	public void anOwnedBookFetchesItsCatalogAndOpensEverySection() throws Exception {
		BookDetailsActivity activity = open(book(1, "1"));
		assertEquals("内科学", ((TextView) activity.findViewById(R.id.tv_bookName)).getText().toString());
		assertEquals("该图书暂无简介", ((TextView) activity.findViewById(R.id.tv_contentintro)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_Read).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bt_tryRead).getVisibility());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "obdera/medebook/book/1/directory.json").exists());

		ExpandableListView catalog = activity.findViewById(R.id.catalog_list);
		assertFalse(((com.obdera.med.ebook.pad.read.entity.CatalogItemTwo) catalog.getExpandableListAdapter().getGroup(2)).isShowFree());
		catalog.expandGroup(2);
		// header, volume, chapter 1, chapter 2, its sections: the second section is page 1 + 2 + 1 = 3
		catalog.performItemClick(null, 5, 0);
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(3, read.getIntExtra("pageIndex", -1));
		activity.findViewById(R.id.bt_purchased).performClick();
		assertEquals(activity.getString(R.string.bookdetails_book_isorder), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherBookReadsOnlyItsFreeChapterAndGoesToTheCart() throws Exception {
		BookDetailsActivity activity = open(book(0, "1"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_tryRead).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_putShoppingCar).getVisibility());
		ExpandableListView catalog = activity.findViewById(R.id.catalog_list);
		catalog.expandGroup(1);
		catalog.performItemClick(null, 4, 0);
		assertEquals(ReadActivity.class.getName(), nextActivity(activity));
		catalog.collapseGroup(1);
		catalog.expandGroup(2);
		catalog.performItemClick(null, 4, 0);
		assertEquals("请先购买", ShadowToast.getTextOfLatestToast());
		assertEquals(ReadBuyActivity.class.getName(), nextActivity(activity));

		activity.findViewById(R.id.bt_putShoppingCar).performClick();
		assertEquals(HasSelectedActivity.class.getName(), nextActivity(activity));
		assertTrue(activity.isFinishing());
		HasSelectedActivity cart = Robolectric.buildActivity(HasSelectedActivity.class).setup().get();
		assertTrue(((ListView) cart.findViewById(R.id.cart_list)).getAdapter().getItem(0).toString().startsWith("内科学"));
	}

	@Test
	public void aBookWithoutACatalogListShowsNone() throws Exception {
		BookDetailsActivity activity = open(book(1, "2"));
		assertEquals(activity.getString(R.string.shopping_booklist_taocan_mulu), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.catalog_list)).getExpandableListAdapter().getGroupCount());
		activity.findViewById(R.id.bt_Read).performClick();
		assertNull(nextActivity(activity));
	}
}
