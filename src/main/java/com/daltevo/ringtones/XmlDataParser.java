/*
 * Downloads an XML feed from the given URL and rebuilds the static ListDisplay.appsList with one
 * App per app element by walking pull-parser events. Start tags either create the list (apps),
 * start a new App (app), or fill the current App's image, name or url from the element text. The
 * image text is itself fetched as a Bitmap through getBitmapFromURL. The closing app tag appends
 * the current App, and the closing apps tag ends the loop. Errors are logged rather than thrown,
 * and the reader is closed in the finally block.
 */
package com.daltevo.ringtones;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.conn.HttpHostConnectException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlDataParser {

	private XmlPullParserFactory factory;
	private XmlPullParser xmlPullParser;
	private InputStreamReader inputStreamReader;
	private URL dataUrl;
	private URLConnection connection;

	/**
	 * These fields carry state between loop iterations; data is the App being filled between its
	 * app start and end tags.
	 */
	private int eventType;

	/**
	 * Set to true by the closing apps tag, which stops the loop before END_DOCUMENT is reached.
	 */
	private boolean done = false;

	private String rootNode;
	private String referenceNode;

	private String appicon;
	private String appname;
	private String appurl;

	private String tagName;
	private App data;

	@SuppressWarnings("null")
	public void parseXmlData(String urlPath) throws HttpHostConnectException
	{
		try {
			rootNode = "apps";
			referenceNode = "app";

			appicon = "image";
			appname = "name";
			appurl = "url";

			Log.i("Parsing:", "Connecting to website");

			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();

			dataUrl = new URL(urlPath);
			connection = dataUrl.openConnection();
			connection.setUseCaches(false);
			connection.setConnectTimeout(30000);
			inputStreamReader = new InputStreamReader(connection
					.getInputStream());
			xmlPullParser.setInput(inputStreamReader);
			Log.i("Parsing:", "start parsing");

			eventType = xmlPullParser.getEventType();
			// Anything after the closing apps tag is never read, because done stops the loop
			// first.
			while (eventType != XmlPullParser.END_DOCUMENT && done == false) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					try {
						// nextText leaves the parser on the child's END_TAG, and next() then steps
						// past it, so the END_TAG case never sees image, name or url end tags.
						tagName = xmlPullParser.getName();
						if (tagName.equalsIgnoreCase(rootNode)) {
							// Meeting the root tag replaces the static list, so earlier entries
							// are dropped.
							ListDisplay.appsList = new ArrayList<App>();
						} else if (tagName.equalsIgnoreCase(referenceNode)) {
							data = new App();
						} else if (tagName.equalsIgnoreCase(appicon)) {
							data.setImage(getBitmapFromURL(xmlPullParser
									.nextText()));
						} else if (tagName.equalsIgnoreCase(appname)) {
							data.setAppName(xmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase(appurl)) {
							data.setAppUrl(xmlPullParser.nextText());

						}

					}

					catch (Exception e) {
						// Recover the current element without the failed value
						if (tagName.equalsIgnoreCase(rootNode)) {
							ListDisplay.appsList = new ArrayList<App>();
							break;
						} else if (tagName.equalsIgnoreCase(referenceNode)) {
							data = new App();
						} else if (tagName.equalsIgnoreCase(appicon)) {
							data.setImage(null);
						} else if (tagName.equalsIgnoreCase(appname)) {
							data.setAppName(xmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase(appurl)) {
							data.setAppUrl(xmlPullParser.nextText());
						}

						Log.e("Exception in parsing data", e.getMessage());
					}

					break;
				case XmlPullParser.TEXT:

					break;
				case XmlPullParser.END_TAG:

					// If getName returns null, tagName keeps the value from the previous tag.
					if (xmlPullParser.getName() != null) {
						tagName = xmlPullParser.getName();
					}

					if (tagName.equalsIgnoreCase(referenceNode)) {

						// For a feed with two app elements, the list grows to 1 and then 2, and
						// each size is logged.
						ListDisplay.appsList.add(data);
						data = null;
						Log.i("Parsing:", Integer.toString(ListDisplay.appsList.size()));
					} else if (tagName.equalsIgnoreCase(rootNode)) {
						done = true;
					}

					break;
				}// end switch

				eventType = xmlPullParser.next();
			} // end while
			Log.i("Parsing:", "end parsing");

			Log.i("List size:", Integer.toString(ListDisplay.appsList.size()));

		} catch (Exception e) {
			Log.i("Parsing:", "exception in parsing");
			Log.e("in XMLDataParse", e.getMessage());
		} finally {
			// Errors from close are ignored, so they never override the result of parsing.
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns null when an IOException occurs, or when BitmapFactory.decodeStream cannot decode
	 * the stream.
	 */
	private Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
