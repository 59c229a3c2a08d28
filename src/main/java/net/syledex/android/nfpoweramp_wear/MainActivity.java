package net.syledex.android.nfpoweramp_wear;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * The app's start: a pager of the tabs that Control_Page_Adapter builds from the tab preferences.
 */
public class MainActivity extends FragmentActivity {
    commondata cdata = commondata.getInstance();

    static final int REQUEST_SPEECH = 1;

    ViewPager mViewPager;
    Control_Page_Adapter pageadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cdata.init(this);

        if(cdata.isround)
            setContentView(R.layout.activity_main_round);
        else
            setContentView(R.layout.activity_main);

        mViewPager = (ViewPager)findViewById(R.id.pager);
        pageadapter = new Control_Page_Adapter(getSupportFragmentManager());
        mViewPager.setAdapter(pageadapter);
    }

    /**
     * i is a pager position; the pages use 0 for Control and 1 for Track.
     */
    public void switchFragment(int i) {
        mViewPager.setCurrentItem(i);
    }

    /**
     * Asks the system's speech recogniser; its results go to the page on show.
     */
    public void startSpeech(boolean forceenglish) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if(forceenglish)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        startActivityForResult(intent, REQUEST_SPEECH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SPEECH && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            pageadapter.sendSpeech(mViewPager.getCurrentItem(), results);
        }
    }
}
