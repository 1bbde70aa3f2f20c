/*
 * Binds search results (SpPdasn2sid2Detail rows) to list rows for one of two tabs. It keeps
 * separate left and right lists, and the isLefTab flag decides which one getCount, getItem and
 * getView read. Every data setter also sets that flag, so the tab named by the most recent setter
 * is the one shown. getView binds the code and name, shows an arrow when the config asks for it,
 * and on a row tap records the code and passes an STKItem to the static listener, or dismisses the
 * popup when no listener is set.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 搜尋Adapter
 * 
 */
public class SpeedOrderSearchItemAdapter extends BaseAdapter
{
    private final boolean DEBUG = false;
    private final String TAG = "SearchItemAdapter";
    
	private final String PROGRESS_BAR_BG_COLOR = "#77000000";
	private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
	public final int ALL_DATA = 0;
	public final int LEFT_DATA = 1;
	public final int RIGHT_DATA = 2;
	
    private Activity activity;
    private IFunction function;
    private Bundle config;
    private int codeColumnWidth;
    private int nameColumnWidth;
    private int iconWidth;
    private int height;
    private SpPdasn2sid2 searchData;
    private ArrayList<SpPdasn2sid2Detail> leftData;
    private ArrayList<SpPdasn2sid2Detail> rightData;
    /**
     * The listener is static, so one listener set through setListener is shared by every instance
     * of this adapter until it is replaced or cleared after a tap.
     */
    private static CommonSearchInterface listener;
	/**
	 * True means the left list backs the rows; false means the right list does.
	 */
	private boolean isLefTab;
	private FrameLayout progressBar;
    private Properties messageProperties;
    
    private int count = 0;
    private boolean havedata = false;
    private Handler handle = new Handler();
    private Runnable changePopupUI = new Runnable() {
    	
		@Override
		public void run() {
			if(count == 4 && !havedata){
				count = 0;
				ToastUtility.showMessage(activity, messageProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
			}else if(!havedata || count == 4 && havedata){
        		DratetoPopwindow.getSpeedOrderInterrelated(activity, function, config, listener, null);
        		havedata = true;
        		count = 0;        		
        	}
		}
	};
	
	/**
	 * Column widths follow the same split as the recent-items list: six 5-unit gaps are removed, a
	 * quarter goes to the code, 30 units go to the icon and the rest goes to the name.
	 */
	public SpeedOrderSearchItemAdapter(Activity activity, IFunction function, Bundle config) {
        this.activity = activity;
        this.function = function;
        this.config = config;

        int tmpWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
        height = (int) UICalculator.getRatioWidth(activity, 48);

        codeColumnWidth = tmpWidth / 4;
        iconWidth = (int) UICalculator.getRatioWidth(activity, 30);
        nameColumnWidth = tmpWidth - codeColumnWidth - iconWidth;
        isLefTab = true;
        // The message properties are loaded once and then used for the interrelated button label
        // and for toast texts.
        messageProperties = CommonUtility.getMessageProperties(activity);
    }

	private void sendQueryTelegram(String productNo, String querycode, String marketType){
		int packet = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSpPdasn2sid2("A", productNo, marketType, "1", "100"), new ICallback() {
			@Override
			public void callbackTimeout() {
				count++;
				if(!havedata && count == 4){
					handle.post(changePopupUI);
				}
               	ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			}
			
			@Override
			public void callback(TelegramData data) {
				count++;
				if (data.gatewayCode == 0 && data.peterCode == 0) {
					SpPdasn2sid2Interrelated interrelatedObj = null;
					
					try{
						if(marketType.equals("B")){
							interrelatedObj = ParserTelegram.parseSpPdasn2sid2IterrelatedOption(new String(data.content));							
						}else{
							interrelatedObj = ParserTelegram.parseSpPdasn2sid2Iterrelated(new String(data.content), true);							
						}
					}catch(Exception e){
						e.getStackTrace();
					}
					
					if(interrelatedObj != null){
						if(interrelatedObj.dataArray != null && interrelatedObj.dataArray.size() > 0){
							if(count == 4){
								havedata = true;
							}
							handle.post(changePopupUI);
						}					
					}
				}else{
	                ToastUtility.showMessage(activity, data.message);
				}
				if(!havedata && count == 4){
					handle.post(changePopupUI);
				}
			}
		});
		if (packet < 0) {
			ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, packet));
		}
	}
	
	private ArrayList<SpPdasn2sid2Detail> setData(ArrayList<SpPdasn2sid2Detail> targetData, ArrayList<SpPdasn2sid2Detail> incomeData){
		// An empty or null target is replaced by a new list before the copy loop. The
		// returned list may therefore differ from the one passed in, so callers here store the
		// return value.
		if(targetData == null || targetData.size() == 0){
			targetData = new ArrayList<SpPdasn2sid2Detail>();
		}
		
		// incomeData must not be null; both callers check for null and empty first. A non-empty
		// target is appended to, so repeated calls accumulate rows: 3 existing plus 2 incoming
		// gives 5. If the target is the same list stored by setContentData, that list is changed
		// as well.
		int size = incomeData.size();
		for(int i=0; i<size; i++){
			targetData.add(incomeData.get(i));
		}
		return targetData;
	}
	
	/**
	 * Because the field is static, this replaces the listener for all instances at once.
	 */
	public static void setListener(CommonSearchInterface temp){
		listener = temp;
	} 

	/**
	 * Returns the object from the last setContentData call, even when its dataArray was null and
	 * no tab list was updated.
	 */
	public SpPdasn2sid2 getContentData() {
		return searchData;
	}

	@Override
	public int getCount() {
		// Only the active tab's list is counted; a tab whose list was never set reports 0 rows.
		if(isLefTab){
			return leftData != null ? leftData.size() : 0;
		}else{
			return rightData != null ? rightData.size() : 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Reads from the same list getCount counted, so positions stay consistent only while
		// isLefTab is unchanged between the two calls.
		if(isLefTab){
			return leftData.get(position);
		}else{
			return rightData.get(position);
		}
	}
	
	public ArrayList<SpPdasn2sid2Detail> getLeftData(){
		return leftData;
	}

	public ArrayList<SpPdasn2sid2Detail> getRightData(){
		return rightData;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SearchViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);
			convertView.getLayoutParams().height = height;

			progressBar = (FrameLayout)convertView.findViewById(R.id.progress_bar_layout);
			progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));	
			// The spinner is sized as a square of 36 ratio units on both sides.
			progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
			progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
            
			viewHolder.addButton = (ImageView) convertView.findViewById(R.id.add_custom);
			viewHolder.addButton.getLayoutParams().width = iconWidth;
			viewHolder.addButton.getLayoutParams().height = iconWidth;

			viewHolder.codeText = (TextView) convertView.findViewById(R.id.code);
			viewHolder.codeText.getLayoutParams().width = codeColumnWidth;
			viewHolder.codeText.getLayoutParams().height = height;
			viewHolder.codeText.setGravity(Gravity.CENTER_VERTICAL);

			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.nameText.getLayoutParams().width = nameColumnWidth;
			viewHolder.nameText.getLayoutParams().height = height;
			viewHolder.nameText.setGravity(Gravity.CENTER_VERTICAL);
			
			viewHolder.interrelatedButton = (DratetoButton) convertView.findViewById(R.id.interrelated);
			// The button height is 12 units plus twice 10 units; at one pixel per unit that is 32
			// px.
			final int buttonHeight = (int) (UICalculator.getRatioWidth(activity, 12) + (UICalculator.getRatioWidth(activity, 10) * 2));
			viewHolder.interrelatedButton.getLayoutParams().height = buttonHeight;
			viewHolder.interrelatedButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
			viewHolder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			viewHolder.interrelatedButton.setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);
			// getProperty returns null when the key is missing, and setText would then be given
			// null.
			viewHolder.interrelatedButton.setText(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));
			
			viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchViewHolder) convertView.getTag();
		}
		
		// 避免設定文字時，View錯亂
		viewHolder.addButton.setBackgroundResource(0);
		viewHolder.codeText.setText("");
		viewHolder.nameText.setText("");
		viewHolder.interrelatedButton.setVisibility(View.GONE);

		if(((SpPdasn2sid2Detail)getItem(position)).marketType != null &&
				(((SpPdasn2sid2Detail)getItem(position)).marketType.equals("01")
						|| ((SpPdasn2sid2Detail)getItem(position)).marketType.equals("02")
						|| ((SpPdasn2sid2Detail)getItem(position)).marketType.equals("ZZ"))){
			viewHolder.interrelatedButton.setVisibility(View.VISIBLE);
		}

		// Bundle.getBoolean returns false for an absent key, so the arrow is handled only when the
		// caller set FromInvestAdd to true.
		if(config.getBoolean("FromInvestAdd")){
			viewHolder.arrowIcon.setVisibility(View.VISIBLE);
			if((((SpPdasn2sid2Detail)getItem(position)).Type != null) && (((SpPdasn2sid2Detail)getItem(position)).Type.equals("ZZ"))){
				// INVISIBLE rather than GONE keeps the arrow's space, so "ZZ" rows stay aligned
				// with the others.
				viewHolder.arrowIcon.setVisibility(View.INVISIBLE);
			}
		}
		
		// 加入至自選的Button
		viewHolder.addButton.setBackgroundResource(R.drawable.btn_add);
		// The icon keeps its drawable but is hidden. INVISIBLE still takes up iconWidth, so the
		// name column does not shift.
		viewHolder.addButton.setVisibility(View.INVISIBLE);
			
		UICalculator.setAutoText(viewHolder.codeText, ((SpPdasn2sid2Detail)getItem(position)).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
		UICalculator.setAutoText(viewHolder.nameText, ((SpPdasn2sid2Detail)getItem(position)).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
		
		// Each row gets a content description built from "Column" plus the item name, or plus the
		// position when the name is null.
		if(((SpPdasn2sid2Detail)getItem(position)).name != null){
			convertView.setContentDescription("Column"+((SpPdasn2sid2Detail)getItem(position)).name);
		}else{
			convertView.setContentDescription("Column"+position);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	// The code is recorded on every tap, before the listener is checked.
            	CommonUtility.userRecord(activity, ((SpPdasn2sid2Detail)getItem(position)).code);
            	if(SpeedOrderSearchItemAdapter.listener != null){
            		// Only the code, name and market type are copied into the STKItem; the full
            		// detail object is passed alongside it.
            		STKItem item = new STKItem();
					item.code = ((SpPdasn2sid2Detail)getItem(position)).code;
					item.name = ((SpPdasn2sid2Detail)getItem(position)).name;
					item.marketType = ((SpPdasn2sid2Detail)getItem(position)).marketType;  
					// When onStkItem returns true the shared listener is dropped, so later taps in
					// any instance dismiss the popup instead.
					if(listener.onStkItem(item, (SpPdasn2sid2Detail)getItem(position), position)){
						listener = null;
					}
            	}else{
            		DratetoPopwindow.dismissPopup();
            	}
			}
		});
		
		viewHolder.interrelatedButton.setVisibility(View.INVISIBLE);
		
		return convertView;
	}

	/**
	 * The tab flag is set even when temp or its dataArray is null. In that case the previous list
	 * for that tab stays in place, and the chosen list is stored by reference.
	 */
	public void setContentData(SpPdasn2sid2 temp, boolean isLeftTab){
		searchData = temp;
		isLefTab = isLeftTab;
		if(searchData != null && searchData.dataArray != null){
			if(isLefTab){
				leftData = searchData.dataArray;
			}else{
				rightData = searchData.dataArray;
			}
		}
	}

	/**
	 * The tab flag changes even when false is returned. A null or empty target leaves both lists
	 * untouched; otherwise the rows are appended to the chosen tab through setData.
	 */
	public boolean setContentItemData(ArrayList<SpPdasn2sid2Detail> target, boolean isLeftTab){
		isLefTab = isLeftTab;
		if(target == null || target.size() == 0){
			return false;
		}else{
			if(isLefTab){
				leftData = setData(leftData, target);
			}else{
				rightData = setData(rightData, target);
			}
		}
		return true;
	}
	
	/**
	 * Only switches which list the rows read from; the caller has to refresh the list view for the
	 * change to show.
	 */
	public void setIsLeftTab(boolean value){
		isLefTab = value;
	}

	/**
	 * Replaces the left list by reference and also sets the active tab, which may be the right
	 * one.
	 */
	public void setLeftData(ArrayList<SpPdasn2sid2Detail> temp, boolean isLeftTab){
		leftData = temp;
		isLefTab = isLeftTab;
	}
	
	public void setRightData(ArrayList<SpPdasn2sid2Detail> temp, boolean isLeftTab){
		rightData = temp;
		isLefTab = isLeftTab;
	}
	
    /**
     * Caches a row's child views, including the interrelated button and the arrow, so recycled
     * rows skip findViewById.
     */
    private class SearchViewHolder
    {
        ImageView addButton;
        TextView codeText;
        TextView nameText;
		DratetoButton interrelatedButton;
		ImageView arrowIcon;
		
        public SearchViewHolder() {
            super();
        }
    }
}
