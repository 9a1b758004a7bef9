/*
 * Dialog-styled activity that shows the title and message passed in by UpdateCommand. Cancel just
 * closes it. Download starts UpdateDownAppService with the title and URL, then closes it.
 */
package com.obdera.frame.jpush.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdera.R;

/**
 * 下载APP的dialog
 */
public class DownLoadDailog extends Activity {
	private String title, downloadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dailog_layout);
		intitView();
	}

	/**
	 * 初始化View
	 */
	private void intitView() {
		Intent intent = getIntent();
		// These extra keys must match the ones UpdateCommand puts on the intent.
		downloadUrl = intent.getStringExtra("NOTIFICATION_URI");
		title = intent.getStringExtra("NOTIFICATION_TITLE");
		String msg = intent.getStringExtra("NOTIFICATION_MESSAGE");
		TextView title_tv = (TextView) findViewById(R.id.activity_dailog_title);
		TextView msg_tv = (TextView) findViewById(R.id.activity_dailog_msg);
		title_tv.setText(title);
		msg_tv.setText(msg);
		findViewById(R.id.activity_dailog_cancel).setOnClickListener(
				new MyOnclickListener());
		findViewById(R.id.activity_dailog_download).setOnClickListener(
				new MyOnclickListener());
	}

	/**
	 * 更新APP
	 */
	private void doDownLoad() {
		// Starts the service from the application context, because this activity finishes right
		// after the call.
		Intent intent = new Intent(getApplicationContext(),
				UpdateDownAppService.class);
		intent.putExtra(UpdateDownAppService.TITLE, title);
		intent.putExtra(UpdateDownAppService.URL, downloadUrl);
		startService(intent);
	}

	/**
	 * Dispatches by view id; it holds no state, so each button can get its own instance.
	 */
	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.activity_dailog_cancel) {
				finish();
			} else if (id == R.id.activity_dailog_download) {
				doDownLoad();
				finish();
			}
		}
	}
}
