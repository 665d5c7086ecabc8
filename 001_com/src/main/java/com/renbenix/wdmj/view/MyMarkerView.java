package com.renbenix.wdmj.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.face2face.R;

import e.a.a.a.c.h;
import e.a.a.a.d.i;
import e.a.a.a.f.c_2;
import e.a.a.a.j.d_2;

public class MyMarkerView extends h {

	private TextView tvContent;

	public MyMarkerView(Context context) {
		super(context, R.layout.custom_marker_view);

		tvContent = (TextView) findViewById(R.id.tvContent);
	}


	@Override
	public d_2 getOffset() {
		return new d_2(-(getWidth() / 2), -getHeight());
	}

	@Override
	public void refreshContent(i entry, c_2 highlight) {
		if (entry.a()==null||entry.a().toString().equals("-2")){
			tvContent.setVisibility(View.GONE);
			return;
		}
		String contString=entry.a()+"\n"+e.a.a.a.j.h.h(entry.c(), 0, true);
		if (entry.a().toString().equals(""))
			contString=entry.a()+"\n"+entry.c();
		if (entry.a().toString().contains(";")){
			String[] bat=entry.a().toString().split(";");
			if (bat[0].equals(""))
				contString=""+e.a.a.a.j.h.h(entry.c(),0,true)+""+e.a.a.a.j.h.h(Float.valueOf(bat[1]),0,true);
			if (bat[0].equals(""))
				contString=""+e.a.a.a.j.h.h(Float.valueOf(bat[1]),0,true)+""+e.a.a.a.j.h.h(entry.c(),0,true);
		}
		tvContent.setVisibility(View.VISIBLE);
		tvContent.setText(contString);

		super.refreshContent(entry, highlight);
	}
}
