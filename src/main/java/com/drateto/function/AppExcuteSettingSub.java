/*
 * Lets the user pick one sub-item under the menu named by the MenuCode argument from a
 * single-choice list, and stores that choice in shared preferences. onCreateView fills mGidArray
 * (codes in list order) and itemName (code to display name) from the source chosen by MenuCode,
 * then sets the starting selection before it builds the action bar and the list. ItemAdapter draws
 * one row per code and checks the row whose code equals mAppExcuteSelected. A row click changes
 * that field and posts a message to the handler, which redraws the list, while drawing the checked
 * row posts its name for the sub-title. mOriginalAppExcuteSelected holds the value at open or at
 * the last good save, so the back button can ask before dropping a change.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class AppExcuteSettingSub extends BaseFragment
{
	/**
	 * Root view built in initLayout and returned from onCreateView.
	 */
	private View layout_2 = null;
	
	private ListView listView = null;
	private Button btnRight = null;
	private Button back = null;
	private View actionbar = null;
	
	/**
	 * Current selection, as one of the codes in mGidArray.
	 */
	private String mAppExcuteSelected=null;
	/**
	 * Baseline that isModify compares against; reset only by onCreateView and by a save that
	 * succeeds.
	 */
	private String mOriginalAppExcuteSelected=null;
	
	private ItemAdapter itemAdapter;
	/**
	 * Item codes in display order; the adapter's row count, and the keys into itemName.
	 */
	private String[] mGidArray;
	
	/**
	 * Maps each code to the text shown for it in the row and in the sub-title.
	 */
	private Bundle itemName = null;
    private TextView title = null;
    private TextView titleItemName = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// MenuCode picks where the codes and names come from; each comparison ignores case.
		String tmpstr = configArgs.getString("MenuCode");
		if(tmpstr.equalsIgnoreCase("MENU_I2") || tmpstr.equalsIgnoreCase("C_MENU_5"))
		{
			
			this.itemName = new Bundle();
	    	
			String[] marketName = null;
			String[] marketCode = null;
			
			// The China product reads codes and names from properties with empty defaults; other
			// products take them from getMarketMenuInfo, whose element 0 holds codes and element 1
			// names.
			if(CommonInfo.productType == CommonInfo.VERSION_CHINA)
			{
				marketCode = configProps.getProperty("CN_Code", "").split(",");
				marketName = configProps.getProperty("CN_Name", "").split(",");
			}
			else
			{
				String[] data = Utility.getMarketMenuInfo(ownerActivity);
				marketName = data[1].split(",");
				marketCode = data[0].split(",");
			}
			

			// Pairs each code with the name at the same index, e.g. codes "A,B" and names "X,Y"
			// give A to X and B to Y; a repeated code keeps the later name.
			for (int i = 0; i < marketName.length; i++) 
			{
				itemName.putString(marketCode[i], marketName[i]);
			}
			
			mGidArray = marketCode;
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I3"))
		{
			// Custom-list menus take the names table and the code list for all list types from
			// CustomStockUtilityV2 rather than from properties.
			itemName = CustomStockUtilityV2.getListNameTable(ownerActivity, EnumSet.CustomListType.ALL);
			ArrayList<String> temp= CustomStockUtilityV2.getGidArray(ownerActivity, EnumSet.CustomListType.ALL);
			this.mGidArray = temp.toArray(new String[temp.size()]);	
			
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I6"))
		{	
			itemName = new Bundle();
			String[] data = configProps.getProperty("INTERNATIONAL_Name").split(",");
			mGidArray = configProps.getProperty("INTERNATIONAL_Code").split(",");
			for(int j=0;j<data.length;j++){
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I7"))
		{
			itemName = new Bundle();
			mGidArray = configProps.getProperty("NEWS_Code").split(",");
			String[] data = configProps.getProperty("NEWS_Name").split(",");
			for(int j=0;j<data.length;j++){
				itemName.putString(mGidArray[j], data[j]);
			}	
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I9"))
		{
			String[] data;
			itemName = new Bundle();
	        // RDX builds read a different pair of property keys for this menu.
	        String id = CommonInfo.isRDX() ? "AFTER_HOUR_DATA_MENU_NAME" : "MARKET_DETAIL_MENU_Name";
	        String gid = CommonInfo.isRDX() ? "AFTER_HOUR_DATA_MENU_Code" : "MARKET_DETAIL_MENU_Code";
	        
	        data = configProps.getProperty(id).split(",");
	        mGidArray = configProps.getProperty(gid).split(",");
	        
			for(int j=0;j<data.length;j++)
			{
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I25"))
		{	
			itemName = new Bundle();
			String[] data = configProps.getProperty("SMART_ITEM_MENU").split(",");
			mGidArray = configProps.getProperty("SMART_ITEM_CODE").split(",");
			for(int j=0;j<data.length;j++){
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I15"))
		{
			String[] data;
			itemName = new Bundle();
	        // As for MENU_I9, RDX switches which property keys supply the names and codes.
	        String id = CommonInfo.isRDX() ? "MENU_NSW_Name" : "MENU_I15_Name";
	        String gid = CommonInfo.isRDX() ? "MENU_NSW_Code" : "MENU_I15_Code";
	        
	        data = configProps.getProperty(id).split(",");
	        mGidArray = configProps.getProperty(gid).split(",");
	        
			for(int j=0;j<data.length;j++)
			{
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I18"))
		{	
			itemName = new Bundle();
			String[] data = configProps.getProperty("MENU_I18_Name2").split(",");
			mGidArray = configProps.getProperty("MENU_I18_Code2").split(",");
			for(int j=0;j<data.length;j++){
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I22"))
		{	
			itemName = new Bundle();
			String[] data = configProps.getProperty("MENU_I22_Name").split(",");
			mGidArray = configProps.getProperty("MENU_I22_Code").split(",");
			for(int j=0;j<data.length;j++){
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("MENU_I30"))
		{	
			itemName = new Bundle();
			String[] data = configProps.getProperty("Mail_Center_Name").split(",");
			mGidArray = configProps.getProperty("Mail_Center_Code").split(",");
			for(int j=0;j<data.length;j++){
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("C_MENU_3"))
		{	
			itemName = new Bundle();
			// Unlike most branches, this one falls back to empty property values rather than null.
			mGidArray = configProps.getProperty("HOT_Code", "").split(",");
			String[] data = configProps.getProperty("HOT_Name", "").split(",");
			for(int j=0;j<data.length;j++)
			{
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("C_MENU_4"))
		{	
			itemName = new Bundle();
			mGidArray = configProps.getProperty("MESSAGE_Code").split(",");
			String[] data = configProps.getProperty("MESSAGE_Name").split(",");
			for(int j=0;j<data.length;j++)
			{
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		else if(tmpstr.equalsIgnoreCase("C_MENU_2"))
		{	
			itemName = new Bundle();
			mGidArray = configProps.getProperty("CHARATERISTIC_Code").split(",");
			String[] data = configProps.getProperty("CHARATERISTIC_Name").split(",");
			for(int j=0;j<data.length;j++)
			{
				itemName.putString(mGidArray[j], data[j]);
			}
		}
		
		// IsSame "Y" restores the stored selection; any other value starts from the first code.
		boolean isSameAll = configArgs.getString("IsSame").equalsIgnoreCase("Y");
		
		mAppExcuteSelected=null;
		if(true==isSameAll)
		{
			SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
			manager.loadPreference();
			// The key carries prodID and uniqueID, so each product and id keeps its own choice;
			// save writes the same key.
			mAppExcuteSelected=manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID,"");
			if(mAppExcuteSelected==null || mAppExcuteSelected.isEmpty())
			{
				// With nothing stored, the first code is selected and written at once, so the
				// preference exists even if the user leaves without saving.
				mAppExcuteSelected=mGidArray[0];
				manager.putString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, mAppExcuteSelected);
			}
		}
		else
		{
			// Without IsSame the stored value is ignored and the first code is always the start.
			mAppExcuteSelected=mGidArray[0];
		}
		// Taken after the start value is settled, so a fresh screen reports no change.
		mOriginalAppExcuteSelected=mAppExcuteSelected;
		
		// initLayout creates itemAdapter and titleItemName, both of which the handler uses, so it
		// must run before any message is handled.
		initActionBar(inflater, container);
		initLayout(inflater, container);
		return layout_2;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	
	 /**
	  * Row child views cached in the row's tag so recycled rows skip findViewById.
	  */
	 private class ViewHolderEdit {
		 DratetoCheckBox checkBox;
		 LinearLayout itemLayout;
		 ImageView arrowImage;
	 }
    
    private class ItemAdapter extends BaseAdapter 
    { 
        @Override
        public int getCount() { 
            return mGidArray.length; 
        }
 
        @Override
        public Object getItem(int position) { 
            return mGidArray[position];
        }
 
        @Override
        public long getItemId(int position) { 
            return position; 
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolderEdit hEdit;
        	
        	// A new row is inflated only when no recycled view is given; its height is the ratio
        	// width of 48.
        	if(convertView == null)
        	{
	        	hEdit = new ViewHolderEdit();
    	
    	        LayoutInflater inflater = ownerActivity.getLayoutInflater();
    	        convertView = inflater.inflate(R.layout.item_app_excute_setting, parent, false);
    	        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(ownerActivity, 48)));
    	        
    	        hEdit.itemLayout = (LinearLayout)convertView.findViewById(R.id.quoteV3Item); 
    	        
    	        hEdit.checkBox = (DratetoCheckBox)convertView.findViewById(R.id.itemName);
    	        hEdit.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 18));
    	        
    	        hEdit.arrowImage = (ImageView)convertView.findViewById(R.id.itemGoToNextFragmentArrow);
    	        // The arrow is a square a third of the row height.
    	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(UICalculator.getRatioWidth(ownerActivity,  48)/3), (int)(UICalculator.getRatioWidth(ownerActivity,  48)/3));
    	        params.rightMargin= 10;
    	        hEdit.arrowImage.setLayoutParams(params);

    	        
    	        convertView.setTag(hEdit);
        	}
        	else
        	{
        		hEdit = (ViewHolderEdit) convertView.getTag();
        	}
        	
        	// Rows here never lead to another screen, so the arrow is hidden on every bind.
        	hEdit.arrowImage.setVisibility(ImageView.INVISIBLE);
        	
        	
        	// Only the selected row posts its name for the sub-title, shown as "(name)"; this
        	// happens on every bind of that row, not just once.
        	if(mGidArray[position].equals(mAppExcuteSelected))
        	{         		
				Message msg = new Message();
				msg.what = HANDLER_UPDATE_TITLE;
				msg.obj = itemName.getString(mGidArray[position]);
				handler.sendMessage(msg);
				
        		hEdit.checkBox.setChecked(true);
        	}
        	else
        	{
        		hEdit.checkBox.setChecked(false);
        	}
        	
        	hEdit.checkBox.setText(itemName.getString(mGidArray[position]));
        	// Listeners are set again on each bind because a recycled row would otherwise keep the
        	// position of the item it showed before.
        	hEdit.checkBox.setOnClickListener( new View.OnClickListener() 
        	{
                @Override
                public void onClick(View v) {
                	
                	// The click only changes the field; the redraw the handler triggers moves the
                	// check mark, since getView recomputes every row's state.
                	mAppExcuteSelected=mGidArray[position];
					Message msg = new Message();
					msg.what = HANDLER_UPDATE_DATA;
					handler.sendMessage(msg);
                	
                }
            });
        	
        	// The whole row reacts like the check box, with the same effect.
        	hEdit.itemLayout.setOnClickListener( new View.OnClickListener() 
        	{
                @Override
                public void onClick(View v) {
                	
                	mAppExcuteSelected=mGidArray[position];
					Message msg = new Message();
					msg.what = HANDLER_UPDATE_DATA;
					handler.sendMessage(msg);
                	
                }
            });
        	
        	//skin
            if(position % 2 == 0) {
        		convertView.findViewById(R.id.quoteV3Item).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            } else {
            	convertView.findViewById(R.id.quoteV3Item).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
            }

            return convertView; 
        }
        
    }
    
    /**
     * Builds the custom action bar with a back button, a title and a Finish button, and installs
     * it on the activity's action bar.
     */
    private void initActionBar(LayoutInflater inflater, ViewGroup container) {
    	// initial back button on left
    	actionbar = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
    	back = (Button)actionbar.findViewById(R.id.left);
    	back.setBackgroundResource(R.drawable.btn_back_2);
    	back.setText("返回");
    	
    	//title
        title = (TextView)actionbar.findViewById(R.id.text);
        
      //initial finishButton
		btnRight = (Button) actionbar.findViewById(R.id.right);
		btnRight.setText(messageProps.getProperty("FINISH", "完成"));
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finish saves and stays on this screen.
				save();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an unsaved change the dialog's yes saves then leaves, while no and cancel
				// both leave without saving; with no change back leaves directly.
				if (isModify()) {
					DialogUtility.showTwoButtonAlertDialog(ownerActivity, messageProps.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", 
							""), messageProps.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							save();
							getFragmentManager().popBackStack();
						}
					}, messageProps.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getFragmentManager().popBackStack();
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							getFragmentManager().popBackStack();
						}
					}).show();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		
        title.setText(messageProps.getProperty("APP_EXCUTE_SETTING_TITLE", ""));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);
	}
    
    /**
     * Inflates the list page, attaches the adapter and sets up the header and the sub-title view.
     */
    private void initLayout(LayoutInflater inflater, ViewGroup containe) 
    {
    	//應用程式執行
    	layout_2 = inflater.inflate(R.layout.fragment_app_excute_setting, containe, false);
    	layout_2.setBackgroundColor(Color.BLACK);
    	this.listView = (ListView) layout_2.findViewById(R.id.add_excute__listview);
    	itemAdapter = new ItemAdapter();
		listView.setAdapter(itemAdapter);
		
		TextView addlist_2 = (TextView) layout_2.findViewById(R.id.title_0);
		addlist_2.setHeight((int) UICalculator.getRatioWidth(ownerActivity, 48));
		// The header shows the MenuName argument, sized to the screen width.
		UICalculator.setAutoText(addlist_2, configArgs.getString("MenuName"), (int)UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 18));
		
		titleItemName = (TextView) layout_2.findViewById(R.id.title_1);
		titleItemName.setTextColor(0xff01abfb);//HEX色碼轉換為10進位寫法 => #01ABFB轉會為-16667653
		// The sub-title starts empty and is filled by HANDLER_UPDATE_TITLE once the selected row
		// is drawn.
		UICalculator.setAutoText(titleItemName, "", (int)UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 18));
		
		layout_2.setBackgroundColor(Color.BLACK);
    }
    
    /**
     * Message codes the handler switches on.
     */
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_UPDATE_TITLE = 1;
    /**
     * Built with a callback when the fragment is created, so messages run on that thread's looper,
     * after the current bind or click returns.
     */
    private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case HANDLER_UPDATE_DATA:
					
					itemAdapter.notifyDataSetChanged();
					
					break;
				case HANDLER_UPDATE_TITLE:
					
					titleItemName.setText("("+(String)msg.obj+")");
					
					break;
			}
			// Returning false lets the Handler's own handleMessage run too.
			return false;
		}
	});

    /**
     * TextUtils.equals treats two nulls as equal, so a null baseline and null selection count as
     * unchanged.
     */
    private boolean isModify()
    {
    	return !TextUtils.equals(mOriginalAppExcuteSelected, mAppExcuteSelected);
    }
    
    /**
     * Writes the menu code and the selection under keys tied to prodID and uniqueID; only the
     * selection write is checked, and the baseline moves only when it succeeds, so a failed save
     * still counts as modified.
     */
    private void save()
    {
    	SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
		//存進主選單
		manager.loadPreference();
		manager.putString("APP_EXCUTE_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, configArgs.getString("MenuCode"));
		if(true==manager.putStringCallBack("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, mAppExcuteSelected))
		{
	         mOriginalAppExcuteSelected=mAppExcuteSelected;
	         ToastUtility.showMessage(ownerActivity, messageProps.getProperty("APP_EXCUTE_SETTING_SUCCESS"));
		}
		else
		{
			ToastUtility.showMessage(ownerActivity, messageProps.getProperty("APP_EXCUTE_SETTING_ERROR"));
		}
		
		
		// The owner function gets a SystemSettingCustom event whether the save succeeded or
		// failed.
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "SystemSettingCustom");
		this.ownerFunction.doFunctionEvent(bundle);
    }
}
