/*
 * Hosts a two-tab pager of SelfEditManagerFragment pages under a custom action bar whose left
 * button pops the fragment back stack. onCreateView inflates the action bar and the tab-and-pager
 * layout and creates the empty page list. onActivityCreated then posts a message. The handler
 * fills that list with one page per count, pairs each page with a title from titleName, installs a
 * SelfEditAdapter on the pager and binds the tabs to it.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class SelfEditFram extends BaseFragment{

	private static String TAG = SelfEditFram.class.getSimpleName();
	
	private final boolean DEBUG = false;
	
	private RelativeLayout topRightBtn;
	private View actionBar;
	private View layout_2;
	private String[] titleName;
	private TextView framTitle;
	private Button backBtn;
	private DratetoViewPager viewPager;
	private SelfEditAdapter adapter;
	private SlidingTabLayout tabs;
	
	/**
	 * Number of pages built by the handler; onCreateView resets it to 2, matching the two titles
	 * in titleName.
	 */
	private int mPageCount = 2;
	private ArrayList<Fragment> views;
	private ArrayList<String> titles;
	
	private final int HANDLER_SET_FRAGMENT = 1;
	/**
	 * HANDLER_SET_FRAGMENT rebuilds the pages; any other message is left unhandled by returning
	 * false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			switch (arg0.what) {
			case HANDLER_SET_FRAGMENT:
				
				// Clearing first keeps a repeated message from appending a second pair of pages to
				// the same list.
				views.clear();
				for(int i = 0; i < mPageCount;i++) {
					views.add(new SelfEditManagerFragment());
				}
				
				titles = new ArrayList<String>();
				for(int i = 0; i < titleName.length; i++) {
					titles.add(titleName[i]);
				}
				
				// The child fragment manager is used because the pages are nested inside this
				// fragment.
				adapter = new SelfEditAdapter(getChildFragmentManager() ,views, titles);
				
				viewPager.setAdapter(adapter);
				
				// Tabs are bound after the adapter is set so they can read the page count and
				// titles from it.
				tabs.setViewPager(viewPager);
				
				return true;
			default:
				return false;
			}
		}
	});
	
	private DratetoButton editGroupBtn;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Posted rather than handled here, so the pages are built after this call returns; views,
		// titleName, viewPager and tabs must already exist from onCreateView.
		handler.sendEmptyMessage(HANDLER_SET_FRAGMENT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageProps = CommonUtility.getMessageProperties(ownerActivity);
		configProps = CommonUtility.getConfigProperties(ownerActivity);
		
		titleName = new String[]{"自選一", "自選二"};
		
		actionBar = inflater.inflate(R.layout.easy_homepage_actionbar_layout, container, false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBar);
		
		backBtn = (Button)actionBar.findViewById(R.id.easy_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		framTitle = (TextView)actionBar.findViewById(R.id.easy_action_center_title);
		// The title gets one third of the screen width and a size scaled from 18 by getRatioWidth.
		UICalculator.setAutoText(framTitle,"自選管理", (int) UICalculator.getWidth(ownerActivity) / 3, (int)UICalculator.getRatioWidth(ownerActivity, 18));
		
		topRightBtn = (RelativeLayout)actionBar.findViewById(R.id.easy_right);
		topRightBtn.setVisibility(View.INVISIBLE);
		
		editGroupBtn = (DratetoButton) actionBar.findViewById(R.id.edit_group_rightbtn);
		editGroupBtn.setVisibility(View.VISIBLE);
		
		editGroupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		layout_2 = inflater.inflate(R.layout.easy_selfpage_main_layout, container, false);
		tabs = (SlidingTabLayout) layout_2.findViewById(R.id.easytabs_self);
		tabs.setTabViewTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
		tabs.setTabViewPadding((int)UICalculator.getRatioWidth(ownerActivity, 16),(int)UICalculator.getRatioWidth(ownerActivity, 4),(int) UICalculator.getRatioWidth(ownerActivity, 16),(int) UICalculator.getRatioWidth(ownerActivity, 4));
		ViewGroup.LayoutParams params = tabs.getLayoutParams();
		// Tab strip height scales with screen width, like the text size and padding above.
		params.height = (int) UICalculator.getRatioWidth(ownerActivity, 30);
		tabs.setLayoutParams(params);
		
		viewPager = (DratetoViewPager) layout_2.findViewById(R.id.viewpagerCenter_self);
		
		mPageCount = 2;
		// Must exist before the handler runs, since the handler clears and fills this list.
		views = new ArrayList<Fragment>();

		return layout_2;
	}
	
	private class SelfEditAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> view;
		private ArrayList<String> title;
		private FragmentManager fmt;
		
		public SelfEditAdapter(FragmentManager fmt, ArrayList<Fragment> view, ArrayList<String> title) {
			super(fmt);
			this.fmt = fmt;
			this.view = view;
			this.title = title;
		}
		
		@Override
		public int getCount() {
			// The count comes from the title list, so pages and titles must stay the same length;
			// with two titles it reports 2.
			if(view == null) return 0;
			return title.size();
		}
		
        /**
         * 取出目前選取的頁
         */
        public BaseFragment getCurrentFragment(int index) {
            // Builds the tag FragmentPagerAdapter gives an attached page from a view id and the
            // index, and returns the fragment under that tag, or null when none is attached.
            BaseFragment baseFrag = (BaseFragment) fmt.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);

            return baseFrag;
        }

		@Override
		public Fragment getItem(int pos) {
			return view.get(pos);
		}
        
		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

	}	

}
