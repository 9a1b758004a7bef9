/*
 * Immutable ID and name for one major; LeadMajorRequest builds it and MajorService stores it in
 * the major table.
 */
package com.obdera.med.ebook.pad.app.entity;

/**
 * 专业分类
 */
public class LeadMajor {
	private final String id;
	private final String name;

	public LeadMajor(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
