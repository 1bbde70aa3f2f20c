/*
 * Builds a screen listing app version details and a multi-line device and network status block.
 * onCreate loads the inherited messageProperties and the CONTEXT_TEXT_SIZE integer resource, and
 * onCreateView relies on both, so it must run first. onCreateView inflates the system info layout,
 * installs one of two custom action bars depending on CommonInfo.showMode, and fills labelled rows
 * from properties plus CommonInfo and Build values. It then hides rows 10 to 18 and puts the text
 * from getContent into row 19. getContent reads static fields of PhoneInfo, CommonInfo and
 * AppInfo, plus the socket list from the NetworkManager singleton.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.util.Utility;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SystemVersionFrame extends BaseFragment
{
	private final String TAG = "SystemVersionFrame";
	private final boolean DEBUG = false;
	
	/**
	 * Root view inflated in onCreateView and returned as the fragment's view.
	 */
	private View layout_2 = null;
	private View down = null;
	
	private TextView subtitle;
	private TextView item19, item1, item2, item3, item4, item5, item6, item7, item8, item9, subtitle2;
	
	/**
	 * Both are set in onCreateView; back is the view whose click pops the back stack.
	 */
	private View back, actionbar = null;
	
	//integer resource
	private int CONTEXT_TEXT_SIZE;
	
	/**
     * 取得所有的系統參數
     */
    private StringBuffer getContent()
    {
    	// Each entry is a label from messageProperties (empty if the key is missing), then the
    	// value, then a newline, so every entry takes one line.
    	StringBuffer sb = new StringBuffer();

    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM1", ""));
    	sb.append(PhoneInfo.countryIso);	// 國碼
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM2", ""));			
    	sb.append(PhoneInfo.operator);	// SIM卡供應商代碼
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM3", ""));
    	sb.append(PhoneInfo.operatorName);	// 網路供應商
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM4", ""));
    	sb.append(PhoneInfo.phoneType);	// 手機類型
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM5", ""));
    	sb.append(PhoneInfo.networkType);	// 判斷網路類型
    	sb.append("\n");

    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM6", ""));
    	sb.append(PhoneInfo.networkRoaming);	// 是否為行動通訊的漫遊模式
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM7", ""));
    	sb.append(PhoneInfo.imei);
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM8", ""));
    	int osVersion = PhoneInfo.sdkVersionCode;	// 取得手機的SDK版本:int
    	// A version code of 0 prints as nothing rather than "0"; any other value prints as its
    	// digits, for example 28 gives "28".
    	sb.append(osVersion==0?"":osVersion);
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM9", ""));
    	sb.append(PhoneInfo.imsi);
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM10", ""));
    	sb.append(PhoneInfo.bluetooth);		// 手機藍芽設定
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM11", ""));
    	sb.append(PhoneInfo.wifiStatusText);	// 手機Wifi連接狀態
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM12", ""));
    	sb.append(PhoneInfo.airMode);	// 飛航模式
    	sb.append("\n");
    	
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM13", ""));
    	sb.append(PhoneInfo.dataRoaming);	// 漫遊
    	sb.append("\n");

        NetworkManager nm = NetworkManager.getInstance();
        DratetoSocket[] sockets = nm.getAllDratetoSocket();
        // A null array adds no socket lines. Each socket line is written as serverName=value and
        // has no property label.
        if(sockets != null)
        {
        	for(DratetoSocket socket : sockets)
        	{
        		sb.append(socket.serverName);
        		sb.append("=");
        		// 優先使用私有IP, 沒有時改用目前IP
        		String ip = socket.currentPrivateIP;
        		// If both the private and the current IP are null, null is what reaches
        		// getURLLastTwoNumber.
        		if(ip == null)
        		{
        			ip = socket.currentIP;
        		}
        		sb.append(nm.getURLLastTwoNumber(ip));
        		sb.append("\n");
        	}
        }

    	// The socket lines, if any, sit between the ITEM13 and ITEM15 entries.
    	sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM15", ""));
    	sb.append(CommonInfo.prodID);
        sb.append("\n");
        
        sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM16", ""));
        // The time is captured once, when the view is built, and is not refreshed while the screen
        // stays open.
        sb.append(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));	// 目前時間 YYYYMMDDHHmmss
        sb.append("\n");
        
        sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM17", ""));
        // StringBuffer.append would write the text "null" for a null String, so a missing
        // registration ID is shown as empty instead.
        sb.append(AppInfo.fcmRegistrationID==null?"":AppInfo.fcmRegistrationID);
        sb.append("\n");
        
        sb.append(messageProperties.getProperty("PHONE_STATUS_ITEM19", ""));
        sb.append(PhoneInfo.clientIp);
        sb.append("\n");
    	return sb;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be loaded here, because onCreateView reads messageProperties for every label.
		messageProperties = CommonUtility.getMessageProperties(context);
		
		loadRes();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		layout_2 = inflater.inflate(R.layout.fragment_system_info_common,
				container, false);
		down = layout_2.findViewById(R.id.down);
		
		// The item text size comes from the integer resource loaded in loadRes and is scaled to
		// the screen width.
		float adjustSize = UICalculator.getRatioWidth(context,CONTEXT_TEXT_SIZE);
		int screenWidth = (int) UICalculator.getWidth(context);
		
		// Multi-window mode uses a layout whose left button is a plain view with a back drawable.
		// Otherwise a simple bar is used whose left view is cast to DratetoActionBarButton. The
		// two modes also show different title keys.
		if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			back = actionbar.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			TextView title = (TextView)actionbar.findViewById(R.id.text);
			title.setTextColor(Color.WHITE);
			title.setText(messageProperties.getProperty("SYSTEM_VERSION_TITLE", ""));
		}else{
			actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
			back = actionbar.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton)back).setText(messageProperties.getProperty("BACK", ""));
			DratetoTextView title = (DratetoTextView)actionbar.findViewById(R.id.actionbar_title);
			title.setTextSize(UICalculator.getRatioWidth(context,20));
			title.setGravity(Gravity.CENTER);
			title.setText(messageProperties.getProperty("SYSTEM_INFO_TITLE", ""));
		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to whatever was below this fragment on the back stack.
				getFragmentManager().popBackStack();
			}
		});
		
		// With only DISPLAY_SHOW_CUSTOM set, the other action bar options are switched off, so
		// only the custom view shows.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbar);
		
		LinearLayout scrollContentView = (LinearLayout) layout_2.findViewById(R.id.contentView);
		
		subtitle = (TextView) scrollContentView.findViewById(R.id.subTitle);
		scrollContentView.findViewById(R.id.subTitle_layout).setVisibility(View.VISIBLE);
		// A scaled width of 10 is used as the left margin for both subtitles, so they line up.
		int num = (int) UICalculator.getRatioWidth(context, 10);
		// No default is given for this key, unlike most lookups in this class.
		UICalculator.setAutoText(subtitle, messageProperties.getProperty("SYSTEM_VERSION_TITLE"), screenWidth, UICalculator.getRatioWidth(context, 14));
		((LinearLayout.LayoutParams)subtitle.getLayoutParams()).leftMargin = num;
		
		scrollContentView.findViewById(R.id.subTitle2_layout).setVisibility(View.VISIBLE);
		subtitle2 = (TextView) scrollContentView.findViewById(R.id.subTitle2);
		UICalculator.setAutoText(subtitle2, messageProperties.getProperty("PHONE_STATUS_SETTING_TITLE"),
				screenWidth, UICalculator.getRatioWidth(context, 14));
		((LinearLayout.LayoutParams)subtitle2.getLayoutParams()).leftMargin = num;
		
		item1 = (TextView) scrollContentView.findViewById(R.id.system_info_item1);
		// The text passed here is empty, and the real text is set on the next line.
		UICalculator.setAutoText(item1, "", screenWidth, adjustSize);
		item1.setText(messageProperties.getProperty("SYSTEM_VERSION_ITEM1","")+context.getString(R.string.app_name));

		item2 = (TextView) scrollContentView.findViewById(R.id.system_info_item2);
		UICalculator.setAutoText(item2, "", screenWidth, adjustSize);
		item2.setText(messageProperties.getProperty("SYSTEM_VERSION_ITEM2", "")
				+messageProperties.getProperty("SYSTEM_VERSION_ITEM2_CONTENT", "範例軟體"));

		item3 = (TextView) scrollContentView.findViewById(R.id.system_info_item3);
		UICalculator.setAutoText(item3, "", screenWidth, adjustSize);
		item3.setText(messageProperties.getProperty("SYSTEM_VERSION_ITEM3", "")+CommonInfo.getVersionCode());
		
		item4 = (TextView) scrollContentView.findViewById(R.id.system_info_item4);
		UICalculator.setAutoText(item4, "", screenWidth, adjustSize);
		item4.setText(messageProperties.getProperty("SYSTEM_VERSION_ITEM4", "")+CommonInfo.getVersionName());
		
		//系統參數
		item5 = (TextView) scrollContentView.findViewById(R.id.system_info_item5);
		UICalculator.setAutoText(item5, "", screenWidth, adjustSize);
		item5.setText(messageProperties.getProperty("SYSTEM_VERSION_ITEM5", "")+CommonInfo.getSN());
		
		item6 = (TextView) scrollContentView.findViewById(R.id.system_info_item6);
		UICalculator.setAutoText(item6, "", screenWidth, adjustSize);
		item6.setText(messageProperties.getProperty("SYSTEM_VERSION_ITEM6","")+Build.VERSION.RELEASE);
		
		item7 = (TextView) scrollContentView.findViewById(R.id.system_info_item7);
		UICalculator.setAutoText(item7, "", screenWidth, adjustSize);
		// The leading full-width spaces indent rows 7 to 9 under the rows above them.
		item7.setText("　　"+messageProperties.getProperty("SYSTEM_VERSION_ITEM7",""));
		
		item8 = (TextView) scrollContentView.findViewById(R.id.system_info_item8);
		UICalculator.setAutoText(item8, "", screenWidth, adjustSize);
		item8.setText("　　"+messageProperties.getProperty("SYSTEM_VERSION_ITEM8",""));

		item9 = (TextView) scrollContentView.findViewById(R.id.system_info_item9);
		UICalculator.setAutoText(item9, "", screenWidth, adjustSize);
		item9.setText("　　"+messageProperties.getProperty("SYSTEM_VERSION_ITEM9",""));

		// The layout holds more rows than this screen uses; rows 10 to 18 take no space when they
		// are GONE.
		scrollContentView.findViewById(R.id.system_info_item10).setVisibility(View.GONE);
		scrollContentView.findViewById(R.id.system_info_item11).setVisibility(View.GONE);
		scrollContentView.findViewById(R.id.system_info_item12).setVisibility(View.GONE);
		scrollContentView.findViewById(R.id.system_info_item13).setVisibility(View.GONE);
		scrollContentView.findViewById(R.id.system_info_item14).setVisibility(View.GONE);
		scrollContentView.findViewById(R.id.system_info_item15).setVisibility(View.GONE);
		scrollContentView.findViewById(R.id.system_info_item16).setVisibility(View.GONE);
		scrollContentView.findViewById(R.id.system_info_item17).setVisibility(View.GONE);
		scrollContentView.findViewById(R.id.system_info_item18).setVisibility(View.GONE);

		item19 = (TextView) scrollContentView.findViewById(R.id.system_info_item19);
		// Made visible explicitly because this screen relies on it to show the status block.
		item19.setVisibility(View.VISIBLE);
		UICalculator.setAutoText(item19, "", screenWidth, adjustSize);
		// getContent is evaluated once here, so the values reflect their state at view creation.
		item19.setText(getContent());
		
		return layout_2;
	}

	//取得integer資源
	private void loadRes() {
		// Reads activity during onCreate, so activity must already be set by then.
		CONTEXT_TEXT_SIZE = Utility.getResInteger(activity, R.integer.system_version_frame_context_text_size);
	}

}
