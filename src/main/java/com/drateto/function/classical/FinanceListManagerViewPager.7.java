package com.drateto.function.classical;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {

	//--- UI ---
	protected int columnWidth;
	protected float dataRowHeight;
	protected float alertPicSize;
	protected float screenWidth;
	protected float textSize;
	protected Handler mainHandler;

	private Bundle mPosition;
	Bundle mCustomGroupName;

	String [] mGidArray;
	private Bundle  mCustomItemData;
	private Handler callBackCustomListHandler;
	String myStocks;
	String gid;
	private String fullGstks;
	private String [] mPositionList;
	String[] eachGroupName;
	private SoundPlayV3 mSoundPlay;
	protected ArrayList<STKItem> stockItems;

	protected class ViewAlertHolder {
		DratetoTextView alertTitle;
		DratetoTextView alertContent;
		DratetoTextView alertAction;
	}
	protected class CustomAdapter extends BaseExpandableListAdapter {
		private int pageIndex = 0;
		private ArrayList<STKItem> customAdapterItemData;
		private ClassicalFinanceInterface classicalFinanceInterface;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ArrayList<Bundle> data;
			Bundle tmp = AppInfo.info.getBundle("PUSH_DATA");
			// Unlike getChildrenCount, this does not check PUSH_DATA for null, so it is only
			// reached once getChildrenCount has found a non-null list for this group.
			data = tmp.getParcelableArrayList(mPositionList[groupPosition]);
			if (data == null)
				return null;

			return data.get(childPosition);
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			final Bundle data = (Bundle)getChild(groupPosition, childPosition);

			final ViewAlertHolder holderAlert;

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_alert_v2, parent, false);
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);

				holderAlert = new ViewAlertHolder();

				holderAlert.alertTitle = (DratetoTextView)convertView.findViewById(R.id.text_alert_name);
				holderAlert.alertTitle.setGravity(Gravity.CENTER);
				holderAlert.alertTitle.setTextSize(textSize);
				holderAlert.alertTitle.setTextColor(0xff801280);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holderAlert.alertTitle.getLayoutParams();
				// Title and delete icon share 1.25 columns: with columnWidth 100 and alertPicSize
				// 30, the title gets 95 px.
				lp.width = (int)(1.25*columnWidth - alertPicSize);
				lp.height = (int)dataRowHeight;
				holderAlert.alertTitle.setLayoutParams(lp);

				lp = (RelativeLayout.LayoutParams)convertView.findViewById(R.id.ic_alert_delete).getLayoutParams();
				lp.width = (int)alertPicSize;
				lp.height = (int)alertPicSize;
				((ImageView)convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(lp);

				holderAlert.alertContent = (DratetoTextView)convertView.findViewById(R.id.text_alert_status);
				holderAlert.alertContent.setGravity(Gravity.LEFT);
				holderAlert.alertContent.setTextSize(textSize);
				holderAlert.alertContent.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				LinearLayout.LayoutParams lpContent = (LinearLayout.LayoutParams)holderAlert.alertContent.getLayoutParams();
				lpContent.width = (int)(2.75*columnWidth);
				lpContent.height = (int)dataRowHeight;
				holderAlert.alertContent.setLayoutParams(lpContent);

				holderAlert.alertAction = (DratetoTextView)convertView.findViewById(R.id.text_alert_date);
				holderAlert.alertAction.setGravity(Gravity.LEFT);
				holderAlert.alertAction.setTextSize(textSize);
				holderAlert.alertAction.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				// This reads alertContent's params again, not alertAction's, so the two views
				// share one LayoutParams object, 2.75 columns wide.
				lpContent = (LinearLayout.LayoutParams)holderAlert.alertContent.getLayoutParams();
				lpContent.width = (int)(2.75*columnWidth);
				lpContent.height = (int)dataRowHeight;
				holderAlert.alertAction.setLayoutParams(lpContent);

				convertView.setLayoutParams(new AbsListView.LayoutParams((int)screenWidth, (int)dataRowHeight));
				convertView.setTag(holderAlert);
			} else {
				holderAlert = (ViewAlertHolder)convertView.getTag();
			}

			// The tag "group_child" lets message handlers and other code identify which alert a
			// reused row is showing.
			holderAlert.alertTitle.setTag(Integer.toString(groupPosition) + "_" + Integer.toString(childPosition));
			holderAlert.alertContent.setTag(Integer.toString(groupPosition) + "_" + Integer.toString(childPosition));

			// Rows are reused, so the old text is cleared first; a null child leaves the row
			// blank.
			holderAlert.alertTitle.setText("");
			holderAlert.alertTitle.postInvalidate();
			holderAlert.alertContent.setText("");
			holderAlert.alertContent.postInvalidate();
			if (data != null) {
				holderAlert.alertTitle.setText(Utility.getCATName(activity,data.getString("TYPE")));
				holderAlert.alertTitle.postInvalidate();
				convertView.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
				convertView.findViewById(R.id.alert_name_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						// what 5 marks a tap on the alert name and what 13 a tap on the message;
						// arg1 and arg2 carry the group and child indexes.
						msg.what = 5;
						msg.arg1 = groupPosition;
						msg.arg2 = childPosition;
						mainHandler.sendMessage(msg);
					}
				});
				convertView.findViewById(R.id.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
				holderAlert.alertContent.setText(String.format("%s",data.getString("MESSAGE")));
				holderAlert.alertAction.setText(String.format("%s/%s %s:%s:%s",
						data.getString("MONTH"),
						data.getString("DAY"),
						data.getString("HOUR"),
						data.getString("MINUTE"),
						data.getString("SECOND")));
				convertView.findViewById(R.id.text_alert).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg  = new Message();
						msg.what = 13;
						msg.arg1 = groupPosition;
						msg.arg2 = childPosition;
						mainHandler.sendMessage(msg);
					}
				});
				holderAlert.alertContent.postInvalidate();
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			// Children only exist in custom mode with no myStocks; in every other mode each group
			// reports zero alerts even when PUSH_DATA holds data for it.
			if (settings.getBoolean("Custom", false) && myStocks == null) {
				Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
				if(pushData != null){
					ArrayList<Bundle> group_data = pushData.getParcelableArrayList(mPositionList[groupPosition]);
					if(group_data != null){
						count = group_data.size();
					}
				}
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if(settings.getBoolean("Custom", false) && myStocks == null){
				try {
					// In custom mode groups come from mCustomItemData keyed by the code at that
					// position, so mPositionList and mCustomItemData must stay in step; a missing
					// key yields null, not a blank item.
					return (mCustomItemData == null) ? new STKItem() : mCustomItemData.getParcelable(mPositionList[groupPosition]);
				} catch (Exception e) {
					e.printStackTrace();
					return new STKItem();
				}
			}else{
				try {
					// A bad index is caught and replaced by an empty STKItem, so the list draws a
					// blank row rather than crashing.
					return (customAdapterItemData == null) ? new STKItem() : customAdapterItemData.get(groupPosition);
				} catch (Exception e) {
					e.printStackTrace();
					return new STKItem();
				}
			}
		}

		@Override
		public int getGroupCount() {
			int size = 0;
			if (settings.getBoolean("Custom", false) && myStocks == null) {
				// Bundle.size() counts every key, so the group count equals the number of
				// parcelables held in mCustomItemData.
				size = (mCustomItemData == null) ? 0 : mCustomItemData.size();
			} else {
				size = (customAdapterItemData ==null) ? 0 : customAdapterItemData.size();
			}
			return size;
		}

	}

	class OnSTKLongClickListener implements View.OnLongClickListener {

		STKItem item;
		ImageView imageView;
		private int groupPosition;
		private String gsn = "";

		public OnSTKLongClickListener(STKItem item, ImageView imageView, int groupPosition)
		{
			this.item = item;
			this.imageView = imageView;
			this.groupPosition = groupPosition;
		}

		@Override
		public boolean onLongClick(View v) {
			// A value of "N" turns the submenu off, yet returning true still consumes the long
			// click so no normal click follows.
			if(properties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")){
				return true;
			}
			DratetoPopwindow.getCommonMenu(activity, item, function, settings);
			DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {

				@Override
				public void onClickCallBack(String action, int position) {
					if(action.equals("CUSTOM_DELETE"))
					{
						// The deleted stock is rebuilt out of the group's code list, and every
						// kept code is followed by a comma, so removing the only stock gives an
						// empty string.
						String []	gstksAry = CustomStockUtilityV3.getStockCodeArray(activity,gid);
						StringBuilder builderGSTKS = new StringBuilder("");
						for(String s:gstksAry)
						{
							if (!s.equals(item.code))
							{
								builderGSTKS.append(s).append(",");
							}
						}
						String newGSTKS = CustomStockUtilityV3.editSTK(activity, gid, builderGSTKS.toString());

						function.showProgressDialog();
						gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
						StringBuilder groupNames = new StringBuilder();
						if(eachGroupName != null){
							for(String group : eachGroupName){
								groupNames.append(group).append("@");
							}
						}else{
							groupNames.append("");
						}

						// The group-name part is used only when the resource flag is on and the
						// app is not in trade mode; the names are joined with a trailing "@" each.
						fullGstks = Utility.getTrueGstks(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade, newGSTKS, groupNames.toString());

						// A non-null result from the trade layer replaces both the string sent to
						// the server and the string handed to the callback.
						String tempFullGstks=TradeImpl.other.getFullGstks(fullGstks);
						if(tempFullGstks!=null){
							fullGstks=tempFullGstks;
							newGSTKS=tempFullGstks;
						}

						// An empty list is still sent; it is only reported through
						// CustomSimpleException along with the stored custom data.
						if(newGSTKS != null && newGSTKS.equals("")){
							CustomSimpleException.uncaughtException(new Exception("Custom Empty : FinanceListManagerViewPager"), CustomStockUtilityV2.getCustomNameData() + "," + CustomStockUtilityV3.getCustomStockData(activity).CustomListData);
						}

						// The gsn made just above travels both in the telegram and in the
						// callback, so the reply handler can match this request.
						PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, gsn, fullGstks, CustomStockUtilityV3.getDelStock(activity, gid, item.code)),
								new SetGSTKSCallback(newGSTKS, gsn,item));
					}
					else
					{
						// In custom mode the item list is rebuilt in mPositionList order from
						// mCustomItemData so that positions line up with groupPosition; otherwise
						// stockItems is passed as it stands.
						if(settings.getBoolean("Custom")){
							ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
							for(String s : mPositionList)
							{
								STKItem stkItem = mCustomItemData.getParcelable(s);
								stkItems.add(stkItem);
							}
							Utility.CommonMenuAction(activity, gid,  action,groupPosition, settings, mPositionList, mCustomItemData, stkItems, function, item,imageView);
						}else{
							Utility.CommonMenuAction(activity, gid,  action,groupPosition, settings, mPositionList, mCustomItemData, stockItems, function, item,imageView);
						}
					}
				}
			});
			return true;
		}
	}

	public class SetGSTKSCallback implements ICallback{
		private String gsn;
		private String gstks;
		private STKItem item;

		public SetGSTKSCallback(String gstks, String gsn, STKItem item)
		{
			this.gstks = gstks;
			this.gsn = gsn;
			this.item = item;
		}

		@Override
		public void callback(TelegramData telegramData) {

			// Only a result with both peterCode and gatewayCode equal to 0 is handled; any other
			// result leaves the progress dialog open and sends no message, and only
			// callbackTimeout dismisses it.
			if(telegramData.peterCode == 0 && telegramData.gatewayCode == 0){
				if(settings.getBoolean("Custom") && myStocks == null) {
					// mPosition maps a stock code to its index in mPositionList; if the code has
					// no entry, getInt returns 0 and the first group's item is muted instead.
					STKItem selectItem = mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)]);
					selectItem.soundOn = false;
					if (mSoundPlay != null)
						mSoundPlay.updateData(mPosition.getInt(item.code), selectItem);
				}
				String [] data = { item.name, gstks, gid};

				Message msg = new Message();
				// Message 102 carries {name, new list, gid} in obj and the request's gsn in the
				// data bundle.
				msg.what = 102;
				msg.obj = data;

				Bundle bundle = new Bundle();
				bundle.putString("GSN", gsn);
				msg.setData(bundle);

				callBackCustomListHandler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout() {
			function.dismissProgressDialog();
			DialogUtility.showSimpleAlertDialog(activity, getLanguageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
		}
	}

	protected class ViewPagerAdapter extends PagerAdapter{
		private ArrayList<View> view;

		public ViewPagerAdapter(ArrayList<View> v){
			view =v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			if(view == null){
				return 0;
			}else{
				return view.size();
			}

		}
		@Override
		public CharSequence getPageTitle(int position) {
			return Integer.toString(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Index 0 puts the page at the bottom of the container's child order.
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, as instantiateItem returns the view it adds.
			return arg0 == arg1;
		}

	}

	private class AdapterTitle extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children are indexed into mGidArray, so it must hold at least as many entries as
			// getChildrenCount returns.
			return mCustomGroupName.getString(mGidArray[childPosition]);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = activity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);

				((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
				((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)dataRowHeight));
			}
			((TextView)convertView.findViewWithTag("Text")).setText((String)getChild(groupPosition, childPosition));

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always five children, matching the entries read from mGidArray.
			return 5;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {

			if(convertView == null){
				convertView = activity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);

				((TextView)convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
				((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
				((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)dataRowHeight));
			}

			((TextView)convertView.findViewWithTag("Text")).setText(getLanguageProperties(activity).getProperty("CUSTOM_TITLE_MENU"));

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
