/*
 * Supplies an expandable list whose group titles come from a fixed String array and whose children
 * are the InfoTurismo lists mapped under each title. The type passed at construction picks the
 * child layout: 0 uses row_generica, any other value row_double, and only type 1 also fills the
 * locality field. Child rows carry the item code as content description, the name and an optional
 * distance; group rows show the title and an arrow reflecting expansion.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevel.sibillini.R;
import com.drabevel.sibillini.entity.InfoTurismo;

import java.util.HashMap;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private String[] _listDataHeader; 
    /**
     * Each entry of _listDataHeader must be a key here, or the child lookups get null and throw.
     */
    private HashMap<String, List<InfoTurismo>> _listDataChild;
    /**
     * Fixed for the adapter's life, so every recycled child view was inflated from the same layout
     * a new one would be.
     */
    private int type=0;

    public MyExpandableListAdapter(Context context, String[] listDataHeader,
            HashMap<String, List<InfoTurismo>> listChildData, int type) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.type=type;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns only the name; getChildView casts it to String and separately fetches the entity
        // for the other fields.
        return this._listDataChild.get(this._listDataHeader[groupPosition])
                .get(childPosition).getNome();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        String childText = (String) getChild(groupPosition, childPosition);
        InfoTurismo tmpTur=_listDataChild.get(this._listDataHeader[groupPosition]).get(childPosition);
       
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen only when a new view is inflated; a reused convertView matches
            // because type never changes.
            if(type==0)
            	convertView = infalInflater.inflate(R.layout.row_generica, null);
            else
            	convertView = infalInflater.inflate(R.layout.row_double, null);
        }

        convertView.setContentDescription(tmpTur.getCodice());
        
        CustomTextView txtListChild = (CustomTextView) convertView
                .findViewById(R.id.name_cat);
 
        
        txtListChild.setText(childText);
                
        // The locality is written only for type 1; a row of any other type shows none.
        if( type==1){
        	CustomTextView comune = (CustomTextView) convertView
        			.findViewById(R.id.loc);
        	comune.setText(tmpTur.getLocalita());
        }
        
        // A distance of 0 hides the distance view. 1000000 shows "--" centred, and any other value
        // is printed with " km", right-aligned as in the layout.
        if(tmpTur.getDistance()!=0)
		{
			// Visibility is set back to VISIBLE because a recycled row may have had this view
			// hidden with GONE for a zero distance.
			CustomTextView distance=(CustomTextView) convertView.findViewById(R.id.distanza);
			distance.setVisibility(TextView.VISIBLE);
			if(tmpTur.getDistance()==1000000d){
				distance.setText("--");
				distance.setGravity(Gravity.CENTER);
			}else{
			distance.setText(tmpTur.getDistance()+" km");
			distance.setGravity(Gravity.RIGHT);
			}
			
		}else
			convertView.findViewById(R.id.distanza).setVisibility(View.GONE);
                
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader[groupPosition])
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // The group count is the array length; the header array is never replaced after
        // construction.
        return this._listDataHeader.length;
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
        
      //Check the arrow Icon
        ImageView arrowSel = (ImageView) convertView
                .findViewById(R.id.arrow_text);
        if(isExpanded)
        	arrowSel.setImageResource(R.drawable.arrow_sel);
        else
        	arrowSel.setImageResource(R.drawable.arrow);
 
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
