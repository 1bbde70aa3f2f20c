/*
 * Builds a settings screen that lists the push-message types held by the PushConfigure singleton,
 * with one on/off switch per configurable type and a master offline-push switch in the action bar.
 * onCreate calls init, which copies each item into the parallel arrays of PushItems, and
 * onCreateView then reads those arrays to build the rows, so init must run first. Row switches and
 * row taps change only the local open flags. The master switch enables or disables the row
 * switches and stores its own status at once. The Back button and the back key both call
 * saveOfflinePushConfigure, which copies the flags back into PushConfigure, stores them locally
 * and sends the encoded selection before the fragment is popped.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import java.math.BigInteger;
import java.util.Iterator;

public class PushMessageSetting extends BaseFragment{
	
	private static final String TAG="PushMessageSetting";
	private static boolean DEBUG;
	
	private String functionName;
	private String functionID;
	
	private View actionbar=null;
	private View back, title, btnRight;
	private LinearLayout layout_2;
	private LinearLayout actionBarRightLayout;
	private ListView listView;
	
	private PushConfigure pushConfigure;
	
	private PushItems pushItems;
	/**
	 * Parallel arrays indexed by the item's position in PushConfigure's collection; that same
	 * index becomes the view id and tag prefix of the item's row and switch.
	 */
	private class PushItems{
		public int count;
		public String[] name;
		public String[] type;
		public boolean[] open;
		public boolean[] canSetting;
		
		public void init(int count){
			this.count=count;
			this.type=new String[count];
			this.name=new String[count];
			this.open=new boolean[count];
			this.canSetting=new boolean[count];
		}
	}
	
	/**
	 * Sizes the arrays from getPushItemSize and then fills them in iterator order, so it assumes
	 * the iterator yields exactly that many items; any extra item would index past the arrays.
	 */
	public void init(){
		
		if(DEBUG)Log.d(TAG,"init");
		
		pushConfigure=PushConfigure.getInstance();
		this.pushItems=new PushItems();
		this.pushItems.init(pushConfigure.getPushItemSize());
		
		int i=0;
		Iterator<PushConfigure.PushItem> iterator=pushConfigure.getAllPushItem().iterator();
		while(iterator.hasNext()){
			PushConfigure.PushItem item=iterator.next();
			this.pushItems.type[i]=item.type;
			this.pushItems.name[i]=item.name;
			this.pushItems.open[i]=item.open;
			this.pushItems.canSetting[i]=item.canSetting;
			i++;
			
			if(DEBUG)Log.d(TAG, "i:"+i+"_item.name:"+item.name+"_item.type:"+item.type+"_item.open:"+item.open);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageProperties = CommonUtility.getMessageProperties(context);
		configProperties = CommonUtility.getConfigProperties(context);
		
		// arguments comes from BaseFragment; functionName becomes the action bar title and
		// functionID is only logged.
		Bundle arg = arguments;
		this.functionName=arg.getString("functionName");		
		this.functionID=arg.getString("functionID");
		
		if(DEBUG)Log.d(TAG,"functionName:"+this.functionName+"_functionID:"+this.functionID);
		
		init();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.actionbar = inflater.inflate(R.layout.actionbar_alert_condition_setting, container, false);
		
		this.back=(DratetoActionBarButton) this.actionbar.findViewById(R.id.actionbar_left);
		((DratetoActionBarButton)back).setText(messageProperties.getProperty("BACK",""));
		
		this.title=(DratetoTextView)this.actionbar.findViewById(R.id.actionbar_title);
		((DratetoTextView)this.title).setTextSize(UICalculator.getRatioWidth(context, 20));
		((DratetoTextView)this.title).setGravity(Gravity.CENTER);
		((DratetoTextView)this.title).setText(functionName);
		
		this.actionBarRightLayout=(LinearLayout) actionbar.findViewById(R.id.linearLayoutRight);
		// The master switch reads pushConfigure, which init set in onCreate.
		createSwitchButton(this.actionBarRightLayout);
		
		this.back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DEBUG)Log.d(TAG, messageProperties.getProperty("BACK",""));
				
				// Saving before popBackStack sends the command while the fragment and its context
				// are still attached.
				saveOfflinePushConfigure();
				
				getFragmentManager().popBackStack();
			}
		});
		
		

		// 16: show the custom view only
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(this.actionbar);
		
		
		
		this.layout_2=new LinearLayout(context);
		this.layout_2.setOrientation(LinearLayout.VERTICAL);
		
		this.layout_2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ScrollView sv=new ScrollView(context);
		sv.addView(ll);
		
		LinearLayout.LayoutParams param1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		param1.leftMargin=10;
		
		LinearLayout ll0=new LinearLayout(context);
		ll0.setBackgroundColor(0xff1a2125);
		
		TextView tv0=new TextView(context);
		tv0.setTextColor(0xffa3aeb2);
		
		UICalculator.setAutoText(tv0, this.messageProperties.getProperty("PUSH_MESSAGE_SETTING_SUBTITLE"), (int)UICalculator.getWidth(context), UICalculator.getRatioWidth(context, 14));
		
		// A margin of 10 units scaled to the screen width, shared by both header labels.
		int border=(int)UICalculator.getRatioWidth(context, 10);
		
		LinearLayout.LayoutParams param0=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param0.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		// Both header labels have weight 1, so they split the header row's spare width evenly.
		param0.weight=1.0f;
		param0.leftMargin=border;
		
		ll0.addView(tv0, param0);
		
		TextView tv1=new TextView(context);
		tv1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv1.setTextColor(0xffa3aeb2);
		
		UICalculator.setAutoText(tv1, this.messageProperties.getProperty("PUSH_MESSAGE_SETTING_SWITCH"), (int)UICalculator.getWidth(context), UICalculator.getRatioWidth(context, 14));
		
		LinearLayout.LayoutParams param2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param2.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		param2.weight=1.0f;
		param2.rightMargin=border;
		param2.leftMargin=border;
		
		ll0.addView(tv1, param2);
		
		this.layout_2.addView(ll0);
		
		LinearLayout.LayoutParams param4=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param4.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		param4.rightMargin=10;
		
		// Only items with canSetting get a row. Index i is used as both the row's and the switch's
		// id, and the row's tag is i plus "itemLayout" (item 2 gives "2itemLayout"), which lets
		// createSwitchButton find the row again by index.
		for(int i=0;i<this.pushItems.count;i++){
			if(true==this.pushItems.canSetting[i]){
				LinearLayout ll1=new LinearLayout(context);
				ll1.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView tv=new TextView(context);
				tv.setTextColor(0xffffffff);
				
				UICalculator.setAutoText(tv, pushItems.name[i], (int)UICalculator.getWidth(context), UICalculator.getRatioWidth(context, 18));
				
				// param2 is reused here, so the item name gets the same weight and margins as the
				// header's right label.
				ll1.addView(tv, param2);
				ll1.setTag(i+"itemLayout");
				
				SwitchButton sb=new SwitchButton(context);
				sb.createLayout();
				sb.setId(i);
				sb.setTag("switchButton");
				ll1.setId(i);
				
				if(true==this.pushItems.open[i]){
					sb.switchON();
				}else{
					sb.switchOFF();
				}
				
				// Row switches can be operated only while the master offline-push setting is on.
				boolean enable=pushConfigure.openOfflinePush();
				sb.setenable(enable);
				
				setListener(enable, sb, ll1);
				
				ll1.addView(sb, param4);
				
				View viewLine=new View(context);
				viewLine.setBackgroundColor(Color.LTGRAY);
				
				// Each row is 56 units tall, scaled by width, and is followed by a one-pixel grey
				// divider.
				ll.addView(ll1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)UICalculator.getRatioWidth(context,56)));
				ll.addView(viewLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
			}
		}
		this.layout_2.setBackgroundColor(0xff000000);
		this.layout_2.addView(sv);
		
		return this.layout_2;
	}
	
	/**
	 * Wires or unwires a row's listeners to match the master switch. The switch listener flips
	 * open[id] on each change instead of copying isChecked. The row click only drives the switch
	 * toward the opposite of open[id] and leaves the array update to the switch listener.
	 */
	private void setListener(boolean enable, SwitchButton sb, LinearLayout ll){
		if(true==enable){
			sb.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
				
				@Override
				public void onSwitchChanged(boolean isChecked) {

					// The switch id was set to the item index in onCreateView, so it addresses the
					// right slot in the arrays.
					int id=sb.getId();
					if(true==pushItems.canSetting[id]){
						pushItems.open[id]=!pushItems.open[id];
					}
				}
			});
			
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int id=v.getId();
					// The clicked view is the row, so searching it by tag finds only that row's
					// switch.
					SwitchButton sb = (SwitchButton)v.findViewWithTag("switchButton");
					if(true==pushItems.canSetting[id]){
						if(true==pushItems.open[id]){
							sb.switchOFF();
						}else{
							sb.switchON();
						}
					}
				}
			});
			
		}else{
			// With both listeners cleared, neither a tap on the row nor a toggle of the switch
			// changes the flags.
			sb.setOnCheckedChangeListener(null);
			ll.setOnClickListener(null);
		}
	}
	
	/**
	 * Creates the action-bar master switch. It starts in the state that openOfflinePush returns.
	 */
	private void createSwitchButton(LinearLayout linearLayoutRight){
		
		LinearLayout ll=new LinearLayout(this.context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		SwitchButton sb=new SwitchButton(this.context);
		sb.setTitleSize(true);
		sb.createLayout();
		
		boolean enable=pushConfigure.openOfflinePush();
		if(true==enable){
			sb.switchON();
		}else{
			sb.switchOFF();
		}
		
		sb.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
			
			@Override
			public void onSwitchChanged(boolean isChecked) {

				// Walks the same canSetting indexes that onCreateView used, so each tag lookup
				// finds a row that was built. layout_2 is already set because the listener can
				// only fire after onCreateView has returned.
				for(int i=0;i<pushItems.count;i++){
					if(true==pushItems.canSetting[i]){
						LinearLayout oneItemLayout=(LinearLayout) layout_2.findViewWithTag(i+"itemLayout");
						
						SwitchButton sb=(SwitchButton)oneItemLayout.findViewWithTag("switchButton");
						sb.setenable(isChecked);
						
						setListener(isChecked, sb, oneItemLayout);
					}
				}
				// Unlike the row flags, the master status is applied and stored immediately as
				// "true" or "false", without waiting for Back.
				pushConfigure.setOfflinePushStatus(isChecked);
				DBUtility.saveData(context, "offlinePushStatus", isChecked?"true":"false");
			}
		});
		
		linearLayoutRight.addView(sb);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(DEBUG)Log.d(TAG, "KEYCODE_BACK");
			
			saveOfflinePushConfigure();
			
			getFragmentManager().popBackStack();
		}
		return true;
	}
	
	/**
	 * Encodes the selection as a flag digit followed by the decimal sum of 2 raised to each open
	 * type. For example, with the master on and types 1 and 3 open, status is 2+8=10 and data is
	 * "110". With the master off and nothing open, data is "00". Each type must parse as a
	 * non-negative integer, or parseInt or pow throws.
	 */
	private void saveOfflinePushConfigure(){
		PushConfigure pushConfigure=PushConfigure.getInstance();
		//the string format of the information sent to server
		//the first character, 1 stands for on, 0 stands for off
		//the other characters, the sum of 2 to the power of each opened type
		String bits="0";
		BigInteger status=new BigInteger("0");
		BigInteger power2=new BigInteger("2");
		
		String trunOn="";
		for(int i=0;i<this.pushItems.count;i++){
			if(true==this.pushItems.canSetting[i]){
				if(true==this.pushItems.open[i]){
					status=status.add(power2.pow(Integer.parseInt(this.pushItems.type[i])));
				}
				// Records every configurable item, open or not, as "type,Y;" or "type,N;", for
				// example "1,Y;2,N;3,Y;".
				trunOn+=this.pushItems.type[i]+","+(this.pushItems.open[i]?"Y":"N")+";";
				
				// Writes the flag back by position, relying on getPushItem(i) matching the
				// iteration order used in init.
				pushConfigure.getPushItem(i).open=this.pushItems.open[i];
			}
		}
		
		if(true==pushConfigure.openOfflinePush())bits="1";
		
		// The flag digit and the decimal sum are joined with no separator, so the receiver must
		// take the first character as the flag.
		String data=bits+status.toString();
		
		if(DEBUG)Log.d(TAG, "trunOn:"+trunOn);
		DBUtility.saveData(context, "pushMessageStatus", trunOn);
		
		Utility.sendSetupPushCommand(context,data);
		ToastUtility.showNormalToast(context, messageProperties.getProperty("PUSH_MESSAGE_SETTING_COMPLETE")).show();
	}
}
