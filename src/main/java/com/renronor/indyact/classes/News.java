/*
 * Data record for one news item: id, title, HTML body, date text, thumbnail URL, image URLs and
 * type id. NewsParserHandler fills it through setters, and getImageUrlToDisplay feeds the image
 * pager on the detail screen.
 */
package com.renronor.indyact.classes;

import java.util.ArrayList;

public class News {

	private int Id;
	private String Title;
	private String Body;
	private String Date;
	private String ThumbnailUrl;
	/**
	 * Defaults to an empty list so getImageUrlToDisplay works on items that had no image URLs. The
	 * constructor and setImageUrl replace it with the list they are given, which must not be null.
	 */
	private ArrayList<String> imageUrl = new ArrayList<String>();
	private int TypeId;

	// constractor.
	public News(int Id, String Title, String Body, String Date, String ThumbnailUrl, ArrayList<String> imageUrl,
			int TypeId) {

		this.Id = Id;
		this.Title = Title;
		this.Body = Body;
		this.Date = Date;
		this.ThumbnailUrl = ThumbnailUrl;
		this.imageUrl = imageUrl;
		this.TypeId = TypeId;
	}

	public News() {

	}

	// setters
	public void setId(int id) {
		Id = id;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setImageUrl(ArrayList<String> imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}

	public void setDate(String date) {
		Date = date;
	}

	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	public void setBody(String body) {
		Body = body;
	}

	// getters
	public int getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public ArrayList<String> getImageUrl() {
		return imageUrl;
	}

	/**
	 * Never returns an empty list: with no images it returns a single "" so the pager has one
	 * page. Otherwise it returns the stored list itself, not a copy.
	 */
	public ArrayList<String> getImageUrlToDisplay() {
		ArrayList<String> list;
		if (this.imageUrl.size() == 0) {
			list = new ArrayList<String>();
			list.add("");
		} else
			list = this.imageUrl;

		return list;
	}

	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}

	public String getDate() {
		return Date;
	}

	public int getTypeId() {
		return TypeId;
	}

	public String getBody() {
		return Body;
	}

	@Override
	public String toString() {

		// One field per line, with the image URL list printed in its own list form.
		String news = "\nid= " + Id + "\nTitle= " + Title + "\nbody= " + Body + "\nDate= " + Date
				+ "\nthumbnailUrl= " + ThumbnailUrl + "\nImageUrl= " + imageUrl + "\nTypeId= " + TypeId;

		return news;
	}
}
