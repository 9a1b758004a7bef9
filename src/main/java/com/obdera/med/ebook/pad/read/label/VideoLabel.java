/*
 * Places a video icon among a page's text and returns the point where the following text should
 * continue. drawContent decodes the icon, chooses its position from the incoming point, draws it
 * and moves the point past it. pageJisu repeats the same placement without a canvas, so the two
 * must change together or measured and drawn pages will differ. The table variants return the
 * point unchanged.
 */
package com.obdera.med.ebook.pad.read.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdera.med.ebook.pad.R;
import com.obdera.med.ebook.pad.read.entity.Settings;

/**
 * 描述：视频笔记
 * 
 */
public class VideoLabel extends BasicLabel {

	public String labelSrc;
	public String videoId;
	public String pointId;
	public String videoName;
	public String cwid;
	public Bitmap bitmap;
	/**
	 * Bounds of the icon plus the unscaled gap, set by drawContent or pageJisu whenever the icon
	 * fits.
	 */
	public Rect rect;
	public int gapWidth = 20;

	@Override
	public Point drawContent(Context context, Canvas canvas, Point p, int color, boolean haveWidthWrap,
			int witchPage, int leftOrRight) {
		// 起始点，如果第一个为标签
		p.y = (p.y == 0) ? Settings.getMaginTop() + Settings.getTextSize() : p.y;

		// The end of every call recycles and nulls this bitmap, so in practice it is decoded again
		// on each draw.
		if(bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.read_icon_video_normal);
		}
		// A short line keeps the icon on it. For example, x 100 + margin 20 + icon 40 + gap
		// 20×density 2 = 200, which is below half of an 800 px width, so the icon goes back to the
		// left margin, one text size higher. Otherwise it starts a new line one line space down.
		if (p.x + Settings.getMaginLeft() + bitmap.getWidth() + gapWidth*Settings.density < Settings.deviceWidth / 2) {
			p.x = Settings.getMaginLeft();
			p.y -= Settings.getTextSize();

		} else {
			p.x = Settings.getMaginLeft();
			p.y += Settings.getLineSpace();
		}
		// If the icon's top plus twice the top margin passes the device height, nothing is drawn
		// and the point comes back as (-1987, 0).
		if (p.y + Settings.getMaginTop() + Settings.getMaginTop() > Settings.deviceHeigh) {
			p.x = -1987;
			p.y = 0;
		} else {
			rect = new Rect(p.x, p.y, p.x+bitmap.getWidth()+gapWidth, p.y+bitmap.getHeight());
			canvas.drawBitmap(bitmap, p.x, p.y, Settings.getPaint(context));
			p.x = p.x + bitmap.getWidth()+gapWidth;
			// Leaves y at the icon's vertical middle plus four tenths of the text size.
			p.y = p.y  + bitmap.getHeight() / 2 + Settings.getTextSize() / 2
					- Settings.getTextSize() / 10;
		}
		if (bitmap !=null) {
			bitmap.recycle();
			bitmap = null;
		}
		return p;
	}

	@Override
	public Point drawContentInTable(Context context, Canvas canvas, Point p, int color, boolean haveWidthWrap,
			int witchPage, int w_start, int w_end, int h_start, int leftOrRight) {
		return p;
	}

	@Override
	public Point pageJisu(Context context, Point p, int witchPage) {

		// 起始点，如果第一个为标签
		p.y = (p.y == 0) ? Settings.getMaginTop() + Settings.getTextSize() : p.y;

		// A local decode that is recycled below, independent of the bitmap field.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.read_icon_video_normal);
		if (p.x + Settings.getMaginLeft() + bitmap.getWidth() + gapWidth*Settings.density < Settings.deviceWidth / 2) {
			p.x = Settings.getMaginLeft();
			p.y -= Settings.getTextSize();

		} else {
			p.x = Settings.getMaginLeft();
			p.y += Settings.getLineSpace();
		}
		if (p.y + Settings.getMaginTop() + Settings.getMaginTop() > Settings.deviceHeigh) {
			p.x = -1988;
			p.y = 0;
		} else {
			rect = new Rect(p.x, p.y, p.x+bitmap.getWidth()+gapWidth, p.y+bitmap.getHeight());
			p.x = p.x + bitmap.getWidth()+gapWidth;
			p.y = p.y + bitmap.getHeight()/2 + Settings.getTextSize() / 2
					- Settings.getTextSize() / 10;
		}
		if (bitmap !=null) {
			bitmap.recycle();
		}
		return p;
	}

	@Override
	public Point pageJisuInTable(Context context, Point p, int witchPage, int w_start, int w_end, int h_start) {
		return p;
	}
}
