/*
 * Turns each GenericInfo in a list into a row_generica row showing its name, locality and, when
 * set, its distance. getView inflates a new row on every call instead of reusing convertView, so
 * each row starts from the layout's own defaults.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevel.sibillini.R;
import com.drabevel.sibillini.entity.GenericInfo;

import java.util.List;

public class ListaInfoAdapter extends ArrayAdapter<GenericInfo>{
	private final Context context;
	private final List<GenericInfo> values;

	public ListaInfoAdapter(Context context, List<GenericInfo> values) {
		super(context, R.layout.row_generica, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent with attachToRoot false gives the row the parent's layout params
		// without adding it to the parent.
		View rowView = inflater.inflate(R.layout.row_generica, parent, false);

		TextView textName = (TextView) rowView.findViewById(R.id.name_cat);
		rowView.setContentDescription(values.get(position).getCodice());
		Log.i("prova", values.get(position).getNome());
		textName.setText(values.get(position).getNome());
		
		CustomTextView loc = (CustomTextView) rowView.findViewById(R.id.loc);
		loc.setText(values.get(position).getLocalita());
		
		Log.i("loc", values.get(position).getLocalita());

		if(values.get(position).getDistance()!=0)
		{
			CustomTextView distance=(CustomTextView) rowView.findViewById(R.id.distanza);
			distance.setVisibility(TextView.VISIBLE);
			// A distance of exactly 1000000 is shown as "--" centred; any other nonzero value is
			// printed as it is, e.g. 2.5 becomes "2.5 km".
			if(values.get(position).getDistance()==1000000d){
				distance.setText("--");
				distance.setGravity(Gravity.CENTER);
			}else
				distance.setText(values.get(position).getDistance()+" km");
				
		}
				
		return rowView;
	}
}
