/*
 * Base for items drawn into a reading page. Each item either draws itself or only measures layout,
 * freely or inside a table cell bounded by w_start, w_end and h_start. ReadActivity calls
 * drawContent on video labels and then reads each label's rect.
 */
package com.obdera.med.ebook.pad.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * 阅读页中的标签：绘制（drawContent）与分页计算（pageJisu），p为当前绘制位置
 */
public abstract class BasicLabel {

	public abstract Point drawContent(Context context, Canvas canvas, Point p, int color,
			boolean haveWidthWrap, int witchPage, int leftOrRight);

	public abstract Point drawContentInTable(Context context, Canvas canvas, Point p, int color,
			boolean haveWidthWrap, int witchPage, int w_start, int w_end, int h_start, int leftOrRight);

	public abstract Point pageJisu(Context context, Point p, int witchPage);

	public abstract Point pageJisuInTable(Context context, Point p, int witchPage, int w_start,
			int w_end, int h_start);
}
