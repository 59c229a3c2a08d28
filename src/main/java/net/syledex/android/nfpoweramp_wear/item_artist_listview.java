/*
 * Adapter that shows artist entries as single-line list rows. getView inflates item_artist unless
 * the recycled row's id equals that layout id. It reveals a spacer when cdata.isround is set and
 * puts the entry's title into item_title with antialiased, subpixel, kerned, hinted text.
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

public class item_artist_listview extends ArrayAdapter<item_artist_data> {

	commondata cdata = commondata.getInstance();
    private LayoutInflater layoutInflater_;

    Context context;

    public item_artist_listview(Context context, int textViewResourceId)

    {
        super(context, textViewResourceId);

		layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

    }

    public item_artist_listview(Context context, int resource, List<item_artist_data> objects)

    {
        super(context, resource, objects);

		layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

    }
    /**
     * Returns resid unchanged.
     */
    public int resourceidtoint(int resid ){
    	return resid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	item_artist_data item = getItem(position);

    	// A new row is inflated for a null convertView or one whose view id differs from
    	// R.layout.item_artist. Inflating with a null parent means the row's root layout params
    	// are not taken from the list.
    	if(convertView == null || convertView.getId() != resourceidtoint(R.layout.item_artist)) {

    		convertView = layoutInflater_.inflate(R.layout.item_artist, null);

    	}
    	// Only the round case changes visibility; on other screens the layout's own setting for
    	// the spacer stands.
    	if(cdata.isround){
    		convertView.findViewById(R.id.item_spacer).setVisibility(View.VISIBLE);
    	}
    	TextView textView = (TextView)convertView.findViewById(R.id.item_title);
        textView.getPaint().setAntiAlias(true);
        // setFlags replaces every flag, so antialiasing is set again here together with subpixel
        // and kerning.
        textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);

        textView.getPaint().setHinting(Paint.HINTING_ON);
        textView.setText(item.getTitle());



        return convertView;
    }
}
