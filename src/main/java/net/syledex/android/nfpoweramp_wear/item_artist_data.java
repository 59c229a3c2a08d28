/*
 * Marks rows of the artist list; everything else comes from item_list_data.
 */
package net.syledex.android.nfpoweramp_wear;

public class item_artist_data extends item_list_data {
}
