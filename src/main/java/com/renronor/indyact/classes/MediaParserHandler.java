/*
 * SAX handler that turns an XML feed into a list of Media. Each MediaFile start tag creates a
 * fresh Media, the end tag of each child element copies that element's text into it, and the
 * MediaFile end tag appends the record. tempVal is cleared at every start tag and grows in
 * characters, so at an end tag it holds the text since the most recent start tag. Call getMedia
 * after parsing finishes.
 */
package com.renronor.indyact.classes;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MediaParserHandler extends DefaultHandler {

	/**
	 * The record being filled; a child end tag before any MediaFile start tag would find this
	 * null.
	 */
	private Media tempMedia;
	private String tempVal;
	private ArrayList<Media> mediaList;

	public MediaParserHandler() {
		mediaList = new ArrayList<Media>();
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
		// reset
		tempVal = "";
		// Tag names are matched on qName, ignoring case.
		if (qName.equalsIgnoreCase("MediaFile"))
			tempMedia = new Media();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimmed so surrounding whitespace reaches neither the setters nor parseInt: " Sunset "
		// inside Caption is stored as "Sunset".
		tempVal = tempVal.trim();
		// TypeId text must be a whole number or parseInt throws out of the parse. For Published,
		// only "true" in any case gives true, and any other text gives false.
		if (qName.equalsIgnoreCase("MediaFile")) {
			mediaList.add(tempMedia);
			System.out.println(tempMedia);
		}

		else if (qName.equalsIgnoreCase("Caption"))
			tempMedia.setcaption(tempVal);
		else if (qName.equalsIgnoreCase("FileName"))
			tempMedia.setFileName(tempVal);
		else if (qName.equalsIgnoreCase("PublishingDate"))
			tempMedia.setpublishingDate(tempVal);
		else if (qName.equalsIgnoreCase("ThumbnailUrl"))
			tempMedia.setThumbnailUrl(tempVal);
		else if (qName.equalsIgnoreCase("OriginalUrl"))
			tempMedia.setImageUrl(tempVal);
		else if (qName.equalsIgnoreCase("TypeId"))
			tempMedia.setTypeId(Integer.parseInt(tempVal));
		else if (qName.equalsIgnoreCase("AuthorName"))
			tempMedia.setauthorName(tempVal);
		else if (qName.equalsIgnoreCase("AuthorEmail"))
			tempMedia.setauthorEmail(tempVal);
		else if (qName.equalsIgnoreCase("Published"))
			tempMedia.setPublished(Boolean.parseBoolean(tempVal));
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Gathers every text chunk, so text the parser splits into several calls stays whole.
		tempVal += new String(ch, start, length);
	}

	/**
	 * Returns the handler's own list, the same instance on every call.
	 */
	public ArrayList<Media> getMedia() {
		return mediaList;
	}
}
