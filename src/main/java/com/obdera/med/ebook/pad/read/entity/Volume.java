/*
 * One catalog volume, with its chapters in file order.
 */
package com.obdera.med.ebook.pad.read.entity;

import java.util.ArrayList;
import java.util.List;

/** 目录中的一卷 */
public class Volume {
	public String name;
	public String link;
	public List<Chapter> Chapters = new ArrayList<Chapter>();
}
