package com.km.cutpaste.util;

/** A saved cut in the paste strip: its file and when it was written. */
public class PasteItem {
	private String path;
	private long lastModified;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
