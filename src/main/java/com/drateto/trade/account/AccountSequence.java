/*
 * Lets the user reorder and hide trading accounts for each trade category in a tabbed screen, then
 * stores the result in app preferences. onCreateView builds a tab for each category the user group
 * lists. Each tab's content comes from createTabContent, which loads that category's accounts into
 * userDetailInfos and a parallel hiddenFlags row, both indexed by usermode. Dragging a row moves
 * entries in both rows together, and the CustomAdapter checkbox flips the hidden flag, guarded by
 * CheckLimit. The finish button runs finishEditing, which deletes the stored hidden and sequence
 * records and rebuilds them from the edited rows; the last opened tab label is kept in a separate
 * preference so the screen reopens on it.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.trade.R;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.TabHost;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;
import java.util.List;

public class AccountSequence extends BaseFragment implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    // required constant
    private final String TAB_HOST_INDEX = "seq";
    /**
     * Tab labels; each one is also the tab spec tag, the string matched in createTabContent and
     * onTabChanged, and the value saved as the last opened tab.
     */
    private final static String TAB_SO = "證券";
    private final static String TAB_FO = "期權";
    private final static String TAB_IO = "基金";
    private final static String TAB_GO = "複委託";
    private final static String TAB_EO = "海期";

    private final static int ID_BACK = 1;
    private final static int ID_FINISH = 2;

    private View MainView;
    private CustomAdapter AC_Adapter;

    // variable
    private int usermode = 0;

    /**
     * Cleared while getView sets a checkbox from hiddenFlags and raised again afterwards, so the
     * checked-change listener only acts on user taps.
     */
    private boolean isCheck = false;

    /**
     * First visible row and its top offset, recorded when the scroll state changes and used to
     * restore the list position when createTabContent rebuilds a tab; one pair of fields serves
     * all tabs.
     */
    private int listviewposition = 0;
    private int listviewtop = 0;

    /**
     * Match-width, wrap-height params with weight 1, used when the tab host is added to the
     * content layout.
     */
    private LinearLayout.LayoutParams fullLayout;

    // object
    private TouchInterceptorListView listView = null;
    protected TabHost tabHost;
    protected ViewGroup contentView;
    protected Activity activity4;
    protected UserDetailInfo[][] userDetailInfos; // 根據不同交易類別各別儲存查詢到的所有帳號資訊
    /**
     * Per-mode hidden flags, in the same order and of the same length as the matching
     * userDetailInfos row. A null row means that mode's tab has not been built yet, which
     * createTabContent uses so it loads the accounts only once.
     */
    protected boolean[][] hiddenFlags;
    protected UserGroup userGroup;
    /**
     * Product id from ACCInfo, used as the prefix of every account preference key written here.
     */
    protected String prodId;

    /**
     * Returns true, after a toast, when hiding one more account would leave the current mode with
     * none visible. It counts only flags already set, so the row being checked is not included.
     * With 3 accounts and 2 hidden, 3 == 2 + 1 blocks the tap; with a single account, any hide is
     * blocked.
     */
    private boolean CheckLimit() {
        int hiddenCount = 0;
        for (int i = 0; i < hiddenFlags[usermode].length; i++) {
            if (hiddenFlags[usermode][i]) {
                hiddenCount++;
            }
        }
        if (hiddenFlags[usermode].length == 1) {
            Toast.makeText(activity4, this.messageProperties.getProperty("CAN_NOT_HIDDEN"), Toast.LENGTH_SHORT).show();
            return true;
        } else if (hiddenFlags[usermode].length == hiddenCount + 1) {
            Toast.makeText(activity4, this.messageProperties.getProperty("CAN_NOT_HIDDEN"), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Appends type, branch id and account, followed by ';', to the sequence record. finishEditing
     * calls this entry by entry after deleting the record, so the rebuilt record lists accounts in
     * their edited order.
     */
    private void SaveAccountSequence(String type, String Bid, String Ac) {
		StringBuffer buffer = new StringBuffer();
		// This key has no user ID, unlike the hidden-account record.
		byte[] oldRecord = DB_Utility.getPreference(activity4, prodId + "AccountSequence");
		if (oldRecord != null) {
			buffer.append(IOUtility.readString(oldRecord));
		}
		buffer.append(type).append(Bid).append(Ac).append(";");
		// StringBuffer writes the text null for a null field, and this replace drops that text
		// before storing.
		String text = buffer.toString().replace("null", "");
		DB_Utility.setPreference(activity4, prodId + "AccountSequence", IOUtility.readBytes(text));
	}

    /**
     * Copies the group's account list for a mode into an array; a null or empty list gives a
     * zero-length array, never null.
     */
    private UserDetailInfo[] getUserList(int usermode) {
        List<UserDetailInfo> userlist;
        UserDetailInfo[] userinfo;

        // Init result to empty array
        userinfo = new UserDetailInfo[0];
        userlist = userGroup.getTotalAccountList(activity4, usermode);

        if (userlist != null && !userlist.isEmpty()) {
            userinfo = new UserDetailInfo[userlist.size()];
            for (int i = 0; i < userlist.size(); i++) {
                userinfo[i] = userlist.get(i);
            }
        }

        return userinfo;
    }

    /**
     * user is the group's own entry and info is the edited copy matched to it by isEqual. Hidden
     * state and position are taken from info, and the group entry's hidden status is then set to Y
     * or N so the group reflects the edit.
     */
    private void saveAccountSequenceAndStatus(UserDetailInfo user, UserDetailInfo info) {
		boolean hidden = info.isHiddenAccount();
		String bid = info.getBID();
		String ac = info.getAC();
		String tpye = info.getTYPE();
		saveHiddenAccountStatus(hidden, tpye, bid, ac);
		SaveAccountSequence(tpye, bid, ac);

		String hiddenStatus = hidden ? "Y" : "N";
		user.setHiddenStatus(hiddenStatus); // 把userinfo裡面的隱藏狀態改變
	}

    /**
     * Keeps a comma-separated record of hidden accounts, keyed by product id plus the first user's
     * ID. Hiding appends the type, branch and account key. Showing removes the first occurrence of
     * that key and the comma after it: a 7-character key found at index 0 deletes characters 0 to
     * 7.
     */
    private void saveHiddenAccountStatus(boolean hidden, String typeName, String branch, String accountNo) {
		StringBuffer buffer = new StringBuffer();
		String ID = userGroup.getUser(0).getID();

		byte[] oldRecord = DB_Utility.getPreference(activity4, prodId + ID + "AccountHidden");

		if (true == hidden) {
			if (oldRecord != null) {
				buffer.append(IOUtility.readString(oldRecord));
			}
			buffer.append(typeName);
			buffer.append(branch);
			buffer.append(accountNo);
			buffer.append(",");
		} else {
			buffer.append(IOUtility.readString(oldRecord));
			String targetString = typeName + branch + accountNo;
			int index = buffer.indexOf(targetString);
			if (index > -1) {
				buffer.delete(index, index + targetString.length() + 1);
			}
		}

		String text = buffer.toString().replace("null", "");
		DB_Utility.setPreference(activity4, prodId + ID + "AccountHidden", IOUtility.readBytes(text));
	}

    /**
     * Reads the sequence record, splits it on ';' and sorts the entries into four buckets by
     * leading letter S, F, G or E, ignoring any other letter. For each non-empty bucket i, it sets
     * the group's selected account to getLastMapAccount(i).
     */
    protected void applySavedSequence(UserGroup userGroup) {
		byte[] saves = DB_Utility.getPreference(activity4, prodId + "AccountSequence");
		if (saves != null) {
			String tmp = IOUtility.readString(saves);
			String[] accountTypes = tmp.split(";");
			List[] accountList = new List[4];
			for (int i = 0; i < accountList.length; i++) {
				if (accountList[i] == null) {
					accountList[i] = new ArrayList<String>();
				}
			}
			for (int i = 0; i < accountTypes.length; i++) {
				if (accountTypes[i].startsWith("S")) {
					accountList[0].add(accountTypes[i]);
				} else if (accountTypes[i].startsWith("F")) {
					accountList[1].add(accountTypes[i]);
				} else if (accountTypes[i].startsWith("G")) {
					accountList[2].add(accountTypes[i]);
				} else if (accountTypes[i].startsWith("E")) {
					accountList[3].add(accountTypes[i]);
				}
			}
			for (int i = 0; i < accountList.length; i++) {
				if (accountList[i] != null && !accountList[i].isEmpty()) {
					userGroup.setAccountSelectedIndex(userGroup.getLastMapAccount(i));
				}
			}
		}
	}

    /**
     * Opens the tab preference store under TAB_HOST_INDEX and clears it, so getTabPreference falls
     * back to TAB_SO.
     */
    public void clearTabPreference() {
		SharePreferenceManager mPreference = new SharePreferenceManager(activity4);
		mPreference.loadPreference(TAB_HOST_INDEX, 0);
		mPreference.clear();
	}

    /**
     * Binds the list view for the tab named arg0. It loads that mode's accounts and keeps index
     * 0, 1, 2, 3 or 6 in usermode for the adapter and the drag listeners.
     */
    @Override
    public View createTabContent(final String arg0) {
        // Each branch sets usermode, loads that mode's accounts only while its hiddenFlags row is
        // still null, and picks the tab's list view. A label matching no branch keeps the previous
        // mode and list view.
        if (arg0.equals("證券")) {
            usermode = 0;
            if (hiddenFlags[usermode] == null) {
                userDetailInfos[usermode] = getUserList(usermode);
            }

            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_SO);

        } else if (arg0.equals("期權")) {
            usermode = 1;
            if (hiddenFlags[usermode] == null) {
                userDetailInfos[usermode] = getUserList(usermode);
            }

            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_FO);

        } else if (arg0.equals("複委託")) {
            usermode = 2;
            if (hiddenFlags[usermode] == null) {
                userDetailInfos[usermode] = getUserList(usermode);
            }

            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_GO);

        } else if (arg0.equals("海期")) {
            usermode = 3;
            if (hiddenFlags[usermode] == null) {
                userDetailInfos[usermode] = getUserList(usermode);
            }

            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_EO);

        } else if (arg0.equals("基金")) {
            usermode = 6;
            if (hiddenFlags[usermode] == null) {
                userDetailInfos[usermode] = getUserList(usermode);
            }

            listView = (TouchInterceptorListView) tabHost.findViewById(R.id.ListView_IO);

        }
        // Flags are seeded once per mode from each account's stored hidden state; later rebuilds
        // keep the edited flags and order.
        if (hiddenFlags[usermode] == null) {
			if (userDetailInfos[usermode] != null) {
				hiddenFlags[usermode] = new boolean[userDetailInfos[usermode].length];
				for (int i = 0; i < userDetailInfos[usermode].length; i++) {
					hiddenFlags[usermode][i] = userDetailInfos[usermode][i].isHiddenAccount();
				}
			}
		}

        // A new adapter is made on each build; it reads usermode at call time, so it always shows
        // the current mode.
        AC_Adapter = new CustomAdapter(activity4);

        listView.setCacheColorHint(0); // 拖曳時設為透明
        listView.setAdapter(AC_Adapter);

        // Only the settled scroll state is recorded; onScroll does nothing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {}

            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                // Top offset of the first visible child, or 0 when the list has no children.
                listviewposition = view.getFirstVisiblePosition();
                View v = view.getChildAt(0);
                listviewtop = (v != null) ? v.getTop() : 0;

            }
        });

        listView.setDropListener(new TouchInterceptorListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                AC_Adapter.mHide = -100;

                // The list is refreshed after a drop only when the row actually moved.
                if (from != to) {
                    AC_Adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setDragListener(new TouchInterceptorListView.DragListener() {
            // Moves rather than swaps: the element at from is removed and reinserted at to,
            // shifting the ones in between. For [A, B, C, D] with from 0 and to 2, removing A
            // gives [B, C, D], and inserting at 2 gives [B, C, A, D].
            private void exchange(Object[] array, int from, int to) {
                ArrayList<Object> tempList = new ArrayList<Object>();
                for (int i = 0; i < array.length; i++) {
                    tempList.add(array[i]);
                }

                tempList.add(to, tempList.remove(from));

                for (int i = 0; i < array.length; i++) {
                    array[i] = tempList.get(i);
                }
            }

            // Same move for the flag array, boxed through a list of Boolean.
            private void exchange(boolean[] array, int from, int to) {
                ArrayList<Boolean> tempList = new ArrayList<Boolean>();
                for (int i = 0; i < array.length; i++) {
                    tempList.add(array[i]);
                }

                tempList.add(to, tempList.remove(from));

                for (int i = 0; i < array.length; i++) {
                    array[i] = tempList.get(i);
                }
            }

            @Override
            public void drag(int from, int to) {
                if (from != to) {
                    // Both rows move with the same indices, so each hidden flag stays with its
                    // account.
                    exchange(userDetailInfos[usermode], from, to);
                    exchange(hiddenFlags[usermode], from, to);
                    AC_Adapter.mHide = to;
                    AC_Adapter.notifyDataSetChanged();
                }
            }
        });

        // On API 21 and above, the saved top offset is restored as well; older releases restore
        // only the first visible position.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            listView.setSelectionFromTop(listviewposition, listviewtop);
        } else {
            listView.setSelection(listviewposition);
        }
        listView.requestLayout();

        return listView;
    }

    /**
     * For each edited entry, in array order, finds the matching accounts in a fresh group list via
     * isEqual and saves position and hidden state for each match. A null or empty array writes
     * nothing.
     */
    protected void saveAccountSequences(int userMode, UserDetailInfo[] userDetailInfoAry) {
        if (userDetailInfoAry != null && userDetailInfoAry.length != 0) {
            List<UserDetailInfo> userDetailInfoList = userGroup.getTotalAccountList(activity4, userMode);
            for (UserDetailInfo entry : userDetailInfoAry) {
                for (int i = 0; i < userDetailInfoList.size(); i++) {
                    UserDetailInfo user = userDetailInfoList.get(i);
                    if (user.isEqual(entry)) {
                        saveAccountSequenceAndStatus(user, entry);
                    }
                }
            }
        }
    }

    /**
     * Returns the stored tab label, or TAB_SO when none is saved.
     */
    public String getTabPreference() {
		SharePreferenceManager mPreference = new SharePreferenceManager(activity4);
		mPreference.loadPreference(TAB_HOST_INDEX, 0);
		String tab = mPreference.getString(TAB_HOST_INDEX, TAB_SO);
		return tab;
	}

    /**
     * Builds a white, centered tab indicator whose text size UICalculator fits against the
     * activity width and a ratio width of 16.
     */
    public View initTitleText(String title) {
		TextView tvTitle = new TextView(activity4);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setText(title);

		float threshold = UICalculator.getWidth(activity4);
		UICalculator.getAutoTextSize(tvTitle, title, (int) threshold, UICalculator.getRatioWidth(activity4, 16));

		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setBackgroundResource(R.drawable.cht_tab_indicator_background);
		return tvTitle;
	}

    /**
     * Saves the edit and leaves the screen. Both records are deleted and rebuilt, so the stored
     * order and hidden set follow the edited rows exactly.
     */
    protected void finishEditing() {
		String ID = userGroup.getUser(0).getID();
		// Modes whose tab was not opened are loaded before the delete, so their stored order and
		// hidden state are written back below.
		for (int i = 0; i < userDetailInfos.length; i++) {
			// Slots 4 and 5 have no tab and are skipped.
			if (userDetailInfos[i] == null && i != 4 && i != 5) {
				userDetailInfos[i] = getUserList(i);
			}
		}
		// Both records are deleted before the rewrite because the save methods only append to what
		// is already stored.
		DB_Utility.deletePreference(activity4, prodId + ID + "AccountHidden");
		DB_Utility.deletePreference(activity4, prodId + "AccountSequence");

		// Modes are written in index order 0, 1, 2, 3, 6, so the sequence record groups accounts
		// by mode in that order.
		for (int i = 0; i < userDetailInfos.length; i++) {
			if (userDetailInfos[i] != null && userDetailInfos[i].length > 0) {
				saveAccountSequences(i, userDetailInfos[i]);
			}
		}
		applySavedSequence(UserGroup.getInstance());

		Toast.makeText(activity4, messageProperties.getProperty("ALREADY_FINISHED"), Toast.LENGTH_SHORT).show();

		// Leaves through the activity's back handling after the toast is shown.
		activity4.onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here for the preference calls and views built later.
        activity4 = getActivity();

        fullLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fullLayout.weight = 1;

        // Read once here; every preference key below is prefixed with it.
        prodId = ACCInfo.getInstance().getTPProdID();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ACCInfo.getInstance();
        userGroup = UserGroup.getInstance();
        LayoutInflater layoutInflater = activity4.getLayoutInflater();

        fullLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fullLayout.weight = 1;

        // Seven slots so that mode indices up to 6 can index directly; each mode's row is filled
        // when its tab is built. Recreating the arrays here drops any unsaved edits whenever the
        // view is rebuilt.
        hiddenFlags = new boolean[7][];
        userDetailInfos = new UserDetailInfo[7][];

        if (MainView == null) {
        	tabHost = (TabHost)LayoutInflater.from(activity4).inflate(R.layout.account_sequence_edit, null);
        	tabHost.setup();

        	// A tab is added only for categories whose list on the group's ACO is non-null. Each
        	// tab uses this fragment as its content factory, which leads to createTabContent.
        	if (userGroup.getACO().getLIST() != null) {
                tabHost.addTab(tabHost.newTabSpec(TAB_SO)
                        .setIndicator(initTitleText(TAB_SO))
                        .setContent(this));
            }
            if (userGroup.getACO().getFOLIST() != null){
                tabHost.addTab(tabHost.newTabSpec(TAB_FO)
                        .setIndicator(initTitleText(TAB_FO))
                        .setContent(this));
            }
            if (userGroup.getACO().getGLIST() != null){
                tabHost.addTab(tabHost.newTabSpec(TAB_GO)
                        .setIndicator(initTitleText(TAB_GO))
                        .setContent(this));
            }
            if (userGroup.getACO().getELIST() != null) {
                tabHost.addTab(tabHost.newTabSpec(TAB_EO)
                        .setIndicator(initTitleText(TAB_EO))
                        .setContent(this));
            }
            if (userGroup.getACO().getILIST() != null) {
                tabHost.addTab(tabHost.newTabSpec(TAB_IO)
                        .setIndicator(initTitleText(TAB_IO))
                        .setContent(this));
            }

            tabHost.setOnTabChangedListener(this);
        }

        contentView = (ViewGroup) layoutInflater.inflate(R.layout.account_sequence_main, null);
        ViewGroup viewgroup = (ViewGroup) contentView.findViewById(R.id.account_manager_content_layout);

        View actionBarView = layoutInflater.inflate(R.layout.trade_actionbar_normal,
                container, false);
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBarView);

        TextView mTextView = (TextView) actionBarView
                .findViewWithTag("Text");
        mTextView.setText(activity4.getString(R.string.account_editor));
        // Back leaves the screen without writing anything.
        Button btnLeft = (Button) actionBarView.findViewWithTag("BtnLeft");
        btnLeft.setText(messageProperties.getProperty("BACK"));
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity4.onBackPressed();
                    }
                });

        // Finish runs finishEditing, which saves order and hidden state before leaving.
        Button btnRight = (Button) actionBarView.findViewWithTag("BtnRight");
        btnRight.setText(messageProperties.getProperty("FINISH"));
        actionBarView.findViewWithTag("BtnRight").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing();
                    }
                });

        viewgroup.addView(tabHost, fullLayout);

        ShowBottomMenu(true);

        // Reopens the last tab only when the stored label is one of the five known tabs.
        String tabstring = getTabPreference();
        if (tabstring.equals("證券") || tabstring.equals("期權") ||
                tabstring.equals("海期") || tabstring.equals("複委託") ||
                tabstring.equals("基金")) {
            tabHost.setCurrentTabByTag(getTabPreference());
        }
        return contentView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the activity's back handling, the same as the
        // Back button.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            activity4.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabChanged(final String arg0) {
        // Sets usermode for the chosen tab, rebuilds its list through createTabContent, and stores
        // the label so that onCreateView can reopen it.
        if (arg0.equals(TAB_SO)) {
            if (userDetailInfos[usermode] == null) {
                userDetailInfos[usermode] = getUserList(0);
            }
            usermode = 0;

        } else if (arg0.equals(TAB_FO)) {
            if (userDetailInfos[usermode] == null) {
                userDetailInfos[usermode] = getUserList(1);
            }
            usermode = 1;

        } else if (arg0.equals(TAB_EO)) {
            if (userDetailInfos[usermode] == null) {
                userDetailInfos[usermode] = getUserList(3);
            }
            usermode = 3;

        } else if (arg0.equals(TAB_GO)) {
            if (userDetailInfos[usermode] == null) {
                userDetailInfos[usermode] = getUserList(2);
            }
            usermode = 2;
        } else if (arg0.equals(TAB_IO)) {
            if (userDetailInfos[usermode] == null) {
                userDetailInfos[usermode] = getUserList(6);
            }
            usermode = 6;
        }
        createTabContent(arg0);
        setTabPreference(arg0);
    }

    /**
     * Stores the tab label under TAB_HOST_INDEX for getTabPreference.
     */
    public void setTabPreference(String tab) {
		SharePreferenceManager mPreference = new SharePreferenceManager(activity4);
		mPreference.loadPreference(TAB_HOST_INDEX, 0);
		mPreference.putString(TAB_HOST_INDEX, tab);
		getView();
	}

    /**
     * Adapter over the current mode's rows of userDetailInfos and hiddenFlags; it reads usermode
     * on every call instead of holding its own data.
     */
    private class CustomAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        private int mHide = -1;

        public CustomAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Zero rows while the current mode has no loaded accounts.
            if(userDetailInfos != null && userDetailInfos[usermode] != null){
                return userDetailInfos[usermode].length;
            }else{
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            if (userDetailInfos[usermode] == null || userDetailInfos[usermode].length == 0) {
                return null;
            } else {
                return userDetailInfos[usermode][position];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;

            // Rows are recycled; the ViewTag kept on each row avoids repeated view lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.account_sequence_list_edit_item, null);

                viewTag = new ViewTag(
                        (CheckBox) convertView.findViewById(R.id.check_box),
                        (TextView) convertView.findViewById(R.id.TV_NAME_SEQ),
                        (TextView) convertView.findViewById(R.id.TV_ID_SEQ));

                convertView.setTag(viewTag);

            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            UserDetailInfo user = ((UserDetailInfo) getItem(position));

            String nameAry = "";
            if (user != null) {
                // Row title is branch id, a dash, account, a space, then the user name; it stays
                // empty when there is no account.
                nameAry = user.getBID() + "-" + user.getAC() + " " + user.getUSERNAME();
            }

            String idAry = "";
            if (user != null) {
                idAry = user.getID();
            }

            viewTag.nameView.setText(nameAry);
            AccountUtility.setCustomTypeface(activity4, viewTag.nameView);
            viewTag.idView.setText(idAry);

            // Without a flags row, the checkbox keeps whatever state its recycled view had.
            if (hiddenFlags[usermode] != null) {
				// isCheck is cleared before the checkbox is set from hiddenFlags, so the listener
				// ignores this programmatic setChecked; it is raised again once this row is bound.
				isCheck = false;
				if (hiddenFlags[usermode][position]) {
					viewTag.checkBox.setChecked(true);
					viewTag.checkBox.setButtonDrawable(R.drawable.checkbox_on);
					viewTag.checkBox.setText("隱藏");
					viewTag.checkBox.setTextColor(Color.RED);
				} else {
					viewTag.checkBox.setChecked(false);
					viewTag.checkBox.setButtonDrawable(R.drawable.checkbox_off);
					viewTag.checkBox.setText("顯示");
					viewTag.checkBox.setTextColor(Color.GREEN);
				}
			}

            // Tagging the checkbox with its position lets the shared listener find the row, since
            // recycled checkboxes move between positions.
            viewTag.checkBox.setTag(position);
            viewTag.checkBox.setOnCheckedChangeListener(listener);

			// isCheck is set back to true once this row is bound, so user taps are acted on.
			isCheck = true;
            return convertView;
        }

        /**
         * One listener is shared by all rows. Checking a box hides the account only if CheckLimit
         * allows it; unchecking always shows it. Both the hiddenFlags entry and the account's
         * hidden status change, so finishEditing writes the edit.
         */
        private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

                int position = (Integer) buttonView.getTag();
				if (isCheck) {//判斷是否已取得所有帳號的勾選狀態
					UserDetailInfo user = (UserDetailInfo) getItem(position);
					if (user != null) {
						if (buttonView.isChecked()) {
							// When blocked, the flag and the account's hidden status stay
							// unchanged.
							if (CheckLimit()) {
								return;
							}
							buttonView.setButtonDrawable(R.drawable.checkbox_on);
							buttonView.setText("隱藏");
							buttonView.setTextColor(Color.RED);
							if (hiddenFlags[usermode] != null) {
								hiddenFlags[usermode][position] = true;
								user.setHiddenStatus("Y");
							}
						} else {
							buttonView.setButtonDrawable(R.drawable.checkbox_off);
							buttonView.setText("顯示");
							buttonView.setTextColor(Color.GREEN);
							if (hiddenFlags[usermode] != null) {
								hiddenFlags[usermode][position] = false;
								user.setHiddenStatus("N");
							}
						}
					}
				}

            }

        };
    }
    /**
     * Holder for one row's checkbox, name and ID views, stored as the row view's tag.
     */
    class ViewTag{
        CheckBox checkBox;
        TextView nameView;
        TextView idView;

        public ViewTag(CheckBox checkBox, TextView nameView, TextView idView) {
            this.checkBox = checkBox;
            this.nameView = nameView;
            this.idView = idView;
        }
    }
}
