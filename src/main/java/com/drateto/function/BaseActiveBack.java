/*
 * Builds a settings screen of eight on/off flags and saves them as one comma-joined string under
 * the key CommonInfo.prodID + "action". onCreate loads the flags into result, from storage or from
 * the configured default. onCreateView draws radio groups and check boxes whose listeners edit
 * result in place; a Handler shows or hides the two check-box rows. The back and finish buttons
 * call saveFlow, which compares result with the stored string and either leaves, asks to save, or
 * saves at once. saveSetting writes result to storage and, when an account object exists, also
 * hands the array to it.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.appwidget.utility.DBUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.ITradeAccInfo;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

/**
 * Active and Back Setting
 */
public abstract class BaseActiveBack extends BaseFragment {
	
	// -------------------------debuger相關設定-----------------------------------
	/** true:顯示,false:關閉 */
	private final boolean DEBUG = false;
	/** String debugger tag */
	private final String TAG = "BaseActiveBack";
	//---------------------------------------------------------------------------

	protected View actionBarView;

	/** Action bar back */
	protected DratetoActionBarButton backButton;
	
	/**
	 * Values of Message.what that the handler uses to tell the two check-box rows apart.
	 */
	private final int SHOW_HIDE_CHECK_BOX_ONE_LAYOUT = 0;
	private final int SHOW_HIDE_CHECK_BOX_TWO_LAYOUT = 1;

	/**
	 * Flag value for "off"; "1" means "on", and the code treats any value other than "1" as off.
	 */
	private final String Disabled = "0";

	/**
	 * Which button started saveFlow: MOTION_BACK leaves the screen, MOTION_FINISH stays on it.
	 */
	private static final int MOTION_BACK = 0;
	private static final int MOTION_FINISH = 1;

	/**
	 * Comma-joined copy of result, rebuilt by both saveFlow and saveSetting before it is compared
	 * or stored.
	 */
	private StringBuilder currnetSetting;
	private View layout_2;
	/**
	 * Eight flags: 0 and 1 are the first two radio groups, 2 and 3 the first check-box row, 4 and
	 * 5 the last two radio groups, 6 and 7 the second check-box row.
	 */
	private String[] result;
	/**
	 * Title shown in the action bar, read from the fragment arguments.
	 */
	private String functionName;
	
	private CheckBox checkBoxOneMusic;
	private CheckBox checkBoxOneVibrate;
	private CheckBox checkBoxTwoMusic;
	private CheckBox checkBoxTwoVibrate;
	
	private LinearLayout checkboxLayoutOne;
	private LinearLayout checkboxLayoutTwo;
	
	/**
	 * Radio listeners post messages here, so showing or hiding a row happens after the listener
	 * has returned, as a later message on the handler's thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case SHOW_HIDE_CHECK_BOX_ONE_LAYOUT:
				
				// arg1 of 0 shows the row; any other value hides it.
				if (msg.arg1 == 0) {
					checkboxLayoutOne.setVisibility(View.VISIBLE);
				} else {
					// Hiding also unchecks both boxes. setChecked does not run their click
					// listeners, so the radio listener sets the matching result entries to
					// Disabled itself.
					checkboxLayoutOne.setVisibility(View.GONE);
					checkBoxOneMusic.setChecked(false);
					checkBoxOneVibrate.setChecked(false);
				}

				return true;
				
			case SHOW_HIDE_CHECK_BOX_TWO_LAYOUT:
				
				if (msg.arg1 == 0) {
					checkboxLayoutTwo.setVisibility(View.VISIBLE);
				} else {
					checkboxLayoutTwo.setVisibility(View.GONE);
					checkBoxTwoMusic.setChecked(false);
					checkBoxTwoVibrate.setChecked(false);
				}
				
				return true;	

			default:
				return false;
			}
		}
	});

	/**
	 * Compares the stored string with the current flags. When nothing has changed, it skips both
	 * the dialog and the write.
	 */
	private void saveFlow(int motion) {

		// When no value is stored yet, the code always goes to doSave, even if result still equals
		// the default.
		if (DBUtility.loadDataFromSQLlite(activity, CommonInfo.prodID + "action") != null) {
			String temp = new String(DBUtility.loadDataFromSQLlite(activity, CommonInfo.prodID + "action"));

			int count = result.length;
			currnetSetting = new StringBuilder();

			// Joins result with commas and no trailing comma. For example,
			// {"1","0","0","0","1","1","1","0"} becomes "1,0,0,0,1,1,1,0".
			for (int i = 0; i < count; i++) {
				if (i == count - 1) {
					currnetSetting.append(result[i]);
				} else {
					currnetSetting.append(result[i]).append(",");
				}
			}

			// The check is an exact string match, so a stored value with a different entry count
			// counts as changed.
			if (temp.equals(currnetSetting.toString())) {
				switch (motion) {
				case MOTION_BACK:
					getFragmentManager().popBackStack();
					break;

				case MOTION_FINISH:
					ToastUtility.showMessage(activity, messageProperties.getProperty("ACTIVE_BACK_SAVE_SUCCESS"));
					break;
				}
			} else {
				doSave(motion);
			}
		} else {
			doSave(motion);
		}
	}

	/**
	 * Back asks the user before saving; finish saves at once and shows the success toast.
	 */
	private void doSave(final int motion) {
		switch (motion) {
		case MOTION_BACK:
			DialogUtility.showTwoButtonAlertDialog(activity,
					messageProperties.getProperty("ACTIVE_BACK_DIALOG_MESSAGE"),
					messageProperties.getProperty("YES"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saves without a toast because the fragment is popped right after.
							// Choosing either button leaves the screen.
							saveSetting(false);
							getFragmentManager().popBackStack();
						}
					}, messageProperties.getProperty("NO"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining throws away the edits in result and leaves without writing
							// anything.
							dialog.dismiss();
							getFragmentManager().popBackStack();
						}
					}).show();
			break;

		case MOTION_FINISH:
			saveSetting();
			break;
		}
	}

	/**
	 * Save with the success toast; used by the finish path.
	 */
	private void saveSetting() {
		saveSetting(true);
	}

	/**
	 * Reads the title and fills result before onCreateView, which depends on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = args;
		functionName = bundle.getString("functionName");

		byte[] data = DBUtility.loadDataFromSQLlite(activity, CommonInfo.prodID + "action");

		if (data != null) {
			// Splitting a stored "1,0,0,0,1,1,1,0" gives eight entries. onCreateView reads up to
			// index 7, so the stored or default string needs at least eight.
			result = new String(data).split(",");
		} else {
			// The default from configProperties is used only when nothing is stored under this
			// product key.
			result = configProperties.getProperty("ACTIVE_BACK_DEFAULT_CODE").split(",");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);

		// initActionBar must set backButton, because the next statement registers a listener on
		// it.
		initActionBar();

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveFlow(MOTION_BACK);
			}
		});

		DratetoActionBarButton rightBtn = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(messageProperties.getProperty("FINISH"));
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFlow(MOTION_FINISH);
			}
		});

		DratetoTextView centerText = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
		// Text size is scaled to screen width, the same way as the size-16 labels below.
		centerText.setTextSize(UICalculator.getRatioWidth(activity, 20));
		centerText.setGravity(Gravity.CENTER);
		centerText.setText(functionName);

		// 16: show custom view
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		// layout_2 is both the content view that is returned and the root for every findViewById
		// below.
		layout_2 = inflater.inflate(R.layout.fragment_active_back, container, false);

		// For these product codes the first section is hidden and its listeners are never set.
		// Entries 0 to 3 then keep their loaded values and are saved unchanged.
		if (CommonInfo.prodID.equals("SKIS") || CommonInfo.prodID.equals("YTS") || CommonInfo.prodID.equals("FBS")) {
			layout_2.findViewById(R.id.layout1).setVisibility(View.GONE);
		} else {
			// ============ Top 1 =============
			TextView title1 = (TextView) layout_2.findViewById(R.id.title1);
			title1.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
			UICalculator.setAutoText(title1, messageProperties.getProperty("ACTIVE_BACK_TITLE_ONE"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

			RadioGroup group1 = (RadioGroup) layout_2.findViewById(R.id.rgroup1);
			group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					// checkedId is 0 or 1 only because of the setId calls on the two buttons
					// below.
					switch (checkedId) {
					case 0:
						result[0] = "1";
						break;

					case 1:
						result[0] = Disabled;
						break;
					}
				}
			});

			RadioButton ro1_1 = (RadioButton) layout_2.findViewById(R.id.notify_on);
			// The ids are replaced with 0 and 1 so the group listener can switch on them.
			ro1_1.setId(0);
			// Buttons get a quarter of the screen width as their text width; a 1080-pixel-wide
			// screen gives 270.
			UICalculator.setAutoText(ro1_1, messageProperties.getProperty("ACTIVE_BACK_ON"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			RadioButton ro1_2 = (RadioButton) layout_2.findViewById(R.id.notify_off);
			ro1_2.setId(1);
			UICalculator.setAutoText(ro1_2, messageProperties.getProperty("ACTIVE_BACK_OFF"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			// The group listener is already registered, so this setChecked also runs it, and it
			// writes the same value back into result[0].
			if (result[0].equals("1")) {
				ro1_1.setChecked(true);
			} else {
				ro1_2.setChecked(true);
			}

			TextView subTitle1 = (TextView) layout_2.findViewById(R.id.subTitle1);
			UICalculator.setAutoText(subTitle1, messageProperties.getProperty("ACTIVE_BACK_REPORT"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

			RadioGroup group2 = (RadioGroup) layout_2.findViewById(R.id.rgroup2);
			group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					switch (checkedId) {
					case 0:

						// Turning this on only shows the row; the saved states of the two check
						// boxes are kept.
						result[1] = "1";

						Message msg = Message.obtain();
						msg.what = SHOW_HIDE_CHECK_BOX_ONE_LAYOUT;
						msg.arg1 = 0;
						handler.sendMessage(msg);

						break;

					case 1:

						// Turning this off clears the row's two flags as well, matching the boxes
						// that the handler unchecks.
						result[1] = Disabled;
						result[2] = Disabled;
						result[3] = Disabled;

						msg = Message.obtain();
						msg.what = SHOW_HIDE_CHECK_BOX_ONE_LAYOUT;
						msg.arg1 = 1;
						handler.sendMessage(msg);

						break;
					}
				}
			});

			RadioButton ro2_1 = (RadioButton) layout_2.findViewById(R.id.extend_notify_on);
			ro2_1.setId(0);
			UICalculator.setAutoText(ro2_1, messageProperties.getProperty("ACTIVE_BACK_ON"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));
			RadioButton ro2_2 = (RadioButton) layout_2.findViewById(R.id.extend_notify_off);
			ro2_2.setId(1);
			UICalculator.setAutoText(ro2_2, messageProperties.getProperty("ACTIVE_BACK_OFF"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			checkboxLayoutOne = (LinearLayout) layout_2.findViewById(R.id.extend_notift_checkbox_layout);

			// Setting the starting visibility directly keeps the row correct on first draw, before
			// any handler message runs.
			if (result[1].equals("1")) {
				
				ro2_1.setChecked(true);
				checkboxLayoutOne.setVisibility(View.VISIBLE);
			} else {
				
				ro2_2.setChecked(true);
				checkboxLayoutOne.setVisibility(View.GONE);
			}

			TextView title2 = (TextView) layout_2.findViewById(R.id.extend_notift_checkbox_title);
			UICalculator.setAutoText(title2, messageProperties.getProperty("ACTIVE_BACK_ACTION"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			checkBoxOneMusic = (CheckBox) layout_2.findViewById(R.id.music_checkbox);
			UICalculator.setAutoText(checkBoxOneMusic, messageProperties.getProperty("ACTIVE_BACK_MUSIC"), (int) (UICalculator.getWidth(activity) / 4), (int) UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			// Check boxes start from the loaded flags; their click listeners react only to user
			// taps.
			if (result[2].equals("1")) {
				checkBoxOneMusic.setChecked(true);
			} else {
				checkBoxOneMusic.setChecked(false);
			}

			checkBoxOneMusic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox temp = (CheckBox) v;
					
					if (temp.isChecked()) {
						// A tap stores the new checked state in result[2].
						result[2] = "1";
					}else {
						result[2] = "0";
					}
				}
			});

			checkBoxOneVibrate = (CheckBox) layout_2.findViewById(R.id.vibrate_checkbox);
			UICalculator.setAutoText(checkBoxOneVibrate, messageProperties.getProperty("ACTIVE_BACK_VIBRATE"), (int) (UICalculator.getWidth(activity) / 4), (int) UICalculator.getRatioWidth(activity, 16),
					SkinUtility.getColor(SkinKey.Z06));

			if (result[3].equals("1")) {
				checkBoxOneVibrate.setChecked(true);
			} else {
				checkBoxOneVibrate.setChecked(false);
			}

			checkBoxOneVibrate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox temp = (CheckBox) v;
					
					if (temp.isChecked()) {
						result[3] = "1";
					}else {
						result[3] = "0";
					}
				}
			});
		}

		// =============== Bottom 2 ===============
		TextView title3 = (TextView) layout_2.findViewById(R.id.title2);
		// The second section is built for every product code, so indices 4 to 7 must always exist.
		title3.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
		UICalculator.setAutoText(title3, messageProperties.getProperty("ACTIVE_BACK_TITLE_TWO"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
		RadioGroup group3 = (RadioGroup) layout_2.findViewById(R.id.rgroup3);
		group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// As in the first section, 0 and 1 are the ids set on deal_notify_on and
				// deal_notify_off below.
				switch (checkedId) {
				case 0:

					result[4] = "1";
					break;

				case 1:

					result[4] = Disabled;
					break;
				}
			}
		});

		RadioButton ro3_1 = (RadioButton) layout_2.findViewById(R.id.deal_notify_on);
		ro3_1.setId(0);
		UICalculator.setAutoText(ro3_1, messageProperties.getProperty("ACTIVE_BACK_ON"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
		RadioButton ro3_2 = (RadioButton) layout_2.findViewById(R.id.deal_notify_off);
		ro3_2.setId(1);
		UICalculator.setAutoText(ro3_2, messageProperties.getProperty("ACTIVE_BACK_OFF"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

		// Because group3's listener is registered first, this initial check also writes result[4]
		// back to itself.
		if (result[4].equals("1")) {
			ro3_1.setChecked(true);
		} else {
			ro3_2.setChecked(true);
		}

		TextView subTitle2 = (TextView) layout_2.findViewById(R.id.subTitle2);
		UICalculator.setAutoText(subTitle2, messageProperties.getProperty("ACTIVE_BACK_DEAL"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

		RadioGroup group4 = (RadioGroup) layout_2.findViewById(R.id.rgroup4);
		group4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case 0:

					// Turning this on shows the second check-box row and keeps flags 6 and 7 as
					// they are.
					result[5] = "1";
					
					Message msg = Message.obtain();
					msg.what = SHOW_HIDE_CHECK_BOX_TWO_LAYOUT;
					msg.arg1 = 0;
					handler.sendMessage(msg);
					
					break;

				case 1:

					// Turning this off clears flags 5 to 7 together, and the handler then unchecks
					// both boxes in the second row.
					result[5] = Disabled;
					result[6] = Disabled;
					result[7] = Disabled;
					
					msg = Message.obtain();
					msg.what = SHOW_HIDE_CHECK_BOX_TWO_LAYOUT;
					msg.arg1 = 1;
					handler.sendMessage(msg);
					
					break;
				}
			}
		});

		RadioButton ro4_1 = (RadioButton) layout_2.findViewById(R.id.deal_extend_notify_on);
		ro4_1.setId(0);
		UICalculator.setAutoText(ro4_1, messageProperties.getProperty("ACTIVE_BACK_ON"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 16),
				SkinUtility.getColor(SkinKey.Z06));
		RadioButton ro4_2 = (RadioButton) layout_2.findViewById(R.id.deal_extend_notify_off);
		ro4_2.setId(1);
		UICalculator.setAutoText(ro4_2, messageProperties.getProperty("ACTIVE_BACK_OFF"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 16),
				SkinUtility.getColor(SkinKey.Z06));

		checkboxLayoutTwo = (LinearLayout) layout_2.findViewById(R.id.deal_extend_notift_checkbox_layout);
		
		// The row starts visible only when result[5] is "1", mirroring the first section.
		if (result[5].equals("1")) {
			
			ro4_1.setChecked(true);
			checkboxLayoutTwo.setVisibility(View.VISIBLE);
		} else {
			ro4_2.setChecked(true);
			checkboxLayoutTwo.setVisibility(View.GONE);
		}

		TextView subTitle3 = (TextView) layout_2.findViewById(R.id.deal_extend_notift_checkbox_title);
		UICalculator.setAutoText(subTitle3, messageProperties.getProperty("ACTIVE_BACK_ACTION"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16),
				SkinUtility.getColor(SkinKey.Z06));

		checkBoxTwoMusic = (CheckBox) layout_2.findViewById(R.id.deal_music_checkbox);
		// This click listener is registered before the setChecked call below, but setChecked does
		// not trigger it, so result[6] keeps its loaded value.
		checkBoxTwoMusic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckBox temp = (CheckBox) v;

				if (temp.isChecked()) {

					result[6] = "1";
				} else {
					result[6] = Disabled;
				}
			}
		});
		UICalculator.setAutoText(checkBoxTwoMusic, messageProperties.getProperty("ACTIVE_BACK_MUSIC"), (int) (UICalculator.getWidth(activity) / 4), (int) UICalculator.getRatioWidth(activity, 16),
				SkinUtility.getColor(SkinKey.Z06));

		// The box's starting state comes from the loaded flag.
		if (result[6].equals("1")) {
			checkBoxTwoMusic.setChecked(true);
		} else {
			checkBoxTwoMusic.setChecked(false);
		}

		checkBoxTwoVibrate = (CheckBox) layout_2.findViewById(R.id.deal_vibrate_checkbox);
		checkBoxTwoVibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CheckBox temp = (CheckBox) v;

				// A tap stores the new checked state in result[7].
				if (temp.isChecked()) {
					result[7] = "1";
				} else {
					result[7] = Disabled;
				}
			}
		});
		UICalculator.setAutoText(checkBoxTwoVibrate, messageProperties.getProperty("ACTIVE_BACK_VIBRATE"), (int) (UICalculator.getWidth(activity) / 4), (int) UICalculator.getRatioWidth(activity, 16),
				SkinUtility.getColor(SkinKey.Z06));

		if (result[7].equals("1")) {
			checkBoxTwoVibrate.setChecked(true);
		} else {
			checkBoxTwoVibrate.setChecked(false);
		}

		return layout_2;
	}

	/**
	 * Nothing is added to the bundle. After re-creation, onCreate rebuilds result from the stored
	 * string or the default, so edits that were not saved are not restored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Joins result the same way saveFlow does, so a later saveFlow with no edits finds the strings
	 * equal.
	 */
	private void saveSetting(boolean showToast) {

		int count = result.length;
		currnetSetting = new StringBuilder();

		for (int i = 0; i < count; i++) {
			if (i == count - 1) {
				currnetSetting.append(result[i]);
			} else {
				currnetSetting.append(result[i]).append(",");
			}
		}

		// The account object gets the array itself, not a copy, and is updated only when
		// TradeImpl.accInfo is not null.
		ITradeAccInfo accInfo = TradeImpl.accInfo;

		if (accInfo != null) {
			accInfo.setActionCallbackStatus1(result);
		}

		// Stores the bytes of the joined string under the product key that onCreate and saveFlow
		// read.
		DBUtility.saveDataToSQLlite(activity, CommonInfo.prodID + "action", currnetSetting.toString().getBytes());

		if (showToast) {
			ToastUtility.showMessage(activity, messageProperties.getProperty("ACTIVE_BACK_SAVE_SUCCESS"));
		}
	}

	/**
	 * Subclasses build the action bar here. It runs after actionBarView is inflated and must
	 * assign backButton.
	 */
	protected abstract void initActionBar();
}
