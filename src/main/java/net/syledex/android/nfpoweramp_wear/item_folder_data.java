/*
 * Marks rows of the folder list; everything else comes from item_list_data.
 */
package net.syledex.android.nfpoweramp_wear;

public class item_folder_data extends item_list_data {
}
