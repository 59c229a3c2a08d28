/*
 * Voice page (pager item 4). A tap asks MainActivity to start speech input, and a long press does
 * the same with forceenglish set to true. The results come back through
 * Control_Page1.processSpeech to processSpeech here, which sends them as a REQUEST_SEARCH.
 */
package net.syledex.android.nfpoweramp_wear;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

public class Control_Page1_Sub5 extends Fragment {
	Button button_voice;
	commondata cdata;
	
	public Control_Page1_Sub5() {
		super();
		cdata = commondata.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cdata.init(getActivity());
		
		View rootView = inflater.inflate(R.layout.page1_sub5, null);

		button_voice = (Button)rootView.findViewById(R.id.button_input);

		button_voice.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View button) {
				((MainActivity)getParentFragment().getActivity()).startSpeech(false);
			}

		});
		button_voice.setOnLongClickListener(new View.OnLongClickListener() {

		    @Override
		    public boolean onLongClick(View v) {
		    	((MainActivity)getParentFragment().getActivity()).startSpeech(true);
		        // Returning true consumes the long press, so the tap listener does not also fire.
		        return true;
		    }
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
    public void processSpeech(List<String> speech)
    {
    	if(getParentFragment().getActivity() != null) {
    		// The flag is set before the search is sent. Control_Page1.processupdate clears it on
    		// the next pushed update and moves the pager back from this page to item 2.
    		cdata.full_music_insearch = true;
    		cdata.wear_sendData(commondata.REQUEST_SEARCH, speech);
    	}
    }
}
