/*
 * Adapts item_preset_data entries into rows from the item_preset layout, each with a title and a
 * small equalizer thumbnail. getView reuses or inflates the row and shows the spacer for round
 * screens per the shared commondata instance. It then parses each band=gain pair and calls drawbar
 * to paint one bar per recognized band onto a fresh 50 by 40 bitmap, which becomes the row's
 * image; the stored context supplies the bar colour.
 */
package net.syledex.android.nfpoweramp_wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class item_preset_listview extends ArrayAdapter<item_preset_data> {
    private LayoutInflater layoutInflater_;
    Context context;
    commondata cdata=commondata.getInstance();
    public int resourceidtoint(int resid) {
        return resid;
    }

    public item_preset_listview(Context context, int item_normal) {
        super(context, item_normal);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public item_preset_listview(Context context, int item_normal, List<item_preset_data> objects) {
        super(context, item_normal, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        item_preset_data item = this.getItem(position);
        // A recycled row is kept only when its id equals the item_preset layout id; otherwise a
        // parentless row is inflated.
        if ((convertView != null)&&(convertView.getId()==resourceidtoint(R.layout.item_preset))) {
            view = convertView;
        } else {
            view = layoutInflater_.inflate(R.layout.item_preset, null);
        }

        if (cdata.isround) {
            View item_spacer = view.findViewById(R.id.item_spacer);
            item_spacer.setVisibility(View.VISIBLE);
        }

        TextView title = (TextView)view.findViewById(R.id.item_title);
        title.getPaint().setAntiAlias(true);
        title.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG |Paint.SUBPIXEL_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
        title.getPaint().setHinting(Paint.HINTING_ON);
        title.setText(item.getTitle());
        TextView subtitle = (TextView)view.findViewById(R.id.item_subtitle);
        ImageView iview=(ImageView)view.findViewById(R.id.item_image);
        // A new 50x40 bitmap per call fits ten bars 5 pixels apart around a baseline at y=20, with
        // 19 pixels of room each way.
        Bitmap bufbmp= Bitmap.createBitmap(50,40, Bitmap.Config.ARGB_8888);
        Canvas bufcvs=new Canvas(bufbmp);
        // Clearing with PorterDuff CLEAR leaves every pixel transparent, so only the bars show
        // over the row background.
        bufcvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // preset data is "band=gain;band=gain;..." for the ten equalizer bands
        String[] bars=item.getData().split(";");
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(context.getApplicationContext().getResources().getColor(R.color.preset_bar));
        for (String bar : bars) {
            String[] dataitem=bar.split("=");
            // Pieces without exactly one '=' are skipped, so empty data yields a blank image; a
            // non-numeric gain throws NumberFormatException, unknown labels are ignored, and a
            // repeated label draws over the same slot.
            if (dataitem.length==2) {
                // Band labels map to slot indexes 0 to 9 in ascending frequency order, from 31 to
                // 16K.
                if (dataitem[0].equals("31")) {
                    drawbar(bufcvs,0,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("62")) {
                    drawbar(bufcvs,1,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("125")) {
                    drawbar(bufcvs,2,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("250")) {
                    drawbar(bufcvs,3,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("500")) {
                    drawbar(bufcvs,4,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("1K")) {
                    drawbar(bufcvs,5,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("2K")) {
                    drawbar(bufcvs,6,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("4K")) {
                    drawbar(bufcvs,7,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("8K")) {
                    drawbar(bufcvs,8,Float.parseFloat(dataitem[1]),paint);
                } else if (dataitem[0].equals("16K")) {
                    drawbar(bufcvs,9,Float.parseFloat(dataitem[1]),paint);
                }
            }
        }
        iview.setImageBitmap(bufbmp);
        return view;
    }

    // draws one band bar around the baseline at y=20; positive gains go up, negative go down
    public void drawbar(Canvas bufcvs,int posindex,float barheight,Paint paint) {
        // Rect's right edge is exclusive, so each bar is 2 pixels wide: index 0 covers x 2 to 3,
        // index 9 covers x 47 to 48.
        int posx = posindex * 5 + 2;
        Rect rect;
        if (barheight > 0) {
            // Height is 19 pixels per unit gain, truncated: gain 1 gives top 1, gain 0.5 gives 20
            // - 9 = 11; gains above 1 run past the top and the canvas clips them.
            rect = new Rect(posx, 20 - (int) (19 * barheight), posx + 2, 20);
            bufcvs.drawRect(rect, paint);
        } else if (barheight<0) {
            // Negative bars start at row 19 so they touch the baseline: gain -1 gives bottom edge
            // 39, and gain -0.5 gives 29 because the cast truncates -9.5 to -9.
            rect = new Rect(posx, 19, posx + 2, 20- (int) (19 * barheight));
            bufcvs.drawRect(rect, paint);
        } else {
            // A zero gain still draws a one-pixel mark at row 19 so the slot stays visible.
            rect = new Rect(posx, 19, posx + 2,20);
            bufcvs.drawRect(rect,paint);
        }
    }
}
