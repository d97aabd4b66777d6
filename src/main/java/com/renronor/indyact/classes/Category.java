/*
 * Holds a news category: its id and name, its news items, an emptiness flag, an Error slot and a
 * top value. The flag is driven by setNews and setfilled rather than by the array's length.
 */
package com.renronor.indyact.classes;

import java.util.ArrayList;
import java.util.Arrays;

public class Category {

	private int id;
	private String name;
	private News[] news;
	/**
	 * Starts true, and only setNews with data or setfilled clears it.
	 */
	private boolean isEmpty = true;
	private Error error;
	private int top;

	/**
	 * Leaves error and name null, unlike the two-argument constructor.
	 */
	public Category() {

	}

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
		this.isEmpty = true;
		this.error = new Error();
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int topType) {
		top = topType;
	}

	/**
	 * A null argument marks the category empty but leaves any earlier array in place, so getNews
	 * still returns it.
	 */
	public void setNews(News[] news) {
		if (news != null) {
			this.news = news;
			this.isEmpty = false;
		} else
			this.isEmpty = true;
	}

	/**
	 * Copies the list into a new array; the list itself must not be null.
	 */
	public void setNews(ArrayList<News> news) {
		if (!news.isEmpty()) {
			this.news = news.toArray(new News[news.size()]);
			this.isEmpty = false;
		} else
			this.isEmpty = true;
	}

	public News[] getNews() {
		return news;
	}

	/**
	 * When news was never set, Arrays.asList(null) throws, the throw is caught, and an empty list
	 * is returned.
	 */
	public ArrayList<News> getNewsList() {
		ArrayList<News> newsTemp = new ArrayList<News>();
		try {
			newsTemp = new ArrayList<News>(Arrays.asList(news));
		} catch (Exception e) {

		}
		return newsTemp;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public void setfilled() {
		isEmpty = false;
	}

	// get the position of a News by its id, or -1 if not found.
	public int getNewsPosition(int newsId) {
		int i;
		// A linear scan where the first matching id wins. The news array must be set before this
		// is called.
		for (i = 0; i < news.length; i++) {
			if (news[i].getId() == newsId)
				return i;
		}
		return -1;
	}

	public String toString() {
		return name + "  " + id + "\n";
	}
}
