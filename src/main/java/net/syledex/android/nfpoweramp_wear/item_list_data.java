package net.syledex.android.nfpoweramp_wear;

/**
 * A row of the album list, and with an empty subtitle, of the artist, folder and playlist lists.
 */
public class item_list_data {
    private String title;
    private String subtitle;
    private long id;

    public item_list_data(){
        title="";
        subtitle="";
    }

    public void setData(String _title,String _subtitle,long _id){
        title=_title;
        subtitle=_subtitle;
        id=_id;
    }

    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public long getId() {
        return id;
    }
}
