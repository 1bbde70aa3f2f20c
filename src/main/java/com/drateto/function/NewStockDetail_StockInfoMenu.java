/*
 * Shows the stock info menu built by StockInfoMenuV2 inside a custom action bar, and opens an
 * after-view for the tapped item. onCreate reads isNewStockDetail and Stockinfo_Type from
 * configArgs on first creation, or from the saved state on recreation; onSaveInstanceState writes
 * them back under the same keys. onCreateView takes the menu view from the parent and builds the
 * header. When the type is 0, it also shows name/code areas and previous/next buttons that call
 * previousItem or nextItem and then changeStock. An item tap records the selection through
 * BehaviorUtility and then opens a native or web after-view. The action bar is shown in
 * onActivityCreated and hidden in onDestroyView.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.widget.DratetoButton;

public class NewStockDetail_StockInfoMenu extends StockInfoMenuV2{
	/**
	 * Holds the view returned by the parent onCreateView, which is also the root view this
	 * fragment returns.
	 */
	View stockInfoView;
	/**
	 * Type 0 shows the name/code areas and the paging buttons; any other value hides the name/code
	 * root and shows no paging bar.
	 */
	int stockInfoType = 0;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null state means first creation, so the values come from configArgs; on recreation
		// they come from the keys written in onSaveInstanceState.
		if(savedInstanceState == null) {
			inNewStockDetail = configArgs.getBoolean("isNewStockDetail");
			stockInfoType = configArgs.getInt("Stockinfo_Type");
		} else {
			inNewStockDetail = savedInstanceState.getBoolean("isNewStockDetail");
			stockInfoType = savedInstanceState.getInt("Stockinfo_Type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// topView is the action bar content, not part of the returned hierarchy; it is installed
		// with setCustomView near the end of this method.
		View topView = inflater.inflate(R.layout.actionbar_normal, container, false);
        DratetoButton Back = (DratetoButton)topView.findViewById(R.id.BtnLeft);
        Back.setText(getMessageProperties(ownerActivity).getProperty("BACK"));

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as the hardware back key handled in onKeyDown.
                getFragmentManager().popBackStack();
            }
        });
        
        TextView headerName = (TextView) topView.findViewById(R.id.headerName);
        headerName.setGravity(Gravity.CENTER);
        headerName.setTextColor(Color.WHITE);
        headerName.setText(getMessageProperties(ownerActivity).getProperty("STOCK_INFO_MENU"));
        
        topView.findViewById(R.id.BtnRight).setVisibility(View.GONE);
		// The parent must build the menu view first, because the type check below looks up the
		// name/code views inside it.
		View stockInfolist = super.onCreateView(inflater, container, savedInstanceState);
		stockInfoView = stockInfolist;
		
		if(stockInfoType == 0){
			stockInfoView.findViewById(R.id.stock_detail_name_code_root).setVisibility(View.VISIBLE);
			stockInfoView.findViewById(R.id.stock_detail_name_code_menu).setVisibility(View.VISIBLE);
			// The cast to RelativeLayout.LayoutParams requires the paging bar's parent to be a
			// RelativeLayout; the added rule pins the bar to the right edge.
			topView.findViewWithTag("PageControlBar").setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams)topView.findViewWithTag("PageControlBar").getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			Button leftButton = (DratetoButton) topView.findViewWithTag("BtnPageUp");
			leftButton.setText(getResources().getString(R.string.menu_header_pre));
			leftButton.setTextColor(Color.WHITE);
			leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both paging buttons pair an inherited step call with changeStock, and
                    // changeStock runs second on each tap.
                    previousItem();
                    changeStock();
                }
            });
			
			Button rightButton = (DratetoButton) topView.findViewWithTag("BtnPageDown");
			rightButton.setText(getResources().getString(R.string.menu_header_next));
			rightButton.setTextColor(Color.WHITE);
			rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextItem();
                    changeStock();
                }
            });
			
		} else {
			stockInfoView.findViewById(R.id.stock_detail_name_code_root).setVisibility(View.GONE);
		}
		// setDisplayOptions with a single flag replaces all display options, so only the custom
		// view stays enabled.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(topView);
		// The bottom menu is turned off while this screen is up; NewsFrame turns it back on in its
		// onCreateView.
		ownerFunction.setBottomMenuEnable(false);
		return stockInfoView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActionBar().hide();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops the fragment back stack and returns true so the key is consumed; every other
		// key goes to the parent.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			getFragmentManager().popBackStack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isNewStockDetail", inNewStockDetail);
		outState.putInt("Stockinfo_Type", stockInfoType);
	}
	@Override
	public void setitemListener(ListView listView){
		// Replaces the list's click handling with the listener defined below.
		listView.setOnItemClickListener(onItemClickListener);
	}
	/**
	 * Reads the parallel arrays itemCodes, itemFunctionCodes and itemNames at
	 * [currentPage][position]; for example, the third row on page 1 reads index [1][2] of each.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The selection is recorded before either branch navigates, so each tap is logged once
            // whichever view opens.
            BehaviorUtility.getInstance().addStockInfoViewSelect(
                    ownerActivity, itemFunctionCodes[currentPage][position]);
            // When nativeStockInfo is "true", the native after-view is opened through the event manager with
            // the current page and position, so it can return to this entry.
            if ("true".equals(nativeStockInfo)) {
                // The outer bundle names the event and its handler type; the item arguments travel
                // in the nested "Config" bundle.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionEvent",
                        "NewStockDetail_NativeAfterViewV2");
                bundle.putString("FunctionType",
                        "EventManager");

                Bundle subBundle = new Bundle();
                subBundle.putString("functionItem",
                        itemCodes[currentPage][position]);
                subBundle.putString("functionID",
                        itemFunctionCodes[currentPage][position]);
                subBundle.putString("functionName",
                        itemNames[currentPage][position]);

                subBundle.putInt("NativeCurrentPage", currentPage);
                subBundle.putInt("NativePosition", position);
                // currentStock.code identifies the stock, and IsOld passes isOldStockInfo through
                // unchanged.
                subBundle.putString("stkID", currentStock.code);
                subBundle.putBoolean("IsOld", isOldStockInfo);

                // These three flags go only into the native request here; the web request below
                // does not set them.
                subBundle.putBoolean("isNeedCreateSlidingView", false);
                subBundle.putBoolean("isshowStockmenu", true);
                subBundle.putBoolean("back", true);
                bundle.putBundle("Config", subBundle);

                ownerFunction.doFunctionEvent(bundle);
            } else {
                // Web path: a flat bundle with the same three item keys and the stock code,
                // without page or position.
                Bundle bundle_content = new Bundle();
                bundle_content.putString("functionItem",
                        itemCodes[currentPage][position]);
                bundle_content.putString("functionID",
                        itemFunctionCodes[currentPage][position]);
                bundle_content.putString("functionName",
                        itemNames[currentPage][position]);
                bundle_content.putString("stkID", currentStock.code);
                // This path always sends IsOld as false, unlike the native branch above, which
                // passes isOldStockInfo.
                bundle_content.putBoolean("IsOld", false);
                // This check never passes here, because the else branch is only reached when nativeStockInfo is
                // not "true", so page and position are not added.
                if ("true".equals(nativeStockInfo)) {
                    bundle_content.putInt("NativeCurrentPage", currentPage);
                    bundle_content.putInt("NativePosition", position);
                }
                // In show mode 0 the web after-view replaces the content frame directly; in other
                // modes the screen is opened by name through ownerActivity.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                    if ("true".equals(nativeStockInfo)) {

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionEvent",
                                "NewStockDetail_NativeAfterViewV2");
                        bundle.putString("FunctionType",
                                "EventManager");
                        bundle_content.putBoolean("back", true);
                        bundle_content
                                .putBoolean("isNeedCreateSlidingView", false);
                        bundle_content.putBoolean("isshowStockmenu", true);
                        bundle.putBundle("Config", bundle_content);
                        ownerFunction.doFunctionEvent(bundle);
                    } else {
                        // The web after-view is placed in R.id.content_frame through EventCenter,
                        // with the Composite flag taken from inComposite.
                        EnumSet.EventType type = EnumSet.EventType.WEB_AFTER_VIEW_V2;
                        bundle_content.putString("FunctionEvent",
                                "WebAfterViewV2");
                        bundle_content.putString("FunctionType","EventManager");
                        bundle_content.putBoolean("Composite", inComposite);
                        EventCenter.changeFragment(ownerActivity,
                                getFragmentManager(), type,
                                bundle_content, R.id.content_frame);
                    }
                } else {

                    if ("true".equals(nativeStockInfo)) {
                        openFunction("NativeAfterViewV2", bundle_content);
                    } else {
                        // In this mode the screen is opened by name, and the bundle carries no
                        // FunctionEvent, FunctionType or Composite keys.
                        openFunction("WebAfterViewV2", bundle_content);
                    }
                }
            }

        }
    };
}
