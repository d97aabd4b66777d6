/*
 * A plain holder for one event, filled field by field through its setters; getImageUrlToDisplay
 * never returns an empty list, so a caller that shows one page per URL always gets at least one.
 */
package com.renronor.indyact.classes;

import java.util.ArrayList;

/**
 * One event; like News, imageUrl starts empty so getImageUrlToDisplay can be called on a new Event.
 */
public class Event {

	private int id;
	private String name;
	private String description;
	private String date;
	private String location;
	private String thumbnailUrl;
	private ArrayList<String> imageUrl = new ArrayList<String>();

	// setters
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setdescription(String description) {
		this.description = description;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setImageUrl(ArrayList<String> imageUrl) {
		this.imageUrl = imageUrl;
	}

	// getters
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getLocation() {
		return location;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public ArrayList<String> getImageUrl() {
		return imageUrl;
	}

	/**
	 * With no image URLs it returns a new one-element list holding "", as for an event built
	 * without setImageUrl; otherwise it returns the stored list itself, so changes made through
	 * the result reach this Event.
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
}
