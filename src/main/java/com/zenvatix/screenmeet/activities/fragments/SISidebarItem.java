package com.zenvatix.screenmeet.activities.fragments;

/**
 * Contains items in leftside menu. Value - number of it in left menu
 * (starting from 1st item)
 * <p/>
 * Use .getValue() to get value from SISidebarItem object.
 */
public enum SISidebarItem {

    /**
     * Projection tab.
     */
    SI_PROJECTION_ITEM(0),

    /**
     * Empty spot
     */
    SI_EMPTY_TAB_1(1),

    /**
     * Empty spot
     */
    SI_EMPTY_TAB_2(2),

    /**
     * Settings tab.
     */
    SI_SETTINGS_ITEM(3),

    /**
     * Account tab.
     */
    SI_ACCOUNT_ITEM(4);

    /**
     * Values run from 0 to 4, so the first menu item, the projection tab, has value 0 and the two
     * empty spots take 1 and 2.
     */
    private final int value;

    SISidebarItem(int newValue) {
        value = newValue;
    }

    public final int getValue() {
        return value;
    }

}
