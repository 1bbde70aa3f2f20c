/*
 * Builds and runs a chart settings screen with four tabs: layout and main chart style, indicator
 * lists for the main and sub charts, per-frequency indicator parameters, and refresh rate. The
 * constructor applies a theme, inflates the layout and fills in localized labels. It then calls
 * load() to read a TechSetupInfo into mSetupInfo, and each init*Panel method draws its tab from
 * that object. Every user action changes mSetupInfo in place and repaints the affected panel.
 * Confirm clears focus so a pending text edit is written, then saves the setup and view and
 * dismisses. The screen is shown either as a PopupWindow through show or inside a host view
 * through showPanel, and dismiss undoes whichever one is active.
 */
package com.drateto.function.td;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.DratetoAdapter;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.finance.chart.widget.SwitchButton;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.TouchInterceptor;

import java.util.ArrayList;
import java.util.Properties;

/**
 * One instance handles clicks, touches, radio-group changes and switch changes for the whole
 * content view, and picks the action from the id of the view that sent the event.
 */
public class TechniqueDiagramSetup implements View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwitchButton.OnCheckedChangingListener {
	/**
	 * When true, switchParamContainer logs the sizes of the lists it draws from.
	 */
	private boolean DEBUG = false;
	private String TAG = "TechniqueDiagramSetup";
	
	/**
	 * small picks the compact chart theme. frequency is the first parameter tab index, mapped as
	 * in switchParamContainer (0 one minute, 1 day, 2 week, 3 month, 4 five, 5 fifteen, 6 thirty,
	 * 7 sixty minutes). listener and id are passed to saveSetup on confirm.
	 */
	public TechniqueDiagramSetup(
		Context context,
		Activity activity,
		boolean small,
		int frequency,
		OnResultListener listener,
		int id
	) {
		mContext = context;
		mActivity = activity;
		mFrequency = frequency;
		mListener = listener;
		mId = id;
		
		// mContext is replaced by the themed wrapper, so every later inflation and every view
		// created with new RadioButton or new View uses the chosen theme.
		if(small) {
			mContext = new ContextThemeWrapper(mContext, R.style.theme_chart_small);
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		} else {
			mContext = new ContextThemeWrapper(mContext, R.style.theme_chart);
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		}
		
		// The view is inflated without a parent; its layout params come from PopupWindow sizing in
		// show or from the addView call in showPanel.
		contentView = mInflater.inflate(R.layout.popwindow_tech_diagram_setup, null);

		LinearLayout pnlChartBarType = (LinearLayout) contentView.findViewById(R.id.pnl_chart_bar_type);
		
		// In old-version show mode the bar-type panel is hidden, and the same check below skips
		// wiring its three line-type labels.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
			pnlChartBarType.setVisibility(View.GONE);
		}

		TextView txtHeadName = (TextView) contentView.findViewById(R.id.setting_header_name);
		txtHeadName.setText(messageProperties.getProperty("SETTING"));
		// The size is in raw pixels, scaled from a base of 16 against the activity width by
		// UICalculator.
		txtHeadName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, 16));
		txtHeadName.setTextColor(0xffffffff);

		Button btnClose = (Button) contentView.findViewById(R.id.btn_close);
		btnClose.setText(messageProperties.getProperty("CANCEL"));
		btnClose.setOnClickListener(this);

		Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
		btnConfirm.setText(messageProperties.getProperty("SAVE"));
		btnConfirm.setOnClickListener(this);

		TextView tabLayout = (TextView) contentView.findViewById(R.id.tab_layout);
		tabLayout.setText(messageProperties.getProperty("TAB_1"));
		// The layout tab starts selected, which matches frame_layout being made visible further
		// down.
		tabLayout.setSelected(true);
		tabLayout.setOnClickListener(this);

		TextView tabLayer = (TextView) contentView.findViewById(R.id.tab_layer);
		tabLayer.setText(messageProperties.getProperty("TAB_2"));
		tabLayer.setOnClickListener(this);

		TextView tabParam = (TextView) contentView.findViewById(R.id.tab_param);
		tabParam.setText(messageProperties.getProperty("TAB_3"));
		tabParam.setOnClickListener(this);

		TextView tabFrequency = (TextView) contentView.findViewById(R.id.tab_frequency);
		tabFrequency.setText(messageProperties.getProperty("TAB_4"));
		tabFrequency.setOnClickListener(this);

		TextView txtLayoutTitle1 = (TextView) contentView.findViewById(R.id.one_main_one_sub);
		txtLayoutTitle1.setText(messageProperties.getProperty("ONE_MAIN_ONE_SUB"));

		TextView txtLayoutTitle2 = (TextView) contentView.findViewById(R.id.one_main_two_sub);
		txtLayoutTitle2.setText(messageProperties.getProperty("ONE_MAIN_TWO_SUB"));

		TextView txtLayoutTitle3 = (TextView) contentView.findViewById(R.id.one_main_three_sub);
		txtLayoutTitle3.setText(messageProperties.getProperty("ONE_MAIN_THREE_SUB"));

		TextView txtLayoutTitle4 = (TextView) contentView.findViewById(R.id.main_navigation);
		txtLayoutTitle4.setText(messageProperties.getProperty("MAIN_NAVIGATION"));
		txtLayoutTitle4.setOnClickListener(this);

		Button btnAllDefault = (Button) contentView.findViewById(R.id.btn_default_all);
		btnAllDefault.setText(messageProperties.getProperty("RECOVERY_ALL_DEFAULT"));

		RadioButton radioMainName = (RadioButton) contentView.findViewById(R.id.radio_main_chart);
		radioMainName.setText(messageProperties.getProperty("MAIN_CHART"));

		RadioButton radioSubName = (RadioButton) contentView.findViewById(R.id.radio_sub_chart);
		radioSubName.setText(messageProperties.getProperty("SUB_CHART"));

		TextView btnLayerListName = (TextView) contentView.findViewById(R.id.tab_layer_list);
		btnLayerListName.setText(messageProperties.getProperty("INDEX_LIST"));
		// On a non-portrait requested orientation with a screen height of 480 or less, the label
		// shrinks to 12; setTextSize(float) uses scaled pixels.
		if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if(UICalculator.getHeight(mActivity) <= 480) {
				btnLayerListName.setTextSize(12);
			}
		}

		TextView tabLayerPreferredName = (TextView) contentView.findViewById(R.id.tab_layer_preferred);
		tabLayerPreferredName.setText(messageProperties.getProperty("TAB_2"));
		if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if(UICalculator.getHeight(mActivity) <= 480) {
				tabLayerPreferredName.setTextSize(12);
			}
		}

		RadioButton radioPriceVol = (RadioButton) contentView.findViewById(R.id.sub_chart_type_button1);
		radioPriceVol.setText(messageProperties.getProperty("PRICE_VOL"));

		RadioButton radioBargaining = (RadioButton) contentView.findViewById(R.id.sub_chart_type_button2);
		radioBargaining.setText(messageProperties.getProperty("BARGAINING"));

		RadioButton radioFinance = (RadioButton) contentView.findViewById(R.id.sub_chart_type_button3);
		radioFinance.setText(messageProperties.getProperty("FINANCE"));

		TextView subChartIndexTitle1 = (TextView) contentView.findViewById(R.id.sub_chart_index_title1);
		subChartIndexTitle1.setText(messageProperties.getProperty("CHART_INDEX_LIST"));

		TextView subChartIndexTitle2 = (TextView) contentView.findViewById(R.id.sub_chart_index_title2);
		subChartIndexTitle2.setText(messageProperties.getProperty("ADD_CHART_INDEX"));

		TextView subChartIndexTitle3 = (TextView) contentView.findViewById(R.id.sub_chart_index_title3);
		subChartIndexTitle3.setText(messageProperties.getProperty("CHART_INDEX_REMOVE"));

		TextView subChartIndexTitle4 = (TextView) contentView.findViewById(R.id.sub_chart_index_title4);
		subChartIndexTitle4.setText(messageProperties.getProperty("CHART_INDEX_LIST"));

		TextView subChartIndexTitle5 = (TextView) contentView.findViewById(R.id.sub_chart_index_title5);
		subChartIndexTitle5.setText(messageProperties.getProperty("ORDER"));

		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION){
			TextView txtLineKBar = (TextView) contentView.findViewById(R.id.text_line_kbar);
			txtLineKBar.setText(messageProperties.getProperty("SETTING_KBAR"));
			txtLineKBar.setOnClickListener(this);

			TextView txtLineUSBar = (TextView) contentView.findViewById(R.id.text_line_usbar);
			txtLineUSBar.setText(messageProperties.getProperty("SETTING_USBAR"));
			txtLineUSBar.setOnClickListener(this);

			TextView txtLineCloseBar = (TextView) contentView.findViewById(R.id.text_line_closebar);
			txtLineCloseBar.setText(messageProperties.getProperty("SETTING_CLOSEBAR"));
			txtLineCloseBar.setOnClickListener(this);
		}

		RadioButton radioParamMain = (RadioButton) contentView.findViewById(R.id.srg_param_chart_main);
		radioParamMain.setText(messageProperties.getProperty("MAIN_CHART"));

		RadioButton radioParamSub = (RadioButton) contentView.findViewById(R.id.srg_param_chart_sub);
		radioParamSub.setText(messageProperties.getProperty("SUB_CHART"));

		// The layout frame is the visible frame at start, matching the selected layout tab.
		contentView.findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);

		TextView refreshFive = (TextView) contentView.findViewById(R.id.refresh_five);
		refreshFive.setText(messageProperties.getProperty("FREQ_FIVE"));

		TextView refreshTen = (TextView) contentView.findViewById(R.id.refresh_ten);
		refreshTen.setText(messageProperties.getProperty("FREQ_TEN"));

		TextView refreshTwenty = (TextView) contentView.findViewById(R.id.refresh_twenty);
		refreshTwenty.setText(messageProperties.getProperty("FREQ_TWENTY"));

		TextView refreshThirty = (TextView) contentView.findViewById(R.id.refresh_thirty);
		refreshThirty.setText(messageProperties.getProperty("FREQ_THIRTY"));

		TextView refreshNoRefresh = (TextView) contentView.findViewById(R.id.refresh_norefresh);
		refreshNoRefresh.setText(messageProperties.getProperty("FREQ_NO"));
		
		
		// load must run before the init*Panel calls, because each of them reads mSetupInfo, which
		// is null until load assigns it.
		load();

		initLayoutPanel();
		initLayerPanel();
		initParamPanel();
		initFrequencyPanel();
	}
	
	/**
	 * Static, so it is read once when the class initializes and shared by every instance.
	 */
	protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();
	private Context mContext;
	private Activity mActivity;
	private View contentView;
	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private OnResultListener mListener;
	private int mId;
	/**
	 * Non-null only while the screen is embedded through showPanel; dismiss uses it to choose
	 * which teardown to run.
	 */
	private View pnl_popup_window = null;
	
	private class TaskDefault extends AsyncTask<Void, Integer, Void> {
		public TaskDefault() {
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... values) {
			return null;
		}
	}

	private class TaskDefaultAll extends AsyncTask<Void, Integer, Void> {
		public TaskDefaultAll() {
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... values) {
			return null;
		}		
	}
	
	/**
	 * Resets every setting to its default and repaints all four tabs. Focus is cleared first so a
	 * focused parameter field writes its text through its focus listener before setDefault runs,
	 * rather than after it.
	 */
	private void doDefaultAll() {
		View focus = contentView.findFocus();
		if(focus != null) {
			focus.clearFocus();
		}
		mSetupInfo.setDefault();

		// Setting both indices to -1 makes the guards in switchLayerChart(0) and
		// switchParamChart(0) treat the chart as changed, so the preferred list and parameter rows
		// are reloaded from the reset data. Left at 0, the guards would skip the reload.
		layer_chart_index	= -1;
		param_chart_index	= -1;
		initLayoutPanel();
		initLayerPanel();
		initParamPanel();
		initFrequencyPanel();
	}
	
	/**
	 * Chart index for the layer tab, 0 for main and higher for sub charts. It indexes
	 * preferred_list directly and FORMULA_LIST with an offset of one.
	 */
	private		int				layer_chart_index		= -1;	//圖層 預設主圖
	/**
	 * Chart index for the parameter tab, used the same way as layer_chart_index; -1 means nothing
	 * has been drawn yet.
	 */
	private		int				param_chart_index		= -1;
	
	/**
	 * Six line icons indexed by parameter position in initParamPanelValue, so a Param must have at
	 * most six entries or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private		int[]				img_ico_line			= new int[] {
		R.drawable.img_ico_line1,
		R.drawable.img_ico_line2,
		R.drawable.img_ico_line3,
		R.drawable.img_ico_line4,
		R.drawable.img_ico_line5,
		R.drawable.img_ico_line6,
		};
	
	/**
	 * Holds the ordered preferred indicators of the current layer chart, filled by
	 * switchLayerChart. Rows can be removed with their remove icon and reordered by dragging in
	 * the TouchInterceptor list, which calls drag and drop on this adapter.
	 */
	public class DratetoPreferredAdapter extends DratetoAdapter<TechSetupInfo.Info> implements View.OnClickListener, TouchInterceptor.DropListener, TouchInterceptor.DragListener {

		/**
		 * Position to draw invisible while a drag is in progress; -1 at start and -100 after a
		 * drop, and neither matches any row.
		 */
		private int mHide = -1;
		
		public boolean hasItem(TechSetupInfo.Info info) {
			// Membership uses List.indexOf, so it relies on Info.equals.
			return this.items.indexOf(info) != -1;
		}
		
		@Override
		public void onClick(View view) {
			// After removing from the preferred list, the full list is redrawn so that row's tick
			// mark clears.
			if(view.getId() == R.id.img_remove) {
				this.removeItem((TechSetupInfo.Info) view.getTag());
				adapter_layer_list.notifyDataSetChanged();
			}
		}
		
		/**
		 * Adds the info if absent and removes it if present; no redraw is requested here.
		 */
		public void trigger(TechSetupInfo.Info info) {
			if(hasItem(info)) {
				this.items.remove(info);
			} else {
				this.items.add(info);
			}
		}
		
		@Override
		public void drop(int from, int to) {
			// The list is already in final order from the drag steps, so drop only clears the
			// hidden row and redraws.
			mHide = -100;
			this.notifyDataSetChanged();
		}

		@Override
		public void drag(int from, int to) {
			// Each drag step moves one item. For items [A,B,C], drag(0,2) removes A to give [B,C],
			// inserts at 2 to give [B,C,A], and hides position 2 so the slot under the dragged
			// image shows blank.
			TechSetupInfo.Info item = this.items.remove(from);
			this.items.add(to, item);
			mHide = to;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, so every field below is set again on each call.
			if(view == null) {
				view = mInflater.inflate(R.layout.list_tech_diagram_setup_row_preferred, null);
			}

			TechSetupInfo.Info info = this.getItem(position);

			if(info != null) {
				TextView txtName = (TextView) view.findViewById(R.id.txt_name);
				txtName.setText(info.name);

				ImageView imgRemove = (ImageView) view.findViewById(R.id.img_remove);
				imgRemove.setTag(info);
				imgRemove.setOnClickListener(this);
			}

			// Visibility is set in both branches because a recycled row may still be invisible
			// from an earlier drag.
			if(mHide == position) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			
			return view;
		}
		
	}

	/**
	 * Shows every indicator of the selected chart and type. Each row gets a tick when the
	 * preferred adapter holds that info, and tapping a row toggles it in the preferred list.
	 */
	public class DratetoListAdapter extends DratetoAdapter<TechSetupInfo.Info> implements View.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null) {
				view = mInflater.inflate(R.layout.list_tech_diagram_setup_row, null);
			}

			TechSetupInfo.Info info = this.getItem(position);

			if(info != null) {
				TextView txtName = (TextView) view.findViewById(R.id.txt_name);
				txtName.setText(info.name);

				ImageView imgTick = (ImageView) view.findViewById(R.id.img_tick);
				
				// The tick depends on the other adapter, so this list must be redrawn whenever the
				// preferred list changes, as the preferred adapter's onClick does.
				if(adapter_layer_preferred.hasItem(info)) {
					imgTick.setImageResource(R.drawable.img_ico_tick_black);
				} else {
					imgTick.setImageDrawable(null);
				}
				
				// The row carries its info so the pnl_layer click branch can recover it.
				view.setTag(info);
				view.setContentDescription(info.getName());
			}

			return view;
		}
		
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.pnl_layer) {
				final TechSetupInfo.Info info = (TechSetupInfo.Info) view.getTag();
				
				if(adapter_layer_preferred.hasItem(info)) {
					adapter_layer_preferred.removeItem(info);
				} else {
					adapter_layer_preferred.addItem(info);
				}
				
				// Redraws so the toggled row's tick updates at once.
				this.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Registered as the ListView item listener in initLayerPanel, and toggles the same way
			// as the pnl_layer click.
			final TechSetupInfo.Info info = this.getItem(position);
			
			if(adapter_layer_preferred.hasItem(info)) {
				adapter_layer_preferred.removeItem(info);
			} else {
				adapter_layer_preferred.addItem(info);
			}
			
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Created with the instance and reused for its whole life; switchLayerChart and
	 * switchLayerType only swap their items.
	 */
	private	DratetoListAdapter			adapter_layer_list				= new DratetoListAdapter();
	private	DratetoPreferredAdapter		adapter_layer_preferred		= new DratetoPreferredAdapter();
	
	/**
	 * Repaints the layout tab from mSetupInfo and is called again after each layout or line-type
	 * change. The counter c counts only row_layout children, so a row's tag is its position among
	 * layout rows. For children [header, row, divider, row], the tags are 0 and 1, and layout 1
	 * ticks the second row.
	 */
	private void initLayoutPanel() {
		View view = contentView.findViewById(R.id.frame_layout);
		
		//選取佈局
		ViewGroup pnl_layout = (ViewGroup)view.findViewById(R.id.pnl_layout);
		
		for(int i = 0, c = 0; i < pnl_layout.getChildCount(); i++) {
			View child = pnl_layout.getChildAt(i);
			
			if(child.getId() == R.id.row_layout) {
				ImageView imgSelect = (ImageView)child.findViewById(R.id.img_layer_select);
				
				if(c == mSetupInfo.layout) {
					imgSelect.setImageResource(R.drawable.img_ico_tick_black);
					child.setSelected(true);
				} else {
					imgSelect.setImageDrawable(null);
					child.setSelected(false);
				}
				
				// The tag is read back in onClick's row_layout branch to set mSetupInfo.layout.
				child.setTag(c++);
				child.setOnClickListener(this);
			}
			
		}
		
		//展開主圖技術線圖
		View pnlChartFull = view.findViewById(R.id.pnl_chart_full);
		// Clicking anywhere on the panel toggles hasFull in onClick, and the switch's own changing
		// listener also writes it.
		pnlChartFull.setOnClickListener(this);
		
		SwitchButton btnChartFull = (SwitchButton)pnlChartFull.findViewById(R.id.btn_chart_full);
		btnChartFull.setChecked(mSetupInfo.hasFull);
		btnChartFull.setOnCheckedChangingListener(this);
		
		//恢復預設參數
		view.findViewById(R.id.btn_default_all).setOnClickListener(this);
		
		//設定K線、美國線、收盤線
		ImageView ImgLineKBar =(ImageView) view.findViewById(R.id.img_line_kbar);
		ImageView ImgLineUSBar =(ImageView) view.findViewById(R.id.img_line_usbar);
		ImageView ImgLineCloseBar =(ImageView) view.findViewById(R.id.img_line_closebar);
		
		// chart_main 1, 2 and 3 match the kbar, usbar and closebar clicks in onClick; any other
		// value leaves no tick.
		if (mSetupInfo.chart_main == 1){
			ImgLineKBar.setImageResource(R.drawable.img_ico_tick_black);
		}else{
			ImgLineKBar.setImageDrawable(null);
		}
		
		if(mSetupInfo.chart_main == 2){
			ImgLineUSBar.setImageResource(R.drawable.img_ico_tick_black);
		}else{
			ImgLineUSBar.setImageDrawable(null);
		}
		
		if(mSetupInfo.chart_main == 3){
			ImgLineCloseBar.setImageResource(R.drawable.img_ico_tick_black);
		}else{
			ImgLineCloseBar.setImageDrawable(null);
		}
		
	}
	
	/**
	 * Same counting scheme as the layout rows: the position among row_refresh children is compared
	 * with mSetupInfo.refresh and stored as the tag for onClick.
	 */
	private void initFrequencyPanel() {
		ViewGroup pnl_refresh = (ViewGroup) contentView.findViewById(R.id.pnl_refresh);
		for (int i = 0, c = 0; i < pnl_refresh.getChildCount(); i++) {
			View child = pnl_refresh.getChildAt(i);
			if (child.getId() == R.id.row_refresh) {
				ImageView imgSelect = (ImageView) child.findViewById(R.id.img_frequency_select);
				if (c == mSetupInfo.refresh) {
					imgSelect.setImageResource(R.drawable.img_ico_tick_black);
					child.setSelected(true);
				} else {
					imgSelect.setImageDrawable(null);
					child.setSelected(false);
				}
				child.setTag(c++);
				child.setOnClickListener(this);
			}

		}
	}
	
	/**
	 * Null until load(); every panel method and click branch dereferences it.
	 */
	private TechSetupInfo mSetupInfo = null;
	
	/**
	 * Writes an edit field's text into its Param at the entry index, using the param_data and
	 * param_index tags set in initParamPanelValue.
	 */
	public class OnEdtParamValueListener implements TextView.OnEditorActionListener, View.OnFocusChangeListener {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			if(textView.getId() == R.id.edt_param_value) {
				this.save(textView);
			}
			// Returns true, so every editor action is treated as handled.
			return true;
		}

		@Override
		public void onFocusChange(View view, boolean changed) {
			// The boolean is ignored, so the value is saved both when the field gains focus and
			// when it loses it.
			if(view.getId() == R.id.edt_param_value) {
				this.save(view);
			}
		}
		
		public void save(View view) {
			Param param = (Param) view.getTag(R.id.param_data);
			// Both tags must be present; a missing index tag fails when it is unboxed. The text is
			// stored as is, with no check here.
			int index = (Integer) view.getTag(R.id.param_index);
			param.setValue(index, ((TextView) view).getText().toString());
		}
	}
	
	private OnEdtParamValueListener onEdtParamValueListener = new OnEdtParamValueListener();
	
	/**
	 * Wires the layer tab's selectors, tabs and adapters, then selects the main chart, the
	 * full-list view and the first indicator type.
	 */
	private void initLayerPanel() {
		View view = contentView.findViewById(R.id.frame_layer);
		
		((SegmentedRadioGroup) contentView.findViewById(R.id.srg_layer_chart)).setOnCheckedChangeListener(this);
		((SegmentedRadioGroup) contentView.findViewById(R.id.srg_layer_type)).setOnCheckedChangeListener(this);
		
		view.findViewById(R.id.tab_layer_list).setOnClickListener(this);
		view.findViewById(R.id.tab_layer_preferred).setOnClickListener(this);
		
		ListView lstLayerList = (ListView) contentView.findViewById(R.id.lst_layer_list);
		lstLayerList.setAdapter(adapter_layer_list);
		lstLayerList.setOnItemClickListener(adapter_layer_list);
		
		TouchInterceptor lstLayerPreferred = (TouchInterceptor) contentView.findViewById(R.id.lst_layer_preferred);
		lstLayerPreferred.setAdapter(adapter_layer_preferred);
		lstLayerPreferred.setDropListener(adapter_layer_preferred);
		lstLayerPreferred.setDragListener(adapter_layer_preferred);
		
		// switchLayerChart(0) sets layer_chart_index before switchLayerType reads it; with -1 the
		// type lookup would read FORMULA_LIST[0] instead of the main chart's FORMULA_LIST[1].
		switchLayerChart(0);
		switchLayerContainer(0);
		switchLayerType(0);
	}
	
	/**
	 * Current parameter tab index, 0 to 7 as mapped in switchParamContainer, which also passes it
	 * to getParam.
	 */
	private int mFrequency;
	
	/**
	 * Wires the chart selector and the eight frequency tabs. switchParamChart(0) builds the rows
	 * because param_chart_index starts at -1.
	 */
	private void initParamPanel() {
		View view = contentView.findViewById(R.id.frame_param);
		
		((SegmentedRadioGroup) contentView.findViewById(R.id.srg_param_chart)).setOnCheckedChangeListener(this);
		
		view.findViewById(R.id.tab_param_minute).setOnClickListener(this);
		view.findViewById(R.id.tab_param_day).setOnClickListener(this);
		view.findViewById(R.id.tab_param_week).setOnClickListener(this);
		view.findViewById(R.id.tab_param_month).setOnClickListener(this);
		view.findViewById(R.id.tab_param_five_minute).setOnClickListener(this);
		view.findViewById(R.id.tab_param_fifteen_minute).setOnClickListener(this);
		view.findViewById(R.id.tab_param_thirty_minute).setOnClickListener(this);
		view.findViewById(R.id.tab_param_sixty_minute).setOnClickListener(this);

		switchParamChart(0);
	}
	
	/**
	 * Rebuilds the value rows of one indicator block. A null Param gives a single "none" row.
	 * Otherwise each entry gets a row by category, with a one-pixel divider before every row but
	 * the first, so n entries give n-1 dividers.
	 */
	private void initParamPanelValue(ViewGroup value_pnl, final Param data) {
		value_pnl.removeAllViews();
		
		if(data == null) {
			LinearLayout none = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_none, null);
			TextView txtName = (TextView) none.findViewById(R.id.txt_param_name);
			txtName.setText(messageProperties.getProperty("NONE_SEETING"));
			value_pnl.addView(none, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			for(int i = 0; i < data.getSize(); i++) {
				if(i > 0) {
					View divider = new View(mContext);
					divider.setBackgroundResource(R.drawable.shp_divider_line);
					value_pnl.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				}
				
				LinearLayout row = null;
				
				// category: 0 = option, 1 = integer, 2 = float
				switch(data.getCategory(i)) {
					case 1 :
						row = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_integer, null);
						TextView txtIntegerName = (TextView) row.findViewById(R.id.txt_param_name);
						txtIntegerName.setText(data.getName(i));
						
						ImageView imgIntegerLine = (ImageView) row.findViewById(R.id.img_line);
						imgIntegerLine.setImageResource(img_ico_line[i]);
						
						DratetoEditText edtIntegerValue = (DratetoEditText) row.findViewById(R.id.edt_param_value);
						edtIntegerValue.setText(data.getValue(i));
						edtIntegerValue.setTag(R.id.param_data, data);
						edtIntegerValue.setTag(R.id.param_index, i);
						edtIntegerValue.setOnFocusChangeListener(onEdtParamValueListener);
						// On this one device model only, edit fields also use this object as touch
						// listener; onTouch then clears the current focus so the previously
						// focused field saves through its focus listener.
						if(Build.MODEL.equalsIgnoreCase("GT-P1010"))
							edtIntegerValue.setOnTouchListener(this);
						
						
						value_pnl.addView(row);
					break;

					case 2 :
						row = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_float, null);
						TextView txtFloatName = (TextView) row.findViewById(R.id.txt_param_name);
						txtFloatName.setText(data.getName(i));
						
						ImageView imgFloatLine = (ImageView) row.findViewById(R.id.img_line);
						imgFloatLine.setImageResource(img_ico_line[i]);
						
						DratetoEditText edtFloatValue = (DratetoEditText) row.findViewById(R.id.edt_param_value);
						edtFloatValue.setText(data.getValue(i));
						edtFloatValue.setTag(R.id.param_data, data);
						edtFloatValue.setTag(R.id.param_index, i);
						edtFloatValue.setOnFocusChangeListener(onEdtParamValueListener);
						if(Build.MODEL.equalsIgnoreCase("GT-P1010"))
							edtFloatValue.setOnTouchListener(this);
						
						value_pnl.addView(row);
					break;

					case 0 :
						LinearLayout.LayoutParams option = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						option.setMargins(5, 5, 5, 5);
						
						row = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_option, null);
						TextView txtOptionName = (TextView) row.findViewById(R.id.txt_param_name);
						txtOptionName.setText(data.getName(i));
						
						ImageView imgOptionLine = (ImageView) row.findViewById(R.id.img_line);
						imgOptionLine.setImageResource(img_ico_line[i]);
						
						RadioGroup rgp = (RadioGroup) row.findViewById(R.id.rgp_param_value);
						
						String[] aryOption = data.getOption(i);
						// The stored value is the chosen option's position as a decimal string,
						// and parseInt throws on anything else. With options [A,B,C] and value
						// "1", the second button is checked.
						int value = Integer.parseInt(data.getValue(i));
						for(int j = 0; j < aryOption.length; j++){
							RadioButton btn = new RadioButton(mContext);
							btn.setButtonDrawable(R.drawable.slt_ico_select_accept);
							btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
							btn.setText(aryOption[j]+" ");
							btn.setTextColor(Color.BLACK);
							btn.setTag(j);
							// Buttons get ids 0 to n-1 in order, and onCheckedChanged turns the
							// checked id back into a position with indexOfChild.
							btn.setId(j);
							btn.setSingleLine();
							btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.dmn_txt_textsize));
							rgp.addView(btn);
			    			// Checking happens before the group listener is attached below, so
			    			// drawing the current value does not write it back into the Param.
			    			if(j == value)
			    				btn.setChecked(true);
			    		}	
						
						// Read back by onCheckedChanged's rgp_param_value branch.
						rgp.setTag(R.id.param_data, data);
						rgp.setTag(R.id.param_index, i);
						rgp.setOnCheckedChangeListener(this);
						
						value_pnl.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					break;
				}
				
				ImageView imgParamSelect = (ImageView) row.findViewById(R.id.img_param_select);
				
				// Selectable entries show a toggle whose state mirrors getSelect. Others are
				// INVISIBLE rather than GONE, so they keep their space and rows stay aligned.
				if(data.isSelectable(i)) {
					imgParamSelect.setVisibility(View.VISIBLE);
					imgParamSelect.setSelected(data.getSelect(i));
					imgParamSelect.setOnClickListener(this);
					imgParamSelect.setTag(R.id.param_data, data);
					imgParamSelect.setTag(R.id.param_index, i);
				} else {
					imgParamSelect.setVisibility(View.INVISIBLE);
				}
				
			}
		}
	}
	
	private void initParamPanel(ViewGroup pnl_params, final TechSetupInfo.Info info, final Param data, boolean last_used) {
		// When TechDiagramIncludeNewSub is "Y" and ForceIncludeNewSub is not "Y", every info is
		// shown, even a null one. Otherwise a null info, or one whose group is not
		// PRICE_AND_VOLUME, is skipped; a missing ForceIncludeNewSub counts as not "Y". In the
		// shown branch a null info reaches getFullName and throws.
		if (CommonUtility.getConfigProperties(mContext).getProperty("TechDiagramIncludeNewSub") != null
				&& CommonUtility.getConfigProperties(mContext).getProperty("TechDiagramIncludeNewSub").equals("Y")
				&& !"Y".equals(CommonUtility.getConfigProperties(mContext).getProperty("ForceIncludeNewSub"))) {
			
		} else {
			if ( info == null)
				return;
			if ( info.group != null && !info.group.equals(messageProperties.getProperty("PRICE_AND_VOLUME"))) {
				return;
			}
		}
		
		// Each block has a header with the full name, an optional preferred marker and a default
		// button, plus the value rows.
		LinearLayout ll_param = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_frame, null);
		ViewGroup pnl_param_head = (ViewGroup) ll_param.findViewById(R.id.pnl_param_head);
		TextView txtName = (TextView) pnl_param_head.findViewById(R.id.txt_name);
		txtName.setText(info.getFullName());

		View txt = pnl_param_head.findViewById(R.id.txt_preferred);
		// last_used is true for blocks drawn from the preferred list, which switchParamContainer
		// adds first.
		txt.setVisibility(last_used ? View.VISIBLE : View.GONE);

		Button btnDefault = (Button) pnl_param_head.findViewById(R.id.btn_default);
		btnDefault.setText(messageProperties.getProperty("SET_DEFAULT"));
		
		// The default button is hidden when there is no Param to reset; otherwise it carries the
		// Param for onClick's btn_default branch.
		if(data == null) {
			btnDefault.setVisibility(View.GONE);
		} else {
			btnDefault.setVisibility(View.VISIBLE);
			btnDefault.setOnClickListener(this);
			btnDefault.setTag(data);
		}

		ViewGroup pnl_param_value = (ViewGroup) ll_param.findViewById(R.id.pnl_param_value);
		initParamPanelValue(pnl_param_value, data);
		
		pnl_params.addView(ll_param);
	}
	
	/**
	 * Selects a layer chart: 0 is the main chart and higher indices are sub charts. For index 1
	 * the preferred adapter gets preferred_list[1] and the list adapter gets FORMULA_LIST[2][0].
	 */
	private void switchLayerChart(int index) {
		View view = contentView.findViewById(R.id.frame_layer);
		SegmentedRadioGroup srg_layer_chart = (SegmentedRadioGroup) view.findViewById(R.id.srg_layer_chart);
		srg_layer_chart.setSelection(index);
		
		SegmentedRadioGroup srg_layer_type = (SegmentedRadioGroup) view.findViewById(R.id.srg_layer_type);
		// The type selector is always hidden for the main chart.
		if(index == 0) {
			srg_layer_type.setVisibility(View.GONE);
		} else {
			
			// ForceIncludeNewSub "Y" overrides TechDiagramIncludeNewSub, so the type selector
			// shows for sub charts. It is never shown for the main chart, index 0.
			String value =  CommonUtility.getConfigProperties(mContext).getProperty("TechDiagramIncludeNewSub");
			if("Y".equals(CommonUtility.getConfigProperties(mContext).getProperty("ForceIncludeNewSub")))
				value = "Y";
			if(value != null && value.equals("Y")) {
				srg_layer_type.setVisibility(View.VISIBLE);
			} else {
				srg_layer_type.setVisibility(View.GONE);
			}
		}
		
		// Reselecting the same chart keeps the current type tab and list; doDefaultAll sets the
		// index to -1 to get past this check.
		if(layer_chart_index != index) {
			layer_chart_index = index;
			
			//確保每次切換都重新設定到第0個TAB，也就是價量指標或是主圖指標
			srg_layer_type.setSelection(0);
			switchLayerType(0);
			
			adapter_layer_preferred.setItems(mSetupInfo.preferred_list[layer_chart_index]);
		}
		
		
	}
	
	/**
	 * Index 0 shows the full list and any other index shows the preferred list; only tab selection
	 * and visibility change, never the adapter contents.
	 */
	private void switchLayerContainer(int index) {
		View view = contentView.findViewById(R.id.frame_layer);
		View tab_layer_list = view.findViewById(R.id.tab_layer_list);
		View tab_layer_preferred = view.findViewById(R.id.tab_layer_preferred);
		View row_header_list = view.findViewById(R.id.pnl_layer_list);
		View row_header_preferred = view.findViewById(R.id.pnl_layer_preferred);
		
		if(index == 0) {
			tab_layer_list.setSelected(true);
			tab_layer_preferred.setSelected(false);
			row_header_list.setVisibility(View.VISIBLE);
			row_header_preferred.setVisibility(View.GONE);
		} else {
			tab_layer_list.setSelected(false);
			tab_layer_preferred.setSelected(true);
			row_header_list.setVisibility(View.GONE);
			row_header_preferred.setVisibility(View.VISIBLE);
		}
	}
	
	private void switchLayerType(int index) {
		View view = contentView.findViewById(R.id.frame_layer);
		SegmentedRadioGroup srg_layer_type = (SegmentedRadioGroup) view.findViewById(R.id.srg_layer_type);
		srg_layer_type.setSelection(index);
		// FORMULA_LIST is indexed [chart + 1][type]. A type index past the chart's groups leaves
		// the current items in place.
		if(index < TechSetupInfo.FORMULA_LIST[layer_chart_index + 1].length) {
			adapter_layer_list.setItems(TechSetupInfo.FORMULA_LIST[layer_chart_index + 1][index]);
		}
	}
	
	/**
	 * Rebuilds the parameter blocks only when the chart changes, keeping the current frequency
	 * tab.
	 */
	private void switchParamChart(int index) {
		View view = contentView.findViewById(R.id.frame_param);
		SegmentedRadioGroup srg_param_chart = (SegmentedRadioGroup) view.findViewById(R.id.srg_param_chart);
		srg_param_chart.setSelection(index);
		
		if(this.param_chart_index != index) {
			this.param_chart_index = index;
			switchParamContainer(mFrequency);
		}
	}
	
	/**
	 * Sets the frequency, relabels the frequency tabs (short labels fitted to width in landscape,
	 * full labels otherwise) and highlights one tab. It then rebuilds all blocks: preferred
	 * indicators first with the marker, then every other indicator of the chart.
	 */
	@SuppressWarnings("deprecation")
	private void switchParamContainer(int index){
		this.mFrequency = index;
		View view = contentView.findViewById(R.id.frame_param);
		TextView tab_param_minute = (TextView) view.findViewById(R.id.tab_param_minute);
		TextView tab_param_five_minute = (TextView) view.findViewById(R.id.tab_param_five_minute);
		TextView tab_param_fifteen_minute = (TextView) view.findViewById(R.id.tab_param_fifteen_minute);
		TextView tab_param_thirty_minute = (TextView) view.findViewById(R.id.tab_param_thirty_minute);
		TextView tab_param_sixty_minute = (TextView) view.findViewById(R.id.tab_param_sixty_minute);
		TextView tab_param_day = (TextView) view.findViewById(R.id.tab_param_day);
		TextView tab_param_week = (TextView) view.findViewById(R.id.tab_param_week);
		TextView tab_param_month = (TextView) view.findViewById(R.id.tab_param_month);
		
		//橫屏
		if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			
			// The minute tab's size and width are used to fit every short label.
			float textSize = tab_param_minute.getTextSize();
			int textWidth = tab_param_minute.getWidth();
			
			
			UICalculator.setAutoText(tab_param_minute, messageProperties.getProperty("PARM_ONE"), textWidth, textSize);
			UICalculator.setAutoText(tab_param_five_minute, messageProperties.getProperty("PARM_FIVE"), textWidth, textSize);
			UICalculator.setAutoText(tab_param_fifteen_minute, messageProperties.getProperty("PARM_FIFTEEN"), textWidth, textSize);
			UICalculator.setAutoText(tab_param_thirty_minute, messageProperties.getProperty("PARM_THIRTY"), textWidth, textSize);
			UICalculator.setAutoText(tab_param_sixty_minute, messageProperties.getProperty("PARM_SIXTY"), textWidth, textSize);
			
			// On landscape screens 480 or less high, day, week and month get widths scaled from 7,
			// 7 and 8 instead of the minute tab's width.
			if (UICalculator.getHeight(mActivity) <= 480) {
				UICalculator.setAutoText(tab_param_day, messageProperties.getProperty("PARM_DAY"), (int)UICalculator.getRatioWidth(mActivity, 7), textSize);
				UICalculator.setAutoText(tab_param_week, messageProperties.getProperty("PARM_WEEK"), (int)UICalculator.getRatioWidth(mActivity, 7), textSize);
				UICalculator.setAutoText(tab_param_month, messageProperties.getProperty("PARM_MONTH"), (int)UICalculator.getRatioWidth(mActivity, 8), textSize);
			} else {
				UICalculator.setAutoText(tab_param_day, messageProperties.getProperty("PARM_DAY"), textWidth, textSize);
				UICalculator.setAutoText(tab_param_week, messageProperties.getProperty("PARM_WEEK"), textWidth, textSize);
				UICalculator.setAutoText(tab_param_month, messageProperties.getProperty("PARM_MONTH"), textWidth, textSize);
			}
		} else {
			tab_param_minute.setText(messageProperties.getProperty("PARM_ONE_MINUTE"));
			tab_param_five_minute.setText(messageProperties.getProperty("PARM_FIVE_MINUTE"));
			tab_param_fifteen_minute.setText(messageProperties.getProperty("PARM_FIFTEEN_MINUTE"));
			tab_param_thirty_minute.setText(messageProperties.getProperty("PARM_THIRTY_MINUTE"));
			tab_param_sixty_minute.setText(messageProperties.getProperty("PARM_SIXTY_MINUTE"));
			tab_param_day.setText(messageProperties.getProperty("PARM_DAY"));
			tab_param_week.setText(messageProperties.getProperty("PARM_WEEK"));
			tab_param_month.setText(messageProperties.getProperty("PARM_MONTH"));
		}
		
		
		// Exactly one tab is selected for values 0 to 7, and none for any other value.
		if(mFrequency == 0) {
			tab_param_minute.setSelected(true);
		} else {
			tab_param_minute.setSelected(false);
		}
		
		if(mFrequency == 1) {
			tab_param_day.setSelected(true);
		} else {
			tab_param_day.setSelected(false);
		}
		
		if(mFrequency == 2) {
			tab_param_week.setSelected(true);
		} else {
			tab_param_week.setSelected(false);
		}
		
		if(mFrequency == 3) {
			tab_param_month.setSelected(true);
		} else {
			tab_param_month.setSelected(false);
		}
		
		if(mFrequency == 4) {
			tab_param_five_minute.setSelected(true);
		} else {
			tab_param_five_minute.setSelected(false);
		}
		
		if(mFrequency == 5) {
			tab_param_fifteen_minute.setSelected(true);
		} else {
			tab_param_fifteen_minute.setSelected(false);
		}
		
		if(mFrequency == 6) {
			tab_param_thirty_minute.setSelected(true);
		} else {
			tab_param_thirty_minute.setSelected(false);
		}
		
		if(mFrequency == 7) {
			tab_param_sixty_minute.setSelected(true);
		} else {
			tab_param_sixty_minute.setSelected(false);
		}

		// Uses the same one-step offset as the layer tab; switchParamChart sets param_chart_index
		// before calling here.
		TechSetupInfo.Info[][] list_all = TechSetupInfo.FORMULA_LIST[param_chart_index + 1];
		ArrayList<TechSetupInfo.Info> list_preferred = mSetupInfo.preferred_list[param_chart_index];
		ViewGroup pnl_params = (ViewGroup) view.findViewById(R.id.pnl_params);
		pnl_params.removeAllViews();
		
		if(DEBUG) Log.d(TAG, "list_preferred.size()=" + list_preferred.size());
		
		// Each preferred info is matched to FORMULA_ALL by layerId, and the match position picks
		// its Param. For example, a layerId equal to FORMULA_ALL[3].layerId gives getParam(3,
		// index). Entries with no match are skipped.
		for(int i = 0; i < list_preferred.size(); i++) {
			TechSetupInfo.Info info = list_preferred.get(i);
			int found = -1;
			
			for(int j = 0; j < TechSetupInfo.FORMULA_ALL.length; j++) {
				
				if(info.layerId == TechSetupInfo.FORMULA_ALL[j].layerId) {
					found = j;
					break;
				}
			}
			
			if(found != -1){
				initParamPanel(pnl_params, info, mSetupInfo.getParam(found, index), true);
			}
	
		}
		
		if(DEBUG) Log.d(TAG, "list_all.length=" + list_all.length);
		
		for(int i = 0; i < list_all.length; i++) {
			TechSetupInfo.Info[] list_layers = list_all[i];
			
			for(int j = 0; j < list_layers.length; j++) {
				TechSetupInfo.Info info = list_layers[j];
				int found = -1;

				for(int k = 0; k < TechSetupInfo.FORMULA_ALL.length; k++) {
				    if(info.layerId == TechSetupInfo.FORMULA_ALL[k].layerId) {
						found = k;
						break;
					}
				}
				if(found != -1) {
					// Indicators already drawn as preferred are skipped. This check uses equals,
					// while the FORMULA_ALL match above uses layerId.
					if(list_preferred.indexOf(info) == -1){
						initParamPanel(pnl_params, info, mSetupInfo.getParam(found, index), false);
					}
				}
			}	
		}
	}

	/**
	 * Builds a new TechSetupInfo each time, so edits not yet saved are dropped. The stored setup
	 * is loaded before the view state.
	 */
	public void load() {
		mSetupInfo = new TechSetupInfo(mContext);
		mSetupInfo.loadSetup();
		mSetupInfo.loadView();
	}

	/**
	 * Shows the screen as a focusable popup centered over the window of the given view, 30 pixels
	 * down. The activity and the popup both pan rather than resize for the keyboard, and dismiss
	 * sets the activity back to ADJUST_NOTHING.
	 */
	public void show(View view, int width, int height) {
		if(contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		mWindow = new PopupWindow(mContext);
		mWindow.setContentView(contentView);
		mWindow.setWidth(width);
		mWindow.setHeight(height);
		mWindow.setFocusable(true);
		mWindow.setTouchable(true);
		// Outside touches reach the interceptor as ACTION_OUTSIDE, and onTouch then dismisses.
		mWindow.setOutsideTouchable(true);
		mWindow.setTouchInterceptor(this);
		mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		mWindow.showAtLocation(view, Gravity.CENTER, 0, 30);
	}

	/**
	 * Embeds the screen in the host's pnl_popup_content_full, filling it. A view can have only one
	 * parent, so a previous host must have been cleared by dismiss before contentView is added to
	 * a new one.
	 */
	public void showPanel(View view) {
		pnl_popup_window = view;
		pnl_popup_window.setOnClickListener(this);
		pnl_popup_window.setVisibility(View.VISIBLE);
		
		ViewGroup pnl_popup_content_full = (ViewGroup) pnl_popup_window.findViewById(R.id.pnl_popup_content_full);
		pnl_popup_content_full.removeAllViews();

		pnl_popup_content_full.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The embedded path takes priority over the popup path. Both references are cleared afterward,
	 * so a second call does nothing.
	 */
	public void dismiss() {
		if(pnl_popup_window != null) {
			pnl_popup_window.setVisibility(View.GONE);
			ViewGroup pnl_popup_content_full = (ViewGroup) pnl_popup_window.findViewById(R.id.pnl_popup_content_full);
			pnl_popup_content_full.removeAllViews();
		} else {
			if(mWindow != null) {
				mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				mWindow.dismiss();
			}
		}

		mWindow = null;
		pnl_popup_window = null;
	}
	
	/**
	 * Turns the checked id into a child position with indexOfChild, then routes it by group id to
	 * the layer chart, layer type, parameter chart or an option value.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group.getId() == R.id.srg_layer_chart) {
			switchLayerChart(group.indexOfChild(group.findViewById(checkedId)));
		} else if(group.getId() == R.id.srg_layer_type) {
			switchLayerType(group.indexOfChild(group.findViewById(checkedId)));
		} else if(group.getId() == R.id.srg_param_chart) {
			int index = group.indexOfChild(group.findViewById(checkedId));
			((SegmentedRadioGroup) group).setSelection(index);
			switchParamChart(index);
		} else if(group.getId() == R.id.rgp_param_value) {
			final Param data = (Param) group.getTag(R.id.param_data);
			int index = (Integer) group.getTag(R.id.param_index);
			final int value = group.indexOfChild(group.findViewById(checkedId));
			
			// Stored as a position string, which initParamPanelValue parses back with parseInt.
			data.setValue(index, String.valueOf(value));
		}
	}
	
	@Override
	public boolean onCheckedChanging(SwitchButton view, boolean checked) {
		if(view.getId() == R.id.btn_chart_full) {
			// Records the new state and applies it to the switch directly.
			mSetupInfo.hasFull = checked;
			view.setChecked(checked);
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_close) {
			this.dismiss();
		} else if(view.getId() == R.id.btn_confirm) {

			// Clearing focus makes a focused parameter field save through its focus listener;
			// without it, the last typed value would miss the save.
			View focus = contentView.findFocus();
			if(focus != null) {
				focus.clearFocus();
			}
			
			mSetupInfo.saveSetup(TechniqueDiagramSetup.this, mListener, mId);
			mSetupInfo.saveView();
			
			this.dismiss();
		} else if(view.getId() == R.id.tab_layout) {
			// Each tab branch selects one tab and shows only its frame.
			contentView.findViewById(R.id.tab_layout).setSelected(true);
			contentView.findViewById(R.id.tab_layer).setSelected(false);
			contentView.findViewById(R.id.tab_param).setSelected(false);
			contentView.findViewById(R.id.tab_frequency).setSelected(false);
			contentView.findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_param).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_frequency).setVisibility(View.GONE);
		} else if(view.getId() == R.id.tab_layer) {
			contentView.findViewById(R.id.tab_layout).setSelected(false);
			contentView.findViewById(R.id.tab_layer).setSelected(true);
			contentView.findViewById(R.id.tab_param).setSelected(false);
			contentView.findViewById(R.id.tab_frequency).setSelected(false);
			contentView.findViewById(R.id.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_layer).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.frame_param).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_frequency).setVisibility(View.GONE);
		} else if(view.getId() == R.id.tab_param) {
			contentView.findViewById(R.id.tab_layout).setSelected(false);
			contentView.findViewById(R.id.tab_layer).setSelected(false);
			contentView.findViewById(R.id.tab_param).setSelected(true);
			contentView.findViewById(R.id.tab_frequency).setSelected(false);
			contentView.findViewById(R.id.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_param).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.frame_frequency).setVisibility(View.GONE);
		} else if(view.getId() == R.id.tab_frequency) {
			contentView.findViewById(R.id.tab_layout).setSelected(false);
			contentView.findViewById(R.id.tab_layer).setSelected(false);
			contentView.findViewById(R.id.tab_param).setSelected(false);
			contentView.findViewById(R.id.tab_frequency).setSelected(true);
			contentView.findViewById(R.id.frame_layout).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_layer).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_param).setVisibility(View.GONE);
			contentView.findViewById(R.id.frame_frequency).setVisibility(View.VISIBLE);
		} else if(view.getId() == R.id.row_layout) {
			int index = (Integer) view.getTag();
			// The tag is the row's position among layout rows, set in initLayoutPanel.
			mSetupInfo.layout = (byte)index;
			initLayoutPanel();
		} else if (view.getId() == R.id.text_line_kbar){
			mSetupInfo.chart_main = 1;
			initLayoutPanel();
		} else if (view.getId() == R.id.text_line_usbar){
			mSetupInfo.chart_main = 2;
			initLayoutPanel();
		} else if (view.getId() == R.id.text_line_closebar){
			mSetupInfo.chart_main = 3;
			initLayoutPanel();	
		} else if(view.getId() == R.id.row_refresh) {
			int index = (Integer) view.getTag();
			mSetupInfo.refresh = (byte)index;
			initFrequencyPanel();
		} else if(view.getId() == R.id.pnl_chart_full) {
			// Toggles from the current value, then puts the switch in line with it.
			mSetupInfo.hasFull = !mSetupInfo.hasFull;
			SwitchButton btnChartFull = (SwitchButton)view.findViewById(R.id.btn_chart_full);
			btnChartFull.setChecked(mSetupInfo.hasFull);
		} else if(view.getId() == R.id.btn_default_all) {
			doDefaultAll();
		} else if(view.getId() == R.id.tab_layer_list) {
			switchLayerContainer(0);
		} else if(view.getId() == R.id.tab_layer_preferred) {
			switchLayerContainer(1);
		} else if(view.getId() == R.id.tab_param_minute) {
			switchParamContainer(0);
		} else if(view.getId() == R.id.tab_param_day) {
			switchParamContainer(1);
		} else if(view.getId() == R.id.tab_param_week) {
			switchParamContainer(2);
		} else if(view.getId() == R.id.tab_param_month) {
			switchParamContainer(3);
		} else if(view.getId() == R.id.tab_param_five_minute) {
			switchParamContainer(4);
		} else if(view.getId() == R.id.tab_param_fifteen_minute) {
			switchParamContainer(5);
		} else if(view.getId() == R.id.tab_param_thirty_minute) {
			switchParamContainer(6);
		} else if(view.getId() == R.id.tab_param_sixty_minute) {
			switchParamContainer(7);
		} else if(view.getId() == R.id.btn_default) {
			// Resets the Param and redraws its rows. This assumes the button sits directly in
			// pnl_param_head, so two parents up is the block holding pnl_param_value.
			Param data = (Param) view.getTag();
			data.reset();
			initParamPanelValue((ViewGroup) ((View) view.getParent().getParent()).findViewById(R.id.pnl_param_value), data);
			
			data = (Param) view.getTag();
			data.reset();
			initParamPanelValue((ViewGroup) ((View) view.getParent().getParent()).findViewById(R.id.pnl_param_value), data);
		} else if(view.getId() == R.id.img_param_select) {
			// Flips the entry's select flag and mirrors it on the icon.
			final Param data = (Param) view.getTag(R.id.param_data);
			final int index = (Integer) view.getTag(R.id.param_index);
			final boolean value = !data.getSelect(index);
			
			data.setSelect(index, value);
			view.setSelected(value);
		}
	}

	/**
	 * Serves two roles. For edit fields on the one model registered above, it clears focus and
	 * returns false so the touch still reaches the field. As the popup's touch interceptor,
	 * ACTION_OUTSIDE dismisses the screen and consumes the event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(view.getId() == R.id.edt_param_value) {
		    View focus = contentView.findFocus();
			if(focus != null) {
				focus.clearFocus();
			}
		}else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			this.dismiss();
			return true;
		}
		return false;
	}
	
	

}
