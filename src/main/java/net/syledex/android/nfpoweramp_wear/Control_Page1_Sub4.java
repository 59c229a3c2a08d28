/*
 * Repeat and shuffle page (pager item 0). Each click sends the command chosen from the mode cached
 * in cdata.pwamp_repeat or cdata.pwamp_shuffle. The icons change only when a REQUEST_MODE reply or
 * a register_mode push reaches processupdate, which redraws both buttons from the cache. Request
 * tracking and the 60000 ms resend work as in Control_Page1_Sub2.
 */
package net.syledex.android.nfpoweramp_wear;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.nio.ByteBuffer;

public class Control_Page1_Sub4 extends Fragment {
	Button button_shuffle;
	Button button_repeat;
	
	long callback_id;
	
	commondata cdata;
	
	
	public Control_Page1_Sub4() {
		super();
		cdata = commondata.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cdata.init(getActivity());
		
		mHandler = new Handler();
		callback_id = -1;
		
		View rootView = inflater.inflate(R.layout.page1_sub4, null);

		button_repeat = (Button)rootView.findViewById(R.id.button_repeat);
		button_repeat.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickRepeat(v);
			} 
		});  
		
		button_shuffle = (Button)rootView.findViewById(R.id.button_shuffle);
		button_shuffle.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickShuffle(v);
			} 
		});  

		callback_id = cdata.wear_sendRequest(commondata.REQUEST_MODE, null, mHandler, mCback);
		
		return rootView;
	}

	/**
	 * Cached value 0 sends REPEATON, 1 REPEATADVANCE, 2 REPEATSONG and 3 REPEATOFF. The command
	 * sent from value n names the mode updatestate draws for n+1: from 1 it sends REPEATADVANCE,
	 * and 2 draws the advance icon.
	 */
	public void onClickRepeat(View view) {
		ByteBuffer cmd_byte = ByteBuffer.allocate(4);
		if(cdata.pwamp_repeat == 3)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_REPEATOFF);
		else if(cdata.pwamp_repeat == 0)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_REPEATON);
    	else if(cdata.pwamp_repeat == 1)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_REPEATADVANCE);
    	else if(cdata.pwamp_repeat == 2)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_REPEATSONG);
		
		cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
		
	}

	public void onClickShuffle(View view) {
		// Cached value 0 sends SHUFFLEALL, 1 SHUFFLESONGS, 2 SHUFFLECATS, 3 SHUFFLESONGSANDCATS
		// and 4 SHUFFLEOFF.
		ByteBuffer cmd_byte = ByteBuffer.allocate(4);
		if(cdata.pwamp_shuffle == 4)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_SHUFFLEOFF);
		else if(cdata.pwamp_shuffle == 0)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_SHUFFLEALL);
    	else if(cdata.pwamp_shuffle == 1)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_SHUFFLESONGS);
    	else if(cdata.pwamp_shuffle == 2)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_SHUFFLECATS);
    	else if(cdata.pwamp_shuffle == 3)
			cmd_byte.putInt(commondata.REQUEST_CONTROL_SHUFFLESONGSANDCATS);
		
		cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// When both values are 0 the mode is treated as not known yet; otherwise the cached mode
		// is drawn at once.
		if(cdata.pwamp_repeat != 0 || cdata.pwamp_shuffle != 0) 
			updatestate();
		
		// A pending request older than 60000 ms, with the id read as a time, is dropped and sent
		// again below.
		if(callback_id != -1 && System.currentTimeMillis() - callback_id > 60000) {
			cdata.wear_removeCallback(callback_id);
			callback_id = -1;
		}
		if(callback_id == -1) {
			callback_id = cdata.wear_sendRequest(commondata.REQUEST_MODE, null, mHandler, mCback);
		}

		cdata.wear_registerRequest(mHandler, mCback, commondata.register_mode);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cdata.wear_removeCallback(commondata.register_mode);
	}
	
	
	public Handler mHandler;
	public mCallback mCback = new mCallback();
	
	public class mCallback implements Runnable {
		public void run() {
			processupdate();
		}
	}
	
	public void processupdate() {
		// response request
		String message = cdata.wear_getMessage(cdata.returning_id);
		if("success".equals(message)) {
			updatestate();
		} else if (message != null && message.length() > 0) {
			cdata.toast(getActivity(), message);
		}
		
		if(cdata.returning_id == callback_id) {
			cdata.wear_removeCallback(callback_id);
			callback_id = -1;
		}
	}

	
	public void updatestate() {
		// The callback may run after the fragment has lost its activity or before the buttons
		// exist; in that case nothing is drawn.
		if(getActivity() == null || button_repeat == null || button_shuffle == null)
			return;
		
		try {
			// Repeat 0 draws off, 1 list, 2 advance and 3 single; any other value leaves the
			// background unchanged.
			if(cdata.pwamp_repeat == 0)
				button_repeat.setBackground(getActivity().getResources().getDrawable(R.drawable.button_repeat_off_state));
			else if(cdata.pwamp_repeat == 1)
				button_repeat.setBackground(getActivity().getResources().getDrawable(R.drawable.button_repeat_list_state));
	    	else if(cdata.pwamp_repeat == 2)
				button_repeat.setBackground(getActivity().getResources().getDrawable(R.drawable.button_repeat_advance_state));
	    	else if(cdata.pwamp_repeat == 3)
				button_repeat.setBackground(getActivity().getResources().getDrawable(R.drawable.button_repeat_single_state));
			
			// Shuffle 0 draws off, 1 all, 2 song, 3 list and 4 songlist; any other value leaves
			// the background unchanged.
			if(cdata.pwamp_shuffle == 0)
				button_shuffle.setBackground(getActivity().getResources().getDrawable(R.drawable.button_shuffle_off_state));
	    	else if(cdata.pwamp_shuffle == 1)
				button_shuffle.setBackground(getActivity().getResources().getDrawable(R.drawable.button_shuffle_all_state));
			else if(cdata.pwamp_shuffle == 2)
				button_shuffle.setBackground(getActivity().getResources().getDrawable(R.drawable.button_shuffle_song_state));
	    	else if(cdata.pwamp_shuffle == 3)
				button_shuffle.setBackground(getActivity().getResources().getDrawable(R.drawable.button_shuffle_list_state));
			else if(cdata.pwamp_shuffle == 4)
				button_shuffle.setBackground(getActivity().getResources().getDrawable(R.drawable.button_shuffle_songlist_state));
		}
		catch(IllegalStateException e) {
			
		}
		catch(NullPointerException n) {
				
		}
	}

}
