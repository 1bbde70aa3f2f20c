/*
 * A Fragment screen for editing a stock-detail layout made of four grids of function keys.
 * onCreate fills each region's key array from stored preferences or config defaults, and reads the
 * per-region maximum counts and the per-key setting Bundles. onCreateView then turns each key
 * array into a ChannelItem list behind a grid adapter and wires the action-bar buttons. A tap in
 * region one or region two flies a snapshot of the cell to the other grid, and restoring defaults
 * refills all four lists through the handler. Cancel, back and OK check isModify to decide whether
 * to prompt and save. onCreate must run before onCreateView, since the key arrays, maximums and
 * setting Bundles it fills are read there.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.gridview.ChannelItem;
import com.drateto.widget.gridview.DragAdapter;
import com.drateto.widget.gridview.DragGrid;
import com.drateto.widget.gridview.FieldsInfo;
import com.drateto.widget.gridview.OtherAdapter;
import com.drateto.widget.gridview.OtherGridView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockDetailLayoutEdit extends BaseFragment {
    private final String TAG = StockDetailLayoutEdit.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Column count given to all four grids, so each row holds five keys.
     */
    private final int SHOW_ITME_NUMBER = 5;

    /**
     * Regions one and three use drag-capable grids and adapters, while regions two and four use
     * the Other grid and adapter types.
     */
    private DragGrid regionOneDragGrid;
    private DragGrid regionThreeDragGrid;

    /**
     * Region one's adapter is also the target and source of the tap-to-move animation, together
     * with regionTwoAdapter.
     */
    private DragAdapter regionOneAdapter;
    private DragAdapter regionThreeAdapter;

    private OtherAdapter regionTwoAdapter;
    private OtherAdapter regionFourAdapter;

    private OtherGridView regionTwoOtherGrid;
    private OtherGridView regionFourOtherGrid;

    /**
     * Keyed by position strings "0", "1" and so on; saveIsSettingPositionAndKey sets each slot of
     * the matching region to true.
     */
    private Bundle regionOneIsSetting;
    private Bundle regionTwoIsSetting;
    private Bundle regionThreeIsSetting;
    private Bundle regionFourIsSetting;
    /**
     * Keyed by function key: onCreate first stores false for every key in allFunctions, then
     * saveIsSettingPositionAndKey sets true for each key found in any region.
     */
    private Bundle saveIsSettingKey;

    /**
     * Function keys used as property names, which messageProps maps to display names when the
     * ChannelItem lists are built.
     */
    private String[] regionOneItem;
    private String[] regionTwoItem;
    private String[] regionThreeItem;
    private String[] regionFourItem;
    /**
     * Every function key known to the config, read in onCreate and used only to seed
     * saveIsSettingKey with false.
     */
    private String[] allFunctions;

    /**
     * Parsed from config in onCreate and passed to the matching adapter through
     * setStockDetailLayoutEditMaxItemNum.
     */
    private int regionOneMaxNum;
    private int regionTwoMaxNum;
    private int regionThreeMaxNum;
    private int regionFourMaxNum;
    
    /**
     * True from the start to the end of a MoveAnim animation; it is set and cleared only inside
     * the animation listener.
     */
    boolean isAnimating;

    /**
     * These list objects are handed to the adapters as they are, so the handler can clear and
     * refill them in place and then call notifyDataSetChanged.
     */
    private ArrayList<ChannelItem> regionOneList = new ArrayList<ChannelItem>();
    private ArrayList<ChannelItem> regionTwoList = new ArrayList<ChannelItem>();
    private ArrayList<ChannelItem> regionThreeList = new ArrayList<ChannelItem>();
    private ArrayList<ChannelItem> regionFourList = new ArrayList<ChannelItem>();

    /**
     * Root view inflated in onCreateView and returned as the fragment's content.
     */
    private View layout_2;
    /**
     * In the shown code only the restore-default confirmation sets this to true. While it is true,
     * cancel and back prompt to save, OK saves, and the handler shows its toast. onDestroyView
     * resets it.
     */
    private boolean isModify = false;

    /**
     * Carried in Message.arg1 to make the handler pop the back stack after showing its toast.
     */
    private final int IS_BACK_FONT_FRAGMENT = 999;

    /**
     * Message.what codes understood by the handler below.
     */
    private final int HANDLER_TOAST_MESSAGE = 1;
    private final int HANDLER_UPDATE_ADAPTER = 2;

    /**
     * Bound to the looper of the thread that constructs the fragment. Posting through it means the
     * toast, the back-stack pop and the adapter refill each run as separate queued steps, in the
     * order they were sent.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TOAST_MESSAGE:
                    // The toast is skipped when nothing was modified, so pressing OK on an
                    // unchanged screen shows nothing.
                    if (isModify) {
                        Toast.makeText(ownerActivity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                    }
                    // Only the save paths of the cancel button and the back key set arg1 to 999,
                    // so OK alone never leaves the screen.
                    if (msg.arg1 == IS_BACK_FONT_FRAGMENT) {
                        getFragmentManager().popBackStack();
                    }
                    return true;
                case HANDLER_UPDATE_ADAPTER:
                    // 恢復預設: each region's list is filled again from the default keys that
                    // recoveryDefault read, as onCreateView first filled it, and its grid redrawn.
                    String[][] regionItems = {regionOneItem, regionTwoItem, regionThreeItem, regionFourItem};
                    // Index r pairs each key array with its list, so the two arrays must stay in
                    // the same region order.
                    List<ArrayList<ChannelItem>> regionLists = Arrays.asList(regionOneList, regionTwoList, regionThreeList, regionFourList);
                    for (int r = 0; r < regionItems.length; r++) {
                        regionLists.get(r).clear();
                        for (int i = 0; i < regionItems[r].length; i++) {
                            ChannelItem item = new ChannelItem();
                            // The id is the item's index within its region. For example, a region
                            // with three keys gets ids 0, 1 and 2 after the refill.
                            item.id = i;
                            // A key with no entry in messageProps yields a null name.
                            item.name = messageProps.getProperty(regionItems[r][i]);
                            regionLists.get(r).add(item);
                        }
                    }
                    // All four grids are redrawn because all four lists were rebuilt.
                    regionOneAdapter.notifyDataSetChanged();
                    regionTwoAdapter.notifyDataSetChanged();
                    regionThreeAdapter.notifyDataSetChanged();
                    regionFourAdapter.notifyDataSetChanged();
                    return true;
            }
            // Any other what value returns false here.
            return false;
        }

    });
    
    /**
     * Flies moveView, a bitmap snapshot from getView, over the screen from startLocation to
     * endLocation in 300 ms. The snapshot is placed in a full-screen overlay that is added to the
     * window's decor view. When the animation ends, the overlay is torn down, the item added to
     * the target grid is made visible, and the source adapter's pending removal is applied.
     * clickGridView tells which way the item is moving.
     */
    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final ChannelItem moveChannel, final GridView clickGridView) {
        // The snapshot's current window position becomes its margins inside the overlay, so the
        // translation offsets below apply from there.
        int[] initLocation = new int[2];
        moveView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        // The arguments are fromX, toX, fromY, toY, so index 0 of each array is x and index 1 is
        // y.
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration((long) 300);
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // The view is not left at its end position; it is removed in onAnimationEnd anyway.
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The snapshot is removed from the overlay first, then the overlay is removed from
                // the decor view that getMoveViewGroup added it to.
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) ownerActivity.getWindow().getDecorView()).removeView(moveViewGroup);
                // A DragGrid source means the item came from region one, so region two shows its
                // new item and region one drops the item marked by setRemove. The else branch is
                // the reverse move.
                if (clickGridView instanceof DragGrid) {
                    regionTwoAdapter.setVisible(true);
                    regionTwoAdapter.notifyDataSetChanged();
                    regionOneAdapter.remove();
                } else {
                    regionOneAdapter.setVisible(true);
                    regionOneAdapter.notifyDataSetChanged();
                    regionTwoAdapter.remove();
                }
                isAnimating = false;
            }
        });
    }

    /**
     * Adds a new MATCH_PARENT LinearLayout to the activity window's decor view and returns it as
     * an overlay for the flying view. The caller must remove it again, as MoveAnim does when its
     * animation ends.
     */
    private ViewGroup getMoveViewGroup() {
        ViewGroup moveViewGroup = (ViewGroup) ownerActivity.getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(ownerActivity);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * Attaches view to the overlay, then positions it with left and top margins taken from
     * initLocation, which holds x at index 0 and y at index 1.
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }
    
    /**
     * Snapshots the tapped grid cell into a new ImageView. The old drawing cache is destroyed
     * first so a stale image is not reused. The Bitmap is built before caching is turned off
     * again, so the ImageView holds its own image rather than the cache.
     */
    private ImageView getView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(ownerActivity);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * 恢復預設
     */
    private void recoveryDefault() {

        SharePreferenceManager preferenceManager = new SharePreferenceManager(ownerActivity);
        preferenceManager.loadPreference();

        // Properties.getProperty returns null when an entry is not a String, so split then throws
        // and the catch reads the raw entry as a String[] instead. For example, a default of
        // "A,B,C" gives the array A, B, C, and the same string is stored.
        try {
            regionOneItem = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS").split(",");
            preferenceManager.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS"));
        } catch (Exception e) {
            regionOneItem = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS");
            preferenceManager.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", TextUtils.join(",", regionOneItem));
        }

        try {
            regionTwoItem = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS").split(",");
            preferenceManager.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS"));
        } catch (Exception e) {
            regionTwoItem = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS");
            preferenceManager.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", TextUtils.join(",", regionTwoItem));
        }

        try {
            regionThreeItem = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS").split(",");
            preferenceManager.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS"));
        } catch (Exception e) {
            regionThreeItem = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS");
            preferenceManager.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", TextUtils.join(",", regionThreeItem));
        }

        try {
            regionFourItem = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS").split(",");
            preferenceManager.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS"));
        } catch (Exception e) {
            regionFourItem = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS");
            preferenceManager.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", TextUtils.join(",", regionFourItem));
        }
    }

    /**
     * 儲存每個功能鍵的狀態，為選擇驚醒或沒選擇進行
     */
    private void saveIsSettingPositionAndKey() {
        // For a region with three keys, this stores "0", "1" and "2" as true in that region's
        // Bundle.
        for (int i = 0; i < regionOneItem.length; i++) {
            regionOneIsSetting.putBoolean(Integer.toString(i), true);
            saveIsSettingKey.putBoolean(regionOneItem[i], true);
        }
        for (int i = 0; i < regionTwoItem.length; i++) {
            regionTwoIsSetting.putBoolean(Integer.toString(i), true);
            saveIsSettingKey.putBoolean(regionTwoItem[i], true);
        }
        for (int i = 0; i < regionThreeItem.length; i++) {
            regionThreeIsSetting.putBoolean(Integer.toString(i), true);
            saveIsSettingKey.putBoolean(regionThreeItem[i], true);
        }
        for (int i = 0; i < regionFourItem.length; i++) {
            regionFourIsSetting.putBoolean(Integer.toString(i), true);
            saveIsSettingKey.putBoolean(regionFourItem[i], true);
        }
    }

    /**
     * 儲存由使用者選擇的功能鍵排列
     */
    private void saveUserPreferences() {

        StringBuilder saveRegion1String = new StringBuilder();
        for (int i = 0; i < regionOneItem.length; i++) {
            // The last element is appended without a comma, so no separator trails the string.
            if (i == regionOneItem.length - 1) {
                saveRegion1String.append(regionOneItem[i]);
            } else {
                saveRegion1String.append(regionOneItem[i]).append(",");
            }
        }

        SharePreferenceManager pm = new SharePreferenceManager(ownerActivity);
        pm.loadPreference();

        pm.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", saveRegion1String.toString());

        StringBuilder saveRegion2String = new StringBuilder();
        for (int i = 0; i < regionTwoItem.length; i++) {
            if (i == regionTwoItem.length - 1) {
                saveRegion2String.append(regionTwoItem[i]);
            } else {
                saveRegion2String.append(regionTwoItem[i]).append(",");
            }
        }
        pm.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", saveRegion2String.toString());

        StringBuilder saveRegion3String = new StringBuilder();
        for (int i = 0; i < regionThreeItem.length; i++) {
            if (i == regionThreeItem.length - 1) {
                saveRegion3String.append(regionThreeItem[i]);
            } else {
                saveRegion3String.append(regionThreeItem[i]).append(",");
            }
        }
        pm.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", saveRegion3String.toString());

        StringBuilder saveRegion4String = new StringBuilder();
        for (int i = 0; i < regionFourItem.length; i++) {
            if (i == regionFourItem.length - 1) {
                saveRegion4String.append(regionFourItem[i]);
            } else {
                saveRegion4String.append(regionFourItem[i]).append(",");
            }
        }
        pm.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", saveRegion4String.toString());
    }

    private void showSelectMenu(final int position) {

        String message = "";
        final Bundle bundle = new Bundle();

        if (position == 1) {
            int chooseCount = 0;

            for (int i = 0; i < regionOneIsSetting.size(); i++) {
                if (regionOneIsSetting.containsKey(regionOneItem[i])) {
                    if (regionOneIsSetting.getBoolean(regionOneItem[i])) {
                        chooseCount++;
                    }
                }
            }

            message = String.format(messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_DIALOG_TITLE_1"), regionOneMaxNum - chooseCount);
        } else if (position == 2) {
            int chooseCount = 0;

            for (int i = 0; i < regionTwoIsSetting.size(); i++) {
                if (regionTwoIsSetting.containsKey(regionTwoItem[i])) {
                    if (regionTwoIsSetting.getBoolean(regionTwoItem[i])) {
                        chooseCount++;
                    }
                }
            }

            message = String.format(messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_DIALOG_TITLE_2"), regionTwoMaxNum - chooseCount);
        } else if (position == 3) {
            int chooseCount = 0;

            for (int i = 0; i < regionThreeIsSetting.size(); i++) {
                if (regionThreeIsSetting.containsKey(regionThreeItem[i])) {
                    if (regionThreeIsSetting.getBoolean(regionThreeItem[i])) {
                        chooseCount++;
                    }
                }
            }

            message = String.format(messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_DIALOG_TITLE_3"), regionTwoMaxNum - chooseCount);
        } else {
            int chooseCount = 0;

            for (int i = 0; i < regionFourIsSetting.size(); i++) {
                if (regionFourIsSetting.containsKey(regionFourItem[i])) {
                    if (regionFourIsSetting.getBoolean(regionFourItem[i])) {
                        chooseCount++;
                    }
                }
            }

            message = String.format(messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_DIALOG_TITLE_3"), regionTwoMaxNum - chooseCount);
        }

        DialogUtility.showTwoButtonMenuAlertDialog(ownerActivity, message, bundle, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int selectPosition, long id) {

            }
        }, messageProps.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, messageProps.getProperty("ALERT_NOTIFICATION_ADD"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Everything below depends on configProps and ownerActivity, which are already available
        // once the superclass onCreate returns.
        super.onCreate(savedInstanceState);

        SharePreferenceManager preferenceManager = new SharePreferenceManager(ownerActivity);
        preferenceManager.loadPreference();

        // XXX 要拿掉，因為每次進入選單都是用預設的配置
        if (preferenceManager.contains("StockDetailLayoutEditRegion_1_DefaultFunctions")) {
            preferenceManager.remove("StockDetailLayoutEditRegion_1_DefaultFunctions");
        }

        if (preferenceManager.contains("StockDetailLayoutEditRegion_2_DefaultFunctions")) {
            preferenceManager.remove("StockDetailLayoutEditRegion_2_DefaultFunctions");
        }

        if (preferenceManager.contains("StockDetailLayoutEditRegion_3_DefaultFunctions")) {
            preferenceManager.remove("StockDetailLayoutEditRegion_3_DefaultFunctions");
        }

        if (preferenceManager.contains("StockDetailLayoutEditRegion_4_DefaultFunctions")) {
            preferenceManager.remove("StockDetailLayoutEditRegion_4_DefaultFunctions");
        }
        // 要拿掉

        // 第一區功能鍵
        if (preferenceManager.contains("StockDetailLayoutEditRegion_1_DefaultFunctions") == true) {
            // 拿回使用者前次使用的設定
            String temp = preferenceManager.getString("StockDetailLayoutEditRegion_1_DefaultFunctions", ",");
            regionOneItem = temp.split(",");
        } else {
            // 拿原本預設的設定
            try{
                // If the getProperty path throws, the catch reads the same entry directly as a
                // String[]. The catch also stores that array joined with commas.
                regionOneItem = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS").split(",");
                preferenceManager.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS"));
            } catch (Exception e) {
                regionOneItem = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS");
                preferenceManager.putString("StockDetailLayoutEditRegion_1_DefaultFunctions", TextUtils.join(",", regionOneItem));
            }
        }

        // 第二區功能鍵
        if (preferenceManager.contains("StockDetailLayoutEditRegion_2_DefaultFunctions") == true) {
            // 拿回使用者前次使用的設定
            String temp = preferenceManager.getString("StockDetailLayoutEditRegion_2_DefaultFunctions", ",");
            regionTwoItem = temp.split(",");
        } else {
            // 拿原本預設的設定
            try {
                regionTwoItem = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS").split(",");
                preferenceManager.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS"));
            } catch (Exception e) {
                regionTwoItem = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS");
                preferenceManager.putString("StockDetailLayoutEditRegion_2_DefaultFunctions", TextUtils.join(",", regionTwoItem));
            }
        }

        // 第三區功能鍵
        if (preferenceManager.contains("StockDetailLayoutEditRegion_3_DefaultFunctions") == true) {
            String temp = preferenceManager.getString("StockDetailLayoutEditRegion_3_DefaultFunctions", ",");
            regionThreeItem = temp.split(",");
        } else {
            try{
                regionThreeItem = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS").split(",");
                preferenceManager.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS"));
            } catch (Exception e) {
                regionThreeItem = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_DEFAULT_FUNCTIONS");
                preferenceManager.putString("StockDetailLayoutEditRegion_3_DefaultFunctions", TextUtils.join(",", regionThreeItem));
            }
        }

        // 第四區功能鍵
        if (preferenceManager.contains("StockDetailLayoutEditRegion_4_DefaultFunctions") == true) {
            String temp = preferenceManager.getString("StockDetailLayoutEditRegion_4_DefaultFunctions", ",");
            regionFourItem = temp.split(",");
        } else {
            try{
                regionFourItem = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS").split(",");
                preferenceManager.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS"));
            } catch (Exception e) {
                regionFourItem = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_DEFAULT_FUNCTIONS");
                preferenceManager.putString("StockDetailLayoutEditRegion_4_DefaultFunctions", TextUtils.join(",", regionFourItem));
            }
        }

        // The same two-way read as the region keys: a String entry is split on commas, otherwise
        // the raw entry is cast to String[].
        try {
            allFunctions = configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS").split(",");
        } catch (Exception e) {
            allFunctions = (String[]) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS");
        }

        // When getProperty returns null, parseInt throws NumberFormatException, and the catch
        // parses the raw entry cast to String instead.
        try {
            regionOneMaxNum = Integer.parseInt(configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_MAX_ITEM_NUMBER"));
        } catch (Exception e) {
            regionOneMaxNum = Integer.parseInt((String) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_MAX_ITEM_NUMBER"));
        }

        try {
            regionTwoMaxNum = Integer.parseInt(configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_MAX_ITEM_NUMBER"));
        } catch (Exception e) {
            regionTwoMaxNum = Integer.parseInt((String) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_2_MAX_ITEM_NUMBER"));
        }

        try {
            regionThreeMaxNum = Integer.parseInt(configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_MAX_ITEM_NUMBER"));
        } catch (Exception e) {
            regionThreeMaxNum = Integer.parseInt((String) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_3_MAX_ITEM_NUMBER"));
        }

        try {
            regionFourMaxNum = Integer.parseInt(configProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_MAX_ITEM_NUMBER"));
        } catch (Exception e) {
            regionFourMaxNum = Integer.parseInt((String) configProps.get("STOCK_DETAIL_LAYOUT_EDIT_REGION_4_MAX_ITEM_NUMBER"));
        }

        // New Bundles on each onCreate, so the setting state is always derived from the arrays
        // just loaded.
        regionOneIsSetting = new Bundle();
        regionTwoIsSetting = new Bundle();
        regionThreeIsSetting = new Bundle();
        regionFourIsSetting = new Bundle();
        saveIsSettingKey = new Bundle();

        // Must precede saveIsSettingPositionAndKey, which overwrites these false values with true
        // for the keys in use.
        for (int i = 0; i < allFunctions.length; i++) {
            saveIsSettingKey.putBoolean(allFunctions[i], false);
        }

        saveIsSettingPositionAndKey();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 設定自定義的Custom Bar
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        View customView = inflater.inflate(R.layout.actionbar_normal, container, false);
        // In multiple-window mode the v3 action-bar layout replaces the one inflated just before.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
        	customView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
        }

        ((TextView) customView.findViewWithTag("Text")).setText(messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_TITLE", ""));
        customView.findViewWithTag("BtnRight").setBackgroundResource(R.drawable.btn_blue);
        customView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
        ((TextView) customView.findViewWithTag("BtnRight")).setTextColor(Color.WHITE);
        ((TextView) customView.findViewWithTag("BtnRight")).setText(messageProps.getProperty("OK", ""));

        ((Button) customView.findViewWithTag("BtnLeft")).setText(messageProps.getProperty("CANCEL", ""));
        // Cancel with changes asks whether to save. Save writes the preferences and sends a toast
        // message with arg1 999, so the handler toasts and then pops. Cancel or dismissing the
        // dialog pops without saving. Without changes the screen is popped at once.
        customView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isModify) {
                    DialogUtility.showTwoButtonAlertDialog(ownerActivity, messageProps.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER", ""), messageProps.getProperty("SAVE", ""), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            saveUserPreferences();
                            Message msg = Message.obtain();
                            msg.what = HANDLER_TOAST_MESSAGE;
                            msg.obj = messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_SAVE_SETTING_FINISHED", "");
                            msg.arg1 = IS_BACK_FONT_FRAGMENT;
                            handler.sendMessage(msg);
                        }
                    }, messageProps.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            getFragmentManager().popBackStack();
                        }
                    }, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            getFragmentManager().popBackStack();
                        }
                    }).show();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // OK saves only when something was modified. Its message carries no arg1, so the handler
        // only shows the toast, and only when isModify is true, and the screen stays open.
        customView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isModify) {
                    saveUserPreferences();
                }

                Message msg = Message.obtain();
                msg.what = HANDLER_TOAST_MESSAGE;
                msg.obj = messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_SAVE_SETTING_FINISHED", "");
                handler.sendMessage(msg);
            }
        });

        getActionBar().setCustomView(customView);

        // The editor layout holds the trash icon, the restore-default button and the four region
        // grids.
        layout_2 = inflater.inflate(R.layout.stock_detail_layout_edit_layout, container, false);

        // 恢復預設
        ImageView iv_delete = (ImageView) layout_2.findViewById(R.id.delete_trash_icon);
        // The icon width is the UICalculator screen width divided by 13, and its height is that
        // times 1.3. For a width of 1080 this gives 83 by 108 pixels.
        iv_delete.getLayoutParams().width = (int) (UICalculator.getWidth(ownerActivity) / 13.0f);
        iv_delete.getLayoutParams().height = (int) (UICalculator.getWidth(ownerActivity) / 13.0f * 1.3);

        Button btn_recovery_default = (Button) layout_2.findViewById(R.id.recovery_default_btn);
        // After confirmation, isModify is set before the messages are sent, so the toast is shown.
        // recoveryDefault reloads the key arrays before HANDLER_UPDATE_ADAPTER is queued, and the
        // toast message is queued ahead of the refill.
        btn_recovery_default.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogUtility.showTwoButtonAlertDialog(ownerActivity, messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_RECOVERY_DEFAULT_CONFIRM_MESSAGE", ""), messageProps.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        isModify = true;
                        recoveryDefault();
                        Message msg = Message.obtain();
                        msg.what = HANDLER_TOAST_MESSAGE;
                        msg.obj = messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_RECOVERY_DEFAULT_FINISHED", "");
                        handler.sendMessage(msg);
                        handler.sendEmptyMessage(HANDLER_UPDATE_ADAPTER);
                    }
                }, messageProps.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialog.dismiss();

                    }
                }).show();
            }
        });

        // ----------------------------------- 解決 1 -----------------------------------
        ChannelItem item1 = null;
        // Each key becomes a ChannelItem whose id is its index and whose name is the key's display
        // text from messageProps.
        for (int i = 0; i < regionOneItem.length; i++) {
            item1 = new ChannelItem();
            item1.id = i;
            item1.name = messageProps.getProperty(regionOneItem[i]);
            regionOneList.add(item1);
        }

        regionOneAdapter = new DragAdapter(ownerActivity, regionOneList, false);
        regionOneAdapter.setTextColor(getResources().getColor(R.color.stock_detail_layout_edit_font_cyan_color));
        regionOneAdapter.setIsStockDetailLayoutEdit(true);
        regionOneAdapter.setStockDetailLayoutEditMaxItemNum(regionOneMaxNum);

        regionOneDragGrid = (DragGrid) layout_2.findViewById(R.id.region_1_drag_grid);
        regionOneDragGrid.setLimit(false);
        regionOneDragGrid.setNumColumns(SHOW_ITME_NUMBER);
        regionOneDragGrid.setAdapter(regionOneAdapter);
        
        // Moves a tapped region-one item to region two. The new item is added to region two while
        // that adapter is hidden, and after a 50 ms delay the last visible cell of region two
        // gives the landing point. MoveAnim then animates the snapshot, and setRemove marks the
        // source position for removal when the animation ends.
        regionOneDragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((DragAdapter) parent.getAdapter()).getItem(position);
                    regionTwoAdapter.setVisible(false);
                    regionTwoAdapter.addItem(channel);
                    // The delay lets region two lay out the newly added cell before its location
                    // is read. If the cell is not there yet, getChildAt returns null and the catch
                    // just prints the error, so no animation runs.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];;
                                regionTwoOtherGrid.getChildAt(regionTwoOtherGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation, channel, regionOneDragGrid);
                                regionOneAdapter.setRemove(position);
                            } catch (Exception localException) {
                            	localException.printStackTrace();
                            }
                        }
                    }, 50L);
                }
            }
        });
        
        // Region one's adapter and list are registered with FieldsInfo through its user-adapter
        // setters.
        FieldsInfo.setUserAdapter(regionOneAdapter);
        FieldsInfo.setUserFieldslList(regionOneList);
        
        // ----------------------------------- 解決 2 -----------------------------------
        ChannelItem item2 = null;
        for (int i = 0; i < regionTwoItem.length; i++) {
            item2 = new ChannelItem();
            item2.id = i;
            item2.name = messageProps.getProperty(regionTwoItem[i]);
            regionTwoList.add(item2);
        }

        regionTwoAdapter = new OtherAdapter(ownerActivity, regionTwoList);
        regionTwoAdapter.setTextColor(getResources().getColor(R.color.stock_detail_layout_edit_font_cyan_color));
        regionTwoAdapter.setIsStockDetailLayoutEdit(true);
        regionTwoAdapter.setStockDetailLayoutEditMaxItemNum(regionTwoMaxNum);

        regionTwoOtherGrid = (OtherGridView) layout_2.findViewById(R.id.region_2_drag_grid);
        regionTwoOtherGrid.setNumColumns(SHOW_ITME_NUMBER);
        regionTwoOtherGrid.setAdapter(regionTwoAdapter);

        // The mirror of the region-one listener: the tapped item is added hidden to region one,
        // flies to region one's last visible cell, and is removed from region two once the
        // animation ends.
        regionTwoOtherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                	TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                	final int[] startLocation = new int[2];
                	newTextView.getLocationInWindow(startLocation);
                	final ChannelItem channel = ((OtherAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                	regionOneAdapter.setVisible(false);
                	regionOneAdapter.addItem(channel);
                	new Handler().postDelayed(new Runnable() {
                		public void run() {
                			try {
                				int[] endLocation = new int[2];;
                                regionOneDragGrid.getChildAt(regionOneDragGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation , endLocation, channel, regionTwoOtherGrid);
                                regionTwoAdapter.setRemove(position);
                            } catch (Exception localException) {
                            	localException.printStackTrace();
                            }
                		}
                	}, 50L);
                }
			}
		});
        
        // Region two's adapter and list are registered with FieldsInfo through its other-adapter
        // setters.
        FieldsInfo.setOtherAdapter(regionTwoAdapter);
        FieldsInfo.setOtherFieldslList(regionTwoList);

        // ----------------------------------- 解決 3 -----------------------------------
        ChannelItem item3 = null;        
        // Region three's list is built the same way as region one's, from regionThreeItem.
        for (int i = 0; i < regionThreeItem.length; i++) {
            item3 = new ChannelItem();
            item3.id = i;
            item3.name = messageProps.getProperty(regionThreeItem[i]);
            regionThreeList.add(item3);
        }

        // Region three uses the orange font colour, as region four does, while regions one and two
        // use cyan.
        regionThreeAdapter = new DragAdapter(ownerActivity, regionThreeList, false);
        regionThreeAdapter.setTextColor(getResources().getColor(R.color.stock_detail_layout_edit_font_orange_color));
        regionThreeAdapter.setIsStockDetailLayoutEdit(true);
        regionThreeAdapter.setStockDetailLayoutEditMaxItemNum(regionThreeMaxNum);

        regionThreeDragGrid = (DragGrid) layout_2.findViewById(R.id.region_3_drag_grid);
        regionThreeDragGrid.setLimit(false);
        regionThreeDragGrid.setNumColumns(SHOW_ITME_NUMBER);
        regionThreeDragGrid.setAdapter(regionThreeAdapter);

        regionThreeDragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            }
        });

        FieldsInfo.setUserAdapter(regionThreeAdapter);
        FieldsInfo.setUserFieldslList(regionThreeList);
        
        // ----------------------------------- 解決 4 -----------------------------------
        ChannelItem item4 = null;
        // Region four's list is built the same way, from regionFourItem.
        for (int i = 0; i < regionFourItem.length; i++) {
            item4 = new ChannelItem();
            item4.id = i;
            item4.name = messageProps.getProperty(regionFourItem[i]);
            regionFourList.add(item4);
        }

        regionFourAdapter = new OtherAdapter(ownerActivity, regionFourList);
        regionFourAdapter.setTextColor(getResources().getColor(R.color.stock_detail_layout_edit_font_orange_color));
        regionFourAdapter.setIsStockDetailLayoutEdit(true);
        regionFourAdapter.setStockDetailLayoutEditMaxItemNum(regionFourMaxNum);

        regionFourOtherGrid = (OtherGridView) layout_2.findViewById(R.id.region_4_drag_grid);
        regionFourOtherGrid.setNumColumns(SHOW_ITME_NUMBER);
        regionFourOtherGrid.setAdapter(regionFourAdapter);

        regionFourOtherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int selectPosition, long id) {

            }
        });

        FieldsInfo.setOtherAdapter(regionFourAdapter);
        FieldsInfo.setOtherFieldslList(regionFourList);

        return layout_2;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        isModify = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!isModify) {
                return super.onKeyDown(keyCode, event);
            } else {

                // With changes, the save prompt is shown and the key is consumed here. The dialog's
                // buttons then decide whether the screen is popped.
                DialogUtility.showTwoButtonAlertDialog(ownerActivity, messageProps.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER", ""), messageProps.getProperty("SAVE", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        saveUserPreferences();
                        Message msg = Message.obtain();
                        msg.what = HANDLER_TOAST_MESSAGE;
                        msg.obj = messageProps.getProperty("STOCK_DETAIL_LAYOUT_EDIT_SAVE_SETTING_FINISHED", "");
                        msg.arg1 = IS_BACK_FONT_FRAGMENT;
                        handler.sendMessage(msg);
                    }
                }, messageProps.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getFragmentManager().popBackStack();
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        getFragmentManager().popBackStack();
                    }
                }).show();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    private class RegionOneAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return regionOneItem == null ? 0 : regionOneItem.length;
        }

        @Override
        public Object getItem(int position) {

            return regionOneItem[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tv = new TextView(ownerActivity);
            String text = (String) getItem(position);
            UICalculator.setAutoText(tv, text, (int) (UICalculator.getWidth(ownerActivity) / 5.0f), UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.stock_detail_layout_edit_item_font_size)), getResources().getColor(R.color.selected_font_color));

            return tv;
        }
    }

    private class RegionTwoAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return 0;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            return null;
        }
    }

    private class RegionThreeAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return 0;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return null;
        }
    }

    private class RegionFourAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return 0;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return null;
        }
    }
}
