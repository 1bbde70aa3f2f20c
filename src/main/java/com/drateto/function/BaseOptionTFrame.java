/*
 * Shows an option chain as a mirrored table: each row is one exercise price, with call quote
 * columns on the left, the price in the middle and put columns on the right. queryOptEx requests
 * the chain for the selected product and month, and its callback parses it into optionData. It
 * then registers the target and option codes for push and adds pushOptEx as an observer, and
 * updateHandler rebuilds CustomAdapter. Pushed quotes are diffed column by column and sent through
 * updateHandler to two animation handlers that redraw the changed rows in 250 ms steps. Swipes and
 * flings over either side scroll the call and put panels in opposite directions, and portrait and
 * landscape rebuild the titles, scrollers and controls with different column widths. Subclasses
 * supply the colours, header heights, action bar and month text through the abstract hooks.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.OptionTFrameRowView;
import com.drateto.widget.utility.DialogUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the fields that the handlers, the adapter and the push observer all read. They are meant
 * to run on the looper the handlers were created on. Subclasses provide the look through the
 * abstract methods below.
 */
public abstract class BaseOptionTFrame extends BaseFragment {
	private final String TAG = BaseOptionTFrame.class.getSimpleName();
	private static boolean DEBUG = false;
	/**
	 * Replaced by each successful queryOptEx reply and restored from saved state. It is read by
	 * the adapter, by every handler case and by the push observer, so it must never be null once
	 * onCreate has run.
	 */
	protected OptionData optionData;
	// 展開欄位
	private FinanceListExpanableListView expandableListView;
	/**
	 * Saved and restored together with mPositionCode. CustomAdapter.getGroup looks up
	 * mPositionCode under the group position written as a string.
	 */
	private Bundle mCodePosition;// 紀錄code對應的Position
	private Bundle mPositionCode;// 紀錄Position對應的code
	/**
	 * With ANIMATION_RANGE_TIME at 250, one push schedules frames at 0, 250, 500, 750, 1000 and
	 * 1250 ms, which is six frames, because scheduling stops once the offset reaches 1500.
	 */
	private final int TOTAL_ANIMATION_TIME = 1500;// 資料更新動畫完成時間
	/**
	 * Step between two animation frames, used as both the delay and the offset passed to the row
	 * view.
	 */
	private final int ANIMATION_RANGE_TIME = 250;// 資料更新一次動畫時間
	private final int FLASH_LINE_TIME = 800;// MainTarget底線停留時間
	private int UP_DN_BTN_SIZE = 0;// 橫式更改上下檔按鈕大小
	private int FLASH_LINE_COLOR;// MainTarget底線顏色
	private int FLASH_LINE_HEIGHT = 3;// MainTarget底線高
	// 橫式標題
	protected TextView horizentalSubTitle;// 一檔 2367 -0.67(-3.005%)
	protected DratetoButton changeMonthBtn;// 切換月份按鈕
	protected ImageButton horizentalRotateBtn;// 旋轉按鈕
	protected DratetoButton horizentalUpBtn;// 橫式向上按鈕
	protected DratetoButton horizentalDnBtn;// 橫式向下按鈕
	protected View verticalUpBtn;// 直式向上按鈕
	protected View verticalDnBtn;// 直式向下按鈕
	/**
	 * Product ids from the "functionIDs" argument. optionProductsIndex selects one entry here and
	 * the matching entry in functionNames.
	 */
	protected ArrayList<String> functionIds;
	private ArrayList<String> functionNames;
	/**
	 * Keyed by option code. Each entry is a bundle mapping that same code to the latest animation
	 * offset in ms. A new empty entry replaces the old one on every push for that code.
	 */
	private Bundle updateTime;
	private Bundle updateFlag;
	/**
	 * The raw x of the last touch-down decides whether a swipe or fling drives the call side, the
	 * put side or nothing.
	 */
	private float touchDownX;// 滑動時按下的X座標
	private float touchUpX;// 滑動時放開的X座標
	protected TextView verticalSubTitle;// 一檔 2367 -0.67(-3.005%)
	private RelativeLayout verticalSubTilteMainLayout;
	private RelativeLayout horizentalSubTilteMainLayout;
	protected TextView verticalChangeMonthBtn;// 切換月份按鈕
	protected ImageButton verticalRotateBtn;// 旋轉按鈕
	protected View rootView;
	protected View actionBarView;
	/**
	 * Twelve localized column labels. Index i here matches columnLeftKey[i].
	 */
	private String[] columnTitle;// 標題文字
	private String[] columnLeftKey;// 標題key值
	/**
	 * columnLeftKey in reverse, so the put side mirrors the call side around the exercise price
	 * column.
	 */
	private String[] columnRightKey;// 標題key值
	/**
	 * Exercise prices from the last reply. Row i of the table shows dv[i].
	 */
	private String[] dv;// 履約價
	private int titleCount;// 標題文字總數
	/**
	 * Portrait column width is screen width / 5. For example, 1080 px gives 216, and 2 call + 1
	 * price + 2 put columns fill the width.
	 */
	private int verticalColumnWidth;// 直式每個Table欄寬度
	/**
	 * Recomputed in initScroller on every layout switch, as one seventh of the screen so that 3 +
	 * 1 + 3 columns fit in landscape.
	 */
	private int horizentalColumnWidth;// 橫式每個Table欄寬度
	private int columnHeight;// 每個Table欄高度
	protected DratetoDialog menuDialog;
	private int timePriceUpdnTextSize = 0;// 成交時間與價格文字大小
	private int columnTitleTextSize = 0;// Table欄位標題大小
	private int dataTextSize = 0;// 交集欄位資料文字大小
	private int rotateBtnSize = 0;// 旋轉按鈕大小
	private int horizentalBtnHeight = 0;// 橫式按鈕高度
	protected int buttonTextSize = 0;// 按鈕文字大小
	private int vertialBtnWidthHeight = 0;// 直式按鈕高度
	protected int subTitleTextSize = 0;// 直式一檔大小
	// Scroller左滑、右滑動畫Class
	private ScrollerCompat scrollerCompatLeft;
	/**
	 * Each scroller is shared between a title strip and the matching panel of every row, so a
	 * fling started on the title scroller moves the rows with it.
	 */
	private ScrollerCompat scrollerCompatRight;
	private ScrollerCompat scrollerCompatMain;
	private FinanceDataLayout titleLeft;// call 報價左固定欄位
	private FinanceDataLayout titleRight;// put 報價右固定欄位
	private CustomAdapter dataAdapter;
	private DecimalFormat df = null;
	protected String currentMonth = "";// 目前查詢月份
	private String targetName;
	private String marketType;
	private STKItem stkItem;// 更新資訊
	/**
	 * The exercise price nearest the target's price, or "-1" when none was matched.
	 */
	private String currentDV;// 平準價位
	/**
	 * Row index of currentDV. The adapter colours that row's price with setDVTextColor.
	 */
	private int currentDVPorision;// 平準價位位置
	protected int optionProductsIndex = 0;
	/**
	 * How many columns each side can scroll past. This is titleCount - 2 (10) in portrait, where 2
	 * columns show per side, and titleCount - 3 (9) in landscape, where 3 show.
	 */
	private int scrollerMaxColumn = 0;// 手動移動限制columne

	// 左、右固定欄位資料
	private TextView time;// 時間欄位
	private TextView upDnPrice;// 漲跌點
	private TextView price;// 最新成交價格欄位
	private LinearLayout right_actionbar_layout;

	protected boolean isOsf = false;
	/**
	 * Number of call/put pairs, which is half the option list size. total is twice this.
	 */
	private int count = 0;
	private int total = 0;
	// 判斷call/put Scrolling狀態
	private int scrollXPos = 0;
	protected String[] monthNames;
	protected boolean isPortrait = true;
	/**
	 * Set by the push observer when a pushed item matched. updateTimePriceUpDn flashes its
	 * underlines only while this is true.
	 */
	private boolean isPush = false;
	// 動畫更新時間
	private int animationCallTime = 0;
	private int animationPutTime = 0;
	/**
	 * Set in pushAlarm when a call or put column changed, and cleared once HANDLER_PUSH_DATA has
	 * scheduled the animation.
	 */
	private boolean isUpdateCallPushData;
	private boolean isUpdatePutPushData;
	/**
	 * The row scrolled to the top after the adapter is rebuilt, so that the row nearest the target
	 * price shows a little below the top.
	 */
	private int priceBalancePosition = 0;// 台平價

	/**
	 * Message codes for updateHandler. The animation handlers reuse the value 0 for their own
	 * code, which does not clash because each handler reads only its own queue.
	 */
	private final int HANDLER_CHANGE_TITLE = 0;
	private final int HANDLER_CALL_BACK_OPTEX = 2;
	private final int SET_ADTAPTER = 3;
	private final int HANDLER_ROTATE = 4;
	private final int HANDLER_PUSH_DATA = 5;
	private final int HANDLER_UPDATE_TARGER = 6;
	/**
	 * Every change that a network reply or push makes to the views goes through this handler, so
	 * the views are touched on its looper.
	 */
	protected Handler updateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Once the fragment is detached, messages are dropped unhandled instead of reaching
			// views that may be gone.
			if(!isAdded()) {
				return false;
			}
			switch (msg.what) {
				// Refreshes the month text and the portrait sub title, then re-enables the buttons
				// through switchBtnStatus. The progress dialog is shown and dismissed within the
				// same call.
				case HANDLER_CHANGE_TITLE:
					host.showProgressDialog();
					setVerticalSelectMonthText(functionNames.get(optionProductsIndex), currentMonth, isPortrait);
					UICalculator.setAutoText(
							verticalSubTitle,
							String.format("%s%s", targetName,
									"(" + optionData.getTarget().code + ")"),
							(int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)),
							subTitleTextSize, Color.YELLOW);
					showSpinerIco();
					if (DEBUG)Log.d(TAG, "HANDLER_CALL_BACK_OPTEX optionProductsIndex=" + optionProductsIndex);
					switchBtnStatus(optionProductsIndex);
					host.dismissProgressDialog();
					break;
				// Runs after a successful chain reply. It shows the before-match label, sized to
				// one column, when the product status bit was set, and refreshes the month text
				// and sub title for the current orientation. It then updates the target line and
				// chains to SET_ADTAPTER.
				case HANDLER_CALL_BACK_OPTEX:
					if (optionData.beforeMatch) {
						TextView beforeMatchText = ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice));
						UICalculator.setAutoText(beforeMatchText, messageProperties.getProperty("BEFORE_MATCH"),
								isPortrait?verticalColumnWidth:horizentalColumnWidth,
								UICalculator.getRatioWidth(activity, 16),
								Color.WHITE);
						beforeMatchText.getLayoutParams().width = isPortrait?verticalColumnWidth:horizentalColumnWidth;
						beforeMatchText.setVisibility(View.VISIBLE);
					} else {
						((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
					}
					// A failure while refreshing the titles is swallowed so that the target line
					// and the table are still rebuilt.
					try {
						setVerticalSelectMonthText(functionNames.get(optionProductsIndex), currentMonth, isPortrait);
						UICalculator.setAutoText(
								isPortrait ? verticalSubTitle : horizentalSubTitle,
								String.format("%s%s", targetName,
										"(" + optionData.getTarget().code + ")"),
								(int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)),
								subTitleTextSize, Color.YELLOW);
						showSpinerIco();
					} catch (Exception e) {
					}
					updateTimePriceUpDn(optionData.getTarget());
					// Sent as a separate message, so the label and title changes above are applied
					// before the list is rebuilt.
					updateHandler.sendEmptyMessage(SET_ADTAPTER);
					break;
				// Builds a fresh adapter, so every row is inflated with the current column widths
				// and the current call/put codes.
				case SET_ADTAPTER:
					if (DEBUG) Log.d(TAG, "SET_ADTAPTER");
					dataAdapter = new CustomAdapter();
					rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
					expandableListView.setAdapter(dataAdapter);
					// Rest position of the titles. With 12 columns in portrait, titleLeft moves to
					// 10 column widths and shows columns 10 and 11, while titleRight at 0 shows
					// its first two, which are the same two keys reversed. Both sides therefore
					// show the deal and change columns next to the price.
					titleLeft.scrollTo((isPortrait?verticalColumnWidth:horizentalColumnWidth) * scrollerMaxColumn, 0);
					titleRight.scrollTo(0, 0);
					scrollXPos = 0;
					dataAdapter.notifyDataSetChanged();
					// findBalancePrice must run before the post below, because the post reads
					// priceBalancePosition.
					findBalancePrice();
					// Posted so the selection is applied after the list has laid out with the new
					// adapter.
					expandableListView.post(new Runnable() {
						public void run() {
							expandableListView.setSelectionFromTop(priceBalancePosition, 0);
							if (DEBUG) Log.d(TAG, "HANDLER_CALL_BACK_OPTEX optionProductsIndex=" + optionProductsIndex);
							switchBtnStatus(optionProductsIndex);
						}
					});
					// The dialog shown by queryOptEx or HANDLER_ROTATE is dismissed here.
					host.dismissProgressDialog();
					break;
				// Runs after a layout switch, which has already hidden the list. It sets the
				// bottom menu (enabled only in portrait), the month and sub title texts and the
				// price column width, then rebuilds the adapter the same way as SET_ADTAPTER.
				case HANDLER_ROTATE:
					host.showProgressDialog();
					if (isPortrait) {
						host.setBottomMenuEnable(true);
					} else {
						host.setBottomMenuEnable(false);
					}
					// In landscape the month button shows product name + month + the MONTH_NAME
					// text, within one sixth of the screen width.
					if (!isPortrait) {
						UICalculator.setAutoText(
								changeMonthBtn,
								String.format("%s%s%s",
										functionNames.get(optionProductsIndex), currentMonth,
										messageProperties.getProperty("MONTH_NAME")),
								(int) (UICalculator.getWidth(activity) / 6),
								buttonTextSize, Color.WHITE);
					} else {
						setVerticalSelectMonthText(functionNames.get(optionProductsIndex), currentMonth, isPortrait);
					}
					// The before-match label must follow the new column width of this orientation.
					if (isPortrait) {
						((TextView) rootView.findViewById(R.id.option_t_frame_dvprice))
								.getLayoutParams().width = verticalColumnWidth;
					} else {
						rootView.findViewById(R.id.option_t_frame_dvprice)
								.getLayoutParams().width = horizentalColumnWidth;
					}
					UICalculator.setAutoText(
							isPortrait ? verticalSubTitle : horizentalSubTitle,
							String.format("%s%s", targetName,
									"(" + optionData.getTarget().code + ")"),
							(int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)),
							subTitleTextSize, Color.YELLOW);
					showSpinerIco();
					updateTimePriceUpDn(optionData.getTarget());
					titleLeft.scrollTo((isPortrait?verticalColumnWidth:horizentalColumnWidth) * scrollerMaxColumn, 0);
					titleRight.scrollTo(0, 0);
					scrollXPos = 0;
					// A new adapter is needed because the rows cache widths, scrollers and the
					// left and right column offsets when they are inflated.
					dataAdapter = new CustomAdapter();
					rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
					expandableListView.setAdapter(dataAdapter);
					dataAdapter.notifyDataSetChanged();
					findBalancePrice();
					expandableListView.post(new Runnable() {
						public void run() {
							expandableListView.setSelectionFromTop(priceBalancePosition, 0);
							switchBtnStatus(optionProductsIndex);
						}
					});
					host.dismissProgressDialog();
					break;
				// msg.obj holds the pushed option code and msg.getData() holds the changed column
				// keys. Row views are tagged with their code in getGroupView, so only rows
				// currently on screen are found. Off-screen rows pick up the new data when they
				// are next bound.
				case HANDLER_PUSH_DATA:
					String code = "";
					// A missing code leaves the string empty, and the row update is skipped while
					// the before-match label below is still refreshed.
					if (msg.obj != null) {
						code = msg.obj.toString();
					}
					if(!code.equals("")) {
						// update Call or Put
						Bundle updateKey = msg.getData();
						// A code is treated as a call when the call lookup gives a position of 0
						// or more, otherwise as a put when the put lookup does.
						OptionTFrameRowView dataView;
						if (optionData.getCallPositionByCode(code) >= 0) {
							dataView = (OptionTFrameRowView) expandableListView.findViewWithTag(code);
							if (dataView != null) {
								// Resets the call offset and stores a new empty time bundle for
								// this code, which the animation frames fill as they arrive.
								animationCallTime = 0;
								Bundle animationCallTimeTemp = new Bundle();
								updateTime.putBundle(code, animationCallTimeTemp);
								// updateKey does not change inside the loop, so a non-empty key
								// set always schedules six frames (0 to 1250 ms) and an empty or
								// null set schedules none. Each pass gives the row the same item
								// and keys, and queues a frame whose arg1 is the delay.
								while (updateKey != null && updateKey.size() > 0 && animationCallTime < TOTAL_ANIMATION_TIME) {
									dataView.setStkItem(optionData.getOptionById(code));
									if (DEBUG) Log.d(TAG, "call set update key==" + updateKey);
									dataView.setUpdateColumnKey(updateKey);
									Message callUpdate = Message.obtain();
									callUpdate.what = HANDLER_CALL_PUSH_ANIMATION;
									callUpdate.obj = dataView;
									callUpdate.arg1 = animationCallTime;
									callAnimationHandler.sendMessageDelayed(callUpdate, animationCallTime);
									animationCallTime += ANIMATION_RANGE_TIME;
								}
							}
							// Cleared even when the row is off screen, because the data is already
							// merged into optionData.
							isUpdateCallPushData = false;
						} else if (optionData.getPutPositionByCode(code) >= 0) {
							dataView = (OptionTFrameRowView) expandableListView.findViewWithTag(code);
							if (dataView != null) {
								animationPutTime = 0;
								Bundle animationPutTimeTemp = new Bundle();
								updateTime.putBundle(code, animationPutTimeTemp);
								while (updateKey != null && updateKey.size() > 0
										&& animationPutTime < TOTAL_ANIMATION_TIME) {
									dataView.setStkItem(optionData.getOptionById(code));
									if (DEBUG) Log.d(TAG, "put set update key==" + updateKey);
									dataView.setUpdateColumnKey(updateKey);
									Message putUpdate = Message.obtain();
									putUpdate.what = HANDLER_PUT_PUSH_ANIMATION;
									putUpdate.obj = dataView;
									putUpdate.arg1 = animationPutTime;
									putAnimationHandler.sendMessageDelayed(putUpdate, animationPutTime);
									animationPutTime += ANIMATION_RANGE_TIME;
								}
							}
							isUpdatePutPushData = false;
						}
					}
					// beforeMatch can change on each push through the product status bit, so the
					// label is re-evaluated every time.
					if (optionData.beforeMatch) {
						// Reloads the message table if it is not loaded yet, before its
						// BEFORE_MATCH text is read.
						if (messageProperties == null) {
							messageProperties = CommonUtility.getMessageProperties(activity);
						}
						TextView beforeMatchText = ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice));
						UICalculator.setAutoText(beforeMatchText, messageProperties.getProperty("BEFORE_MATCH"),
								isPortrait?verticalColumnWidth:horizentalColumnWidth,
								UICalculator.getRatioWidth(activity, 16),
								Color.WHITE);
						beforeMatchText.setVisibility(View.VISIBLE);
					} else {
						((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
					}
					break;
				// A target push only changes the time, price and change line above the table.
				case HANDLER_UPDATE_TARGER:
					updateTimePriceUpDn(optionData.getTarget());
					break;
				// Returning false for unknown codes leaves them to any other handling of the
				// message.
				default:
					return false;
			}
			return true;
		}
	});
	/**
	 * Message code for a call-side animation frame.
	 */
	private final int HANDLER_CALL_PUSH_ANIMATION = 0;
	/**
	 * Each frame writes its offset into updateTime under the row's code, hands that bundle to the
	 * row view and invalidates it, so the row redraws for that step.
	 */
	protected Handler callAnimationHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_CALL_PUSH_ANIMATION:
					OptionTFrameRowView callDataView = (OptionTFrameRowView) msg.obj;
					// Records the offset of the frame being delivered, which by this point is no
					// longer used for scheduling.
					animationCallTime = msg.arg1;
					if (callDataView != null) {
						// Bundle.getBundle returns null when the code has no entry, and the catch
						// stops a frame for such a row from ending the callback.
						try {
							updateTime.getBundle(callDataView.getTag().toString()).putInt(
									callDataView.getTag().toString(), animationCallTime);
							callDataView.setUpdateTime(updateTime.getBundle(callDataView.getTag().toString()));
							callDataView.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					return false;
			}
			return true;
		}
	});
	/**
	 * Message code for a put-side animation frame.
	 */
	private final int HANDLER_PUT_PUSH_ANIMATION = 0;
	/**
	 * Same frame handling as callAnimationHandler, for put rows.
	 */
	protected Handler putAnimationHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_PUT_PUSH_ANIMATION:
					OptionTFrameRowView putDataView = (OptionTFrameRowView) msg.obj;
					animationPutTime = msg.arg1;
					if (putDataView != null) {
						try {
							updateTime.getBundle(putDataView.getTag().toString()).putInt(
									putDataView.getTag().toString(), animationPutTime);
							putDataView.setUpdateTime(updateTime.getBundle(putDataView.getTag().toString()));
							putDataView.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					return false;
			}
			return true;
		}
	});
	/**
	 * When true, queryOptEx prefixes the product id with "*". The month dialog sets it from the
	 * ALL_NAME text, and the up and down buttons clear it.
	 */
	protected boolean isAllMonth = false;

	public BaseOptionTFrame() {
	}

	/**
	 * Sizes the shared row layouts, reads the arguments, restores or creates the state, and
	 * computes the column keys and pixel sizes. This must happen before onCreateView, which reads
	 * all of them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG)Log.d(TAG, "onCreate");
		// Static sizing for the row and data layouts, done before any of them is inflated.
		FinanceRowLayout.calcSize(activity, UICalculator.getWidth(activity), UICalculator.getHeight(activity));
		FinanceDataLayout.calcSize(activity, UICalculator.getWidth(activity), UICalculator.getHeight(activity));
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		// Product ids and names always come from the arguments, even when saved state is present.
		functionIds = arguments.getStringArrayList("functionIDs");
		functionNames = arguments.getStringArrayList("functionNames");
		isOsf = arguments.getBoolean("isOSF", false);
		// Restores what onSaveInstanceState wrote, using the same keys, including "inMonth" for
		// the month.
		if (savedInstanceState != null) {
			mCodePosition = savedInstanceState.getBundle("mCodePosition");
			mPositionCode = savedInstanceState.getBundle("mPositionCode");
			currentMonth = savedInstanceState.getString("inMonth");
			optionProductsIndex = savedInstanceState.getInt("optionProductsIndex");
			isPortrait = savedInstanceState.getBoolean("isPortrait");
			optionData = savedInstanceState.getParcelable("optionData");
			// dv is not saved separately. It is rebuilt from the restored optionData, or left
			// null.
			dv = optionData != null ? optionData.getExercisePriceList() : null;
			stkItem = savedInstanceState.getParcelable("stkItem");
			updateTime = savedInstanceState.getBundle("updateTime");
			updateFlag = savedInstanceState.getBundle("updateFlag");
		} else {
			// On a first start the position maps and animation bundles start empty and the month
			// is empty.
			mCodePosition = new Bundle();
			mPositionCode = new Bundle();
			currentMonth = "";
			// The "selected" argument picks the first product to query.
			optionProductsIndex = arguments.getInt("selected");
			isPortrait = true;
			optionData = new OptionData();
			stkItem = new STKItem();
			updateTime = new Bundle();
			updateFlag = new Bundle();
		}
		// Always two decimals. For example, 5.5 is formatted as "5.50" and -0.667 as "-0.67".
		df = new DecimalFormat("#0.00");
		// Labels come from the message table in the same order as columnLeftKey, so index i names
		// the same field in both arrays.
		columnTitle = new String[] {
				messageProperties.getProperty("DATE"),
				messageProperties.getProperty("YCLOSE"),
				messageProperties.getProperty("OPEN"),
				messageProperties.getProperty("LOW"),
				messageProperties.getProperty("HI"),
				messageProperties.getProperty("VOLUME"),
				messageProperties.getProperty("STARTDAY"),
				messageProperties.getProperty("SELL"),
				messageProperties.getProperty("BUY"),
				messageProperties.getProperty("RANGE"),
				messageProperties.getProperty("UPDN_PRICE"),
				messageProperties.getProperty("DEAL") };
		// These keys are used to read fields from STKItem through STKItemUtility, both for drawing
		// and for diffing pushes.
		columnLeftKey = new String[] { "DATE", "YCLOSE", "OPEN", "LOW",
				"HI", "VOLUME", "STARTDAY", "SELL",
				"BUY", "RANGE", "UPDN_PRICE", "DEAL" };
		titleCount = columnTitle.length;
		// Mirror copy: columnRightKey[0] is "DEAL" and columnRightKey[11] is "DATE".
		columnRightKey = new String[titleCount];
		for (int i = 0, j = columnRightKey.length-1; i < columnRightKey.length; i++, j--) {
			columnRightKey[i] = columnLeftKey[j];
		}
		if (DEBUG)Log.d(TAG, "width="+UICalculator.getWidth(activity)+":hight="+UICalculator.getHeight(activity));
		// Only the portrait width is fixed here. initScroller recomputes the landscape width on
		// each layout switch.
		verticalColumnWidth = (int) (UICalculator.getWidth(activity) / 5);
		// All sizes are scaled through UICalculator.getRatioWidth, so they follow the screen
		// width.
		columnHeight = (int) UICalculator.getRatioWidth(activity, 32);
		timePriceUpdnTextSize = (int) UICalculator.getRatioWidth(activity, 18);
		columnTitleTextSize = (int) UICalculator.getRatioWidth(activity, 18);
		dataTextSize = (int) UICalculator.getRatioWidth(activity, 18);
		subTitleTextSize = (int) UICalculator.getRatioWidth(activity, 18);
		rotateBtnSize = (int) UICalculator.getRatioWidth(activity, 12);
		vertialBtnWidthHeight = (int) UICalculator.getRatioWidth(activity, 24);
		UP_DN_BTN_SIZE = (int) UICalculator.getRatioWidth(activity, 36);
		horizentalBtnHeight = (int) UICalculator.getRatioWidth(activity, 24);
		buttonTextSize = (int) UICalculator.getRatioWidth(activity, 12);
		// The flash underline colour comes from the current skin.
		FLASH_LINE_COLOR = SkinUtility.getColor(SkinKey.Z16);
	}

	/**
	 * Inflates the action bar and the table, lays out the controls for the current orientation,
	 * and sizes the headers and underlines. It then sets up the scrollers, the titles and the
	 * swipe listener, and queues SET_ADTAPTER. The navigation buttons start disabled until the
	 * handler re-enables them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The flag is set before the base class runs its own onCreateView.
		isViewCreated = true;
		super.onCreateView(inflater, container, savedInstanceState);
		if (DEBUG)Log.d(TAG, "onCreateView");
		host.setBottomMenuEnable(true);
		// Multiple-window mode uses the plain action bar layout instead of the option-specific
		// one.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionBarView = inflater.inflate(
					R.layout.actionbar_normal, container, false);
		} else {
			actionBarView = inflater.inflate(
					R.layout.actionbar_option_t_frame, container, false);
		}
		rootView = inflater.inflate(R.layout.fragment_option_t_frame_v2,
				container, false);
		Utility.hiddenKeyboard(activity, rootView);
		verticalSubTilteMainLayout = (RelativeLayout) rootView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout);// 預設一檔大小
		horizentalSubTilteMainLayout = (RelativeLayout) rootView.findViewById(R.id.option_t_frame_horizental_sub_title_main_layout);// 橫式一檔大小
		// scrollerMaxColumn must be set before initScroller and createColumnTitle, because both
		// scroll titleLeft by it.
		if (isPortrait) {
			scrollerMaxColumn = titleCount - 2;
			verticalLayout();
		} else {
			scrollerMaxColumn = titleCount - 3;
			horizentalLayout();
		}
		// The subclass decides how tall the call/put header row is.
		rootView.findViewById(R.id.option_t_frame_call_put_layout)
				.getLayoutParams().height = setCallPutHeight();
		// Each header label gets one column of width.
		UICalculator.setAutoText(((TextView) rootView
				.findViewById(R.id.option_t_frame_call)), messageProperties
				.getProperty("OPTION_CALL"), isPortrait?verticalColumnWidth:horizentalColumnWidth,
				UICalculator.getRatioWidth(activity, 16), Color.WHITE);
		UICalculator.setAutoText(((TextView) rootView
				.findViewById(R.id.option_t_frame_put)), messageProperties
				.getProperty("OPTION_PUT"), isPortrait?verticalColumnWidth:horizentalColumnWidth,
				UICalculator.getRatioWidth(activity, 16), Color.WHITE);
		UICalculator.setAutoText(((TextView) rootView
				.findViewById(R.id.option_t_frame_title_time)), messageProperties
				.getProperty("OPTION_TIME"), isPortrait?verticalColumnWidth:horizentalColumnWidth,
				UICalculator.getRatioWidth(activity, 16), Color.WHITE);
		UICalculator.setAutoText(((TextView) rootView
				.findViewById(R.id.option_t_frame_title_price)), messageProperties
				.getProperty("OPTION_PRICE"), isPortrait?verticalColumnWidth:horizentalColumnWidth,
				UICalculator.getRatioWidth(activity, 16), Color.WHITE);
		// Target time, price and change values, rewritten by updateTimePriceUpDn.
		time = (TextView) rootView
				.findViewById(R.id.option_t_frame_title_time_val);
		// Underlines start hidden at a quarter of the screen width. A flash resizes each one to
		// its text's width.
		rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(R.id.option_t_frame_title_time_val_under_line)
				.setBackgroundColor(FLASH_LINE_COLOR);
		rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).
				getLayoutParams().width = (int)UICalculator.getWidth(activity) / 4;
		rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).
				getLayoutParams().height = FLASH_LINE_HEIGHT;
		price = (TextView) rootView
				.findViewById(R.id.option_t_frame_title_price_val);
		rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).
				setBackgroundColor(FLASH_LINE_COLOR);
		rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).
				getLayoutParams().width = (int)UICalculator.getWidth(activity) / 4;
		rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).
				getLayoutParams().height = FLASH_LINE_HEIGHT;
		upDnPrice = (TextView) rootView
				.findViewById(R.id.option_t_frame_up_dn_price_val);
		rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).
				setVisibility(View.GONE);
		rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).
				setBackgroundColor(FLASH_LINE_COLOR);
		rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).
				getLayoutParams().width = (int)UICalculator.getWidth(activity) / 4;
		rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).
				getLayoutParams().height = FLASH_LINE_HEIGHT;
		// initScroller has to run first because it looks up titleLeft and titleRight and computes
		// the landscape column width that createColumnTitle uses.
		initScroller();
		createColumnTitle();
		expandableListView = (FinanceListExpanableListView) rootView
				.findViewById(R.id.option_t_frame_expanablelistview);
		// A swipe moves the title strips and all visible row panels. Rows bound later are aligned
		// in getGroupView through scrollXPos.
		expandableListView
				.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
					@Override
					public void onSliding(int moveDistanceX) {
						if (DEBUG)Log.d(TAG, "moveDistanceX="+moveDistanceX);
						// Swipes are handled only when the touch started over a side panel. For
						// example, in portrait at 1080 px with 216 px columns, x ≤ 432 drives the
						// call side, x ≥ 648 drives the put side, and the middle is ignored.
						if (touchDownX > (isPortrait ? verticalColumnWidth * 2
								: horizentalColumnWidth * 3)
								&& touchDownX < UICalculator.getWidth(activity)
										- (isPortrait ? verticalColumnWidth
												* 2 : horizentalColumnWidth * 3)) {
							return;
						}
						// 控制Scroller
						int deltaX = 0;
						// The call side inverts the distance, so a drag in the same direction on
						// either side reveals columns in mirrored order.
						if (touchDownX <= (isPortrait ? verticalColumnWidth * 2
								: horizentalColumnWidth * 3)) {
							deltaX = -moveDistanceX;
						} else if (touchDownX >= UICalculator.getWidth(activity)
								- (isPortrait ? verticalColumnWidth * 2
										: horizentalColumnWidth * 3)) {
							deltaX = moveDistanceX;
						}
						/**
						 * 如果已經向右滑到底，就不在往右滑了
						 */
						if (titleRight.getScrollX() <= 0
								&& (deltaX < 0)) {
							// getChildAt covers only attached rows. Rows without a right data
							// panel are skipped.
							for (int i = 0; i < expandableListView
									.getChildCount(); i++) {
								if (expandableListView.getChildAt(i).findViewById(
										R.id.list_item_option_t_right_column_data) != null) {
									expandableListView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_right_column_data)
											.scrollTo(0, 0);
									expandableListView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_left_column_data)
											.scrollTo(0, 0);
								}
							}
							titleLeft.scrollTo((isPortrait?verticalColumnWidth:horizentalColumnWidth)
									* scrollerMaxColumn, 0);
							titleRight.scrollTo(0, 0);
							scrollXPos = 0;
						} else if ((titleRight.getScrollX() > (isPortrait?verticalColumnWidth:horizentalColumnWidth) * scrollerMaxColumn)
								&& deltaX > 0) {
							for (int i = 0; i < expandableListView
									.getChildCount(); i++) {
								if (expandableListView.getChildAt(i).findViewById(
										R.id.list_item_option_t_right_column_data) != null) {
									expandableListView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_right_column_data)
											.scrollTo(
													(isPortrait?verticalColumnWidth:horizentalColumnWidth)
															* scrollerMaxColumn, 0);
									expandableListView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_left_column_data)
											.scrollTo(
													-(isPortrait?verticalColumnWidth:horizentalColumnWidth)
															* scrollerMaxColumn, 0);
								}
							}
							titleLeft.scrollTo(0, 0);
							titleRight.scrollTo((isPortrait?verticalColumnWidth:horizentalColumnWidth)
									* scrollerMaxColumn, 0);
							scrollXPos = (isPortrait?verticalColumnWidth:horizentalColumnWidth)
									* scrollerMaxColumn;
						} else {
							for (int i = 0; i < expandableListView
									.getChildCount(); i++) {
								if (expandableListView.getChildAt(i).findViewById(
										R.id.list_item_option_t_right_column_data) != null) {
									expandableListView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_right_column_data)
											.scrollBy(deltaX, 0);
									expandableListView
											.getChildAt(i)
											.findViewById(
													R.id.list_item_option_t_left_column_data)
											.scrollBy(-deltaX, 0);
								}
							}
							titleLeft.scrollBy(-deltaX, 0);
							titleRight.scrollBy(deltaX, 0);
							scrollXPos += deltaX;
						}
						if (DEBUG)Log.d(TAG, "onSliding scrollXPos=" + scrollXPos);
					}

					// A fling starts both title scrollers with opposite velocities, clamped to
					// scrollerMaxColumn column widths. Because the row panels share these
					// scrollers, they follow the same motion.
					@Override
					public void onFling(int firstVisibleItem,
										int visibleItemCount, int velocityX, int velocityY,
										int minX, int maxX, int minY, int maxY, int scrollX, int scrollY) {
						// The same side zones as in onSliding. A fling that started over the
						// middle column is ignored.
						if (touchDownX <= (isPortrait ? verticalColumnWidth * 2
								: horizentalColumnWidth * 3)) {
							if (DEBUG)Log.d(TAG, "fling 左邊=="+titleLeft.getScrollX()+"=="+titleRight.getScrollX());
							scrollerCompatRight.fling(
									titleRight.getScrollX(),visibleItemCount,
									-velocityX, velocityY, minX,
									scrollerMaxColumn
											* (isPortrait?verticalColumnWidth:horizentalColumnWidth), minY,
									maxY, scrollX, scrollY);
							titleRight.invalidate();
							scrollerCompatLeft.fling(
									titleLeft.getScrollX(),visibleItemCount,
									velocityX, velocityY, minX,
									scrollerMaxColumn
											* (isPortrait?verticalColumnWidth:horizentalColumnWidth), minY,
									maxY, scrollX, scrollY);
							titleLeft.invalidate();
							// scrollXPos takes the final x of the scroller on the side that was
							// touched.
							scrollXPos = scrollerCompatLeft.getFinalX();
						} else if (touchDownX >= UICalculator.getWidth(activity)
								- (isPortrait ? verticalColumnWidth * 2
										: horizentalColumnWidth * 3)) {
							if (DEBUG)Log.d(TAG, "fling 右邊=="+titleLeft.getScrollX()+"=="+titleRight.getScrollX());
							scrollerCompatRight.fling(
									titleRight.getScrollX(),visibleItemCount,
									velocityX, velocityY, minX,
									scrollerMaxColumn
											* (isPortrait?verticalColumnWidth:horizentalColumnWidth), minY,
									maxY, scrollX, scrollY);
							titleRight.invalidate();
							scrollerCompatLeft.fling(
									titleLeft.getScrollX(),
									visibleItemCount, -velocityX, velocityY, minX,
									scrollerMaxColumn
											* (isPortrait?verticalColumnWidth:horizentalColumnWidth), minY,
									maxY, scrollX, scrollY);
							titleLeft.invalidate();
							if (DEBUG)Log.d(TAG, (scrollerMaxColumn
									* verticalColumnWidth)
									+ "===" + scrollX);
							scrollXPos = scrollerCompatRight.getFinalX();
						} else {
							return;
						}
						// Invalidating each visible row's panels makes them redraw while the
						// shared scrollers are running.
						for (int i = 0; i < expandableListView.getChildCount(); i++) {
							if (expandableListView
									.getChildAt(i)
									.findViewById(
											R.id.list_item_option_t_right_column_data) != null) {
								expandableListView
										.getChildAt(i)
										.findViewById(
												R.id.list_item_option_t_right_column_data)
										.invalidate();
								expandableListView
										.getChildAt(i)
										.findViewById(
												R.id.list_item_option_t_left_column_data)
										.invalidate();
							}
						}
						if (DEBUG)Log.d(TAG, "onFling scrollXPos=" + scrollXPos
								+ ":velocityX=" + velocityX);
					}

					@Override
					public void onOpenLeftMenu() {
					}

					@Override
					public void onTouchUp(float rawX, float rawY) {
						touchUpX = rawX;
					}

					// Only the touch-down position steers sliding and flinging.
					@Override
					public void onTouchDown(float rawX, float rawY) {
						touchDownX = rawX;
					}

					@Override
					public void onCloseLeftMenu() {
					}

					@Override
					public void onCloseHeader() {
					}

					@Override
					public void onPulling(int headerViewHeight, String lastClickTabText) {
					}

					@Override
					public void onRefreshing(int headerViewHeight, String lastClickTabText) {
					}

				});
		// Rows have no children, so the group indicator and expand listener are cleared.
		expandableListView.setGroupIndicator(null);
		expandableListView.setCacheColorHint(0);
		expandableListView.setOnGroupExpandListener(null);
		// Queued rather than run directly, so the adapter is set after onCreateView has returned
		// the view.
		updateHandler.sendEmptyMessage(SET_ADTAPTER);
		// The buttons stay disabled until switchBtnStatus runs after the list is set, so a tap
		// cannot start a second query while the first is loading.
		if (isPortrait) {
			verticalUpBtn.setEnabled(false);
			verticalUpBtn.setClickable(false);
			verticalDnBtn.setEnabled(false);
			verticalDnBtn.setClickable(false);
			verticalRotateBtn.setEnabled(false);
			verticalRotateBtn.setClickable(false);
			verticalChangeMonthBtn.setEnabled(false);
			verticalChangeMonthBtn.setClickable(false);
		} else {
			horizentalUpBtn.setEnabled(false);
			horizentalUpBtn.setClickable(false);
			horizentalDnBtn.setEnabled(false);
			horizentalDnBtn.setClickable(false);
			horizentalRotateBtn.setEnabled(false);
			horizentalRotateBtn.setClickable(false);
			changeMonthBtn.setEnabled(false);
			changeMonthBtn.setClickable(false);
		}
		if (isPortrait) {
			host.setBottomMenuEnable(true);
		} else {
			host.setBottomMenuEnable(false);
		}
		return rootView;
	}

	/**
	 * The action bar is visible only in portrait, because landscape uses its own title row.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isPortrait) {
			actionBar().show();
		} else {
			actionBar().hide();
		}
	}

	@Override
	public boolean isNeedChangeAddStockPage() {
		return true;
	}

	/**
	 * Request 101 adds every call and put of the loaded chain to a custom list. The names are
	 * built from the action bar title, the exercise price and "C" or "P"; for example, title "X"
	 * with price "100" gives "X100C" and "X100P".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 101) {// custom list
			// Without loaded exercise prices there is nothing to add, so a loading message is
			// shown instead.
			if (optionData != null && optionData.getExercisePriceList() != null && optionData.getExercisePriceList().length>0) {
				ArrayList<STKItem> items = new ArrayList<STKItem>();
				STKItem call;
				STKItem put;
				String rootName = getActionBarTitle().getText().toString();
				// Call and put code arrays are indexed in step with the exercise price list, which
				// gives one call and one put per price.
				for (int i = 0; i < optionData.getExercisePriceList().length; i++) {
					call = new STKItem();
					put = new STKItem();
					call.code = optionData.getCallCodes()[i];
					call.name = rootName
							+ optionData.getExercisePriceList()[i] + "C";
					call.marketType = optionData.getOptionById(call.code).marketType;
					items.add(call);
					put.code = optionData.getPutCodes()[i];
					put.name = rootName
							+ optionData.getExercisePriceList()[i] + "P";
					put.marketType = optionData.getOptionById(put.code ).marketType;
					items.add(put);
				}

				// The list is handed to the host as an "AddCustomList" event with the items under
				// "ItemSet".
				Bundle controlBundle = new Bundle();
				controlBundle.putString("FunctionType", "EventManager");
				controlBundle.putString("FunctionEvent", "AddCustomList");
				Bundle configBundle = new Bundle();
				configBundle.putParcelableArrayList("ItemSet", items);
				controlBundle.putBundle("Config", configBundle);
				host.doFunctionEvent(controlBundle);
			}else{
				ToastUtility.showMessage(activity, messageProperties
						.getProperty("DATA_LOADING_PLEASE_WAIT"));
			}
		}
		// The base class always sees the result too, whatever the request code.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * In portrait, Back stops the push feed, clears pending messages and leaves the screen. In
	 * landscape, Back only returns to portrait, through the same steps as the landscape rotate
	 * button. Back is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPortrait) {
				// Deregisters the same push channel that queryOptEx registered for this market.
				PublishTelegram.getInstance().deregister(isOsf ? "e" : "P");
				updateHandler.removeCallbacksAndMessages(null);
				callAnimationHandler.removeCallbacksAndMessages(null);
				putAnimationHandler.removeCallbacksAndMessages(null);
				activity.onBackPressed();
			} else {
				// isPortrait is flipped first, because initScroller, createColumnTitle and
				// verticalLayout all read it. The list stays hidden until HANDLER_ROTATE rebuilds
				// it.
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				scrollerMaxColumn = titleCount - 2;
				initScroller();
				createColumnTitle();
				verticalLayout();
				rootView.findViewById(R.id.option_t_frame_expanablelistview)
						.setVisibility(View.GONE);
				updateHandler.sendEmptyMessage(HANDLER_ROTATE);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, evt);
		}
	}

	/**
	 * Subclass hooks for sizes, colours and the action bar, called during layout, title building
	 * and row binding.
	 */
	public abstract int setCallPutHeight();

	public abstract TextView getActionBarTitle();

	public abstract int setTitleBackqgoundColor();

	public abstract int setTitleTextColor();

	public abstract int setDVDataBackgroundColor();

	public abstract int setDVTextColor();

	public abstract int setDVNormalTextColor();

	public abstract void setVerticalActionBar();

	/**
	 * Called with the selected product's name, the current month and the orientation whenever the
	 * month text needs refreshing.
	 */
	public abstract void setVerticalSelectMonthText(String productName,
			String currentMonth, boolean isPortrait);

	public abstract void setSubTitleVisibleStatus();

	public abstract void showActionBarTitleSpinnerIco();

	/**
	 * Attached to the portrait month button only when the reply lists more than one month.
	 */
	public abstract View.OnClickListener titleClickListener();

	/**
	 * Creates each scroller once and keeps it across rotations, then re-binds the title strips to
	 * the current widths. It is called after isPortrait has been set for the new layout.
	 */
	private void initScroller() {
		if (DEBUG)Log.d(TAG, "initScroller");
		if (scrollerCompatLeft == null) {
			scrollerCompatLeft = ScrollerCompat.create(activity);
		}
		// 設定報價欄子標Scroller
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26 and up, landscape takes one seventh of the reported height. For example, a
			// 1080x2340 screen gives 2340 / 7 = 334 px. Otherwise one seventh of the width is
			// used.
			if (isPortrait) {
				horizentalColumnWidth = (int) (UICalculator.getWidth(activity) / 7);
			} else {
				horizentalColumnWidth = (int) (UICalculator.getHeight(activity) / 7);
			}
		} else {
			horizentalColumnWidth = (int) (UICalculator.getWidth(activity) / 7);
		}
		titleLeft = (FinanceDataLayout) rootView
				.findViewById(R.id.option_t_frame_column_left_title);
		titleLeft.setScroller(scrollerCompatLeft);
		titleLeft.setHeight();
		// Visible title width per side: 2 columns in portrait, 3 in landscape.
		titleLeft.getLayoutParams().width = isPortrait ? verticalColumnWidth * 2
				: horizentalColumnWidth * 3;

		// The put-side title uses its own scroller, shared later with every row's right panel.
		if (scrollerCompatRight == null) {
			scrollerCompatRight = ScrollerCompat.create(activity);
		}
		titleRight = (FinanceDataLayout) rootView
				.findViewById(R.id.option_t_frame_column_right_title);
		titleRight.setScroller(scrollerCompatRight);
		titleRight.setHeight();
		titleRight.getLayoutParams().width = isPortrait ? verticalColumnWidth * 2
				: horizentalColumnWidth * 3;

		/**
		 * 主要的標頭欄(call middle put)
		 * */
		if (scrollerCompatMain == null) {
			scrollerCompatMain = ScrollerCompat.create(activity);
		}
		// The main title spans 12 columns on each side plus the price column. In portrait at 216
		// px that is 216 × 25 = 5400 px.
		FinanceRowLayout title = (FinanceRowLayout) rootView
				.findViewById(R.id.option_t_frame_column_main_title);
		title.setScroller(scrollerCompatMain);
		title.setIsTitle(true);
		title.setHeight();
		((LinearLayout.LayoutParams) rootView.findViewById(R.id.option_t_frame_column_main_title)
				.getLayoutParams()).width = (isPortrait ? verticalColumnWidth
				: horizentalColumnWidth)
				* titleCount
				* 2
				+ (isPortrait ? verticalColumnWidth
				: horizentalColumnWidth);
		rootView.findViewById(R.id.option_t_frame_column_main_title)
				.setBackgroundColor(setTitleBackqgoundColor());
		if (DEBUG)Log.d(TAG, "scrollTo="
				+ (scrollerMaxColumn * (isPortrait?verticalColumnWidth:horizentalColumnWidth))+ ":"
				+ "scrollerMaxColumn="+scrollerMaxColumn+":"
				+ "verticalColumnWidth="+verticalColumnWidth+":"
				+ "horizentalColumnWidth="+horizentalColumnWidth);
		// Puts the call title at its rest offset, matching the rows, which start at 0 on their
		// left panels.
		titleLeft.scrollTo(scrollerMaxColumn * (isPortrait?verticalColumnWidth:horizentalColumnWidth),0);
	}

	/**
	 * 建立Table報價欄位title
	 */
	private void createColumnTitle() {
		if (DEBUG)Log.d(TAG, "createColumnTitle");
		// Called again on every layout switch, so old title views are removed before they are
		// rebuilt with the new widths.
		if (((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).getChildCount() > 0) {
			((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).removeAllViews();
		}
		((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).setIsTitle(true);
		// One pixel less than the column width leaves room for the 1 px divider. For example, 215
		// + 1 gives the 216 px column pitch.
		LinearLayout.LayoutParams dataParam = new LinearLayout.LayoutParams(
				(isPortrait ? verticalColumnWidth : horizentalColumnWidth) - 1,
				(int) UICalculator.getRatioWidth(activity,getResources()
						.getInteger(R.integer.list_title_height)));
		// The dividers use a fixed 32-unit ratio height, not the list title height used for the
		// labels.
		LinearLayout.LayoutParams dividingParam = new LinearLayout.LayoutParams(
				1, (int) UICalculator.getRatioWidth(activity, 32));
		// The call titles run in order 0 to 11, with a divider after each one except the last.
		for (int i=0;i < titleCount; i++) {
			TextView tv = new TextView(activity);
			tv.setBackgroundColor(setTitleBackqgoundColor());
			tv.setGravity(Gravity.CENTER);
			UICalculator.setAutoText(
					tv,
					columnTitle[i],
					isPortrait ? verticalColumnWidth : horizentalColumnWidth,
					columnTitleTextSize, setTitleTextColor());
			tv.setTag("left_" + i);
			final int j = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DEBUG)Log.d(TAG, "v=" + v.getTag().toString());
				}
			});
			View u= new View(activity);
			u.setBackgroundColor(Color.BLACK);
			((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).addView(tv, dataParam);
			// The last call title sits directly against the price column with no divider.
			if (j < titleCount-1) ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).addView(u,dividingParam);
		}
		((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setBackgroundColor(setTitleBackqgoundColor());
		((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().width = (isPortrait ? verticalColumnWidth: horizentalColumnWidth);
		((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity,getResources().getInteger(R.integer.list_title_height));
		((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
		((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG)Log.d(TAG, "v=" + v.getTag().toString());
			}
		});
		// The built-in label is used when the message table has no COMPLIANCE_TITLE entry.
		UICalculator.setAutoText(
				((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)),
				messageProperties.getProperty("COMPLIANCE_TITLE", "履約價"),
				isPortrait ? verticalColumnWidth : horizentalColumnWidth,
				columnTitleTextSize, setTitleTextColor());
		if (((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).getChildCount() > 0) {
			((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).removeAllViews();
		}
		((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).setIsTitle(true);
		// The put titles run from 11 down to 0, mirroring the call side.
		for (int i = titleCount-1; i >=0; i--) {
			TextView tv = new TextView(activity);
			tv.setBackgroundColor(setTitleBackqgoundColor());
			tv.setGravity(Gravity.CENTER);
			UICalculator.setAutoText(
					tv,
					columnTitle[i],
					isPortrait ? verticalColumnWidth : horizentalColumnWidth,
					columnTitleTextSize, setTitleTextColor());
			tv.setTag("right_" + i);
			final int j = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DEBUG)Log.d(TAG, "v=" + v.getTag().toString());
				}
			});
			View u= new View(activity);
			u.setBackgroundColor(Color.BLACK);
			// The j >= 0 test holds on every pass, so each put title is preceded by a divider, the
			// first one against the price column.
			if (j >= 0) ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).addView(u,dividingParam);
			((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).addView(tv, dataParam);
		}
	}

	/**
	 * 更新MainTarget資料
	 */
	private void updateTimePriceUpDn(STKItem item) {
		// Rewrites the time, price and change views only when their text differs, and flashes an
		// underline only for push updates. A null deal leaves everything unchanged.
		if (item.deal == null) {
			return;
		} else {
			String timeStr;
			String upDnPriceStr;
			float dealPrice = Float.parseFloat(item.deal);
			float yClose = Float.parseFloat(item.yClose);
			float updn = dealPrice - yClose;
			int priceColor = Color.WHITE;
			int upDnPriceColor = Color.WHITE;
			// Time is shown as hour:minute:second, exactly as the fields were received.
			timeStr = String.format("%s:%s:%s", item.hour, item.minute,
					item.second);
			if (!time.getText().equals(timeStr)) {
				UICalculator.setAutoText(time, timeStr,
						(int) UICalculator.getWidth(activity) / 4,
						timePriceUpdnTextSize, Color.WHITE);
				if (isPush) {
					rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).
							getLayoutParams().width = time.getWidth();
					flashUnderLine(rootView.findViewById(R.id.option_t_frame_title_time_val_under_line));
				}
			}
			// A zero deal shows yesterday's close in place of the deal.
			String dealStr = dealPrice == 0 ? item.yClose : item.deal;
			if (!price.getText().equals(dealStr)) {
				// Red when above yesterday's close, green when below, yellow when equal. For
				// example, deal 105.5 against close 100 is red.
				if (dealPrice > yClose) {
					priceColor = Color.RED;
				} else if (dealPrice < yClose) {
					priceColor = Color.GREEN;
				} else {
					priceColor = Color.YELLOW;
				}
				try {
					if (Float.parseFloat(item.deal) == 0) {
						UICalculator.setAutoText(price, item.yClose,
								(int) UICalculator.getWidth(activity) / 4,
								timePriceUpdnTextSize, priceColor);
					} else {
						UICalculator.setAutoText(price, item.deal,
								(int) UICalculator.getWidth(activity) / 4,
								timePriceUpdnTextSize, priceColor);
					}
				} catch (Exception e) {
					UICalculator.setAutoText(price, item.yClose,
							(int) UICalculator.getWidth(activity) / 4,
							timePriceUpdnTextSize, priceColor);
				}
				if (isPush) {
					rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).
							getLayoutParams().width = price.getWidth();
					flashUnderLine(rootView.findViewById(R.id.option_t_frame_title_price_val_under_line));
				}
			}
			// The change is shown only when there is a deal. For example, 105.5 - 100 shows
			// "5.50", while zero change or no deal shows "--".
			if (dealPrice > 0) {
				if (updn > 0) {
					upDnPriceColor = Color.RED;
					upDnPriceStr = df.format(updn);
				} else if (updn < 0) {
					upDnPriceColor = Color.GREEN;
					upDnPriceStr = df.format(updn);
				} else {
					upDnPriceStr = "--";
				}
			} else {
				upDnPriceStr = "--";
			}
			// The underline is sized to the text's current width before it flashes.
			if (!upDnPrice.getText().toString().equals(upDnPriceStr)) {
				UICalculator.setAutoText(upDnPrice,
						upDnPriceStr,
						(int) UICalculator.getWidth(activity) / 4,
						timePriceUpdnTextSize, upDnPriceColor);
				if (isPush) {
					rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).
							getLayoutParams().width = upDnPrice.getWidth();
					flashUnderLine(rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line));
				}
			}
		}
	}

	/**
	 * 將數值底線亮一下
	 */
	private void flashUnderLine(final View view ) {
		// The underline appears for FLASH_LINE_TIME (800 ms) and is then set INVISIBLE, so it
		// keeps its layout space afterwards.
		view.setVisibility(View.VISIBLE);
		view.postDelayed(new dismissUnderline(view),FLASH_LINE_TIME);
	}
	/**
	 * Hides the given underline when run. flashUnderLine posts it on the view itself.
	 */
	private class dismissUnderline implements Runnable {
		View underlineView;

		public dismissUnderline(View underlineView) {
			this.underlineView = underlineView;
		}

		@Override
		public void run() {
			underlineView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * create expandableListView各自的View
	 */
	private class ViewDataHolder {
		/**
		 * Cached on each row view's tag. The two row views are also tagged with their option
		 * codes, which HANDLER_PUSH_DATA uses to find them.
		 */
		TextView middleColumnData;
		OptionTFrameRowView leftDataView;
		OptionTFrameRowView rightDataView;
	}

	/**
	 * The chain is queried only if the quote server for this market is connected. Otherwise
	 * onNetworkStatus starts the query once it connects.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (NetworkManager.getInstance().isConnect(isOsf ? "E" : "S")) {
			 queryOptEx();
        }
	}

	/**
	 * Stops the push feed and observer and drops every pending handler message, so no queued
	 * update reaches the destroyed views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Push deregistration here matches the register call in the query callback.
		PublishTelegram.getInstance().deregister(isOsf ? "e" : "P");
        NetworkManager.getInstance().removeObserver(pushOptEx);
		host.dismissProgressDialog();
		updateHandler.removeCallbacksAndMessages(null);
		callAnimationHandler.removeCallbacksAndMessages(null);
		putAnimationHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Writes the keys that onCreate restores. functionIDs and functionNames are saved as well.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBundle("mCodePosition", mCodePosition);
		savedInstanceState.putBundle("mPositionCode", mPositionCode);
		savedInstanceState.putString("inMonth", currentMonth);
		savedInstanceState.putInt("optionProductsIndex", optionProductsIndex);
		savedInstanceState.putBoolean("isPortrait", isPortrait);
		savedInstanceState.putParcelable("optionData", optionData);
		savedInstanceState.putParcelable("stkItem", stkItem);
		savedInstanceState.putBundle("updateTime", updateTime);
		savedInstanceState.putBundle("updateFlag", updateFlag);
		savedInstanceState.putStringArrayList("functionIDs", functionIds);
		savedInstanceState.putStringArrayList("functionNames", functionNames);
	}

	/**
	 * Requests the option chain for the selected product and month. The callback parses the reply,
	 * builds the month list, subscribes the target and all option codes to push, then asks
	 * updateHandler to refresh titles and rebuild the table. Failures show a message and re-enable
	 * the buttons.
	 */
	protected void queryOptEx() {
		if (DEBUG)Log.d(TAG, "queryOptEx");
		host.showProgressDialog();
		// Pending updates built from the previous chain are dropped before the new request.
		updateHandler.removeCallbacksAndMessages(null);
		// The request goes to server "E" or "S" and asks for range 0 to 9999 of the product,
		// "*"-prefixed when all months are wanted, for currentMonth.
		int expErr = PublishTelegram
				.getInstance()
				.send(isOsf ? "E" : "S",
						FunctionTelegram.getInstance().getOptEX(
								isAllMonth ?"*"+functionIds.get(optionProductsIndex):functionIds.get(optionProductsIndex),
								0, 9999, currentMonth),
						new ICallback() {
					@Override
					public void callback(TelegramData data) {
						// The view may be gone by the time the reply arrives, and then the reply
						// is ignored.
						if (getView() == null) {
							return;
						}
						// Only a zero peter code and a zero gateway code count as success.
						if (data.peterCode == 0 && data.gatewayCode == 0) {
							optionData = ParserTelegram
									.parseOptEX(CommonUtility
											.copyByteArray(data.content));
							if (optionData != null) {
								// The option list holds one call and one put per exercise price,
								// so halving it gives the row count.
								count = optionData.getOptionList()
										.size() / 2;
								// Each month entry is split on "Opt" and the second part is kept.
								// A leading "*" marks an all-months entry, which loses the "*" and
								// gets MONTH_NAME plus ALL_NAME appended; other entries get
								// MONTH_NAME only.
								String[] tempMonthNames = optionData.getMonthList();
								monthNames = new String[tempMonthNames.length];
								for(int i=0;i<tempMonthNames.length;i++) {
									String[] tempMOnth = tempMonthNames[i].split("Opt");
									if (tempMOnth[1].startsWith("*")) {
										monthNames[i] = tempMOnth[1].substring(1, tempMOnth[1].length())
												+messageProperties.getProperty("MONTH_NAME")
												+ messageProperties.getProperty("ALL_NAME");
									} else {
										monthNames[i] = tempMOnth[1]+messageProperties.getProperty("MONTH_NAME");
									}
								}
								// The month picker is attached only when there is more than one
								// month to choose from.
								if (monthNames.length > 1) {
									verticalChangeMonthBtn
											.setOnClickListener(titleClickListener());
								} else {
									verticalChangeMonthBtn
											.setOnClickListener(null);
								}
								// The landscape month button exists only after horizentalLayout,
								// so it is wired only in landscape.
								if (!isPortrait) {
									if (monthNames.length > 1) {
										changeMonthBtn
												.setOnClickListener(horizentalChangeClick);
									} else {
										changeMonthBtn
												.setOnClickListener(null);
									}
								}
								// The reply decides the exercise prices and the month actually
								// shown, which may differ from the month requested.
								dv = optionData.getExercisePriceList();
								currentMonth = optionData.getCurrentMonth();
								total = count * 2;
								// Push subscription list: the target code first, then every option
								// code from the option list's key set.
								String[] callCodes = optionData
										.getOptionList()
										.keySet()
										.toArray(
												new String[0]);
								String[] tempOption = new String[callCodes.length + 1];
								for (int i = 0; i < callCodes.length + 1; i++) {
									if (i == 0) {
										tempOption[0] = optionData.getTarget().code;
									} else {
										tempOption[i] = callCodes[i - 1];
									}
								}
								targetName = optionData.getTarget().name;
								// Push channel "e" or "P" matches the query server "E" or "S".
								PublishTelegram
										.getInstance()
										.register(isOsf ? "e" : "P",
												tempOption);

								// The observer is added only once, however many queries are made.
								if (!NetworkManager.getInstance().hasObserver(
										pushOptEx)) {
									NetworkManager.getInstance().addObserver(
											pushOptEx);
								} else {
									if (DEBUG) Log.d(TAG, "pushOptEx hasObserver");
								}
								// Computed before the table rebuild so the price row can be
								// highlighted. SET_ADTAPTER computes it again.
								findBalancePrice();
								updateHandler
										.sendEmptyMessage(HANDLER_CALL_BACK_OPTEX);
							} else {
								// An unparsable reply is handled like a failed one: show the
								// server message, close the dialog and restore the buttons.
								ToastUtility.showMessage(activity,
										data.message);
								host.dismissProgressDialog();
								restoreSwitchBtnStatus();
							}
						} else {
							ToastUtility.showMessage(activity,
									data.message);
							host.dismissProgressDialog();
							restoreSwitchBtnStatus();
						}
					}

					@Override
					public void callbackTimeout() {
						ToastUtility
								.showMessage(
										activity,
										messageProperties
												.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						host.dismissProgressDialog();
						restoreSwitchBtnStatus();
					}

				});
		// A negative send result is treated as an error and reported through getErrorMessage.
		if (expErr < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(expErr));
			host.dismissProgressDialog();
			restoreSwitchBtnStatus();
		}
	}

	/**
	 * Posted to updateHandler and skipped if the view is gone. It re-enables the buttons that the
	 * up and down handlers disabled before querying.
	 */
	private void restoreSwitchBtnStatus() {
		updateHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getView() != null) {
					switchBtnStatus(optionProductsIndex);
				}
			}
		});
	}

	/**
	 * 找出符合平準價位
	 */
	private void findBalancePrice() {
		if (DEBUG)Log.d(TAG, "findBalancePrice");
		// This local shadows the field and is written back at the end, so without a match the
		// highlighted row is 0.
		int currentDVPorision = 0;
		// Needs a target with no error and both deal and yesterday's close. Otherwise only the
		// position and scroll row are reset.
		if (optionData.getTarget() != null && optionData.getTarget().error == null && optionData.getTarget().deal != null && optionData.getTarget().yClose != null) {
			currentDV = "-1";
			// A zero deal falls back to yesterday's close as the reference price.
			float dealPrice = Float.parseFloat(optionData.getTarget().deal)==0?Float.parseFloat(optionData.getTarget().yClose):Float.parseFloat(optionData.getTarget().deal);
			if (dv != null) {
				// Treats dv as ascending and stops at the first price not below the reference,
				// keeping the nearer of it and its lower neighbour; ties go to the upper one. For
				// example, with dv 100, 105, 110, a price of 103 picks 105 (3 against 2), and
				// 102.5 also picks 105. A price above every entry matches nothing and leaves
				// currentDV at "-1".
				for (int i = 0; i < dv.length; i++) {
					float temp = Float.parseFloat(dv[i]);
					if (dealPrice == temp) {
						currentDV = dv[i];
						currentDVPorision = i;
						break;
					} else if (dealPrice < temp) {
						if (i == 0) {
							currentDV = dv[i];
							currentDVPorision = i;
							break;
						} else {
							float left = dealPrice - Float.parseFloat(dv[i - 1]);
							float right = temp - dealPrice;
							if (left < right) {
								currentDV = dv[i - 1];
								currentDVPorision = i - 1;
								break;
							} else {
								currentDV = dv[i];
								currentDVPorision = i;
								break;
							}
						}
					}
				}
			}
		}
		// Stores the index used by the adapter's highlight and content descriptions.
		this.currentDVPorision = currentDVPorision;
		// Scrolls so the price row sits three rows down in portrait and two in landscape. For
		// example, row 10 scrolls to 7 in portrait and 8 in landscape, while rows 0 to 2 are
		// scrolled to directly.
		priceBalancePosition = this.currentDVPorision - 3 >= 0?(isPortrait?this.currentDVPorision - 3:this.currentDVPorision - 2):this.currentDVPorision;
	}

	/**
	 * Landscape month picker. The choice sets the all-months flag and the month, then re-queries.
	 */
	private View.OnClickListener horizentalChangeClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DEBUG)Log.d(TAG, "橫式切換月份");
			menuDialog = DialogUtility
					.showMenuAlertDialog(activity,
							monthNames,
							messageProperties.getProperty(
									"CHANGE_MONTH_DIALOG_TITLE",
									"切換月份"), true, new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view, int which,
										long id) {
									if (DEBUG)Log.d(TAG, "which="+which);
									// An entry whose label contains the ALL_NAME text is treated
									// as an all-months entry.
									if (monthNames[which].contains(messageProperties.getProperty("ALL_NAME"))) {
										isAllMonth = true;
									} else {
										isAllMonth = false;
									}
									// The month is the label text before the first "月", so the
									// label's month suffix has to start with that character for
									// this to yield the month alone.
									currentMonth = monthNames[which].split("月")[0];
									queryOptEx();
									menuDialog.dismiss();
								}
							});
			menuDialog.show();
		}
	};

	/**
	 * 橫式版面設定
	 */
	private void horizentalLayout() {
		// Hides the action bar and swaps in the landscape title row, then wires its month, rotate,
		// up and down buttons to the same query and rotate flows as portrait.
		actionBar().hide();
		verticalSubTilteMainLayout.setVisibility(View.GONE);// 更改為預設一檔大小
		horizentalSubTilteMainLayout.setVisibility(View.VISIBLE);// 更改為橫式一檔大小
		changeMonthBtn = (DratetoButton) horizentalSubTilteMainLayout
				.findViewById(R.id.option_t_frame_change_month_btn);
		changeMonthBtn.getLayoutParams().height = horizentalBtnHeight;
		// Shows only the month here. HANDLER_ROTATE later replaces it with the product name, the
		// month and MONTH_NAME.
		UICalculator
				.setAutoText(
						changeMonthBtn,
				currentMonth,
						(int) UICalculator.getWidth(activity) / 6, buttonTextSize,
						Color.WHITE);
		// Before the first reply monthNames is null, so the picker is attached anyway.
		if (monthNames != null && monthNames.length <= 1) {
			changeMonthBtn.setOnClickListener(null);
		} else {
			changeMonthBtn.setOnClickListener(horizentalChangeClick);
		}
		horizentalSubTitle = (TextView) horizentalSubTilteMainLayout
				.findViewById(R.id.option_t_frame_horizental_sub_title);
		UICalculator.setAutoText(horizentalSubTitle, "--",
				(int) (UICalculator.getWidth(activity) - rotateBtnSize),
				subTitleTextSize, Color.YELLOW);
		horizentalRotateBtn = (ImageButton) horizentalSubTilteMainLayout
				.findViewById(R.id.option_t_frame_horizental_rotate_btn);
		horizentalRotateBtn.setContentDescription("橫式旋轉鈕");
		horizentalRotateBtn.setImageResource(R.drawable.ic_screen_rotate);
		horizentalRotateBtn.setBackgroundResource(SkinUtility
				.getColor(SkinKey.W00));
		horizentalRotateBtn.getLayoutParams().height = horizentalBtnHeight;
		horizentalRotateBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
		// Returns to portrait with the same steps as Back in landscape. The list is hidden until
		// HANDLER_ROTATE rebuilds it.
		horizentalRotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG)Log.d(TAG, "橫式旋轉");
				// The flag must flip before the layout helpers run, because they read it.
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				scrollerMaxColumn = titleCount - 2;
				initScroller();
				createColumnTitle();
				verticalLayout();
				rootView.findViewById(R.id.option_t_frame_expanablelistview)
						.setVisibility(View.GONE);
				updateHandler.sendEmptyMessage(HANDLER_ROTATE);
			}
		});
		horizentalUpBtn = (DratetoButton) horizentalSubTilteMainLayout
				.findViewById(R.id.option_t_frame_horizental_up_btn);
		horizentalUpBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
		horizentalUpBtn.getLayoutParams().height = horizentalBtnHeight;
		UICalculator.setAutoText(horizentalUpBtn, getResources()
				.getString(R.string.BtnPageUp), UP_DN_BTN_SIZE
				- buttonTextSize, buttonTextSize, Color.WHITE);
		horizentalUpBtn.setVisibility(View.VISIBLE);
		// Disables both buttons while loading, steps to the previous product with a floor of 0,
		// clears the month and all-months flag, and queries.
		horizentalUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG)Log.d(TAG, "橫式更換上一檔");
				// Passing true disables up and down until switchBtnStatus(int) runs after the
				// reply or restoreSwitchBtnStatus re-enables them.
				switchBtnStatus(true);
				isAllMonth = false;
				if (optionProductsIndex <= 0) {
					optionProductsIndex = 0;
				} else {
					optionProductsIndex -= 1;
				}
				currentMonth = "";
				queryOptEx();
			}
		});
		horizentalDnBtn = (DratetoButton) horizentalSubTilteMainLayout
				.findViewById(R.id.option_t_frame_horizental_dn_btn);
		horizentalDnBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
		horizentalDnBtn.getLayoutParams().height = horizentalBtnHeight;
		UICalculator.setAutoText(horizentalDnBtn, getResources()
				.getString(R.string.BtnPageDown), UP_DN_BTN_SIZE
				- buttonTextSize, buttonTextSize, Color.WHITE);
		horizentalDnBtn.setVisibility(View.VISIBLE);
		// Steps to the next product, capped at the last index, then clears the month and
		// all-months flag and queries, like the up button.
		horizentalDnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG)Log.d(TAG, "橫式更換下一檔");
				switchBtnStatus(true);
				isAllMonth = false;
				// With 4 products at index 3, the index stays at 3 and the same product is queried
				// again.
				if (optionProductsIndex >= functionIds.size() - 1) {
					optionProductsIndex = functionIds.size() - 1;
				} else {
					optionProductsIndex += 1;
				}
				currentMonth = "";
				queryOptEx();
			}
		});
		// Applies the up and down state for the current index as soon as the landscape buttons
		// exist.
		switchBtnStatus(optionProductsIndex);
	}

	/**搭配按鈕的上下檔是否可被點選
	 */
	protected void switchBtnStatus(int k) {
		// Enables up and down according to where index k sits in functionIds, clamping
		// optionProductsIndex at the ends. It then re-enables the rotate and month buttons for the
		// current orientation.
		if (DEBUG)Log.d(TAG, "switchRightUpBtnStatus=" + k);
		// k == 0 is tested first, so with a single product index 0 takes this branch and the up
		// and down buttons are hidden.
		if (k == 0) {
			optionProductsIndex = 0;
			if (isPortrait) {
				if(functionIds.size()>1) {
					verticalUpBtn.setClickable(false);
					verticalUpBtn.setEnabled(false);
					verticalDnBtn.setClickable(true);
					verticalDnBtn.setEnabled(true);
				} else {
					verticalUpBtn.setClickable(false);
					verticalUpBtn.setEnabled(false);
					verticalDnBtn.setClickable(false);
					verticalDnBtn.setEnabled(false);
					verticalUpBtn.setVisibility(View.INVISIBLE);
					verticalDnBtn.setVisibility(View.INVISIBLE);
				}
			} else {
				// With several products in landscape, the rotate button is placed left of the up
				// button. With one product it aligns to the right edge and up and down are set
				// GONE.
				if(functionIds.size()>1) {
					((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.option_t_frame_horizental_up_btn);
					horizentalUpBtn.setClickable(false);
					horizentalUpBtn.setEnabled(false);
					horizentalDnBtn.setClickable(true);
					horizentalDnBtn.setEnabled(true);
				} else {
					((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
					horizentalUpBtn.setClickable(false);
					horizentalUpBtn.setEnabled(false);
					horizentalDnBtn.setClickable(false);
					horizentalDnBtn.setEnabled(false);
					horizentalUpBtn.setVisibility(View.GONE);
					horizentalDnBtn.setVisibility(View.GONE);
				}
			}
		} else if (k >= functionIds.size() - 1) {
			if (DEBUG)Log.d(TAG, "switchRightUpBtnStatus:" + optionProductsIndex);
			// Clamps an index past the end. For example, 4 products and k = 7 give index 3.
			optionProductsIndex = functionIds.size() - 1;
			if (isPortrait) {
				if(functionIds.size()>1) {
					verticalUpBtn.setClickable(true);
					verticalUpBtn.setEnabled(true);
					verticalDnBtn.setClickable(false);
					verticalDnBtn.setEnabled(false);
				} else {
					verticalUpBtn.setClickable(false);
					verticalUpBtn.setEnabled(false);
					verticalDnBtn.setClickable(false);
					verticalDnBtn.setEnabled(false);
					verticalUpBtn.setVisibility(View.INVISIBLE);
					verticalDnBtn.setVisibility(View.INVISIBLE);
				}
			} else {
				if(functionIds.size()>1) {
					horizentalUpBtn.setClickable(true);
					horizentalUpBtn.setEnabled(true);
					horizentalDnBtn.setClickable(false);
					horizentalDnBtn.setEnabled(false);
				} else {
					horizentalUpBtn.setClickable(false);
					horizentalUpBtn.setEnabled(false);
					horizentalDnBtn.setClickable(false);
					horizentalDnBtn.setEnabled(false);
					horizentalUpBtn.setVisibility(View.INVISIBLE);
					horizentalDnBtn.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (DEBUG)Log.d(TAG, "switchRightUpBtnStatus:" + optionProductsIndex);
			if (isPortrait) {
				if(functionIds.size()>1) {
					verticalUpBtn.setClickable(true);
					verticalUpBtn.setEnabled(true);
					verticalDnBtn.setClickable(true);
					verticalDnBtn.setEnabled(true);
				} else {
					verticalUpBtn.setClickable(false);
					verticalUpBtn.setEnabled(false);
					verticalDnBtn.setClickable(false);
					verticalDnBtn.setEnabled(false);
				}
			} else {
				if(functionIds.size()>1) {
					horizentalUpBtn.setClickable(true);
					horizentalUpBtn.setEnabled(true);
					horizentalDnBtn.setClickable(true);
					horizentalDnBtn.setEnabled(true);
				} else {
					horizentalUpBtn.setClickable(false);
					horizentalUpBtn.setEnabled(false);
					horizentalDnBtn.setClickable(false);
					horizentalDnBtn.setEnabled(false);
				}
			}
		}
		// Rotate and the month picker are re-enabled in every case, undoing the disabled state set
		// by onCreateView.
		if (isPortrait) {
			verticalRotateBtn.setEnabled(true);
			verticalRotateBtn.setClickable(true);
		} else {
			horizentalRotateBtn.setEnabled(true);
			horizentalRotateBtn.setClickable(true);
		}
		if (isPortrait) {
			verticalChangeMonthBtn.setEnabled(true);
			verticalChangeMonthBtn.setClickable(true);
		} else {
			changeMonthBtn.setEnabled(true);
			changeMonthBtn.setClickable(true);
		}
	}

	/**
	 * With true, this disables only the up and down buttons of the current orientation. With
	 * false, it does nothing.
	 */
	protected void switchBtnStatus(boolean start) {
		if (start) {
			if (isPortrait) {
				verticalUpBtn.setClickable(false);
				verticalUpBtn.setEnabled(false);
				verticalDnBtn.setClickable(false);
				verticalDnBtn.setEnabled(false);
			} else {
				horizentalUpBtn.setClickable(false);
				horizentalUpBtn.setEnabled(false);
				horizentalDnBtn.setClickable(false);
				horizentalDnBtn.setEnabled(false);
			}
		}
	}

	/**
	 * MainCall/Put連動
	 */
	private IObserver pushOptEx = new IObserver() {
		@Override
		public void pushMessage(String host, String msg) {
			// 不使用pushMessage
		}

		// Parses the push and uses only its first item. An option item is diffed against the
		// stored copy, merged, and sent to updateHandler with its changed keys. A target item
		// updates the target and the price row. Any other code is ignored.
		@Override
		public void pushAlarm(String source, String host, byte[] data) {
			// The push bytes are copied with CommonUtility.copyByteArray before parsing.
			STKItemArray items = ParserTelegram.parseSTK(
					ParserTelegram.ParserType.PUSH,
					CommonUtility.copyByteArray(data));
			STKItem temPushData = items.list.get(0);
			if (optionData.getOptionById(temPushData.code) != null) {
				if (temPushData != null) {
					// 更新前平
					if (temPushData.productStatus != null) {
						// A status that fails to parse counts as 0, which clears beforeMatch.
						long productStatus = 0L;
						try {
							productStatus = Long.parseLong(temPushData.productStatus);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Bit value 256 of the product status marks the before-match state. For
						// example, "256" or "257" sets it and "0" clears it.
						if ((productStatus & 256) > 0) {
							optionData.beforeMatch = true;
						} else {
							optionData.beforeMatch = false;
						}
					}
					isPush = true;
					Bundle update = new Bundle();
					// A code with no call position is treated as a put.
					boolean isCall = optionData.getCallPositionByCode(temPushData.code) >= 0 ? true : false;
					// 更新選擇權
					try {
						// Compares each column before merging. A non-null pushed value that
						// differs from the stored one adds its key, mapped to itself, to the
						// update bundle. The comparison must come before updateItem, because
						// afterwards the two values are equal.
						for (int i = 0; i < titleCount; i++) {
							if (STKItemUtility.getSTKItemColumn(temPushData,
									columnLeftKey[i]) != null
									&& !STKItemUtility.getSTKItemColumn(
									temPushData, columnLeftKey[i]).equals(
									STKItemUtility.getSTKItemColumn(optionData
											.getOptionById(temPushData.code),
											columnLeftKey[i]))) {
								if (isCall) {
									isUpdateCallPushData = true;
								} else {
									isUpdatePutPushData = true;
								}
								update.putString(columnLeftKey[i],
										columnLeftKey[i]);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Merges the push into the stored option so that rows bound later show the new
					// values.
					STKItemUtility.updateItem(optionData.getOptionById(temPushData.code), temPushData);
					// The code and the changed keys travel to HANDLER_PUSH_DATA, which animates
					// the matching row.
					Message callBackMsg = Message.obtain();
					callBackMsg.what = HANDLER_PUSH_DATA;
					callBackMsg.obj = temPushData.code;
					callBackMsg.setData(update);
					updateHandler.sendMessage(callBackMsg);
				} else {
					isPush = false;
					if (DEBUG)Log.d(TAG, "option=null");
				}
			} else if (optionData.getTarget().code.equals(
					temPushData.code)) {
				// A target push updates the stored target and recomputes the price row. The table
				// picks up the new highlight when rows are next bound, and only the target line is
				// refreshed at once.
				STKItem temTarget = items.list.get(0);
				if (temTarget != null) {
					isPush = true;
					temTarget.marketType = optionData.getTarget().marketType; // 沿用原本標的的marketType
					STKItemUtility.updateItem(optionData.getTarget(), temTarget);
					findBalancePrice();
					updateHandler.sendEmptyMessage(HANDLER_UPDATE_TARGER);
				} else {
					isPush = false;
					if (DEBUG)Log.d(TAG, "target=null");
				}
			} else {
				// Codes that are neither an option of this chain nor the target leave isPush
				// false.
				isPush = false;
				if (DEBUG)Log.d(TAG, "optionData.getOptionById(idCode)==null");
			}
		}
	};

	/**
	 * One group per exercise price and no children. Each group row holds the call panel, the price
	 * cell and the put panel.
	 */
	private class CustomAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Looks up the option stored under the code that mPositionCode maps to this position.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return optionData.getOptionList().get(
					mPositionCode.get(Integer.toString(groupPosition)));
		}

		/**
		 * Zero rows until optionData is set.
		 */
		@Override
		public int getGroupCount() {
			OptionData data = optionData;
			return data != null ? data.getCount() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int position, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			ViewDataHolder holder;
			// Widths, scrollers, keys and fonts are configured only when a row view is first
			// inflated. Everything below the holder setup is bound on every call.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_option_t_frame, parent, false);

				holder = new ViewDataHolder();

				FinanceRowLayout dataRow = (FinanceRowLayout) convertView
						.findViewById(R.id.list_item_option_t_frame_column_row);
				// Every row's middle layout shares the main title's scroller.
				dataRow.setScroller(scrollerCompatMain);
				dataRow.setIsOption(true);
				dataRow.setIsTitle(false);
				// Same width as the main title. In portrait at 216 px that is 216 × 25 = 5400 px.
				dataRow.getLayoutParams().width = (isPortrait ? verticalColumnWidth
						: horizentalColumnWidth)
						* titleCount
						* 2
						+ (isPortrait ? verticalColumnWidth
						: horizentalColumnWidth);
				dataRow.getLayoutParams().height = columnHeight;
				// Starts at the same rest offset as titleLeft, which is scrollerMaxColumn columns.
				dataRow.scrollTo((isPortrait?verticalColumnWidth:horizentalColumnWidth)*scrollerMaxColumn,0);

				FinanceDataLayout dataLeft = (FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_left_column_data);
				// Shares the call title's scroller, so flings on that scroller move this panel
				// too.
				dataLeft.setScroller(scrollerCompatLeft);
				dataLeft.setTotalRowWidth((isPortrait ? verticalColumnWidth
						: horizentalColumnWidth)*scrollerMaxColumn);
				dataLeft.setIsOption(true);
				dataLeft.isLeft(true);
				dataLeft.setHeight();
				// The content description is chosen from the position bound when the view is
				// inflated.
				if (currentDVPorision == position) {
					dataLeft.setContentDescription("CDVleftDataLayout");
				} else {
					dataLeft.setContentDescription("leftDataLayout"+position);
				}
				dataLeft.getLayoutParams().width = (isPortrait ? verticalColumnWidth
						: horizentalColumnWidth)
						* titleCount;
				holder.leftDataView = (OptionTFrameRowView) dataLeft
						.findViewById(R.id.llist_item_option_t_left_data_textview);
				holder.leftDataView
						.setColumnWidth(isPortrait ? verticalColumnWidth
								: horizentalColumnWidth);
				holder.leftDataView.setColumnHeight(columnHeight);
				holder.leftDataView.setColumnKey(columnLeftKey);
				holder.leftDataView.setFontSize(dataTextSize);
				holder.leftDataView.setPadding(0,
						(int) UICalculator.getRatioWidth(activity, 5));
				holder.leftDataView.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
				// The call panel gets the call codes and the left keys. The put panel below gets
				// the put codes and the reversed keys.
				holder.leftDataView.setCallCodes(optionData.getCallCodes());
				holder.leftDataView.setGravity(Gravity.RIGHT);

				holder.middleColumnData = (TextView) convertView
						.findViewById(R.id.list_item_option_t_middle_column_data);
				holder.middleColumnData
						.getLayoutParams().width = (isPortrait ? verticalColumnWidth
						: horizentalColumnWidth);
				holder.middleColumnData
						.setBackgroundResource(setDVDataBackgroundColor());

				FinanceDataLayout dataRight = (FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_right_column_data);
				dataRight.setScroller(scrollerCompatRight);
				dataRight.setTotalRowWidth((isPortrait ? verticalColumnWidth
						: horizentalColumnWidth)*scrollerMaxColumn);
				dataRight.setIsOption(true);
				dataRight.isLeft(false);
				dataRight.setHeight();
				if (currentDVPorision == position) {
					dataRight.setContentDescription("CDVrightDataLayout");
				} else {
					dataRight.setContentDescription("rightDataLayout"+position);
				}
				dataRight.getLayoutParams().width = (isPortrait ? verticalColumnWidth
						: horizentalColumnWidth)
						* titleCount;
				holder.rightDataView = (OptionTFrameRowView) dataRight
						.findViewById(R.id.llist_item_option_t_right_data_textview);
				holder.rightDataView
						.setColumnWidth(isPortrait ? verticalColumnWidth
								: horizentalColumnWidth);
				holder.rightDataView.setColumnHeight(columnHeight);
				holder.rightDataView.setColumnKey(columnRightKey);
				holder.rightDataView.setFontSize(dataTextSize);
				holder.rightDataView.setPadding(0,
						(int) UICalculator.getRatioWidth(activity, 5));
				holder.rightDataView
						.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
				holder.rightDataView.setCallCodes(optionData.getPutCodes());
				holder.rightDataView.setGravity(Gravity.RIGHT);

				convertView.setTag(holder);
			} else {
				holder = (ViewDataHolder) convertView.getTag();
			}
			// The tags are the codes that HANDLER_PUSH_DATA looks up with findViewWithTag.
			// Positions beyond the code arrays keep their old tag.
			if (position<optionData.getCallCodes().length) {
				holder.leftDataView.setTag(optionData.getCallCodes()[position]);
			}
			holder.middleColumnData.setTag(position);
			if (position<optionData.getPutCodes().length) {
				holder.rightDataView.setTag(optionData.getPutCodes()[position]);
			}

			// A tap returns to portrait if needed, then opens a "StockDetail" event with all calls
			// and this row's position. The put panel below does the same with all puts.
			holder.leftDataView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DEBUG)Log.d(TAG, "leftData="
							+ position);
					// Switching back here only flips the flag and requests portrait, without
					// rebuilding the layout.
					if (!isPortrait) {
						actionBar().show();
						isPortrait = !isPortrait;
						scrollerMaxColumn = titleCount - 2;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					Bundle controlBundle = new Bundle();
					controlBundle.putString("FunctionType", "EventManager");
					controlBundle.putString("FunctionEvent", "StockDetail");
					Bundle configBundle = new Bundle();
					ArrayList<STKItem> items = new ArrayList<STKItem>();
					for (int i = 0; i < optionData.getCallCodes().length; i++) {
						items.add(optionData.getOptionById(optionData.getCallCodes()[i]));
					}
					configBundle.putParcelableArrayList("ItemSet", items);
					configBundle.putInt("ItemPosition", position);
					controlBundle.putBundle("Config", configBundle);
					BaseOptionTFrame.this.host.doFunctionEvent(controlBundle);
				}
			});
			holder.rightDataView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DEBUG)	Log.d(TAG, "rightData="
							+ position);
					if (!isPortrait) {
						actionBar().show();
						isPortrait = !isPortrait;
						scrollerMaxColumn = titleCount - 2;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					Bundle controlBundle = new Bundle();
					controlBundle.putString("FunctionType", "EventManager");
					controlBundle.putString("FunctionEvent", "StockDetail");
					Bundle configBundle = new Bundle();
					ArrayList<STKItem> items = new ArrayList<STKItem>();
					for (int i = 0; i < optionData.getPutCodes().length; i++) {
						items.add(optionData.getOptionById(optionData.getPutCodes()[i]));
					}
					configBundle.putParcelableArrayList("ItemSet", items);
					configBundle.putInt("ItemPosition", position);
					controlBundle.putBundle("Config", configBundle);
					BaseOptionTFrame.this.host.doFunctionEvent(controlBundle);
				}
			});

			// The option list alternates call and put, so row 3 shows codes 6 and 7.
			holder.middleColumnData.setText("");
			holder.leftDataView
					.setStkItem(optionData.getOptionById(optionData.getOptionCodeByPosition(position*2)));
			holder.leftDataView.invalidate();
			// The price cell uses the highlight colour only on the row nearest the target price.
			UICalculator.setAutoText(
					holder.middleColumnData,
					dv[position],
					isPortrait ? verticalColumnWidth : horizentalColumnWidth,
					dataTextSize,
					currentDVPorision != position ? setDVNormalTextColor()
							: setDVTextColor());
			holder.rightDataView
					.setStkItem(optionData.getOptionById(optionData.getOptionCodeByPosition(position*2+1)));
			holder.rightDataView.invalidate();
			// A recycled row must match the current scroll. When scrollXPos is non-zero, the right
			// panel copies titleRight's offset and the left panel takes its negative; otherwise
			// both return to rest.
			if (scrollXPos != 0) {
				((FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_right_column_data))
						.scrollTo(titleRight.getScrollX(), 0);
				((FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_left_column_data))
						.scrollTo(-titleRight.getScrollX(), 0);
			} else {
				((FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_right_column_data))
						.scrollTo(0, 0);
				((FinanceDataLayout) convertView
						.findViewById(R.id.list_item_option_t_left_column_data))
						.scrollTo(0, 0);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Forwards to the subclass hook for the action bar title's dropdown icon.
	 */
	private void showSpinerIco(){
        showActionBarTitleSpinnerIco();
	}

	/**
	 * Shows the action bar and the portrait sub title and lets the subclass build its action bar.
	 * It wires the rotate button to switch to landscape, then applies the up and down state.
	 */
	private void verticalLayout() {
		actionBar().show();
		setSubTitleVisibleStatus();
		horizentalSubTilteMainLayout.setVisibility(View.GONE);// 更改為預設一檔大小
		setVerticalActionBar();
		verticalSubTitle = (TextView) rootView
				.findViewById(R.id.option_t_frame_vertical_sub_title);
		UICalculator.setAutoText(verticalSubTitle, "--",
				(int) (UICalculator.getWidth(activity) - rotateBtnSize),
				subTitleTextSize, Color.YELLOW);
		verticalRotateBtn = (ImageButton) rootView
				.findViewById(R.id.option_t_frame_vertical_rotate_btn);
		verticalRotateBtn.setContentDescription("選擇權旋轉");
		verticalRotateBtn.setImageResource(R.drawable.ic_screen_rotate);
		verticalRotateBtn.setBackgroundResource(SkinUtility
				.getColor(SkinKey.W00));
		verticalRotateBtn.getLayoutParams().height = vertialBtnWidthHeight;
		verticalRotateBtn.getLayoutParams().width = (int) (UICalculator
				.getWidth(activity) / 10F);
		// Switches to landscape. Up to 9 columns can then scroll per side, because 3 stay visible.
		verticalRotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG)Log.d(TAG, "直式旋轉");
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				scrollerMaxColumn = titleCount - 3;
				initScroller();
				createColumnTitle();
				horizentalLayout();
				rootView.findViewById(R.id.option_t_frame_expanablelistview)
						.setVisibility(View.GONE);
				updateHandler.sendEmptyMessage(HANDLER_ROTATE);
			}
		});

		switchBtnStatus(optionProductsIndex);
	}

	/**
	 * Status 0 means a server connected. The quote server re-runs the full query. The push server
	 * re-subscribes the target and option codes if a chain is loaded. Any other status only closes
	 * the progress dialog.
	 */
	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		// 網路若開放則發動查詢
		if (status.status == 0) {
			String predictiveConnect;
			if (isOsf) {
				predictiveConnect = "e";
			} else {
				predictiveConnect = "P";
			}
			if (status.serverName.equals(isOsf ? "E" : "S")) {
				queryOptEx();
			} else if (status.serverName.equals(isOsf ? "e" : "P")) {
				// A target is needed so that its code can lead the subscription list, as in
				// queryOptEx.
				if (optionData.getTarget() != null) {
					String[] callCodes = optionData.getOptionList().keySet()
							.toArray(new String[0]);
					String[] tempOption = new String[callCodes.length + 1];
					for (int i = 0; i < callCodes.length + 1; i++) {
						if (i == 0) {
							tempOption[0] = optionData.getTarget().code;
						} else {
							tempOption[i] = callCodes[i - 1];
						}
					}
					targetName = optionData.getTarget().name;
					PublishTelegram.getInstance().register(predictiveConnect, tempOption);
				}
			}
		} else {
			host.dismissProgressDialog();
		}
	}

}
