/*
 * Holds one app's name, version and icon URL, which are fixed at construction. The package name,
 * size, download URL and id stay null, or 0 for the id, until their setters are called.
 */
package com.garlaren.apksdrop.appTools;

/**
 * An app in the updates and downloads lists.
 */
public class Updates {

	private String name;
	private String version;
	private String iconUrl;
	private String packageName;
	private String size;
	private String url;
	private int id;

	public Updates(String name, String version, String iconUrl) {
		this.name = name;
		this.version = version;
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
