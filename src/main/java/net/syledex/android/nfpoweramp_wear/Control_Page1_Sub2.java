/*
 * Play/pause, previous and next page (pager item 2). It sends REQUEST_STATE when the view is
 * built, and again on resume when no request is pending. While resumed it also listens for pushed
 * state through register_state. Replies and pushes both reach processupdate, which redraws the
 * play button from cdata.pwamp_state. The buttons send control commands with no callback, so the
 * icon changes only when a state update arrives.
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

public class Control_Page1_Sub2 extends Fragment {
	Button button_play;
	Button button_prev;
	Button button_next;
	
	long callback_id;
	
	commondata cdata;
	
	public Control_Page1_Sub2() {
		super();
		cdata = commondata.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cdata.init(getActivity());
		
		mHandler = new Handler();
		// -1 means no request is pending; onResume checks for it before sending a new one.
		callback_id = -1;
		
		View rootView = inflater.inflate(R.layout.page1_sub2, null);
	
		button_play = (Button)rootView.findViewById(R.id.button_play);
		button_play.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPlay(v);
			} 
		});  
		
		button_next = (Button)rootView.findViewById(R.id.button_next);
		button_next.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNext(v);
			} 
		});  
		button_prev = (Button)rootView.findViewById(R.id.button_prev);
		button_prev.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPrev(v);
			} 
		});  

		callback_id = cdata.wear_sendRequest(commondata.REQUEST_STATE, null, mHandler, mCback);
		
		return rootView;
	}

	
	public void onClickPlay(View view) {
		ByteBuffer cmd_byte = ByteBuffer.allocate(4);
		cmd_byte.putInt(commondata.REQUEST_CONTROL_PLAY);
		
		cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
	}
	
	public void onClickNext(View view) {
		ByteBuffer cmd_byte = ByteBuffer.allocate(4);
		cmd_byte.putInt(commondata.REQUEST_CONTROL_NEXT);
		
		cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
		
	}

	public void onClickPrev(View view) {
		ByteBuffer cmd_byte = ByteBuffer.allocate(4);
		cmd_byte.putInt(commondata.REQUEST_CONTROL_PREV);
		
		cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// A state of 0 is treated as not known yet, so the cached state is drawn only when it is
		// nonzero.
		if(cdata.pwamp_state != 0)
			updatestate();

		// The id is treated as a millisecond time, and a request pending for more than 60000 ms is
		// dropped so the next step sends a new one. Example: id 1000000 and now 1061000 gives
		// 61000 > 60000, so the request is resent.
		if(callback_id != -1 && System.currentTimeMillis() - callback_id > 60000) {
			cdata.wear_removeCallback(callback_id);
			callback_id = -1;
		}
		if(callback_id == -1) {
			callback_id = cdata.wear_sendRequest(commondata.REQUEST_STATE, null, mHandler, mCback);
		}
		cdata.wear_registerRequest(mHandler, mCback, commondata.register_state);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cdata.wear_removeCallback(commondata.register_state);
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
		} else if (message != null && message.length() > 0){
			cdata.toast(getActivity(), message);
		}
		
		// Only the reply to this page's own request clears callback_id, which lets onResume
		// request the state again.
		if(cdata.returning_id == callback_id) {
			cdata.wear_removeCallback(callback_id);
			callback_id = -1;
		}
	}
	
	public void updatestate() {
		// The callback can run after the fragment has lost its activity, or before the view
		// exists; in that case nothing is drawn.
		if(getActivity() == null || button_play == null)
			return;

		try {
			// State 1 selects the pause drawable; every other value selects the play drawable.
			if(cdata.pwamp_state == 1) {
				button_play.setBackground(getActivity().getResources().getDrawable(R.drawable.button_pause_state));
			} else {
				button_play.setBackground(getActivity().getResources().getDrawable(R.drawable.button_play_state));
			}
		}
		catch(IllegalStateException e) {
			
		}
		catch(NullPointerException n) {
				
		}		
	}
}
