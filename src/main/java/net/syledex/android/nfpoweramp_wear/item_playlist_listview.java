/*
 * Adapts item_playlist_data entries into title-only rows from the item_playlist layout. getView
 * reuses or inflates a row, shows the spacer when the shared commondata instance reports a round
 * screen, and draws the title with kerning, subpixel and anti-aliased rendering.
 */
package net.syledex.android.nfpoweramp_wear;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class item_playlist_listview extends ArrayAdapter<item_playlist_data> {
    private LayoutInflater layoutInflater_;
    Context context;
    commondata cdata=commondata.getInstance();
    public int resourceidtoint(int resid) {
        return resid;
    }

    public item_playlist_listview(Context context, int item_normal) {
        super(context, item_normal);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public item_playlist_listview(Context context, int item_normal, List<item_playlist_data> objects) {
        super(context, item_normal, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        item_playlist_data item = this.getItem(position);
        // Reuse happens only when the recycled view's id equals the item_playlist layout id;
        // otherwise a new row is inflated without a parent.
        if ((convertView != null)&&(convertView.getId()==resourceidtoint(R.layout.item_playlist))) {
            view = convertView;
        } else {
            view = layoutInflater_.inflate(R.layout.item_playlist, null);
        }

        // The spacer is only ever set visible here, never hidden.
        if (cdata.isround) {
            View item_spacer = view.findViewById(R.id.item_spacer);
            item_spacer.setVisibility(View.VISIBLE);
        }

        TextView title = (TextView)view.findViewById(R.id.item_title);
        title.getPaint().setAntiAlias(true);
        // setFlags overwrites all paint flags, so anti-aliasing is included again after
        // setAntiAlias.
        title.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG |Paint.SUBPIXEL_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
        title.getPaint().setHinting(Paint.HINTING_ON);
        title.setText(item.getTitle());

        return view;
    }
}
