/*
 * One catalog chapter, with its sections in file order.
 */
package com.obdera.med.ebook.pad.read.entity;

import java.util.ArrayList;
import java.util.List;

/** 目录中的一章 */
public class Chapter {
	public String id;
	public String name;
	public String link;
	public List<Section> Sections = new ArrayList<Section>();
}
