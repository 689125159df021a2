package com.talvitix.android.know.global;

import android.content.Context;

import com.talvitix.android.know.R;

/**
 * Display names, in the current UI language, for the language, category and singer area codes of
 * the song database. A code without a string here gives back the name stored in the database.
 * The constructor only keeps the context, since activities build this in field initialisers.
 */
public class TranslateLanguage {

	private Context context;

	public TranslateLanguage(Context context) {
		this.context = context;
	}

	/**
	 * Language codes as in lang_type.b and song.e.
	 */
	public String getTranslationLanguage(String idTitle, String title) {
		int id = 0;
		switch (String.valueOf(idTitle)) {
			case "1": id = R.string.trans_lang_1; break;
			case "2": id = R.string.trans_lang_2; break;
			case "3": id = R.string.trans_lang_3; break;
			case "4": id = R.string.trans_lang_4; break;
			case "5": id = R.string.trans_lang_5; break;
			case "6": id = R.string.trans_lang_6; break;
			case "7": id = R.string.trans_lang_7; break;
			case "8": id = R.string.trans_lang_8; break;
			case "9": id = R.string.trans_lang_9; break;
			case "10": id = R.string.trans_lang_10; break;
			case "11": id = R.string.trans_lang_11; break;
			case "12": id = R.string.trans_lang_12; break;
			case "13": id = R.string.trans_lang_13; break;
			case "15": id = R.string.trans_lang_15; break;
			case "16": id = R.string.trans_lang_16; break;
		}
		return translate(id, title);
	}

	/**
	 * Category codes as in song_type.b and song.f (the ones ClassifyMusicAdapter has icons for).
	 */
	public String getTranslationCategory(String idTitle, String title) {
		int id = 0;
		switch (String.valueOf(idTitle)) {
			case "8": id = R.string.trans_category_8; break;
			case "9": id = R.string.trans_category_9; break;
			case "10": id = R.string.trans_category_10; break;
			case "11": id = R.string.trans_category_11; break;
			case "12": id = R.string.trans_category_12; break;
			case "13": id = R.string.trans_category_13; break;
			case "14": id = R.string.trans_category_14; break;
			case "15": id = R.string.trans_category_15; break;
			case "18": id = R.string.trans_category_18; break;
			case "21": id = R.string.trans_category_21; break;
			case "26": id = R.string.trans_category_26; break;
			case "29": id = R.string.trans_category_29; break;
		}
		return translate(id, title);
	}

	/**
	 * Singer area codes as in singer_type.c ("-1" groups, "88" all singers, "77" China).
	 */
	public String getTranslationArtist(String idRegion, String nameRegion) {
		int id = 0;
		switch (String.valueOf(idRegion)) {
			case "-1": id = R.string.trans_area_group; break;
			case "88": id = R.string.trans_area_88; break;
			case "77": id = R.string.trans_area_77; break;
			case "4": id = R.string.trans_area_4; break;
			case "5": id = R.string.trans_area_5; break;
			case "6": id = R.string.trans_area_6; break;
			case "7": id = R.string.trans_area_7; break;
			case "8": id = R.string.trans_area_8; break;
			case "9": id = R.string.trans_area_9; break;
			case "10": id = R.string.trans_area_10; break;
			case "11": id = R.string.trans_area_11; break;
			case "12": id = R.string.trans_area_12; break;
			case "13": id = R.string.trans_area_13; break;
			case "14": id = R.string.trans_area_14; break;
			case "15": id = R.string.trans_area_15; break;
			case "16": id = R.string.trans_area_16; break;
			case "17": id = R.string.trans_area_17; break;
			case "18": id = R.string.trans_area_18; break;
			case "0": id = R.string.trans_area_0; break;
		}
		return translate(id, nameRegion);
	}

	private String translate(int id, String name) {
		return id == 0 ? name : context.getString(id);
	}
}
