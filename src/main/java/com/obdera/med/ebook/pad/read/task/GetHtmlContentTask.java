/*
 * Loads a section's HTML page for display and posts the result to a Handler. Success sends what
 * 430 with the page text as obj, and any failure sends an empty 431. A cached file named after the
 * last segment of the section link is read through ReadUtil. Otherwise the content is fetched from
 * the member API, cached to disk and its images downloaded, in the same steps as
 * GetHtmlContentBackTask. All of this runs under the Section's monitor, which the background task
 * also takes, so a load waits for a background fetch of the same Section object and then finds its
 * file.
 */
package com.obdera.med.ebook.pad.read.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.ImageUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.med.ebook.pad.app.config.Constants;
import com.obdera.med.ebook.pad.app.config.IConstants;
import com.obdera.med.ebook.pad.app.entity.PageExtra;
import com.obdera.med.ebook.pad.app.uitl.AppUtil;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;
import com.obdera.med.ebook.pad.read.entity.Section;
import com.obdera.med.ebook.pad.read.ui.ReadActivity;
import com.obdera.med.ebook.pad.read.util.DesUtil;
import com.obdera.med.ebook.pad.read.util.ReadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

//获取html内容
public class GetHtmlContentTask extends Thread {
	private Handler handler;
	private boolean isBuy;
	private Section section;
	private String name;
	private String path;
	private Activity context;

	public GetHtmlContentTask(Activity ctx, Handler handler, boolean isBuy, Section section) {
		this.handler = handler;
		this.isBuy = isBuy;
		this.section = section;
		if (section != null && section.link != null) {
			path = section.link;
			String[] strs = path.split("/");
			if (strs != null && strs.length > 0) {
				// For example, book/htm/c3.htm gives c3.htm. Without a link name stays null, and
				// run posts 431 at once.
				name = strs[strs.length - 1];
			}
		}
		this.context = ctx;
	}

	@Override
	public void run() {
		synchronized (section) {
			if (!StringUtil.isNotNull(name)) {
				handler.sendEmptyMessage(431);
				return;
			}

			File file = new File((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId
					+ "/htm/" + name);
			// Existence alone selects the cache. A failed read posts 431 and does not fall back to
			// the network.
			if (file != null && file.exists()) {
				try {
					Message msg = handler.obtainMessage();
					msg.what = 430;
					// isBuy is passed along because bought pages are stored encrypted.
					msg.obj = ReadUtil.readHTML((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/"
							+ ReadActivity.cruBookId + "/htm/" + name, isBuy);
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(431);
					e.printStackTrace();
				}
			} else {
				// The posted text is the plain server content, whether or not it could also be
				// written to disk.
				String fileContent = getFileContent();
				if (StringUtil.isNotNull(fileContent)) {
					Logger.d("GetHtmlContentTask", "run--- getFileContent Success");
					Message msg = handler.obtainMessage();
					msg.what = 430;
					msg.obj = fileContent;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(431);
				}
			}
			super.run();
		}
	}

	private String getFileContent() {
		Map<String, String> map = new HashMap<String, String>();
		String uid = PageExtra.getUid();
		String ptime = DateUtil.getString(new Date());
		// Empty when the chapter and section ids match or are both null, otherwise the section id.
		// For example, chapter 12 with id 12 gives "", and id 15 gives 15.
		String sectionid = (section.chapterId == null ? section.id == null : section.chapterId.equals(section.id))
				? "" : section.id;

		// Hashes the same uid, book, chapter, section and time values sent below, plus the person
		// key, in this order.
		String pkey = MD5.getMD5Asp(uid + ReadActivity.cruBookId + section.chapterId + sectionid + ptime
				+ PathUtil.getPersonkey());
		map.put("pkey", pkey);
		map.put("uid", uid);
		map.put("time", ptime);
		map.put("ebookID", ReadActivity.cruBookId);
		map.put("chapterID", section.chapterId);
		map.put("sectionID", sectionid);

		String result = AppUtil.getWithString(PathUtil.getMemberApi() + IConstants.FILE_CONTENT_INTERFACE, map);
		String content = null;

		if (StringUtil.isNotNull(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				// Only code "1" yields content. Any other reply or a JSON error leaves it null, so
				// run posts 431.
				if ("1".equals(code)) {
					content = jsonObject.getString("fileContext");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (StringUtil.isNotNull(content)) {
			File file = new File((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId
					+ "/htm/" + name);
			try {
				// Only an absent file is written, so a page cached by another run is never
				// overwritten.
				if (!file.exists()) {
					File dirs = new File((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/"
							+ ReadActivity.cruBookId + "/htm");
					dirs.mkdirs();
					file.createNewFile();
					OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
					try {
						// Bought books are written encrypted by DesUtil with ANDROID_ID, using the
						// platform's default charset.
						os.write((isBuy ? DesUtil.encrypt(content, Constants.ANDROID_ID) : content).getBytes());
						os.flush();
					} finally {
						os.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.d("getFileContent", "ex = " + e.getMessage());
				file.delete(); // 未写完的页面不留作缓存
			}
		}

		// The Images folder is created even when no content came back.
		File dir = new File((isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId
				+ "/Images");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (StringUtil.isNotNull(content)) {
			// 正则查找所有图片路径，并下载
			String tag = "(<[I|i][M|m][g|G][^>]*>)";
			Pattern p2 = Pattern.compile(tag);
			Matcher m2 = p2.matcher(content);
			while (m2.find()) {
				try {
					String s2_imgs = m2.group(0);
					int src = s2_imgs.indexOf("src");
					// For <img src="../Images/a.png">, this yields Images/a.png. It is downloaded
					// from the link part before its first "htm" to the same relative path under
					// the book folder. Tags of any other shape throw and are skipped, and the
					// download's result is not checked.
					int back = s2_imgs.indexOf("../", src);
					int yinhao = s2_imgs.indexOf("\"", back);
					String image = s2_imgs.substring(back + 3, yinhao);
					String[] link = section.link.split("htm");
					String bookDir = (isBuy ? ReadActivity.path : ReadActivity.freePath) + "/"
							+ ReadActivity.cruBookId;
					if (!isInside(new File(bookDir), new File(bookDir + "/" + image))) {
						continue;
					}
					ImageUtil.download(link[0] + image, bookDir + "/" + image);
				} catch (Exception ex) {
					continue;
				}
			}
		}
		return content;
	}

	/**
	 * Canonical paths plus a trailing separator make /books/12 accept /books/12/Images/a.png but
	 * reject /books/123/x or a path leaving the folder through ../.
	 */
	public static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

}
