/*
 * Settings screen with two actions: open registration, or log out. Logging out clears the
 * PageExtra session and the stored last user ID, then returns to the bookshelf.
 */
package com.obdera.med.ebook.pad.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.config.Preference;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.bookshelf.activity.BookshelfActivity;

/**
 * 设置：注册新用户、注销
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.setting_register).setOnClickListener(this);
		findViewById(R.id.setting_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_register) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (v.getId() == R.id.setting_logout) {
			// Resets every in-memory session field before leaving.
			PageExtra.setLogin(false);
			PageExtra.setUid(null);
			PageExtra.setSid(null);
			PageExtra.setUserName(null);
			// An empty last UID means no user is remembered for the next launch.
			Preference.getInstance().writeLastUID("");
			Intent intent = new Intent(this, BookshelfActivity.class);
			// CLEAR_TOP closes screens above an existing bookshelf, and SINGLE_TOP reuses that
			// instance, delivering this intent through onNewIntent instead of recreating it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The quitLogin extra tells the bookshelf that this arrival follows a logout.
			intent.putExtra("quitLogin", true);
			startActivity(intent);
			finish();
		}
	}
}
