/*
 * One page-level catalog entry; ReadActivity also builds these for volumes and chapters that have
 * no sections.
 */
package com.obdera.med.ebook.pad.read.entity;

/** 目录中的一节 */
public class Section {
	public String id;
	public String chapterId;
	public String name;
	public String link;
}
