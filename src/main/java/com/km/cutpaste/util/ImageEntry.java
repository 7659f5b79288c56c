package com.km.cutpaste.util;

/** A saved image in the creations grid: its label and file. */
public class ImageEntry {
	private final String name;
	private final String path;

	public ImageEntry(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
