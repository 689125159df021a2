package com.talvitix.android.know.adapter.news;

/**
 * One news entry. The id stays a String because NewsDetailActivity reads it back as a string extra.
 */
public class FeedItem {

	private String title;
	private String date;
	private String id;
	private String attachmentUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
}
