package net.syledex.android.nfpoweramp_wear;

/**
 * An EQ preset row: its name, and its bands as "31=0.5;62=-0.2;..." in the subtitle's place.
 */
public class item_preset_data extends item_list_data {
    public String getData() {
        return getSubtitle();
    }
}
