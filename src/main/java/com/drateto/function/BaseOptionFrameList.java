/*
 * Builds a tabbed menu of functions with a search box on top. onCreate loads function codes and
 * display names from config into an ID-to-name Bundle, or restores them from saved state.
 * onCreateView parses common_OPTCAT.txt into tab names and per-tab ID lists, keeping only IDs that
 * have a name. It then shows one ListView per tab in a ViewPager driven by a tab strip. Row clicks
 * and searches are passed to callback.doFunctionEvent as Bundles, and a speech button can fill the
 * search box through the Handler. Subclasses supply the action bar, row layout and styling through
 * the abstract hooks.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class BaseOptionFrameList extends BaseFragment{

	private final String TAG = "OptionFrameListV3";
	private final boolean DEBUG = false;

	protected View rootView;
	/**
	 * Parallel per-tab lists, where the outer index is the tab and the inner index is the row
	 * position; the first holds function IDs and the second their display names, both built by
	 * psraeOPTCAT.
	 */
	private ArrayList<ArrayList<String>> newFunctionIDs, newFunctionNames;
	/**
	 * The full code and name lists from config, in config order; this class only saves and
	 * restores them, and the tabs are fed from idNameMapping instead.
	 */
	private ArrayList<String> titles, olderFunctionIDs, olderMenuNames;
	private ViewPager viewPager;
	private ArrayList<View> views;
	private String tabNames[];
	private EditText searchTextET;
	private String inputString;
	/**
	 * Maps a function ID to its display name; every row label and every click's functionName comes
	 * from this lookup.
	 */
	private Bundle idNameMapping;
	private TextView errorView;
	private ViewPagerAdapter pagerAdapter;
	private ArrayList<ItemAdapter> itemAdapters;
	/**
	 * Base size of the square speech button, scaled by UICalculator.getRatioWidth.
	 */
	private static int BTN_HEIGHT = 36;
	
	/**
	 * Request code passed to startActivityForResult for speech, and matched in onActivityResult.
	 */
	private final int RESULT_SPEECH = 1001;
	/**
	 * Index of the visible page. Row clicks read it to choose the tab's lists, so it must follow
	 * every page change.
	 */
	private int tabIndex = 0;
	private boolean setSearchText = false;
	private final int INPUT_SPEECH_TO_TEXT = 0;
	
	/**
	 * Records the index for click handling, moves the pager there and persists it under
	 * OPTION_FRAME_LIST_TAB_INDEX_RECORD.
	 */
	private void changeTab(int index){
		tabIndex = index;
		
		viewPager.setCurrentItem(index);
		SharePreferenceManager prefMgr = new SharePreferenceManager(activity);
		prefMgr.loadPreference();
		prefMgr.putInt(SharePreferenceKey.OPTION_FRAME_LIST_TAB_INDEX_RECORD, index);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case RESULT_SPEECH:
			// 執行語音轉換功能後的返回動作。
			if (resultCode == Activity.RESULT_OK && null != data) {
				ArrayList<String> text = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// The recognizer's list is forwarded as a Message, and the Handler below writes it
				// into the search box.
				Message message = Message.obtain();
				message.what = INPUT_SPEECH_TO_TEXT;
				message.obj = text;
				handler.sendMessage(message);

			} else {

				// 聽不懂
				ToastUtility.showMessage(activity, messageProperties
						.getProperty("SPEECH_TO_TEXT_ERROR"));
			}
			break;
		}
	}
	
	/**
	 * Handles INPUT_SPEECH_TO_TEXT messages (what == 0). It puts the first recognition result into
	 * the search box, or toasts SPEECH_TO_TEXT_ERROR when the list is null. Other message codes
	 * return false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				if (msg.obj != null) {
					ArrayList<String> text = (ArrayList<String>) msg.obj;
					searchTextET.setText(text.get(0));
				} 
				else {
					ToastUtility.showMessage(activity, messageProperties
							.getProperty("SPEECH_TO_TEXT_ERROR"));
				}
				
				return true;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start, the parallel comma lists 04_Code and 04_Name are zipped together. name
		// needs at least as many entries as code, because both are indexed up to code.length.
		if (savedInstanceState == null) {
			String[] code = configProperties.getProperty("04_Code").split(",");
			String[] name = configProperties.getProperty("04_Name").split(",");
			int count = code.length;
			idNameMapping = new Bundle();
			olderFunctionIDs = new ArrayList<String>();
			olderMenuNames = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				olderFunctionIDs.add(code[i]);
				olderMenuNames.add(name[i]);
				// With a duplicate code, the later name overwrites the earlier one in the Bundle,
				// while the two lists keep both entries.
				idNameMapping.putString(code[i], name[i]);
			}
			
			SharePreferenceManager prefMgr = new SharePreferenceManager(activity);
			prefMgr.loadPreference();
			tabIndex = prefMgr.getInt(SharePreferenceKey.OPTION_FRAME_LIST_TAB_INDEX_RECORD, 0);
			tabIndex = 0;
		} else {
			olderFunctionIDs = savedInstanceState
					.getStringArrayList("olderFunctionIDs");
			olderMenuNames = savedInstanceState
					.getStringArrayList("olderMenuNames");
			idNameMapping = savedInstanceState.getBundle("idNameMapping");
			tabIndex = savedInstanceState.getInt("tabIndex");
			tabNames = savedInstanceState.getStringArray("tabNames");
		}
	}
	
	/**
	 * Expects one CRLF-separated line per tab, in the form TabName=ID1,ID2,... If any line has no
	 * '=' part, the split throws, tabNames is nulled and the method returns before building the
	 * per-tab lists.
	 */
	private void psraeOPTCAT(String data){
		String[] tab = data.split("\r\n");
		tabNames = new String[tab.length];
		String optcat[][] = new String[tab.length][], optcatCode[][] = new String[tab.length][];
		try {
			for(int i=0; i<tab.length; i++){
				tabNames[i] = tab[i].split("=")[0];
				optcat[i] = tab[i].split("=")[1].split(",");
				optcatCode[i] = tab[i].split("=")[1].split(",");
			}
		} catch (Exception e) {
			e.printStackTrace();
			tabNames = null;
			return;
		}
		
		
		newFunctionIDs = new ArrayList<ArrayList<String>>();
		newFunctionNames = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < tab.length; i++) {
			ArrayList<String> newOptcat = new ArrayList<String>();
			ArrayList<String> newOptcatCode = new ArrayList<String>();
			for (int j = 0; j < optcatCode[i].length; j++) {
				// getString returns "" for a missing key, so IDs without a name (or with an empty
				// one) are dropped. For example, "Quotes=A1,B2" with only A1 mapped to "Price"
				// gives IDs [A1] and names [Price].
				if (!idNameMapping.getString(optcatCode[i][j], "").equals("") ) {
					newOptcat.add(optcatCode[i][j]);
					newOptcatCode.add(idNameMapping.getString(optcatCode[i][j]));
				}
			}

			newFunctionIDs.add(newOptcat);
			newFunctionNames.add(newOptcatCode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		callback.setBottomMenuEnable(true);

		// If the file or its decoding fails, psraeOPTCAT is skipped and tabNames keeps any value
		// restored in onCreate.
		byte[] OPTCAT = CommonUtility.loadFile(activity, "common_OPTCAT.txt");
		if (OPTCAT != null){
			String data = null;
			try {
				data = Utility.readString(OPTCAT);
			} catch (Exception e) {
			}
			if(data != null){
				psraeOPTCAT(data);
			}

		}	

		// The subclass builds its action bar before the root layout is inflated.
		setActionBar(inflater, container);

		itemAdapters = new ArrayList<ItemAdapter>();

		rootView = inflater.inflate(R.layout.fragment_option_frame_list_v3,
				container, false);

		// The subclass decides whether the search area is shown, using a View visibility constant.
		rootView.findViewById(R.id.upper_search_layout).setVisibility(
				getSearchLayoutVisibility());

		errorView = (TextView) rootView.findViewById(R.id.error_text);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UICalculator.getRatioWidth(activity, 12));
			

		searchTextET = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
		searchTextET.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
		searchTextET.setText("");
		searchTextET.setSingleLine();
		searchTextET.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
		// The first edit after a failed validation hides the error text and restores the normal
		// text colour.
		searchTextET.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (errorView.getVisibility() == View.VISIBLE) {
					errorView.setVisibility(View.GONE);
					searchTextET.setTextColor(SkinUtility
							.getColor(SkinKey.Z05));
				}

			}

		});
		
		((Button) rootView.findViewById(R.id.search_btn)).getLayoutParams().height 
			= (int) UICalculator.getRatioWidth(activity, 36);
		((Button) rootView.findViewById(R.id.search_btn)).setBackgroundResource(SkinUtility
				.getColor(SkinKey.W01));

		UICalculator.setAutoText(
				(Button) rootView.findViewById(R.id.search_btn),
				messageProperties.getProperty("SEARCH", ""), (int) (UICalculator.getWidth(activity) / 5f ),
				UICalculator.getRatioWidth(activity, 16),
				SkinUtility.getColor(SkinKey.Z06));

		((Button) rootView.findViewById(R.id.search_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Utility.hiddenKeyboard(activity,v);

						// The input is trimmed first, so whitespace-only input counts as empty and
						// gets the prompt toast.
						if (searchTextET.getText().toString().trim().length() > 0) {

							// Input is checked against the KEY_IN_RULE3 and INPUT_RULE3 config
							// rules. On failure the text turns colour Z11 and the error view
							// appears, until the watcher above clears them.
							if (CheckEditText.isSafeWord(searchTextET.getText()
									.toString().trim(), configProperties
									.getProperty("KEY_IN_RULE3"), configProperties
									.getProperty("INPUT_RULE3"))) {
								Bundle b = new Bundle();
								b.putString("FunctionType", "EventManager");
								b.putString("FunctionEvent", "OptionSearchFrame");
								Bundle tmp = new Bundle();
								tmp.putString(
										"in",
										searchTextET.getText().toString().trim());
								b.putBundle("Config", tmp);

								// Dispatches an OptionSearchFrame event, with the trimmed text
								// under Config/in.
								callback.doFunctionEvent(b);
							} else {
								searchTextET.setTextColor(SkinUtility
										.getColor(SkinKey.Z11));
								errorView.setVisibility(View.VISIBLE);
							}

						} else {
							// 請輸入欲查詢的商品資訊
							ToastUtility.showNormalToast(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"))
							.show();
						}

					}
				});
		
		// 語音轉文字
		if (CommonUtility.isSupportSpeechToText(activity, TeleCharge
				.getChargeType())) {
			// Only created when speech input is supported for the current charge type. It is sized
			// as a BTN_HEIGHT square.
			ImageButton btn = (ImageButton) rootView.findViewById(R.id.speak_now);
			btn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
			
			btn.getLayoutParams().height
				= btn.getLayoutParams().width
					= (int) UICalculator.getRatioWidth(activity, BTN_HEIGHT);
			
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 設定語音辨識的初值
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

					try {

						// The box is cleared as soon as the recognizer starts, so the result
						// replaces the old text. If no activity handles the intent,
						// ActivityNotFoundException leads to a toast instead.
						startActivityForResult(intent, RESULT_SPEECH);
						searchTextET.setText("");
					} catch (ActivityNotFoundException a) {
						
						// 設備不支援語音轉文字
						ToastUtility
								.showMessage(
										activity,
										messageProperties
												.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			btn.setVisibility(View.VISIBLE);
			
			searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UICalculator.getRatioWidth(activity, 14));
			searchTextET
					.setPrivateImeOptions("nm");
			
		} else {
			searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					UICalculator.getRatioWidth(activity, 16));                      
		}
		
		// Without parsed tabs, the fragment shows only the search area and skips the pager, so
		// viewPager stays unset.
		if(tabNames == null){
			return rootView;
		}

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		views = new ArrayList<View>();

		// Builds one ListView per tab. Each ItemAdapter is fixed to its page index, and
		// itemAdapters keeps the same order as tabNames.
		int pageCount = tabNames.length;

		for (int i = 0; i < pageCount; i++) {

			ListView lv = new ListView(activity);
			lv.setCacheColorHint(0);
			lv.setDividerHeight(0);
			ItemAdapter itemAdapter = new ItemAdapter();
			itemAdapter.setCurrentPage(i);
			itemAdapters.add(itemAdapter);
			lv.setAdapter(itemAdapter);
			lv.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						Bundle b = new Bundle();
					b.putString("FunctionType", "EventManager");
					Bundle bf = new Bundle();
					// Uses tabIndex rather than the list's own page, which relies on
					// onPageSelected having updated it. The event carries the whole tab's IDs and
					// names plus the chosen ID, name and position.
					bf.putStringArrayList("functionIDs",
							newFunctionIDs.get(tabIndex));
					bf.putStringArrayList("functionNames",
							newFunctionNames.get(tabIndex));
					bf.putString("functionID", newFunctionIDs.get(tabIndex)
							.get(position));
					bf.putString("functionName",
							(String) itemAdapters.get(tabIndex).getItem(position));
					bf.putInt("selected", position);

					b.putString("FunctionEvent", "OptionTFrame");

					b.putBundle("Config", bf);

					callback.doFunctionEvent(b);

				}
			});

			 lv.setContentDescription("ListView");
			views.add(lv);
		}

		titles = new ArrayList<String>();
		for (int i = 0; i < tabNames.length; i++) {
			titles.add(tabNames[i]);
		}

		// views and titles are built with the same length, so the adapter's count matches both.
		pagerAdapter = new ViewPagerAdapter(views, titles);

		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.tabs);
		tabs.setVisibility(View.VISIBLE);

		tabs.setViewPager(viewPager);

		// Page swipes and tab taps both reach changeTab here, which keeps tabIndex and the stored
		// preference in step with the pager.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				changeTab(arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Applies the starting tab, either restored or 0, to the pager.
		changeTab(tabIndex);

		return rootView;
	}
	
	/**
	 * Layout params applied to each row on every bind, replacing the 48-unit height set when the
	 * row is inflated.
	 */
	protected abstract AbsListView.LayoutParams setItemLayoutParams();

	protected abstract int setItemResLayoutId();

	protected abstract int setItemTextColor();

	/**
	 * Returns a background colour for the row at the given position.
	 */
	protected abstract int setItemTextBackgroundColor(int position);

	protected abstract void decorateItemView(View convertView, int position);

	protected abstract int getSearchLayoutVisibility();

	/**
	 * Applied to the row arrow only when a row view is first inflated.
	 */
	protected abstract int getArrowVisibility();

	protected abstract void setActionBar(LayoutInflater inflater,
			ViewGroup container);

	/**
	 * Serves the prebuilt list views as pages. Each page object is its own view, so
	 * isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			this.view = view;
			this.title = title;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in the list and is added again by instantiateItem.
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			// Counts titles once views exist, which equals the number of views because both come
			// from tabNames.
			return view == null ? 0 : title.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Adapter for one tab. Rows come from newFunctionIDs for currentPage, and labels are looked up
	 * in idNameMapping.
	 */
	protected class ItemAdapter extends BaseAdapter {

		private int currentPage = 0;

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}

		@Override
		public int getCount() {
			// Returns 0 when OPTCAT parsing never built the lists.
			return newFunctionIDs == null ? 0 : newFunctionIDs
					.get(currentPage).size();
		}

		@Override
		public Object getItem(int position) {
			return idNameMapping.getString(newFunctionIDs.get(currentPage).get(
					position));

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a fresh view is inflated and given a ViewHolder. Recycled views reuse their
			// cached children via the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				int lid = setItemResLayoutId();

				convertView = activity.getLayoutInflater().inflate(
						lid, parent, false);
				 convertView.setContentDescription((String) getItem(position));
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) UICalculator.getRatioWidth(activity, 48)));

				holder.itemText = (TextView) convertView
						.findViewById(R.id.item);
				holder.itemText.setTextColor(setItemTextColor());

				holder.arrowImage = (ImageView) convertView
						.findViewById(R.id.arrow);
				holder.arrowImage.getLayoutParams().height = (int) UICalculator
						.getRatioWidth(activity, 16);
				holder.arrowImage.getLayoutParams().width = (int) UICalculator
						.getRatioWidth(activity, 16);

				holder.arrowImage.setVisibility(getArrowVisibility());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled view may have been hidden for an unnamed row, so it is made visible again
			// before rebinding.
			convertView.setVisibility(View.VISIBLE);

			holder.itemText.setText("");
			// The label is cleared and then auto-fitted to half the screen width minus 10 scaled
			// units. A missing name therefore leaves the text empty, which triggers hiding below.
			UICalculator.setAutoText(
					holder.itemText,
					(String) getItem(position),
					(int) (UICalculator.getWidth(activity) / 2.0f - UICalculator.getRatioWidth(activity, 10)),
					UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

			holder.itemText.setBackgroundColor(setItemTextBackgroundColor(position));

			// The subclass can restyle the row after the base binding and before layout params are
			// applied.
			decorateItemView(convertView, position);

			convertView.setLayoutParams(setItemLayoutParams());

			// Rows without a name are hidden
			if(holder.itemText.getText().toString().equals("")){
				convertView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	private class ViewHolder {

		TextView itemText;
		ImageView arrowImage;
	}
	
	
	/**
	 * Saves the config-derived data and the tab state. The per-tab ID lists are not saved, since
	 * onCreateView rebuilds them from the file.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("olderFunctionIDs", olderFunctionIDs);
		outState.putStringArrayList("olderMenuNames", olderMenuNames);

		outState.putBundle("idNameMapping", idNameMapping);
		outState.putInt("tabIndex", tabIndex);
		outState.putStringArray("tabNames", tabNames);
	}


}
