/*
 * Shows the cart: on creation it reads the cart rows once from HasSelectedService as
 * name-and-price texts in the order they were added, and shows them in a plain one-line list that
 * is not refreshed while the screen stays open.
 */
package com.obdera.med.ebook.pad.shopping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.shopping.service.HasSelectedService;

/**
 * 购物车：列出已放入的图书
 */
public class HasSelectedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_has_selected);
		((ListView) findViewById(R.id.cart_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new HasSelectedService(this).selectBookNames()));
	}
}
