/*
 * Turns the categories XML into Category objects. Text is gathered into tempVal between a start
 * tag and its end tag. Id and Name end tags set the current Category, and a closing NewsCategory
 * tag appends it to the list. Tags match case-insensitively on qName, and others are ignored.
 */
package com.renronor.indyact.classes;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one Category per NewsCategory element.
 */
public class CategoryParserHandler extends DefaultHandler {

	private Category tempCategory;
	private String tempVal;
	private ArrayList<Category> categoryList;

	public CategoryParserHandler() {
		categoryList = new ArrayList<Category>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// reset
		tempVal = "";
		if (qName.equalsIgnoreCase("NewsCategory"))
			tempCategory = new Category(0, "");
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming drops layout whitespace. A non-numeric Id makes parseInt throw, which ends the
		// whole parse.
		tempVal = tempVal.trim();
		if (qName.equalsIgnoreCase("NewsCategory"))
			categoryList.add(tempCategory);
		else if (qName.equalsIgnoreCase("Id"))
			tempCategory.setId(Integer.parseInt(tempVal));
		else if (qName.equalsIgnoreCase("Name"))
			tempCategory.setName(tempVal);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text may arrive in several calls for one element, so it is appended.
		tempVal += new String(ch, start, length);
	}

	public ArrayList<Category> getCategories() {
		return categoryList;
	}
}
