/*
 * Hosts a tabbed pager of stock option and warrant pages whose order comes from two parallel
 * property arrays, one of display names and one of codes. onCreate reads those arrays and the last
 * chosen tab from shared preferences. onCreateView then builds the custom action bar, creates one
 * page per recognised code, wires the pager to the tab strip and reselects the saved tab. Every
 * tab change, whether from the strip or at start-up, goes through changeTab. changeTab stores the
 * index and posts a message, so the handler later notifies the page, moves the pager and refreshes
 * the adapter.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class StockOptionV3 extends BaseFragment
{
    public static boolean updateActionBar = true;
	
    private final int HEADER_TITLE_FONT_SIZE = 16;
    private final int HEADER_TITLE_LINE_HEIGHT = 2;

    /**
     * Message code for a page switch; the handler acts only on this code and returns false for any
     * other, leaving it unhandled.
     */
    private final int UPDATE_VIEWPAGE = 1;
    
    // Show TAB index
    private int tabIndex;
    
    // Actionbar
    private TextView actionBarTitle;
    
    private LinearLayout header;
    
    // ViewPager
    private ViewPagerAdapter pagerAdapter;
    private DratetoViewPager viewPager;
    private ArrayList<Fragment> allFragment;
    private ArrayList<String> titles;
    
    private String[] tabNames;
    private String[] tabIDs;
    
    private PagerSlidingTabStrip tabStrip;
    
	/**
	 * The handler is bound to the looper of the thread that creates the fragment, so a switch
	 * requested inside a listener runs after that callback returns rather than within it.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case UPDATE_VIEWPAGE:
                    // arg1 is a pager position indexing allFragment, which instantiateItem keeps
                    // pointing at the page the manager actually shows, so the notice reaches the
                    // live page.
                    Fragment targetFragment = allFragment.get(msg.arg1);
                    // The page is notified through onActivityResult with a fixed request code and
                    // no data, before the pager moves to it.
                    targetFragment.onActivityResult(1500, 0, null);
                    
                    viewPager.setCurrentItem(msg.arg1);
                    // After onDestroyView the adapter is null, so a message delivered then skips
                    // the refresh.
                    if(pagerAdapter != null)
                    	pagerAdapter.notifyDataSetChanged();
                    
                    return true;
			}
			return false;
		}
	});
	
	private View contentView;
	
	private void changeTab(int index)
	{
    	// The index is saved under the same key onCreate reads, so the tab survives recreation;
    	// choosing the third tab stores 2, and the next onCreate restores tabIndex as 2.
    	SharePreferenceManager manager = new SharePreferenceManager(context);
    	manager.loadPreference();
    	manager.putInt("STOCK_OPTION_TAB_INDEX", index);
    	
    	tabIndex = index;

        // obtain takes a pooled message; arg1 carries the index to the handler.
        Message message = Message.obtain();
        message.arg1 = index;
        message.what = UPDATE_VIEWPAGE;
        
        handler.sendMessage(message);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // The two arrays are read as parallel lists: entry i of the names titles the page built
        // for entry i of the codes.
        tabNames = getPropertyArray("MENU_I18_Name2");
        tabIDs = getPropertyArray("MENU_I18_Code2");
        
    	SharePreferenceManager manager = new SharePreferenceManager(context);
    	manager.loadPreference();
    	// When nothing has been saved yet, the default is 0, the first tab.
    	tabIndex = manager.getInt("STOCK_OPTION_TAB_INDEX", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		mainActivity.setBottomMenuEnable(true);
		
        View actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        
        Button left = (Button) actionBar.findViewById(R.id.left);
        left.setBackgroundResource(R.drawable.btn_menu);
        left.setText("選單");
        left.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);
        // The left button opens or closes the side menu through the hosting activity.
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	mainActivity.switchLeftMenu();
            }
        });

        actionBarTitle = (TextView) actionBar.findViewById(R.id.text);
        actionBarTitle.setText(messageProperties.getProperty("STOCK_INFO_TITLE", ""));
        
        // Replaces the bar content with the inflated custom view and hides the home icon and the
        // default background.
        getSupportActionBar().setDisplayShowCustomEnabled(true); 
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null); 
        getSupportActionBar().setCustomView(actionBar);
        
		// Init ContentView.
		contentView = inflater.inflate(R.layout.fragment_stock_option_v3, container, false);

		viewPager = (DratetoViewPager) contentView.findViewById(R.id.viewpager);
		
		// Create ViewPager Content
		
    	allFragment = new ArrayList<Fragment>();
        // Each recognised code adds exactly one page, in code order, and an unmatched code adds
        // none, so page positions line up with tabNames only when every code is one of these five.
        // In multiple-window show mode the three warrant codes use the V3 page classes, otherwise
        // the plain ones.
        for(int i=0;i<tabIDs.length;i++)
        {
	         if(tabIDs[i].equals("SOS"))
	         {
	        	 allFragment.add(new StockOptionSOS());
	         }
	         else if(tabIDs[i].equals("SOT"))
	         {
	        	 allFragment.add(new StockOptionTarget());
	         }
	         else if(tabIDs[i].equals("WARRANT_FILTER"))
	         {
	        	 /**
		 		 * 篩選器
		 		 */
	        	 if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
	        		 allFragment.add(new WarrantFilterV3());
	        	 else
	        		 allFragment.add(new WarrantFilter());
	         }
	         else if(tabIDs[i].equals("WARRANT_HOT"))
	         {
	        	 /**
		 		 * 熱門認購售
		 		 */
	        	 if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
	        		 allFragment.add(new WarrantPopularRankV3());
	        	 else
	        		 allFragment.add(new WarrantPopularRank());
	         }
	         else if(tabIDs[i].equals("WARRANT_CALCULATOR"))
	         {
	        	 /**
		 		 * 試算
		 		 */
	        	 if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
	        		 allFragment.add(new StockOptionCalculatorV3());
	        	 else
	        		 allFragment.add(new StockOptionCalculator());
	         }

        }
        
        // getFragmentManager is the manager this fragment itself belongs to, so the pages are
        // added through it rather than as child fragments.
        pagerAdapter = new ViewPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        
		// Create Tab Set
		titles = new ArrayList<String>();
		// Titles are filled after the adapter is set; until then getPageTitle falls back to an
		// empty string.
		for(int i = 0; i < tabNames.length; i++)
			titles.add(tabNames[i]);
		
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        
        tabStrip.setViewPager(viewPager);
        // Selecting a page, by swipe or by tab tap, goes through changeTab, so the index is saved
        // and the handler refreshes that page.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageSelected(int i)
            {
            	changeTab(i); 
            }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
        });

        // 依據所保留的 Index 選取 Tab 
        changeTab(tabIndex);
        
		// changeTab(tabIndex) above only posts a message, so the pager moves to the saved tab
		// after this method has returned.
		return contentView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// With the list and adapter dropped, getCount reports 0 and the handler skips its adapter
		// refresh; onCreateView rebuilds both.
		allFragment = null;
		pagerAdapter = null;
	}
	
	/**
	 * Supplies pages from allFragment by position and overwrites list entries with the instances
	 * the manager actually returns.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter
    {
        public ViewPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The manager may hand back a page kept from an earlier view; keep the list pointing
            // at the page that is actually shown.
            Object item = super.instantiateItem(container, position);
            // The bounds check keeps a position past the current list from throwing; such a page
            // is still returned, just not recorded.
            if(allFragment != null && position < allFragment.size())
                allFragment.set(position, (Fragment) item);
            return item;
        }

        @Override
        public int getCount()
        {
        	return allFragment != null ? allFragment.size() : 0;
        }

        @Override
        public Fragment getItem(int position)
        {

        	// The manager calls this only when it holds no page for the position, so the fragment
        	// built in onCreateView is used the first time.
        	return allFragment.get(position); 
        }

        
        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles != null ? titles.get(position) : "";
        }
        
        @Override
        public int getItemPosition(Object object)
        {
            // With POSITION_NONE, every notifyDataSetChanged from the handler makes the pager drop
            // and re-instantiate each page, which is why instantiateItem resyncs allFragment.
            return POSITION_NONE; // reload all fragment
        }
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
}
