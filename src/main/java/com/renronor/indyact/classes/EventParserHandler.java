/*
 * A SAX handler that turns a stream of event XML into a list of Event objects. startElement opens
 * a new Event at each EventDocument element and clears the text buffer at every element.
 * characters appends text into that buffer, and endElement trims it and copies it into the
 * matching Event field. getEvents returns the list once parsing ends. Field elements must sit
 * inside an EventDocument, because each one is written to the Event that was opened last.
 */
package com.renronor.indyact.classes;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one Event per EventDocument element, collecting every OriginalUrl into
 * its image list.
 */
public class EventParserHandler extends DefaultHandler {

	/**
	 * The Event being filled. It is replaced at each EventDocument start and stays unset until the
	 * first one.
	 */
	private Event tempEvent;
	/**
	 * Text of the element currently open. The parser may deliver one element's text in several
	 * chunks, so it is built up across characters calls.
	 */
	private String tempVal;
	private ArrayList<Event> eventList;

	public EventParserHandler() {
		eventList = new ArrayList<Event>();
	}

	/**
	 * Tag names are compared ignoring case, so EventDocument and eventdocument both start a new
	 * Event.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// reset
		tempVal = "";
		if (qName.equalsIgnoreCase("EventDocument"))
			tempEvent = new Event();
	}

	/**
	 * Each closing tag is checked in turn and the first name that matches decides the field.
	 * Unknown tags are ignored.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Surrounding whitespace is dropped before use, so a Name element holding " Run " gives
		// "Run".
		tempVal = tempVal.trim();
		if (qName.equalsIgnoreCase("EventDocument"))
			eventList.add(tempEvent);
		else if (qName.equalsIgnoreCase("Id"))
			tempEvent.setId(Integer.parseInt(tempVal));
		else if (qName.equalsIgnoreCase("Name"))
			tempEvent.setName(tempVal);
		else if (qName.equalsIgnoreCase("Description"))
			tempEvent.setdescription(tempVal);
		else if (qName.equalsIgnoreCase("Date"))
			tempEvent.setDate(tempVal);
		else if (qName.equalsIgnoreCase("Location"))
			tempEvent.setLocation(tempVal);
		else if (qName.equalsIgnoreCase("ThumbnailUrl"))
			tempEvent.setThumbnailUrl(tempVal);
		else if (qName.equalsIgnoreCase("OriginalUrl"))
			tempEvent.getImageUrl().add(tempVal);
	}

	/**
	 * Concatenates rather than replaces, so text split across several calls arrives whole.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// gathers every text chunk of the current element
		tempVal += new String(ch, start, length);
	}

	/**
	 * Returns the handler's own list, which grows with each EventDocument parsed.
	 */
	public ArrayList<Event> getEvents() {
		return eventList;
	}
}
