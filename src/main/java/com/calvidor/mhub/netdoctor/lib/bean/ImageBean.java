/*
 * Holds one album folder for GroupAdapter: its first image's path, its name and its image count.
 * It has plain getters and setters and does no checks.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

/**
 * 相册图片分组：文件夹名、第一张图片路径和图片数
 */
public class ImageBean {
	private String topImagePath;
	private String folderName;
	private int imageCounts;

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
