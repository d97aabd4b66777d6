package com.renronor.indyact;

import static org.junit.Assert.*;

import com.renronor.indyact.classes.*;
import com.renronor.indyact.classes.Error;
import com.renronor.indyact.testsupport.ServerCase;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * Tests that call the reader methods directly against the test server. They check that news,
 * media, events, categories, albums, the email check and images are parsed correctly. A failed
 * read must give an error and an empty array, never null. A posted event must appear in the event
 * listing.
 */
public class ReadersTest extends ServerCase {

	/**
	 * Service and media base URLs, and the listing requests built from them.
	 */
	static final String WS = "http://203.0.113.10/indyact/IndyAct.WebServices/", M = "http://203.0.113.10/indyact/Temp/Media/",
			NEWS = WS + "NewsServices.asmx/GetNewsListing?categoryId=3&top=100", EVENTS = WS + "eventservices.asmx/GetEventsListing?top=10",
			MEDIA = WS + "mediaservices.asmx/GetMediaListing?albumId=1", CATS = WS + "NewsServices.asmx/GetNewsCategories",
			ALBUMS = WS + "mediaservices.asmx/GetAlbums?albumid=1", EMAIL = WS + "CoreServices.asmx/IsAuthorEmailUnique?email=";

	/**
	 * An error whose state is false means the read worked and the reference now holds the parsed
	 * array.
	 */
	@Test
	public void readersParseTheServersAnswers() throws Exception {
		AtomicReference<News[]> news = new AtomicReference<>();
		assertFalse(Actions.readNews(news, NEWS).getState());
		assertEquals(3, news.get().length);
		assertEquals("Parks & Trails cleanup this weekend", news.get()[0].getTitle());
		News bridge = news.get()[1];
		assertEquals(215, bridge.getId());
		// A news item keeps its images in order, and its thumbnail is the first one.
		assertEquals(Arrays.asList(M + "news_bridge_1.jpg", M + "news_bridge_2.png"), bridge.getImageUrl());
		assertEquals(M + "news_bridge_1.jpg", bridge.getThumbnailUrl());
		// A news item with no images gives a display list holding one empty string.
		assertEquals(Arrays.asList(""), news.get()[2].getImageUrlToDisplay());

		AtomicReference<Media[]> media = new AtomicReference<>();
		assertFalse(Actions.readMedia(media, MEDIA).getState());
		assertEquals(3, media.get().length);
		assertEquals("Parks & Trails", media.get()[0].getcaption());
		assertEquals("2026-10-30", media.get()[0].getpublishingDate());
		assertEquals(M + "park_bench.jpg", media.get()[1].getImageUrl());

		AtomicReference<Event[]> events = new AtomicReference<>();
		assertFalse(Actions.readEvents(events, EVENTS).getState());
		assertEquals(4, events.get().length);
		Event e = events.get()[0];
		assertEquals("Repair Café workshop", e.getName());
		assertEquals("Library Hall, 2 Book Lane", e.getLocation());
		assertTrue(e.getDescription().startsWith("Bring broken lamps, bikes & clothes"));
		assertEquals(Arrays.asList(M + "event_workshop.png"), e.getImageUrl());

		AtomicReference<Category[]> cats = new AtomicReference<>();
		assertFalse(Actions.readCategories(cats, CATS).getState());
		// Categories come back in the server's order as id and name pairs.
		assertEquals("[3 Local, 7 World, 12 Culture]", Arrays.toString(Arrays.stream(cats.get()).map(c -> c.getId() + " " + c.getName()).toArray()));

		AtomicReference<Album[]> albums = new AtomicReference<>();
		assertFalse(Actions.readAlbums(albums, ALBUMS).getState());
		// Each album is shown as id, name and type id.
		assertEquals("[1 City parks 1, 4 Festival night 1]", Arrays.toString(Arrays.stream(albums.get()).map(a -> a.getId() + " " + a.getName() + " " + a.getTypeId()).toArray()));

		// The email check returns the server's text as it stands. A taken email gives "false" and
		// a free one gives "true".
		assertEquals("false", Actions.readEmail(EMAIL + "maya@example.org"));
		assertEquals("true", Actions.readEmail(EMAIL + "nobody@example.org"));
		assertNotNull(new Connection(M + "park_bench.jpg").readImage());
		// An image that can't be fetched gives null rather than an exception.
		assertNull(new Connection(M + "missing.jpg").readImage());
	}

	/**
	 * An unknown news id, an image in place of XML, a string that is not a URL and a stopped
	 * server each give an error state. The reader then sets an empty array. With the server down,
	 * the email check returns an empty string.
	 */
	@Test
	public void failuresGiveAnErrorAndAnEmptyArray() throws Exception {
		AtomicReference<News[]> news = new AtomicReference<>();
		assertFailed(Actions.readNews(news, WS + "NewsServices.asmx/GetNewsDetails?newsId=999"), news.get());
		assertFailed(Actions.readNews(news, M + "park_bench.jpg"), news.get());
		assertFailed(Actions.readNews(news, "not an address"), news.get());
		server.stop();
		assertFailed(Actions.readNews(news, NEWS), news.get());
		AtomicReference<Event[]> events = new AtomicReference<>();
		assertFailed(Actions.readEvents(events, EVENTS), events.get());
		AtomicReference<Media[]> media = new AtomicReference<>();
		assertFailed(Actions.readMedia(media, MEDIA), media.get());
		AtomicReference<Category[]> cats = new AtomicReference<>();
		assertFailed(Actions.readCategories(cats, CATS), cats.get());
		AtomicReference<Album[]> albums = new AtomicReference<>();
		assertFailed(Actions.readAlbums(albums, ALBUMS), albums.get());
		assertEquals("", Actions.readEmail(EMAIL + "maya@example.org"));
	}

	/**
	 * A failure must set the error state and a message longer than ten characters, and must leave
	 * an empty array.
	 */
	static void assertFailed(Error error, Object[] items) {
		assertTrue(error.getState());
		assertTrue(error.getMessage(), error.getMessage().length() > 10);
		assertEquals(0, items.length);
	}

	/**
	 * After a successful post, the listing grows from four to five events with the new one first.
	 * The date drops the time of day. A post with empty fields sets the connection's error state.
	 */
	@Test
	public void postedEventIsListed() throws Exception {
		Connection conn = new Connection(WS + "postEventData.aspx");
		conn.executeMultipartPost_event("Tree planting", "Bring gloves & spades", "2027-03-01T10:00:00", "North gate", "false",
				"Maya Stone", "maya@example.org");
		assertFalse(conn.getError().getState());
		AtomicReference<Event[]> events = new AtomicReference<>();
		Actions.readEvents(events, EVENTS);
		assertEquals(5, events.get().length);
		Event e = events.get()[0];
		assertEquals("Tree planting|Bring gloves & spades|2027-03-01|North gate",
				e.getName() + "|" + e.getDescription() + "|" + e.getDate() + "|" + e.getLocation());
		conn = new Connection(WS + "postEventData.aspx");
		conn.executeMultipartPost_event("", "", "", "", "false", "Maya Stone", "maya@example.org");
		assertTrue(conn.getError().getState());
	}
}
