package com.renronor.indyact.classes;

/**
 * One picture or video album; typeId is 1 for pictures and 2 for videos.
 */
public class Album {

	private int id;
	private String name;
	private int typeId;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTypeId() {
		return typeId;
	}
}
