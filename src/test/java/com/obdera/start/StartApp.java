package com.obdera.start;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.activity.SplashActivity;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.read.entity.CatalogItemTwo;
import com.obdera.test.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the book shop's stand-in server and the app on Robolectric, its host,
 * from the launcher's SplashActivity on, printing what each screen holds as a reader goes
 * through it (guide, shelf, shop, book details, reading). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Sandbox.reset();
		System.out.println("book shop stand-in on 127.0.0.1:" + Sandbox.shop().port());
		Sandbox.network(ConnectivityManager.TYPE_WIFI);
		Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		while (screen != null) {
			screen = next(screen);
		}
	}

	/** what the reader does on each screen, and the screen that follows */
	private Activity next(Activity screen) throws Exception {
		int go;
		switch (screen.getClass().getSimpleName()) {
		case "GuideActivity": go = R.id.guide_start; break;
		case "BookshelfActivity": go = R.id.shopping_button; break;
		case "BookListActivity": {
			ListView books = screen.findViewById(R.id.book_list);
			books.performItemClick(null, 0, 0);
			return started(screen);
		}
		case "BookDetailsActivity": go = R.id.bt_tryRead; break;
		case "SplashActivity": return started(screen);
		default: return null;
		}
		screen.findViewById(go).performClick();
		return started(screen);
	}

	private Activity started(Activity from) throws Exception {
		Sandbox.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return show(Robolectric.buildActivity(type, intent).setup().get());
	}

	private Activity show(Activity screen) throws Exception {
		for (int i = 0; i < 60; i++) { // let its requests answer
			Sandbox.idle();
			Thread.sleep(30);
		}
		System.out.println("\n== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
		return screen;
	}

	private static String name(Object item) {
		if (item instanceof Book) {
			return ((Book) item).getBookName();
		}
		return item instanceof CatalogItemTwo ? ((CatalogItemTwo) item).getName() : String.valueOf(item);
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ExpandableListView) {
			ExpandableListView list = (ExpandableListView) view;
			for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
				System.out.println(indent + "- " + name(list.getExpandableListAdapter().getGroup(g)));
			}
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) != null) {
					System.out.println(indent + "- " + name(list.getAdapter().getItem(i)));
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
