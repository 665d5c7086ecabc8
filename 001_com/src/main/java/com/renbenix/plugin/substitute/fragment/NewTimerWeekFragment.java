/*
 * Edits which of seven weekdays a RemoteTimer, taken from the "newtimer" argument, repeats on. The
 * days live in the timer's weeks string as single digits, each followed by a comma, such as
 * "1,3,". refresh turns that string into seven check marks, and onClick flips one mark and adds or
 * removes its digit in the same string. Because onClick decides by the mark's visibility, refresh
 * must run before any click so the marks and the string agree.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.base.BaseFragment;

public class NewTimerWeekFragment extends BaseFragment implements OnClickListener {
	/**
	 * Holds the day list being edited; every toggle writes straight into it with setWeeks.
	 */
	RemoteTimer timer;
	/**
	 * Check marks for days 1 to 7; a visible mark means that digit is in the weeks string.
	 */
	ImageView week1Selected;
	ImageView week2Selected;
	ImageView week3Selected;
	ImageView week4Selected;
	ImageView week5Selected;
	ImageView week6Selected;
	ImageView week7Selected;


	@Override
	@SuppressWarnings("ConstantConditions")
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_master_newtimer_week, container, false);
		
		week1Selected = (ImageView) rootView.findViewById(R.id.iv_master_newtimer_week_1_sel);
		week2Selected = (ImageView) rootView.findViewById(R.id.iv_master_newtimer_week_2_sel);
		week3Selected = (ImageView) rootView.findViewById(R.id.iv_master_newtimer_week_3_sel);
		week4Selected = (ImageView) rootView.findViewById(R.id.iv_master_newtimer_week_4_sel);
		week5Selected = (ImageView) rootView.findViewById(R.id.iv_master_newtimer_week_5_sel);
		week6Selected = (ImageView) rootView.findViewById(R.id.iv_master_newtimer_week_6_sel);
		week7Selected = (ImageView) rootView.findViewById(R.id.iv_master_newtimer_week_7_sel);
		
		RelativeLayout week1Btn = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_week_1);
		RelativeLayout week2Btn = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_week_2);
		RelativeLayout week3Btn = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_week_3);
		RelativeLayout week4Btn = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_week_4);
		RelativeLayout week5Btn = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_week_5);
		RelativeLayout week6Btn = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_week_6);
		RelativeLayout week7Btn = (RelativeLayout) rootView.findViewById(R.id.rl_master_newtimer_week_7);
		

		week1Btn.setOnClickListener(this);
		week2Btn.setOnClickListener(this);
		week3Btn.setOnClickListener(this);
		week4Btn.setOnClickListener(this);
		week5Btn.setOnClickListener(this);
		week6Btn.setOnClickListener(this);
		week7Btn.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		
		// The arguments bundle must be present. A missing "newtimer" entry leaves timer null, so
		// refresh shows no marks and onClick does nothing.
		timer = (RemoteTimer) bundle.getSerializable("newtimer");
		ImageView backBtn = (ImageView) rootView.findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
				
			}
		});
		refresh();
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// With no timer there is nothing to edit, so clicks are ignored.
		if (timer == null) {
			return;
		}
		// A null list becomes an empty string so the append and replace calls below work.
		if (timer.getWeeks() == null) {
			timer.setWeeks("");
		}
		switch (v.getId()) {
		case R.id.rl_master_newtimer_week_1:
			// A visible mark means the day is selected, so the mark is hidden and "1," is removed;
			// otherwise the mark is shown and "1," is appended. Example: "3," becomes "3,1," after
			// one tap and "3," again after a second tap, so digits appear in tap order rather than
			// sorted.
			if (week1Selected.getVisibility() == View.VISIBLE) {
				week1Selected.setVisibility(View.GONE);
				timer.setWeeks(timer.getWeeks().replace("1,", ""));
			} else {
				week1Selected.setVisibility(View.VISIBLE);
				timer.setWeeks(timer.getWeeks() + "1,");
			}
			break;
			
		// Days 2 to 7 follow the same toggle as day 1, each with its own digit.
		case R.id.rl_master_newtimer_week_2:
			if (week2Selected.getVisibility() == View.VISIBLE) {
				week2Selected.setVisibility(View.GONE);
				timer.setWeeks(timer.getWeeks().replace("2,", ""));
			} else {
				week2Selected.setVisibility(View.VISIBLE);
				timer.setWeeks(timer.getWeeks() + "2,");
			}
			break;
			
		case R.id.rl_master_newtimer_week_3:
			if (week3Selected.getVisibility() == View.VISIBLE) {
				week3Selected.setVisibility(View.GONE);
				timer.setWeeks(timer.getWeeks().replace("3,", ""));
			} else {
				week3Selected.setVisibility(View.VISIBLE);
				timer.setWeeks(timer.getWeeks() + "3,");
			}
			break;
			
		case R.id.rl_master_newtimer_week_4:
			if (week4Selected.getVisibility() == View.VISIBLE) {
				week4Selected.setVisibility(View.GONE);
				timer.setWeeks(timer.getWeeks().replace("4,", ""));
			} else {
				week4Selected.setVisibility(View.VISIBLE);
				timer.setWeeks(timer.getWeeks() + "4,");
			}
			break;
			
		case R.id.rl_master_newtimer_week_5:
			if (week5Selected.getVisibility() == View.VISIBLE) {
				week5Selected.setVisibility(View.GONE);
				timer.setWeeks(timer.getWeeks().replace("5,", ""));
			} else {
				week5Selected.setVisibility(View.VISIBLE);
				timer.setWeeks(timer.getWeeks() + "5,");
			}
			break;
			
		case R.id.rl_master_newtimer_week_6:
			if (week6Selected.getVisibility() == View.VISIBLE) {
				week6Selected.setVisibility(View.GONE);
				timer.setWeeks(timer.getWeeks().replace("6,", ""));
			} else {
				week6Selected.setVisibility(View.VISIBLE);
				timer.setWeeks(timer.getWeeks() + "6,");
			}
			break;
			
		case R.id.rl_master_newtimer_week_7:
			if (week7Selected.getVisibility() == View.VISIBLE) {
				week7Selected.setVisibility(View.GONE);
				timer.setWeeks(timer.getWeeks().replace("7,", ""));
			} else {
				week7Selected.setVisibility(View.VISIBLE);
				timer.setWeeks(timer.getWeeks() + "7,");
			}
			break;
		}
	}
	
	@Override
	public String getRealName() {
		return "NewTimerWeek";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Clears all seven marks, then shows one for each digit in the weeks string. Example: "1,3,"
	 * splits into "1" and "3" because split drops the trailing empty piece, so marks 1 and 3
	 * appear.
	 */
	void refresh() {
		week1Selected.setVisibility(View.GONE);
		week2Selected.setVisibility(View.GONE);
		week3Selected.setVisibility(View.GONE);
		week4Selected.setVisibility(View.GONE);
		week5Selected.setVisibility(View.GONE);
		week6Selected.setVisibility(View.GONE);
		week7Selected.setVisibility(View.GONE);
		
		// A null timer, a null list or an empty list leaves every mark hidden.
		if (timer == null || timer.getWeeks() == null || timer.getWeeks().isEmpty()) {
			return;
		}
		
		String[] weeks = timer.getWeeks().split(",");
		for (String week : weeks) {
			// Skips empty pieces, such as the first one in ",2,". Any other piece must be an
			// integer or parseInt throws, and numbers outside 1 to 7 match no case and are
			// ignored.
			if (!week.isEmpty()) {
				switch (Integer.parseInt(week)) {
				case 1:
					week1Selected.setVisibility(View.VISIBLE);
					break;
					
				case 2:
					week2Selected.setVisibility(View.VISIBLE);
					break;
					
				case 3:
					week3Selected.setVisibility(View.VISIBLE);
					break;
					
				case 4:
					week4Selected.setVisibility(View.VISIBLE);
					break;
					
				case 5:
					week5Selected.setVisibility(View.VISIBLE);
					break;
					
				case 6:
					week6Selected.setVisibility(View.VISIBLE);
					break;
					
				case 7:
					week7Selected.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		
	}

}
