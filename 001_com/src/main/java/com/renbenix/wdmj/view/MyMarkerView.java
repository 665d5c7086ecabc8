/*
 * Shows the tapped chart point's attached data and its Y value in a popup above the point. It
 * hides the text when the entry has no data or the data is "-2". Data containing ";" is split, and
 * its second part is formatted as a number alongside the Y value.
 */
package com.renbenix.wdmj.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.face2face.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class MyMarkerView extends MarkerView {

	private TextView tvContent;

	public MyMarkerView(Context context) {
		super(context, R.layout.custom_marker_view);

		tvContent = (TextView) findViewById(R.id.tvContent);
	}


	@Override
	public MPPointF getOffset() {
		// Shifts the marker left by half its width and up by its full height, so it sits centred
		// above the point.
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}

	@Override
	public void refreshContent(Entry entry, Highlight highlight) {
		if (entry.getData()==null||entry.getData().toString().equals("-2")){
			tvContent.setVisibility(View.GONE);
			return;
		}
		String contString=entry.getData()+"\n"+Utils.formatNumber(entry.getY(), 0, true);
		if (entry.getData().toString().equals(""))
			contString=entry.getData()+"\n"+entry.getY();
		if (entry.getData().toString().contains(";")){
			// Float.valueOf(bat[1]) requires a numeric second part after the ";".
			String[] bat=entry.getData().toString().split(";");
			if (bat[0].equals(""))
				contString=""+Utils.formatNumber(entry.getY(),0,true)+""+Utils.formatNumber(Float.valueOf(bat[1]),0,true);
			if (bat[0].equals(""))
				contString=""+Utils.formatNumber(Float.valueOf(bat[1]),0,true)+""+Utils.formatNumber(entry.getY(),0,true);
		}
		tvContent.setVisibility(View.VISIBLE);
		tvContent.setText(contString);

		// Calls the library's own refresh after the text is set so the marker is measured with the
		// new content.
		super.refreshContent(entry, highlight);
	}
}
