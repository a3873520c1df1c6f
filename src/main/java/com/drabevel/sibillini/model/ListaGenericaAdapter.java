/*
 * Shows each string of values as its own row_generica row, with the text placed in the name_cat
 * view.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevel.sibillini.R;

import java.util.List;

public class ListaGenericaAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> values;

    public ListaGenericaAdapter(Context context, List<String> values) {
        super(context, R.layout.row_generica, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        // Inflated on every call with parent passed but not attached, so the row gets the list's
        // layout parameters; convertView is never reused.
        rowView = inflater.inflate(R.layout.row_generica, parent, false);


        TextView textName = (TextView) rowView
                .findViewById(R.id.name_cat);

        Log.i("prova",values.get(position));
        textName.setText(values.get(position));

        return rowView;
    }
}
