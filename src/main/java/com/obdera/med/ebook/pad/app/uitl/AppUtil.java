/*
 * Mixed app helpers: a toast with an icon and text, a blocking GET that returns the body as text,
 * and removal of a book's purchased and trial folders on external storage. Folder names come from
 * PathUtil, and the recursive deletion is done by FileUtil.
 */
package com.obdera.med.ebook.pad.app.uitl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.os.Environment;

import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 应用工具
 */
public class AppUtil {

	/**
	 * 带图标的提示
	 */
	public static void showToast(Context context, int drawableRes, int stringRes) {
		LinearLayout layout = new LinearLayout(context);
		// The icon and text sit side by side in a horizontal layout, centred vertically.
		layout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(drawableRes);
		TextView text = new TextView(context);
		text.setText(stringRes);
		layout.addView(icon);
		layout.addView(text);
		// makeText supplies a toast with its duration set, and its default view is then swapped
		// for the custom layout.
		Toast toast = Toast.makeText(context, stringRes, Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 阻塞的GET请求，返回内容，失败时返回null
	 */
	public static String getWithString(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			// Parameters are URL-encoded and appended by StringUtil.getRequestUrl. This call
			// blocks, so it must not run on the main thread, where Android throws
			// NetworkOnMainThreadException.
			conn = (HttpURLConnection) new URL(StringUtil.getRequestUrl(url, params)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null, the same as a network failure or timeout.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 删除图书的文件夹（已购与试读）
	 */
	public static void delFolder(Book book) {
		// Each folder is the storage root, then the configured folder, then the book ID. With a
		// pathbook value of "books" and ID 42, the first is the root plus "/books/42".
		String sd = Environment.getExternalStorageDirectory().getPath() + File.separator;
		FileUtil.delete(sd + PathUtil.getPathBook() + File.separator + book.getBookId());
		// Deleting a folder that does not exist just returns false, so a book that has only one of
		// the two copies still has that copy removed.
		FileUtil.delete(sd + PathUtil.getPathTryBook() + File.separator + book.getBookId());
	}
}
