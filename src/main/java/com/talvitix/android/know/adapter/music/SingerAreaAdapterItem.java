/*
 * Holds one singer region as strings: the id that SingerAreaAdapter matches to pick an image, the
 * name passed along with it for translation, and a genre that adapter does not read.
 */
package com.talvitix.android.know.adapter.music;

public class SingerAreaAdapterItem {
	
	private String idregion;
	private String nameregion;
	private String genre;
	
	public SingerAreaAdapterItem(String idregion, String nameregion, String genre){
		
		this.idregion = idregion;
		this.nameregion = nameregion;
		this.genre = genre;

	}
	
	public String getIdRegion() {
        return idregion;
    }

	public void setIdRegion(String idregion) {
        this.idregion = idregion;
    }
	
	public String getNameRegion() {
        return nameregion;
    }

	public void setNameRegion(String nameregion) {
        this.nameregion = nameregion;
    }

	public String getGenre() {
        return genre;
    }

	public void setGenre(String genre) {
        this.genre = genre;
    }

	
}
