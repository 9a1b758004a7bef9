/*
 * Plain bean for one row of a catalog list, holding its level, title, link and free-to-read flag,
 * all set by callers.
 */
package com.obdera.med.ebook.pad.read.entity;

/**
 * 目录列表的一项：type 1卷、2章、3节；showFree 可试读
 */
public class CatalogItemTwo {
	private int type;
	private String name;
	private String link;
	private boolean showFree;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isShowFree() {
		return showFree;
	}

	public void setShowFree(boolean showFree) {
		this.showFree = showFree;
	}
}
