/*
 * Holds one track row for the file list: title, artist, id and album id, all set in one setData
 * call. A new instance starts with empty strings, id 0 and album id -1.
 */
package net.syledex.android.nfpoweramp_wear;

public class item_file_data {
    private String title;
    private String artist;
    private long id;
    private long albumid;
    public item_file_data(){
        title="";
        artist="";
        albumid=-1;
    }
    public void setData(String _title,String _artist,long _id,long  _albumid){
        title=_title;
        artist=_artist;
        id=_id;
        albumid=_albumid;
    }

    public String getTitle() {
        return title;
    }
    public String getArtist() {
        return artist;
    }
    public long getId() {
        return id;
    }
    public long getAlbumid() {
        return albumid;
    }


}
