/*
 * Holds one singer for SingerListAdapter: a code that the adapter parses as an integer to choose
 * an avatar server, the displayed name, and sort letters whose first character sets the section
 * header.
 */
package com.talvitix.android.know.adapter.music;

public class SingerListAdapterItem {
	
	private String singercode;
	private String singername;
	private String sortLetters;

	public String getSingerCode() {
        return singercode;
    }
	
	public void setSingerCode(String singercode) {
        this.singercode = singercode;
    }
	
	public String getSingername() {
        return singername;
    }
	
	public void setSingername(String singername) {
        this.singername = singername;
    }
	
	public String getSortLetters() {
        return sortLetters;
    }
	
	public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
