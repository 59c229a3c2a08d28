/*
 * Page with two buttons that send REQUEST_CONTROL_NEXTINCAT and REQUEST_CONTROL_PREVINCAT to the
 * phone as REQUEST_CONTROL requests, without handling any reply.
 */
package net.syledex.android.nfpoweramp_wear;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.nio.ByteBuffer;

public class Control_Page1_Sub1 extends Fragment {
	Button button_prev;
	Button button_next;
	
	commondata cdata;
	
	public Control_Page1_Sub1() {
		super();
		cdata = commondata.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cdata.init gets the activity before any request is sent, as on every page here.
		cdata.init(getActivity());
		
		View rootView = inflater.inflate(R.layout.page1_sub1, null);
	
		button_next = (Button)rootView.findViewById(R.id.button_nexttrack);
		button_next.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNext(v);
			} 
		});  
		button_prev = (Button)rootView.findViewById(R.id.button_prevtrack);
		button_prev.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPrev(v);
			} 
		});  

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onClickNext(View view) {
		// The command goes out as a 4-byte int. ByteBuffer is big-endian by default, so the array
		// holds the value high byte first.
		ByteBuffer cmd_byte = ByteBuffer.allocate(4);
		cmd_byte.putInt(commondata.REQUEST_CONTROL_NEXTINCAT);
		
		// No handler or callback is passed, so nothing in this class reacts to the reply.
		cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
	}

	public void onClickPrev(View view) {
		ByteBuffer cmd_byte = ByteBuffer.allocate(4);
		cmd_byte.putInt(commondata.REQUEST_CONTROL_PREVINCAT);
		
		cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
	}
	
}
