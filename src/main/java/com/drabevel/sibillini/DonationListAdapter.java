/*
 * Spinner adapter that shows one name per DonationEntry and greys out MANAGED entries whose sku is
 * in the made-donations list. Display position i refers to donationList[i], because the
 * constructor adds the names in array order. setMadeDonations replaces the list and notifies the
 * adapter, so the dropdown rows are rebuilt with their enabled state taken from isEnabled.
 */
package com.drabevel.sibillini;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class DonationListAdapter extends ArrayAdapter<String> {

    private DonationEntry[] mDonationList;
    private List<String> mMadeDonations = new ArrayList<String>();

    public DonationListAdapter(Context context, DonationEntry[] donationList) {
        super(context, android.R.layout.simple_spinner_item);
        mDonationList = donationList;

        for (DonationEntry element : donationList) {
            add(context.getString(element.nameId));
        }

        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        view.setEnabled(isEnabled(position));
        return view;
    }

    /**
     * Linear scan using sku.equals, so a null sku throws NullPointerException; an empty list means
     * nothing counts as purchased.
     */
    public boolean isPurchased(String sku) {
        for (int i = 0; i < mMadeDonations.size(); ++i) {
            if (sku.equals(mMadeDonations.get(i)))
                return true;
        }

        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        DonationEntry item = mDonationList[position];
        if (item.managed == DonationEntry.Managed.MANAGED) {
            return !isPurchased(item.sku);
        }

        return true;
    }

    public void setMadeDonations(List<String> donationList) {
        // Keeps the caller's list itself rather than a copy, and getMadeDonations returns that
        // same list.
        mMadeDonations = donationList;
        notifyDataSetChanged();
    }

    public List<String> getMadeDonations() {
        return mMadeDonations;
    }
}
