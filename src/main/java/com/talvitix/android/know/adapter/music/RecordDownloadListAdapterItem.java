/*
 * Plain holder for one recording entry, filled in one constructor call with a number, kodelagu,
 * title, singer name, daterecord and norecord. Each value can be read and replaced through its own
 * getter and setter. Nothing here validates or converts values, so each field keeps exactly the
 * String or Integer passed in, nulls included.
 */
package com.talvitix.android.know.adapter.music;

public class RecordDownloadListAdapterItem {
	
	private Integer no;
	private String kodelagu;
	private String title;
	private String singername;
	/**
	 * Kept as a String; no date parsing or formatting happens in this class.
	 */
	private String daterecord;
	private String norecord;
	
	public RecordDownloadListAdapterItem(Integer no , String kodelagu, String title, String singername, String daterecord, String norecord){
		
		this.no = no;
		this.kodelagu = kodelagu;
		this.title = title;
		this.singername = singername;
		this.daterecord = daterecord;
		this.norecord = norecord;
			
	}
	
	public Integer getNo() {
        return no;
    }

	public void setNo(Integer no) {
        this.no = no;
    }
	
	public String getKodelagu() {
        return kodelagu;
    }

	public void setKodelagu(String kodelagu) {
        this.kodelagu = kodelagu;
    }
		 
	public String getTitle() {
        return title;
    }

	public void setTitle(String title) {
        this.title = title;
    }
	
	public String getSingername() {
        return singername;
    }

	public void setSingername(String singername) {
        this.singername = singername;
    }
	
	public String getDaterecord() {
        return daterecord;
    }

	public void setDaterecord(String daterecord) {
        this.daterecord = daterecord;
    }
	
	public String getNorecord() {
        return norecord;
    }

	public void setNorecord(String norecord) {
        this.norecord= norecord;
    }
		
}
