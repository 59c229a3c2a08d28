/*
 * Builds the set of pager tabs from the tab preferences and creates the page fragment for each
 * position. pageindex maps a tab position to a page kind. The Control and Track tabs always come
 * first, then the album, artist, folder and playlist tabs if enabled, then EQ and Config. getItem
 * keeps a reference to each page that handles speech, so sendSpeech can pass recognition results
 * to the page at a given position.
 */
package net.syledex.android.nfpoweramp_wear;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class Control_Page_Adapter extends FragmentPagerAdapter {
	/**
	 * Read in the constructor for the tab preferences. A later change to those preferences has no
	 * effect on this adapter's tabs.
	 */
	commondata cdata = commondata.getInstance();

	/**
	 * Set by getItem when the page is created. They stay null for pages not yet created, which
	 * sendSpeech checks.
	 */
	public Control_Page1 c_page1;
	public Control_Page2 c_page2;
	public Control_Page3 c_page3;
	public Control_Page_Playlist c_page_playlist;
	public Control_Page_Artist c_page_artist;
	public Control_Page_Folder c_page_folder;

	/**
	 * Page kind codes stored in pageindex. They are not tab positions.
	 */
	final static int PAGE_CONTROL = 0;
	final static int PAGE_FILE = 1;
	final static int PAGE_ALBUM = 2;
	final static int PAGE_ARTIST = 3;
	final static int PAGE_PLAYLIST = 4;
	final static int PAGE_PRESET = 5;
	final static int PAGE_PREFERENCE = 6;
	final static int PAGE_FOLDER = 7;
	
	/**
	 * pagenum counts the tabs in use. pageindex[0..pagenum-1] gives the kind for each position,
	 * and its size of 8 covers one slot per kind.
	 */
	int pagenum = 0;
	int[] pageindex = new int[8];
	
	public Control_Page_Adapter(FragmentManager fm) {
	    super(fm);
	    
	    pageindex[pagenum ++] = PAGE_CONTROL;
	    pageindex[pagenum ++] = PAGE_FILE;
	    
	    // Optional tabs are added in a fixed order. For example, with only the album and playlist
	    // tabs enabled, pageindex becomes [0,1,2,4,5,6] and getCount returns 6.
	    if (cdata.pref_showalbumtab)
	    	pageindex[pagenum ++] = PAGE_ALBUM;

	    if (cdata.pref_showartisttab)
	    	pageindex[pagenum ++] = PAGE_ARTIST;
	    
	    if (cdata.pref_showfoldertab)
	    	pageindex[pagenum ++] = PAGE_FOLDER;
	    
	    if (cdata.pref_showplaylisttab)
	    	pageindex[pagenum ++] = PAGE_PLAYLIST;
	    
	    pageindex[pagenum ++] = PAGE_PRESET;
	    pageindex[pagenum ++] = PAGE_PREFERENCE;
	}
	
	@Override
	public Fragment getItem(int i) {
		Fragment control_pagefrag = null;
		
		// The branch is chosen by the kind stored at position i, not by i itself, so the same kind
		// can sit at different positions depending on preferences.
		if (pageindex[i] == PAGE_CONTROL) {
			c_page1 = new Control_Page1();
			control_pagefrag = c_page1;
		} else if (pageindex[i] == PAGE_FILE) {
			c_page2 = new Control_Page2();
			control_pagefrag = c_page2;
		} else if (pageindex[i] == PAGE_ALBUM) {			
			c_page3 = new Control_Page3();
			control_pagefrag = c_page3;
		} else if (pageindex[i] == PAGE_ARTIST) {			
			c_page_artist = new Control_Page_Artist();
			control_pagefrag = c_page_artist;
		} else if (pageindex[i] == PAGE_PLAYLIST) {			
			c_page_playlist = new Control_Page_Playlist();
			control_pagefrag = c_page_playlist;
		} else if (pageindex[i] == PAGE_PRESET) {			
			// The EQ and Config pages are not stored, since sendSpeech has nothing to send them.
			control_pagefrag = new Control_Page_Preset();
		} else if (pageindex[i] == PAGE_PREFERENCE) {
			control_pagefrag = new Control_Page_Preference();
		} else if (pageindex[i] == PAGE_FOLDER) {
			c_page_folder = new Control_Page_Folder();
			control_pagefrag = c_page_folder;
		}		
		return control_pagefrag;
	}

    /**
     * Passes the results to the page shown at position i. Nothing happens when that page has not
     * been created or takes no speech.
     */
    public void sendSpeech(int i, List<String> results ) {
		if (pageindex[i] == PAGE_CONTROL) {
			if (c_page1 != null)
				c_page1.processSpeech(results);
		} else if (pageindex[i] == PAGE_FILE) {
			if (c_page2 != null)
				c_page2.processSpeech(results);
		} else if (pageindex[i] == PAGE_ALBUM) {
			if (c_page3 != null)
				c_page3.processSpeech(results);
		} else if (pageindex[i] == PAGE_ARTIST) {			
			if (c_page_artist != null)
				c_page_artist.processSpeech(results);
		} else if (pageindex[i] == PAGE_PLAYLIST) {			
			if (c_page_playlist != null)
				c_page_playlist.processSpeech(results);
		} else if (pageindex[i] == PAGE_PRESET) {
			// no speech handling on the EQ page
		} else if (pageindex[i] == PAGE_PREFERENCE) {
			// no speech handling on the config page
		} else if (pageindex[i] == PAGE_FOLDER) {
			if (c_page_folder != null)
				c_page_folder.processSpeech(results);
		}
	}
    
	@Override
	public int getCount() {
		// Number of tabs chosen in the constructor, from 4 up to 8.
		return pagenum;
	}

	@Override
	public CharSequence getPageTitle(int i) {
		String pagetitle;
		
		// Maps the kind at position i to a tab label. "-" is returned only for a code not in the
		// list.
		pagetitle = (pageindex[i] == PAGE_CONTROL? "Control": (pageindex[i] == PAGE_FILE? "Track": (pageindex[i] == PAGE_ALBUM? "Album": (pageindex[i] == PAGE_ARTIST? "Artist": (pageindex[i] == PAGE_PLAYLIST? "Playlist": (pageindex[i] == PAGE_PRESET? "EQ": (pageindex[i] == PAGE_PREFERENCE? "Config": (pageindex[i] == PAGE_FOLDER? "Folder": "-"))))))));  
		
		return pagetitle;
	}

}
