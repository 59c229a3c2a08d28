/*
 * Marks rows of the playlist list; everything else comes from item_list_data.
 */
package net.syledex.android.nfpoweramp_wear;

public class item_playlist_data extends item_list_data {
}
