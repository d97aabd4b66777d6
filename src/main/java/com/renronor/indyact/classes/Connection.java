/*
 * One web service call at a fixed URL. A malformed URL is recorded at construction, and open then
 * fails with that message. send, readImage and executeMultipartPost each open a new
 * HttpURLConnection and use read to check the status, collect the body and disconnect. Failures
 * never throw to callers: they give "", null or nothing and leave the reason in error. A more
 * specific message already stored is kept over the generic ones.
 */
package com.renronor.indyact.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * One call to a web service at url; what went wrong is kept in getError.
 */
public class Connection {

	private URL url;
	private Error error = new Error();

	public Connection(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			// url stays null, and open turns that into an IOException carrying this message.
			error = new Error("The address of the service is not valid.");
		}
	}

	public Error getError() {
		return error;
	}

	/** GETs the url and returns the answer's text, "" when it failed. */
	public String send() {
		try {
			// The body is decoded as UTF-8.
			return new String(read(open()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** GETs the url and returns the picture, null when it failed. */
	public Bitmap readImage() {
		try {
			byte[] data = read(open());
			// decodeByteArray returns null for bytes that are not a picture, the same result as a
			// failed call.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	public void executeMultipartPost_event(String title, String description, String eventDate, String location,
			String beAnonymous, String authorName, String authorEmail) {
		executeMultipartPost(new String[][] { { "title", title }, { "description", description },
				{ "eventDate", eventDate }, { "location", location }, { "authorName", authorName },
				{ "authorEmail", authorEmail }, { "beAnonymous", beAnonymous } });
	}

	/** POSTs each name and value pair of params as a multipart form. */
	public void executeMultipartPost(String[][] params) {
		try {
			MultipartEntity entity = new MultipartEntity();
			for (String[] param : params)
				entity.addPart(param[0], new StringBody(param[1], Charset.forName("UTF-8")));
			HttpURLConnection http = open();
			// Enabling output makes HttpURLConnection send a POST.
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", entity.getContentType().getValue());
			entity.writeTo(http.getOutputStream());
			// Reading the response completes the request and checks its status; the body is
			// discarded.
			read(http);
		} catch (Exception e) {
			// An error already set by read or the constructor is kept, so its more precise message
			// reaches the user.
			if (!error.getState())
				error = new Error("The data could not be sent, please try again.");
		}
	}

	private HttpURLConnection open() throws IOException {
		if (url == null)
			throw new IOException(error.getMessage());
		return (HttpURLConnection) url.openConnection();
	}

	private byte[] read(HttpURLConnection http) throws IOException {
		try {
			// Any status of 400 or above counts as failure, and a 404 gives the message ending
			// "(error 404)".
			if (http.getResponseCode() >= 400) {
				error = new Error("The server could not answer this request (error " + http.getResponseCode() + ").");
				throw new IOException(error.getMessage());
			}
			InputStream in = http.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// in.read returns -1 at the end of the body, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// A status error set above is kept; otherwise the failure is reported as unreachable.
			if (!error.getState())
				error = new Error("Can't reach the server, please check your connection and try again.");
			throw e;
		} finally {
			// The connection is closed on success and on every failure.
			http.disconnect();
		}
	}
}
