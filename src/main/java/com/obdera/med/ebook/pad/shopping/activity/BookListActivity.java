/*
 * Shows the shop's book list. On creation it sets up an empty list and queues a BookShelfRequest
 * for the member's book list, keyed by the current uid. When the reply arrives it refills both the
 * Book list and the adapter's row texts in the same order. A tap opens BookDetailsActivity with
 * the Book at the tapped position.
 */
package com.obdera.med.ebook.pad.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.utils.StringUtil;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.config.IConstants;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.uitl.AppUtil;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.bookshelf.task.BookShelfRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城：列出所有图书，点击打开图书详情
 */
public class BookListActivity extends Activity {
	/**
	 * Books kept in the same order as the adapter rows, so a row position also indexes this list.
	 */
	private final List<Book> books = new ArrayList<Book>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		ListView list = (ListView) findViewById(R.id.book_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BookListActivity.this, BookDetailsActivity.class);
				// Works only because onResponse fills books and adapter from the same response in
				// the same order; a list header or filtering would shift the positions.
				intent.putExtra("book", books.get(position));
				startActivity(intent);
			}
		});
		// The uid goes into the request URL as a query parameter built by
		// StringUtil.getRequestUrl.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", PageExtra.getUid());
		BaseApplication.getInstance().getRequestQueue().add(new BookShelfRequest(
				StringUtil.getRequestUrl(PathUtil.getMemberApi() + IConstants.GET_BOOK_LIST_INTERFACE, map),
				new Response.Listener<List<Book>>() {
					@Override
					public void onResponse(List<Book> response) {
						// Both lists are cleared before filling, so a second response replaces the
						// rows rather than appending to them.
						books.clear();
						books.addAll(response);
						adapter.clear();
						for (Book book : response) {
							// Row text is name, two spaces, yuan sign, price; a book "Anatomy"
							// priced "30" shows as "Anatomy  ￥30".
							adapter.add(book.getBookName() + "  ￥" + book.getBookPrice());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a toast is shown, and the list keeps whatever it showed
						// before.
						AppUtil.showToast(BookListActivity.this, R.drawable.tips_error, R.string.book_info_error);
					}
				}));
	}
}
