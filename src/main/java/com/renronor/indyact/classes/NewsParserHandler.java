/*
 * SAX handler that turns an XML feed into a list of News. A NewsDocument start tag creates a fresh
 * News and a fresh image URL list, child end tags store their text, and the NewsDocument end tag
 * appends the item. Both text buffers are cleared at every start tag and grow in characters, so at
 * an end tag they hold the element's own text, untrimmed. Call getNews after parsing finishes.
 */
package com.renronor.indyact.classes;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsParserHandler extends DefaultHandler {

	private News tempNews;
	private ArrayList<String> tempImage;
	private String tempVal;
	/**
	 * Collects the same text as tempVal. Id and TypeId read tempVal, while the text fields read
	 * tempdes.
	 */
	private String tempdes;
	private ArrayList<News> newsList;
	/**
	 * Set at every start tag and cleared at every end tag; characters does not read it.
	 */
	private String currentElement; // only use for char
	private StringBuilder chars = new StringBuilder();

	public NewsParserHandler() {
		newsList = new ArrayList<News>();
	}

	@Override
	public void startDocument() throws SAXException {
		System.out.println("start of the document   : ");
	}

	@Override
	public void endDocument() throws SAXException {
		System.out.println("end of the document document     : ");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = qName;

		// reset
		tempVal = "";
		tempdes = "";
		// A new URL list for each item keeps one item's images from carrying over into the next.
		if (qName.equalsIgnoreCase("NewsDocument")) {
			tempNews = new News();
			tempImage = new ArrayList<String>();
		}
	}

	/**
	 * Text is not trimmed here, so Id and TypeId must have no surrounding whitespace or parseInt
	 * throws. Title, body, date and thumbnail keep any whitespace they contain.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		currentElement = "";

		if (qName.equalsIgnoreCase("NewsDocument")) {
			// add the finished NewsDocument object to the news list
			newsList.add(tempNews);
			System.out.println(tempNews);
		}

		else if (qName.equalsIgnoreCase("Id"))
			tempNews.setId(Integer.parseInt(tempVal));
		else if (qName.equalsIgnoreCase("Title"))
			tempNews.setTitle(tempdes);
		else if (qName.equalsIgnoreCase("Body"))
			tempNews.setBody(tempdes);
		else if (qName.equalsIgnoreCase("Date"))
			tempNews.setDate(tempdes);
		else if (qName.equalsIgnoreCase("ThumbnailUrl"))
			tempNews.setThumbnailUrl(tempdes);
		else if (qName.equalsIgnoreCase("OriginalUrl")) {
			// The same list is passed on each call, so the News ends with every OriginalUrl value
			// in document order: two OriginalUrl tags give a two-entry list.
			tempImage.add(tempdes);
			tempNews.setImageUrl(tempImage);
		}
		else if (qName.equalsIgnoreCase("TypeId"))
			tempNews.setTypeId(Integer.parseInt(tempVal));

	}

	/**
	 * The non-greedy pattern removes each <...> tag separately and then trims, so "<b>Hi</b> there
	 * " becomes "Hi there". The source must not be null.
	 */
	public static String removeHtmlTag(String source) {

		return source.replaceAll("\\<.*?\\>", "").trim();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Id and TypeId gather every chunk too, so a number split across calls stays whole.
		tempVal += new String(ch, start, length);
		tempdes += new String(ch, start, length);
	}

	public ArrayList<News> getNews() {
		return newsList;
	}
}
