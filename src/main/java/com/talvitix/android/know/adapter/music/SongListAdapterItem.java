/*
 * Holds one row of the ranked song list: its rank, the song code used as lookup key and in player
 * messages, and the title and singer name as stored, with '@' where the list shows '/'.
 */
package com.talvitix.android.know.adapter.music;

public class SongListAdapterItem {

    private String kodelagu;
    private String title;
    private String singername;
    /**
     * Rank shown in the row; getView unboxes it, so it must not be null.
     */
    private Integer no;

    public SongListAdapterItem(Integer no, String kodelagu, String title, String singername) {
        super();
        this.no = no;
        this.kodelagu = kodelagu;
        this.title = title;
        this.singername = singername;
    }

    public Integer getNo(){
        return no;
    }

    public void setNo(Integer no){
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

}
