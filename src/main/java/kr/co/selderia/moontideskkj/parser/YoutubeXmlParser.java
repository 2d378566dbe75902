/*
 * Turns a YouTube Atom feed stream into a list of MovieEntry objects. parse configures a pull
 * parser with namespace processing off, moves to the root element and hands off to readFeed, which
 * calls readEntry for each entry element. readEntry sends each child tag to a small reader, and
 * skip discards any tag it does not recognise. Every reader starts on the START_TAG it expects and
 * returns with the parser on the matching END_TAG, which is what lets the enclosing loops keep
 * going.
 */
package kr.co.selderia.moontideskkj.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses XML feeds from YouTube.
 * Given an InputStream representation of a feed, it returns a List of entries,
 * where each entry is represented by basic YouTube video attributes.
 */
public class YoutubeXmlParser {
	// We don't use namespaces
	private static final String namespace = null;

	/**
	 * Builds one MovieEntry from the children of an entry element, and any field whose tag is
	 * absent stays null. The loop stops at the entry's own END_TAG because each child, known or
	 * skipped, is consumed through its closing tag.
	 */
	private MovieEntry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "entry");
		String title = null;
		String link = null;
		String published = null;
		String ytVideoId = null;
		String ytThumbnail = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// With namespace processing off, prefixed names such as yt:videoId and media:group
			// arrive as literal strings that include the prefix.
			if (name.equals("yt:videoId")) {
				ytVideoId = readVideoId(parser);
			}
			else if (name.equals("title")) {
				title = readTitle(parser);
			}
			else if (name.equals("link")) {
				link = readLink(parser);
			}
			else if (name.equals("media:group")) {
				ytThumbnail = readMediaGroup(parser);
			}
			else if (name.equals("published")) {
				published = readPublished(parser);
			}
			else {
				skip(parser);
			}
		}
		return new MovieEntry(title, link, ytVideoId, ytThumbnail, published);
	}

	/**
	 * Collects entries until END_DOCUMENT. Any other child of the feed, such as its own title or
	 * link, is skipped whole so its nested tags are never taken for entry fields.
	 */
	private List<MovieEntry> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
		List<MovieEntry> entries = new ArrayList<>();

		parser.require(XmlPullParser.START_TAG, namespace, "feed");
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the entry tag
			if (name.equals("entry")) {
				entries.add(readEntry(parser));
			} else {
				skip(parser);
			}
		}
		return entries;
	}

	/**
	 * Returns the href of a link whose rel attribute is "alternate", or an empty string otherwise;
	 * nextTag steps from the empty link element's start tag to its end tag so the final require
	 * can match.
	 */
	private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		parser.require(XmlPullParser.START_TAG, namespace, "link");
		String tag = parser.getName();
		String relType = parser.getAttributeValue(null, "rel");
		if (tag.equals("link")) {
			if (relType.equals("alternate")) {
				result = parser.getAttributeValue(null, "href");
				parser.nextTag();
			}
		}
		parser.require(XmlPullParser.END_TAG, namespace, "link");
		return result;
	}

	private String readPublished(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "published");
		String summary = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "published");
		return summary;
	}

	/**
	 * Returns the element's text and leaves the parser on the end tag. For an empty element such
	 * as <title/>, next() lands directly on END_TAG and the result is "".
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "title");
		String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "title");
		return title;
	}

	/**
	 * Returns the url attribute of a media:thumbnail inside a media:group. If several are present
	 * the last one wins, and the result is null if there are none.
	 */
	private String readMediaGroup(XmlPullParser parser) throws XmlPullParserException, IOException {
		String thumbnail = null;
		parser.require(XmlPullParser.START_TAG, namespace, "media:group");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("media:thumbnail")) {
				// The attribute must be read before skip, which moves the parser off this start
				// tag.
				thumbnail = parser.getAttributeValue(null, "url");
				skip(parser);
			}
			else {
				skip(parser);
			}
		}
		return thumbnail;
	}

	private String readVideoId(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "yt:videoId");
		String id = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "yt:videoId");
		return id;
	}

	/**
	 * Advances past the current element and everything nested in it by counting depth; for
	 * <a><b/></a> starting at a, depth goes 1, 2, 1, 0 and the parser stops on a's END_TAG.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * The stream is closed in finally whether parsing succeeds or throws; a null encoding lets the
	 * parser detect it from the document.
	 */
	public List<MovieEntry> parse(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readFeed(parser);
		}
		finally {
			in.close();
		}
	}

	/**
	 * Immutable holder for one video's fields, built only by readEntry; any field may be null.
	 */
	public static class MovieEntry {
		public final String published;
		public final String ytThumbnail;
		public final String ytVideoId;
		public final String title;
		public final String link;

		private MovieEntry(String title, String link, String ytVideoId, String ytThumbnail, String published) {
			this.title = title;
			this.link = link;
			this.ytVideoId = ytVideoId;
			this.ytThumbnail = ytThumbnail;
			this.published = published;
		}

		@Override
		public String toString() {
			return "MovieEntry{" +
					"published='" + published + '\'' +
					", ytThumbnail='" + ytThumbnail + '\'' +
					", ytVideoId='" + ytVideoId + '\'' +
					", link='" + link + '\'' +
					", title='" + title + '\'' +
					'}';
		}
	}
}
