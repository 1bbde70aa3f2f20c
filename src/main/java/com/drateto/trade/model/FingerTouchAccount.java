/*
 * Fragment screen that lists saved fingerprint-login entries for the current product and lets the
 * user switch each one on or off or delete it. onCreateView builds the rows in two passes:
 * setLoginList first adds one row per logged-in user, then stored database rows are matched
 * against users who are not logged in. CustomAdapter draws each row with a masked ID. Rows of
 * logged-in users get a switch whose changes are written back with addTouchData, and the other
 * rows get a delete button that removes the database entry and the row. The financeDatabase handle
 * is shared by those listeners and is only open between onCreateView and onDestroyView.
 */
package com.drateto.trade.model;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 指紋辨識登入設定
 */
public class FingerTouchAccount extends BaseFragment {

    /**
     * actionBar is the custom view placed in the activity's action bar; layout_2 is the fragment's
     * root view returned from onCreateView.
     */
    private View actionBar, layout_2;
    private ListView listView;
    private CustomAdapter adapter;
    private LinearLayout viewTitle;//standard版頂部框框
    private FinanceDatabase financeDatabase;
    /**
     * Rebuilt on every onCreateView; the adapter reads this field on each call, so it always sees
     * the current list, and delete removes rows from it by position.
     */
    private ArrayList<FinterPrinterItem> listItems;//要顯示的item
    /**
     * Plain, unencrypted login IDs of the logged-in users, gathered by setLoginList and checked
     * against stored rows in onCreateView.
     */
    private HashSet<String> loginSet;
    /**
     * Overwritten for each logged-in user in setLoginList, so afterwards it holds the value of the
     * last user in that list; getView uses it to decide whether to strip a prefix from displayed
     * IDs.
     */
    private boolean isAccountLogin;

    /**
     * Account logins give getLoginBID and getLoginAC joined by a hyphen, e.g. "1234" and "5678"
     * give "1234-5678"; other logins use the personal ID and fall back to getID when it is empty,
     * so the result can still be empty and callers test it with TextUtils.isEmpty.
     */
    private String getLoginID(UserInfo userInfo) {
        String loginID;
        if (userInfo.isAccountLogin()) {
            loginID = userInfo.getLoginBID() + "-" + userInfo.getLoginAC();
        } else {
            loginID = userInfo.getPersonalID();
            if (TextUtils.isEmpty(loginID)) {
                loginID = userInfo.getID();
            }
        }

        return loginID;
    }

    /**
     * Adds a row [encrypted ID, encrypted password, flag] for each logged-in user with a non-empty
     * ID. The flag is "1" only when the database has an entry for that encrypted ID and product
     * and isTouchDataForUsed reports it; a missing entry reads as "0". It needs loginSet,
     * listItems and financeDatabase to exist first.
     */
    private void setLoginList() {
        List<UserInfo> loginUserList = UserGroup.getInstance().getLoginUserList();
        for (int i = 0; i < loginUserList.size(); i++) {
            String temp[] = new String[3];
            UserInfo userInfo = loginUserList.get(i);
            String loginID = getLoginID(userInfo);

            // With the multi-finger option, a non-account login is prefixed with the key-in BID
            // and a hyphen, giving it the same two-part shape as an account login; getView strips
            // the prefix again for display.
            if (ACCInfo.getInstance().getMuitiFinger() && !userInfo.isAccountLogin()) {
                loginID = TradeImpl.account.getKeyInBID() + "-" + getLoginID(userInfo);
            }
            isAccountLogin = userInfo.isAccountLogin();
            if (!TextUtils.isEmpty(loginID)) {
                temp[0] = CryptUtil.encryptString(loginID);
                loginSet.add(loginID);
                temp[1] = CryptUtil.encryptString(userInfo.getPWD());
                if (financeDatabase.isTouchDataExist(temp[0], CommonInfo.prodID)) {
                    if (financeDatabase.isTouchDataForUsed(temp[0], CommonInfo.prodID)) {
                        temp[2] = "1";
                    } else {
                        temp[2] = "0";
                    }
                } else {
                    temp[2] = "0";
                }
                listItems.add(new FinterPrinterItem(userInfo, temp));
            }
        }
    }

    /**
     * Keeps the text up to and including the first hyphen, then shows only the first two and last
     * two characters of the part after it: "1234-ABCDEFGH" gives "1234-AB****GH", and a part of
     * four characters or fewer, like "1234-ABCD", is shown whole. Text after a second hyphen is
     * dropped, and there must be at least one character after the first hyphen for idArray[1] to
     * exist.
     */
    protected String maskLoginId(String loginId) {
        StringBuilder sbLoginId = new StringBuilder();
        if (loginId.contains("-")) {
            String idArray[] = loginId.split("-");
            sbLoginId.append(idArray[0]).append("-");
            int columnsCount = idArray[1].length();
            for (int i = 0; i < columnsCount; i++) {
                // Indices 2 through length-3 become asterisks; for a length of 8 that is indices 2
                // to 5.
                if (i > 1 && i < columnsCount - 2) {
                    sbLoginId.append("*");
                } else {
                    sbLoginId.append(idArray[1].substring(i, i + 1));
                }
            }
        } else {
            // 個人帳號由 TPUtil 遮罩
            sbLoginId.append(TPUtil.getShowPersonalUID(loginId));
        }

        return sbLoginId.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Opened on every view creation and closed in onDestroyView.
        financeDatabase = new FinanceDatabase(activity);
        ArrayList<String[]> data = new ArrayList<String[]>();
        loginSet = new HashSet<String>();
        listItems = new ArrayList<FinterPrinterItem>();
        UserGroup userGroup = UserGroup.getInstance();
        setLoginList();
        // Stored rows for this product; a null result is treated as an empty list.
        data = financeDatabase.getTouchDataList(CommonInfo.prodID);
        if (data == null) {
            data = new ArrayList<String[]>();
        }
        ArrayList<String[]> deleteList = new ArrayList<String[]>();
        // Walks the stored rows from the last one backwards. A row whose ID is in loginSet ends
        // the whole scan, so the rows before it are not examined. Otherwise the row is added for
        // the first not-logged-in user whose encrypted login ID equals the stored ID, and the
        // stored row array itself becomes that item's data.
        for (int i = data.size() - 1; i >= 0; i--) {
            boolean flag = false;
            String loginId = data.get(i)[0];
            if (loginSet.contains(loginId)) {
                break;
            } else {
                for (UserInfo userInfo : userGroup.getAllUserList()) {
                    // Logged-in users already got their rows from setLoginList, so they are
                    // skipped here.
                    if (userInfo.isLogin()) {
                        continue;
                    }
                    String tempString = getLoginID(userInfo);
                    if (!TextUtils.isEmpty(tempString) && loginId.equals(CryptUtil.encryptString(tempString))) {
                        listItems.add(new FinterPrinterItem(userInfo, data.get(i)));
                        flag = true;
                        break;
                    }
                }
            }
            if (flag) {
                deleteList.add(data.get(i));
            }
        }

        // Must be loaded before the action bar and header labels below read their text from it.
        messageProperties = CommonUtility.getMessageProperties(activity);

        // Multi-window mode uses a plain layout with a fixed back label; the other layout takes
        // its back label from messageProperties and its background from skin colour A03. Both back
        // buttons pop this fragment off the back stack.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            Button backButton = (Button) actionBar.findViewById(R.id.left);
            backButton.setBackgroundResource(R.drawable.btn_back_2);
            backButton.setText("返回");
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            TextView title = (TextView) actionBar.findViewById(R.id.text);
            title.setText(messageProperties.getProperty("FINGER_TOUCH_LOGIN"));
        } else {
            actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            DratetoActionBarButton actionBarButton = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);
            actionBarButton.setText(messageProperties.getProperty("BACK"));
            actionBarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            DratetoTextView title = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
            // 變更Standard版本actionbar字體大小
            title.setTextSize(UICalculator.getRatioWidth(activity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(messageProperties.getProperty("FINGER_TOUCH_LOGIN"));
            actionBar.setBackgroundColor(SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.A03));
        }
        // Passing only DISPLAY_SHOW_CUSTOM replaces all other display options, so only the custom
        // view is shown and the default title and home items are hidden.
        getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarCompat().setCustomView(actionBar);
        getActionBarCompat().show();

        layout_2 = inflater.inflate(R.layout.fragment_finger_touch_account, container, false);
        // view_title
        viewTitle = (LinearLayout) layout_2.findViewById(R.id.view_title);
        viewTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        viewTitle.setBackgroundColor(SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.A05));
        // The header cells are fetched by child index, so the child order in
        // fragment_finger_touch_account decides which label lands in which column.
        DratetoTextView view1 = (DratetoTextView) viewTitle.getChildAt(0);
        view1.setGravity(Gravity.CENTER);
        view1.setText(messageProperties.getProperty("FINGER_TOUCH_DELETE"));
        view1.setTextSize(UICalculator.getRatioWidth(activity, 16));
        view1.setTextColor(SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.A04));

        DratetoTextView view2 = (DratetoTextView) viewTitle.getChildAt(1);
        view2.setGravity(Gravity.CENTER);
        view2.setText(messageProperties.getProperty("FINGER_TOUCH_DIALOG_ID"));
        view2.setTextSize(UICalculator.getRatioWidth(activity, 16));
        view2.setTextColor(SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.A04));

        DratetoTextView view3 = (DratetoTextView) viewTitle.getChildAt(2);
        view3.setGravity(Gravity.CENTER);
        view3.setText(messageProperties.getProperty("FINGER_TOUCH_ON"));//on/off
        view3.setTextSize(UICalculator.getRatioWidth(activity, 16));
        view3.setTextColor(SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.A04));

        layout_2.setBackgroundColor(SkinUtility.getColor(com.drateto.variable.skin.object.SkinKey.A03));

        listView = (ListView) layout_2.findViewById(R.id.listview);
        // The adapter is kept across view re-creation; because it reads listItems on every call,
        // it picks up the list rebuilt above.
        if (adapter == null) {
            adapter = new CustomAdapter();
        }
        listView.setAdapter(adapter);

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        financeDatabase.close();
    }

    /**
     * Row views are looked up once per inflated row and kept in the row's tag, so recycled rows
     * skip findViewById.
     */
    private class ViewHolder {
        TextView titleText;
        DratetoButton deleteButton;
        SwitchButton switchButton;//設定標準板手機,開關按鈕
        View disableMask; // 停用遮罩
    }

    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // IDs are positions, so they shift when a row is deleted.
            return position;
        }

        /**
         * Rows are recycled, so every property set below is reset on each bind, not only on first
         * inflation.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final FinterPrinterItem item = (FinterPrinterItem) getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_finger_touch_account, parent, false);
                holder.deleteButton = (DratetoButton) convertView.findViewById(R.id.delete);
                holder.titleText = (TextView) convertView.findViewById(R.id.text1);
                // The pixel unit is given explicitly so the computed size is used as-is; the
                // one-argument setTextSize used for the headers treats its value as sp.
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
                holder.switchButton = (SwitchButton) convertView.findViewById(R.id.switch_button);
                holder.disableMask = convertView.findViewById(R.id.switch_button_disable_mask);
                ((AbsListView.LayoutParams) convertView.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 48);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String decodeId = CryptUtil.decryptString(item.get(0));
            // Under multi-finger with a non-account login, the decrypted ID carries the key-in BID
            // prefix added in setLoginList. When splitting yields exactly two parts only the
            // second is kept, e.g. "1234-A123456789" becomes "A123456789", which has no hyphen and
            // so goes to personal masking.
            if (decodeId.contains("-") &&
                    ACCInfo.getInstance().getMuitiFinger() && !isAccountLogin) {
                // 有帳號登入切換成手機登入拆解ID
                String[] array = decodeId.split("-");
                if (array.length == 2) {
                    decodeId = array[1];
                }
            }

            // mask ID
            String maskId = maskLoginId(decodeId);
            holder.titleText.setText(maskId);

            // Delete is offered only when the row's user is not logged in; INVISIBLE rather than
            // GONE keeps the button's space in the row.
            boolean isShow = isShowDelete(position);
            holder.deleteButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            holder.deleteButton.setBackgroundColor(Color.RED);
            holder.deleteButton.setText(messageProperties.getProperty("FINGER_TOUCH_DELETE"));
            // Removes the database entry for the encrypted ID, then the list item at the position
            // this row was bound to; notifyDataSetChanged rebinds the remaining rows with their
            // new positions.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    financeDatabase.deleteTouchData(item.get(0), CommonInfo.prodID);
                    delete(position);
                }
            });

            // The old listener is cleared before the switch state is restored, so a recycled row
            // cannot pass this row's state to the listener of the row it showed before.
            holder.switchButton.setOnCheckedChangeListener(null);
            if (item.touchData[2].equals("1")) {
                holder.switchButton.switchON();
            } else {
                holder.switchButton.switchOFF();
            }
            // Only rows with an enabled switch get a listener. It updates the item's flag in
            // memory, shows a toast, and writes the ID, password and flag for this product through
            // addTouchData.
            if (!isShow) {
                holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                    @Override
                    public void onSwitchChanged(boolean currentSwitchState) {
                        if (currentSwitchState) {
                            item.getTouchData()[2] = "1";
                            ToastUtility.showMessage(activity, messageProperties.getProperty("FINGER_TOUCH_TOAST_ON"));
                        } else {
                            item.getTouchData()[2] = "0";
                            ToastUtility.showMessage(activity, messageProperties.getProperty("FINGER_TOUCH_TOAST_OFF"));
                        }
                        financeDatabase.addTouchData(item.get(0), item.get(1), CommonInfo.prodID, item.touchData[2]);

                    }
                });

            }

            // The mask drawable covers the switch whenever it is disabled, and bringToFront raises
            // it above the switch.
            holder.switchButton.setEnabled(!isShow);
            holder.disableMask.setBackgroundResource(R.drawable.switch_btn_disable_mask);
            if (!holder.switchButton.isEnabled()) {
                holder.disableMask.setVisibility(View.VISIBLE);
                holder.disableMask.bringToFront();
            } else {
                holder.disableMask.setVisibility(View.GONE);
            }

            // 無登入使用者資料時停用switch按鈕
            if (UserGroup.getInstance().getMapUserInfo() == null) {
                // This check runs last, so it overrides the enabled state set above, logged-in
                // rows included.
                holder.switchButton.setEnabled(false); // switch按鈕無反應
                holder.disableMask.setVisibility(View.VISIBLE);
                holder.disableMask.bringToFront();
            }

            return convertView;
        }

        /**
         * Removes only the in-memory row; the click listener deletes the database entry before
         * calling this.
         */
        private void delete(int position) {
            listItems.remove(position);
            notifyDataSetChanged();
        }

        /**
         * True when the row's user is not logged in; rows taken from stored data in onCreateView
         * belonged to users who were not logged in at that time.
         */
        private boolean isShowDelete(int position) {
            boolean isShow = true;
            FinterPrinterItem item = (FinterPrinterItem) getItem(position);
            if (item.userInfo.isLogin()) {
                isShow = false;
            }
            return isShow;
        }
    }

    /**
     * Pairs a user with a row laid out as [encrypted ID, encrypted password, "1"/"0" flag]; the
     * adapter edits index 2 in place through getTouchData.
     */
    private class FinterPrinterItem {
        String[] touchData;
        UserInfo userInfo;

        public FinterPrinterItem(UserInfo userInfo, String[] touchData) {
            this.userInfo = userInfo;
            this.touchData = touchData;

        }

        String[] getTouchData() {
            return touchData;
        }

        /**
         * Returns an empty string when there is no row array; otherwise the index must lie within
         * the array.
         */
        public String get(int index) {
            String value = "";
            if (touchData != null) {
                value = touchData[index];
            }

            return value;
        }
    }

}
