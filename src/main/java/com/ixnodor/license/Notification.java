/*
 * Holds one server notice as values set once by the constructor and read back through getters; no
 * field is checked or defaulted, so nulls pass straight through.
 */
package com.ixnodor.license;

/**
 * A notice that the licence server publishes for a product: a title and message, an optional
 * link, its time, and the features it concerns (a comma separated list; empty for everyone).
 */
public class Notification {

	private final String id;
	private final String title;
	private final String message;
	private final String link;
	/**
	 * Stored as the raw long passed in; this class does no unit conversion.
	 */
	private final long time;
	/**
	 * Kept exactly as given; the constructor neither splits nor trims the list.
	 */
	private final String features;

	public Notification(String id, String title, String message, String link, long time, String features) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.link = link;
		this.time = time;
		this.features = features;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getLink() {
		return link;
	}

	public long getTime() {
		return time;
	}

	public String getFeatures() {
		return features;
	}
}
