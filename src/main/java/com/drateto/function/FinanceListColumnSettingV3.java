/*
 * Lets the user choose which finance list columns are shown and which are hidden, in a multiple
 * mode or a simple mode taken from the fragment arguments. Column codes from the message
 * properties are turned into sort indices. ChannelManage builds one list for the draggable shown
 * grid and one for the hidden grid, and tapping a cell moves it to the other grid behind a bitmap
 * animation. Three modify flags, this fragment's and each adapter's, decide whether leaving asks
 * to save. Saving writes the adapters' id strings through STKItemUtility, and the recovery button
 * deletes the stored settings and rebuilds both grids.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.gridview.ChannelItem;
import com.drateto.widget.gridview.ChannelManage;
import com.drateto.widget.gridview.DragAdapter;
import com.drateto.widget.gridview.DragGrid;
import com.drateto.widget.gridview.FieldsInfo;
import com.drateto.widget.gridview.OtherAdapter;
import com.drateto.widget.gridview.OtherGridView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * Fragment that hosts both grids and is the item click listener of each. onAttach must run before
 * onCreate and onCreateView, because both read mColumnCodeSort and the message properties that
 * onAttach loads.
 */
public class FinanceListColumnSettingV3 extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "FinanceListColumnSettingV3";
    private final boolean DEBUG = false;
    private TextView title;
    private Button back, btnRight;
    private DratetoButton btnRecovery;
    private View layout_2 = null;
    private View actionbar = null;
    /**
     * Set by any tap that moves a column and cleared by saveChannel; together with each adapter's
     * own flag it makes back() ask whether to save.
     */
    private boolean mIsModify = false;

    private OtherAdapter otherAdapter;
    private OtherGridView otherGridView;
    private DragAdapter userAdapter;
    private DragGrid userGridView;

    /**
     * initData replaces both lists with the ones ChannelManage returns, so these empty lists are
     * replaced before any grid uses them.
     */
    private ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
    private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();

    /**
     * True from a tap until the move finishes or fails; onItemClick ignores taps while it is set,
     * so a second tap cannot start a move during the first.
     */
    boolean animating = false;
    /**
     * Read from the "MutipleMode" argument in onCreate; it selects the storage slots (0 and 2 for
     * multiple, 1 and 3 for simple), the default property keys and the minimum number of shown
     * columns.
     */
    boolean multipleMode = true;
    /**
     * Codes of the shown columns; getColumnSetting refreshes it from STKItemUtility each time it
     * runs.
     */
    private String[] mColumnCode;
    private String[] mColumnName;
    private String[] mColumnSort;
    private String[] mTmpColumnCode;
    /**
     * Full ordered list of column codes from FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT; a column's
     * position here is its sort index, the number that is stored and passed to ChannelManage.
     */
    private String[] mColumnCodeSort;
    /**
     * Starts true and is cleared only in multiple mode; it is passed to the shown grid and
     * adapter, and in onItemClick it pins the first two shown cells.
     */
    private boolean isLimit = true;

    /**
     * Plays the fly-over for one tap: the snapshot is placed in an overlay at its window position
     * and translated from startLocation to endLocation over 300 ms. When the animation ends, the
     * overlay is torn down and the grids are settled according to which grid was tapped. Callers
     * must call setRemove on the source adapter before the animation ends, so that remove() knows
     * which cell to drop.
     */
    private void MoveAnim(final View moveView, int[] startLocation, int[] endLocation, final ChannelItem moveChannel, final GridView clickGridView) {
        int[] initLocation = new int[2];
        moveView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = getMoveViewGroup();
        View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1],
                endLocation[1]);
        moveAnimation.setDuration(300L);
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // The snapshot need not keep its end position, since onAnimationEnd removes it and its
        // overlay.
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The moving view is removed, then the LinearLayout created by getMoveViewGroup
                // is detached from the decor view.
                moveViewGroup.removeView(moveView);
                ((ViewGroup) moveViewGroup.getParent()).removeView(moveViewGroup);
                // When the shown grid was tapped, the hidden grid's appended cell is revealed and
                // the shown grid drops the cell marked by setRemove; otherwise the roles are
                // swapped.
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.remove();
                } else {
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                // Clearing the flag last lets the next tap through only after both adapters have
                // been updated.
                animating = false;
            }
        });
    }

    /**
     * Asks to save when this fragment or either adapter reports a change; otherwise it leaves at
     * once by popping the back stack.
     */
    private void back() {
        if (mIsModify == true || userAdapter.getIsModify() == true || otherAdapter.getIsModify() == true) {
            showSaveDialog();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Deletes the shown and hidden settings of the current mode only, keyed by product id, so the
     * other mode keeps its layout.
     */
    private void delColumnSetting() {
        if (multipleMode) {
            DBUtility.deleteData(activity, "" + CommonInfo.prodID + "_ColumnSetting_MutipleMode");
            DBUtility.deleteData(activity, "" + CommonInfo.prodID + "_ColumnSetting_MutipleMode_Hide");
        } else {
            DBUtility.deleteData(activity, "" + CommonInfo.prodID + "_ColumnSetting_EasyMode");
            DBUtility.deleteData(activity, "" + CommonInfo.prodID + "_ColumnSetting_EasyMode_Hide");
        }
    }

    /**
     * Reads the shown column codes for the current mode (slot 0 or 1), keeps them in mColumnCode
     * and returns their sort indices; for example, codes C,A against a sort list A,B,C give [2,
     * 0].
     */
    private int[] getColumnSetting() {
        if (multipleMode) {
            mColumnCode = STKItemUtility.getCustomColumnNameV3(activity, 0);
        } else {
            mColumnCode = STKItemUtility.getCustomColumnNameV3(activity, 1);
        }
        return transColumnCodeToColumnSort(mColumnCode);
    }

    /**
     * Returns the sort indices of the hidden columns for the current mode. When nothing is stored,
     * the default hidden codes from the properties are converted, saved in the same
     * comma-separated form and returned directly. Otherwise the stored text is parsed; for
     * example, "2,0" gives [2, 0], and a non-numeric entry makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int[] getColumnSettingHide() {
        int t[];
        String strSavePage;

        if (multipleMode) {
            strSavePage = DBUtility.loadData(activity, "" + CommonInfo.prodID + "_ColumnSetting_MutipleMode_Hide");
        } else {
            strSavePage = DBUtility.loadData(activity, "" + CommonInfo.prodID + "_ColumnSetting_EasyMode_Hide");
        }

        if (strSavePage == null) {// 第一次进入app根据messageProperties的默认值填充默认setting
            if (multipleMode) {
                String[] str = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_HIDE", "").split(",");// 取出默认值
                t = new int[str.length];
                // 将默认值转化为整型数组
                t = transColumnCodeToColumnSort(str);
                // 将上面得到的整型数组转化成字符串存入数据库，为了直接调用之前存数据库的接口
                StringBuffer hideSort = new StringBuffer();
                // Commas go only between numbers, so [2, 0] becomes "2,0", the same form the parse
                // below reads back.
                if (t.length > 0) {
                    for (int i = 0; i < t.length; i++) {
                        hideSort.append(t[i]);
                        if (i < t.length - 1) {
                            hideSort.append(",");
                        }
                    }
                }
                saveColumnSettingHide(hideSort.toString());
            } else {
                String[] str = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE_HIDE", "").split(",");// 取出默认值
                t = new int[str.length];
                // 将默认值转化为整型数组
                t = transColumnCodeToColumnSort(str);
                // 将上面得到的整型数组转化成字符串存入数据库，为了直接调用之前存数据库的接口
                StringBuffer hideSort = new StringBuffer();
                // Same join as the multiple-mode branch, applied to the simple-mode defaults.
                if (t.length > 0) {
                    for (int i = 0; i < t.length; i++) {
                        hideSort.append(t[i]);
                        if (i < t.length - 1) {
                            hideSort.append(",");
                        }
                    }
                }
                saveColumnSettingHide(hideSort.toString());
            }
            return t;
        } else {
            // An empty stored value yields null rather than an empty array.
            if (strSavePage.equals("")) {
                return null;
            }
        }

        String[] retStr = strSavePage.split(",");
        if (retStr == null)
            return null;

        t = new int[retStr.length];
        for (int i = 0; i < retStr.length; i++) {
            t[i] = Integer.parseInt(retStr[i]);
        }

        return t;
    }

    /**
     * Adds the view to the overlay with left and top margins equal to initLocation, so it sits at
     * that window position before the translation is applied.
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * Adds a full-size LinearLayout on top of the window's decor view and returns it; MoveAnim
     * removes it from its parent when the animation ends, so each move gets its own overlay.
     */
    private ViewGroup getMoveViewGroup() {
        ViewGroup moveViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(activity);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * Wraps a bitmap made from the tapped cell's drawing cache in a new ImageView, so the snapshot
     * can fly across the screen while the real cell stays in its grid. The old cache is destroyed
     * first so the picture matches the cell's current drawing, and caching is turned off again
     * afterwards.
     */
    private ImageView getView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(activity);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * Rebuilds both grids. The full sort list goes to ChannelManage together with the shown and
     * hidden sort indices, fresh adapters are bound, and this fragment becomes the click listener
     * of both grids. It needs initView to have found the grids, and the recovery button calls it
     * again after deleting the stored settings.
     */
    private void initData() {
        String[] str = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
        userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage().getUserChannel(activity, getColumnSetting(), str);
        otherChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage().getOtherChannel(activity, getColumnSettingHide(),
                str);
        userAdapter = new DragAdapter(activity, userChannelList, isLimit);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new OtherAdapter(activity, otherChannelList);
        otherGridView.setAdapter(otherAdapter);

        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);

        // Registered through FieldsInfo's static setters so code outside this fragment can reach
        // the current adapters and lists; each initData call replaces them.
        FieldsInfo.setUserAdapter(userAdapter);
        FieldsInfo.setUserFieldslList(userChannelList);
        FieldsInfo.setOtherAdapter(otherAdapter);
        FieldsInfo.setOtherFieldslList(otherChannelList);

    }

    /**
     * Finds both grids in layout_2, so it must follow the inflation in onCreateView and precede
     * initData; the shown grid is given isLimit.
     */
    private void initView() {
        userGridView = (DragGrid) layout_2.findViewById(R.id.userGridView);
        userGridView.setLimit(isLimit);
        otherGridView = (OtherGridView) layout_2.findViewById(R.id.otherGridView);
    }

    /**
     * Commits the current layout. Both adapters' lists go to ChannelManage, their id strings are
     * stored in the shown and hidden slots for the mode, all three modify flags are cleared so
     * back() no longer prompts, and a toast confirms. It does not leave the screen; the save
     * dialog pops the back stack itself.
     */
    private void saveChannel() {
        ChannelManage.getManage().saveUserChannel(userAdapter.getChannnelLst());
        ChannelManage.getManage().saveOtherChannel(otherAdapter.getChannnelLst());
        saveColumnSetting(userAdapter.getChannnelID());
        saveColumnSettingHide(otherAdapter.getChannnelID());
        mIsModify = false;
        userAdapter.setIsModify(false);
        otherAdapter.setIsModify(false);
        Toast.makeText(activity, messageProperties.getProperty("LIST_COLUMN_SETTING_OK"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the shown ids in slot 0 for multiple mode or slot 1 for simple mode; slots 2 and 3
     * hold the hidden ids.
     */
    private void saveColumnSetting(String strSave) {
        if (multipleMode) {
            STKItemUtility.saveCustomColumnV3(activity, 0, strSave);
        } else {
            STKItemUtility.saveCustomColumnV3(activity, 1, strSave);
        }
    }

    private void saveColumnSettingHide(String strSave) {
        if (multipleMode) {
            STKItemUtility.saveCustomColumnV3(activity, 2, strSave);
        } else {
            STKItemUtility.saveCustomColumnV3(activity, 3, strSave);
        }
    }

    /**
     * Both buttons leave the screen, but only the yes button calls saveChannel first, so answering
     * no discards the moves made since the last save.
     */
    private void showSaveDialog() {
        DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                messageProperties.getProperty("MSG_NOTIFICATION", ""),
                messageProperties.getProperty("CONFIRM_ADD_CUSTOMER", ""),
                messageProperties.getProperty("YES", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveChannel();
                        getFragmentManager().popBackStack();
                    }
                }, messageProperties.getProperty("NO", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                }, false).show();
    }

    /**
     * Looks up each code as a property key; a missing key yields an empty name, and the result has
     * the same length as the input.
     */
    private String[] transColumnCodeToColumnName(String[] str) {
        String[] str2 = new String[str.length];
        for (int j = 0; j < str.length; j++) {
            str2[j] = messageProperties.getProperty(str[j], "");
        }
        return str2;
    }

    /**
     * Replaces each code with its index in mColumnCodeSort. When a code appears twice there, the
     * later index wins, and a code that is not found keeps 0, the index of the first column. For
     * example, sort list A,B,C and codes [C, X] give [2, 0].
     */
    private int[] transColumnCodeToColumnSort(String[] str) {
        int[] vInt = new int[str.length];
        for (int j = 0; j < str.length; j++) {
            for (int i = 0; i < mColumnCodeSort.length; i++) {
                if (str[j].equals(mColumnCodeSort[i])) {
                    vInt[j] = i;
                }
            }
        }
        return vInt;
    }

    /**
     * Loads the properties and the sort list here because onCreate and every index conversion read
     * them, and onAttach runs before onCreate in the fragment lifecycle.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        mColumnCodeSort = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 单版/简版，简版不能拖拽
        multipleMode = arguments.getBoolean("MutipleMode");
        // Only multiple mode lifts the limit; simple mode keeps isLimit true.
        if (multipleMode) {
            isLimit = false;
        }
        ShowBottomMenu(false);
        String str = null;
        // The loading below runs only on a fresh start; mColumnCode is refreshed again later when
        // initData calls getColumnSetting.
        if (savedInstanceState == null) {
            str = DBUtility.loadData(activity, "" + CommonInfo.prodID + "_ColumnSetting_MutipleMode");
            if (str == null || str.equals("")) {
                if (multipleMode) {
                    mColumnCode = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
                } else {
                    // 简版
                    mColumnCode = messageProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE", "")
                            .split(",");
                }
            } else {
                try {
                    // The stored text may separate indices with ';' or ','. Each index selects a
                    // code from mColumnCodeSort; for example, "3;0,1" with sort list A,B,C,D gives
                    // D, A, B.
                    String[] subStr = str.replaceAll(";", ",").split(",");
                    mColumnCode = null;
                    mColumnCode = new String[subStr.length];
                    mTmpColumnCode = null;
                    mTmpColumnCode = new String[subStr.length];
                    for (int i = 0; i < subStr.length; i++) {
                        mColumnCode[i] = mColumnCodeSort[Integer.parseInt(subStr[i])];
                        // mTmpColumnCode keeps a copy of the decoded codes taken before the
                        // padding below.
                        mTmpColumnCode[i] = mColumnCode[i];
                    }
                } catch (NullPointerException e) {
                }

                // A 12-entry list is widened to 15: the first 12 codes keep their order and three
                // fixed codes fill slots 12 to 14, while any other length is left as it is.
                if (mColumnCode.length == 12) {// 字段少，拷贝前12个字段，后面3个字段放在末尾
                    String[] tmpColumnCode = mColumnCode;
                    mColumnCode = null;
                    mColumnCode = new String[15];
                    System.arraycopy(tmpColumnCode, 0, mColumnCode, 0, tmpColumnCode.length);
                    mColumnCode[12] = "STKITEM_BUY_VOLUM1";// 买量1
                    mColumnCode[13] = "STKITEM_SELL_VOLUM1";// 卖量1
                    mColumnCode[14] = "STKITEM_YCLOSE";// 昨收
                }
            }

            if (multipleMode) {
                // Slot 0 holds the multiple-mode shown columns and slot 1 the simple-mode ones, as
                // in getColumnSetting.
                mColumnCode = STKItemUtility.getCustomColumnNameV3(activity, 0);
            } else {
                mColumnCode = STKItemUtility.getCustomColumnNameV3(activity, 1);
            }
        }
    }

    /**
     * Builds the custom action bar first: its left button runs back(), and its right button saves
     * without leaving. Then the edit layout is skinned and labelled and the recovery button is
     * wired. initView and initData run last because they need the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        back = (Button) actionbar.findViewById(R.id.left);
        back.setBackgroundResource(R.drawable.btn_back_2);
        back.setText("返回");
        title = (TextView) actionbar.findViewById(R.id.text);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        btnRight = (Button) actionbar.findViewById(R.id.right);

        btnRight.setText(messageProperties.getProperty("FINISH", ""));
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChannel();
            }
        });

        title.setTextColor(Color.WHITE);
        title.setText(messageProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_CATEGORY_TITLE", ""));
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);
        actionBar().setCustomView(actionbar);

        layout_2 = inflater.inflate(R.layout.fragment_finance_list_col_edit_view_v3, container, false);

        // 标题的Layout
        ((LinearLayout) layout_2.findViewById(R.id.layout_col_edit_title))
                .setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
        ((LinearLayout) layout_2.findViewById(R.id.layout_col_edit_show_title))
                .setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
        ((LinearLayout) layout_2.findViewById(R.id.layout_col_edit_hide_title))
                .setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

        ((LinearLayout) layout_2.findViewById(R.id.layout_col_edit_recovery))
                .setBackgroundColor(SkinUtility.getColor(SkinKey.A25));

        ((TextView) layout_2.findViewById(R.id.subscribe_context_title))
                .setText(messageProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_CONTEXT_TITLE", ""));
        ((TextView) layout_2.findViewById(R.id.TV_SHOW_STR))
                .setText(messageProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_SHOWSTR", ""));
        ((TextView) layout_2.findViewById(R.id.TV_HIDE_STR))
                .setText(messageProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_HIDESTR", ""));
        ((TextView) layout_2.findViewById(R.id.TV_STR))
                .setText(messageProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_STR", ""));
        ((TextView) layout_2.findViewById(R.id.TV_STR2))
                .setText(messageProperties.getProperty("FINANCE_LIST_COLUMN_SETTING_STR", ""));

        btnRecovery = (DratetoButton) layout_2.findViewById(R.id.btnRecovery);
        // The label is fitted to a quarter of the screen width, and the height is derived from the
        // screen-width ratio, so the button scales with the device.
        UICalculator.setAutoText(btnRecovery, messageProperties.getProperty("RECOVERY_DEFAULT"),
                (int) UICalculator.getWidth(activity) / 4, UICalculator.getRatioWidth(activity, 12));

        btnRecovery.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
        btnRecovery.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // Confirming resets the current mode: mColumnName gets the default codes, the stored shown
        // and hidden settings are deleted, and initData rebuilds both grids from what the settings
        // now return. Cancel only closes the dialog.
        btnRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                        messageProperties.getProperty("MSG_NOTIFICATION"),
                        messageProperties.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
                        messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mColumnName = null;
                                if (multipleMode) {
                                    mColumnName = messageProperties
                                            .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");
                                } else {
                                    // 简版
                                    mColumnName = messageProperties
                                            .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SIMPLE", "").split(",");
                                }
                                delColumnSetting();
                                initData();
                            }
                        }, messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        initView();
        initData();

        int[] location = new int[2];
        otherGridView.getLocationOnScreen(location);

        layout_2.setBackgroundColor(Color.WHITE);

        return layout_2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Moves the tapped cell to the other grid. The target adapter appends the item hidden, and 50
     * ms later the last visible child of the target grid gives the end point. The snapshot then
     * flies there while the source adapter marks the tapped position for removal. Taps during a
     * move, taps on the first two shown cells in simple mode, and taps that would leave too few
     * shown columns are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (animating)
            return;
        if (parent.getId() == R.id.userGridView) {
            // 点击首页为推荐栏目
            if (position == 0 || position == 1) {
                if (isLimit) {
                    return;
                }
            }
            // Multiple mode keeps at least one shown column and simple mode at least three; for
            // example, with exactly three shown columns in simple mode a tap is refused.
            if (multipleMode) {
                // 当首页就剩一个栏目时，禁止点击移动到其他变成首页；
                if (((DragAdapter) parent.getAdapter()).getCount() <= 1) {
                    return;
                }
            } else {
                // 当首页就剩三个栏目时，禁止点击移动到其他变成首页；
                if (((DragAdapter) parent.getAdapter()).getCount() <= 3) {
                    return;
                }
            }

            final ImageView moveImageView = getView(view);
            if (moveImageView != null) {
                // The change is recorded before the move, and the posted runnable copies this flag
                // into both adapters.
                mIsModify = true;
                TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                final int[] startLocation = new int[2];
                newTextView.getLocationInWindow(startLocation);
                final ChannelItem channel = ((DragAdapter) parent.getAdapter()).getItem(position);// 获取点击的频道内容
                animating = true;
                // The appended cell stays hidden until MoveAnim ends, so the real cell appears
                // only when the snapshot lands.
                otherAdapter.setVisible(false);
                // 添加到最后一个
                otherAdapter.addItem(channel);
                // The 50 ms delay lets the grid lay out the added cell before its position is
                // read; if the cell is not there yet the move is completed without animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] endLocation = new int[2];
                            // 获取终点的坐标
                            otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(
                                    endLocation);
                            otherAdapter.setIsModify(mIsModify);
                            MoveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
                            // setRemove runs right after the animation starts, well before its 300
                            // ms end, so remove() in onAnimationEnd finds the marked position.
                            userAdapter.setRemove(position);
                            userAdapter.setIsModify(mIsModify);
                        } catch (Exception localException) {
                            otherAdapter.setVisible(true);
                            otherAdapter.notifyDataSetChanged();
                            userAdapter.setRemove(position);
                            userAdapter.remove();
                            animating = false;
                        }
                    }
                }, 50L);

            }
        } else if (parent.getId() == R.id.otherGridView) {
            // A hidden column can always be moved back: no position or count limit applies in this
            // direction.
            final ImageView moveImageView = getView(view);
            if (moveImageView != null) {
                mIsModify = true;
                TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                final int[] startLocation = new int[2];
                newTextView.getLocationInWindow(startLocation);
                final ChannelItem channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
                animating = true;
                userAdapter.setVisible(false);
                userAdapter.addItem(channel);
                // Same 50 ms wait as the shown-grid branch, here reading the shown grid's last
                // visible child as the target.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] endLocation = new int[2];
                            // 获取终点的坐标
                            userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(
                                    endLocation);
                            userAdapter.setIsModify(mIsModify);
                            MoveAnim(moveImageView, startLocation, endLocation, channel, otherGridView);
                            otherAdapter.setRemove(position);
                            otherAdapter.setIsModify(mIsModify);
                        } catch (Exception localException) {
                            userAdapter.setVisible(true);
                            userAdapter.notifyDataSetChanged();
                            otherAdapter.setRemove(position);
                            otherAdapter.remove();
                            animating = false;
                        }
                    }
                }, 50L);

            }
        }
    }

    /**
     * The back key goes through back() so that unsaved changes prompt a dialog; the method returns
     * true for every key code, not only for back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }
}
