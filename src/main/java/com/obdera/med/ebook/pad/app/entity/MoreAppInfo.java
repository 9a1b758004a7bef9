/*
 * Immutable record of one recommended app, holding its name, package name, download URL and icon
 * URL. MoreAppRequest fills it from JSON, and MajorService.saveMoreApps writes each field to the
 * more_app column of the same name.
 */
package com.obdera.med.ebook.pad.app.entity;

/**
 * 推荐的应用
 */
public class MoreAppInfo {
	private final String name;
	private final String packageName;
	private final String downloadUrl;
	private final String iconUrl;

	public MoreAppInfo(String name, String packageName, String downloadUrl, String iconUrl) {
		this.name = name;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
