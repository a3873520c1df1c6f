/*
 * Supplies an expandable list whose groups are the header strings and whose children are the
 * InfoEscursioni lists stored in the map under each header. Child rows show the excursion name, a
 * three-star rating, a distance and an icon. The icon is a padlock only when purchases are
 * managed, a donation SKU matches the excursion code and DonationManager reports it not purchased.
 * Group and child rows reuse convertView, so every view they touch is set on each call. update
 * swaps both structures by reference and calls no notify method itself.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevel.sibillini.DonationEntry;
import com.drabevel.sibillini.DonationManager;
import com.drabevel.sibillini.R;
import com.drabevel.sibillini.entity.InfoEscursioni;

import java.util.HashMap;
import java.util.List;

public class MyExpandableEscursioniAdapter extends BaseExpandableListAdapter implements Filterable{

    private Context _context;
    private List<String> _listDataHeader; 
    /**
     * Every header in _listDataHeader must be a key here; a missing key makes get return null and
     * the child lookups throw.
     */
    private HashMap<String, List<InfoEscursioni>> _listDataChild;

    public MyExpandableEscursioniAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<InfoEscursioni>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child's name, not the entity; getChildView relies on this by casting the
        // result to String.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosition).getNome();
    }
    
    /**
     * Both arguments replace the current data outright and must stay consistent, since every
     * lookup goes through the header first and then the map.
     */
    public void update(List<String> _GroupStrings,HashMap<String, List<InfoEscursioni>> _ChildStrings){
    	_listDataHeader=_GroupStrings;
    	_listDataChild=_ChildStrings;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root applies none of a parent's layout params to the new row.
            convertView = infalInflater.inflate(R.layout.row_escursioni, null);
        }
        
        InfoEscursioni tmpEsc=_listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
        
        //Count the purchasable items matching this excursion code
        int billing=0;
        // Counts SKUs equal to the excursion code ignoring case, so code "esc1" matches sku
        // "ESC1"; a count of 0 means the excursion is never shown locked.
        for(int i=0;i<DonationEntry.DONATIONS_LIST.length;i++){
        	if(DonationEntry.DONATIONS_LIST[i].sku.equalsIgnoreCase(tmpEsc.getCodice().toString()))
        		billing++;
        }
        
      //Check the arrow Icon
        ImageView arrowList = (ImageView) convertView.findViewById(R.id.arrowList);
        
        // Both branches set the icon, so a recycled row that was locked does not keep the padlock.
        if(General.managePurchase && (billing>0) && !DonationManager.isPurchased(tmpEsc.getCodice().toString())){
        	//LOCKED
        	arrowList.setImageResource(R.drawable.lucchetto);
        }else{
        	//NORMAL
        	arrowList.setImageResource(R.drawable.freccia_list);
        }
        
        convertView.setContentDescription(tmpEsc.getCodice().toString());
        
        // Ratings 1, 2 and 3 light that many stars; any other value, such as 0 or 4, turns all
        // three off. All three stars are set in each branch so a recycled row keeps no stale
        // state.
        if(tmpEsc.getValutazione()==1){
        	((ImageView) convertView.findViewById(R.id.star_1)).setImageResource(R.drawable.star_on);
        	((ImageView) convertView.findViewById(R.id.star_2)).setImageResource(R.drawable.star_off);
        	((ImageView) convertView.findViewById(R.id.star_3)).setImageResource(R.drawable.star_off);
        }else if(tmpEsc.getValutazione()==2){
        	((ImageView) convertView.findViewById(R.id.star_1)).setImageResource(R.drawable.star_on);
        	((ImageView) convertView.findViewById(R.id.star_2)).setImageResource(R.drawable.star_on);
        	((ImageView) convertView.findViewById(R.id.star_3)).setImageResource(R.drawable.star_off);
        }else if(tmpEsc.getValutazione()==3){
        	((ImageView) convertView.findViewById(R.id.star_1)).setImageResource(R.drawable.star_on);
        	((ImageView) convertView.findViewById(R.id.star_2)).setImageResource(R.drawable.star_on);
        	((ImageView) convertView.findViewById(R.id.star_3)).setImageResource(R.drawable.star_on);
        }else{
        	((ImageView) convertView.findViewById(R.id.star_1)).setImageResource(R.drawable.star_off);
        	((ImageView) convertView.findViewById(R.id.star_2)).setImageResource(R.drawable.star_off);
        	((ImageView) convertView.findViewById(R.id.star_3)).setImageResource(R.drawable.star_off);
        }
        
        CustomTextView txtListChild = (CustomTextView) convertView
                .findViewById(R.id.name_cat);
        
        
        txtListChild.setText(childText);
        
        if(tmpEsc.getDistance()!=0)
		{
			CustomTextView distance=(CustomTextView) convertView.findViewById(R.id.distanza);
			distance.setVisibility(TextView.VISIBLE);
			// Exactly 1000000 shows "--" centred; other values print with " km", e.g. 3.2 gives
			// "3.2 km".
			if(tmpEsc.getDistance()==1000000d){
				distance.setText("--");
				distance.setGravity(Gravity.CENTER);
			}else{
			distance.setText(tmpEsc.getDistance()+" km");
			// Gravity is set back to RIGHT because a recycled row may still be centred from an
			// earlier "--".
			distance.setGravity(Gravity.RIGHT);
			}
			
		}else{
			CustomTextView distance=(CustomTextView) convertView.findViewById(R.id.distanza);
			// INVISIBLE hides a zero distance but keeps its space in the row.
			distance.setVisibility(CustomTextView.INVISIBLE);
		}
                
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
            convertView = infalInflater.inflate(R.layout.list_escursioni_group, null);
        }
 
        CustomTextView lblListHeader = (CustomTextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);
        
      //Check the arrow Icon
        ImageView arrowSel = (ImageView) convertView
                .findViewById(R.id.arrow_text);
        // The group arrow follows the expanded state and is set on each call so recycled headers
        // show the right arrow.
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

	@Override
	public Filter getFilter() {
		return null;
	}


}
