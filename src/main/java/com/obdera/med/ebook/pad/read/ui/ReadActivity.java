package com.obdera.med.ebook.pad.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;
import com.obdera.med.ebook.pad.read.entity.BookCatalog;
import com.obdera.med.ebook.pad.read.entity.Chapter;
import com.obdera.med.ebook.pad.read.entity.Section;
import com.obdera.med.ebook.pad.read.entity.Settings;
import com.obdera.med.ebook.pad.read.entity.Volume;
import com.obdera.med.ebook.pad.read.task.GetHtmlContentBackTask;
import com.obdera.med.ebook.pad.read.task.GetHtmlContentTask;
import com.obdera.med.ebook.pad.shopping.task.DirectoryRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读：显示第pageIndex页（目录的平铺页序，同图书详情），并预取下一页
 */
public class ReadActivity extends Activity {
	/** 已购图书目录 */
	public static String path;
	/** 试读图书目录 */
	public static String freePath;
	/** 当前图书ID */
	public static String cruBookId;
	private boolean isBuy;
	private int pageIndex;
	private TextView contentView;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 430) {
				contentView.setText(Html.fromHtml((String) msg.obj));
			} else if (msg.what == 431) {
				contentView.setText(R.string.read_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);
		contentView = (TextView) findViewById(R.id.read_content);
		((TextView) findViewById(R.id.read_title)).setText(getIntent().getStringExtra("bookName"));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Settings.deviceWidth = metrics.widthPixels;
		Settings.deviceHeigh = metrics.heightPixels;
		Settings.density = metrics.density;
		String sd = Environment.getExternalStorageDirectory().getPath() + File.separator;
		path = sd + PathUtil.getPathBook();
		freePath = sd + PathUtil.getPathTryBook();
		cruBookId = getIntent().getStringExtra("bookId");
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		pageIndex = getIntent().getIntExtra("pageIndex", 0);
		final File catalog = new File((isBuy ? path : freePath) + File.separator + cruBookId,
				PathUtil.getbookDirectory());
		if (catalog.exists()) {
			open(catalog);
			return;
		}
		String time = DateUtil.getString(new Date());
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", MD5.getMD5(cruBookId + time + PathUtil.getPersonkey()));
		map.put("time", time);
		map.put("ebookid", cruBookId);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/newApi/bookshop/getEbookDirectory.shtm", map);
		BaseApplication.getInstance().getRequestQueue().add(new DirectoryRequest(cruBookId,
				PageExtra.isLogin(), isBuy, url, new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean response) {
						open(catalog);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(431);
					}
				}));
	}

	private void open(File catalogFile) {
		BookCatalog catalog = BookCatalog.getInstance();
		catalog.setData(catalogFile.getAbsolutePath(), cruBookId);
		List<Section> pages = pages(catalog);
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			handler.sendEmptyMessage(431);
			return;
		}
		new GetHtmlContentTask(this, handler, isBuy, pages.get(pageIndex)).start();
		if (pageIndex + 1 < pages.size()) {
			new GetHtmlContentBackTask(this, isBuy, pages.get(pageIndex + 1)).start();
		}
	}

	/**
	 * 目录的平铺页：有链接而无节的卷或章算一页，其余章按其各节计页
	 */
	public static List<Section> pages(BookCatalog catalog) {
		List<Section> pages = new ArrayList<Section>();
		for (Volume volume : catalog.Volumes) {
			if (StringUtil.isNotNull(volume.name) && StringUtil.isNotNull(volume.link)) {
				pages.add(page(null, volume.name, volume.link));
			}
			for (Chapter chapter : volume.Chapters) {
				if (!StringUtil.isNotNull(chapter.name)) {
					continue;
				}
				int before = pages.size();
				for (Section section : chapter.Sections) {
					if (StringUtil.isNotNull(section.name)) {
						pages.add(section);
					}
				}
				if (pages.size() == before && StringUtil.isNotNull(chapter.link)) {
					pages.add(page(chapter.id, chapter.name, chapter.link));
				}
			}
		}
		return pages;
	}

	private static Section page(String id, String name, String link) {
		Section section = new Section();
		section.id = id;
		section.chapterId = id;
		section.name = name;
		section.link = link;
		return section;
	}
}
