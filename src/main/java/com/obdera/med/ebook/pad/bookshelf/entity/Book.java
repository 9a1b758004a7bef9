/*
 * Serializable book record shared by the store and the shelf. The constructor fills the fields
 * parsed from JSON or read from the bookshelf table, and only the download item changes
 * afterwards. BookshelfService attaches a DownLoadBook to bought books, and the shelf adapter
 * reads it to show download state.
 */
package com.obdera.med.ebook.pad.bookshelf.entity;

import com.obdera.med.ebook.pad.shopping.entity.DownLoadBook;

import java.io.Serializable;

/**
 * 图书（书城与书架）
 */
public class Book implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bookId;
	private String bookName;
	private String bookPrice;
	private String bookContent;
	private String bookUrl;
	/**
	 * A value of 1 marks a bought book; BookshelfService builds a download item and lists expiry
	 * only for rows with this value.
	 */
	private int isBuy;
	private String listNum;
	private String closeTime;
	/**
	 * Null for books that are not bought and for books not read from the shelf table.
	 */
	private DownLoadBook downLoadBook;

	public Book(String bookId, String bookName, String bookPrice, String bookContent,
			String bookUrl, int isBuy, String listNum, String closeTime) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.bookPrice = bookPrice;
		this.bookContent = bookContent;
		this.bookUrl = bookUrl;
		this.isBuy = isBuy;
		this.listNum = listNum;
		this.closeTime = closeTime;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookPrice() {
		return bookPrice;
	}

	public String getBookContent() {
		return bookContent;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public String getListNum() {
		return listNum;
	}

	public String getCloseTime() {
		return closeTime;
	}

	/** 已购图书的下载项（书架上才有） */
	public DownLoadBook getDownLoadBook() {
		return downLoadBook;
	}

	public void setDownLoadBook(DownLoadBook downLoadBook) {
		this.downLoadBook = downLoadBook;
	}
}
