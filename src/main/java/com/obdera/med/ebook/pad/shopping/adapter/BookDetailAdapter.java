/*
 * Adapts a book's catalog to an expandable list. Each CatalogItemTwo in group is one group row,
 * and child holds at the same index the list of that group's sub-items. Both kinds of row are a
 * plain TextView built by row, which differ only in left indent. Lists are swapped in through
 * notifyDataSetChanged(group, child), which also redraws the view.
 */
package com.obdera.med.ebook.pad.shopping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdera.med.ebook.pad.read.entity.CatalogItemTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书详情的目录：卷与章为组，节为子项，可试读的标“免费”
 */
public class BookDetailAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private List<CatalogItemTwo> group;
	/**
	 * child.get(i) must hold the items of group i, so child needs at least as many lists as group
	 * has items.
	 */
	private List<List<CatalogItemTwo>> child;

	public BookDetailAdapter(Context context, List<CatalogItemTwo> group,
			List<List<CatalogItemTwo>> child) {
		this.context = context;
		// The constructor goes through the same replace method, so null lists become empty ones
		// here too.
		notifyDataSetChanged(group, child);
	}

	public void notifyDataSetChanged(List<CatalogItemTwo> group, List<List<CatalogItemTwo>> child) {
		// Null input is turned into an empty list so that the count methods never meet null.
		this.group = group != null ? group : new ArrayList<CatalogItemTwo>();
		this.child = child != null ? child : new ArrayList<List<CatalogItemTwo>>();
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException if child has fewer lists than group has items.
		return child.get(groupPosition).size();
	}

	@Override
	public CatalogItemTwo getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public CatalogItemTwo getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and change when the lists are replaced, which is why
		// hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Groups are indented 48 pixels and sub-items 96, so sub-items sit one step further right.
		return row(convertView, getGroup(groupPosition), 48);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return row(convertView, getChild(groupPosition, childPosition), 96);
	}

	private View row(View convertView, CatalogItemTwo item, int indent) {
		// A recycled view is reused only when it is a TextView; otherwise a new one is made.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setPadding(indent, 16, 16, 16);
		// Items of type 3 are drawn dark gray and all others black.
		tv.setTextColor(item.getType() == 3 ? Color.DKGRAY : Color.BLACK);
		// A free item gets the suffix "（免费）" after its name, for example "Chapter 1（免费）".
		tv.setText(item.isShowFree() ? item.getName() + "（免费）" : item.getName());
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
