package com.talvitix.android.know.adapter.music;

/**
 * One language: idTitle is the code kept in lang_type.b and song.e ("1".."16"), title the name in
 * lang_type.a. LanguageActivity passes them in that order.
 */
public class LanguageAdapterItem {

	private String idTitle;
	private String title;

	public LanguageAdapterItem(String idTitle, String title) {
		this.idTitle = idTitle;
		this.title = title;
	}

	public String getIdTitle() {
		return idTitle;
	}

	public String getTitle() {
		return title;
	}
}
