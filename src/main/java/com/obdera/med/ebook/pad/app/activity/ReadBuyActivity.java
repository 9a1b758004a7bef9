/*
 * Shows the buy-to-read notice. Its cart button opens HasSelectedActivity and finishes this
 * screen, so pressing back from the cart skips the notice.
 */
package com.obdera.med.ebook.pad.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.shopping.activity.HasSelectedActivity;

/**
 * 提示该图书需购买后阅读，可去购物车
 */
public class ReadBuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_buy);
		findViewById(R.id.read_buy_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReadBuyActivity.this, HasSelectedActivity.class));
				finish();
			}
		});
	}
}
