/*
 * Plain data record for one media file: caption, file name, publishing date, thumbnail and
 * full-size URLs, type, author details and a published flag, plus an optional bitmap and path. It
 * is either built through the full constructor or created empty and filled through setters, as
 * MediaParserHandler does.
 */
package com.renronor.indyact.classes;

import android.graphics.Bitmap;

public class Media {

	private int typeId;
	private String caption;
	private String fileName;
	private String publishingDate;
	private String ImageUrl;
	private String ThumbnailUrl;
	/**
	 * The constructor and the parser never fill this; it stays null until setImage is called.
	 */
	private Bitmap image;
	private String authorName;
	private String authorEmail;
	private boolean published;
	private String path;
	private byte[] video;

	// constractor.
	public Media(int Id, String caption, String fileName, String publishingDate, String ThumbnailUrl, String ImageUrl,
			int typeId, String authorName, String authorEmail, boolean published) {
		// Media keeps no id, so the Id argument is overwritten by typeId below.
		this.typeId = Id;
		this.caption = caption;
		this.fileName = fileName;
		this.publishingDate = publishingDate;
		// Explicitly null here, so a bitmap is only ever attached later through setImage.
		this.image = null;
		this.ThumbnailUrl = ThumbnailUrl;
		this.ImageUrl = ImageUrl;
		this.typeId = typeId;
		this.authorEmail = authorEmail;
		this.authorName = authorName;
		this.published = published;
	}

	public Media() {

	}

	// setters
	public void setcaption(String caption) {
		this.caption = caption;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}

	public void setpublishingDate(String publishingDate) {
		this.publishingDate = publishingDate;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setauthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setauthorEmail(String authorEmail) {
		this.authorEmail = authorEmail;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	// getters
	public int gettypeId() {
		return typeId;
	}

	public String getcaption() {
		return caption;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}

	public String getpublishingDate() {
		return publishingDate;
	}

	public String getfileName() {
		return fileName;
	}

	public String getauthorName() {
		return authorName;
	}

	public String getauthorEmail() {
		return authorEmail;
	}

	public boolean getPublished() {
		return published;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}

	@Override
	public String toString() {

		// Puts one field per line, each after a newline, e.g. "\ntypeId= 2\ncaption= ...". The
		// bitmap and path are left out. MediaParserHandler prints this for each finished record.
		String media = "\ntypeId= " + typeId + "\ncaption= " + caption + "\nfileName= " + fileName
				+ "\npublishingDate= " + publishingDate + "\nthumbnailUrl= " + ThumbnailUrl + "\nImageUrl= "
				+ ImageUrl + "\nauthorName= " + authorName + "\nauthorEmail= " + authorEmail + "\npublished= "
				+ published;

		return media;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
