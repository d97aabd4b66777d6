/*
 * Turns the albums XML into Album objects through SAX callbacks. Text is gathered into tempVal
 * between a start tag and its end tag. Each end tag named Id, Name or TypeId sets that field on
 * the current Album, and a closing Album tag appends it to the list. Tags match case-insensitively
 * on qName, and others are ignored.
 */
package com.renronor.indyact.classes;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one Album per Album element.
 */
public class AlbumParserHandler extends DefaultHandler {

	private Album tempAlbum;
	private String tempVal;
	private ArrayList<Album> albumList;

	public AlbumParserHandler() {
		albumList = new ArrayList<Album>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// reset
		tempVal = "";
		// Only an Album start tag makes a new object, so field tags are expected inside an Album.
		if (qName.equalsIgnoreCase("Album"))
			tempAlbum = new Album();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming drops layout whitespace: "<Id> 7 </Id>" gives 7. An empty or non-numeric Id or
		// TypeId throws NumberFormatException, which Actions.read turns into an Error.
		tempVal = tempVal.trim();
		if (qName.equalsIgnoreCase("Album"))
			albumList.add(tempAlbum);
		else if (qName.equalsIgnoreCase("Id"))
			tempAlbum.setId(Integer.parseInt(tempVal));
		else if (qName.equalsIgnoreCase("Name"))
			tempAlbum.setName(tempVal);
		else if (qName.equalsIgnoreCase("TypeId"))
			tempAlbum.setTypeId(Integer.parseInt(tempVal));
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one text in several pieces, so they are appended.
		tempVal += new String(ch, start, length);
	}

	public ArrayList<Album> getAlbums() {
		return albumList;
	}
}
