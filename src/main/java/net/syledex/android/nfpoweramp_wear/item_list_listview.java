/*
 * Adapts item_list_data entries into rows built from the item_list layout, each with a title and
 * an optional subtitle. getView reuses or inflates a row, shows a spacer when the shared
 * commondata instance reports a round screen, and sets the text with kerning, subpixel and
 * anti-aliased rendering.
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

public class item_list_listview extends ArrayAdapter<item_list_data> {
    private LayoutInflater layoutInflater_;
    Context context;
    commondata cdata=commondata.getInstance();
    /**
     * Returns the id unchanged; getView uses it to compare a recycled view's id with the layout
     * resource id.
     */
    public int resourceidtoint(int resid) {
        return resid;
    }

    public item_list_listview(Context context, int item_normal) {
        super(context, item_normal);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public item_list_listview(Context context, int item_normal, List<item_list_data> objects) {
        super(context, item_normal, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        item_list_data item = this.getItem(position);
        // A recycled row is kept only when its view id equals the item_list layout id; any other
        // view, or none, leads to a fresh inflate with no parent.
        if ((convertView != null)&&(convertView.getId()==resourceidtoint(R.layout.item_list))) {
            view = convertView;
        } else {
            view = layoutInflater_.inflate(R.layout.item_list, null);
        }

        if (cdata.isround) {
            View item_spacer = view.findViewById(R.id.item_spacer);
            item_spacer.setVisibility(View.VISIBLE);
        }

        TextView title = (TextView)view.findViewById(R.id.item_title);
        title.getPaint().setAntiAlias(true);
        // setFlags replaces the whole flag set, so anti-aliasing is listed again here alongside
        // kerning and subpixel text.
        title.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG |Paint.SUBPIXEL_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
        title.getPaint().setHinting(Paint.HINTING_ON);
        title.setText(item.getTitle());
        TextView subtitle = (TextView)view.findViewById(R.id.item_subtitle);
        // getSubtitle must not return null, since its length is read; an empty subtitle hides the
        // view so the title stands alone.
        if (item.getSubtitle().length()==0) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.getPaint().setAntiAlias(true);
            subtitle.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG |Paint.SUBPIXEL_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
            subtitle.getPaint().setHinting(Paint.HINTING_ON);
            subtitle.setText(item.getSubtitle());
        }

        return view;
    }

}
