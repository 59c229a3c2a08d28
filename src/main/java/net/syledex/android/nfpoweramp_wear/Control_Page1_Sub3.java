/*
 * On resume the page asks the phone for the volume with a REQUEST_VOLUME_GET payload and registers
 * register_volume. Each reply or pushed update runs mCallback, which copies cdata.music_max and
 * cdata.music_current into the seek bar. Dragging the bar only records the position; releasing it
 * sends the position.
 */
package net.syledex.android.nfpoweramp_wear;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.nio.ByteBuffer;

/**
 * Sub page 3, a volume seek bar on the phone's range, cdata.music_max. It is sent on release and
 * refreshed from cdata.music_current.
 */
public class Control_Page1_Sub3 extends Fragment {
	SeekBar volumeControl;
	
	long callback_id;
	
	commondata cdata;
	
	
	public Control_Page1_Sub3() {
		super();
		cdata = commondata.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cdata.init(getActivity());
		
		mHandler = new Handler();
		callback_id = -1;

		View rootView = inflater.inflate(R.layout.page1_sub3, null);

		volumeControl = (SeekBar)rootView.findViewById(R.id.volume_seek);
		volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Last progress seen, whether from the user or from setProgress in updateseek; it
			// starts at 0.
			int progressChanged = 0;
			
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	progressChanged = progress;
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {   
		    }

		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	// The payload is 8 bytes: the REQUEST_VOLUME_SET command in bytes 0–3 and the
		    	// level in bytes 4–7, each a big-endian int. Example: level 7 puts 0,0,0,7 in
		    	// bytes 4–7.
		    	ByteBuffer level_byte = ByteBuffer.allocate(4);
		    	level_byte.putInt(progressChanged);
		    	ByteBuffer cmd_byte = ByteBuffer.allocate(4);
				cmd_byte.putInt(commondata.REQUEST_VOLUME_SET);
				
				byte[] senddata_buff = new byte[8];
				System.arraycopy(cmd_byte.array(), 0, senddata_buff, 0, cmd_byte.array().length);
				System.arraycopy(level_byte.array(), 0, senddata_buff, 4, level_byte.array().length);
				
				cdata.wear_sendRequest(commondata.REQUEST_VOLUME, senddata_buff, null, null);
		    }
		});		
		return rootView;
	}

	
	@Override
	public void onResume() {
		super.onResume();

		// A current volume of 0 counts as not known yet, so the bar is left as it is until a reply
		// arrives.
		if(cdata.music_current > 0) 
			updateseek();
		
		// The id is treated as a millisecond time; a request pending for over 60000 ms is dropped
		// and sent again below.
		if(callback_id != -1 && System.currentTimeMillis() - callback_id > 60000) {
			cdata.wear_removeCallback(callback_id);
			callback_id = -1;
		}
		if(callback_id == -1) {
			ByteBuffer cmd_byte = ByteBuffer.allocate(4);
			cmd_byte.putInt(commondata.REQUEST_VOLUME_GET);
			
			callback_id = cdata.wear_sendRequest(commondata.REQUEST_VOLUME, cmd_byte.array(), mHandler, mCback);
		}

		cdata.wear_registerRequest(mHandler, mCback, commondata.register_volume);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cdata.wear_removeCallback(commondata.register_volume);
	}
	
	
	public Handler mHandler;
	public mCallback mCback = new mCallback();
	
	public class mCallback implements Runnable {
		public void run() {
			// Only the reply to this page's own request resets the id; pushed updates just refresh
			// the bar.
			if(cdata.returning_id == callback_id) {
				cdata.wear_removeCallback(callback_id);
				callback_id = -1;
			}
			updateseek();
		}
	}
	
	public void updateseek() {
		// The max is set before the progress because SeekBar clamps progress to the current max.
		volumeControl.setMax(cdata.music_max);
		volumeControl.setProgress(cdata.music_current);
	}
}
