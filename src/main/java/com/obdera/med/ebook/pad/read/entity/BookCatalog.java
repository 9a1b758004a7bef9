/*
 * Holds the catalog of the book being read as one shared instance, filled from a JSON file of
 * volumes, chapters and sections. setData replaces the previous book's content before parsing, and
 * ReadActivity flattens the resulting tree into pages. Fields are public and read directly, so
 * callers see whatever the last setData left.
 */
package com.obdera.med.ebook.pad.read.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前图书的目录（directory.json）：卷、章、节，audition为可试读的章数
 */
public class BookCatalog {
	private static BookCatalog instance;
	public String bookId;
	public String audition;
	public List<Volume> Volumes = new ArrayList<Volume>();

	public static synchronized BookCatalog getInstance() {
		if (instance == null) {
			instance = new BookCatalog();
		}
		return instance;
	}

	/**
	 * 读取目录文件
	 */
	public synchronized void setData(String catalogFile, String bookId) {
		// The lists and audition are reset before reading, so a failed read leaves an empty or
		// partly filled catalog under the new book ID, not the old book's content.
		this.bookId = bookId;
		Volumes = new ArrayList<Volume>();
		audition = null;
		try {
			JSONObject json = new JSONObject(new String(
					Files.readAllBytes(new File(catalogFile).toPath()), StandardCharsets.UTF_8));
			audition = json.optString("audition");
			JSONArray volumes = json.optJSONArray("volumes");
			// A volumes, chapters or sections key that is missing or not an array counts as empty.
			for (int i = 0; volumes != null && i < volumes.length(); i++) {
				JSONObject v = volumes.getJSONObject(i);
				Volume volume = new Volume();
				volume.name = v.optString("name");
				volume.link = v.optString("link");
				JSONArray chapters = v.optJSONArray("chapters");
				for (int j = 0; chapters != null && j < chapters.length(); j++) {
					JSONObject c = chapters.getJSONObject(j);
					Chapter chapter = new Chapter();
					chapter.id = c.optString("id");
					chapter.name = c.optString("name");
					chapter.link = c.optString("link");
					JSONArray sections = c.optJSONArray("sections");
					for (int k = 0; sections != null && k < sections.length(); k++) {
						JSONObject s = sections.getJSONObject(k);
						Section section = new Section();
						section.id = s.optString("id");
						// A section without its own chapterId takes the enclosing chapter's id.
						section.chapterId = s.optString("chapterId", chapter.id);
						section.name = s.optString("name");
						section.link = s.optString("link");
						chapter.Sections.add(section);
					}
					volume.Chapters.add(chapter);
				}
				Volumes.add(volume);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
