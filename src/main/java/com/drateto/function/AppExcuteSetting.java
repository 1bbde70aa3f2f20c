/*
 * Lets the user pick one entry from a menu list defined in config properties and stores the chosen
 * code in shared preferences under a key built from the product and unique IDs. onCreateView reads
 * three comma-separated lists (codes, names and sub-menu flags), loads the saved code and keeps a
 * copy so later edits can be detected. ItemAdapter draws each entry as a checkbox row, and its
 * click listeners change mAppExcuteSelected and post messages to the handler, which refreshes the
 * list and the header text. The Finish button and the back-button prompt call save, and rows that
 * have sub-menus open another screen through functionCallback.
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
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.utility.DialogUtility;

public class AppExcuteSetting extends BaseFragment {
    private Button btnRight, back;
    private TextView title;
    /**
     * Parallel arrays indexed by list position; getCount uses only mMenuName's length, so
     * mMenuCode and hasSubMenu need at least as many entries.
     */
    private String[] mMenuCode, mMenuName, hasSubMenu;
    private ListView listView;
    private ItemAdapter itemAdapter;
    private View layout_2 = null;
    private View actionbar = null;
    /**
     * The code currently chosen on screen; row clicks change it and save writes it to preferences.
     */
    private String mAppExcuteSelected = null;
    /**
     * The code as loaded or as last saved successfully; isModify compares it with
     * mAppExcuteSelected.
     */
    private String mOriginalAppExcuteSelected = null;
    /**
     * Header view showing the selected entry's name; its text is only set through
     * HANDLER_UPDATE_TITLE messages.
     */
    TextView selectedNameView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation, because the fragment instance can outlive its view and
        // would otherwise keep a stale selection.
        mAppExcuteSelected = null;
        mMenuCode = CommonUtility.getConfigProperties(activity).getProperty("APP_INTO_MENU_CODE").split(",");
        hasSubMenu = CommonUtility.getConfigProperties(activity).getProperty("APP_INTO_MENU_SUB").split(",");
        mMenuName = CommonUtility.getConfigProperties(activity).getProperty("APP_INTO_MENU_NAME").split(",");

        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        // The key joins prodID and uniqueID, so each combination keeps its own choice; the ""
        // default sends a missing value to the fallback below.
        mAppExcuteSelected = sharePreferenceManager.getString("APP_EXCUTE_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "");

        // With nothing stored, the first code in APP_INTO_MENU_CODE becomes the selection; an
        // empty code list has no entry 0.
        if (mAppExcuteSelected == null || mAppExcuteSelected.isEmpty())
            mAppExcuteSelected = mMenuCode[0];

        // This baseline means the back button shows no unsaved-change prompt until the user picks
        // a different row.
        mOriginalAppExcuteSelected = mAppExcuteSelected;

        initActionBar(inflater, container);
        initLayout(inflater, container);

        return layout_2;
    }

    private void initActionBar(LayoutInflater inflater, ViewGroup container) {
        actionbar = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);

        back = (Button) actionbar.findViewById(R.id.left);
        back.setBackgroundResource(R.drawable.btn_back_2);
        back.setText("返回");

        title = (TextView) actionbar.findViewById(R.id.text);

        btnRight = (Button) actionbar.findViewById(R.id.right);
        btnRight.setText(messageProperties.getProperty("FINISH", "完成"));
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves but stays on this screen; save itself sends the SystemSettingCustom event.
                save();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt appears only when the selection differs from the baseline; otherwise
                // the screen closes at once.
                if (isModify()) {
                    DialogUtility.showTwoButtonAlertDialog(activity,
                            messageProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""),
                            messageProperties.getProperty("YES", "是"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // "Yes" saves before leaving, so the preference and the
                                    // SystemSettingCustom event are handled before the back stack
                                    // is popped.
                                    save();
                                    getFragmentManager().popBackStack();
                                }
                            },
                            messageProperties.getProperty("NO", "否"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // "No" leaves without saving, so the stored code keeps its old
                                    // value.
                                    getFragmentManager().popBackStack();
                                }
                            },
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Dismissing the dialog without choosing a button also
                                    // discards the change, the same as "No".
                                    dialog.dismiss();
                                    getFragmentManager().popBackStack();
                                }
                            }
                    ).show();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        title.setText(messageProperties.getProperty("APP_EXCUTE_SETTING_TITLE", ""));

        // Replaces the standard action bar content with the inflated custom bar and hides the home
        // icon.
        getCustomActionBar().setDisplayShowCustomEnabled(true);
        getCustomActionBar().setDisplayShowHomeEnabled(false);
        getCustomActionBar().setBackgroundDrawable(null);
        getCustomActionBar().setCustomView(actionbar);
    }

    private void initLayout(LayoutInflater inflater, ViewGroup container) {
        layout_2 = inflater.inflate(R.layout.fragment_app_excute_setting, container, false);
        layout_2.setBackgroundColor(Color.BLACK);

        listView = (ListView) layout_2.findViewById(R.id.add_excute__listview);
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);

        TextView title0 = (TextView) layout_2.findViewById(R.id.title_0);
        title0.setHeight((int) UICalculator.getRatioWidth(activity, 48));
        UICalculator.setAutoText(title0, messageProperties.getProperty("APP_EXCUTE_SETTING_COLUMN_NAME"), (int) UICalculator.getWidth(activity),UICalculator.getRatioWidth(activity, 18));

        selectedNameView = (TextView) layout_2.findViewById(R.id.title_1);
        // Starts empty; the first getView call for the selected row fills it through the handler.
        selectedNameView.setTextColor(Color.rgb(0x01, 0xAB, 0xFB));
        UICalculator.setAutoText(selectedNameView, "", (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));

        layout_2.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMenuName.length;
        }

        @Override
        public Object getItem(int position) {
            return mMenuName[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep a ViewHolderEdit in their tag, so sizing and findViewById run
            // only when a row is first inflated.
            ViewHolderEdit viewHolderEdit;
            View v = convertView;
            if (convertView == null) {
                viewHolderEdit = new ViewHolderEdit();
                v = activity.getLayoutInflater().inflate(R.layout.item_app_excute_setting, parent, false);
                v.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.getRatioWidth(activity, 48))
                );
                viewHolderEdit.checkBox = (DratetoCheckBox) v.findViewById(R.id.itemName);
                viewHolderEdit.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
                viewHolderEdit.goToNextLayout = (LinearLayout) v.findViewById(R.id.itemGoToNextFragmentLayout);
                viewHolderEdit.arrowImage = (ImageView) v.findViewById(R.id.itemGoToNextFragmentArrow);
                // The arrow is a square one third of the row height, which is also
                // getRatioWidth(activity, 48).
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) (UICalculator.getRatioWidth(activity, 48) / 3),
                        (int) (UICalculator.getRatioWidth(activity, 48) / 3));
                params.rightMargin = 10;
                viewHolderEdit.arrowImage.setLayoutParams(params);
                v.setTag(viewHolderEdit);
            } else {
                viewHolderEdit = (ViewHolderEdit) convertView.getTag();
            }

            final ViewHolderEdit holderRef = viewHolderEdit;

            final String menuCode = mMenuCode[position];

            // The title is posted through the handler rather than set directly, so the header
            // update runs later on the handler's looper instead of inside list layout.
            if (menuCode.equals(mAppExcuteSelected)) {
                final Message msg = new Message();
                msg.what = HANDLER_UPDATE_TITLE;
                msg.obj = mMenuName[position];
                handler.sendMessage(msg);
                // The checked state is set on every bind because a recycled view may still show
                // the state of another position.
                viewHolderEdit.checkBox.setChecked(true);
            } else {
                viewHolderEdit.checkBox.setChecked(false);
            }

            viewHolderEdit.checkBox.setText(mMenuName[position]);

            // A new listener on each bind captures this binding's menuCode and position, replacing
            // the one left by the recycled row.
            viewHolderEdit.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only the field changes here; the HANDLER_UPDATE_DATA refresh rebinds the
                    // rows. For example, tapping position 2 sets code[2], rows are redrawn with
                    // only row 2 checked, and its bind posts name[2] to the header.
                    mAppExcuteSelected = menuCode;

                    final Message msg = new Message();
                    msg.what = HANDLER_UPDATE_DATA;
                    msg.obj = mMenuName[position];
                    handler.sendMessage(msg);
                }
            });

            // "N" in any letter case means no sub-menu; INVISIBLE keeps the arrow's space so rows
            // stay aligned, and clearing the listener stops a recycled row from keeping an old
            // target.
            if (hasSubMenu[position].equalsIgnoreCase("N")) {
                viewHolderEdit.arrowImage.setVisibility(View.INVISIBLE);
                viewHolderEdit.goToNextLayout.setOnClickListener(null);
            } else {
                viewHolderEdit.arrowImage.setVisibility(View.VISIBLE);
                viewHolderEdit.goToNextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opening a sub-menu also selects that row's code, without saving it.
                        mAppExcuteSelected = menuCode;
                        holderRef.checkBox.setChecked(true);

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "AppExcuteSettingSub");
                        Bundle second = new Bundle();
                        second.putString("MenuCode", menuCode);
                        second.putString("MenuName", mMenuName[position]);
                        // "Y" when the code now selected matches the loaded or last-saved
                        // baseline, ignoring letter case; otherwise "N".
                        second.putString("IsSame", mOriginalAppExcuteSelected.equalsIgnoreCase(mAppExcuteSelected) ? "Y" : "N");
                        bundle.putBundle("Config", second);
                        functionCallback.doFunctionEvent(bundle);
                    }
                });
            }

            // alternating row background
            if (position % 2 == 0) {
                // Rows alternate by position: even positions use skin colour A03 and odd positions
                // use A05.
                v.findViewById(R.id.quoteV3Item).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            } else {
                v.findViewById(R.id.quoteV3Item).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
            }

            return v;
        }
    }

    private class ViewHolderEdit {
        DratetoCheckBox checkBox;
        LinearLayout goToNextLayout;
        ImageView arrowImage;
    }

    /**
     * Message codes for the handler below: 0 refreshes the list and 1 puts a name in the header.
     */
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_UPDATE_TITLE = HANDLER_UPDATE_DATA + 1;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_DATA:
                    itemAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_UPDATE_TITLE:
                    selectedNameView.setText((String) msg.obj);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as
            // Android's Handler.Callback contract specifies.
            return false;
        }
    });

    private boolean isModify() {
        // TextUtils.equals treats two nulls as equal and does not throw when either value is null.
        return !TextUtils.equals(mOriginalAppExcuteSelected, mAppExcuteSelected);
    }

    private void save() {
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        // The returned boolean decides between the success path and the failure path below.
        boolean result = sharePreferenceManager.putStringCallBack("APP_EXCUTE_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, mAppExcuteSelected);
        if (true == result) {
            // When the main code changed, the stored sub-menu code is reset to empty.
            if (isModify()) {
                sharePreferenceManager.putString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "");
            }
            // After a successful write the baseline moves forward, so isModify is false and the
            // back button closes without a prompt.
            mOriginalAppExcuteSelected = mAppExcuteSelected;
            ToastUtility.showMessage(activity, messageProperties.getProperty("APP_EXCUTE_SETTING_SUCCESS"));
        } else {
            // On failure the baseline is kept, so a later back press still offers to save.
            ToastUtility.showMessage(activity, messageProperties.getProperty("APP_EXCUTE_SETTING_ERROR"));
        }

        // The SystemSettingCustom event is sent whether or not the write succeeded.
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "SystemSettingCustom");
        functionCallback.doFunctionEvent(b);
    }

}
