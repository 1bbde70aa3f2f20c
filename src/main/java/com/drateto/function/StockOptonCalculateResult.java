/*
 * Shows the outcome of a warrant calculation as two titled lists, basic data and risk figures,
 * under an action bar with a back button. The two value arrays arrive in the fragment arguments,
 * or in the saved state after recreation, and onSaveInstanceState writes them back under the same
 * keys. onCreateView inflates the action bar that matches the show mode and builds one section per
 * group name. Each section holds a ListView backed by CalculateResultAdapter, which pairs each
 * value with its title by index. Each ListView is sized to the full height of its rows, once
 * immediately and again 50 ms later.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class StockOptonCalculateResult extends BaseFragment
{
	/**
	 * Keys for both the arguments and the saved state; each array must be no longer than its title
	 * array (8 and 11 entries), because the adapter indexes titles by data position.
	 */
	public static final String TAG_BASIC_DATA = "BasicData";
	public static final String TAG_CACULATE_RESULT = "CalculateResult";
	
    private View actionBar;
    
    /**
     * Entry 0 gets the basic-data list and any later entry gets the result list.
     */
    private String[] groupName =
    {
    	"基本資料", "風險係數"
    };
    
    /**
     * onCreate replaces these initial arrays with the ones from the arguments or the saved state.
     */
    private String[] mBasicData = new String[8];
    private String[] mBasicDataTitle = 
    {
    	"權證名稱", "類型", "標的", "履約價", "行使比", "最後交易日", "到期日", "剩餘日"
    };
    private String[] mCalculateResult = new String[11];
    private String[] mCalculateResultTitle =
    {
    	"理論價", "價內外", "Delta", "Gamma", "Theta", "Vega", "Rho", "有效槓桿", "隱含波動率", "內含價值", "時間價值"
    };

    /**
     * 設定好行高
     */
	private void setListViewHeightBasedOnChildren(ListView listView)
	{
		// Computes the height a fully expanded list needs: each row is measured at most as wide as
		// the list, the heights are summed and the dividers between rows are added. For example, 8
		// rows of 40 px with a 2 px divider give 320 + 7×2 = 334 px.
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		
		if(null == listAdapter )
		{
			// With no adapter there is nothing to measure, so the layout is left unchanged.
			return;
		}

		// Before the list is laid out its width is 0, so this pass can measure rows narrower than
		// they end up; the delayed call in setupGroupContentListView repeats it.
		int desireWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

		for(int i=0; i<listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			// A height spec of 0 is MeasureSpec.UNSPECIFIED, which lets each row report its
			// natural height.
			listItem.measure(desireWidth, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// count - 1 dividers sit between count rows; with zero rows this subtracts one divider
		// height.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount()-1);
		listView.setLayoutParams(params);
		
		listView.requestLayout();
		listView.invalidate();
	}
	
	private void setupActionBar()
	{
        // The custom view replaces the whole bar, and in both modes its back button pops this
        // fragment off the back stack.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBar);
        
		// The IDs looked up here must match the layout onCreateView inflated for the same mode:
		// the normal layout in multiple-window mode, the simple layout otherwise.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
            TextView actionBarTitle = (TextView)actionBar.findViewById(R.id.text);
            Button back = (Button)actionBar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_back_2);
            back.setText("返回");
            
            actionBarTitle.setTextColor(Color.WHITE);
            actionBarTitle.setText("試算結果");
            
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
		}
		else
		{
			DratetoTextView textView = (DratetoTextView)actionBar.findViewById(R.id.actionbar_title);
			// The width-scaled value from UICalculator is passed to setTextSize without a unit, so
			// it is taken in sp.
			textView.setTextSize(UICalculator.getRatioWidth(context, 20));
			textView.setGravity(Gravity.CENTER);
			textView.setText("試算結果");

			DratetoActionBarButton left = (DratetoActionBarButton)actionBar.findViewById(R.id.actionbar_left);
			left.setText(messageProperties.getProperty("BACK", ""));
			left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getFragmentManager().popBackStack();
				}
			});
		}
	}
	
	/**
	 * 設定 Item 裡邊的內容
	 */
    private void setupGroupContentListView(LayoutInflater inflater, ViewGroup container, String[] sectionName)
    {
    	// Each group name becomes one inflated section with a header and a ListView, appended to
    	// container in order.
    	for(int num = 0; num < sectionName.length; num++)
    	{
    		View itemView = inflater.inflate(R.layout.include_smart_choose_stock_item, null);
    		TextView header = (TextView)itemView.findViewById(R.id.stock_item_title);
			int title_size = (int)UICalculator.getRatioWidth(context, 12);
			
    		final ListView listView = (ListView)itemView.findViewById(R.id.stock_item_listview);

    		// 設定 group 名稱
	    	header.setText(sectionName[num]);
	    	// Only on screens of density 1.0 or less does the header get an explicit pixel size
	    	// scaled from screen width; denser screens keep the layout's size.
	    	if(context.getResources().getDisplayMetrics().density <= 1.0f)
	    	{
	    		header.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
	    	}

	    	if(num == 0)
	    	{
    			listView.setAdapter(new CalculateResultAdapter(context, mBasicData, mBasicDataTitle));
	    	}
	    	else
	    	{
	    		listView.setAdapter(new CalculateResultAdapter(context, mCalculateResult, mCalculateResultTitle));
	    	}
	    	
			setListViewHeightBasedOnChildren(listView);	// set ListView height
			listView.setOnItemClickListener(null);		// set ListView listener to null
			listView.setDivider(null);					// set ListView divider to null

			// The section is attached before the delayed resize is posted, so by the time the
			// runnable runs the list has normally been laid out at its real width.
			container.addView(itemView);
			
			// 重新設定高度
			listView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setListViewHeightBasedOnChildren(listView);
				}
			}, 50);
    	}
    	container.invalidate();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		messageProperties = CommonUtility.getMessageProperties(context);
    	configProperties = CommonUtility.getConfigProperties(context);
    	
    	// On a fresh start the arguments must carry both keys; after recreation the arrays come
    	// from the state written by onSaveInstanceState.
    	if(savedInstanceState == null)
    	{
    		Bundle bundle = getArguments();
    		mBasicData = bundle.getStringArray(TAG_BASIC_DATA);
    		mCalculateResult = bundle.getStringArray(TAG_CACULATE_RESULT);
    	}
    	else
    	{
    		mBasicData = savedInstanceState.getStringArray(TAG_BASIC_DATA);
    		mCalculateResult = savedInstanceState.getStringArray(TAG_CACULATE_RESULT);
    	}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		else
			actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		setupActionBar();
		
		View view = inflater.inflate(R.layout.fragment_hot_stock_rank, container, false);

		LinearLayout listContent = (LinearLayout)view.findViewById(R.id.androidcht_ui_popular_stock_warrant_rank_content_list);
		setupGroupContentListView(inflater, listContent, groupName);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved under the same keys onCreate reads back.
		outState.putStringArray(TAG_BASIC_DATA, mBasicData);
		outState.putStringArray(TAG_CACULATE_RESULT, mCalculateResult);
	}
	
	/**
	 * Row i shows title i and value i joined by a full-width colon; a null value appears as the
	 * text null through string concatenation.
	 */
	class CalculateResultAdapter extends BaseAdapter
	{
		private String[] data;
		private String[] title;
		private Context context;
		
		public CalculateResultAdapter(Context context, String[] data, String[] title)
		{
			this.context = context;
			this.data = data;
			this.title = title;
		}
		
		@Override
		public int getCount()
		{
			// The row count follows the data array, so the title array must have at least as many
			// entries.
			return data.length;
		}

		@Override
		public Object getItem(int position)
		{
			return data[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_cht_ui_item1, null);
			TextView textView = (TextView)view.findViewById(R.id.androidcht_ui_listitem1_text);
			ImageView imageView = (ImageView)view.findViewById(R.id.androidcht_ui_listitem1_image);
			// Every row uses the same item layout with its image hidden and blue text at a
			// width-scaled pixel size.
			imageView.setVisibility(View.GONE);
			textView.setText(title[position] + "：" + data[position]);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(StockOptonCalculateResult.this.context, 14));
			textView.setTextColor(Color.BLUE);
			return view;
		}
	}
	
}
