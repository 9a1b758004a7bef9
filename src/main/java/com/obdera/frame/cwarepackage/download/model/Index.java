/*
 * Value object for a video's position, compared by both numbers.
 */
package com.obdera.frame.cwarepackage.download.model;

import java.io.Serializable;

/**
 * 视频在课件列表中的位置（章节序号、视频序号）
 */
public class Index implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int group;
	private final int child;

	public Index(int group, int child) {
		this.group = group;
		this.child = child;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Index)) {
			return false;
		}
		Index other = (Index) o;
		// Equal when both numbers match, so separately created Index objects are found by contains
		// and remove.
		return group == other.group && child == other.child;
	}

	@Override
	public int hashCode() {
		// (2, 5) gives 67; equal objects always give equal hashes, consistent with equals.
		return group * 31 + child;
	}
}
