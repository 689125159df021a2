/*
 * Holds one ranking entry for RankingListAdapter: a number that selects the row image, a title,
 * and three song strings. The single-argument methods named getSong1, getSong2 and getSong3
 * replace the stored song values.
 */
package com.talvitix.android.know.adapter.music;

public class RankingListAdapterItem {
	
	/**
	 * Read by RankingListAdapter, where 1 selects one image and any other value selects the other.
	 */
	private Integer no;
	private String title;
	private String song1;
	private String song2;
	private String song3;
	
	public RankingListAdapterItem(Integer no , String title, String song1, String song2, String song3){
		
		this.no = no;
		this.title = title;
		this.song1 = song1;
		this.song2 = song2;
		this.song3 = song3;	
	}
	
	public Integer getNo() {
        return no;
    }

	public void setNo(Integer no) {
        this.no = no;
    }
	 
	public String getTitle() {
        return title;
    }

	public void setTitle(String title) {
        this.title = title;
    }
	
	public String getSong1() {
        return song1;
    }

	public void getSong1(String song1) {
        this.song1 = song1;
    }
	
	public String getSong2() {
        return song2;
    }

	public void getSong2(String song2) {
        this.song2 = song2;
    }
	
	public String getSong3() {
        return song3;
    }

	public void getSong3(String song3) {
        this.song3 = song3;
    }
	

}
