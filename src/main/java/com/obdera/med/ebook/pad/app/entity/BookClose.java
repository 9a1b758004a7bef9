/*
 * Immutable pair of a book name and its close time, both kept as the strings they were given.
 */
package com.obdera.med.ebook.pad.app.entity;

/**
 * 即将到期的图书
 */
public class BookClose {
	private final String bookName;
	private final String closeTime;

	public BookClose(String bookName, String closeTime) {
		this.bookName = bookName;
		this.closeTime = closeTime;
	}

	public String getBookName() {
		return bookName;
	}

	public String getCloseTime() {
		return closeTime;
	}
}
