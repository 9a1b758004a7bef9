/*
 * Shows one page of a book. The page is picked from the flattened catalog, its HTML is loaded by a
 * background task and sent to the handler, and it is rendered with images and an overlay of
 * tappable video points. The catalog file is read from the book folder when present; otherwise a
 * DirectoryRequest runs first and the same file is opened on success. Missing images are queued
 * with DownLoadImgTask, whose success callback renders the page again. The static path, freePath
 * and cruBookId fields are set in onCreate before the image getter reads them.
 */
package com.obdera.med.ebook.pad.read.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.config.IConstants;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;
import com.obdera.med.ebook.pad.read.entity.BookCatalog;
import com.obdera.med.ebook.pad.read.entity.Chapter;
import com.obdera.med.ebook.pad.read.entity.Section;
import com.obdera.med.ebook.pad.read.entity.Settings;
import com.obdera.med.ebook.pad.read.entity.Volume;
import com.obdera.med.ebook.pad.read.label.VideoLabel;
import com.obdera.med.ebook.pad.read.service.LaunchOhterAppService;
import com.obdera.med.ebook.pad.read.task.DownLoadImgTask;
import com.obdera.med.ebook.pad.read.task.GetHtmlContentBackTask;
import com.obdera.med.ebook.pad.read.task.GetHtmlContentTask;
import com.obdera.med.ebook.pad.shopping.task.DirectoryRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 阅读：显示第pageIndex页（目录的平铺页序，同图书详情）及其图片、视频点，并预取下一页
 */
public class ReadActivity extends Activity {
	/** 已购图书目录 */
	public static String path;
	/** 试读图书目录 */
	public static String freePath;
	/** 当前图书ID */
	public static String cruBookId;
	/**
	 * Chooses between the bought and the trial folder for the catalog, pages and images.
	 */
	private boolean isBuy;
	/**
	 * Position in the list built by pages(); a value out of range shows the error text.
	 */
	private int pageIndex;
	private TextView contentView;
	/** 视频点的图层，盖在页面之上 */
	private ImageView videoLayer;
	/**
	 * Page now shown; the image getter builds image addresses from its link, so it is set before
	 * the page task starts.
	 */
	private Section section;
	/**
	 * Last delivered HTML, kept so a finished image download can render the page again.
	 */
	private String html;
	/**
	 * Labels of the current page, rebuilt by each showVideoLabels call; the touch listener
	 * hit-tests them.
	 */
	private final List<VideoLabel> labels = new ArrayList<VideoLabel>();
	/**
	 * Matches only the opening tag. ATTRIBUTE then takes name="value" pairs from it, so unquoted
	 * or single-quoted values are not read.
	 */
	private static final Pattern VIDEO = Pattern.compile("<video[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** 图片取自图书目录下的文件；不在时交给下载队列，到后重显本页 */
	private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Strips one leading ../ so the path resolves in the book folder; for example
			// ../img/a.png becomes img/a.png.
			String image = source.replaceFirst("^\\.\\./", "");
			String bookDir = (isBuy ? path : freePath) + File.separator + cruBookId;
			File file = new File(bookDir, image);
			try {
				// Queues a download only when the file is missing and GetHtmlContentTask.isInside
				// accepts it against the book folder.
				if (!file.exists() && GetHtmlContentTask.isInside(new File(bookDir), file)) {
					// The remote address is the part of the section link before its first "htm",
					// followed by the stripped image path.
					DownLoadImgTask.getInstance().addTask(source, section.link.split("htm")[0] + image, file.getPath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A missing or undecodable file yields null, which leaves the image out until the
			// download callback renders again.
			if (bitmap == null) {
				return null;
			}
			Drawable drawable = new BitmapDrawable(getResources(), bitmap);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return drawable;
		}
	};

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 430 carries the page HTML in obj; 431 replaces the content with the error
			// text.
			if (msg.what == 430) {
				html = (String) msg.obj;
				contentView.setText(Html.fromHtml(html, imageGetter, null));
				// Labels are built only here and not on the image re-render, so the overlay
				// changes only with new page HTML.
				showVideoLabels();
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
		videoLayer = (ImageView) findViewById(R.id.read_video_layer);
		videoLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				for (VideoLabel label : labels) {
					// Every event that lands inside a label is consumed, so the later up event
					// also arrives; the other app launches only on ACTION_UP.
					if (label.rect != null && label.rect.contains((int) event.getX(), (int) event.getY())) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							new LaunchOhterAppService(ReadActivity.this).launchOhterApp(label);
						}
						return true;
					}
				}
				// Touches outside all labels pass to the views beneath.
				return false;
			}
		});
		DownLoadImgTask.getInstance().setDownLoadReadyListener(new DownLoadImgTask.DownLoadReadyListener() {
			@Override
			public void downLoadReady(boolean isSuccess, String labelId) {
				if (isSuccess) {
					// Rendering goes through runOnUiThread, so it runs on the UI thread whichever
					// thread reports the download.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							contentView.setText(Html.fromHtml(html, imageGetter, null));
						}
					});
				}
			}
		});
		((TextView) findViewById(R.id.read_title)).setText(getIntent().getStringExtra("bookName"));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stored before any page renders, since showVideoLabels sizes its layer from them and
		// Settings scales by density.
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
		// A local catalog skips the network request.
		if (catalog.exists()) {
			open(catalog);
			return;
		}
		String time = DateUtil.getString(new Date());
		Map<String, String> map = new HashMap<String, String>();
		// Signature: MD5 of book ID, current time and the person key, with the same time string
		// also sent as time.
		map.put("pkey", MD5.getMD5(cruBookId + time + PathUtil.getPersonkey()));
		map.put("time", time);
		map.put("ebookid", cruBookId);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ IConstants.DIRECTORY_INTERFACE, map);
		BaseApplication.getInstance().getRequestQueue().add(new DirectoryRequest(cruBookId,
				PageExtra.isLogin(), isBuy, url, new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean response) {
						// If the file is still absent, setData leaves the catalog empty and open
						// shows the error text.
						open(catalog);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Request failures show the error text.
						handler.sendEmptyMessage(431);
					}
				}));
	}

	private void open(File catalogFile) {
		BookCatalog catalog = BookCatalog.getInstance();
		// Reloads the shared catalog for this book and discards the previous book's catalog.
		catalog.setData(catalogFile.getAbsolutePath(), cruBookId);
		List<Section> pages = pages(catalog);
		// Example: with three pages, indexes 0 to 2 are accepted, while 3 or -1 shows the error
		// text.
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			handler.sendEmptyMessage(431);
			return;
		}
		section = pages.get(pageIndex);
		// Loads this page and sends its HTML to the handler.
		new GetHtmlContentTask(this, handler, isBuy, section).start();
		if (pageIndex + 1 < pages.size()) {
			// Prefetches only the next page, when one exists; that task gets no handler.
			new GetHtmlContentBackTask(this, isBuy, pages.get(pageIndex + 1)).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared image task as the screen closes.
		DownLoadImgTask.getInstance().clear();
		super.onDestroy();
	}

	/**
	 * 页中的视频点（<video cwid videoid pointid name>）逐个画在图层上，一个一行；无视频点则不显示图层
	 */
	private void showVideoLabels() {
		labels.clear();
		Matcher video = VIDEO.matcher(html);
		while (video.find()) {
			Map<String, String> attributes = new HashMap<String, String>();
			Matcher attribute = ATTRIBUTE.matcher(video.group());
			while (attribute.find()) {
				// Attribute names are lower-cased so CWID and cwid match; values keep their case.
				attributes.put(attribute.group(1).toLowerCase(), attribute.group(2));
			}
			VideoLabel label = new VideoLabel();
			label.cwid = attributes.get("cwid");
			label.videoId = attributes.get("videoid");
			label.pointId = attributes.get("pointid");
			label.videoName = attributes.get("name");
			labels.add(label);
		}
		// Without video points, the old overlay is hidden instead of redrawn.
		if (labels.isEmpty()) {
			videoLayer.setVisibility(View.GONE);
			return;
		}
		// The overlay is screen-sized, so label positions are in screen pixels.
		Bitmap layer = Bitmap.createBitmap(Settings.deviceWidth, Settings.deviceHeigh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(layer);
		Point p = new Point(0, 0);
		for (VideoLabel label : labels) {
			label.drawContent(this, canvas, p, 0, false, 0, 0);
			// The next label starts one line height below the previous label's bottom; for
			// example, bottom 80 and line height 48 put it at y 128. A label with no rect sends
			// the next one back to the top.
			p.set(0, label.rect == null ? 0 : label.rect.bottom + Settings.getLineSpace());
		}
		videoLayer.setImageBitmap(layer);
		videoLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * 目录的平铺页：有链接而无节的卷或章算一页，其余章按其各节计页
	 */
	public static List<Section> pages(BookCatalog catalog) {
		List<Section> pages = new ArrayList<Section>();
		for (Volume volume : catalog.Volumes) {
			// A volume counts as a page only when it has both a name and a link.
			if (StringUtil.isNotNull(volume.name) && StringUtil.isNotNull(volume.link)) {
				pages.add(page(null, volume.name, volume.link));
			}
			for (Chapter chapter : volume.Chapters) {
				// Unnamed chapters are skipped along with all their sections.
				if (!StringUtil.isNotNull(chapter.name)) {
					continue;
				}
				// The size before the sections shows whether this chapter added any page.
				int before = pages.size();
				for (Section section : chapter.Sections) {
					if (StringUtil.isNotNull(section.name)) {
						pages.add(section);
					}
				}
				// A chapter becomes its own page only when none of its sections has a name.
				// Example: a named, linked volume with one chapter of two named sections gives
				// three pages; the same chapter with no named sections but a link gives two.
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
		// Chapter pages use the chapter id as both id and chapterId; volume pages pass null for
		// both.
		section.chapterId = id;
		section.name = name;
		section.link = link;
		return section;
	}
}
