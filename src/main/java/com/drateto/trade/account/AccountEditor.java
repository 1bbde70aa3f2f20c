/*
 * Shows the trading users of the shared user group as a list with one delete checkbox per row,
 * lets the first row stay fixed while the others are reordered by dragging, and offers adding
 * accounts through either a function event or a login dialog. On Finish or Back, checked users are
 * removed from the group, the push subscription text is rebuilt and published, the stored account
 * sequence may be pruned, and the remaining users after the first are saved to SQLite. The
 * adapter's row array and the group's user list are kept index-aligned by the drag handler, and
 * updateSQLlite relies on that. onCreate must run before onCreateView because the adapter reads
 * group and accInfo.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.TouchInterceptor;

import java.util.ArrayList;
import java.util.List;

public class AccountEditor extends BaseFragment implements ITPView {
	
	private String PID 						= "";
	protected String uniqueId 				= "";
	private TouchInterceptor list;
	private UserGroup group;
	protected AccountRowAdapter rowAdapter;
	protected Button addButton;
	protected ViewGroup rootView;
	protected TPLibAdapter libAdapter;
	protected ACCInfo accInfo;

	/**
	 * The Handler is created with the fragment, so it is bound to the looper of the thread that
	 * built it. The rebuild and redraw below run on that thread, not on the caller of
	 * startRefreshView.
	 */
	public Handler NotifyAccountItemList = new Handler()
	{
        @Override
        public void handleMessage(Message mm)
        {
        	// Re-reads the group before notifying, so users added or removed elsewhere appear in
        	// the rows.
        	rowAdapter.update();
        	rowAdapter.notifyDataSetChanged();
        	list.postInvalidate();
        };
	};
	
	public void startRefreshView()
	{
		NotifyAccountItemList.sendEmptyMessage(0);
	}
	
	public class AccountRowAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Index of the row hidden while it is dragged. CLEAN is negative, so it never equals a
		 * real position.
		 */
		private int mHideIndex = CLEAN;
		private static final int CLEAN = -100;
		private AccountEditorRowData[] datas;
		private UserInfo[] ui;

		private int getUserCount()
		{
			return ui.length;
		}
		
		private int getAccountCount()
		{
			return ui.length;
		}

		private AccountEditorRowData[] getRowList()
		{
			// The row array has one entry per user, in the group's order, so row i describes group
			// user i.
			AccountEditorRowData[] rowDatas = new AccountEditorRowData[getAccountCount()];
			
			for (int i = 0; i < getAccountCount(); i++) {
				
				// For login types 5 and 6, each row shows the user's first account as BID-AC. This
				// needs every user to have at least one account, because get(0) throws on an empty
				// list.
				if(accInfo.getLoginType()==6||accInfo.getLoginType()==5)
				{
					UserDetailInfo account = ui[i].getAllAccountList().get(0);
					rowDatas[i] = new AccountEditorRowData(ui[i].getName(), account.getBID()+ "-" + account.getAC(), false, ui[i].isLogin());
				}
				else
				{
					// Other login types go through createRowData, which subclasses may override.
					rowDatas[i] = createRowData(ui[i], i,ui.length);
				}
			}

			return rowDatas;
		}

		/**
		 * Copies the group's users into an array at construction. Later group changes show only
		 * after update().
		 */
		public AccountRowAdapter() {
			inflater = activity.getLayoutInflater();
			
            List<UserInfo> ul = group.getAllUserList();
            ui = new UserInfo[ul.size()];
            
            for( int i=0; i<ul.size(); i++ )
            	ui[i] = ul.get(i);
            				
			datas = getRowList();
		}
		
		public void cleanHideIndex() {
			mHideIndex = CLEAN;
		}

		public int getCount() {
			return datas.length;
		}

		public AccountEditorRowData getItem(int position) {
			return datas[position];
		}
		
		public AccountEditorRowData[] getList() {
			return datas;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			CheckBox checkBox;
			TextView accountNumber;
			TextView accountName;
			if (convertView == null) {
				convertView = (ViewGroup) inflater.inflate(R.layout.account_editor_row, null);

				checkBox = (CheckBox) convertView.findViewById(R.id.account_editor_row_cheack_box);
				accountNumber = (TextView) convertView.findViewById(R.id.account_editor_row_number);
				accountName = (TextView) convertView.findViewById(R.id.account_editor_row_name);
				accountNumber.setTextColor(Color.WHITE);
				accountName.setTextColor(Color.WHITE);

				TouchInterceptorRowWrapper accountEditRowWrapper = new TouchInterceptorRowWrapper();
				accountEditRowWrapper.init(accountNumber, accountName, checkBox);
				convertView.setTag(accountEditRowWrapper);
			}
			else 
			{
				final TouchInterceptorRowWrapper accountEditRowWrapper = (TouchInterceptorRowWrapper) convertView.getTag();
				accountName = accountEditRowWrapper.getAccountName();
				accountNumber = accountEditRowWrapper.getAccountNumber();
				checkBox = accountEditRowWrapper.getCheckBox();
			}


			UICalculator.getAutoTextSize(accountNumber, accInfo.getHIDE_PERSONAL_ID()?TPUtil.getShowPersonalUID(datas[position].getNumber()):datas[position].getNumber(), (int)(UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 18));
			UICalculator.getAutoTextSize(accountName, datas[position].getName(), (int)(UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 18));
			AccountUtility.setCustomTypeface(activity, accountName);

			// Detaches the listener from the recycled view before setting the state. Otherwise the
			// old listener would write this row's state into the data of the position the view
			// showed before.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(datas[position].isCheck());
			// Checkbox changes are stored only in the row data. Nothing is removed until
			// updateSQLlite reads them.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					datas[position].setIsCheck(isChecked);

				}
			});

			// Keeps the drop target invisible while a drag is in progress. The drop listener
			// clears the index again.
			if (mHideIndex == position)
				convertView.setVisibility(View.INVISIBLE);
			else
				convertView.setVisibility(View.VISIBLE);
			
			// Row 0 cannot be checked or dragged, and its drag icon is hidden. This matches the
			// drag listener ignoring position 0 and updateSQLlite starting at index 1.
			if(position == 0) {
				checkBox.setEnabled(false);
				convertView.findViewById(android.R.id.icon).setVisibility(View.GONE);
				convertView.setEnabled(false);
			} else {
				checkBox.setEnabled(true);
				convertView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
				convertView.setEnabled(true);
			}
			
			return convertView;
		}

		public void setHideIndex(int hideIndex) {
			mHideIndex = hideIndex;
		}
		
		public void update()
		{
			// Same rebuild as the constructor. The new array replaces the old one, so any unsaved
			// check marks are lost.
			List<UserInfo> ul = group.getAllUserList();
			ui = new UserInfo[ul.size()];
			
			for( int i=0; i<ul.size(); i++ )
				ui[i] = ul.get(i);
			
			datas = getRowList();
		}
	}
	
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public class TouchInterceptorRowWrapper {
		private CheckBox checkBox;
		private TextView accountNumber;
		private TextView accountName;

		private void setAccountName(TextView accountName) {
			this.accountName = accountName;
		}
		private void setAccountNumber(TextView accountNumber) {
			this.accountNumber = accountNumber;
		}
		private void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}
		public TextView getAccountName() {
			return accountName;
		}
		public TextView getAccountNumber() {
			return accountNumber;
		}
		public CheckBox getCheckBox() {
			return checkBox;
		}
		public void init(TextView accountNumber, TextView accountName, CheckBox checkBox) {
			setAccountNumber(accountNumber);
			setAccountName(accountName);
			setCheckBox(checkBox);
		}
		
	}
	
	/**
	 * A row's display values plus its delete mark. isCheck starts false for every row that
	 * getRowList builds.
	 */
	public class AccountEditorRowData {
		private boolean isCheck = false;
		private boolean isLogin = false;
		private String number;
		private String name;
		
		public AccountEditorRowData(String name,String number, boolean isCheck, boolean isLogin) {
			this.name = name;
			this.number = number;
			this.isCheck = isCheck;
			this.isLogin = isLogin;
		}

		public String getName() {
			return name;
		}

		public String getNumber() {
			return number;
		}

		public boolean isCheck() {
			return isCheck;
		}
		
		public boolean isLogin() {
			return isLogin;
		}

		public void setIsCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}
	}
	
	
	private boolean MatchUserAcc(int firstKey, String strTY)
	{
		boolean bRet = false;	
		// Key 0 through 7 selects one of the group's account lists. A match compares TYPE, BID and
		// AC joined with no separator to the whole entry, and stops at the first hit.
		List<UserDetailInfo> ulTotal = group.getTotalAccountList(firstKey);
		for( int i=0; i<ulTotal.size(); i++ )
		{
			UserDetailInfo udi = ulTotal.get(i);				
			String strA = udi.getTYPE() + udi.getBID() + udi.getAC();
			if( strA.equals(strTY) )
			{
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}
	
	// Converts full-width characters to their half-width forms
	public static String ToDBC(String input) { 
		// Works on a copy of the characters. Characters outside the two tested cases are kept
		// unchanged.
		char[] c = input.toCharArray(); 
		for (int i = 0; i < c.length; i++) { 
			if (c[i] == 12288) { 
				c[i] = (char) 32; 
				continue; 
			} 
			// Shifts each character strictly between the two bounds down by one fixed offset.
			if (c[i] > 65280 && c[i] < 65375) 
				c[i] = (char) (c[i] - 65248); 
		} 
		return new String(c); 
	}
	
	private void backToAccountManager() {
		// Saves before leaving, so the deletions and the new order persist.
		updateSQLlite();
		activity.onBackPressed();
	}
	
	private void setupFooter() {
		LinearLayout addAccountLayout = (LinearLayout) rootView.findViewById(R.id.account_editor_footer_layout);
		addAccountLayout.setVisibility(View.VISIBLE);
		String addAccountMessage = ToDBC(ACCInfo.getMessage("MESSAGE_ADD_ACCOUNT"));
		// The message is split at each <br>. Each piece is then cut after its first period, with
		// the period kept in the title. For example, "1.Open<br>2.Tap add" gives titles "1." and
		// "2." and messages "Open" and "Tap add". A piece with no period gives an empty title and
		// the whole piece as its message.
		String[] addAccountTemp = addAccountMessage.split("<br>");
		String[] addAccountMessages = new String[addAccountTemp.length];
		String[] addAccountTitle = new String[addAccountTemp.length];
		
		for(int i = 0; i < addAccountTemp.length; i++) {
			addAccountTitle[i] = addAccountTemp[i].substring(0, addAccountTemp[i].indexOf(".") + 1);
			addAccountMessages[i] = addAccountTemp[i].substring(addAccountTemp[i].indexOf(".") + 1);
		}
		
		// The list is added only when the message has at least two pieces. A single piece leaves
		// the footer layout visible but empty.
		if (addAccountMessages.length > 1) {
			AddAccountMessageAdapter addAccountAdapter = new AddAccountMessageAdapter(activity, addAccountTitle, addAccountMessages);
			
			ListView addAccountListView = new ListView(activity);
			addAccountListView.setAdapter(addAccountAdapter);
			addAccountListView.setDivider(null);
			addAccountLayout.setOrientation(LinearLayout.VERTICAL);
			addAccountLayout.addView(addAccountListView);
		}
	}
	
	class AddAccountMessageAdapter extends BaseAdapter {
		private LayoutInflater myInflater;
		String[] addAccountTitle;
		String[] addAccountMessage;

		public AddAccountMessageAdapter(Context context, String[] addAccountTitle, String[] addAccountMessage) {
			myInflater = LayoutInflater.from(context);
			this.addAccountTitle = addAccountTitle;
			this.addAccountMessage = addAccountMessage;
		}

		@Override
		public int getCount() {
			return addAccountMessage.length;
		}

		@Override
		public Object getItem(int position) {
			return addAccountMessage[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and never reuses convertView. Both texts are set to
			// 22sp, since setTextSize(float) uses scaled pixels.
			convertView = myInflater.inflate(R.layout.add_account_message, null);
			TextView addAccountMessageTitle = (TextView)convertView.findViewById(R.id.tv_add_account_message);
			TextView addAccountMessageText = (TextView)convertView.findViewById(R.id.tv_add_account_message2);
			addAccountMessageTitle.setText(addAccountTitle[position]);
			float textSize = (float) 22.0;
			addAccountMessageTitle.setTextSize(textSize);
			addAccountMessageText.setText(addAccountMessage[position]);
			textSize = (float) 22.0;
			addAccountMessageText.setTextSize(textSize);
			return convertView;
		}
		
	};

	protected void addAccount() 
	{
		// The newer flow hands an EventManager AddAccount event, with an empty config bundle, to
		// the function handler. The other flow opens the login dialog in mode 1, with this
		// fragment as its ITPView.
		if(TradeImpl.account.isNewAddAccount()) {
			Bundle config = new Bundle();
			Bundle b = new Bundle();
			b.putString("FunctionType", "EventManager");
			b.putString("FunctionEvent", "AddAccount");
			b.putBundle("Config", config);
			function.doFunctionEvent(b);
		} else {
			TPLoginDialog d;

			TPLoginInfo info = new TPLoginInfo();
			d = libAdapter.TLHelper.getTPLoginDialog(this, null, null);
			d.setLoginMode(1);
			d.showTPLoginDialog();
		}
	}
	
	
	protected void updateSQLlite()
	{
		List<UserInfo> ulTotal = group.getAllUserList();
		// Row i and user i refer to the same user because the drag handler moves both together.
		// Index 0 is skipped, so the first user is never deleted.
		AccountEditorRowData[] rowDatas = rowAdapter.getList();		

		ArrayList<UserInfo> aTemp = new ArrayList<UserInfo>();
		for(int i = 1; i < ulTotal.size(); i++)
		{
			if(rowDatas[i].isCheck())
			{
				aTemp.add(ulTotal.get(i));				
			}			
		}
		
		// Removes users only after the scan, so removals never shift the indices that the scan
		// still reads.
		for (UserInfo u : aTemp)
		{			
			group.remove(u);
		}
			
		ulTotal = group.getAllUserList();		
		// The saved array leaves out the first user. For example, if four users remain, users 1 to
		// 3 are saved.
		UserInfo[] ui = new UserInfo[ulTotal.size()-1];
		for( int i=0; i<ui.length; i++ )
			ui[i] = ulTotal.get(i+1);
		
		// The sequence is pruned against the group as it is after the deletions.
		if(accInfo.getAC_SEQUENCE()==true)
			sortAccountSequence(group);
		
		//更新PUSH使用之交易帳號
		StringBuffer sbTempAccounts = new StringBuffer();
		for( int i=0; i<ulTotal.size(); i++ )
		{
		    sbTempAccounts.append(ulTotal.get(i).getID());	
		    sbTempAccounts.append("\r\n");	
		    List<UserDetailInfo> udt = ulTotal.get(i).getAllAccountList();
		    for(int j = 0; j < udt.size(); j ++)
		    {
		    	sbTempAccounts.append(udt.get(j).getBID());
		    	sbTempAccounts.append(udt.get(j).getAC());
		    	sbTempAccounts.append("\r\n");
		    }
    		
		}
		sbTempAccounts.append("MSG").append("\r\n"); 		
		accInfo.setSubscribeAccount(sbTempAccounts.toString());
				
		// Publishes the stored value, which is the text just set.
		libAdapter.TLHelper.publishPushTPCommand(accInfo.getSubscribeAccount());		
		
		// Both PID and uniqueId come from ACCInfo in onCreate.
		TPUtil.saveAccountListToSQLlite(activity, PID, uniqueId, ui);
	}
	
	protected void sortAccountSequence(UserGroup group)
	{
		// Runs only when MAM is on and a stored sequence exists. Otherwise the stored value is
		// left as it is.
		if(true ==	accInfo.getMAM())
		{
			byte[] seqValue = DB_Utility.getPreference(activity,
					PID + "AccountSequence");
			
			if(seqValue != null)
			{
				String seqStr = IOUtility.readString(seqValue);
				// The stored value is read as a list of entries separated by ';'.
				String []seqs = seqStr.split(";");
				
				// One list per account key 0 to 7. Slots 4 and 5 stay empty, because no letter
				// below maps to them.
				List<String>[] seqList = new List[8];
				for(int i=0;i<seqList.length;i++)
				{
					if( seqList[i]==null) seqList[i]=new ArrayList<String>();
				}

				StringBuffer buff = new StringBuffer();
				for(int i = 0; i < seqs.length; i++)
				{
					// Each entry goes to the first letter it contains, tested in the order S, F,
					// G, E, I, T. An entry holding both S and F counts as S. Entries with none of
					// these letters are dropped everywhere.
					if (seqs[i].contains("S")) {
						if(MatchUserAcc(0,seqs[i]))
						{
							// Only entries that still match a current account are written back.
							// For example, "S1;F2" with just S1 present stores "S1;". seqList
							// still receives every classified entry.
							buff.append(seqs[i]);
							buff.append(";");
						}
						seqList[0].add(seqs[i]);				
					}
					else if (seqs[i].contains("F")) {
						if(MatchUserAcc(1,seqs[i]))
						{
							buff.append(seqs[i]);
							buff.append(";");
						}
						seqList[1].add(seqs[i]);
					}
					else if (seqs[i].contains("G")) {
						if(MatchUserAcc(2,seqs[i]))
						{
							buff.append(seqs[i]);
							buff.append(";");
						}
						seqList[2].add(seqs[i]);
					}
					else if (seqs[i].contains("E")) {
						if(MatchUserAcc(3,seqs[i]))
						{
							buff.append(seqs[i]);
							buff.append(";");
						}
						seqList[3].add(seqs[i]);						
					}
					else if (seqs[i].contains("I")) {
						if(MatchUserAcc(6,seqs[i]))
						{
							buff.append(seqs[i]);
							buff.append(";");
						}
						seqList[6].add(seqs[i]);	
					}
					else if (seqs[i].contains("T")) {
						if(MatchUserAcc(7,seqs[i]))
						{
							buff.append(seqs[i]);
							buff.append(";");
						}
						seqList[7].add(seqs[i]);	
					}
				}
				
				DB_Utility.setPreference(activity,
						PID + "AccountSequence",
						IOUtility.readBytes(buff.toString()));
				
				// Hands the per-key lists, including entries that no longer match, to the user map
				// to reset its selected account indices.
				group.getMapUserInfo().resetSelectedAccountIndex(seqList);
			}
		}
	}
	
	/**
	 * Default row content: the user's name and ID, unchecked, with the user's login state. This is
	 * the hook that subclasses override.
	 */
	protected AccountEditorRowData createRowData(UserInfo user, int index, int size) {
		return new AccountEditorRowData(user.getName(), user.getID(), false, user.isLogin());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Singletons and IDs used later by the adapter, by updateSQLlite and as storage keys.
		activity = getActivity();
		group = UserGroup.getInstance();

		accInfo = ACCInfo.getInstance();
		PID = accInfo.getTPProdID();
		uniqueId = accInfo.getTPUniqueID();

		libAdapter = TPLibAdapter.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LayoutInflater layouInflater = activity.getLayoutInflater();
		rootView = (ViewGroup) layouInflater.inflate(R.layout.account_editor, null);

		View customView = layouInflater.inflate(R.layout.trade_actionbar_normal, container, false);

		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);
		getActionBarCompat().setCustomView(customView);

		TextView title = (TextView) customView.findViewWithTag("Text");
		title.setText(activity.getString(R.string.account_editor));

		// The button labels come from messageProperties, with the given default when a key is
		// missing.
		String addMsg = messageProperties.getProperty("ADD_ACCOUNT", "加入帳號");
		Button button = (Button) customView.findViewWithTag("BtnLeft");
		button.setText(addMsg);
		// Both buttons are looked up by tag in the custom action bar view. Left adds an account,
		// and right finishes and saves.
		addButton = (Button) customView.findViewWithTag("BtnLeft");
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addAccount();
			}
		});

		String finishMsg = messageProperties.getProperty("FINISH", "完成");
		button = (Button) customView.findViewWithTag("BtnRight");
		button.setText(finishMsg);
		customView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backToAccountManager();
			}
		});

		ViewGroup content = (ViewGroup) rootView.findViewById(R.id.account_editor_content_layout);
		list = (TouchInterceptor) content.findViewById(R.id.account_editor_list);
		
		TextView deleteText = (TextView) rootView.findViewById(R.id.title_delete);
		TextView accountText = (TextView) rootView.findViewById(R.id.title_account);
		UICalculator.setAutoText(deleteText, deleteText.getText().toString(), (int)(UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 18));
		UICalculator.setAutoText(accountText, accountText.getText().toString(), (int)(UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 18));

		// The list must be found before the adapter is set, and the adapter reads the group as it
		// is now.
		rowAdapter = new AccountRowAdapter();
		list.setCacheColorHint(0);
		list.setAdapter(rowAdapter);
		list.setDropListener(new TouchInterceptor.DropListener() {
			// A drop only clears the hidden row. The reordering itself has already happened
			// through drag calls.
			public void drop(int from, int to) {
				rowAdapter.cleanHideIndex();
				rowAdapter.notifyDataSetChanged();
			}
		});
		list.setDragListener(new TouchInterceptor.DragListener() {
			// Moves one element from position from to position to. For example, [a,b,c,d] with
			// from 1 and to 3 becomes [a,c,d,b]. The group user is moved the same way, so rows and
			// users stay aligned.
			private void exchange(Object[] datas, int from, int to) {
				ArrayList<Object> temp = new ArrayList<Object>();
				for (int i = 0; i < datas.length; i++) {
					temp.add(datas[i]);
				}
				temp.add(to, temp.remove(from));
				for (int i = 0; i < datas.length; i++) {
					datas[i] = temp.get(i);
				}
				UserInfo userInfo = group.getUser(from);

				group.remove(userInfo);
				group.add(to, userInfo);
				
			}

			public void drag(int from, int to) {
				// Any move to or from position 0 is ignored, so the first user always stays first.
				if ((from != 0) && (to != 0)) {
					exchange(rowAdapter.getList(), from, to);
					rowAdapter.setHideIndex(to);
					rowAdapter.notifyDataSetChanged();
				}

			}
		});
		// Requests the bottom menu for this screen.
		ShowBottomMenu(true);
		
		// The footer with the add-account help is built only when the isMessageAddAccount flag is
		// set.
		if(accInfo.isMessageAddAccount){
			setupFooter();
		}
		
		return rootView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back saves like Finish does and returns true, so the key is consumed here.
			backToAccountManager();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onViewContentChange() {
		
		// The view is refreshed unless the activity is an ITradeDrateto and AddMultiAccountSuccess
		// returns true.
		if( !(activity instanceof ITradeDrateto) || !((ITradeDrateto)activity).AddMultiAccountSuccess(this) )
			startRefreshView();	
	}
}
