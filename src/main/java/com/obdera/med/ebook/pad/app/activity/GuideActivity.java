/*
 * Shows the guide layout. Tapping its start button opens the bookshelf and finishes the guide, so
 * pressing back from the bookshelf does not return to it.
 */
package com.obdera.med.ebook.pad.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.bookshelf.activity.BookshelfActivity;

/**
 * 新版本的引导页，进入后到书架
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, BookshelfActivity.class));
				finish();
			}
		});
	}
}
