/*
 * Static entry for putting a book into the cart: each call opens a new HasSelectedService and
 * inserts or replaces the book's cart row.
 */
package com.obdera.med.ebook.pad.shopping.service;

import android.content.Context;

/**
 * 购物车操作
 */
public class ShoppingUtil {

	/** 放入购物车 */
	public static void addBookCar(Context context, String bookId, String bookName,
			String bookPrice, String bookUrl) {
		new HasSelectedService(context).addBook(bookId, bookName, bookPrice, bookUrl);
	}
}
