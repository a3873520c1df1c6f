/*
 * Defines the catalogue of donation products: each DonationEntry pairs a product sku with the
 * string resource of its display name and a managed flag. DONATIONS_LIST fixes the order of the
 * catalogue, and consumers rely on that order. getDonatinsList turns it into display names, and
 * DonationListAdapter uses list positions as indexes into an array of entries. Entries marked
 * MANAGED can be disabled once their sku appears among the made donations, while UNMANAGED entries
 * always stay selectable.
 */
package com.drabevel.sibillini;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder with public fields; the constructor stores its arguments without checks, so a null
 * sku or managed value is kept exactly as given.
 */
public class DonationEntry {

    /**
     * Decides whether an entry counts as bought once: DonationListAdapter.isEnabled consults the
     * purchase list only for MANAGED entries.
     */
    public enum Managed {
        /**
         * Product that the adapter disables once its sku is in the made-donations list.
         */
        MANAGED,
        /**
         * Product that the adapter always keeps enabled, whatever the purchase list holds; the
         * android.test.* entries at the end of DONATIONS_LIST use it.
         */
        UNMANAGED,
    }
    
    /**
     * The sku of the donation
     */
    public String sku;
    
    /**
     * The name of the donation
     */
    public int nameId;
    
    /**
     * Whether the donation is a managed product
     */
    public Managed managed;
    
    /**
     * Constructor that creates a new donation entry. The entry must match with 
     * a valid product sku
     * 
     * @param sku the sku of the donation
     * @param nameId resource id of the donation's name
     * @param managed the "managed" status of the donation
     */
    public DonationEntry(String sku, int nameId, Managed managed) {
        // The sku is the key compared with the purchase list through String.equals, so it must
        // match the recorded identifier exactly, case included.
        this.sku = sku;
        // Holds a string resource id that is resolved only later through a Context, both in
        // getDonatinsList and in the adapter's constructor.
        this.nameId = nameId;
        // Read by DonationListAdapter.isEnabled to choose whether purchases are checked for this
        // entry.
        this.managed = managed;
    }
    
    /**
     * List of the available donations
     */
    public static final DonationEntry[] DONATIONS_LIST = {
        new DonationEntry("e4", R.string.e4, Managed.MANAGED),
        new DonationEntry("e5", R.string.e5, Managed.MANAGED),
        new DonationEntry("e6", R.string.e6, Managed.MANAGED),
        new DonationEntry("e2", R.string.e2, Managed.MANAGED),
        new DonationEntry("e7", R.string.e7, Managed.MANAGED),
        new DonationEntry("e8", R.string.e8, Managed.MANAGED),
        new DonationEntry("e9", R.string.e9, Managed.MANAGED),
        new DonationEntry("e10", R.string.e10, Managed.MANAGED),
        new DonationEntry("e11", R.string.e11, Managed.MANAGED),
        new DonationEntry("e12", R.string.e12, Managed.MANAGED),
        new DonationEntry("e13", R.string.e13, Managed.MANAGED),
        new DonationEntry("e14", R.string.e14, Managed.MANAGED),
        new DonationEntry("e15", R.string.e15, Managed.MANAGED),
        new DonationEntry("e16", R.string.e16, Managed.MANAGED),
        new DonationEntry("e17", R.string.e17, Managed.MANAGED),
        new DonationEntry("e18", R.string.e18, Managed.MANAGED),
        new DonationEntry("e19", R.string.e19, Managed.MANAGED),
        new DonationEntry("e20", R.string.e20, Managed.MANAGED),
        new DonationEntry("e21", R.string.e21, Managed.MANAGED),
        new DonationEntry("e22", R.string.e22, Managed.MANAGED),
        new DonationEntry("e23", R.string.e23, Managed.MANAGED),
        new DonationEntry("e24", R.string.e24, Managed.MANAGED),
        new DonationEntry("e25", R.string.e25, Managed.MANAGED),
        new DonationEntry("e26", R.string.e26, Managed.MANAGED),
        new DonationEntry("e27", R.string.e27, Managed.MANAGED),
        new DonationEntry("e107", R.string.e107, Managed.MANAGED),
        new DonationEntry("e33", R.string.e33, Managed.MANAGED),
        new DonationEntry("e30", R.string.e30, Managed.MANAGED),
        new DonationEntry("e31", R.string.e31, Managed.MANAGED),
        new DonationEntry("e32", R.string.e32, Managed.MANAGED),
        new DonationEntry("e38", R.string.e38, Managed.MANAGED),
        new DonationEntry("e39", R.string.e39, Managed.MANAGED),
        new DonationEntry("e40", R.string.e40, Managed.MANAGED),
        new DonationEntry("e41", R.string.e41, Managed.MANAGED),
        new DonationEntry("e42", R.string.e42, Managed.MANAGED),
        new DonationEntry("e43", R.string.e43, Managed.MANAGED),
        new DonationEntry("e44", R.string.e44, Managed.MANAGED),
        new DonationEntry("e45", R.string.e45, Managed.MANAGED),
        new DonationEntry("e46", R.string.e46, Managed.MANAGED),
        new DonationEntry("e47", R.string.e47, Managed.MANAGED),
        new DonationEntry("e48", R.string.e48, Managed.MANAGED),
        new DonationEntry("e49", R.string.e49, Managed.MANAGED),
        new DonationEntry("e50", R.string.e50, Managed.MANAGED),
        new DonationEntry("e53", R.string.e53, Managed.MANAGED),
        new DonationEntry("e54", R.string.e54, Managed.MANAGED),
        new DonationEntry("e55", R.string.e55, Managed.MANAGED),
        new DonationEntry("e56", R.string.e56, Managed.MANAGED),
        new DonationEntry("e57", R.string.e57, Managed.MANAGED),
        new DonationEntry("e58", R.string.e58, Managed.MANAGED),
        new DonationEntry("e59", R.string.e59, Managed.MANAGED),
        new DonationEntry("e60", R.string.e60, Managed.MANAGED),
        new DonationEntry("e61", R.string.e61, Managed.MANAGED),
        new DonationEntry("e62", R.string.e62, Managed.MANAGED),
        new DonationEntry("e63", R.string.e63, Managed.MANAGED),
        new DonationEntry("e67", R.string.e67, Managed.MANAGED),
        new DonationEntry("e68", R.string.e68, Managed.MANAGED),
        new DonationEntry("e70", R.string.e70, Managed.MANAGED),
        new DonationEntry("e71", R.string.e71, Managed.MANAGED),
        new DonationEntry("e72", R.string.e72, Managed.MANAGED),
        new DonationEntry("e75", R.string.e75, Managed.MANAGED),
        new DonationEntry("e77", R.string.e77, Managed.MANAGED),
        new DonationEntry("e78", R.string.e78, Managed.MANAGED),
        new DonationEntry("e81", R.string.e81, Managed.MANAGED),
        new DonationEntry("e86", R.string.e86, Managed.MANAGED),
        new DonationEntry("e87", R.string.e87, Managed.MANAGED),
        new DonationEntry("e88", R.string.e88, Managed.MANAGED),
        new DonationEntry("e90", R.string.e90, Managed.MANAGED),
        new DonationEntry("e91", R.string.e91, Managed.MANAGED),
        new DonationEntry("e36", R.string.e36, Managed.MANAGED),
        new DonationEntry("e37", R.string.e37, Managed.MANAGED),
        new DonationEntry("e51", R.string.e51, Managed.MANAGED),
        new DonationEntry("e52", R.string.e52, Managed.MANAGED),
        new DonationEntry("e65", R.string.e65, Managed.MANAGED),
        new DonationEntry("e66", R.string.e66, Managed.MANAGED),
        new DonationEntry("e69", R.string.e69, Managed.MANAGED),
        new DonationEntry("e74", R.string.e74, Managed.MANAGED),
        new DonationEntry("e76", R.string.e76, Managed.MANAGED),
        new DonationEntry("e79", R.string.e79, Managed.MANAGED),
        new DonationEntry("e80", R.string.e80, Managed.MANAGED),
        new DonationEntry("e82", R.string.e82, Managed.MANAGED),
        new DonationEntry("e83", R.string.e83, Managed.MANAGED),
        new DonationEntry("e84", R.string.e84, Managed.MANAGED),
        new DonationEntry("e89", R.string.e89, Managed.MANAGED),
        new DonationEntry("e92", R.string.e92, Managed.MANAGED),
        new DonationEntry("e94", R.string.e94, Managed.MANAGED),
        new DonationEntry("e95", R.string.e95, Managed.MANAGED),
        new DonationEntry("e96", R.string.e96, Managed.MANAGED),
        new DonationEntry("e97", R.string.e97, Managed.MANAGED),
        new DonationEntry("e98", R.string.e98, Managed.MANAGED),
        new DonationEntry("e100", R.string.e100, Managed.MANAGED),
        new DonationEntry("e101", R.string.e101, Managed.MANAGED),
        new DonationEntry("e102", R.string.e102, Managed.MANAGED),
        new DonationEntry("e103", R.string.e103, Managed.MANAGED),
        new DonationEntry("e104", R.string.e104, Managed.MANAGED),
        new DonationEntry("e105", R.string.e105, Managed.MANAGED),
        new DonationEntry("e106", R.string.e106, Managed.MANAGED),
        new DonationEntry("e108", R.string.e108, Managed.MANAGED),
        new DonationEntry("e73", R.string.e73, Managed.MANAGED),
        new DonationEntry("e64", R.string.e64, Managed.MANAGED),
        new DonationEntry("android.test.canceled", R.string.android_test_canceled, Managed.UNMANAGED),
        new DonationEntry("android.test.refunded", R.string.android_test_refunded, Managed.UNMANAGED),
        new DonationEntry("android.test.item_unavailable", R.string.android_test_item_unavailable, Managed.UNMANAGED),
    };
    
    /**
     * Builds the display names in DONATIONS_LIST order, so index i of the result names
     * DONATIONS_LIST[i] and a selected position maps straight back to its entry. Each call returns
     * a new list.
     */
    public static List<String> getDonatinsList() {
    	List<String> list = new ArrayList<String>();
    	for (DonationEntry element : DONATIONS_LIST) {
			// Depends on DonationManager.getStaticContext() supplying a Context when this runs;
			// each nameId is resolved with getString on it.
			list.add(DonationManager.getStaticContext().getString(element.nameId));
		}
    	
    	return list;
    }
}
