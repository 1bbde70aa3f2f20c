/*
 * Shows a screen for writing a note and optionally linking it to a stock, then saves it through
 * FinanceDatabase. onCreate fills the stock, the edited note item and the old note fields from the
 * arguments or from saved state. onCreateView builds the editor, the none/by-stock radio group and
 * the stock label from that state, and setupActionBar wires the back and save buttons. Picking a
 * stock goes through a common search popup whose listener replaces mItemData and rewrites the
 * label. The save button turns the editor text, mItemData and the timing fields into a NoteRecord
 * before popping the back stack.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.BaseCommonSearchView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.PfNoteItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.utility.DialogUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * isEdit and isEditNote are separate flags: isEdit locks the stock choice and loads pfItem, while
 * isEditNote keeps the old creation time on save and blanks the title.
 */
public class Public_Note_Add extends BaseFragment {
	private final int HANDLER_REFRESH_VIEW = 1;

	private final int SIMPLE_LIST_COUNT = 3;
	private final int BUTTON_BACKGROUD_DEFALUT_COLOR = 0xFF292F32;

	private FinanceDatabase financeDatabase;

	private TextView tag_stock, select_stock;
	private Button back, btnRight;

	private boolean isEdit;
	/**
	 * Set by the editor's TextWatcher on any edit. The watcher is attached after the initial
	 * setText calls, so pre-filled text alone leaves this false and onKeyDown only prompts after
	 * the user types.
	 */
	private boolean tectChanged = false;
	private STKItem mItemData;
	private Calendar calendar;

	/**
	 * Filled and cleared by refreshData; noteDeleteData is created in onCreateView, so refreshData
	 * needs onCreateView to have run first.
	 */
	private ArrayList<DataCrypt> noteData, noteDeleteData;
	/**
	 * The note being edited; set only when isEdit is true, and onSaveInstanceState writes its
	 * fields only when it is non-null.
	 */
	private PfNoteItem pfItem;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private TimeZone timeZone = TimeZone.getTimeZone("UTC+8");

	private RadioButton radioButton_name, radioButton_none;

	private View layout_2;

	/**
	 * Becomes -1 after the none button is checked and 1 after the by-stock button; stays 0 until a
	 * check happens.
	 */
	private int radioIndex = 0;
	private final int RADIO_BUTTOM_NONE = R.id.stock_note_none;
	private final int RADIO_BUTTOM_NAME = R.id.stock_note_stock;

	private RadioGroup radio_group;

	private EditText editText;

	private String oldNoteData;
	private String oldNoteTime;
	private boolean isEditNote;
	/**
	 * Label text in the form name(code), e.g. name A and code 1 give "A(1)"; set only in non-edit
	 * mode, when composite mode is on or an old note was passed, and shown instead of the bare
	 * name.
	 */
	private String compositeData;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		financeDatabase = new FinanceDatabase(activity);

		// On first creation the stock, the note item and the old note fields are built from the
		// arguments; on recreation they are restored from the saved state.
		if (savedInstanceState == null) {
			args.getBundle("Note_data");
			isEdit = args.getBoolean("IsEdit");

			mItemData = new STKItem();

			if (isEdit) {
				mItemData.code = args.getString("StockCode", "");
				mItemData.name = args.getString("StockName", "");

				pfItem = noteItem(args);
			} else {

				mItemData.code = args.getString("StockCode", "");
				mItemData.name = args.getString("StockName", "");

				oldNoteData = args.getString("OldNote", "");
				oldNoteTime = args.getString("OldNoteTime", "");
				isEditNote = args.getBoolean("editNote");

				if (isCompositeMode) {
					compositeData = mItemData.name + "(" + mItemData.code + ")";
				} else if (!oldNoteData.equals("")) {
					compositeData = mItemData.name + "(" + mItemData.code + ")";
				}
			}
		} else {
			// isEdit decides whether pfItem is rebuilt, matching the non-null check
			// onSaveInstanceState uses when writing its fields.
			isEdit = savedInstanceState.getBoolean("IsEdit");
			mItemData = savedInstanceState.getParcelable("StkItem");
			oldNoteData = savedInstanceState.getString("OldNote");
			oldNoteTime = savedInstanceState.getString("OldNoteTime");
			isEditNote = savedInstanceState.getBoolean("editNote");
			compositeData = savedInstanceState.getString("CompositeData");
			if (isEdit) pfItem = noteItem(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		noteDeleteData = new ArrayList<DataCrypt>();
		calendar = Calendar.getInstance(timeZone);

		layout_2 = inflater.inflate(R.layout.fragment_public_note_add, container, false);
		// The title row height is scaled from the screen width through UICalculator, like the text
		// sizes set below.
		layout_2.findViewById(R.id.stock_note_title_layout).getLayoutParams().height = (int) UICalculator
				.getRatioWidth(activity, 40);
		radioButton_name = (RadioButton) layout_2.findViewById(R.id.stock_note_stock);
		radioButton_none = (RadioButton) layout_2.findViewById(R.id.stock_note_none);
		editText = (EditText) layout_2.findViewById(R.id.edit_content);

		// Pre-fills the editor with the note passed in; in edit mode this text is replaced by
		// pfItem.note further down.
		if (oldNoteData != null && !oldNoteData.equals("")) {
			editText.setText(oldNoteData);
		}

		radio_group = (RadioGroup) layout_2.findViewById(R.id.radiio_group);
		// The listener is attached before the initial check() calls below, so those checks run
		// group_listener: checking none clears the label, and checking by-stock opens a search
		// only when mItemData has no code.
		radio_group.setOnCheckedChangeListener(group_listener);
		radioButton_none.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
		radioButton_name.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
		tag_stock = (TextView) layout_2.findViewById(R.id.stock_note_stock_tag);
		select_stock = (TextView) layout_2.findViewById(R.id.stock_note_stock_name);
		select_stock.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
		select_stock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the common search popup with stockSearchListener. The listener set on
				// BaseCommonSearchView sends a StockDetail event whose ItemSet holds just the
				// picked item at position 0, then dismisses the popup and closes the right drawer.
				commonSearchPopwindow = DratetoPopwindow.getCommonSearch(activity, function, args, stockSearchListener);

				BaseCommonSearchView.setListener(new CommonSearchInterface() {

					@Override
					public void onStkItem(STKItem item, int position) {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "StockDetail");
						Bundle config = new Bundle();
						ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
						itemSet.add(item);
						config.putParcelableArrayList("ItemSet", itemSet);
						config.putInt("ItemPosition", 0);

						bundle.putBundle("Config", config);
						function.doFunctionEvent(bundle);
						commonSearchPopwindow.dismiss();
						((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();
					}

					@Override
					public boolean onStkItem(STKItem item, SpPdasn2sid2Detail pdasn2sid2Detail, int position) {
						return false;
					}
				});
			}
		});
		tag_stock.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));

		// A note edited with a linked stock shows that stock, and both radio buttons and the label
		// click are disabled so the link cannot change; a note edited without a stock is locked to
		// none the same way.
		if (isEdit && !"".equals(mItemData.code)) {
			radio_group.check(RADIO_BUTTOM_NAME);
			select_stock.setText(mItemData.name);
			radioButton_none.setEnabled(false);
			radioButton_name.setEnabled(false);
			select_stock.setOnClickListener(null);
		} else {
			radio_group.check(RADIO_BUTTOM_NONE);
			if (isEdit && "".equals(mItemData.code)) { // 編輯未關聯股票
				radioButton_none.setEnabled(false);
				radioButton_name.setEnabled(false);
				select_stock.setOnClickListener(null);
			}
		}
		// Edit mode always shows the stored note text, replacing any oldNoteData set above.
		if (isEdit) {
			editText.setText(pfItem.note);
		}

		// The save button starts hidden in setupActionBar and only becomes visible, with a blue
		// background and its label, once the editor gains focus.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnRight.setBackgroundColor(Color.BLUE);
					btnRight.setText("\u5b8c\u6210");
					btnRight.setVisibility(View.VISIBLE);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tectChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Composite mode detaches the radio listener before checking by-stock, so the check
		// neither opens a search nor clears the label, and the label is fixed to compositeData.
		if (isCompositeMode) {
			radioButton_none.setVisibility(View.INVISIBLE);
			radio_group.setOnCheckedChangeListener(null);
			select_stock.setOnClickListener(null);
			radio_group.check(RADIO_BUTTOM_NAME);
			select_stock.setText(compositeData);
		} else {
			// Outside composite mode, a stock passed in through the arguments forces the "by
			// stock" choice. compositeData is only set when an old note was passed, so otherwise
			// the label shows the stock name.
			if (!mItemData.code.equals("")) {
				radio_group.check(RADIO_BUTTOM_NAME);
				select_stock.setText(compositeData != null ? compositeData : mItemData.name);
			}
		}
		setupActionBar(inflater, container);

		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with non-empty, user-edited text asks for confirmation: yes pops the back stack, no
		// only closes the dialog, and returning false skips the base handling. Empty or untouched
		// text falls through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.editText.getText().toString().length() > 0 && tectChanged) {
			DialogUtility.showTwoButtonAlertDialog(activity, messageProperties.getProperty("NOTE_NOT_SAVED"),

					messageProperties.getProperty("YES"), new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getFragmentManager().popBackStack();
						}
					}, messageProperties.getProperty("NO"), new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 編輯的筆記 (參數與存下的狀態用同樣的鍵) */
	private static PfNoteItem noteItem(Bundle from) {
		PfNoteItem item = new PfNoteItem();
		item.nno = from.getString("NNO", "");
		item.code = from.getString("StockCode", "");
		item.name = from.getString("StockName", "");
		item.note = from.getString("Content", "");
		item.time = from.getString("Date", "");
		return item;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsEdit", isEdit);
		outState.putParcelable("StkItem", mItemData);
		outState.putString("OldNote", oldNoteData);
		outState.putString("OldNoteTime", oldNoteTime);
		outState.putBoolean("editNote", isEditNote);
		outState.putString("CompositeData", compositeData);
		if (pfItem != null) {
			outState.putString("NNO", pfItem.nno);
			outState.putString("StockCode", pfItem.code);
			outState.putString("StockName", pfItem.name);
			outState.putString("Content", pfItem.note);
			outState.putString("Date", pfItem.time);
		}
	}

	@Override
	public void refreshData() {
		// Reloads noteData for CommonInfo.prodID and uniqueID, then empties noteDeleteData.
		noteData = financeDatabase.findNoteByCode(CommonInfo.prodID, CommonInfo.uniqueID, null, false);

		noteDeleteData.clear();
	}

	@Override
	public void setSTKItem(STKItem mItemData) {
		// Replaces the stock used by the save path's label check and record fields; the views are
		// not updated here.
		this.mItemData = mItemData;
	}

	private void goBack() {
		// With nothing on the back stack there is no screen to return to, so the Menu function is
		// opened with Back set to false; otherwise the top entry is popped.
		if (this.getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			openFunction("Menu", bundle);
		} else {
			this.getFragmentManager().popBackStack();
		}
	}

	/**
	 * Replaces the action bar content with the actionbar_normal layout and looks up its views by
	 * tag. btnRight's click handler is the save path, and the title reads 新增 only when isEditNote
	 * is false.
	 */
	private View setupActionBar(LayoutInflater inflater, ViewGroup container) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(null);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = inflater.inflate(R.layout.actionbar_normal, container, false);

		back = (Button) customView.findViewWithTag("BtnLeft");
		back.setText(messageProperties.getProperty("BACK", ""));
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			back.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The keyboard is hidden before navigating away from the editor.
				Utility.hiddenKeyboard(activity, v);

				goBack();
			}
		});

		btnRight = (Button) customView.findViewWithTag("BtnRight");
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utility.hiddenKeyboard(activity, v);

				NoteRecord noteRecord = new NoteRecord();
				// Empty editor text does nothing: no save and no navigation.
				if (!editText.getText().toString().equals("")) {

					// Unchanged note: leave without saving
					if (null != oldNoteData && oldNoteData.equals(editText.getText().toString())) {
						getFragmentManager().popBackStack();
						return;
					}

					// Timestamps are epoch milliseconds as strings. A re-edited note (isEditNote)
					// keeps oldNoteTime as its creation time, while the update time is always the
					// current time.
					String time = String.valueOf(System.currentTimeMillis());
					if (!isEditNote) {
						noteRecord.setCreateTime(time);
					} else {
						noteRecord.setCreateTime(oldNoteTime);
					}
					noteRecord.setUpdateTime(time);
					// The record's unique ID takes CommonInfo.prodID and its user ID takes
					// CommonInfo.uniqueID, the same order refreshData passes them in.
					noteRecord.setUniqueId(CommonInfo.prodID);
					noteRecord.setUserId(CommonInfo.uniqueID);
					noteRecord.setNoteContent(editText.getText().toString());

					// Stock title and code are set only when mItemData has both name and code and
					// the label check passes. The title uses name(code), so name X and code 9 give
					// "X(9)".
					if (!select_stock.getText().equals("") && mItemData.name != null && mItemData.code != null) {
						noteRecord.setStkTitle(mItemData.name + "(" + mItemData.code + ")");
						noteRecord.setStkCode(mItemData.code);
						
					}

					// A SQLException shows a failure toast and a false return shows no toast; in
					// both cases the back stack is popped afterwards.
					try {
						if (financeDatabase.saveOrUpdateNote(noteRecord)) {
							Toast.makeText(activity, "新增成功", Toast.LENGTH_SHORT).show();
						}
					} catch (SQLException e) {
						Toast.makeText(activity, "筆記新增失敗", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					getFragmentManager().popBackStack();
				}
			}
		});
		btnRight.setVisibility(View.INVISIBLE);
		TextView title = (TextView) customView.findViewWithTag("Text");

		if (!isEditNote) {
			title.setText("新增");
		} else {
			title.setText("");
		}
		title.setTextColor(Color.WHITE);

		actionBar.setCustomView(customView);

		return customView;
	}

	private PopupWindow commonSearchPopwindow;

	/**
	 * Checking none sets radioIndex to -1 and clears the stock label. Checking by-stock sets it to
	 * 1 and, outside composite mode, opens the same search popup as the label click when mItemData
	 * has no code yet.
	 */
	private RadioGroup.OnCheckedChangeListener group_listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == RADIO_BUTTOM_NONE) {
				radioIndex = -1;
				if (!select_stock.getText().equals("")) {
					select_stock.setText("");
				}
			} else if (checkedId == RADIO_BUTTOM_NAME) {

				radioIndex = 1;

				if (isCompositeMode) {
					return;
				}

				if (mItemData == null || mItemData.code == null || "".equals(mItemData.code)) {
					commonSearchPopwindow = DratetoPopwindow.getCommonSearch(activity, function, args,
							stockSearchListener);

					BaseCommonSearchView.setListener(new CommonSearchInterface() {

						@Override
						public void onStkItem(STKItem item, int position) {
							Bundle bundle = new Bundle();
							bundle.putString("FunctionType", "EventManager");
							bundle.putString("FunctionEvent", "StockDetail");
							Bundle config = new Bundle();
							ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
							itemSet.add(item);
							config.putParcelableArrayList("ItemSet", itemSet);
							config.putInt("ItemPosition", 0);

							bundle.putBundle("Config", config);
							function.doFunctionEvent(bundle);
							commonSearchPopwindow.dismiss();
							((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();
						}

						@Override
						public boolean onStkItem(STKItem item, SpPdasn2sid2Detail pdasn2sid2Detail, int position) {
							return false;
						}
					});
				}
			}
		}
	};

	/**
	 * Receives a picked stock, stores it as mItemData and formats the label by the first matching
	 * marketType substring. The tests use contains, so their order decides the result for a type
	 * that holds more than one code.
	 */
	CommonSearchInterface stockSearchListener = new CommonSearchInterface() {

		@Override
		public void onStkItem(STKItem item, int position) {
			mItemData = item;

			if (mItemData != null && mItemData.name != null && !"".equals(mItemData.name)
					&& mItemData.marketType != null) {
				if (mItemData.marketType.contains("04")) {
					// For type 04 the name is split before its first digit: "ABC123" gives counter
					// 3, so the label is "ABC" over "123". A name with no digit ends up with an
					// empty second line.
					int counter = mItemData.name.split("[\\d]")[0].length();
					String firstLine = mItemData.name.substring(0, counter);
					String secondLine = mItemData.name.substring(counter, mItemData.name.length());
					String stockName = firstLine + "\n" + secondLine;

					// The label is fitted to half the screen width, starting from a text size of
					// 14 scaled units.
					UICalculator.setAutoText(select_stock, stockName,
							(int) (UICalculator.getWidth(activity) / 2),
							UICalculator.getRatioWidth(activity, 14));

				} else if (mItemData.marketType.contains("03")
						|| mItemData.marketType.contains("10")
						|| mItemData.marketType.contains("05")
						|| mItemData.marketType.contains("07")
						|| mItemData.marketType.contains("08")
						|| mItemData.marketType.contains("09")) {
					select_stock.setText(mItemData.name);
				} else if (mItemData.marketType.contains("01")
						|| mItemData.marketType.contains("02")
						|| mItemData.marketType.contains("06")) {
					select_stock.setText(mItemData.name + "(" + mItemData.code + ")");
				} else if (mItemData.marketType.contains("11")
						|| mItemData.marketType.contains("12")
						|| mItemData.marketType.contains("13")) {
					UICalculator.setAutoText(select_stock, mItemData.name,
							(int) (UICalculator.getWidth(activity) / 2),
							UICalculator.getRatioWidth(activity, 14));
				}
			}
			// The listener is detached while by-stock is checked so group_listener does not run
			// for this check in code, then reattached for later taps; the popup is dismissed last.
			radio_group.setOnCheckedChangeListener(null);
			radio_group.check(RADIO_BUTTOM_NAME);
			radio_group.setOnCheckedChangeListener(group_listener);
			commonSearchPopwindow.dismiss();
		}

		@Override
		public boolean onStkItem(STKItem item, SpPdasn2sid2Detail pdasn2sid2Detail, int position) {
			return false;
		}

	};
}
