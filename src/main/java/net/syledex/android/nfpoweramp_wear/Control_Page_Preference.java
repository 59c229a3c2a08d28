/*
 * Settings page that shows each boolean preference held in commondata as a checkbox. Each tap
 * writes the new state back and saves it with savePref at once. The return-type row shows a label
 * from type_items and opens a dialog whose chosen index becomes pref_returntype, after which
 * updateView redraws the label. cdata.isround picks the layout, and a footer shows the device
 * model and the app's version name.
 */
package net.syledex.android.nfpoweramp_wear;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

public class Control_Page_Preference extends Fragment {
    CheckBox cbox_addcard;
    CheckBox cbox_autosel;
    CheckBox cbox_autodismiss;
    CheckBox cbox_showartisttab;
    CheckBox cbox_showfoldertab;
    CheckBox cbox_showplaylisttab;
    CheckBox cbox_showalbumtab;
    CheckBox cbox_micbutton;
    TextView tview_returntype;
    commondata cdata = commondata.getInstance();
    private AlertDialog mSelDialog = null;
    /**
     * Labels for pref_returntype, indexed 0 to 2. The stored value is used directly as an index
     * here, so it has to stay in that range.
     */
    String[] type_items = {"Control", "Track", "None"};

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        cdata.init(getActivity());

        View rootView;
        // Round screens get their own layout. Both layouts need every id looked up below, since
        // the results are used without a null check.
        if(cdata.isround)
            rootView = inflater.inflate(
                    R.layout.page_preference_round, null);
        else
            rootView = inflater.inflate(
                    R.layout.page_preference, null);

        cbox_addcard = (CheckBox) rootView.findViewById(R.id.pref_addcard);
        cbox_autosel = (CheckBox)rootView.findViewById(R.id.pref_autosel);
        cbox_autodismiss = (CheckBox)rootView.findViewById(R.id.pref_autodismiss);
        cbox_showartisttab = (CheckBox)rootView.findViewById(R.id.pref_showartisttab);
        cbox_showfoldertab = (CheckBox)rootView.findViewById(R.id.pref_showfoldertab);
        cbox_showplaylisttab = (CheckBox)rootView.findViewById(R.id.pref_showplaylisttab);
        cbox_showalbumtab = (CheckBox)rootView.findViewById(R.id.pref_showalbumtab);
        cbox_micbutton = (CheckBox)rootView.findViewById(R.id.pref_micbutton);

        // Seeds each checkbox from the current shared value, so the page starts from what the
        // other pages read.
        cbox_addcard.setChecked(cdata.pref_addcard);
        cbox_autosel.setChecked(cdata.pref_autosel);
        cbox_autodismiss.setChecked(cdata.pref_autodismiss);
        cbox_showartisttab.setChecked(cdata.pref_showartisttab);
        cbox_showfoldertab.setChecked(cdata.pref_showfoldertab);
        cbox_showplaylisttab.setChecked(cdata.pref_showplaylisttab);
        cbox_showalbumtab.setChecked(cdata.pref_showalbumtab);
        cbox_micbutton.setChecked(cdata.pref_micbutton);

        // Each listener copies the checked state into commondata and saves immediately. Other
        // pages read these fields directly; for example, the list pages check pref_micbutton on
        // every resume.
        cbox_addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdata.pref_addcard = ((CheckBox) v).isChecked();
                cdata.savePref();
            }
        });
        cbox_autosel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdata.pref_autosel = ((CheckBox) v).isChecked();
                cdata.savePref();
            }
        });
        cbox_autodismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdata.pref_autodismiss = ((CheckBox) v).isChecked();
                cdata.savePref();
            }
        });
        cbox_showartisttab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdata.pref_showartisttab = ((CheckBox) v).isChecked();
                cdata.savePref();
            }
        });
        cbox_showfoldertab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdata.pref_showfoldertab = ((CheckBox) v).isChecked();
                cdata.savePref();
            }
        });
        cbox_showplaylisttab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdata.pref_showplaylisttab = ((CheckBox) v).isChecked();
                cdata.savePref();
            }
        });
        cbox_showalbumtab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdata.pref_showalbumtab = ((CheckBox) v).isChecked();
                cdata.savePref();
            }
        });
        cbox_micbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdata.pref_micbutton = ((CheckBox) v).isChecked();
                cdata.savePref();
            }
        });

        tview_returntype = (TextView)rootView.findViewById(R.id.item_returntype);
        // Builds the label from the stored index. For example, pref_returntype 1 shows the
        // pref_returntype string followed by ": Track".
        tview_returntype.setText(getActivity().getString(R.string.pref_returntype) + ": " + type_items[cdata.pref_returntype]);
        tview_returntype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog lists type_items in order, so the tapped position, 0 to 2, is exactly
                // the index stored and later used for the label.
                mSelDialog =
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Move to")
                                .setItems(type_items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cdata.pref_returntype = which;
                                        cdata.savePref();
                                        updateView();
                                    }
                                })
                                .show();
            }
        });

        // If the package lookup fails, the exception is ignored and the footer keeps whatever text
        // the layout gives it.
        try {
            TextView t = (TextView)rootView.findViewById(R.id.item_additional);
            t.setText("Model:" + Build.MODEL + " App ver:" +  getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return rootView;
    }

    /**
     * Needs tview_returntype from onCreateView and an attached activity; the return-type dialog
     * calls it after saving a new value.
     */
    public void updateView(){
        tview_returntype.setText(getActivity().getString(R.string.pref_returntype) + ": " + type_items[cdata.pref_returntype]);
    }
}
