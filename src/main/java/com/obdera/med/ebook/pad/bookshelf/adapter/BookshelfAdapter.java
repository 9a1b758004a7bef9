/*
 * Binds a list of Book objects to shelf rows that show cover, name, download state and progress,
 * and switches to a selection mode for removal. The hosting BookshelfActivity receives row clicks
 * and long clicks. In remove mode, clicks add or drop the book in listCheck instead, which callers
 * read through getListCheck and reset with setClearShowPosition. Download percentages arrive by
 * book ID through setCruProgress and are kept apart from the book list, so they survive
 * notifyDataSetChanged(List).
 */
package com.obdera.med.ebook.pad.bookshelf.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.shopping.entity.DownLoadBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架的图书：封面、书名、下载状态与进度；删除模式下可勾选
 */
public class BookshelfAdapter extends BaseAdapter {
	/**
	 * Indexed by the DownLoadBook load state. The shelf query yields only 0, 1 and 4, and the
	 * progress bar shows for 2 and 4.
	 */
	private static final String[] STATES = { "未下载", "已下载", "下载中", "", "已暂停" };
	private final BookshelfActivity activity;
	private List<Book> books;
	/**
	 * Membership is by instance, since Book does not override equals, so a book reloaded as a new
	 * object is not seen as selected.
	 */
	private final List<Book> listCheck = new ArrayList<Book>();
	/**
	 * Last reported percent per book ID; entries are never removed.
	 */
	private final Map<String, Integer> progress = new HashMap<String, Integer>();
	private boolean removeFlag;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bookshelf_defule).showImageOnFail(R.drawable.bookshelf_defule)
			.cacheInMemory().build();

	public BookshelfAdapter(BookshelfActivity activity, List<Book> books) {
		this.activity = activity;
		this.books = books != null ? books : new ArrayList<Book>();
	}

	/**
	 * A null list is replaced by an empty one, so getCount and getView never see null.
	 */
	public void notifyDataSetChanged(List<Book> books) {
		this.books = books != null ? books : new ArrayList<Book>();
		notifyDataSetChanged();
	}

	/**
	 * Takes effect only on rows drawn after the next redraw.
	 */
	public void setRemoveFlag(boolean removeFlag) {
		this.removeFlag = removeFlag;
	}

	public boolean isRemoveFlag() {
		return removeFlag;
	}

	/** 删除模式下勾选的图书 */
	public List<Book> getListCheck() {
		return listCheck;
	}

	/**
	 * Clears the selection without redrawing, so checkboxes already on screen keep their state
	 * until the list is redrawn.
	 */
	public void setClearShowPosition() {
		listCheck.clear();
	}

	public void setCruProgress(String bookId, int percent) {
		// Each update redraws the whole list.
		progress.put(bookId, percent);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Book getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are fully rebound below, listeners included, so each listener captures the
		// book for this position.
		View row = convertView != null ? convertView
				: View.inflate(activity, R.layout.bookshelf_item, null);
		final Book book = books.get(position);
		ImageLoader.getInstance().displayImage(book.getBookUrl(),
				(ImageView) row.findViewById(R.id.bookshelf_item_cover), options);
		((TextView) row.findViewById(R.id.bookshelf_item_name)).setText(book.getBookName());
		DownLoadBook download = book.getDownLoadBook();
		// -1 means the book has no download item, as for books not bought; it selects the trial
		// text instead of indexing STATES.
		int state = download == null ? -1 : download.getLoadState();
		Integer percent = progress.get(book.getBookId());
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.bookshelf_item_progress);
		bar.setVisibility(state == 2 || state == 4 ? View.VISIBLE : View.GONE);
		// Books with no reported progress show 0.
		bar.setProgress(percent != null ? percent : 0);
		((TextView) row.findViewById(R.id.bookshelf_item_state)).setText(state < 0 ? "试读" : STATES[state]);
		final CheckBox check = (CheckBox) row.findViewById(R.id.bookshelf_item_check);
		check.setVisibility(removeFlag ? View.VISIBLE : View.GONE);
		check.setChecked(listCheck.contains(book));
		// Selection toggles set the checkbox directly instead of redrawing the list.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!removeFlag) {
					activity.startClick(book);
				} else if (listCheck.contains(book)) {
					listCheck.remove(book);
					check.setChecked(false);
				} else {
					listCheck.add(book);
					check.setChecked(true);
				}
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity.bookLongClick();
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		return row;
	}
}
