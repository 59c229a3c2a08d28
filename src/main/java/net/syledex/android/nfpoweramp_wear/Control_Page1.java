/*
 * Shows the current track (title, artist, album, art), a status line and an EQ line above a
 * vertical pager of five control sub pages. onCreateView sends one-off requests for the track and
 * the EQ through the commondata singleton, keeping their callback ids. The handler callbacks
 * compare cdata.returning_id with those ids to tell replies to these requests apart from pushed
 * updates, which are registered in onResume and removed in onPause. The update methods read their
 * values from commondata, not from the reply. Speech results from the activity are passed down to
 * the voice sub page through the adapter.
 */
package net.syledex.android.nfpoweramp_wear;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class Control_Page1 extends Fragment {
	ImageView iview;
	TextView tview_artist;
	TextView tview_album;
	TextView tview_title;
	TextView tview_status;
	TextView tview_eq;
	LinearLayout lview_titlebase;

	/**
	 * Ids of the pending one-off requests for track data and for the EQ. Each is set to -1 once
	 * its reply has been handled.
	 */
	long callback_id;
	long callback_id_eq;
		
	commondata cdata;
	
	VerticalViewPager mViewPager;
	SubPageAdapter pageadapter;
	
	public Control_Page1() {
		super();
		cdata = commondata.getInstance();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cdata.init(getActivity());
		
		// The handlers are made on the thread running onCreateView, the UI thread, so callbacks
		// posted through them may touch the views.
		mHandler = new Handler();
		mHandler_eq = new Handler();
		
		View rootView = null;
		// Both layouts must define every id looked up below, since none of the lookups is checked
		// for null.
		if(cdata.isround)
			rootView = inflater.inflate(R.layout.page1_round, null);
		else
			rootView = inflater.inflate(R.layout.page1, null);
		tview_title = (TextView)rootView.findViewById(R.id.item_title);
		tview_artist = (TextView)rootView.findViewById(R.id.item_artist);
		tview_album = (TextView)rootView.findViewById(R.id.item_album);
		tview_status = (TextView)rootView.findViewById(R.id.item_status);
		tview_eq = (TextView)rootView.findViewById(R.id.item_eq);
		lview_titlebase = (LinearLayout)rootView.findViewById(R.id.item_titlebase);
		iview = (ImageView)rootView.findViewById(R.id.image);
		
		mViewPager = (VerticalViewPager)rootView.findViewById(R.id.sub_pager);
		// One adapter for the fragment's life: a rebuilt view finds the sub pages it made in the
		// child FragmentManager, which does not call getItem for them again.
		if(pageadapter == null)
			pageadapter = new SubPageAdapter(getChildFragmentManager());
		mViewPager.setAdapter(pageadapter);
		// Item 2 is Control_Page1_Sub2 in getItem (play, previous, next), so the pager opens in
		// the middle of its five pages.
		mViewPager.setCurrentItem(2);
		
		// request current poweramp data.
		tview_status.setText("Syncing...");	
		// "Syncing..." stays until processupdate replaces it with an empty string, "Sync Error" or
		// the returned message.
		callback_id = cdata.wear_sendRequest(commondata.REQUEST_CURRENT, null, mHandler, mCback);
		
		// request eq info
		callback_id_eq = cdata.wear_sendRequest(commondata.REQUEST_EQ, null, mHandler_eq, mCback_eq);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// With no title known yet, the whole title block is hidden rather than shown empty;
		// updateview makes it visible again once data arrives.
		if(cdata.current_title == null || cdata.current_title.length() <= 0) {
			lview_titlebase.setVisibility(View.INVISIBLE);
		} else {
			updateview();
		}
		updateview_eq();
		
		// These registrations last only while the page is resumed; onPause removes them by the
		// same register keys.
		cdata.wear_registerRequest(mHandler, mCback, commondata.register_current);
		cdata.wear_registerRequest(mHandler_eq, mCback_eq, commondata.register_eq);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cdata.wear_removeCallback(commondata.register_current);
		cdata.wear_removeCallback(commondata.register_eq);
	}


	public void updateview() {
		tview_status.setText("");
		tview_title.setText(cdata.current_title);
		tview_artist.setText(cdata.current_artist);
		tview_album.setText(cdata.current_album);
		lview_titlebase.setVisibility(View.VISIBLE);
		
		if(cdata.current_aa != null) {
			// The copy gives the ImageView its own mutable ARGB_8888 bitmap instead of the shared
			// cdata.current_aa.
			Bitmap subbmp = cdata.current_aa.copy(Bitmap.Config.ARGB_8888, true);
			iview.setImageBitmap(subbmp);
		}
		else {
			iview.setImageBitmap(null);
		}
	}
	
	public Handler mHandler;
	public mCallback mCback = new mCallback();
	
	public class mCallback implements Runnable {
		public void run() {
			processupdate();			
		}
	}		
	
	public void processupdate() {
		// A match means this is the reply to the REQUEST_CURRENT sent in onCreateView; anything
		// else is a pushed update from the register_current registration.
		if(cdata.returning_id == callback_id) {
			// response request
			String message = cdata.wear_getMessage(callback_id);
			if("success".equals(message)) {
				updateview();
			} else if(message == null || message.length() == 0) {
				tview_status.setText("Sync Error");
			} else {
				cdata.toast(getActivity(), message);
				tview_status.setText(message);
			}
			
			// After the id is removed and reset to -1, it no longer matches, so every later call
			// takes the pushed-update branch.
			cdata.wear_removeCallback(callback_id);
			callback_id = -1;
		} else {
			updateview();
			// Control_Page1_Sub5 sets full_music_insearch when it sends a voice search. The next
			// pushed update clears the flag and, if the pager is still on item 4 (that voice
			// page), returns it to item 2.
			if(cdata.full_music_insearch) {
				cdata.full_music_insearch = false;
				if(mViewPager.getCurrentItem() == 4)
					mViewPager.setCurrentItem(2);
			}
		}
	}
	
	
	public Handler mHandler_eq;
	public mCallback_eq mCback_eq = new mCallback_eq();
	
	public class mCallback_eq implements Runnable {
		public void run() {
			processupdate_eq();			
		}
	}		
	
	public void processupdate_eq() {
		// Works like processupdate for the EQ request, except that only "success" refreshes the
		// view; any other reply just ends the request.
		if(cdata.returning_id == callback_id_eq) {
			// response request
			String message = cdata.wear_getMessage(callback_id_eq);
			if(message.equals("success")) {
				updateview_eq();
			}
			
			cdata.wear_removeCallback(callback_id_eq);
			callback_id_eq = -1;
		} else {
			updateview_eq();			
		}
	}

	
	public void updateview_eq()
	{
		tview_eq.setText(cdata.pwamp_eq);
	}

	public void startSpeech(boolean forceenglish)
	{
		((MainActivity)getActivity()).startSpeech(forceenglish);
		
	}
	
    public void processSpeech(List<String> speech)
    {    	
    	if(pageadapter != null)
    		pageadapter.processSpeech(speech);
    }
	

	/**
	 * Creates the five sub pages in this order: 0 Sub4, 1 Sub1, 2 Sub2, 3 Sub3, 4 Sub5. Only Sub2,
	 * Sub4 and Sub5 are kept so the parent can call into them, and each reference stays null until
	 * getItem has built that page.
	 */
	public static class SubPageAdapter extends FragmentPagerAdapter {
		Control_Page1_Sub2 subpage_2;
		Control_Page1_Sub4 subpage_4;
		Control_Page1_Sub5 subpage_5;
		
		public SubPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment subfragment;
			switch(i) {
			case 0: subpage_4 = new Control_Page1_Sub4(); subfragment = subpage_4; break;
			case 1: subfragment = new Control_Page1_Sub1(); break;
			case 2: subpage_2 = new Control_Page1_Sub2(); subfragment = subpage_2; break;
			case 3: subfragment = new Control_Page1_Sub3(); break;
			default: subpage_5 = new Control_Page1_Sub5(); subfragment = subpage_5; break;
			}
			return subfragment;
		}

		@Override
		public int getCount() {
			return 5;
		}
		
		public void updatepage2() {
			if(subpage_2 != null)
				subpage_2.updatestate();
		}
		
		public void updatepage4() {
			if(subpage_4 != null)
				subpage_4.updatestate();
		}
		
		/**
		 * Speech is dropped if page 4 has not been created yet.
		 */
		public void processSpeech(List<String> speech) {
			if(subpage_5 != null)
				subpage_5.processSpeech(speech);
		}
	}	
}
