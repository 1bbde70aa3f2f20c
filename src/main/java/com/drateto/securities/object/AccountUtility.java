/*
 * Builds Android query-form rows from a compact field spec and holds shared static helpers for
 * account and order screens. getNewQueryLayout splits the spec into fields and, by each field's
 * type code, hands off to builders for account pickers, text inputs, code/label pickers, plain
 * labels and date-range selectors. Each builder returns a LinearLayout whose input view carries
 * the field index as id, the parameter key as tag and the allowed codes as content description, so
 * later code can read values back by position. Date-range selectors share static state
 * (DATELIST/DATELIST2, the LayoutDATE_* rows and the start/end strings) with their start and end
 * rows, so resetDateLayout has to run before a new form is built. Further helpers size spinner
 * text, remember selections, turn deep-link query parameters into pending order data, pick a
 * certificate signing routine and keep hidden-account preferences consistent.
 */
package com.drateto.securities.object;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AccountUtility {

	/**
	 * Slot indices into DATELIST and DATELIST2. TYPE (0) also serves as a plain zero offset
	 * elsewhere, for example charAt(TYPE) picks the first character of a parameter key and
	 * substring(TYPE, ...) starts a type spec at its beginning.
	 */
	public static final int TYPE = 0;
	public static final int TITLE = 1;
	public static final int TITLE_LONG = 2;
	public static final int DATA = 3;
	public static final int DEFAULT = 4;

	/**
	 * Slots 1 and 2 hold the label texts shown beside the start-date and end-date rows.
	 */
	public static final int DATE_START_TITLE = 1;
	public static final int DATE_END_TITLE = 2;
	/** 彈出提示訊息dialog **/
	public static final int SHOW_DIALOG_MESSAGE = 5;
	/**
	 * DATE_MODE names the same slot as TYPE: the date mode digit "0" to "6" parsed from the "$"
	 * option.
	 */
	public static final int DATE_MODE = 0;
	/**
	 * Slot 3 holds the range limit. It is read as days for modes 1/2, as months for modes 3/4 and
	 * as years for modes 5/6, as the picker code in getDATE_VIEW shows.
	 */
	public static final int DATE_LIMIT_DAYS = 3;
	/** 起日距今日N日 **/
	public static final int DATE_PARAMS_OFFSET_ONE = 4;
	/** 迄日距今日N日 **/
	public static final int DATE_PARAMS_OFFSET_TWO = 5;

	/**
	 * Created lazily by saveSpinnerSelection and keyed by AP code plus field index (AP "X" and
	 * field 3 give "X3"). It lives as long as the class is loaded, so saved positions carry over
	 * between forms.
	 */
	private static HashMap<String, Integer> spinnerSavedSelectionMap;

	//for filter
	public interface ExtraActionListener {
		/**
		 * Receives the index of the tapped row, called after the anchor TextView has already been
		 * updated and the popup dismissed.
		 */
		void onClickExtraAction(int position);
	}
	/**
	 * Turns a TextView into a dropdown: it shows the chosen label, and the selected index is
	 * stored as a decimal string in the view's hint, which is how callers read the choice back.
	 * Tapping toggles a popup list, and the popup width is matched to the TextView after its first
	 * layout. defaultSelected must be a valid index into myStringArray, or an
	 * ArrayIndexOutOfBoundsException is thrown right away.
	 */
	public static void getPopWindowListEvent(final Context context, final TextView textView, final String[] myStringArray, final int defaultSelected, final ExtraActionListener clickListener) {

		textView.setText(myStringArray[defaultSelected]);
		// The hint holds the index rather than a hint text; for example, selecting the third entry
		// stores "2".
		textView.setHint(""+defaultSelected);
		final View outerView = LayoutInflater.from(context).inflate(R.layout.filter_pop_window, null);

		// ##連接彈出視窗
		final PopupWindow popup = new PopupWindow(outerView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Outside touches dismiss the popup; the background drawable set next is what lets the
		// popup receive those outside touches.
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E1E1E1")));
		ListView listView = (ListView) outerView.findViewById(R.id.listView1);

		// getItem and getItemId are not used by this list. Each row is inflated fresh on every
		// getView call, without reusing convertView.
		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return myStringArray.length;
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
				final int selectedIndex = position;
				final View view = LayoutInflater.from(context).inflate(R.layout.filter_pop_window_textview, null);
				final TextView textview = (TextView) view.findViewById(R.id.textview);
				ImageView imageview = (ImageView) view.findViewById(R.id.close_img);

				textview.setText(myStringArray[selectedIndex]);
				// Only the first row shows the close icon.
				if(position == 0){
					imageview.setVisibility(View.VISIBLE);
				}
				// The current choice is found by comparing label text, so if two entries share a
				// label both are highlighted.
				if (textView.getText().toString().equals(myStringArray[selectedIndex])) {
					textview.setTextColor(Color.parseColor("#0C8BCF"));
				} else {
					textview.setTextColor(Color.BLACK);
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Label and index are written back before the listener runs, so
						// onClickExtraAction sees the updated anchor state.
						textView.setText(textview.getText());
						textView.setHint(""+selectedIndex);
						popup.dismiss();

						if (clickListener != null) {
							// 接收外部回調的點擊動作，下面代碼就可呼叫外部方法
							clickListener.onClickExtraAction(selectedIndex);
						}
					}
				});
				return view;
			}
		});

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup.isShowing()) {
					popup.dismiss();
				} else {

					// The popup opens below the anchor, shifted up by the filter offset dimension
					// so that it overlaps the anchor.
					popup.showAsDropDown(v,0,-(int) context.getResources().getDimension(R.dimen.accounts_filter_show_dialog_offset));
				}
			}
		});

		textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The popup width is copied from the TextView's width at its first global layout,
				// and the listener is then removed so this happens once; the version check chooses
				// between the older and newer removal method.
				popup.setWidth(textView.getWidth());

				if (textView.getViewTreeObserver().isAlive()) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		});
	}

	/**
	 * Builds a label plus text-input row. i becomes the input's view id and stockString (the
	 * parameter key) its tag; maxLeg, when non-empty, caps the length. Type "I" gets a numeric
	 * keyboard and "C" the key listener from TPUtil. In filter mode the row is inflated from XML;
	 * otherwise a TextView and EditText are placed side by side.
	 */
	private static LinearLayout getETlayout(Context context, int i, String title, String params, String maxLeg, String type, String stockString, int textSize,boolean mIsfilterLayout) {

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		final TextView tv;
        final EditText et;
		if(mIsfilterLayout){
			View rowLayout = LayoutInflater.from(context).inflate(R.layout.accounts_filter_edittext, null);
			tv = (TextView)rowLayout.findViewById(R.id.tv);
        	et = (EditText)rowLayout.findViewById(R.id.et);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)context.getResources().getDimension(R.dimen.accounts_filter_layout_height));

			layout.addView(rowLayout,params1);
		}else{
			tv = new TextView(context);
			et = new EditText(context);

			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			layout.addView(tv, tvparam);
			layout.addView(et, param);
		}
		
		tv.setText(title);

		et.setTag(stockString);
		// A null or empty maxLeg means no length limit; any other value must be an integer string,
		// or Integer.parseInt throws NumberFormatException.
		if (!(maxLeg == null || maxLeg.equals(""))) {
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(maxLeg));
			et.setFilters(filterArray);
		}
		// The field's position in the spec becomes the input's id, so the form's values can be
		// collected by index.
		et.setId(i);
		if (type.equals("I"))
			/** 數字鍵盤 **/
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
		else if (type.equals("C"))
			et.setKeyListener(TPUtil.getNumberKeyListen());


		/** 股票代碼欄位 **/
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Every time the field gains focus, its text is cleared and the prompt hint
				// restored, so an earlier entry is discarded when the user returns to it.
				if (!hasFocus) {
					return;
				}
				EditText edittext = (EditText) v;
				edittext.setText("");
				edittext.setHint("請輸入股票代碼");
			}
        });

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT && event != null) {
					event.getKeyCode();
				}

				// Hides the keyboard for any editor action and returns false, which leaves the
				// action unconsumed so the default IME handling still runs.
				TPUtil.hiddenKeyboard(v);

				return false;
			}
        });

		// The hint prefers a value saved under the empty AP key for this parameter. Get_Acc_Select
		// throws ArrayIndexOutOfBoundsException when the matching saved entry has no value part;
		// in that case the default prompt stays.
		String str = "請輸入股票代碼";
		try {
			if (!Get_Acc_Select("", stockString).equals("")) {
				str = Get_Acc_Select("", stockString);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		et.setMaxLines(1);
		et.setHint(str);
		et.setGravity(Gravity.CENTER);
		// The field is limited to one line, and ellipsizing at the start keeps the end of a long
		// value visible.
		et.setEllipsize(TextUtils.TruncateAt.START);
		
		return layout;
	}

	/**
	 * Builds a single coloured label row. color goes through Color.parseColor, so an unparsable
	 * colour string throws IllegalArgumentException.
	 */
	private static LinearLayout getTVlayout(Context context, String title, String color, int textSize, boolean mIsfilterLayout) {

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final TextView tv = new TextView(context);
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		tv.setText(title);
		tv.setTextColor(Color.parseColor(color));
		
		layout.addView(tv, tvparam);
		
		return layout;
	}

	/**
	 * Builds a code/label picker row from choices written as "code:label|code:label". Labels fill
	 * the picker, codes are joined with commas into the content description, and the initial index
	 * comes from the resolved default code. For example, choices "1:A|2:B" with default "2" show A
	 * and B, give description "1,2," and preselect index 1.
	 */
	private static LinearLayout getSPlayout(Context context, ITPLoginHelper helper, final int i, String title, String choices, String defaultW, String stockString, final String ap,
											int textSize, boolean isPad, boolean mIsfilterLayout) {

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		String def;

		try {

			// The default is resolved in this order: for one product ID, the market type saved for
			// the GO screens; otherwise a value saved for this AP and parameter key; otherwise
			// defaultW. Any exception falls back to defaultW.
			if (ACCInfo.getInstance().getTPProdID().equals("DCN")) {
				def = ACCInfo.getInstance().getGOSaveMarketype();
			} else if (!Get_Acc_Select(ap, stockString).equals("")) {
				def = Get_Acc_Select(ap, stockString);
			} else {
				def = defaultW;
			}

		} catch (Exception e) {
			e.printStackTrace();
			def = defaultW;
		}

		// An empty resolved value leaves the caller's defaultW in place.
		if (!TextUtils.isEmpty(def) && !defaultW.equals(def)) {
			defaultW = def;
		}

		// The "|" is escaped because String.split takes a regular expression.
		String[] choiceStr = choices.split("\\|");
		int choiceLen = choiceStr.length;

		String[] temp_choiceStr = new String[choiceLen];
		StringBuffer sb = new StringBuffer();

		int initIndex = 0;
		for (int j = 0; j < choiceStr.length; j++) {

			// Empty segments are skipped. Every other segment must contain ":" followed by a
			// label, or _choose[1] throws ArrayIndexOutOfBoundsException.
			if (!choiceStr[j].equals("")) {

				String[] _choose = choiceStr[j].split(":");
				temp_choiceStr[j] = _choose[1];
				if (defaultW != null) {

					if (!defaultW.equals("")) {
						// When several codes match the default, the last one wins, because the
						// loop keeps going after a match.
						if (defaultW.equals(_choose[0])) {
							initIndex = j;
						}
					}
				}
				sb.append(_choose[0]);

				if (j < choiceStr.length)
					sb.append(",");
			}
		}

		Spinner sp = null;
		TextView tv;

		// Filter mode uses a popup-backed TextView instead of a Spinner; its selection is read
		// back from the hint written by getPopWindowListEvent.
		if(mIsfilterLayout){

			View rowLayout = LayoutInflater.from(context).inflate(R.layout.accounts_filter_spinner, null);
			tv = (TextView)rowLayout.findViewById(R.id.tv);
			final TextView sp1 = (TextView)rowLayout.findViewById(R.id.sp);
			getPopWindowListEvent(context,sp1,temp_choiceStr,initIndex,null);
			sp1.setId(i);
			sp1.setTag(stockString);
	   		sp1.setContentDescription(sb.toString());

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)context.getResources().getDimension(R.dimen.accounts_filter_layout_height));

			layout.addView(rowLayout,params1);
		}else{
			sp = new Spinner(context);
			tv = new TextView(context);

			sp.setAdapter(createSpinnerAdapter(context,temp_choiceStr,isPad));

			// When temporary saving is on, the position last chosen for key ap + i overrides
			// initIndex, and every later change is recorded under that key. A key with no saved
			// position gives position 0.
			if (ACCInfo.getInstance().getGO_SAVE_TEMP()) {
				int selectedPosition = getSavedSpinnerSelection(ap + i);
				sp.setSelection(selectedPosition);
				sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View
							view, int position, long id) {
						saveSpinnerSelection(ap + i, position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			} else {
				// 複委託市場選單預設選項
				try {
					// For titles containing the market word (spaces removed), a preset market code
					// is searched among the option codes; otherwise a preset index within
					// 0..choiceLen-1 is used. If an exception occurs, both presets are cleared so
					// they are not applied again.
					String _title = StringUtil.removeAllSpace(title);
					if (_title.contains("市場")) {
						if (!TextUtils.isEmpty(AccountDialog.GO_MARKET_DEFAULT_CODE)) {
							initIndex = findMarketCodeIndex(sb.toString().split(","));
						} else if (AccountDialog.getGoMarketIndex() > -1 && AccountDialog.getGoMarketIndex() < choiceLen) {
							initIndex = AccountDialog.getGoMarketIndex();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					AccountDialog.setGOMarketIndex(-1);
					AccountDialog.GO_MARKET_DEFAULT_CODE = "";
				}
				sp.setSelection(initIndex);
			}

			sp.setId(i);
			sp.setTag(stockString);
			sp.setContentDescription(sb.toString());
		}
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setText(title);

		layout.addView(tv, tvparam);
		if(sp!=null){
			layout.addView(sp, param);
		}


		return layout;
	}

	/**
	 * 複委託市場代碼在選單中的位置
	 */
	private static int findMarketCodeIndex(String[] codeArray) {
		// Linear search over the option codes for the preset market code. It returns the first
		// matching index, or -1 when the array is empty, no preset is set or nothing matches.
		if (codeArray == null || codeArray.length == 0) {
			return -1;
		}

		if (TextUtils.isEmpty(AccountDialog.GO_MARKET_DEFAULT_CODE)) {
			return -1;
		}

		int index = 0;
		for (String code : codeArray) {
			if (AccountDialog.GO_MARKET_DEFAULT_CODE.equals(code)) {
				return index;
			}
			index++;
		}
        return -1;
    }
	
	/**
	 * Shared settings of the first date group, filled by getDATElayout and read by getDATE_VIEW
	 * and its picker callbacks. The initial TYPE "0" means there is no custom-range option.
	 */
	private static String[] DATELIST = new String[]{"0","","","","",""};
	/**
	 * Start and end rows of the first date group. A non-null value also marks the first group as
	 * taken when getNewQueryLayout places a date field.
	 */
	private static LinearLayout LayoutDATE_START,LayoutDATE_END;

	/**
	 * Start and end rows of a second date group on the same form.
	 */
	private static LinearLayout LayoutDATE_START2,LayoutDATE_END2;
	/**
	 * Clears every date-row slot so the next form's first date field uses the first group again
	 * instead of the second.
	 */
	public static void resetDateLayout() {
		LayoutDATE_START = null;
		LayoutDATE_END = null;
		LayoutDATE_START2 = null;
		LayoutDATE_END2 = null;
	}

	/**
	 * Builds the date-range selector row. Each extras entry is
	 * "value:label[:limit[:startTitle[:endTitle[:startOffset[:endOffset]]]]]". The value
	 * containing "$" marks the custom-range option, and its value without the "$" becomes the date
	 * mode in DATELIST. Choosing that option shows the start/end rows; any other option hides
	 * them. It must run before getDATE_VIEW, because it fills DATELIST and resets startstr and
	 * endstr.
	 */
	private static LinearLayout getDATElayout(Context context, int i, String title, final String[] extras, final String stockString, String ap, int textSize, boolean isPad, boolean mIsfilterLayout) {

		final LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView tv;

		int initIndex = 0;
		String[] choiceStr = new String[extras.length];
		final String[] valueStr = new String[extras.length];

		String GOdate = "";
		startstr = "";
		endstr = "";

		// A saved value of 4 or more characters is treated as a "start.end" range: the last option
		// is preselected and each half goes through DateFormat, so an 8-digit half becomes
		// yyyy-MM-dd.
		if(!Get_Acc_Select(ap, stockString).equals("")){
			GOdate = Get_Acc_Select(ap, stockString);
			if (GOdate.length() >= 4) {
				initIndex = extras.length > 0 ? extras.length - 1 : 0;
				String[] date_array = GOdate.split("\\.");
                if(date_array!=null){
               	    startstr = DateFormat(date_array[0]);
                }
                if(date_array.length>1){
                	endstr = DateFormat(date_array[1]);
                }
			}
		}

		StringBuffer sb = new StringBuffer();
		for(int j=0; j<extras.length; j++) {
			String[] _choose_d = extras[j].split(":");
			choiceStr[j] = _choose_d[1];
			valueStr[j] = _choose_d[0];
			// With more than one option, an option whose value exactly equals the saved value
			// overrides the last-index default. With a single option, that option stays selected.
			if (extras.length > 1) {
				if (_choose_d[0].equals(GOdate)) {
					initIndex = j;
				}
			}

			sb.append(_choose_d[0]);
   			if(j < extras.length)
   				sb.append(",");
   			
			// Parses the custom-range option. For example, "$2:label:30:S:E" sets mode "2", limit
			// "30" and row titles "S" and "E"; any missing or empty part becomes "".
			if(_choose_d[0].contains("$")){
				DATELIST[TYPE] = _choose_d[0].replace("$", "");

				if(_choose_d.length > 3  && !TextUtils.isEmpty(_choose_d[3]))
					DATELIST[DATE_START_TITLE] = _choose_d[3];
				else
					DATELIST[DATE_START_TITLE] = "";
				
				if(_choose_d.length > 4 && !TextUtils.isEmpty(_choose_d[4]))
					DATELIST[DATE_END_TITLE] = _choose_d[4];
				else
					DATELIST[DATE_END_TITLE] = "";

				//天數參數
				if(_choose_d.length > 2 && !TextUtils.isEmpty(_choose_d[2]))
					DATELIST[DATE_LIMIT_DAYS] = _choose_d[2];
				else
					DATELIST[DATE_LIMIT_DAYS] = "";
				//起日距今日N日
				if(_choose_d.length > 5 && !TextUtils.isEmpty(_choose_d[5])){
					DATELIST[DATE_PARAMS_OFFSET_ONE] = _choose_d[5];
				}else {
					DATELIST[DATE_PARAMS_OFFSET_ONE] = "";
				}
				//迄日距今日N日
				if(_choose_d.length > 6 && !TextUtils.isEmpty(_choose_d[6])){
					DATELIST[DATE_PARAMS_OFFSET_TWO] = _choose_d[6];
				}else {
					DATELIST[DATE_PARAMS_OFFSET_TWO] = "";
				}

			}
		}
		// When saving the date period is enabled, the mode is "2" and both saved dates exist,
		// those saved dates replace the start/end strings taken from the saved selection.
		if(ACCInfo.getInstance().getAccountSaveDatePeriod()&&DATELIST[TYPE].equals("2")&&ACCInfo.getInstance().getAccountsSavedDate("S")!=null&&ACCInfo.getInstance().getAccountsSavedDate("E")!=null) {
			startstr = DateFormat(ACCInfo.getInstance().getAccountsSavedDate("S"));
			endstr = DateFormat(ACCInfo.getInstance().getAccountsSavedDate("E"));
		}

		if(mIsfilterLayout){

			View rowLayout = LayoutInflater.from(context).inflate(R.layout.accounts_filter_spinner, null);

			tv = (TextView)rowLayout.findViewById(R.id.tv);
			final TextView sp1 = (TextView)rowLayout.findViewById(R.id.sp);

			getPopWindowListEvent(context,sp1,choiceStr,initIndex,new AccountUtility.ExtraActionListener() {
				@Override
				public void onClickExtraAction(int position) {
					// The date TextViews are found by id: the first character of the parameter key
					// for the start row and one more for the end row. Key 'A' (65) gives ids 65
					// and 66, matching what getDATE_VIEW assigns.
					char key = stockString.charAt(TYPE);
					if (valueStr[position].contains("$")) {
						if (LayoutDATE_START != null) {
							LayoutDATE_START.setVisibility(View.VISIBLE);
							if ((TextView) LayoutDATE_START.findViewById(key) != null && startstr != null && !startstr.equals("")) {
								((TextView) LayoutDATE_START.findViewById(key)).setText(startstr);
							}
						}
						if (LayoutDATE_END != null) {
							LayoutDATE_END.setVisibility(View.VISIBLE);
							if ((TextView) LayoutDATE_END.findViewById(key + 1) != null && endstr != null && !endstr.equals("")) {
								((TextView) LayoutDATE_END.findViewById(key + 1)).setText(endstr);
							}
						}
						// When the custom option is the only option, the selector row itself
						// hides, leaving just the date rows.
						if (extras.length <= 1) {
							layout.setVisibility(View.GONE);
						}
					} else {
						if (LayoutDATE_START != null) {
							LayoutDATE_START.setVisibility(View.GONE);
						}
						if (LayoutDATE_END != null) {
							LayoutDATE_END.setVisibility(View.GONE);
						}
					}
				}
			});

			sp1.setId(i);
			sp1.setTag(stockString);
			sp1.setContentDescription(sb.toString());

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)context.getResources().getDimension(R.dimen.accounts_filter_layout_height));

			layout.addView(rowLayout,params1);
		}else{
			tv = new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

			final Spinner sp = new Spinner(context);
			sp.setAdapter(createSpinnerAdapter(context, choiceStr, isPad));
			sp.setSelection(initIndex);
			sp.setId(i);
			sp.setTag(stockString);
			sp.setContentDescription(sb.toString());
			/* 選擇日期區間項目時切換起迄日欄位顯示 */
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// A Spinner also reports its initial selection once it is laid out, which is how a
				// preselected custom range reveals its date rows without a tap.
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					// The position is read from the spinner itself; it is the same value as arg2.
					int date = sp.getSelectedItemPosition();

					char key = stockString.charAt(TYPE);

					if (valueStr[date].contains("$")) {
						if (LayoutDATE_START != null) {
							LayoutDATE_START.setVisibility(View.VISIBLE);
							if ((TextView) LayoutDATE_START.findViewById(key) != null && startstr != null && !startstr.equals("")) {
								((TextView) LayoutDATE_START.findViewById(key)).setText(startstr);
							}
						}
						if (LayoutDATE_END != null) {
							LayoutDATE_END.setVisibility(View.VISIBLE);
							if ((TextView) LayoutDATE_END.findViewById(key + 1) != null && endstr != null && !endstr.equals("")) {
								((TextView) LayoutDATE_END.findViewById(key + 1)).setText(endstr);
							}
						}
						if (extras.length <= 1) {
							layout.setVisibility(View.GONE);
						}
					} else {
						if (LayoutDATE_START != null) {
							LayoutDATE_START.setVisibility(View.GONE);
						}
						if (LayoutDATE_END != null) {
							LayoutDATE_END.setVisibility(View.GONE);
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			layout.addView(tv, tvparam);
			layout.addView(sp, param);
		}

		tv.setText(title);
		return layout;
	}

	/**
	 * Same slot layout as DATELIST, used by the second date group on a form.
	 */
	private static String[] DATELIST2 = new String[]{"0","","","","",""};

	/**
	 * Same parsing and show/hide logic as getDATElayout, but for the second group: it writes
	 * DATELIST2 and startstr2/endstr2 and toggles LayoutDATE_START2/END2.
	 */
	private static LinearLayout getDATE2layout(Context context, int i, String title, final String[] extras, final String stockString, String ap, int textSize, boolean isPad, boolean mIsfilterLayout) {

		final LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView tv;

		int initIndex = 0;
		String[] choiceStr = new String[extras.length];
		final String[] valueStr = new String[extras.length];
		String GOdate = "";

		startstr2 = "";
		endstr2 = "";

		if(!Get_Acc_Select(ap, stockString).equals("")){

			GOdate = Get_Acc_Select(ap, stockString);
			if (GOdate.length() >= 4) {
				initIndex = extras.length > 0 ? extras.length - 1 : 0;
				String[] date_array = GOdate.split("\\.");
				if (date_array != null) {
					startstr2 = DateFormat(date_array[0]);
				}
				if (date_array.length > 1) {
					endstr2 = DateFormat(date_array[1]);
				}
			}
		}

		StringBuffer sb = new StringBuffer();
		for(int j=0; j<extras.length; j++) {
			String[] _choose_d = extras[j].split(":");
			choiceStr[j] = _choose_d[1];
			valueStr[j] = _choose_d[0];
			if (extras.length > 1) {
				if (_choose_d[0].equals(GOdate)) {
					initIndex = j;
				}
			}

			sb.append(_choose_d[0]);
			if(j < extras.length)
				sb.append(",");

			if(_choose_d[0].contains("$")){
				DATELIST2[TYPE] = _choose_d[0].replace("$", "");

				if(_choose_d.length > 3  && !TextUtils.isEmpty(_choose_d[3]))
					DATELIST2[DATE_START_TITLE] = _choose_d[3];
				else
					DATELIST2[DATE_START_TITLE] = "";

				if(_choose_d.length > 4 && !TextUtils.isEmpty(_choose_d[4]))
					DATELIST2[DATE_END_TITLE] = _choose_d[4];
				else
					DATELIST2[DATE_END_TITLE] = "";

				if (_choose_d.length > 2 && !TextUtils.isEmpty(_choose_d[2]))
					DATELIST2[DATE_LIMIT_DAYS] = _choose_d[2];
				else
					DATELIST2[DATE_LIMIT_DAYS] = "";

				if (_choose_d.length > 5 && !TextUtils.isEmpty(_choose_d[5])) {
					DATELIST2[DATE_PARAMS_OFFSET_ONE] = _choose_d[5];
				} else {
					DATELIST2[DATE_PARAMS_OFFSET_ONE] = "";
				}

				if (_choose_d.length > 6 && !TextUtils.isEmpty(_choose_d[6])) {
					DATELIST2[DATE_PARAMS_OFFSET_TWO] = _choose_d[6];
				} else {
					DATELIST2[DATE_PARAMS_OFFSET_TWO] = "";
				}
			}
		}

		if(ACCInfo.getInstance().getAccountSaveDatePeriod()&&DATELIST2[TYPE].equals("2")&&ACCInfo.getInstance().getAccountsSavedDate("S")!=null&&ACCInfo.getInstance().getAccountsSavedDate("E")!=null) {
			startstr2 = DateFormat(ACCInfo.getInstance().getAccountsSavedDate("S"));
			endstr2 = DateFormat(ACCInfo.getInstance().getAccountsSavedDate("E"));
		}

		if(mIsfilterLayout){

			View rowLayout = LayoutInflater.from(context).inflate(R.layout.accounts_filter_spinner, null);

			tv = (TextView)rowLayout.findViewById(R.id.tv);
			final TextView sp1 = (TextView)rowLayout.findViewById(R.id.sp);

			getPopWindowListEvent(context,sp1,choiceStr,initIndex,new AccountUtility.ExtraActionListener() {
				@Override
				public void onClickExtraAction(int position) {
					char key = stockString.charAt(TYPE);

					if (valueStr[position].contains("$")) {
						if (LayoutDATE_START2 != null) {
							LayoutDATE_START2.setVisibility(View.VISIBLE);
							if ((TextView) LayoutDATE_START2.findViewById(key) != null && startstr2 != null && !startstr2.equals("")) {
								((TextView) LayoutDATE_START2.findViewById(key)).setText(startstr2);
							}
						}
						if (LayoutDATE_END2 != null) {
							LayoutDATE_END2.setVisibility(View.VISIBLE);
							if ((TextView) LayoutDATE_END2.findViewById(key + 1) != null && endstr2 != null && !endstr2.equals("")) {
								((TextView) LayoutDATE_END2.findViewById(key + 1)).setText(endstr2);
							}
						}
						if (extras.length <= 1) {
							layout.setVisibility(View.GONE);
						}
					} else {

						if (LayoutDATE_START2 != null) {
							LayoutDATE_START2.setVisibility(View.GONE);
						}
						if (LayoutDATE_END2 != null) {
							LayoutDATE_END2.setVisibility(View.GONE);
						}
					}
				}
			});

			sp1.setId(i);
			sp1.setTag(stockString);
			sp1.setContentDescription(sb.toString());

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)context.getResources().getDimension(R.dimen.accounts_filter_layout_height));

			layout.addView(rowLayout,params1);
		}else{
			tv = new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

			final Spinner sp = new Spinner(context);

			sp.setAdapter(createSpinnerAdapter(context,choiceStr,isPad));
			sp.setSelection(initIndex);
			sp.setId(i);
			sp.setTag(stockString);
			sp.setContentDescription(sb.toString());
			/* 選擇日期區間項目時切換起迄日欄位顯示 */
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					int date = sp.getSelectedItemPosition();

					char key = stockString.charAt(TYPE);

					if (valueStr[date].contains("$")) {

						if (LayoutDATE_START2 != null) {
							LayoutDATE_START2.setVisibility(View.VISIBLE);
							if ((TextView) LayoutDATE_START2.findViewById(key) != null && startstr2 != null && !startstr2.equals("")) {
								((TextView) LayoutDATE_START2.findViewById(key)).setText(startstr2);
							}
						}
						if (LayoutDATE_END2 != null) {
							LayoutDATE_END2.setVisibility(View.VISIBLE);

							if ((TextView) LayoutDATE_END2.findViewById(key + 1) != null && endstr2 != null && !endstr2.equals("")) {
								((TextView) LayoutDATE_END2.findViewById(key + 1)).setText(endstr2);
							}
						}
						if (extras.length <= 1) {
							layout.setVisibility(View.GONE);
						}
					} else {

						if (LayoutDATE_START2 != null) {
							LayoutDATE_START2.setVisibility(View.GONE);
						}
						if (LayoutDATE_END2 != null) {
							LayoutDATE_END2.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			layout.addView(tv, tvparam);
			layout.addView(sp, param);
		}

		tv.setText(title);
		return layout;
	}

	/**
	 * Adds dashes to compact dates: 6 digits YYYYMM become YYYY-MM and 8 digits YYYYMMDD become
	 * YYYY-MM-DD. Any other length, including 4, is returned unchanged. A null date throws
	 * NullPointerException.
	 */
	public static String DateFormat(String date) {
    	
    	if(date.length()!=4) {
    		if(date.length() == 6)
    			date = String.format("%s-%s", date.substring(0, 4),date.substring(4, 6));
    		else if(date.length() == 8)
    			date = String.format("%s-%s-%s", date.substring(0, 4),date.substring(4, 6),date.substring(6, 8));       
    	}
    	
    	return date;
        
    }
    
    /**
     * Formats the calendar's instant as yyyy-MM-dd with the default locale and time zone.
     */
    private static String DateFormat(Calendar c) {
    	
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        
    }
    
    /**
     * Preformatted dates pushed into the date TextViews when the custom range is chosen.
     * getDATElayout and getDATE2layout reset their pair on each call.
     */
    private static String startstr="";
    private static String endstr="";
    private static String startstr2="";
    private static String endstr2="";

	/**
	 * Builds one start ("S") or end row from DATELIST: a label, a date TextView with a computed
	 * initial value, and a click handler that opens the date picker. The row starts GONE and is
	 * shown by the range selector's listener. c is the first character of the parameter key and is
	 * the base for the ids.
	 */
	private static LinearLayout getDATE_VIEW(final Context context, String datestring, int textSize,char c){

		LinearLayout layout = new LinearLayout(context);
		layout.setVisibility(View.GONE);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView tv = new TextView(context);

		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

		// 9 is the date view's id when the mode matches none of the branches below.
		int i = 9;

		if (datestring.equals("S")) {
			tv.setText(DATELIST[DATE_START_TITLE]);
		} else {
			tv.setText(DATELIST[DATE_END_TITLE]);
		}

		// Odd modes have only a start row: row id c+2, date id c. Even modes give the start row
		// c+2/c and the end row c+3/c+1. With c = 'A' (65), the date ids are 65 and 66 and the row
		// ids 67 and 68.
		if (DATELIST[TYPE].equals("1") || DATELIST[TYPE].equals("3") || DATELIST[TYPE].equals("5")) {

			layout.setId(c + 2);
			i = c;
		} else if (DATELIST[TYPE].equals("2") || DATELIST[TYPE].equals("4") || DATELIST[TYPE].equals("6")) {

			if (datestring.equals("S")) {

				layout.setId(c + 2);
				i = c;
			} else if (datestring.equals("E")) {

				layout.setId(c + 3);
				i = c + 1;
			}
		}

		Calendar now = Calendar.getInstance();
		
		int year = now.get(Calendar.YEAR);
    	int mon = now.get(Calendar.MONTH)+1;
    	String date = String.valueOf(now.get(Calendar.DATE));
     	String mm="";
    	String m="";
    	Calendar calendar = Calendar.getInstance();
		// Modes 1/2 count the offset in days back from today. A non-zero offset that is a multiple
		// of 30 is instead taken as whole calendar months, so 7 subtracts 7 × 86,400,000 ms while
		// 60 moves back two months. An empty offset keeps today.
		if (DATELIST[0].equals("1") || DATELIST[0].equals("2")) {
			// 小於30日
			long mills = calendar.getTimeInMillis();
			Date cal = new Date(mills);
			if (datestring.equals("S")) {
				if (!TextUtils.isEmpty(DATELIST[DATE_PARAMS_OFFSET_ONE])) {
					if ("0".equals(DATELIST[DATE_PARAMS_OFFSET_ONE]) || Integer.valueOf(DATELIST[DATE_PARAMS_OFFSET_ONE]) % 30 != 0) {
						long ll = mills - Integer.valueOf(DATELIST[DATE_PARAMS_OFFSET_ONE]) * 86400000L;
						cal = new Date(ll);
					} else {
						// 大於等於30天試算月份
						calendar.add(Calendar.MONTH, -(Integer.valueOf(DATELIST[DATE_PARAMS_OFFSET_ONE]) / 30));
						cal = calendar.getTime();
					}
				}
			} else {
				if (!TextUtils.isEmpty(DATELIST[DATE_PARAMS_OFFSET_TWO])) {
					if ("0".equals(DATELIST[DATE_PARAMS_OFFSET_TWO]) || Integer.valueOf(DATELIST[DATE_PARAMS_OFFSET_TWO]) % 30 != 0) {
						long ll = mills - Integer.valueOf(DATELIST[DATE_PARAMS_OFFSET_TWO]) * 86400000L;
						cal = new Date(ll);
					} else {
						// 大於等於30天試算月份
						calendar.add(Calendar.MONTH, -(Integer.valueOf(DATELIST[DATE_PARAMS_OFFSET_TWO]) / 30));
						cal = calendar.getTime();
					}
				}
			}
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
    		
    		m = d.format(cal);
		}else {
			// 大於30日
			String monOffset = datestring.equals("S") ? DATELIST[DATE_PARAMS_OFFSET_ONE] : DATELIST[DATE_PARAMS_OFFSET_TWO];
			if (!TextUtils.isEmpty(monOffset)) {
				mon -= Integer.parseInt(monOffset);
				while(mon <= 0){
					year--;
					mon += 12;
				}
			}
		}

		// The month is zero-padded to two digits so the text matches the yyyy-MM pattern.
		if (mon < 10)
			mm = "0" + String.valueOf(mon);
		else
			mm = String.valueOf(mon);
		
		// Modes 3/4 show "  yyyy-MM  " with two spaces on each side, and modes 5/6 show only the
		// year. Mode "0" or an unknown mode leaves the text empty.
		if (DATELIST[0].equals("1") || DATELIST[0].equals("2")) {
			if(TextUtils.isEmpty(m))
				m = String.valueOf(year) + "-" + mm + "-" + date;
		} else if (DATELIST[0].equals("3") || DATELIST[0].equals("4")) {
			m = "  " + String.valueOf(year) + "-" + mm + "  ";
		} else if (DATELIST[0].equals("5") || DATELIST[0].equals("6")) {
			m = String.valueOf(year);
		}
		
		final TextView tv_date = new TextView(context);
		tv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		tv_date.setBackgroundResource(R.drawable.cht_btn_gray_white);
		tv_date.setTextColor(Color.BLACK);
		tv_date.setText(m);
		tv_date.setGravity(Gravity.CENTER);
		tv_date.setId(i);
    	tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is first set to yesterday; modes 1/2 then move it to the field's
				// current date.
				Calendar today = Calendar.getInstance();
				today.add(Calendar.DAY_OF_MONTH, -1);
				final DratetoCustomDatePickerDialog MCDPD = new DratetoCustomDatePickerDialog(context,
						new DratetoCustomDatePickerDialog.OnDateSetListener() {
				 			@Override
				 			public void onDateSet(CustomDatePicker view, int year, int month, int day) {
								String date = "";
				 				// The picker's 0-based month is raised for the two-digit text,
				 				// then lowered again before chooseDate.set, so the limit check
				 				// below works with a 0-based month again.
				 				month++;
				 				String mth = month<10?"0"+month:String.valueOf(month);
				 				if(DATELIST[TYPE].equals("1")||DATELIST[TYPE].equals("2")){
				 					Calendar chooseDate = Calendar.getInstance();
				 					chooseDate.set(year,--month,day);
				 					date = DateFormat(chooseDate);
				 				}else if(DATELIST[TYPE].equals("3")||DATELIST[TYPE].equals("4")){
				 					date = "  "+year+"-"+mth+"  ";
				 				}else if(DATELIST[TYPE].equals("5")||DATELIST[TYPE].equals("6")){
									date = String.valueOf(view.mYearPicker.getCurrent());
								}

								// For modes 1/2 with a non-zero limit, a date earlier than today
								// minus the limit is replaced by that earliest allowed date. With
								// limit 90, a pick 120 days back shows the date 90 days back
								// instead.
								if (!DATELIST[DATE_LIMIT_DAYS].equals("") && (DATELIST[TYPE].equals("1") || DATELIST[TYPE].equals("2"))) {
									Calendar calendar = Calendar.getInstance();
									calendar.set(year, month, day);
									Calendar Today = Calendar.getInstance();
									if (Integer.parseInt(DATELIST[DATE_LIMIT_DAYS]) != 0) {
										Today.add(Calendar.DAY_OF_MONTH, !TextUtils.isEmpty(DATELIST[DATE_LIMIT_DAYS])?-Integer.parseInt(DATELIST[DATE_LIMIT_DAYS]):0);
										if (Today.after(calendar)) {
											date = DateFormat(Today);
										}
									}
								}
								tv_date.setText(date);
							}
						},
						today.get(Calendar.YEAR),
						today.get(Calendar.MONTH),
						today.get(Calendar.DAY_OF_MONTH));
				// can_setRange records whether a limit was given at all. A non-numeric limit
				// throws NumberFormatException here.
				int datelimit = 0;
				boolean can_setRange = false;
				if (!TextUtils.isEmpty(DATELIST[DATE_LIMIT_DAYS])) {
					datelimit = Integer.parseInt(DATELIST[DATE_LIMIT_DAYS]);
					can_setRange = true;
				}
				// The field text must be yyyy-MM-dd; it is split on "-" and passed to the picker
				// with a 0-based month.
				if (DATELIST[TYPE].equals("1") || DATELIST[TYPE].equals("2")) {
					String date = tv_date.getText().toString();
					String dateArray[] = date.split("-");
					MCDPD.updateDate(Integer.parseInt(dateArray[0]), (Integer.parseInt(dateArray[1]) - 1), Integer.parseInt(dateArray[2]));
					MCDPD.onDateChanged(null, Integer.parseInt(dateArray[0]), (Integer.parseInt(dateArray[1]) - 1), Integer.parseInt(dateArray[2]));
				} else if (DATELIST[TYPE].equals("3") || DATELIST[TYPE].equals("4")) {
					// Year-month modes restrict the year range from the year reached by going back
					// limit months to yesterday's year; for example, a limit of 24 covers the last
					// three calendar years.
					MCDPD.setDateMode(true, true, false);
					if (can_setRange) {
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.MONTH, -datelimit);
						MCDPD.setYearRange(calendar.get(Calendar.YEAR), today.get(Calendar.YEAR));
						MCDPD.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
					}
				} else if (DATELIST[TYPE].equals("5") || DATELIST[TYPE].equals("6")) {
					// The year-only picker mode depends on whether the locale country is "US". The
					// year range covers limit years ending with yesterday's year, so a limit of 5
					// allows that year minus 4 up to that year. The field text must parse as an
					// integer year.
					String language = context.getResources().getConfiguration().locale.getCountry();
					Calendar.getInstance();
					if (language.equals("US")) {
						MCDPD.setDateMode(2);
					} else {
						MCDPD.setDateMode(3);
					}
					if (can_setRange) {
						MCDPD.setYearRange(today.get(Calendar.YEAR) - datelimit + 1, today.get(Calendar.YEAR));
					}
					MCDPD.updateDate(Integer.parseInt(tv_date.getText().toString()), 2, 5);
				}
				MCDPD.show();
			}
		});
		
		layout.addView(tv, tvparam);
		layout.addView(tv_date, param);
		
		return layout;
    }

	/**
	 * Same construction as getDATE_VIEW but driven by DATELIST2 for the second date group.
	 */
	private static LinearLayout getDATE2_VIEW(final Context context, String datestring, int textSize, char c){

		LinearLayout layout = new LinearLayout(context);
		layout.setVisibility(View.GONE);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView tv = new TextView(context);

		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

		int i = 9;

		if (datestring.equals("S")) {
			tv.setText(DATELIST2[DATE_START_TITLE]);
		} else {
			tv.setText(DATELIST2[DATE_END_TITLE]);
		}

		if (DATELIST2[TYPE].equals("1") || DATELIST2[TYPE].equals("3") || DATELIST2[TYPE].equals("5")) {

			layout.setId(c + 2);
			i = c;
		} else if (DATELIST2[TYPE].equals("2") || DATELIST2[TYPE].equals("4") || DATELIST2[TYPE].equals("6")) {

			if (datestring.equals("S")) {

				layout.setId(c + 2);
				i = c;
			} else if (datestring.equals("E")) {

				layout.setId(c + 3);
				i = c + 1;
			}
		}

		Calendar now = Calendar.getInstance();
		
		int year = now.get(Calendar.YEAR);
    	int mon = now.get(Calendar.MONTH)+1;
    	String date = String.valueOf(now.get(Calendar.DATE));
     	String mm="";
    	String m="";
    	Calendar calendar = Calendar.getInstance();
		if (DATELIST2[0].equals("1") || DATELIST2[0].equals("2")) {
			// 小於30日
			long mills = calendar.getTimeInMillis();
    		Date cal = new Date(mills);
    		if (datestring.equals("S")) {
				if (!TextUtils.isEmpty(DATELIST2[DATE_PARAMS_OFFSET_ONE])) {
					if ("0".equals(DATELIST2[DATE_PARAMS_OFFSET_ONE]) || Integer.valueOf(DATELIST2[DATE_PARAMS_OFFSET_ONE]) % 30 != 0) {
						long ll = mills - Integer.valueOf(DATELIST2[DATE_PARAMS_OFFSET_ONE]) * 86400000L;
						cal = new Date(ll);
					} else {
						// 大於等於30天試算月份
						calendar.add(Calendar.MONTH, -(Integer.valueOf(DATELIST2[DATE_PARAMS_OFFSET_ONE]) / 30));
						cal = calendar.getTime();
					}
				}
			} else {
				if (!TextUtils.isEmpty(DATELIST2[DATE_PARAMS_OFFSET_TWO])) {
					if ("0".equals(DATELIST2[DATE_PARAMS_OFFSET_TWO]) || Integer.valueOf(DATELIST2[DATE_PARAMS_OFFSET_TWO]) % 30 != 0) {
						long ll = mills - Integer.valueOf(DATELIST2[DATE_PARAMS_OFFSET_TWO]) * 86400000L;
						cal = new Date(ll);
					} else {
						// 大於等於30天試算月份
						calendar.add(Calendar.MONTH, -(Integer.valueOf(DATELIST2[DATE_PARAMS_OFFSET_TWO]) / 30));
						cal = calendar.getTime();
					}
				}
			}
    		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
    		
    		m = d.format(cal);
		}else {
			// 大於30日
			String monOffset = datestring.equals("S") ? DATELIST2[DATE_PARAMS_OFFSET_ONE] : DATELIST2[DATE_PARAMS_OFFSET_TWO];
			if (!TextUtils.isEmpty(monOffset)) {
				mon -= Integer.parseInt(monOffset);
				while (mon <= 0) {
					year--;
					mon += 12;
				}
			}
		}

		if (mon < 10)
			mm = "0" + String.valueOf(mon);
		else
			mm = String.valueOf(mon);
		
		if (DATELIST2[0].equals("1") || DATELIST2[0].equals("2")) {
			if(TextUtils.isEmpty(m))
				m = String.valueOf(year) + "-" + mm + "-" + date;
		} else if (DATELIST2[0].equals("3") || DATELIST2[0].equals("4")) {
			m = "  " + String.valueOf(year) + "-" + mm + "  ";
		} else if (DATELIST2[0].equals("5") || DATELIST2[0].equals("6")) {
			m = String.valueOf(year);
		}


		final TextView tv_date = new TextView(context);
		tv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		tv_date.setBackgroundResource(R.drawable.cht_btn_gray_white);
		tv_date.setTextColor(Color.BLACK);
		tv_date.setText(m);
		tv_date.setGravity(Gravity.CENTER);
		tv_date.setId(i);
    	tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar today = Calendar.getInstance();
				today.add(Calendar.DAY_OF_MONTH, -1);
				final DratetoCustomDatePickerDialog MCDPD = new DratetoCustomDatePickerDialog(context,
						new DratetoCustomDatePickerDialog.OnDateSetListener() {
				 			@Override
				 			public void onDateSet(CustomDatePicker view, int year, int month, int day) {
								String date = "";
				 				month ++;
				 				String mth = month<10?"0"+month:String.valueOf(month);
				 				if(DATELIST2[TYPE].equals("1")||DATELIST2[TYPE].equals("2")){
				 					Calendar chooseDate = Calendar.getInstance();
				 					chooseDate.set(year, --month, day);
				 					date = DateFormat(chooseDate);
				 				} else if(DATELIST2[TYPE].equals("3")||DATELIST2[TYPE].equals("4")){
				 					date = "  "+year+"-"+mth+"  ";
				 				} else if(DATELIST2[TYPE].equals("5")||DATELIST2[TYPE].equals("6")){
									date = String.valueOf(view.mYearPicker.getCurrent());
				 				}

								 // Unlike getDATE_VIEW, this check does not skip a limit of "0";
								 // in that case any pick earlier than the current moment is
								 // replaced with today.
								 if (!DATELIST2[DATE_LIMIT_DAYS].equals("") && (DATELIST2[TYPE].equals("1") || DATELIST2[TYPE].equals("2"))) {
									 Calendar calendar = Calendar.getInstance();
									 calendar.set(year, month, day);
									 Calendar Today = Calendar.getInstance();
									 Today.add(Calendar.DAY_OF_MONTH, !TextUtils.isEmpty(DATELIST2[DATE_LIMIT_DAYS])?-Integer.parseInt(DATELIST2[DATE_LIMIT_DAYS]):0);
									 if (Today.after(calendar)) {
										 date = DateFormat(Today);
									 }
								 }
								 tv_date.setText(date);
							}
						},
						today.get(Calendar.YEAR),
						today.get(Calendar.MONTH),
						today.get(Calendar.DAY_OF_MONTH));
				int datelimit = 0;
				boolean can_setRange = false;
				if (!TextUtils.isEmpty(DATELIST2[DATE_LIMIT_DAYS])) {
					datelimit = Integer.parseInt(DATELIST2[DATE_LIMIT_DAYS]);
					can_setRange = true;
				}
				if (DATELIST2[TYPE].equals("1") || DATELIST2[TYPE].equals("2")) {
					String date = tv_date.getText().toString();
					String dateArray[] = date.split("-");
					MCDPD.updateDate(Integer.parseInt(dateArray[0]), (Integer.parseInt(dateArray[1]) - 1), Integer.parseInt(dateArray[2]));
					MCDPD.onDateChanged(null, Integer.parseInt(dateArray[0]), (Integer.parseInt(dateArray[1]) - 1), Integer.parseInt(dateArray[2]));
				} else if (DATELIST2[TYPE].equals("3") || DATELIST2[TYPE].equals("4")) {
					MCDPD.setDateMode(true, true, false);
					if (can_setRange) {
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.MONTH, -datelimit);
						MCDPD.setYearRange(calendar.get(Calendar.YEAR), today.get(Calendar.YEAR));
						MCDPD.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
					}
				} else if (DATELIST2[TYPE].equals("5") || DATELIST2[TYPE].equals("6")) {
					String language = context.getResources().getConfiguration().locale.getCountry();
					Calendar.getInstance();
					if (language.equals("US")) {
						MCDPD.setDateMode(2);
					} else {
						MCDPD.setDateMode(3);
					}
					if (can_setRange) {
						MCDPD.setYearRange(today.get(Calendar.YEAR) - datelimit + 1, today.get(Calendar.YEAR));
					}
					MCDPD.updateDate(Integer.parseInt(tv_date.getText().toString()), 2, 5);
				}
				MCDPD.show();
			}
		});
		
		layout.addView(tv, tvparam);
		layout.addView(tv_date, param);
		
		return layout;
    }

	/**
	 * Uses the shorter screen side, which keeps sizes consistent in portrait and landscape.
	 */
	public static float getRatioWidth(Activity activity, int size) {

		return getRatioWidth(activity, size, true);
	}


	/**
	 * Scales size by a screen dimension divided by 320. On a 1080 × 1920 screen with size 18 and
	 * isHeight true, the result is 1080 × 18 / 320 = 60.75 px.
	 */
	public static float getRatioWidth(Activity activity, int size, boolean isHeight) {

		float ratio;

		if (isHeight) {
			ratio = (Math.min(getWidth(activity), AccountUtility.getHeight(activity)) * size) / 320F;
		} else {
			ratio = (getWidth(activity) * size) / 320F;
		}
		return ratio;
	}

	/**
	 * Both dimension helpers report the default display's size in pixels.
	 */
	public static float getHeight(Activity activity) {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;

	}

	public static float getWidth(Activity activity) {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
    /**
     * Builds a whole query form from spec d. Fields are separated by ";" and each
     * "[key,title,x,CODE(args),default]" has its brackets stripped and is split on commas, so it
     * needs at least four parts. Each field's index becomes its input's view id. It returns null
     * when an account field cannot be built. For example, "[S1,Acct,x,T(S)];[S2,Code,x,I(6)]"
     * gives an account picker (id 0), a text input limited to 6 characters (id 1) and the content
     * description "T(S),I,".
     */
    public static LinearLayout getNewQueryLayout(Context context, final ITPLoginHelper helper, final String d, final String stockString, String ap, int textSize, boolean isPad,boolean mIsfilterLayout) {
		
		LinearLayout limitLayout = new LinearLayout(context);
		limitLayout.setOrientation(LinearLayout.VERTICAL);
		limitLayout.setTag("{" + stockString + "}");
		limitLayout.setFocusable(true);
		limitLayout.setFocusableInTouchMode(true);
		String[] array = d.split(";");
		StringBuffer name = new StringBuffer();
		// formatString strips the brackets in the array in place and returns the longest
		// space-free title length, which is then used to pad every title to the same width.
		int maxwidth = formatString(array);
		
		for (int j = 0; j < array.length; j++) {
			array[j] = array[j].replace("[", "");
			array[j] = array[j].replace("]", "");
			String[] fields = array[j].split(",");
			
			/** 抓stockString分割前慮(下單參數) **/
			String paramKey = fields[0];
			// fields[1] is the title; fields[0], the parameter key, becomes the input's tag.
			String title = fields[1];


			title = formatText(title, maxwidth);

			// For one product ID on AP "@W8033", the title is kept unpadded.
			if (ACCInfo.getInstance().getTPProdID().equals("TSS")) {
				if (TextUtils.equals("@W8033", ap)) {
					title = fields[1];
				}

			}

			String typeSpec = fields[3];
			// The type spec must contain "(" and ")", or substring throws
			// StringIndexOutOfBoundsException.
			String typeCode = typeSpec.substring(TYPE, typeSpec.indexOf("("));
			String typeArgs = typeSpec.substring(typeSpec.indexOf("(") + 1, typeSpec.indexOf(")"));
			
			if (typeCode.equals("T")) {
				
				LinearLayout layoutA = getAClayout(context, j, title, typeArgs, paramKey, textSize, isPad,mIsfilterLayout);
				if (layoutA == null) {
					return null;
				} else {
					limitLayout.addView(layoutA);
				}
			} else if (typeCode.equals("D")) {

				String[] types = typeArgs.split("\\|");

				// The first date field takes the first group. The placeholder layouts make both
				// slots non-null while its selector is built, and they are then replaced by the
				// real rows (or null) according to the mode the selector parsed. If the mode is
				// "0", the slots are cleared, so a later date field also takes the first group.
				if (LayoutDATE_START == null && LayoutDATE_END == null) {
					LayoutDATE_START = new LinearLayout(context);
					LayoutDATE_END = new LinearLayout(context);

					limitLayout.addView(getDATElayout(context, j, title, types, paramKey, ap, textSize, isPad,mIsfilterLayout));

					if (DATELIST[TYPE].equals("0")) {
						LayoutDATE_START = null;
						LayoutDATE_END = null;
					} else if (DATELIST[TYPE].equals("1") || DATELIST[TYPE].equals("3") || DATELIST[TYPE].equals("5")) {
						LayoutDATE_START = getDATE_VIEW(context, "S", textSize,paramKey.charAt(TYPE));
						LayoutDATE_END = null;
						limitLayout.addView(LayoutDATE_START);

					} else if (DATELIST[TYPE].equals("2") || DATELIST[TYPE].equals("4") || DATELIST[TYPE].equals("6")) {
						LayoutDATE_START = getDATE_VIEW(context, "S", textSize,paramKey.charAt(TYPE));
						LayoutDATE_END = getDATE_VIEW(context, "E", textSize,paramKey.charAt(TYPE));
						limitLayout.addView(LayoutDATE_START);
						limitLayout.addView(LayoutDATE_END);
					}
				} else {
					//同一頁的第二組日期區間
					LayoutDATE_START2 = new LinearLayout(context);
					// A date field found while the first group is taken goes to the second group;
					// each further one overwrites the second group's rows.
					LayoutDATE_END2 = new LinearLayout(context);

					limitLayout.addView(getDATE2layout(context, j, title, types, paramKey, ap, textSize, isPad,mIsfilterLayout));

					if (DATELIST2[TYPE].equals("0")) {
						LayoutDATE_START2 = null;
						LayoutDATE_END2 = null;
					} else if (DATELIST2[TYPE].equals("1") || DATELIST2[TYPE].equals("3") || DATELIST2[TYPE].equals("5")) {
						LayoutDATE_START2 = getDATE2_VIEW(context, "S", textSize,paramKey.charAt(TYPE));
						LayoutDATE_END2 = null;
						limitLayout.addView(LayoutDATE_START2);

					} else if (DATELIST2[TYPE].equals("2") || DATELIST2[TYPE].equals("4") || DATELIST2[TYPE].equals("6")) {
						LayoutDATE_START2 = getDATE2_VIEW(context, "S", textSize,paramKey.charAt(TYPE));
						LayoutDATE_END2 = getDATE2_VIEW(context, "E", textSize,paramKey.charAt(TYPE));
						limitLayout.addView(LayoutDATE_START2);
						limitLayout.addView(LayoutDATE_END2);
					}
				}
			} else if (typeCode.equals("I") || typeCode.equals("C")) {
				
				String[] types = typeArgs.split("\\|");

				LinearLayout E_layout;
				int len = types.length;
				
				// With one argument it is the maximum length. With two, the second is the maximum
				// length and the first is passed as the unused params value.
				if (len == 1) {
					E_layout = getETlayout(context, j, title, "0", types[0], typeCode, paramKey, textSize,mIsfilterLayout);
				} else {
					E_layout = getETlayout(context, j, title, types[0], types[1], typeCode, paramKey, textSize,mIsfilterLayout);
				}
				limitLayout.addView(E_layout);
			} else if (typeCode.equals("L")) {
				// For "L" fields, the arguments are the code:label choices and the fifth field is
				// the default code.
				String sp_list = fields[4];
				LinearLayout S_layout = getSPlayout(context, helper, j, title, typeArgs, sp_list, paramKey, ap,textSize, isPad, mIsfilterLayout);
				limitLayout.addView(S_layout);
			} else if (typeCode.equals("E")) {
				
				String[] types = typeArgs.split("\\|");

				// "E" arguments are "color|text": a label is shown in that colour and there is no
				// input.
				LinearLayout E_layout = getTVlayout(context, types[1], types[0], textSize,mIsfilterLayout);
				limitLayout.addView(E_layout);

			} else if (typeCode.equals("K")) {
				// "K" fields are pickers without a default. Their parameter key is also added to
				// the description before the code, so key "M" adds "M,K,".
				LinearLayout S_layout = getSPlayout(context, helper, j, title, typeArgs, "", paramKey, ap,textSize, isPad, mIsfilterLayout);
				limitLayout.addView(S_layout);
				name.append(paramKey);
				name.append(",");
			}

			// For an account field, the whole spec such as "T(S)" goes into the description, and
			// the form's tag becomes its account-group argument, replacing the "{key}" tag.
			if (typeCode.equals("T")) {
				name.append(typeSpec);
				name.append(",");
				limitLayout.setTag(typeArgs);
			} else {
				name.append(typeCode);
				name.append(",");
			}

		}

		limitLayout.setContentDescription(name.toString());
		return limitLayout;
    }
	
	/**
	 * Removes the brackets in place, which the later loop relies on, and returns the longest title
	 * length with spaces removed. Each entry needs a comma so that after[1] exists.
	 */
	private static int formatString(String[] array) {
		
		int maxwidth = 0;
		
		for (int i = 0; i < array.length; i++) {

			array[i] = array[i].replace("[", "");
			array[i] = array[i].replace("]", "");
			String[] after = array[i].split(",");
			String out = after[1].replaceAll(" ", "");
			
			if(out.length() > (maxwidth)) {
				maxwidth = out.length();
			}
		}
		
		return maxwidth;

    }
	
	/** 排版處理 **/
	private static String formatText(String text, int maxwidth) {
		// Removes spaces, then pads the title with U+3000 spaces inserted before its last
		// character up to maxwidth (maxwidth 3 pads to 4). For maxwidth 5, "XY" becomes X, three
		// U+3000 spaces, Y. A title of exactly three characters instead gets two spaces after the
		// first and before the last: "X  Y  Z". Empty input gives "".
		String output = "";
		if (!TextUtils.isEmpty(text)) {
			text = text.replaceAll(" ", "");
			StringBuffer stringBuffer = new StringBuffer(text);
			if (stringBuffer.length() != 3)
				if (maxwidth == 3) {
					for (int i = stringBuffer.length(); i < (maxwidth + 1); i++)
						stringBuffer.insert(stringBuffer.length() - 1, "\u3000");
				} else {
					for (int i = stringBuffer.length(); i < maxwidth; i++)
						stringBuffer.insert(stringBuffer.length() - 1, "\u3000");
				}
			else {
				/** 三個字 **/
				stringBuffer.insert(1, "  ");
				stringBuffer.insert(stringBuffer.length() - 1, "  ");
			}
			output = stringBuffer.toString();
		}
		return output;
	}
	
	/**
	 * Saved selections are stored per key as "param:value@param:value"; the first value whose
	 * param equals accInfo is returned, and "" when nothing matches. With "A:1@B:2", accInfo "B"
	 * returns "2". A matching entry with no value part, such as "B:", throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String Get_Acc_Select(String key, String accInfo) {
		
		if(ACCInfo.ACCOUNTS_SAVE_SELECT.get(key) != null) {
			
			String str = ACCInfo.ACCOUNTS_SAVE_SELECT.get(key);
			
			String[] spl = str.split("@");
			
			for (int i = 0; i < spl.length; i++) {
				String[] item = spl[i].split(":");
				if (item[0].equals(accInfo)) {
					return item[1];
				}
			}
		}


    	return "";
    }

	/**
	 * Replaces the whole encoded string for key; callers must pass the "param:value@..." format
	 * that Get_Acc_Select parses.
	 */
	public static void Set_Acc_Select(String key, String value) {

		if (ACCInfo.ACCOUNTS_SAVE_SELECT.get(key) != null) {
			ACCInfo.ACCOUNTS_SAVE_SELECT.remove(key);
		}
		ACCInfo.ACCOUNTS_SAVE_SELECT.put(key, value);
	}

	/**
	 * Returns 0, the first position, when no position has been saved for the key.
	 */
	public static int getSavedSpinnerSelection(String key) {

		if (spinnerSavedSelectionMap != null && spinnerSavedSelectionMap.size() > 0
				&& spinnerSavedSelectionMap.containsKey(key)) {
			return spinnerSavedSelectionMap.get(key);
		}
		return 0;
	}

	/**
	 * Creates the map on first use and overwrites any earlier position saved for the same key.
	 */
	public static void saveSpinnerSelection(String key, int position) {

		if (spinnerSavedSelectionMap == null) {
			spinnerSavedSelectionMap = new HashMap<>();
		}
		spinnerSavedSelectionMap.put(key, position);
	}
	
	/**
	 * 即時查詢分類別
	 **/
	private static LinearLayout getAClayout(Context context, int i, String title, String params, String combine, int textSize, boolean isPad, boolean mIsfilterLayout) {
		// Builds an account picker row. params chooses the account group and with it the names,
		// the preselected index and the error text. If the list is null or empty, an alert is
		// shown and null is returned, which makes getNewQueryLayout return null too. The content
		// description holds params so readers know which group the selection belongs to.
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		String[] mySpinnerArray = null;

		UserGroup userGroup = UserGroup.getInstance();
		ACCInfo.getInstance();
		int spinnerSize = 0;

		String err = "";

		if (params.equals("S")) {

			mySpinnerArray = userGroup.getUserAccountName(context, UserGroup.SO);
			spinnerSize = userGroup.getSelectedAccountIndex(context, UserGroup.SO);
			err = ACCInfo.getMessage("ERR_SULIST_NULL");
		} else if (params.equals("F")) {

			mySpinnerArray = userGroup.getUserAccountName(context, UserGroup.FO);
			spinnerSize = userGroup.getSelectedAccountIndex(context, UserGroup.FO);
			err = ACCInfo.getMessage("ERR_FULIST_NULL");
		} else if (params.equals("E")) {

			mySpinnerArray = userGroup.getUserAccountName(context, UserGroup.EO);
			spinnerSize = userGroup.getSelectedAccountIndex(context, UserGroup.EO);
			err = ACCInfo.getMessage("ERR_EULIST_NULL");
		} else if (params.equals("G")) {

			mySpinnerArray = userGroup.getUserAccountName(context, UserGroup.GO);
			spinnerSize = userGroup.getSelectedAccountIndex(context, UserGroup.GO);
			err = ACCInfo.getMessage("ERR_GULIST_NULL");
		} else if (params.equals("S|F")) {
			mySpinnerArray = userGroup.getUserAccountName(UserGroup.SOFO);
			spinnerSize = userGroup.getSelectedAccountIndex(UserGroup.SOFO);

		} else if (params.equals("I")) {
			mySpinnerArray = userGroup.getUserAccountName(context, UserGroup.IO);
			spinnerSize = userGroup.getSelectedAccountIndex(context, UserGroup.IO);
			err = ACCInfo.getMessage("ERR_IULIST_NULL");
		} else if (params.equals("T")) {
			mySpinnerArray = userGroup.getUserAccountName(7);
			spinnerSize = userGroup.getSelectedAccountIndex(context, 7);
			err = ACCInfo.getMessage("ERR_TULIST_SEARCH");

		} else if (params.startsWith("S|ALL")) {
			// "S|ALL..." uses the stock account list with an extra all-accounts entry appended at
			// the end.
			String[] mySpinnerArray_temp = userGroup.getUserAccountName(context, UserGroup.SO);
			List<String> temp = new ArrayList<String>(Arrays.asList(mySpinnerArray_temp));
			temp.add("全部");
			mySpinnerArray = temp.toArray(new String[temp.size()]);
			spinnerSize = userGroup.getSelectedAccountIndex(context, UserGroup.SO);
			err = ACCInfo.getMessage("ERR_SULIST_NULL");
		}
		// "S|F" sets no error text and an unrecognised params leaves the list null, so in those
		// cases the alert has an empty message.
		if(mySpinnerArray == null || mySpinnerArray.length == 0 ){
			AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
			myDialog.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
			myDialog.setMessage(err);
			myDialog.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			myDialog.show();
			return null;
		}
		final TextView tv;
        final Spinner sp;
        
		if(mIsfilterLayout){

			View rowLayout = LayoutInflater.from(context).inflate(R.layout.accounts_filter_spinner, null);
			tv = (TextView)rowLayout.findViewById(R.id.tv);
			final TextView sp1 = (TextView)rowLayout.findViewById(R.id.sp);
			
			// An index past the end is clamped to the last entry; with 5 names, a saved index of 7
			// becomes 4. Negative indexes are not changed.
			if (spinnerSize >= mySpinnerArray.length && spinnerSize != 0) {
				spinnerSize = mySpinnerArray.length - 1;
			}
			getPopWindowListEvent(context,sp1,mySpinnerArray,spinnerSize,null);
			sp1.setId(i);
			sp1.setTag(combine);
			sp1.setContentDescription(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)context.getResources().getDimension(R.dimen.accounts_filter_layout_height));

			layout.addView(rowLayout,params1);
		}else{
			tv = new TextView(context);
			
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			sp  = new Spinner(context);
			if (spinnerSize >= mySpinnerArray.length && spinnerSize != 0) {
				spinnerSize = mySpinnerArray.length - 1;
			}

			sp.setAdapter(createSpinnerAdapter(context,mySpinnerArray,isPad));
			sp.setSelection(spinnerSize);
			sp.setId(i);
			sp.setTag(combine);
			sp.setContentDescription(params);
			layout.addView(tv, tvparam);
			layout.addView(sp, param);
		}
		tv.setText(title);
		return layout;
    }

    /**
     * Adapter used for one product ID. Each label is shrunk to fit the screen width starting from
     * the 18-unit ratio size, and the custom font is applied. The context must be an Activity
     * because of the casts to Activity.
     */
    static public class CustomSpinnerAdapter extends ArrayAdapter<String>{

		private Context context;
		private String[] objects;

		public CustomSpinnerAdapter(Context context, int layout, String[] objects) {
			super(context, layout, objects);
			this.context = context;
			this.objects = objects;
		}

		/**
		 * The drop-down row is prepared in convertView and then handed to ArrayAdapter's own
		 * drop-down binding.
		 */
		@Override
		public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			// 面板

			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_drop_textview,parent,false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.sp_drop_text);
			setAutoText(tv, objects[position],(int)getWidth((Activity) context),AccountUtility.getRatioWidth((Activity) context, 18));

			if(ACCInfo.getInstance().getTPProdID().equals("CBS")){
				setCustomTypeface(context,tv);
			}

			return super.getDropDownView(position, convertView, parent);
		}

		/**
		 * The closed-spinner view is filled directly and returned without calling ArrayAdapter's
		 * binding.
		 */
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			//實際

			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_textview,parent,false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.sp_text);
			setAutoText(tv, objects[position],(int)getWidth((Activity) context),AccountUtility.getRatioWidth((Activity) context, 18));

			if(ACCInfo.getInstance().getTPProdID().equals("CBS")){
				setCustomTypeface(context,tv);
			}

			return convertView;
		}
	}

	/**
	 * Chooses the spinner layouts: the custom adapter for one product ID, pad layouts for tablets,
	 * and on phones a layout picked by the stored "version" preference, where "V1" uses the plain
	 * spinner layout. The preference is loaded again on every call.
	 */
	protected static ArrayAdapter<String> createSpinnerAdapter(Context context,String[] objects, boolean isPad){
		ArrayAdapter<String> adapter;

		if(ACCInfo.getInstance().getTPProdID().equals("CBS")){
			if(isPad){
				adapter = new CustomSpinnerAdapter(context,R.layout.spinner_textview_pad,objects);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
			}else {
				adapter = new CustomSpinnerAdapter(context,R.layout.spinner_textview,objects);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			}

		}else {
			if(isPad){
				adapter = new ArrayAdapter<>(context,R.layout.spinner_textview_pad,objects);

				adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
			}else {
				SharePreferenceManager pre = new SharePreferenceManager(context);
				pre.loadPreference();
				String version = pre.getString("version","");

				if(!TextUtils.isEmpty(version) && TextUtils.equals(version,"V1")){
					adapter = new ArrayAdapter<>(context,R.layout.spinner_textview,objects);
				}else{
					adapter = new ArrayAdapter<>(context,R.layout.spinner_acc_textview,objects);
				}

				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			}
		}

		return adapter;
	}

	/**
	 * Applies the font only when custom fonts are enabled and the font file exists in the app's
	 * private "fonts" directory; otherwise the view's typeface is left as it is.
	 */
	public static void setCustomTypeface(Context context,TextView view){

		if(ACCInfo.getInstance().isUseCustomFonts()){

			ContextWrapper cw = new ContextWrapper(context);
			File directory = cw.getDir("fonts", Context.MODE_PRIVATE);
			boolean fontExist = (new File(directory.getAbsolutePath() + "/CBS_custom_font.tte")).exists();

			Typeface typeface = null;

			if(fontExist){
				typeface = Typeface.createFromFile(directory.getAbsolutePath() + "/CBS_custom_font.tte");

				typeface.isBold();

				view.setTypeface(typeface);
			}
		}
	}

	/**
	 * Measures the total glyph width of text and lowers the size in 2 px steps until it fits
	 * width. For example, text measuring 320 px at 20 px in a 300 px width is redrawn at 18 px,
	 * which measures about 288 px, and stops there. Empty text, null text or a non-positive width
	 * just applies textSize.
	 */
	public static void setAutoText(TextView textView, String text, int width, float textSize) {

		if (text != null && text.length() > 0 && width > 0) {
			int len = text.length();

			// 這裡用一個數組來存放每個字符的實際寬度
			float[] textWidths = new float[len];

			Paint paint = new Paint();
			paint.setTextSize(textSize);
			paint.getTextWidths(text, textWidths);

			// 理論寬度
			float textWidth = textWidths[0];

			for (int j = 1; j < len; j++) {
				textWidth += textWidths[j];
			}
			// Each pass re-measures all glyphs at the new size, because the widths do not scale
			// exactly linearly.
			while (textWidth > width) {
				textSize = textSize - 2;
				paint.setTextSize(textSize);
				paint.getTextWidths(text, textWidths);
				textWidth = textWidths[0];
				for (int j = 1; j < len; j++) {
					textWidth += textWidths[j];
				}
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		textView.setText(text);
	}

    /**
     * Posts the dialog request to the main-thread handler, so this method can be called from a
     * background thread.
     */
    private static void showDialogMessage(String message, Activity activity){
		
		android.os.Message msg = android.os.Message.obtain();
		msg.what = SHOW_DIALOG_MESSAGE;
		
		DialogParameter dialogparam = new AccountUtility.DialogParameter(activity);
		dialogparam.message = message;
		
		msg.obj = dialogparam;
		DLG_handler.sendMessage(msg);
    }
    
    /**
     * Carries the activity that owns the dialog and the message text through Message.obj.
     */
    private static class DialogParameter{
		
		final Activity activity;
		String message;
		
		 public DialogParameter(Activity act){
			 activity  = act;
		 }
	}
    
    /**
     * Runs on the main looper. It shows an alert for SHOW_DIALOG_MESSAGE and returns false for any
     * other message code so it is left unhandled.
     */
    public static Handler DLG_handler = new Handler(Looper.getMainLooper(),new Handler.Callback() {

		ACCInfo accInfo = ACCInfo.getInstance();
		
		@Override
		public boolean handleMessage(android.os.Message msg) { 
			
			switch (msg.what) {
			case SHOW_DIALOG_MESSAGE:
				DialogParameter param = (DialogParameter)msg.obj;
				new AlertDialog.Builder(param.activity)
				.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage(param.message)
				.setCancelable(true)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
				}).show();
				
				return true;

			default:
				return false;
			}
		}
	});

	/**
	 * Consumes the pending deep-link order stored by SetIntentData and opens the matching order
	 * screen. Nothing happens when no order type is pending or there are no accounts.
	 */
	public static void URLtohOrder(Activity activity, ICAHelper helper, boolean isQuickTime) {
		if (ACCInfo.getInstance().getURL_ORDER_TYPE() != null && !ACCInfo.getInstance().getURL_ORDER_TYPE().equals("")) {

			if (UserGroup.getInstance().getAllAccountList().size() > 0) {
				String[] OrderData = ACCInfo.getInstance().getURL_ORDER_DATA();

				ACCInfo accInfo = ACCInfo.getInstance();

				// If the deep link named a non-empty user ID that differs from the logged-in user
				// and this is not a quick-time call, a message is shown and the pending type is
				// kept, so a later call can still act on it.
				if (!accInfo.getAPID().equals(UserGroup.getInstance().getMapUserInfo().getID()) && !isQuickTime && !(accInfo.getAPID()
						.equals(""))) {
						showDialogMessage(ACCInfo.getMessage("CBS_URL_CALL_APP_MSG"), activity);
					return;
				}

				// Each branch clears the pending type before switching screens, so one link opens
				// at most one order screen. An unrecognised type stays pending.
				if (ACCInfo.getInstance().getURL_ORDER_TYPE().equals("SO")) {
					ACCInfo.getInstance().setURL_ORDER_TYPE("");
					helper.changeView("STOCK_ORDER", null, null,OrderData);
				} else if (ACCInfo.getInstance().getURL_ORDER_TYPE().equals("FO") && !ACCInfo.getInstance().getTPProdID().equals("HNS")) {
					ACCInfo.getInstance().setURL_ORDER_TYPE("");
					helper.changeView("FO_ORDER", null, null, OrderData);
				} else if (ACCInfo.getInstance().getURL_ORDER_TYPE().equals("FO") && ACCInfo.getInstance().getTPProdID().equals("HNS")) {
					ACCInfo.getInstance().setURL_ORDER_TYPE("");
					helper.changeView("FO_ORDER_FUTURE", null, null, OrderData);
				} else if (ACCInfo.getInstance().getURL_ORDER_TYPE().equals("OO")) {
					ACCInfo.getInstance().setURL_ORDER_TYPE("");
					helper.changeView("FO_ORDER_OPTION", null, null, OrderData);
				} else if (ACCInfo.getInstance().getURL_ORDER_TYPE().equals("EO")) {
					ACCInfo.getInstance().setURL_ORDER_TYPE("");
					helper.changeView("EO_ORDER", null, null, OrderData);
				} else if (ACCInfo.getInstance().getURL_ORDER_TYPE().equals("GO")) {
					ACCInfo.getInstance().setURL_ORDER_TYPE("");
					helper.changeView("GO_ORDER", null, null, OrderData);
				}
			}
		}
	}

	/**
	 * Maps the box's default-side setting: 2 gives "B", 3 gives "S", and 1 or any other value
	 * gives "".
	 */
	public static String GetDefaultBS(OrderBoxV2 OrderBoxV2){
		String defaultbs = "";
		if (OrderBoxV2.getDefaultBS() != 1) {
			if (OrderBoxV2.getDefaultBS() == 2) {
				defaultbs = "B";
			} else if (OrderBoxV2.getDefaultBS() == 3) {
				defaultbs = "S";
			}
		}
		return defaultbs;
	}

	/**
	 * Picks the initial order price. When option 1 is enabled, the price follows the configured
	 * default: 1 or an unknown value gives the reference price, 2 the limit-up price and 3 the
	 * limit-down price. A null, empty or "0" result falls back to default_prc; with mode 2 and
	 * limit-up "0", default_prc is returned.
	 */
	public static String SetupDefaulePrice(String reference_prc,String limitup_prc, String limitdown_prc, String default_prc, OrderBoxV2 OrderBoxV2){

		String setDPrice = "";

		if(OrderBoxV2.isEnable(1)){

			if (OrderBoxV2.getDefaultPRICE() == 1) {//平盤價
				setDPrice = reference_prc;
			} else if (OrderBoxV2.getDefaultPRICE() == 2) {//漲停
				setDPrice = limitup_prc;
			} else if (OrderBoxV2.getDefaultPRICE() == 3) {//跌停
				setDPrice = limitdown_prc;
			} else {
				setDPrice = reference_prc;
			}

			if(setDPrice == null || setDPrice.equals("") || setDPrice.equals("0")){
				setDPrice = default_prc;
			}
		}
		else{
			// When option 1 is disabled, the reference price is used and only null or empty falls
			// back; "0" is kept here.
			if(reference_prc == null || reference_prc.equals("")){
				setDPrice = default_prc;
			}
			else{
				setDPrice = reference_prc;
			}
		}
		return setDPrice;
	}

	/**
	 * Encodes the text as UTF-16LE bytes and decodes those bytes as UTF-8. If either encoding name
	 * is not supported, the input is returned unchanged.
	 */
	public static String StringToUnicodeUTF16LE(String string) {
		try {
			byte[] utf16 = string.getBytes("UTF-16LE");
			string = new String(utf16, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Both order-box helpers create a new OrderBoxV2 for the current product ID on each call.
	 */
	public static String GetTouch_BS(Context context, String bid){

		OrderBoxV2 orderboxv2 = new OrderBoxV2(context,ACCInfo.getInstance().getTPProdID());

		return orderboxv2.getTouchBSString(bid);
	}

	public static String GetDefault_BS(Context context){

		OrderBoxV2 orderboxv2 = new OrderBoxV2(context,ACCInfo.getInstance().getTPProdID());

		return orderboxv2.getDefaultBSString();
	}

	/**
	 * Returns true when markettype equals any entry of the stop list; the list from ACCInfo must
	 * not be null.
	 */
	public static boolean Check_Order_Stop(String markettype){

		String[] TypeArray = ACCInfo.getInstance().getORDER_STOP_MARKETTYPE();

		boolean IsStop = false;

		for(int i=0; i<TypeArray.length; i++){
			if(TypeArray[i].equals(markettype)){
				IsStop = true;
				break;
			}
		}

		return IsStop;
	}

	/**
	 * Reads the "DratetoAction" query parameter and stores it as the pending order type for
	 * URLtohOrder. "SO" and "FO" also store order data, the user ID and the full link. Missing
	 * parameters become "" through getQueryStr. It returns the link text, or "" for a null uri.
	 */
	public static String SetIntentData(Uri uri) {
		if(uri != null) {
			ACCInfo accInfo = ACCInfo.getInstance();
			String action = uri.getQueryParameter("DratetoAction");

			if(action != null) {
				accInfo.setURL_ORDER_TYPE(action);
			}

			if(action != null) {
				if(action.equals("SO")) {
					// The stock layout has 9 slots: slots 6 and 7 are left empty and a missing
					// STYPE defaults to "C".
					String[] param = new String[9];

					param[0] = getQueryStr(uri, "STOCKID");
					param[1] = getQueryStr(uri, "VOL");
					param[2] = getQueryStr(uri, "TRADEUNIT");
					param[3] = getQueryStr(uri, "STYPE");
					if(TextUtils.isEmpty(param[3])){
						param[3] = "C";
					}
					param[4] = getQueryStr(uri, "BS");
					param[5] = getQueryStr(uri, "PRICE");
					param[6] = "";
					param[7] = "";
					param[8] = getQueryStr(uri, "MARKET");
					accInfo.setURL_ORDER_DATA(param);
					accInfo.setAPID(getQueryStr(uri, "USERID"));
					accInfo.setAPSOURCE(uri.toString());
				}else if(action.equals("FO")){
					// The futures layout has 12 slots, several of them left empty, and the last is
					// fixed to "1".
					String[] param = new String[12];

					param[0] = getQueryStr(uri, "OTRADE");
					param[1] = getQueryStr(uri, "FOID");
					param[2] = getQueryStr(uri, "DATE");
					param[3] = "";
					param[4] = getQueryStr(uri, "STPRICE");
					param[5] = "";
					param[6] = getQueryStr(uri, "BS");
					param[7] = "";
					param[8] = getQueryStr(uri, "CAPU");
					param[9] = "";
					param[10] = getQueryStr(uri, "VOL");
					param[11] = "1";

					accInfo.setURL_ORDER_DATA(param);
					accInfo.setAPID(getQueryStr(uri, "USERID"));
					accInfo.setAPSOURCE(uri.toString());
				}
			}
			return uri.toString();
		}
		return "";
	}

	/**
	 * Turns a missing query parameter into "", so callers never see null.
	 */
	private static String getQueryStr(Uri uri, String str){
		return uri.getQueryParameter(str)!=null?uri.getQueryParameter(str):"";
	}

	/**
	 * Applies only when the CERT64 flag is set. A "TWCA" CA type for this product and user selects
	 * MD5 mode 0 and reads the stored certificate; any other type selects mode 2 and marks the F
	 * type without reading a certificate. The result is "" in that case, when the flag is off, or
	 * when an exception is swallowed.
	 */
	public static String getCERT64(Context _context, UserInfo mapInfo){

		String cert64 = "";

		ACCInfo accInfo = ACCInfo.getInstance();

		if (TPParameters.getInstance().isCERT64()){
			String newCATYPE = DB_Utility.getCATYPE(_context, accInfo.getTPProdID(), mapInfo.getID());
			try {
				if (newCATYPE.equals("TWCA")) {
					TPParameters.getInstance().setMD5(0);
					UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");
					cert64 = DB_Utility.GetCERT(_context, accInfo.getTPProdID(), mapInfo.getID());
				} else {
					TPParameters.getInstance().setMD5(2);
					UserGroup.getInstance().getMapUserInfo().setCATYPE("FSCA");
					ACCInfo.getInstance().setCATYPE("F");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cert64;
	}

	/**
	 * Chooses a signing routine from the ACCInfo flags. In each family, a P7 setting of 1 picks
	 * the P7 variant, and raw byte results are Base64-encoded. Any exception is printed and "" is
	 * returned.
	 */
	public static String getSignData(Context _context, String pid, String pwd){

		String signData = "";
		ACCInfo accInfo = ACCInfo.getInstance();

		Base64 base64 = new Base64();

		FS_DB_Utility.setOldGCCAbyID(_context,accInfo.getTPProdID(),pid);

		try {

			if (accInfo.getTWCAMode()) {

				// Condition below: && binds tighter than ||, so the middle branch runs when
				// neither new-CG flag is set, or when the old GCCA flag is set.
				signData = 1 == TPParameters.getInstance().getP7() ? DB_Utility.TWCAP7SignIn(_context, accInfo.getTPProdID(), pid, pwd) : DB_Utility.TWCASignIn(_context, accInfo.getTPProdID(), pid, pwd);

			} else if (!accInfo.getNEWCGNoGK() && !accInfo.getNEWCG() || accInfo.getOldGCCA()) {

				// Within that branch, the CHT routines are used when key generation is on or the
				// no-key flag is set; otherwise the stored key signs and the bytes are
				// Base64-encoded.
				if (accInfo.getCHTCAGenKey() || accInfo.isCHTCANOGK) {

					signData = 1 == TPParameters.getInstance().getP7() ?
							CHCAOrder.CHTsignInP7(_context, accInfo.getTPProdID(), pid, pwd) :
							CHCAOrder.CHTsignIn(_context, accInfo.getTPProdID(), pid, pwd);

				}else{
					signData = base64.encode(DB_Utility.signIn(_context, accInfo.getTPProdID(), pid, pwd));
				}
			} else {
				signData = 1 == TPParameters.getInstance().getP7() ? DB_Utility.GCsignInP7(_context, accInfo.getTPProdID(), pid, pwd) : base64.encode(DB_Utility.GCsignIn(_context, accInfo.getTPProdID(), pid, pwd));
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return signData;
	}

	/**
	 * Applies the saved hidden-account list to the loaded accounts. The list is keyed per product
	 * and user, and a legacy product-only entry is first moved to that key. Accounts named in the
	 * comma-separated list are marked "Y". If every account of a type S, F, G or E ends up hidden,
	 * the first account of that type is shown again. The list is then rewritten from the accounts
	 * still hidden.
	 */
	public static void setAccHideState(UserGroup userGroup, Activity activity){

		// The key uses the personal ID of the first user in the group.
		String id = userGroup.getUser(0).getPersonalID();
		byte[] AccountKey = DB_Utility.getPreference(activity, ACCInfo.getInstance().getTPProdID()+id+"AccountHidden");
		byte[] AccountKeyOld = DB_Utility.getPreference(activity, ACCInfo.getInstance().getTPProdID()+"AccountHidden");

		if(AccountKey == null && AccountKeyOld != null){

			DB_Utility.setPreference(activity, ACCInfo.getInstance().getTPProdID()+id+"AccountHidden", AccountKeyOld);
			DB_Utility.deletePreference(activity, ACCInfo.getInstance().getTPProdID()+"AccountHidden");
		}

		AccountKey = DB_Utility.getPreference(activity, ACCInfo.getInstance().getTPProdID()+id+"AccountHidden");
		if (AccountKey != null) {

			int[] hasHidden = {0, 0, 0, 0};

			int[] allCount = {0,0,0,0};

			String[] accName = IOUtility.readString(AccountKey).split(",");
			List<UserDetailInfo> allAccArray = userGroup.getAllAccountList();
			for (int i = 0; i < accName.length; i++) {

				for(int j=0; j<allAccArray.size(); j++){
					// Accounts are matched by TYPE + BID + AC concatenated, the same form written
					// back below.
					if(accName[i].equals(allAccArray.get(j).getTYPE()+allAccArray.get(j).getBID()+allAccArray.get(j).getAC())){

						allAccArray.get(j).setHiddenStatus("Y");

						if(allAccArray.get(j).getTYPE().equals("S")){
							hasHidden[0]++;
						}
						else if(allAccArray.get(j).getTYPE().equals("F")){
							hasHidden[1]++;
						}
						else if(allAccArray.get(j).getTYPE().equals("G")){
							hasHidden[2]++;
						}
						else if(allAccArray.get(j).getTYPE().equals("E")){
							hasHidden[3]++;
						}

					}
				}
			}

			for(int i=0; i<allAccArray.size(); i++){

				if(allAccArray.get(i).getTYPE().equals("S")){
					allCount[0]++;
				}
				else if(allAccArray.get(i).getTYPE().equals("F")){
					allCount[1]++;
				}
				else if(allAccArray.get(i).getTYPE().equals("G")){
					allCount[2]++;
				}
				else if(allAccArray.get(i).getTYPE().equals("E")){
					allCount[3]++;
				}
			}

			// Duplicate names in the stored list can push the hidden count above the total, so >=
			// is used. With two stock accounts both hidden, the first is unhidden and only the
			// second is saved.
			for(int i=0; i<4; i++){

				if(hasHidden[i] >= allCount[i]){

					for(int j=0; j<allAccArray.size(); j++){

						if(i==0){
							if(allAccArray.get(j).getTYPE().equals("S")){
								allAccArray.get(j).setHiddenStatus("N");
								break;
							}
						}
						else if(i==1){
							if(allAccArray.get(j).getTYPE().equals("F")){
								allAccArray.get(j).setHiddenStatus("N");
								break;
							}
						}
						else if(i==2){
							if(allAccArray.get(j).getTYPE().equals("G")){
								allAccArray.get(j).setHiddenStatus("N");
								break;
							}
						}
						else if(i==3){
							if(allAccArray.get(j).getTYPE().equals("E")){
								allAccArray.get(j).setHiddenStatus("N");
								break;
							}
						}
					}
				}
			}

			StringBuffer sb = new StringBuffer();

			for(int i=0; i<allAccArray.size(); i++){

				if(allAccArray.get(i).getHiddenStatus().equals("Y")){

					sb.append(allAccArray.get(i).getTYPE());
					sb.append(allAccArray.get(i).getBID());
					sb.append(allAccArray.get(i).getAC());
					sb.append(",");
				}
			}

			// Removes the literal "null" text produced by appending a null BID or AC.
			String newArray = sb.toString().replace("null", "");

			DB_Utility.setPreference(activity, ACCInfo.getInstance().getTPProdID()+id+"AccountHidden", IOUtility.readBytes(newArray));
		}
	}

	/**
	 * Finds the account of the given type whose display name contains both branchCode and account,
	 * and returns the part of its account string before "-" (for example "1234" from "1234-567").
	 * The last match wins; with no match branchCode is returned. _apType must be S, F, E or G, or
	 * accName stays null and the loop throws NullPointerException.
	 */
	public static String getbid(String _apType, String branchCode, String account) {
		UserGroup userGroup = UserGroup.getInstance();
		String[] accName = null;
		String[] brokerNo = null;
		if (_apType.equals("S")) {
			brokerNo = userGroup.getUserAccount(UserGroup.SO);
			accName = userGroup.getUserAccountName(UserGroup.SO);
		} else if (_apType.equals("F")) {
			brokerNo = userGroup.getUserAccount(UserGroup.FO);
			accName = userGroup.getUserAccountName(UserGroup.FO);
		} else if (_apType.equals("E")) {
			brokerNo = userGroup.getUserAccount(UserGroup.EO);
			accName = userGroup.getUserAccountName(UserGroup.EO);
		} else if (_apType.equals("G")) {
			brokerNo = userGroup.getUserAccount(UserGroup.GO);
			accName = userGroup.getUserAccountName(UserGroup.GO);
		}

		String result = branchCode;
		for (int i = 0; i < accName.length; i++) {
			if (accName[i].contains(branchCode) && accName[i].contains(account)) {
				result = brokerNo[i].split("-")[0];
			}
		}

		return result;
	}

	public static String getRawData_SIGN(int op_id, String message_obj){

		return TradeHelper.getRawData_SIGN(op_id, message_obj);

	}

	/**
	 * Shows a non-cancelable confirmation dialog; the cancel button just closes it.
	 */
	public static void CallESUNBANK(final Activity context){

		AlertDialog.Builder myDialog = new AlertDialog.Builder(context);

		//Set a title for alert view.
		myDialog.setTitle("切換確認");
		ACCInfo.getInstance();
		String msg = ACCInfo.getMessage("ESUN_CALL_BANK_APP_MSG");
		myDialog.setMessage(msg);

		myDialog.setCancelable(false);
		myDialog.setNegativeButton("取消",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		myDialog.setPositiveButton("確定",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// On confirm, the named package is started through its launch intent with the
				// extra APSOURCE set to "cloud". A null launch intent means the app is not
				// installed, and the package's store listing is opened with ACTION_VIEW instead.
				String esunPackageName = "com.esunbank";
				try{
					android.content.pm.PackageManager pm = context.getPackageManager();
					//get intent to start esunbank app
					Intent backToBank = pm.getLaunchIntentForPackage(esunPackageName);

					if(backToBank != null){
						//set APSOURCE param
						backToBank.putExtra("APSOURCE","cloud");
						context.startActivity(backToBank);
						return;
					}
				}catch (ActivityNotFoundException e){
					e.printStackTrace();
				}
				String uri = "https://play.google.com/store/apps/details?id=" + esunPackageName;
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			}
		});

		myDialog.show();

	}

}
