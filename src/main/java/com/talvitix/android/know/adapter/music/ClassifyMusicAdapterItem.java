package com.talvitix.android.know.adapter.music;

/**
 * One song category: idTitle is the code kept in song_type.b and song.f, title the name in
 * song_type.a. ClassifyMusicActivity passes them in that order.
 */
public class ClassifyMusicAdapterItem {

	private String idTitle;
	private String title;

	public ClassifyMusicAdapterItem(String idTitle, String title) {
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
