/*
 * Shows one book's details and its table of contents, and sends the user on to reading, buying or
 * the shopping cart. The book comes in through the intent, and its catalog is read from a folder
 * on external storage. If that folder has no catalog file, the catalog is first fetched from the
 * member API and the search runs again. The catalog is flattened into the shared group and child
 * lists that back the expandable list and its listeners. The numlist flag gates the catalog and
 * both read buttons, and isBuy picks the storage folder, the visible buttons and which entries
 * open.
 */
package com.obdera.med.ebook.pad.shopping.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.med.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.med.ebook.pad.app.config.IConstants;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.thread.BookThread;
import com.obdera.med.ebook.pad.app.uitl.AppUtil;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.med.ebook.pad.read.entity.BookCatalog;
import com.obdera.med.ebook.pad.read.entity.CatalogItemTwo;
import com.obdera.med.ebook.pad.read.entity.Chapter;
import com.obdera.med.ebook.pad.read.entity.Section;
import com.obdera.med.ebook.pad.read.entity.Volume;
import com.obdera.med.ebook.pad.read.ui.ReadActivity;
import com.obdera.med.ebook.pad.shopping.adapter.BookDetailAdapter;
import com.obdera.med.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.med.ebook.pad.shopping.service.ShoppingUtil;
import com.obdera.med.ebook.pad.shopping.task.DirectoryRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 书籍详细页面
 */
public class BookDetailsActivity extends AppBaseActivity {
	protected static final String TAG = "BookDetailsActivity";
	private BookDetailsActivity context;
	/**
	 * True only when the book's isBuy value equals 1; when true, every catalog entry opens in the
	 * reader instead of only the free ones.
	 */
	private boolean isBuy;
	private BookshelfService shelfService;
	private Book book;
	private BookCatalog bookCatalog;
	private File file;
	private String productID;
	private String productName;
	private String initPrice;
	private String content;
	private String picPath;
	private TextView tv_booktext, tv_bookName, tv_price, tv_contentintro;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private Button head_left, bt_putShoppingCar, bt_purchased, bt_tryRead, bt_Read;
	private ImageView iv_bookIcn;
	private ProgressDialog progressDialog;
	private ExpandableListView lv_catalog;
	private BookDetailAdapter catalogAdapter;
	/**
	 * Cleared when the user leaves through the title button or the back key, so a later
	 * showProgressDialog call does not open a dialog.
	 */
	private boolean flag = true;
	/**
	 * Parallel to child: child.get(i) holds the sections under group i. Both stay null until
	 * bookCatalogData2ListItemData runs.
	 */
	private List<CatalogItemTwo> group;
	private List<List<CatalogItemTwo>> child;
	/**
	 * Has no message cases; it only serves as the callback target handed to BookThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bookdetails_main);
	}

	@Override
	protected void init() {
		context = this;
		shelfService = new BookshelfService(context);
		// Without a book the activity finishes, and every field read from the book stays unset.
		book = (Book) getIntent().getSerializableExtra("book");
		if (book != null) {
			productID = book.getBookId();
			productName = book.getBookName();
			initPrice = book.getBookPrice();
			content = book.getBookContent();
			picPath = book.getBookUrl();
			isBuy = book.getIsBuy() == 1;
			if (!StringUtil.isEmpty(book.getListNum())){
				// Catalog browsing and reading are allowed only when the list number is exactly
				// "1"; empty or other values leave numlist false.
				if ("1".equals(book.getListNum())){
					numlist = true;
				}
			}
		} else {
			finish();
		}
		// The default cover shows both while loading and on failure; RGB_565 halves the memory per
		// pixel compared with ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bookshelf_defule).showImageOnFail(R.drawable.bookshelf_defule).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();// 设置图片下载期间显示的图片
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	protected void findViews() {
		head_left = (Button) findViewById(R.id.title_left);
		iv_bookIcn = (ImageView) findViewById(R.id.iv_bookIcn);
		tv_booktext = (TextView) findViewById(R.id.textview_detail);
		// The listener reads this tag to hide the title text once a real cover has loaded.
		iv_bookIcn.setTag(tv_booktext);
		tv_bookName = (TextView) findViewById(R.id.tv_bookName);
		tv_price = (TextView) findViewById(R.id.tv_price);
		bt_putShoppingCar = (Button) findViewById(R.id.bt_putShoppingCar);
		bt_purchased = (Button) findViewById(R.id.bt_purchased);
		bt_tryRead = (Button) findViewById(R.id.bt_tryRead);
		bt_Read = (Button) findViewById(R.id.bt_Read);
		View head = View.inflate(context, R.layout.activity_bookdetails_hand,
				null);
		tv_contentintro = (TextView) head.findViewById(R.id.tv_contentintro);
		lv_catalog = (ExpandableListView) findViewById(R.id.catalog_list);
		lv_catalog.addHeaderView(head);
		lv_catalog.setOnChildClickListener(onChildClickListener);
		lv_catalog.setOnGroupExpandListener(onGroupExpandListener);
	}

	@Override
	protected void setListeners() {
		head_left.setOnClickListener(this);
		bt_putShoppingCar.setOnClickListener(this);
		bt_purchased.setOnClickListener(this);
		bt_tryRead.setOnClickListener(this);
		bt_Read.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		fillData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			flag = false;
			dismissProgressDialog();
			context.finish();
			context.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_setting_in);
			break;
		case R.id.bt_putShoppingCar:// 放入购物车
			// Adds the book to the cart, then opens the cart screen and closes this one.
			ShoppingUtil.addBookCar(context, productID, productName, initPrice,
					picPath);
			intentHasSelect();
			break;
		case R.id.bt_purchased:
			AppUtil.showToast(context, R.drawable.tips_smile,
					R.string.bookdetails_book_isorder);
			break;
		case R.id.bt_tryRead:
			// The same numlist gate as the catalog: without it only a toast is shown.
			if (!numlist){
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.shopping_booklist_taocan_shidu);
				return;
			}
			updateTime();
			intentTryRead();
			break;
		case R.id.bt_Read:
			if (!numlist){
				AppUtil.showToast(context, R.drawable.tips_smile,
						R.string.shopping_booklist_taocan_yuedu);
				return;
			}
			updateTime();
			intentBuyRead();
			break;
		}
		super.onClick(v);
	}

	private void fillData() {
		// Builds storage root, separator, the book or trial-book path, separator, book id; the
		// purchased path is used only for a logged-in user who owns the book.
		if (numlist){
			String dirPath = Environment.getExternalStorageDirectory()
					.toString() + File.separator;
			String filePath = File.separator + productID;
			if (PageExtra.isLogin() && isBuy) {
				getBookDirectory(dirPath + PathUtil.getPathBook() + filePath);
			} else {
				getBookDirectory(dirPath + PathUtil.getPathTryBook() + filePath);
			}
		} else {
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.shopping_booklist_taocan_mulu);
			updateAdapter();
		}
	}

	/**
	 * On a disk hit, the singleton BookCatalog is loaded and the lists are rebuilt. Otherwise a
	 * directory request is queued, and a true response calls fillData again, repeating the disk
	 * search.
	 */
	private void getBookDirectory(String strPath) {
		file = getSDBookDirectory(strPath);
		if (file != null && file.exists()) {
			bookCatalog = BookCatalog.getInstance();
			bookCatalog.setData(file.getAbsolutePath(),productID);
			bookCatalogData2ListItemData();
			updateAdapter();
		} else {
			showProgressDialog("获取目录");
			String time = DateUtil.getString(new Date());
			// The signature is the MD5 of book id, timestamp and person key; the same timestamp
			// string is sent as "time".
			String pkey = MD5.getMD5(productID + time
					+ PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("ebookid", productID);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ IConstants.DIRECTORY_INTERFACE, map);
			BaseApplication.getInstance().getRequestQueue()
					.add(new DirectoryRequest(productID, PageExtra.isLogin(), isBuy, url,
							new Response.Listener<Boolean>() {

								@Override
								public void onResponse(Boolean response) {
									if (response) {
										dismissProgressDialog();
										fillData();
									} else {
										dismissProgressDialog();
										AppUtil.showToast(context, R.drawable.tips_error, R.string.bookdetails_booktool_fault);
										updateAdapter();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									dismissProgressDialog();
									AppUtil.showToast(context, R.drawable.tips_error, R.string.bookdetails_booktool_fault);
									updateAdapter();
								}
							}));

		}
	}
	
	/**
	 * Reuses the list's existing adapter and gives it the new lists; otherwise it creates one
	 * around the current group and child lists.
	 */
	private void updateAdapter() {
		catalogAdapter = (BookDetailAdapter) lv_catalog.getAdapter();
		if (catalogAdapter == null) {
			catalogAdapter = new BookDetailAdapter(this, group, child);
			lv_catalog.setAdapter(catalogAdapter);
		} else {
			catalogAdapter.notifyDataSetChanged(group, child);
		}
	}

	/**
	 * 获取电子书的文件夹
	 */
	public File getSDBookDirectory(String strPath) {
		// Depth-first search: in listing order, each subdirectory is searched fully before later
		// entries. The result is the first file whose lowercased name equals
		// PathUtil.getbookDirectory(). It is null when the path is missing, is not a directory, or
		// has no match.
		File f = null;
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					f = getSDBookDirectory(files[i].getAbsolutePath());
					if (f != null) {
						break;
					}
				} else {
					if (PathUtil.getbookDirectory().equals(files[i].getName().toLowerCase())) {
						f = new File(files[i].getAbsolutePath());
						break;
					}
				}
			}
		return f;
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the button state reflects changes made on other screens.
		setupView();
		super.onResume();
	}

	public void setupView() {
		tv_bookName.setText(productName);
		tv_price.setText(initPrice);
		
		if (StringUtil.isNotNull(content)) {
			tv_contentintro.setText(Html.fromHtml(content));
		} else {
			tv_contentintro.setText("该图书暂无简介");
		}
		
		tv_booktext.setText(productName);
		ImageLoader.getInstance().displayImage(book.getBookUrl(), iv_bookIcn, options, animateFirstListener);
		// Owned books show Read and the purchased badge; other books show Try Read plus whatever
		// the cart check sets.
		if (isBuy) {
			bt_Read.setVisibility(View.VISIBLE);
			bt_tryRead.setVisibility(View.GONE);
			bt_purchased.setVisibility(View.VISIBLE);
			bt_putShoppingCar.setVisibility(View.GONE);
		} else {
			bt_tryRead.setVisibility(View.VISIBLE);
			bt_Read.setVisibility(View.GONE);
			isAddShopCar();
		}
	}

	private void isAddShopCar() {
		HasSelectedService hasSelectedService = new HasSelectedService(context);
		// Asks the selected-books service whether this product id is stored there.
		boolean selectBook = hasSelectedService.selectBook(productID);
		if (selectBook) {
			bt_purchased.setVisibility(View.GONE);
			bt_putShoppingCar.setVisibility(View.VISIBLE);
		} else {
			bt_putShoppingCar.setVisibility(View.VISIBLE);
			bt_purchased.setVisibility(View.GONE);
		}
	}
	/**
	 * 将目录数据转换为列表数据
	 */
	private void bookCatalogData2ListItemData() {
		// Volumes with a name become type-1 groups with an empty child list. Each named chapter
		// becomes a type-2 group, and its named sections become its type-3 children. chapterIndex
		// counts every chapter, named or not, across all volumes. So the first auditionCount
		// chapters and their sections are marked free. Example: audition "2", volume A with
		// chapters c1 and c2, volume B with c3: c1, c2 and their sections are free, c3 is not.
		int groupSize = 0;
		int auditionCount = 0;
		try {
			// A missing or non-numeric audition value leaves the count at 0, so nothing is marked
			// free.
			auditionCount = Integer.parseInt(bookCatalog.audition);
		} catch (Exception ex) {
		}
		group = new ArrayList<CatalogItemTwo>();
		child = new ArrayList<List<CatalogItemTwo>>();

		if (bookCatalog != null && bookCatalog.Volumes != null) {
			groupSize = bookCatalog.Volumes.size();
		}
		int chapterIndex = 0;
		for (int i = 0; i < groupSize; i++) {
			Volume volume = bookCatalog.Volumes.get(i);
			// An unnamed volume adds no group, but its chapters are still listed.
			if (StringUtil.isNotNull(volume.name)) {
				CatalogItemTwo groupItem = new CatalogItemTwo();
				groupItem.setType(1);
				groupItem.setName(volume.name);
				groupItem.setLink(volume.link);
				group.add(groupItem);
				child.add(new ArrayList<CatalogItemTwo>());
			}
			for (Chapter chapter : volume.Chapters) {
				if (StringUtil.isNotNull(chapter.name)) {
					CatalogItemTwo groupItem2 = new CatalogItemTwo();
					groupItem2.setType(2);
					groupItem2.setName(chapter.name);
					groupItem2.setLink(chapter.link);
					group.add(groupItem2);
					if (chapterIndex < auditionCount)
						groupItem2.setShowFree(true);
					List<CatalogItemTwo> childItem = new ArrayList<CatalogItemTwo>();
					for (Section section : chapter.Sections) {
						if (StringUtil.isNotNull(section.name)) {
							CatalogItemTwo item = new CatalogItemTwo();
							item.setType(3);
							item.setName(section.name);
							item.setLink(section.link);
							childItem.add(item);
							if (chapterIndex < auditionCount)
								item.setShowFree(true);
						}
					}
					child.add(childItem);
				}
				chapterIndex++;
			}
		}
	}
	
	private boolean numlist = false;
	/**
	 * 目录展开事件
	 */
	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		// A group with no children but a link is a leaf entry and opens directly instead of
		// expanding. Its reader page is the number of earlier leaves plus all children of earlier
		// groups. Example: groups [volume with empty link, chapter with 3 sections, leaf chapter]:
		// expanding index 2 gives 0 + 3 = 3.
		@Override
		public void onGroupExpand(int groupPosition) {
			if (child.get(groupPosition).size() == 0
					&& StringUtil.isNotNull(group.get(groupPosition).getLink())) {
				if (group.get(groupPosition).isShowFree() || isBuy) {
					int posIndex = 0;
					for (int i = 0; i < groupPosition; i++) {
						if( child.get(i).size() == 0
								&& StringUtil.isNotNull(group.get(i).getLink()))
							posIndex++;
						else
							posIndex+=child.get(i).size();
					}
					updateTime();
					intentReadAct(posIndex);
				} else {
					// A locked entry shows a toast and opens the purchase screen for this book id.
					Toast.makeText(mContext, "请先购买", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,ReadBuyActivity.class);
					intent.putExtra("bookid", book.getBookId());
					startActivity(intent);
				}
			} else if (child.get(groupPosition).size() > 0) {
				// Expanding a group that has children collapses every other expanded group, so at
				// most one stays open.
				for (int i = 0; i < lv_catalog.getAdapter().getCount(); i++) {
					if (i != groupPosition && lv_catalog.isGroupExpanded(i)) {
						lv_catalog.collapseGroup(i);
					}
				}
			}
		}
	};

	/**
	 * 目录跳转
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent,View v, int groupPosition, 
				int childPosition, long id) {
			// The page index is the same running count used on expand plus the child's position in
			// its group. Example: after a 3-section group, child 1 of the next group gives 4.
			if (group.get(groupPosition).isShowFree() || isBuy) {
				int posIndex = 0;
				for (int i = 0; i < groupPosition; i++) {
					if( child.get(i).size() == 0
							&& StringUtil.isNotNull(group.get(i).getLink()))
						posIndex++;
					else
						posIndex+=child.get(i).size();
				}
				posIndex += childPosition ;
				updateTime();
				intentReadAct(posIndex);
				// Returning false leaves the click to the list's default handling; the locked
				// branch returns true to consume it.
				return false;
			} else {
				Toast.makeText(mContext, "请先购买", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, ReadBuyActivity.class);
				intent.putExtra("bookid", book.getBookId());
				startActivity(intent);
				return true;
			}
		}
	};
	/**
	 * Starts a BookThread for this single book on its own thread, stamps the shelf entry's time
	 * through the shelf service, and sets the user-data flag in PageExtra.
	 */
	private void updateTime() {
		if (book != null) {
			List<Book> books = new ArrayList<Book>();
			books.add(book);
			new Thread(new BookThread(context,handler,books, PageExtra.getUid(), "BookDetailsActivity")).start();
			shelfService.updateTime(book.getBookId());
			PageExtra.setUserData(true);
		}
	}
	
	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog(String msg) {
		// Skipped once flag is false, meaning the user is already leaving.
		if (flag) {
			progressDialog = MyDialog.createLoadingDialog(context, msg);
			progressDialog.show();
		}
	}
	
	/**
	 * 取消进度对话框
	 */
	private void dismissProgressDialog() {
		// Safe to call before any dialog exists.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Clears flag and closes the dialog, then lets the base class handle the key.
		case KeyEvent.KEYCODE_BACK:// 返回键被点击
			flag = false;
			dismissProgressDialog();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 跳转到购物车页面
	 */
	private void intentHasSelect() {
		Intent intent = new Intent(context, HasSelectedActivity.class);
		startActivity(intent);
		// This screen is closed, so returning from the cart does not come back here.
		context.finish();
		context.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
	}
	
	/**
	 * 试读
	 */
	private void intentTryRead() {
		// Opens the reader without a page index; the same extras as intentBuyRead.
		Intent intent = new Intent(context, ReadActivity.class);
		intent.putExtra("bookId", productID);
		intent.putExtra("isBuy", isBuy);
		intent.putExtra("bookName", productName);
		startActivity(intent);
	}
	
	/**
	 * 跳转到阅读
	 */
	private void intentBuyRead() {
		Intent intent = new Intent(context, ReadActivity.class);
		intent.putExtra("bookId", productID);
		intent.putExtra("isBuy", isBuy);
		intent.putExtra("bookName", productName);
		startActivity(intent);
	}
	
	/**
	 * 跳转到阅读页面
	 * 
	 * @param pageIndex
	 */
	private void intentReadAct(int pageIndex) {
		// Opens the reader at the flat page index worked out by the catalog listeners, with
		// position fixed at 0.
		Intent intent = new Intent(context, ReadActivity.class);
		intent.putExtra("position", 0);
		intent.putExtra("bookId", productID);
		intent.putExtra("pageIndex", pageIndex);
		intent.putExtra("isBuy", isBuy);
		intent.putExtra("bookName", productName);
		startActivity(intent);
	}
	
	/**
	 * 图片显示监听
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * A static list shared by all instances, so each URI fades in only on its first successful
		 * load while the process lives.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Hides the title text tagged on the image view once a bitmap has arrived.
				View tv = (View) view.getTag();
				if (tv != null)
					tv.setVisibility(View.GONE);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A one-second fade-in.
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
