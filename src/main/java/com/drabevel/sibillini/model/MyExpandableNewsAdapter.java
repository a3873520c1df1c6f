/*
 * Backs an expandable news list: the header list gives the groups in order, and each header is the
 * key that finds that group's news in the child map. Group rows show the header and an arrow for
 * the expanded state; child rows show a news title. Both kinds of row reuse a recycled view when
 * the list passes one in.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.drabevel.sibillini.R;
import com.drabevel.sibillini.entity.News;

import java.util.HashMap;
import java.util.List;

/**
 * News grouped by category. Every header in the list needs an entry in the child map. Each child
 * row carries the news code as its content description, which FeedReader reads on a click.
 */
public class MyExpandableNewsAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader;
    private HashMap<String, List<News>> _listDataChild;

    public MyExpandableNewsAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<News>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the title, not the News: with headers ["Eventi", "Sport"], getChild(1, 0) gives
        // the title of the first news under "Sport"; a header missing from the map throws
        // NullPointerException here.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosition).getTitle();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position within its group, so two groups share ids; hasStableIds
        // returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        String childText = (String) getChild(groupPosition, childPosition);
        // The News itself is looked up again because getChild hands back only its title, and its
        // code is needed below.
        News tmpNews = _listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root is not attached here; the list
            // attaches the returned row.
            convertView = infalInflater.inflate(R.layout.row_generica, null);
        }

        // Set on every call, so a recycled row carries the code of the news it now shows.
        convertView.setContentDescription(String.valueOf(tmpNews.getCodice()));

        CustomTextView txtListChild = (CustomTextView) convertView
                .findViewById(R.id.name_cat);
        txtListChild.setText(childText);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        CustomTextView lblListHeader = (CustomTextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);

        ImageView arrowSel = (ImageView) convertView
                .findViewById(R.id.arrow_text);
        // Both branches set the icon, so a recycled header never keeps the arrow of the group it
        // showed before.
        if (isExpanded)
            arrowSel.setImageResource(R.drawable.arrow_sel);
        else
            arrowSel.setImageResource(R.drawable.arrow);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the header list or a group's news change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
