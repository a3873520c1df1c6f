/*
 * Renders InfoEmergenze entries as rows whose layout alternates with position, and wires each
 * row's button by entry type. Type "s" treats info as a web address opened in a viewer, and any
 * other type treats it as a phone number. Button labels switch between the Italian and English
 * strings according to General.getLanguage.
 */
package com.drabevel.sibillini.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabevel.sibillini.R;
import com.drabevel.sibillini.entity.InfoEmergenze;

import java.util.List;

public class ListaEmergenzeAdapter extends ArrayAdapter<InfoEmergenze> {
	private final Context context;
	private final List<InfoEmergenze> values;

	public ListaEmergenzeAdapter(Context context, List<InfoEmergenze> values) {
		super(context, R.layout.row_emergenze, values);
		this.context = context;
		this.values = values;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;

		// Positions 0, 2 and 4 use row_emergenze, and 1, 3 and 5 use row_emergenze_2. Each row is
		// inflated fresh, since a recycled convertView could carry the other layout.
		if (position % 2 == 0)
			rowView = inflater.inflate(R.layout.row_emergenze, parent, false);
		else
			rowView = inflater.inflate(R.layout.row_emergenze_2, parent, false);

		CustomTextView textName = (CustomTextView) rowView
				.findViewById(R.id.nome_em);

		ImageView ico = (ImageView) rowView.findViewById(R.id.ico_em);
		ImageView info = (ImageView) rowView.findViewById(R.id.info_em);
		CustomTextView infoName = (CustomTextView) rowView
				.findViewById(R.id.info_name);
		LinearLayout buttonInfo = (LinearLayout) rowView
				.findViewById(R.id.button_info);

		textName.setText(values.get(position).getNome());
		// The info string, whether a URL or a number, also serves as the button image's content
		// description.
		info.setContentDescription(values.get(position).getInfo());

		// Compared ignoring case, so "S" also takes the web branch. Every other type, including
		// unknown ones, gets the phone branch, and a null type throws.
		if (values.get(position).getType().equalsIgnoreCase("s")) {

			if (General.getLanguage() == 0)
				infoName.setText(context.getResources().getString(
						R.string.web_ita));
			else
				infoName.setText(context.getResources().getString(
						R.string.web_eng));
			infoName.setTextSize(15);
			ico.setImageResource(R.drawable.bt_alert_web);
			info.setImageResource(R.drawable.bt_web);
			buttonInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When offline, the no-connection alert is shown instead of opening the link.
					// When online, any failure to start the viewer is dropped silently.
					if (General.isOnline(context)) {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse(values.get(position).getInfo()));
							// Needed because the adapter's context may not be an Activity, and
							// starting an activity from such a context requires a new task.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} catch (Exception e) {
						}
					} else {
						Alert.opzioneNoConnessione(context);
					}

				}
			});

		} else {

			if (General.getLanguage() == 0)
				infoName.setText(context.getResources().getString(
						R.string.tel_ita));
			else
				infoName.setText(context.getResources().getString(
						R.string.tel_eng));

			buttonInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("CALL", "CLICK");
					try {
						// ACTION_CALL dials without a confirmation step and needs the CALL_PHONE
						// permission. Without its runtime grant the dialer opens with the number.
						Intent callIntent = new Intent(ContextCompat.checkSelfPermission(context,
								android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
								? Intent.ACTION_CALL : Intent.ACTION_DIAL);
						// The raw info is appended to the tel: scheme, so "118" becomes tel:118.
						// Only ActivityNotFoundException is caught and logged.
						callIntent.setData(Uri.parse("tel:"
								+ values.get(position).getInfo()));
						callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(callIntent);
					} catch (ActivityNotFoundException activityException) {
						Log.e("Calling a Phone Number", "Call failed",
								activityException);
					}

				}
			});
		}

		return rowView;
	}
}
