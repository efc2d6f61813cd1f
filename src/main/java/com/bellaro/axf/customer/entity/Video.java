package com.bellaro.axf.customer.entity;

import java.io.File;

/**
 * 本地录制的视频文件. A recording in the app's files directory, listed for upload.
 */
public class Video {

	private String name;

	private File file;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
