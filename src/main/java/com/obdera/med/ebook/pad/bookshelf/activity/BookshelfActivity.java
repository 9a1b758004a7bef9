/*
 * Shows the user's bookshelf as a pull-to-refresh list and moves each book through download,
 * pause, resume, reading and deletion. On resume it either requests the shelf from the member API
 * or reloads it from the local shelf service. A network load chains a signed shelf request (stored
 * by BookThread) into a signed download-path request for bought books (stored by
 * DownLoadBookThrad). Every path ends by posting message 15, which binds bookList to the list and
 * hides the loading views. Download broadcasts reach an inner receiver, registered in onResume and
 * unregistered in onPause, which rewrites the in-memory book states.
 */
package com.obdera.med.ebook.pad.bookshelf.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.med.ebook.pad.app.activity.SettingActivity;
import com.obdera.med.ebook.pad.app.config.Config;
import com.obdera.med.ebook.pad.app.config.IConstants;
import com.obdera.med.ebook.pad.app.config.Preference;
import com.obdera.med.ebook.pad.app.entity.BookClose;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.thread.BookThread;
import com.obdera.med.ebook.pad.app.uitl.AppUtil;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;
import com.obdera.med.ebook.pad.bookshelf.adapter.BookshelfAdapter;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.med.ebook.pad.bookshelf.task.BookShelfRequest;
import com.obdera.frame.cwarepackage.download.DownloadQueueManager;
import com.obdera.med.ebook.pad.download.DownloadService;
import com.obdera.med.ebook.pad.download.Downloader;
import com.obdera.med.ebook.pad.push.service.MsgService;
import com.obdera.med.ebook.pad.read.entity.ReadDBHelper;
import com.obdera.med.ebook.pad.read.ui.ReadActivity;
import com.obdera.med.ebook.pad.shopping.activity.BookListActivity;
import com.obdera.med.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.med.ebook.pad.shopping.task.DownLoadPathRequest;
import com.obdera.med.ebook.pad.shopping.thread.DownLoadBookThrad;
import com.obdera.med.ebook.pad.shopping.view.CloseTimeDialog;
import com.obdera.med.ebook.pad.view.xlist.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架界面
 * 
 */
public class BookshelfActivity extends AppBaseActivity {
	
	private Button backButton;
	private Button actionButton;
	/**
	 * Done button; visible only in selection mode, together with bookAllSelect and bookRemove.
	 */
	private Button bookSuccess;
	private Button bookAllSelect;
	// 全选按钮：下次点击是否为全选
	private boolean selectAllNext = true;
	private Button bookRemove;
	private XListView bookshelfList;
	private BookshelfAdapter bookshelfAdapter;
	private ImageView pushImage;
	private LinearLayout ll_progress;// 加载圈圈
	private ImageView iv_loading;// 加载圈圈布局图
	private TextView tv_loading_text;// 加载圈圈布局文本

	/**
	 * Set to this in init; used by listeners, callbacks and background threads in place of
	 * BookshelfActivity.this.
	 */
	private BookshelfActivity context;

	private MsgService msgService;
	private BookshelfService shelfService;
	private DownloadService downloadService;

	private ReadDBHelper readDb;
	/**
	 * In-memory shelf, replaced as a whole by fillData and refillData; click handlers and the
	 * receiver write download states into its DownLoadBook entries, which appear on screen after
	 * message 15.
	 */
	private List<Book> bookList;
	/**
	 * Expiry data loaded with bookList; a non-empty list makes showCloseTimeDialog open the
	 * reminder dialog.
	 */
	private List<BookClose> closeList;
	/**
	 * Filled from the adapter's checked books when delete is pressed, and read by the deletion
	 * thread.
	 */
	private List<Book> deleteList;// 选中要删除的图书
	/**
	 * Start and end times of a download in milliseconds, used only to log the elapsed seconds on
	 * completion.
	 */
	private long stateTime, endTime;
	private Downloader download;
	private IntentFilter filter;
	/**
	 * Created once and reused, so onResume and onPause register and unregister the same instance.
	 */
	private DownloadReceiver receiver;
	
	// 删除图书完成
	public static final int DELETE_FILE = 0x69;
	// 下载失败
	public static final int DOWNLOAD_FAULT = 0x68;
	/**
	 * Created on the main thread, so every message is handled there; background threads and
	 * network callbacks post here to reach the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the worker threads after they store fetched data: reload the shelf from the
			// local service, then show any expiry reminders.
			case Config.DOWNLOAD_INFO_SUCCESS:
				fillData();// 填充本地书架数据
				showCloseTimeDialog();
				break;
			// Message 15 is the common refresh signal: it rebinds bookList to the list and ends
			// both the pull-refresh header and the centred spinner.
			case 15: // 更新书架并隐藏加载圈
				updateShelfList();// 更新书架
				bookshelfList.hiddenProgressTitle();
				hideZBDialog();// 隐藏小圈
				break;
			case DOWNLOAD_FAULT: // 下载失败
				AppUtil.showToast(context, R.drawable.tips_warning,
						R.string.please_download_fault);
				break;
			// Posted by the deletion thread and by bookLongClick; reloads the shelf from local
			// storage.
			case DELETE_FILE: // 删除图书后重新加载书架
				refillData();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the shelf from the member API. A non-empty list is stored by BookThread in the
	 * background, and the ids of books with isBuy 1 are joined, for example as "12,34,", for the
	 * download-path request. A null or empty list falls back to the local shelf with an error
	 * toast.
	 */
	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {
		@Override
		public void onResponse(List<Book> bookList) {
			Logger.e("main", "startUserData++++++");
			if (bookList != null && bookList.size() > 0) {
				new Thread(new BookThread(context, handler, bookList, PageExtra.getUid(),
						"BookshelfActivity")).start();
				String bookids = "";
				for (Book book : bookList) {
					if (1 == book.getIsBuy()) {
						bookids += book.getBookId() + ",";
					}
				}
				startUserUrl(bookids);
			} else {
				AppUtil.showToast(context, R.drawable.tips_error, R.string.book_info_error);
				fillData();
			}
		}
	};

	/**
	 * On any network error the shelf is still shown from local data.
	 */
	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtil.showToast(context, R.drawable.tips_error, R.string.book_info_error);
			fillData();
		}
	};

	String TAG = "BookshelfActivity";
	/**
	 * Set from the intent in onNewIntent and cleared in startUserUrl when no bought books need
	 * download paths.
	 */
	boolean isQuitLogin = false;

	/**
	 * Receives download paths; a non-empty list is saved by DownLoadBookThrad in the background,
	 * otherwise the local shelf is shown with an error toast.
	 */
	Response.Listener<List<DownLoadBook>> pathSuccessListener = new Response.Listener<List<DownLoadBook>>() {
		@Override
		public void onResponse(List<DownLoadBook> downBookList) {
			if (downBookList != null && downBookList.size() > 0) {
				new Thread(new DownLoadBookThrad(context, handler, downBookList, PageExtra.getUid()))
						.start();
			} else {
				AppUtil.showToast(context, R.drawable.tips_error, R.string.book_download_fault);
				fillData();
			}
		}
	};

	Response.ErrorListener pathErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtil.showToast(context, R.drawable.tips_error, R.string.book_download_fault);
			fillData();
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bookshelf_main);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the shelf, the push indicator and the download
		// receiver are refreshed each time; the receiver registered here is unregistered in
		// onPause.
		gainBookData();
		showPushImage();
		registerDownloadReceiver();
		super.onResume();
	}

	@Override
	protected void init() {
		// Must run before the views and listeners use the services and lists; the Downloader is
		// obtained through getInstance with this activity's download service.
		context = this;
		downloadService = new DownloadService(context);
		shelfService = new BookshelfService(context);
		msgService = new MsgService(context);
		bookList = new ArrayList<Book>();
		closeList = new ArrayList<BookClose>();
		deleteList = new ArrayList<Book>();
		readDb = new ReadDBHelper();
		download = Downloader.getInstance(context, downloadService);
	}

	@Override
	protected void findViews() {
		backButton = (Button) findViewById(R.id.setting_button);
		actionButton = (Button) findViewById(R.id.shopping_button);
		bookshelfList = (XListView) findViewById(R.id.bookshelf_list);
		pushImage = (ImageView) findViewById(R.id.pushimage);
		// 完成按钮
		bookSuccess = (Button) findViewById(R.id.book_success);
		// 全选按钮
		bookAllSelect = (Button) findViewById(R.id.book_all_select);
		// 删除按钮
		bookRemove = (Button) findViewById(R.id.book_remove);
		// Pull-down refresh triggers fillNet(true); load-more is disabled because the whole shelf
		// arrives in one request.
		bookshelfList.setPullRefreshEnable(true);
		bookshelfList.setPullLoadEnable(false);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
	}

	@Override
	protected void setListeners() {

		bookshelfList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Logger.e("main", "onRefresh");
				fillNet(true);// 加载书架图书
			}

			@Override
			public void onLoadMore() {
			}
		}, 500);

		// 设置按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
			}
		});
		// 跳转图书购买列表
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookshelfActivity.this, BookListActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
			}
		});
		// 点击完成按钮时，回到原始状态
		bookSuccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves selection mode: the adapter hides its checkboxes, and the normal toolbar
				// and pull-refresh return, just as the Back key does in onKeyDown.
				if (bookshelfAdapter != null) {
					bookshelfAdapter.setRemoveFlag(false);
					bookshelfAdapter.notifyDataSetChanged();
					backButton.setVisibility(View.VISIBLE);
					actionButton.setVisibility(View.VISIBLE);
					bookSuccess.setVisibility(View.GONE);
					bookAllSelect.setVisibility(View.GONE);
					bookRemove.setVisibility(View.GONE);
					bookshelfList.setPullRefreshEnable(true);
				}
			}
		});
		// 全选按钮事件
		bookAllSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookshelfAdapter != null) {
					// Selecting all first clears the adapter's checked set and then adds every
					// shelf book, so no book is checked twice; deselecting only clears the set.
					// The button label and selectAllNext always flip together.
					if (selectAllNext) {
						if (bookList != null && !bookList.isEmpty()) {
							bookshelfAdapter.setClearShowPosition();
							bookshelfAdapter.getListCheck().addAll(bookList);
							bookshelfAdapter.notifyDataSetChanged();
							selectAllNext = false;
							bookAllSelect.setText("全不选");
						}
					} else {
						bookshelfAdapter.setClearShowPosition();
						bookshelfAdapter.notifyDataSetChanged();
						selectAllNext = true;
						bookAllSelect.setText("全选");
					}
				}
			}
		});

		// 删除按钮事件
		bookRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the adapter's checked books; nothing is deleted until the user confirms
				// the dialog, and an empty selection only shows a warning.
				deleteList = bookshelfAdapter.getListCheck();
				if (deleteList != null && !deleteList.isEmpty()) {
					new AlertDialog.Builder(context).setTitle("删除提示")
							.setMessage("删除图书将清空全部的笔记、高亮等数据，请确认？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									deleteFolder();
								}
							}).setNegativeButton("取消", null).show();
				} else {
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.bookshelf_no_romove);
				}
			}
		});
	}

	/**
	 * 点击删除后删除对应图书文件夹
	 */
	private void deleteFolder() {

		// Runs off the main thread because it works on the database and the file system. For each
		// selected book it updates the download record, pauses a running download, resets the
		// download state, deletes the current user's reading data and removes the book folder. The
		// handler is notified once, after the whole loop.
		new Thread() {
			@Override
			public void run() {
				for (Book book : deleteList) {
					shelfService.changBookDownLoad(book.getBookId(), PageExtra.getUid());
					if (book.getDownLoadBook() != null
							&& download.findDownloading(book.getBookId())) { // 是否删除图书时，判断图书是在下载中
						// 如果在下载中，删除书先暂停
						downloadPause(book.getBookId());
					}
					new BookshelfService(BookshelfActivity.this).resetBookDownLoadState(book
							.getBookId());// 重置下载状态
					readDb.deleteReadInfo(PageExtra.getUid(), book.getBookId());
					AppUtil.delFolder(book);
				}
				handler.sendEmptyMessage(DELETE_FILE);
			}
		}.start();
	}
	
	/**
	 * 获取书架信息根据网络状态
	 */
	private void gainBookData() {
		Logger.e("main", "gainBookData++++++");
		// PageExtra's user-data flag asks for one network load; it is cleared straight after, so
		// later resumes read the local shelf.
		if (PageExtra.isUserData()) { // 需要从网络获取数据时
			fillNet(false);// 加载书架图书
			PageExtra.setUserData(false);
		} else {
			refillData();
		}
	}

	/**
	 * 请求网络获取书架信息
	 */
	private void fillNet(boolean isDownPull) {
		// A connection that is available but detected as WAP is handled like no connection, and
		// the local shelf is shown instead.
		if (NetUtil.detectAvailable(context) && !com.obdera.med.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			// A pull-down refresh uses the list header as its progress indicator; other loads use
			// the centred spinner.
			if (isDownPull) {
				bookshelfList.showProgressTitle();
			} else {
				showZBDialog();
			}
			startUserData();
		} else {
			fillData();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.no_net_tips);
		}
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		Logger.e("main", "fillData++++++");
		// Reads the shelf and the expiry list for the current uid; it can run from response
		// callbacks and delayed runnables, so view work is left to the handler.
		bookList = shelfService.selectBookShelf(PageExtra.getUid());
		closeList = shelfService.selectCloseBookTime(PageExtra.getUid());
		showSmileTitle();

	}

	/**
	 * 显示笑脸的头部
	 */
	private void showSmileTitle() {
		// showOver changes the list view and is therefore posted to the main thread; message 15
		// follows 500 ms later to end the refresh.
		runOnUiThread(new Runnable() {
			public void run() {
				bookshelfList.showOver();
			}
		});
		Message msg = handler.obtainMessage();
		msg.what = 15;// 结束下拉刷新
		handler.sendMessageDelayed(msg, 500);
	}

	/**
	 * 重新填充数据
	 */
	private void refillData() {
		bookList = shelfService.selectBookShelf(PageExtra.getUid());
		closeList = shelfService.selectCloseBookTime(PageExtra.getUid());
		if (bookList != null) {
			Logger.e("main", "bookList++++++");
		} else {
			Logger.e("main", "bookList+is null++");
		}
		// sendEmptyMessageAtTime takes an uptime in milliseconds, so a time of 500 is already past
		// and message 15 is delivered without waiting.
		handler.sendEmptyMessageAtTime(15, 500);
	}

	/**
	 * 更新书架信息
	 */
	private void updateShelfList() {
		Logger.e("main", "bookshelfAdapter++++++");
		// The adapter is created on the first refresh and bound to the list. Afterwards the new
		// bookList is passed to the adapter's notifyDataSetChanged overload, because fillData and
		// refillData replace the list object rather than changing it.
		if (bookshelfAdapter == null) {
			if (bookList != null) {
				for (Book book : bookList) {
					Logger.e("main", book.getBookId());
				}
			} else {
				Logger.e("main", "bookList ==null");
			}
			bookshelfAdapter = new BookshelfAdapter(context, bookList);
			bookshelfList.setAdapter(bookshelfAdapter);
		} else {
			bookshelfAdapter.notifyDataSetChanged(bookList);
		}
	}

	/**
	 * 首页是否有推送信息
	 */
	private void showPushImage() {
		// The push icon is shown only while stored push messages exist; this is checked on every
		// resume.
		if (msgService.selectPushMsgsCount() > 0) {
			pushImage.setVisibility(View.VISIBLE);
		} else {
			pushImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 此为书架界面 长按事件
	 */
	public void bookLongClick() {
		// 取消所有下载
		download.cancelAllDownload();
		// 点击长按的时候，下拉刷新设置为false
		bookshelfList.setPullRefreshEnable(false); 
		// 隐藏设置和购买按钮，显示完成、全选、删除按钮
		backButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		bookSuccess.setVisibility(View.VISIBLE);
		bookAllSelect.setVisibility(View.VISIBLE);
		bookRemove.setVisibility(View.VISIBLE);
		// 长按是显示Check
		bookshelfAdapter.setRemoveFlag(true);
		// 清空已选中的图书
		bookshelfAdapter.setClearShowPosition();
		// Reset so that the first press of the toggle after entering selection mode selects all.
		selectAllNext = true;
		bookAllSelect.setText("全选");
		// DELETE_FILE reloads the shelf from local storage, so the adapter redraws in selection
		// mode.
		handler.sendEmptyMessage(DELETE_FILE);
	}
	
	/**
	 * 作用：跳转至图书购买列表
	 */
	public void settingClick() {
		// Same navigation as the buy-list button, with the same transition.
		Intent intent = new Intent(context, BookListActivity.class);
		startActivity(intent);
		context.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
	}

	/**
	 * Marks each shelf entry with this id as downloading (state 2), starts its DownLoadBook, then
	 * posts 15 so the row shows the new state. Offline, it only shows a toast, wrapped in
	 * runOnUiThread. A matched book is expected to carry a DownLoadBook, which startClick checks
	 * first.
	 */
	private void downloadStart(String bookid) {
		if (NetUtil.detectAvailable(context)) {

			if (bookList != null && !bookList.isEmpty()) {
				for (Book book : bookList) {
					if (bookid.equals(book.getBookId())) {
						book.getDownLoadBook().setLoadState(2); // 2:下载中
						download.startDownload("", book.getDownLoadBook(), 0);
					}
				}
				handler.sendEmptyMessage(15);
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.please_online_fault);
				}
			});
		}

	}

	/**
	 * Pause counterpart of downloadStart: sets state 4 and calls pauseDownload. It is called from
	 * startClick and from the deletion thread.
	 */
	private void downloadPause(String bookid) {
		if (NetUtil.detectAvailable(context)) {
			if (bookList != null && !bookList.isEmpty()) {
				for (Book book : bookList) {
					if (bookid.equals(book.getBookId())) {
						book.getDownLoadBook().setLoadState(4); // 4:暂停下载
						download.pauseDownload("", book.getDownLoadBook());

					}
				}
				handler.sendEmptyMessage(15);
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.please_online_fault);
				}
			});
		}

	}

	/**
	 * Resumes a paused book from where it stopped, with the same steps as downloadStart.
	 */
	private void downloadContinue(String bookid) {
		if (NetUtil.detectAvailable(context)) {
			if (bookList != null && !bookList.isEmpty()) {
				for (Book book : bookList) {
					if (bookid.equals(book.getBookId())) {
						book.getDownLoadBook().setLoadState(2); // 2:下载中
						download.continueDownload("", book.getDownLoadBook(), 0);
					}
				}
				handler.sendEmptyMessage(15);
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
				}
			});
		}

	}

	/**
	 * 处理点击事件，根据图书不同的下载状态来处理
	 * 
	 * @param book
	 */
	public void startClick(Book book) {
		// 非套餐的图书是不允许下载的
		if (!StringUtil.isEmpty(book.getListNum()) && !"1".equals(book.getListNum())) {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.book_shelf_click_taocan);
		} else {
			boolean isBuy = book.getIsBuy() == 1;
			// Only bought books with download info go through the state switch; all others open
			// the reader at once with their isBuy flag. States other than 0, 1, 2 and 4 do
			// nothing. For example, a bought book in state 2 is paused to 4, and the next click
			// continues it back to 2.
			if (book.getDownLoadBook() != null && isBuy) {
				switch (book.getDownLoadBook().getLoadState()) {
				case 0: // 未下载时开始下载
					Logger.e("main", "没有下载");
					stateTime = System.currentTimeMillis();
					downloadStart(book.getBookId());
					break;
				case 1:
					Logger.e("main", "图书已经下载完成 点击进入阅读界面");
					startRead(book.getBookId(), book.getBookName(), isBuy);// 跳转阅读程序
					break;
				case 2: // 下载中 点击时，暂停下载
					Logger.e("main", "下载中");
					downloadPause(book.getBookId());
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.bookshelf_pause);
					
					break;
				case 4:
					Logger.e("main", "继续下载");
					downloadContinue(book.getBookId()); // 从断点继续下载
					break;

				}
			} else {
				startRead(book.getBookId(), book.getBookName(), isBuy);
			}

		}

	}

	/**
	 * Passes the id, name and purchase flag to ReadActivity, then records the access time through
	 * the shelf service.
	 */
	public void startRead(String bookid, String bookname, boolean bookisBuy) {
		Intent intent = new Intent(context, ReadActivity.class);
		intent.putExtra("bookId", bookid);
		intent.putExtra("isBuy", bookisBuy);
		intent.putExtra("bookName", bookname);
		startActivity(intent);
		shelfService.updateTime(bookid);
	}

	/**
	 * 监听退出按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves selection mode if it is active and otherwise asks to quit; Back is always
		// consumed, while other keys go to the superclass.
		boolean boolen = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bookshelfAdapter != null && bookshelfAdapter.isRemoveFlag()) {
				bookshelfAdapter.setRemoveFlag(false);
				bookshelfAdapter.notifyDataSetChanged();
				backButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				bookSuccess.setVisibility(View.GONE);
				bookAllSelect.setVisibility(View.GONE);
				bookRemove.setVisibility(View.GONE);
				bookshelfList.setPullRefreshEnable(true);
			} else {
				exit();
			}
		} else {
			boolen = super.onKeyDown(keyCode, event);
		}
		return boolen;
	}

	/**
	 * 显示退出对话框
	 */
	private void exit() {
		// Confirming cancels all downloads before the app is closed.
		new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)).setTitle("退出提示")
				.setMessage("您真的要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 取消所有下载
						download.cancelAllDownload();
						onQuitBtnClick();
					}
				}).setNegativeButton("取消", null).show();
	}
	

	/**
	 * 退出
	 */
	private void onQuitBtnClick() {
		com.obdera.frame.app.AppUtil.closeApp(context);
	}
	
	/**
	 * 图书到期提醒
	 */
	public void onAttachedToWindow() {
		// Shows expiry reminders once the window exists, since a dialog needs an attached window;
		// the handler also calls showCloseTimeDialog after downloaded info has been stored.
		showCloseTimeDialog();
		super.onAttachedToWindow();
	}

	public void showCloseTimeDialog() {

		// Nothing is shown while closeList is null or empty.
		if (closeList != null && closeList.size() > 0) {
			CloseTimeDialog closeTimeDialog = new CloseTimeDialog(context, PageExtra.getUid(),
					closeList);
			closeTimeDialog.show();
		}

	}

	private void startUserData() {
		if (NetUtil.detectAvailable(context) && !com.obdera.med.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			// Signs the request with an MD5 of uid, the current time string and the person key,
			// and sends the same time and uid alongside pkey. Major ids come from Preference; the
			// response goes to the user-book listeners.
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(PageExtra.getUid() + ptime + PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("uid", PageExtra.getUid());
			map.put("classIDs", Preference.getInstance().readMajorid());
			map.put("smallClassIDs", "");
			map.put("phoneType", "0");
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ IConstants.BOOKSHELF_INTERFACE, map);
			BaseApplication.getInstance().getRequestQueue()
					.add(new BookShelfRequest(url, userBookSuccessListener, userBookErrorListener));
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d(TAG, "onNewIntent");
		if (intent != null) {
			// A quitLogin extra clears the shelf at once, by calling updateShelfList with a null
			// list, and then reloads it from the network behind the spinner.
			isQuitLogin = intent.getBooleanExtra("quitLogin", false);
			Logger.d(TAG, "isQuitLogin = " + isQuitLogin);
			if (isQuitLogin) {
				bookList = null;
				updateShelfList();// 清空书架显示
				showZBDialog();
				fillNet(false);// 重新获取书架图书
			}
		}
	}

	private void startUserUrl(String bookids) {
		// Strips the trailing comma from the id list, so "12,34," becomes "12,34", and requests
		// download paths. With no bought books, the local shelf is shown after 500 ms.
		if (!StringUtil.isEmpty(bookids) && bookids.endsWith(",")) {
			downLoadBook(bookids.substring(0, bookids.length() - 1));
		} else {
			if (isQuitLogin) {
				isQuitLogin = false;
			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					fillData();
				}
			}, 500);
		}

	}

	private void downLoadBook(String bookids) {
		if (!NetUtil.detectAvailable(context) || com.obdera.med.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
			return;
		}
		String uid = PageExtra.getUid();
		String ptime = DateUtil.getString(new Date());
		// This signature uses getMD5Asp over uid, ids, time and person key, while startUserData
		// uses getMD5 without ids.
		String pkey = MD5.getMD5Asp(uid + bookids + ptime
				+ PathUtil.getPersonkey());
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", pkey);
		map.put("time", ptime);
		map.put("uid", uid);
		map.put("ebookIDs", bookids);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ IConstants.DOWNLOAD_PATH, map);
		BaseApplication
				.getInstance()
				.getRequestQueue()
				.add(new DownLoadPathRequest(url, pathSuccessListener,
						pathErrorListener));
	}

	/**
	 * Shows the loading panel and spins the image about its centre, one turn per second at
	 * constant speed, repeating until hideZBDialog clears the animation.
	 */
	private void showZBDialog() {
		ll_progress.setVisibility(View.VISIBLE);
		tv_loading_text.setText("正在加载中...");
		RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	private void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	private void registerDownloadReceiver() {
		// The receiver and filter are built only once; registration happens on every resume and is
		// paired with the unregister in onPause.
		if (null == receiver) {
			receiver = new DownloadReceiver();
			filter = new IntentFilter();
			filter.addAction(com.obdera.frame.cwarepackage.download.DownloadService.DOWNLOAD_UPDATE);
		}
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 暂停所有下载中的图书，并重新显示
	 */
	private void pauseAllDownloadOnReceiver() {
		// Marks every book the downloader reports as downloading as paused (state 4), then posts
		// one refresh.
		for (String id : download.getDownloadings()) {
			changeBookList(id, 4);
		}
		handler.sendEmptyMessage(15);
	}
	
	/**
	 * 删除图书
	 * @param bookid
	 * @return 图书信息
	 */
	private DownLoadBook deleteBook(String bookid) {
		// Resets the first matching book to state 0 and returns its DownLoadBook so its files can
		// be removed; returns null for an empty id, an empty shelf or no match.
		DownLoadBook downloadBook = null;
		if (!StringUtil.isEmpty(bookid) && bookList != null && !bookList.isEmpty()) {
			for (Book book : bookList) {
				if (bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setLoadState(0);
					downloadBook = book.getDownLoadBook();
					return downloadBook;
				}
			}
		}
		return downloadBook;
	}
	
	/**
	 * 修改每一项图书下载状态，以便更改书架的显示样式
	 * @param bookid 图书ID
	 * @param state 下载状态
	 */
	private void changeBookList(String bookid, int state) {
		// Exceptions, such as a matched book with no DownLoadBook, are printed and end the loop.
		try {
			if (!StringUtil.isEmpty(bookid) && bookList != null && !bookList.isEmpty()) {
				for (Book book : bookList) {
					if (bookid.equals(book.getBookId())) {
						book.getDownLoadBook().setLoadState(state);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 修改每一项图书的下载进度，以便更改书架的显示样式
	 * @param bookid 图书ID
	 * @param state 下载状态
	 * @param downloadsize 已下载的大小
	 * @param filesize 整个文件的大小
	 */
	private void changeBookList(String bookid, int state, int downloadsize, int filesize) {
		// Writes the downloaded and total sizes into every matching book; this overload does not
		// write the state argument.
		try {
			if (!StringUtil.isEmpty(bookid) && bookList != null && !bookList.isEmpty()) {
				for (Book book : bookList) {
					if (bookid.equals(book.getBookId())) {
						book.getDownLoadBook().setDownLoadSize(downloadsize);
						book.getDownLoadBook().setFileSize(filesize);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles DOWNLOAD_UPDATE broadcasts: cmd selects the event and cwareID names the book.
	 * Missing extras default to -1 for cmd and 0 for the numbers, so a broadcast without cmd is
	 * handled as a download failure.
	 */
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int cmd = intent.getIntExtra("cmd", -1);
			String bookid = intent.getStringExtra("cwareID");
			int percent = intent.getIntExtra("percent", 0);
			int size = intent.getIntExtra("size", 0);
			int downloadSize = intent.getIntExtra("downloadSize", 0);
			switch (cmd) {
			case 0: // 暂停所有下载
				pauseAllDownloadOnReceiver();
				download.clearDownloading();
				break;
			case 5: // 下载进度
				// The adapter receives the percent for its progress display, and the sizes go into
				// the book without posting 15, so progress updates do not rebuild the list.
				bookshelfAdapter.setCruProgress(bookid, percent);
				changeBookList(bookid, 2, downloadSize, size);
				break;
			case 6:// 文件解压中
				Logger.e("main", "DownloadBroadcastCMDConstants::解压中");
				
				break;
			case 7:// 文件解压失败
				Logger.e("main", "DownloadBroadcastCMDConstants::文件解压失败");
				// On decompression failure the book goes back to not downloaded: partial files are
				// deleted, the stored state is reset and the id is removed from the downloading
				// set before the refresh.
				changeBookList(bookid, 0);
				download.deleteDownloadFile(deleteBook(bookid));// 解压失败，删除已下载的文件
				new BookshelfService(BookshelfActivity.this).resetBookDownLoadState(bookid); // 重置下载状态
				download.removeDownloadings(bookid);
				handler.sendEmptyMessage(15);
				break;
			case -1: // 下载失败
				Logger.e(TAG, "DownloadBroadcastCMDConstants::下载失败");
				try {
					// Pauses the downloader's current queue. A book with no bytes yet returns to
					// not downloaded and its stored state is reset, while a partly loaded book is
					// paused so a later click continues it. For example, downloadSize 0 gives
					// state 0, and downloadSize 2048 gives state 4.
					download.pauseDownload("", DownloadQueueManager.getCurrentQueue());
					if (downloadSize == 0) {
						changeBookList(bookid, 0);
						new BookshelfService(context).resetBookDownLoadState(bookid);
					} else {
						changeBookList(bookid, 4); // 设置暂停状态
					}
					download.removeDownloadings(bookid);
					handler.sendEmptyMessage(15);
					AppUtil.showToast(context, R.drawable.tips_error, R.string.service_error);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 8: // 下载完成
				Logger.e("main", "DownloadBroadcastCMDConstants::下载完成");
				// Logs the time since the last start in whole seconds; stateTime is set only when
				// a download starts from state 0.
				endTime = System.currentTimeMillis();
				download.removeDownloadings(bookid);
				changeBookList(bookid, 1);// 设置完成状态
				handler.sendEmptyMessage(15);
				Logger.e("main", "共用时间：：" + (endTime - stateTime) / 1000);
				break;
			}

		}
	}

	@Override
	protected void onPause() {
		// Unregisters the receiver registered in onResume, so broadcasts are not handled while the
		// activity is paused.
		unregisterReceiver(receiver);
		super.onPause();
	}
}
