/*
 * Runs the TV main screen. It builds a left menu pane, center and right panes, a full-width
 * technique pane, two complex panes, a keyboard pane and a news ticker, and sizes each from the
 * screen width and height. Child screens report navigation through onActivityResult with an
 * "EventChange" bundle. The fragment keeps the carried state in fields, posts layout messages to
 * its handler, then forwards an "EventManager" bundle through eventCallback to the pane picked by
 * the result code. onKeyDown uses the static AppInfo flags and AppInfo.TVFocusCurrentWhere to pick
 * which registered focus listener gets each remote key. News from server "S" are parsed into
 * date/headline pairs that the handler scrolls every 5 seconds.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drateto.function.network.ManualIPSettingDialog;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.object.TVFrameMenuInterface;
import com.drateto.function.object.TVLeftMainFragmentInterface;
import com.drateto.function.object.TVNewsDetailInterface;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uses the activity, eventCallback, fragmentArgs, configProperties and messageProperties members
 * it gets from BaseFragment; they must be set before the lifecycle methods here run.
 */
public class STVFrameMenu extends BaseFragment {
	/**
	 * Key under which the config bundle sent by loadFragment carries a pane code;
	 * onActivityCreated puts framCode[FIRST_UP], which is "LeftMain".
	 */
	public final static String STVFrameTAG = "STVFrameFunction";

	/**
	 * Public function codes numbered 0 to 9. Their values overlap the SECOND_ pane codes below, so
	 * a number's meaning depends on which set the caller means.
	 */
	public static final int SELF_CHOOSE = 0;
	public static final int INTER_FINANCE = 1;
	public static final int STOCKS_OFFER = 2;
	public static final int FINANCE_NEWS = 3;
	public static final int SYSTEM_SETTINGS = 4;
	public static final int EXIT_THIS_APP = 5;
	public static final int FINANCE_LIST_DETAIL = 6;
	public static final int SELF_CHOOSE_LIST_ITEM_01 = 7;
	public static final int SELF_CHOOSE_LIST_ITEM_ELSE = 8;
	public static final int TECHDIAGRAM_LEFT_LIST = 9;

	/**
	 * Pane codes. onActivityResult switches on them as the result code to choose the target
	 * container, and AppInfo.TVFocusCurrentWhere holds one of them to mark the pane that has key
	 * focus. SECOND_ADD_NEW_STOCK routes to the keyboard pane.
	 */
	public static final int SECOND_ADD_NEW_STOCK = 6;
	public static final int SECOND_LEFT = 0;
	public static final int SECOND_CENTER = 1;
	public static final int SECOND_RIGHT = 2;
	public static final int SECOND_TECH = 3;
	public static final int SECOND_CENTER_COMPLEX = 4;
	public static final int SECOND_RIGHT_COMPLEX = 5;

	/**
	 * FIRST_UP has the same value as SECOND_LEFT (0) and FIRST_DOWN the same as SECOND_CENTER (1).
	 * In the focus switches, a FIRST_UP case therefore also matches the left pane and a FIRST_DOWN
	 * case matches the center pane.
	 */
	public static final int FIRST_UP = 0;
	public static final int FIRST_DOWN = 1;

	private final boolean DEBUG = false;
	private final String TAG = "STVFrameMenu";
	/**
	 * Parsed rows of the last successful news reply. Column 0 is rewritten in place to the
	 * formatted time and column 4 supplies the headline.
	 */
	private String[][] content;
	private MainNewsListAdapter adapter;
	/**
	 * Stock forwarded under "newsStkItem" to the center pane when a result asks for stock news.
	 */
	private STKItem newsItem;
	/**
	 * Stock passed to the complex panes; read only from results that carry "ItemSet".
	 */
	private STKItem stkItem;
	/**
	 * Stock list and selected index, kept across results. The right, technique and complex panes
	 * index into it, so itemPosition must be below its size.
	 */
	private ArrayList<STKItem> mItemData;
	private byte[] stockRawData;
	/**
	 * Written both by a successful news reply and by a news-detail result, so the bytes forwarded
	 * to the center pane are whichever arrived last.
	 */
	private byte[] rawData;
	private int itemPosition;
	private String gid;
	private String newsID;
	private String newsName;
	private BaseFragment mCenterFram;
	private BaseFragment mRightFram;
	private BaseFragment mTechFram;
	/**
	 * Read when HANDLER_OPEN_TECH_LAYOUT is handled. If true, the full-width technique pane shows
	 * in place of the right pane; back handling clears it.
	 */
	private boolean isGoTech = false;
	private boolean isGoComplex = false;
	/**
	 * Mirrors which center layout is visible; DPAD_RIGHT from the left pane uses it to choose the
	 * complex center or the plain center as the next focus.
	 */
	private boolean isOpenComplex = false;
	private ImageButton leftBackBtn;
	private ImageView dratetoIcon;

	private View layout_2, exitView;
	private RelativeLayout tvBottomView, tvForComplexLayout, tvCenterLayout, tvRightForComplexLayout;
	private RelativeLayout fullRightLayout, forKeyboardLayout, LeftLayout;
	private RelativeLayout forFullLayout, Rightlayout;
	private ListView newsList;
	/**
	 * ScreenHeigth is one tenth of the screen height and serves as a row unit. Center panes are 9
	 * units tall, the bottom strip 1 unit, and the keyboard 6 units. A 1080-pixel screen gives
	 * 108.
	 */
	private int ScreenHeigth, FullWidth;
	/**
	 * Static, so a registration outlives any one instance. Each child registers through the
	 * matching setter, and every key path skips a listener that is null.
	 */
	private static TVFocusInterface keyboardInterface;
	private static TVFrameMenuInterface tvFrameMenuInterface;
	private static TVFocusInterface leftTvFocusInterface;
	private static TVFocusInterface centerTvFocusInterface;
	private static TVFocusInterface rightTvFocusInterface;
	private static TVFocusInterface techTvFocusInterface;
	private static TVFocusInterface complexCenterFocusInterface;
	private static TVFocusInterface complexRightFocusInterface;
	private static TVFocusInterface financeListEditInterface;

	/**
	 * Filled in onCreate from comma-separated config properties; queryNewsData uses only
	 * newsIDs[0].
	 */
	private String[] newsIDs, newNames;
	private String[] type;
	private List<NameValuePair> newsData;
	private Button yesExit, noExit;
	private Handler handler;

	/**
	 * Message codes for the handler. Layout, focus and popup changes go through it so they run on
	 * the looper the handler was bound to when this fragment was constructed.
	 */
	private final int HANDLER_OPEN_TECH_LAYOUT = 1;
	private final int HANDLER_ADJUST_LAYOUT = 2;
	private final int HANDLER_READJUST_LAYOUT = 3;
	private final int UPDATE_DATA = 4;
	private final int SCROLL_NEXT = 5;
	private final int HANDLER_BACK_BUTTON_FOCUS = 6;
	private final int HANDLER_ADD_VISIBLE = 7;
	private final int HANDLER_ADD_GONE = 8;
	private final int HANDLER_IN_TECH = 9;
	private final int HANDLER_EXITAPP = 10;
	/**
	 * Number of ticker rows, set by each successful load before UPDATE_DATA is posted; SCROLL_NEXT
	 * wraps at this count.
	 */
	private int totalNewsCount;
	/**
	 * Next row SCROLL_NEXT selects. It starts at 1 because row 0 is already on screen when the
	 * chain begins.
	 */
	private int nowPosition = 1;
	private PopupWindow popupWindow;

	/**
	 * Indexed by the FIRST_ codes; only index FIRST_UP is used here.
	 */
	private String[] framCode = { "LeftMain", "CenterMain", "RightMain" };

	/**
	 * State carried from a self-choose result to the next center-pane load; the flag is cleared
	 * once the page is forwarded.
	 */
	private int SelfNowPage = 1;
	private boolean isSelfChoose = false;

	private int FinanceNowPage = 1;
	/**
	 * Kept at the same default that onActivityResult uses as its fallback for "FinanceMarketType".
	 */
	private String FinanceMarketType = "0502";
	private boolean isFinanceList = false;

	private int stockOfferNowPage = 1;
	/**
	 * Same default as the fallback for "tabID" in onActivityResult.
	 */
	private String tabID = "TW";
	private String marketType = "";
	private String functionName = "";
	private boolean isStockOffer = false;

	/**
	 * Each is set from a result and cleared after onActivityResult forwards it to the center pane,
	 * so each carried value reaches at most one load.
	 */
	private boolean isToNews = false;
	private boolean isToStocksNews = false;

	private String titleName = "";
	private String newsMarket = "";
	private int newsIndex = 0;
	private boolean isToNewsDetail = false;

	private String stockTitle = "";
	private int newsDataPosition = 0;
	private boolean isToStockDetail = false;

	/**
	 * Sent only when the technique pane already exists; a newly added technique pane gets no
	 * frequency.
	 */
	private int FrequencyPos = 0;

	/**
	 * isAddStock drives the keyboard pane's visibility and the first branch of the back key.
	 * isSendTele defaults to true when a result omits it.
	 */
	private boolean isSendTele = true;
	private boolean isAddStock = false;

	/**
	 * Builds the handler that makes every view change of this screen, so code that is not on the
	 * UI thread can still request them by message.
	 */
	public STVFrameMenu() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Each known code returns true to mark it handled; unknown codes fall through to
				// false.
				switch (msg.what) {
				case HANDLER_ADD_VISIBLE:
					forKeyboardLayout.setVisibility(View.VISIBLE);
					return true;

				case HANDLER_ADD_GONE:
					forKeyboardLayout.setVisibility(View.GONE);
					return true;

				// Restores the main layout: center and right panes visible, complex panes hidden,
				// and the bottom strip back to 585/1000 of the width. With FullWidth 1920 that is
				// 1123200 / 1000 = 1123. Multiplying before dividing keeps the fraction's
				// precision.
				case HANDLER_READJUST_LAYOUT:
					AppInfo.isAtMain = true;
					tvCenterLayout.setVisibility(View.VISIBLE);
					Rightlayout.setVisibility(View.VISIBLE);
					tvForComplexLayout.setVisibility(View.GONE);
					tvRightForComplexLayout.setVisibility(View.GONE);
					isOpenComplex = false;
					ViewGroup.LayoutParams rearLayoutparams = tvBottomView.getLayoutParams();
					rearLayoutparams.width = 585 * FullWidth / 1000;
					rearLayoutparams.height = ScreenHeigth;
					tvBottomView.setLayoutParams(rearLayoutparams);
					return true;

				// Switches to the complex layout and widens the bottom strip to 765/1000 of the
				// width, the complex center's width. For 1920 that is 1468.
				case HANDLER_ADJUST_LAYOUT:
					AppInfo.isAtMain = false;
					tvCenterLayout.setVisibility(View.GONE);
					Rightlayout.setVisibility(View.GONE);
					tvForComplexLayout.setVisibility(View.VISIBLE);
					tvRightForComplexLayout.setVisibility(View.VISIBLE);
					isOpenComplex = true;
					ViewGroup.LayoutParams LayoutParams = tvBottomView.getLayoutParams();
					LayoutParams.width = 765 * FullWidth / 1000;
					LayoutParams.height = ScreenHeigth;
					tvBottomView.setLayoutParams(LayoutParams);
					return true;

				// isGoTech is read when the message is handled, not when it was posted. Leaving
				// the technique pane also clears its static key listener, so later keys stop
				// reaching it.
				case HANDLER_OPEN_TECH_LAYOUT:
					if (isGoTech) {
						AppInfo.isEditToCenter = false;
						forFullLayout.setVisibility(View.VISIBLE);
						Rightlayout.setVisibility(View.GONE);
					} else {
						forFullLayout.setVisibility(View.GONE);
						Rightlayout.setVisibility(View.VISIBLE);
						STVFrameMenu.setTechFramListener(null);
						AppInfo.TVisInTech = false;
					}
					return true;

				// Called once a reply is parsed. The adapter takes the new list before the list
				// view is invalidated, so the redraw reads the new rows.
				case UPDATE_DATA:
					adapter.setNewsList(newsData);
					adapter.notifyDataSetInvalidated();
					newsList.invalidate();
					// Starts the 5-second auto-scroll chain once the new list is in the adapter,
					// in place of the chain an earlier load started.
					handler.removeMessages(SCROLL_NEXT);
					handler.sendEmptyMessageDelayed(SCROLL_NEXT, 5000);
					return true;

				// With 3 rows the selections run 1, 2, then nowPosition reaches 3, so it shows row
				// 0 and resets to 1: a 0→1→2→0 cycle, one step per 5 seconds. With 0 rows every
				// tick selects row 0.
				case SCROLL_NEXT:
					if (nowPosition < totalNewsCount) {
						newsList.setSelection(nowPosition);
						nowPosition++;
					} else {
						newsList.setSelection(0);
						nowPosition = 1;
					}
					// Reschedules itself, so the chain runs until removeMessages(SCROLL_NEXT) is
					// called.
					handler.sendEmptyMessageDelayed(SCROLL_NEXT, 5000);
					return true;

                // AppInfo.TVBackButtonFocused is recorded by the DPAD_UP handler just before the
                // left pane's listener runs. The button is made non-focusable otherwise, so D-pad
                // focus search skips it.
                case HANDLER_BACK_BUTTON_FOCUS:
                    if (AppInfo.TVBackButtonFocused) {
                        leftBackBtn.setFocusable(true);
						leftBackBtn.requestFocus();
                    } else {
                        leftBackBtn.setFocusable(false);
                    }
                    return true;

				// Same steps as the else branch of HANDLER_OPEN_TECH_LAYOUT, but without checking
				// isGoTech; the back paths send it and then clear isGoTech themselves.
				case HANDLER_IN_TECH:
					forFullLayout.setVisibility(View.GONE);
					Rightlayout.setVisibility(View.VISIBLE);
					STVFrameMenu.setTechFramListener(null);
					AppInfo.TVisInTech = false;
					return true;

				// A PopupWindow built from a bare view has no size, so update sets it after
				// showing: 3/8 of the width by 2/7 of the height. A 1920×1080 screen gives
				// 720×308.
				case HANDLER_EXITAPP:
					if (popupWindow != null) {
                        popupWindow.showAtLocation(layout_2, Gravity.CENTER, 0, 0);
						popupWindow.update((int)(UICalculator.getWidth(activity)*3/8),(int)(UICalculator.getHeight(activity)*2/7));
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Static registration; the last caller wins, and passing null stops key forwarding to that
	 * target.
	 */
	public static void setKeyboardListener(TVFocusInterface keyboardInterface) {
		STVFrameMenu.keyboardInterface = keyboardInterface;
	}

	public static void setOnFrameMenuListener(
			TVFrameMenuInterface tvFrameMenuInterface) {
		STVFrameMenu.tvFrameMenuInterface = tvFrameMenuInterface;
	}

	/**
	 * Maps a pane code to its listener slot. Any other code, such as SECOND_TECH or
	 * SECOND_ADD_NEW_STOCK, is ignored; the technique pane registers through setTechFramListener
	 * instead.
	 */
	public static void setOnKeyListener(int why,
			TVFocusInterface TVFocusInterface) {
		if (why == SECOND_LEFT) {
			leftTvFocusInterface = TVFocusInterface;
		} else if (why == SECOND_CENTER) {
			centerTvFocusInterface = TVFocusInterface;
		} else if (why == SECOND_RIGHT) {
			rightTvFocusInterface = TVFocusInterface;
		} else if (why == SECOND_CENTER_COMPLEX) {
			complexCenterFocusInterface = TVFocusInterface;
		} else if (why == SECOND_RIGHT_COMPLEX) {
			complexRightFocusInterface = TVFocusInterface;
		}
	}

	public static void setTechFramListener(TVFocusInterface techFramListener) {
		STVFrameMenu.techTvFocusInterface = techFramListener;
	}
	
	public static void setFinanceListEditListener(TVFocusInterface financeListEditListener) {
		STVFrameMenu.financeListEditInterface = financeListEditListener;
	}

	/**
	 * Reloads the ticker each time server "S" reports status 0. Other servers and statuses only
	 * reach the base class.
	 */
	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		super.onNetworkStatus(status);
		if (status.status == 0
				&& status.serverName.equals("S")) 
			queryNewsData();
	}

	/**
	 * Finds the existing children by their class-name tags so a re-created fragment reuses
	 * restored panes instead of adding a second copy. commitAllowingStateLoss lets the add proceed
	 * even after state was saved, at the cost of that add being absent from saved state.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getBaseActionBar().hide();

		this.mCenterFram = (BaseFragment) this.getChildFragmentManager()
				.findFragmentByTag(TVChooseSelfFrame.class.getName());
		this.mRightFram = (BaseFragment) this.getChildFragmentManager()
				.findFragmentByTag(TVRTDiagram.class.getName());

		Bundle b = new Bundle();
		if (this.mCenterFram == null) {
			this.mCenterFram = new TVChooseSelfFrame();
			this.mCenterFram.setArguments(b);
			this.getChildFragmentManager()
					.beginTransaction()
					.add(R.id.tv_Center_layout, this.mCenterFram,
							this.mCenterFram.getClass().getName())
					.commitAllowingStateLoss();
		} else {
			Fragment.instantiate(this.activity, this.mCenterFram.getClass().getName(),
					b);
		}

		if (this.mRightFram == null) {
			this.mRightFram = new TVRTDiagram();
			this.mRightFram.setArguments(b);
			this.getChildFragmentManager()
					.beginTransaction()
					.add(R.id.tv_Right_layout, this.mRightFram,
							this.mRightFram.getClass().getName())
					.commitAllowingStateLoss();
		} else {
			Fragment.instantiate(this.activity, this.mRightFram.getClass().getName(),
					b);
		}

		// Opens "EmptyFram" in the left pane with request key 1 and the pane code "LeftMain".
		Bundle emptyFramBundle = new Bundle();
		emptyFramBundle.putString(STVFrameTAG, framCode[FIRST_UP]);
		emptyFramBundle.putBoolean("AddFragment", true);
		loadFragment("EmptyFram", emptyFramBundle, 1, getChildFragmentManager());

		// Both left-pane children report back-button focus through the same handler message, which
		// then reads AppInfo.TVBackButtonFocused.
		TVLeftMainFragment.setListener(new TVLeftMainFragmentInterface() {

			@Override
			public void onFocusBackButton() {
				handler.sendEmptyMessage(HANDLER_BACK_BUTTON_FOCUS);
			}
		});

		TVLeftChildChooseFram.setLedtChildListener(new TVLeftMainFragmentInterface() {

			@Override
			public void onFocusBackButton() {
				handler.sendEmptyMessage(HANDLER_BACK_BUTTON_FOCUS);
			}
		});

		// Left key moves focus one pane leftward. It cancels the old pane's focus first, then
		// sends onKeyLeft to the new pane. From SECOND_RIGHT (2), the default case cancels the
		// right listener and sets 1, so centerTvFocusInterface.onKeyLeft runs. At the left pane no
		// move happens and the left listener gets the key.
		TVFinanceNewsDetail.setListener(new TVNewsDetailInterface() {

			@Override
			public void onKeyDownLeft() {
				switch (AppInfo.TVFocusCurrentWhere) {
				case SECOND_LEFT:
					break;

				case SECOND_CENTER:
					if (centerTvFocusInterface != null) {
						centerTvFocusInterface.onCancelFocus();
					}
					AppInfo.TVFocusCurrentWhere = SECOND_LEFT;
					break;

				default:
					if (rightTvFocusInterface != null) {
						rightTvFocusInterface.onCancelFocus();
					}
					AppInfo.TVFocusCurrentWhere = SECOND_CENTER;
					break;
				}

				switch (AppInfo.TVFocusCurrentWhere) {
				case SECOND_LEFT:
					if (leftTvFocusInterface != null) {
						leftTvFocusInterface.onKeyLeft();
					}
					break;

				case SECOND_CENTER:
					if (centerTvFocusInterface != null) {
						centerTvFocusInterface.onKeyLeft();
					}
					break;

				default:
					if (rightTvFocusInterface != null) {
						rightTvFocusInterface.onKeyLeft();
					}
					break;
				}
			}

			// Right key moves left→center→right. At the right pane, or any other code such as the
			// complex ones, focus stays and rightTvFocusInterface receives onKeyRight.
			@Override
			public void onKeyDownRight() {
				switch (AppInfo.TVFocusCurrentWhere) {
				case SECOND_LEFT:
					if (leftTvFocusInterface != null) {
						leftTvFocusInterface.onCancelFocus();
					}
					AppInfo.TVFocusCurrentWhere = SECOND_CENTER;
					break;

				case SECOND_CENTER:
					if (centerTvFocusInterface != null) {
						centerTvFocusInterface.onCancelFocus();
					}
					AppInfo.TVFocusCurrentWhere = SECOND_RIGHT;
					break;

				default:
					break;
				}

				switch (AppInfo.TVFocusCurrentWhere) {
				case SECOND_LEFT:
					if (leftTvFocusInterface != null) {
						leftTvFocusInterface.onKeyRight();
					}
					break;

				case SECOND_CENTER:
					if (centerTvFocusInterface != null) {
						centerTvFocusInterface.onKeyRight();
					}
					break;

				default:
					if (rightTvFocusInterface != null) {
						rightTvFocusInterface.onKeyRight();
					}
					break;
				}
			}
		});
		
		// Registers the same left/right focus moves for the stock news detail screen.
		TVStockNewaDetail.setListener(new TVNewsDetailInterface() {

			@Override
			public void onKeyDownLeft() {
				switch (AppInfo.TVFocusCurrentWhere) {
				case SECOND_LEFT:
					break;

				case SECOND_CENTER:
					if (centerTvFocusInterface != null) {
						centerTvFocusInterface.onCancelFocus();
					}
					AppInfo.TVFocusCurrentWhere = SECOND_LEFT;
					break;

				default:
					if (rightTvFocusInterface != null) {
						rightTvFocusInterface.onCancelFocus();
					}
					AppInfo.TVFocusCurrentWhere = SECOND_CENTER;
					break;
				}

				switch (AppInfo.TVFocusCurrentWhere) {
				case SECOND_LEFT:
					if (leftTvFocusInterface != null) {
						leftTvFocusInterface.onKeyLeft();
					}
					break;

				case SECOND_CENTER:
					if (centerTvFocusInterface != null) {
						centerTvFocusInterface.onKeyLeft();
					}
					break;

				default:
					if (rightTvFocusInterface != null) {
						rightTvFocusInterface.onKeyLeft();
					}
					break;
				}
			}

			@Override
			public void onKeyDownRight() {
				switch (AppInfo.TVFocusCurrentWhere) {
				case SECOND_LEFT:
					if (leftTvFocusInterface != null) {
						leftTvFocusInterface.onCancelFocus();
					}
					AppInfo.TVFocusCurrentWhere = SECOND_CENTER;
					break;

				case SECOND_CENTER:
					if (centerTvFocusInterface != null) {
						centerTvFocusInterface.onCancelFocus();
					}
					AppInfo.TVFocusCurrentWhere = SECOND_RIGHT;
					break;

				default:
					break;
				}

				switch (AppInfo.TVFocusCurrentWhere) {
				case SECOND_LEFT:
					if (leftTvFocusInterface != null) {
						leftTvFocusInterface.onKeyRight();
					}
					break;

				case SECOND_CENTER:
					if (centerTvFocusInterface != null) {
						centerTvFocusInterface.onKeyRight();
					}
					break;

				default:
					if (rightTvFocusInterface != null) {
						rightTvFocusInterface.onKeyRight();
					}
					break;
				}
			}
		});
	}

	/**
	 * 以功能代碼開啟左側窗格 (tv_Left_layout) 的畫面，key 為回傳用的代碼
	 */
	private void loadFragment(String event, Bundle config, int key, androidx.fragment.app.FragmentManager fm) {
		// The outer bundle always has FunctionType "EventManager" and nests the caller's bundle
		// under "Config", the same shape onActivityResult builds for the other panes.
		Bundle b = new Bundle();
		b.putString("FunctionType", "EventManager");
		b.putString("FunctionEvent", event);
		b.putBundle("Config", config);
		this.eventCallback.doFunctionEvent(b, fm, R.id.tv_Left_layout, key, null);
	}

	/**
	 * firstCode is ignored and secondCode picks the target pane. data and its "EventChange" bundle
	 * are required, since both are dereferenced directly.
	 */
	@Override
	public void onActivityResult(int firstCode, int secondCode, Intent data) {
		super.onActivityResult(firstCode, secondCode, data);

		Bundle b = data.getBundleExtra("EventChange");
		String event = b.getString("EventType");

		// Each group is read only when its marker key is present, so a result that omits a group
		// keeps the earlier values. isGoTech and isGoComplex are read on every result and fall
		// back to false.
		if (b.containsKey("ItemSet")) {
			mItemData = b.getParcelableArrayList("ItemSet");
			itemPosition = b.getInt("ItemPosition", 0);
			stkItem = (STKItem) b.getParcelable("stkItem");
		}

		isGoTech = b.getBoolean("isTechDiagram", false);
		isGoComplex = b.getBoolean("isToComplex", false);

		if (b.containsKey("isSelfChoose")) {
			SelfNowPage = b.getInt("SelfNowPage", 1);
			isSelfChoose = b.getBoolean("isSelfChoose", false);
		}

		if (b.containsKey("isFinanceList")) {
			FinanceNowPage = b.getInt("FinanceNowPage", 1);
			FinanceMarketType = b.getString("FinanceMarketType", "0502");
			isFinanceList = b.getBoolean("isFinanceList", false);
		}

		if (b.containsKey("FrequencyPos")) {
			FrequencyPos = b.getInt("FrequencyPos");
		}

		if (b.containsKey("isFromStockOffer")) {
			stockOfferNowPage = b.getInt("stockOfferNowPage", 1);
			tabID = b.getString("tabID", "TW");
			marketType = b.getString("MarketType", "");
			functionName = b.getString("FunctionName", "");
			isStockOffer = b.getBoolean("isFromStockOffer", false);
		}

		// Reads the same "FunctionName" key as the stock-offer group, into a different field.
		if (b.containsKey("isToNews")) {
			newsID = b.getString("FunctionID", "");
			newsName = b.getString("FunctionName", "");
			isToNews = b.getBoolean("isToNews", false);
		}

		if (b.containsKey("isToNewsDetail")) {
			titleName = b.getString("TitleName", "");
			newsMarket = b.getString("NewsMarket", "");
			newsIndex = b.getInt("newsIndex", 0);
			rawData = b.getByteArray("rawData");
			isToNewsDetail = b.getBoolean("isToNewsDetail", false);
		}

		if (b.containsKey("isToStocksNews")) {
			newsItem = (STKItem) b.getParcelable("newsStkItem");
			isToStocksNews = b.getBoolean("isToStocksNews", false);
		}

		// Shares the "TitleName" key with the news-detail group, so a result with both markers
		// puts the same title in titleName and stockTitle.
		if (b.containsKey("isToStockDetail")) {
			stockTitle = b.getString("TitleName", "");
			stockRawData = b.getByteArray("stockRawData");
			newsDataPosition = b.getInt("NewsDataPosition", 0);
			isToStockDetail = b.getBoolean("isToStockDetail", false);
		}

		// Gid and isSendTele are kept for the keyboard pane; isAddStock also decides whether that
		// pane is shown below.
		if (b.containsKey("isAddStock")) {
			gid = b.getString("Gid");
			isAddStock = b.getBoolean("isAddStock");
			isSendTele = b.getBoolean("isSendTele", true);
		}

		// The three layout messages are queued in this order and run after this method returns, in
		// that order.
		handler.sendEmptyMessage(HANDLER_OPEN_TECH_LAYOUT);

		if (isGoComplex) {
			AppInfo.TVisFinanceListEdit = false;
			handler.sendEmptyMessage(HANDLER_ADJUST_LAYOUT);
		} else {
			handler.sendEmptyMessage(HANDLER_READJUST_LAYOUT);
		}

		if (!isAddStock) {
			handler.sendEmptyMessage(HANDLER_ADD_GONE);
		} else {
			handler.sendEmptyMessage(HANDLER_ADD_VISIBLE);
		}

		switch (secondCode) {
		case SECOND_LEFT:
			// If the left pane's child back stack is deeper than AppInfo.LeftCount, one entry is
			// popped first; for example, LeftCount 1 with 2 entries pops one. The result is then
			// passed on as request 1, result 0. Both branches need a fragment in tv_Left_layout.
			if (b.getBoolean("isFromFinanceList", false)) {
				Fragment fragment = this.getChildFragmentManager()
						.findFragmentById(R.id.tv_Left_layout);
				if (fragment != null) {
					int layerCount = fragment.getChildFragmentManager()
							.getBackStackEntryCount();
					if (layerCount > AppInfo.LeftCount) {
						fragment.getChildFragmentManager().popBackStack();
					}
				}
				Fragment f = this.getChildFragmentManager().findFragmentById(
						R.id.tv_Left_layout);
				f.onActivityResult(1, 0, data);
			} else {
				Fragment fragment = this.getChildFragmentManager()
						.findFragmentById(R.id.tv_Left_layout);
				fragment.onActivityResult(1, 0, data);
			}
			break;

		// Builds the center pane's config from the flags raised by this or earlier results. Later
		// puts replace earlier ones: when both are set, stock offer's "FunctionName" overrides the
		// finance list's keys only where they clash, and the news name overrides the stock-offer
		// one. Stock detail's "TitleName" and "rawData" replace news detail's.
		case SECOND_CENTER:
			Bundle c = new Bundle();
			c.putString("FunctionType", "EventManager");
			c.putString("FunctionEvent", event);

			Bundle config = new Bundle();
			if (isSelfChoose) {
				config.putInt("SelfNowPage", SelfNowPage);
				isSelfChoose = false;
			}

			if (isFinanceList) {
				config.putInt("FinanceNowPage", FinanceNowPage);
				config.putString("FinanceMarketType", FinanceMarketType);
				config.putBoolean("isFromStockOffer", isStockOffer);
				isFinanceList = false; 
			}
			
			if (isStockOffer) {
			    config.putInt("stockOfferNowPage", stockOfferNowPage);
                config.putString("tabID", tabID);
                config.putString("MarketType", marketType);
                config.putString("FunctionName", functionName);
                isStockOffer = false;
            }
			
			if (isToNews) {
				config.putString("FunctionID", newsID);
				config.putString("FunctionName", newsName);
				isToNews = false;
			}
			
			if (isToNewsDetail) {
				config.putString("TitleName", titleName);
				config.putString("NewsMarket", newsMarket);
				config.putInt("newsIndex", newsIndex);
				config.putByteArray("rawData", rawData);
				isToNewsDetail = false;
			}
			
			if (isToStocksNews) {
		        config.putParcelable("newsStkItem", newsItem);
		        isToStocksNews = false;
            }
			
			if (isToStockDetail) {
		        config.putString("TitleName", stockTitle);
		        config.putInt("NewsDataPosition", newsDataPosition);
		        config.putByteArray("rawData", stockRawData);
		        isToStockDetail = false;
            }
			
			c.putBundle("Config", config);
			this.eventCallback.doFunctionEvent(c, this.getChildFragmentManager(),
					R.id.tv_Center_layout);
			break;

		// The right pane gets the list only when this result itself carries "ItemSet". Otherwise
		// Config is empty, even though mItemData from an earlier result is still held.
		case SECOND_RIGHT:
			Bundle d = new Bundle();
			d.putString("FunctionType", "EventManager");
			d.putString("FunctionEvent", event);

			Bundle datas = new Bundle();
			if (b.containsKey("ItemSet")) {
				datas.putParcelableArrayList("ItemSet", mItemData);
				datas.putInt("ItemPosition", itemPosition);
				// 右欄的個股頁 (TVDetailQuoteFrame 與其走勢、報價) 讀 "stkItem" 為清單，顯示其第一檔：放入點選的那一檔
				datas.putSerializable("stkItem", new ArrayList<STKItem>(mItemData.subList(itemPosition, itemPosition + 1)));
			}
			d.putBundle("Config", datas);
			this.eventCallback.doFunctionEvent(d, this.getChildFragmentManager(),
					R.id.tv_Right_layout);
			break;

		// Needs mItemData with an entry at itemPosition, from this or an earlier result. The first
		// time, the technique fragment is added with arguments directly; after that the event is
		// forwarded with FrequencyPos added.
		case SECOND_TECH:
			Bundle e = new Bundle();
			e.putBoolean("FromTV", true);
			e.putParcelableArrayList("ItemSet", mItemData);
			e.putInt("ItemPosition", itemPosition);
			e.putParcelable("stkItem", mItemData.get(itemPosition));

			mTechFram = (BaseFragment) this.getChildFragmentManager()
					.findFragmentByTag(TVTechniqueDiagram.class.getName());
			if (mTechFram == null) {
				mTechFram = new TVTechniqueDiagram();
				mTechFram.setArguments(e);
				this.getChildFragmentManager()
						.beginTransaction()
						.add(R.id.tv_fulllayout, mTechFram,
								mTechFram.getClass().getName())
						.commitAllowingStateLoss();
			} else {
				Bundle f = new Bundle();
				f.putString("FunctionType", "EventManager");
				f.putString("FunctionEvent", event);

				Bundle techItem = new Bundle();
				techItem.putParcelableArrayList("ItemSet", mItemData);
				techItem.putInt("ItemPosition", itemPosition);
				techItem.putParcelable("stkItem", mItemData.get(itemPosition));
				techItem.putInt("FrequencyPos", FrequencyPos);
				f.putBundle("Config", techItem);
				this.eventCallback.doFunctionEvent(f, this.getChildFragmentManager(),
						R.id.tv_fulllayout);
			}
			break;

		// Config is this fragment's own argument bundle, so the item keys put here stay in
		// fragmentArgs and reach later complex-center loads even when isGoComplex is false.
		case SECOND_CENTER_COMPLEX:
			Bundle c_o_m_p = new Bundle();
			c_o_m_p.putString("FunctionType", "EventManager");
			c_o_m_p.putString("FunctionEvent", event);

			if (isGoComplex) {
				fragmentArgs.putParcelableArrayList("ItemSet", mItemData);
				fragmentArgs.putInt("ItemPosition", itemPosition);
				fragmentArgs.putParcelable("stkItem", stkItem);
				isGoComplex = false;
			}
			c_o_m_p.putBundle("Config", fragmentArgs);
			this.eventCallback.doFunctionEvent(c_o_m_p, this.getChildFragmentManager(),
					R.id.tv_Center_forComplex_layout);
			break;

		// Like the right pane, gets item data only when this result carries "ItemSet".
		case SECOND_RIGHT_COMPLEX:
			Bundle d_i_f = new Bundle();
			d_i_f.putString("FunctionType", "EventManager");
			d_i_f.putString("FunctionEvent", event);

			Bundle d_i_f_bundle = new Bundle();
			if (b.containsKey("ItemSet")) {
				d_i_f_bundle.putParcelableArrayList("ItemSet", mItemData);
				d_i_f_bundle.putInt("ItemPosition", itemPosition);
				d_i_f_bundle.putParcelable("stkItem", stkItem);
			}
			d_i_f.putBundle("Config", d_i_f_bundle);
			this.eventCallback.doFunctionEvent(d_i_f, this.getChildFragmentManager(),
					R.id.tv_Right_forComplex_layout);
			break;

		// Gid and isSendTele are sent only while isAddStock is set; otherwise the keyboard pane
		// gets an empty config.
		case SECOND_ADD_NEW_STOCK:
			Bundle g = new Bundle();
			g.putString("FunctionType", "EventManager");
			g.putString("FunctionEvent", event);

			Bundle keyboardItem = new Bundle();
			if (isAddStock) {
				keyboardItem.putString("Gid", gid);
				keyboardItem.putBoolean("isSendTele", isSendTele);
			}
			g.putBundle("Config", keyboardItem);
			this.eventCallback.doFunctionEvent(g, this.getChildFragmentManager(),
					R.id.for_keyboard_layout);
			break;
		}
	}

	/**
	 * Picks the ticker's code and name lists by argument "NewsKey". If absent, the NEWS_
	 * properties are used. "CHARATERISTIC" in any letter case picks the CHARATERISTIC_ properties,
	 * and any other value the MESSAGE_ ones. A property of "a,b" gives two entries.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!fragmentArgs.containsKey("NewsKey")) {
			newsIDs = configProperties.getProperty("NEWS_Code").split(",");
			newNames = configProperties.getProperty("NEWS_Name").split(",");
		} else {
			if (fragmentArgs.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
				newsIDs = configProperties.getProperty("CHARATERISTIC_Code").split(",");
				newNames = configProperties.getProperty("CHARATERISTIC_Name").split(",");
			} else {
				newsIDs = configProperties.getProperty("MESSAGE_Code").split(",");
				newNames = configProperties.getProperty("MESSAGE_Name").split(",");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView so the flag is already in place when the base class runs.
		needsNetworkListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		// For a 1920×1080 screen, ScreenHeigth is 108 and FullWidth 1920.
		ScreenHeigth = (int) (UICalculator.getHeight(activity) / 10f);
		FullWidth = (int) (UICalculator.getWidth(activity));
		getBaseActionBar().hide();

		layout_2 = inflater.inflate(R.layout.android_tv_main_framemenu, container, false);
		leftBackBtn = (ImageButton) layout_2.findViewById(R.id.tv_back_button);
		dratetoIcon = (ImageView) layout_2.findViewById(R.id.dratetoIcon);
		forKeyboardLayout = (RelativeLayout) layout_2.findViewById(R.id.for_keyboard_layout);
		// The keyboard pane is a fifth of the width by six row units: 384×648 on that screen.
		ViewGroup.LayoutParams keyboarlayout = forKeyboardLayout.getLayoutParams();
		keyboarlayout.width = FullWidth / 5;
		keyboarlayout.height = ScreenHeigth * 6;
		forKeyboardLayout.setLayoutParams(keyboarlayout);

		fullRightLayout = (RelativeLayout) layout_2.findViewById(R.id.main_fullright_layout);
		LeftLayout = (RelativeLayout) layout_2.findViewById(R.id.tv_Left_layout);
		Rightlayout = (RelativeLayout) layout_2.findViewById(R.id.tv_Right_layout);
		tvCenterLayout = (RelativeLayout) layout_2.findViewById(R.id.tv_Center_layout);
		tvBottomView = (RelativeLayout) layout_2.findViewById(R.id.tv_bottom_view);
		tvForComplexLayout = (RelativeLayout) layout_2.findViewById(R.id.tv_Center_forComplex_layout);
		tvRightForComplexLayout = (RelativeLayout) layout_2.findViewById(R.id.tv_Right_forComplex_layout);
		forFullLayout = (RelativeLayout) layout_2.findViewById(R.id.tv_fulllayout);

		// On a 1920-wide screen the widths are: left 192, center 1123, right 604, adding to 1919.
		// In complex mode they are left 192, center 1468, right 259, also 1919. The full technique
		// pane is 1728, which with the left pane fills 1920.
		ViewGroup.LayoutParams layoutParams = LeftLayout.getLayoutParams();
		layoutParams.width = FullWidth / 10;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		LeftLayout.setLayoutParams(layoutParams);

		ViewGroup.LayoutParams imageLayoutParams = dratetoIcon.getLayoutParams();
		imageLayoutParams.width = FullWidth / 10;
		dratetoIcon.setLayoutParams(imageLayoutParams);

		// Square back button, a twentieth of the width: 96 pixels at 1920.
		ViewGroup.LayoutParams backButtonParams = leftBackBtn.getLayoutParams();
		backButtonParams.width = FullWidth / 20;
		backButtonParams.height = FullWidth / 20;
		leftBackBtn.setLayoutParams(backButtonParams);
		
		ViewGroup.LayoutParams fullLayout = forFullLayout.getLayoutParams();
		fullLayout.width = FullWidth * 9 / 10;
		fullLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
		forFullLayout.setLayoutParams(fullLayout);

		ViewGroup.LayoutParams layoutCenter = tvCenterLayout.getLayoutParams();
		layoutCenter.width = 585 * FullWidth / 1000;
		layoutCenter.height = ScreenHeigth * 9;
		tvCenterLayout.setLayoutParams(layoutCenter);

		ViewGroup.LayoutParams layoutBottom = tvBottomView.getLayoutParams();
		layoutBottom.width = 585 * FullWidth / 1000;
		layoutBottom.height = ScreenHeigth;
		tvBottomView.setLayoutParams(layoutBottom);

		ViewGroup.LayoutParams layoutsencondCenter = tvForComplexLayout
				.getLayoutParams();
		layoutsencondCenter.width = 765 * FullWidth / 1000;
		layoutsencondCenter.height = ScreenHeigth * 9;
		tvForComplexLayout.setLayoutParams(layoutsencondCenter);

		ViewGroup.LayoutParams layoutTwoRight = tvRightForComplexLayout
				.getLayoutParams();
		layoutTwoRight.width = 135 * FullWidth / 1000;
		layoutTwoRight.height = ViewGroup.LayoutParams.MATCH_PARENT;
		tvRightForComplexLayout.setLayoutParams(layoutTwoRight);

		ViewGroup.LayoutParams layoutParams3 = Rightlayout.getLayoutParams();
		layoutParams3.width = 315 * FullWidth / 1000;
		layoutParams3.height = ViewGroup.LayoutParams.MATCH_PARENT;
		Rightlayout.setLayoutParams(layoutParams3);

		// The ticker cannot take focus, and its touch listener consumes every touch. Only
		// SCROLL_NEXT moves it, and D-pad focus never lands on it.
		adapter = new MainNewsListAdapter();
		newsList = (ListView) layout_2.findViewById(R.id.new_main_listview);
		newsList.setAdapter(adapter);
		newsList.setFocusable(false);
		newsList.setFocusableInTouchMode(false);
		newsList.setItemsCanFocus(false);
		newsList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});


		// The exit popup is built once here and only shown by HANDLER_EXITAPP.
		exitView = inflater.inflate(R.layout.exitapp_popupwindow_layout, null);
		yesExit = (Button) exitView.findViewById(R.id.yes_for_exit_app);
		yesExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.exit(0);
				popupWindow.dismiss();
			}
		});
		
		noExit = (Button) exitView.findViewById(R.id.no_for_exit_app);
		noExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		// Focusable so the popup's buttons take D-pad keys while it is open; touches outside do
		// not dismiss it.
		popupWindow = new PopupWindow(exitView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		
		// Long presses on the icon are handled by a ManualIPSettingDialog built with the activity.
		dratetoIcon.setOnLongClickListener(new ManualIPSettingDialog(activity));

		// Follows the same order as KEYCODE_BACK, minus its edit and add-stock branches. A
		// registered tvFrameMenuInterface takes the press alone. Otherwise one left-pane
		// back-stack entry is popped, or the exit popup opens when none is left, and the technique
		// pane is closed if open.
		leftBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Fragment mFragLeft = getChildFragmentManager().findFragmentById(R.id.tv_Center_layout);
				if(mFragLeft instanceof TVFinanceListEdit){
					AppInfo.TVisFinanceListEdit = true;
				}
				
				if(tvFrameMenuInterface != null){
					tvFrameMenuInterface.onBackKeyPressed();
					return;
				}
				
				if(AppInfo.TVisInTech){
					AppInfo.TVisInTech = false;
				}
				
				Fragment fragment = getChildFragmentManager().findFragmentById(R.id.tv_Left_layout);
				if (fragment != null) {
					int layerCount = fragment.getChildFragmentManager().getBackStackEntryCount();
					if (layerCount > 0 ) {
						// Popping the last entry leaves the left pane at its root, so LeftCount is
						// reset to 0.
						if (layerCount == 1) {
							AppInfo.LeftCount = 0;
						}
						fragment.getChildFragmentManager().popBackStack();
					} else {
					    handler.sendEmptyMessage(HANDLER_EXITAPP);
					}
				}
				if (isGoTech) {
					handler.sendEmptyMessage(HANDLER_IN_TECH);
					isGoTech = false;
				} 
			}
		});

		return layout_2;
	}

	/**
	 * Always returns true, so every key, handled or not, is reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is resolved in priority order: frame-menu listener, finance edit return, hiding the
		// keyboard, leaving the technique pane, then popping the left pane or asking to exit.
		case KeyEvent.KEYCODE_BACK:
			Fragment mFragLeft = getChildFragmentManager().findFragmentById(R.id.tv_Center_layout);
			if(mFragLeft instanceof TVFinanceListEdit)
				AppInfo.TVisFinanceListEdit = true;
			
			if(tvFrameMenuInterface != null){
				tvFrameMenuInterface.onBackKeyPressed();
				return true;
			}

			// Both the edit list and the left pane get onBackKey. The edit flags are cleared only
			// when a left listener exists, but the key is consumed either way.
			if(AppInfo.isEditToCenter){
				if (financeListEditInterface != null) {
					financeListEditInterface.onBackKey();
					
					if(leftTvFocusInterface != null) {
						leftTvFocusInterface.onBackKey();
						AppInfo.isEditToCenter = false;
						AppInfo.isEditFocusSort = false;
					}
					return true;
				}
			}

            // With the keyboard open, back only hides it; nothing else happens on that press.
            if (isAddStock) {
                handler.sendEmptyMessage(HANDLER_ADD_GONE);
                isAddStock = false;
            } else {
            	
            	// Leaves the technique pane by moving focus back to the left pane without popping
            	// its back stack; the full pane itself is closed only through isGoTech below.
            	if(AppInfo.TVisInTech){
            		AppInfo.TVisInTech = false;
            		if(leftTvFocusInterface != null)
            			leftTvFocusInterface.onKeyLeft();
            		AppInfo.TVFocusCurrentWhere = FIRST_UP;
            		return true;
            	}
            	
            	Fragment fragment = getChildFragmentManager().findFragmentById(R.id.tv_Left_layout);
                if (fragment != null) {
                    int layerCount = fragment.getChildFragmentManager().getBackStackEntryCount();
                    if (layerCount > 0 ) {
                        if (layerCount == 1) {
                            AppInfo.LeftCount = 0;
                        }
                        fragment.getChildFragmentManager().popBackStack();
                    } else {
                        handler.sendEmptyMessage(HANDLER_EXITAPP);
                    }
                }
                if (isGoTech) {
                    handler.sendEmptyMessage(HANDLER_IN_TECH);
                    isGoTech = false;
                } 
            }
			break;

		// Right key priority: keyboard, technique pane, finance edit list (unless focus is on the
		// left), then pane moves.
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(AppInfo.TVisAddKeyboard){
				if (keyboardInterface != null) {
					keyboardInterface.onKeyRight();
				}
				break;
			}
			
			if(AppInfo.TVisInTech){
				if (techTvFocusInterface != null) {
					techTvFocusInterface.onKeyRight();
				}
				break;
			}
			
			if(AppInfo.TVisFinanceListEdit && AppInfo.TVFocusCurrentWhere != FIRST_UP) {
				if (financeListEditInterface != null) {
					financeListEditInterface.onKeyRight();
				}
				break;
			}
			
			// Moves focus rightward: left goes to complex center or center by isOpenComplex,
			// center to right, and complex center to complex right. Right and complex right stay
			// where they are. From 1 in the plain layout, center is cancelled, focus becomes 2,
			// and the default case gives the right listener onKeyRight.
			switch (AppInfo.TVFocusCurrentWhere) {
			case FIRST_UP:
				// The left listener, and the technique listener if one is registered, get
				// onKeyRight before the left pane's focus is cancelled.
				if (leftTvFocusInterface != null) {
					leftTvFocusInterface.onKeyRight();
					
					if(techTvFocusInterface != null) {
						techTvFocusInterface.onKeyRight();
					}
					leftTvFocusInterface.onCancelFocus();
				} 
				
				if (isOpenComplex) {
					AppInfo.TVFocusCurrentWhere = SECOND_CENTER_COMPLEX;
				} else {
					AppInfo.TVFocusCurrentWhere = SECOND_CENTER;
				}
				break;
				
			case FIRST_DOWN:
				if (centerTvFocusInterface != null) {
					centerTvFocusInterface.onCancelFocus();
				}
				AppInfo.TVFocusCurrentWhere = SECOND_RIGHT;
				break;

			case SECOND_CENTER_COMPLEX:
				if (complexCenterFocusInterface != null) {
					complexCenterFocusInterface.onCancelFocus();
				}
				AppInfo.TVFocusCurrentWhere = SECOND_RIGHT_COMPLEX;
				break;
			}

			switch (AppInfo.TVFocusCurrentWhere) {
            case FIRST_UP:
                if (leftTvFocusInterface != null) {
                    leftTvFocusInterface.onKeyRight();
                }
                break;

			case SECOND_CENTER:
				if (centerTvFocusInterface != null) {
					if(!AppInfo.TVisInTech){
						centerTvFocusInterface.onKeyRight();
					}else{
						techTvFocusInterface.onKeyRight();
					}
				}
				// When a finance edit listener is registered it also gets the key after the center
				// listener.
				if(financeListEditInterface != null && !AppInfo.TVisInTech) {
					financeListEditInterface.onKeyRight();
				}
					
				break;

			case SECOND_CENTER_COMPLEX:
				if (complexCenterFocusInterface != null) {
					complexCenterFocusInterface.onKeyRight();
				}
				break;

			case SECOND_RIGHT_COMPLEX:
				if (complexRightFocusInterface != null) {
					complexRightFocusInterface.onKeyRight();
				}
				break;

			default:
				if (rightTvFocusInterface != null) {
					rightTvFocusInterface.onKeyRight();
				}
				break;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(AppInfo.TVisAddKeyboard){
				if (keyboardInterface != null) {
					keyboardInterface.onKeyLeft();
				}
				break;
			}
			
			if(AppInfo.TVisInTech){
				if (techTvFocusInterface != null) {
					techTvFocusInterface.onKeyLeft();
				}
				break;
			}
			
			// While the edit list's sort control has focus, left leaves the list, clears that
			// flag, and returns focus to the left pane.
			if(AppInfo.TVisFinanceListEdit && AppInfo.isEditFocusSort){
				AppInfo.isEditFocusSort = false;
				if(financeListEditInterface != null)
					financeListEditInterface.onCancelFocus();
				
				AppInfo.TVFocusCurrentWhere = FIRST_UP;
				if(leftTvFocusInterface != null)
					leftTvFocusInterface.onKeyLeft();
				
				break;
			}
			
			if(AppInfo.TVisFinanceListEdit && AppInfo.TVFocusCurrentWhere != FIRST_UP) {
				if (financeListEditInterface != null) {
					financeListEditInterface.onKeyLeft();
				}
				break;
			}
			
			// Moves focus leftward: center and complex center go to the left pane, complex right
			// to complex center, and the plain right pane, or any other code, to center. From 5,
			// the complex right listener is cancelled, focus becomes 4, and
			// complexCenterFocusInterface gets onKeyLeft.
			switch (AppInfo.TVFocusCurrentWhere) {
			case FIRST_UP:
				break;
				
			case FIRST_DOWN:
				if (centerTvFocusInterface != null) {
					centerTvFocusInterface.onCancelFocus();
				}
				AppInfo.TVFocusCurrentWhere = SECOND_LEFT;
				break;

			case SECOND_CENTER_COMPLEX:
				if (complexCenterFocusInterface != null) {
					complexCenterFocusInterface.onCancelFocus();
				}
				AppInfo.TVFocusCurrentWhere = SECOND_LEFT;
				break;
				
			case SECOND_RIGHT_COMPLEX:
				if (complexRightFocusInterface != null) {
					complexRightFocusInterface.onCancelFocus();
				}
				AppInfo.TVFocusCurrentWhere = SECOND_CENTER_COMPLEX;
				break;

			default:
				if (rightTvFocusInterface != null) {
					rightTvFocusInterface.onCancelFocus();
				}
				AppInfo.TVFocusCurrentWhere = SECOND_CENTER;
				break;
			}

			switch (AppInfo.TVFocusCurrentWhere) {
            case FIRST_UP:
                if (leftTvFocusInterface != null) {
                    leftTvFocusInterface.onKeyLeft();
                }
                break;

			case SECOND_CENTER:
				if (centerTvFocusInterface != null) {
					centerTvFocusInterface.onKeyLeft();
				}
				break;

			case SECOND_CENTER_COMPLEX:
				if (complexCenterFocusInterface != null) {
					complexCenterFocusInterface.onKeyLeft();
				}
				break;

			default:
				if (rightTvFocusInterface != null) {
					rightTvFocusInterface.onKeyLeft();
				}
				break;
			}
			break;

		// Down and up never change panes; they only go to the listener of the pane that has focus,
		// after the same keyboard, technique and edit-list checks.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(AppInfo.TVisAddKeyboard){
				if (keyboardInterface != null) {
					keyboardInterface.onKeyDown();
				}
				break;
			}
			
			if(AppInfo.TVisInTech){
				if (techTvFocusInterface != null) {
					techTvFocusInterface.onKeyDown();
				}
				break;
			}
			
			if(AppInfo.TVisFinanceListEdit && AppInfo.TVFocusCurrentWhere != FIRST_UP) {
				if (financeListEditInterface != null) {
					financeListEditInterface.onKeyDown();
				}
				break;
			}
			
			switch (AppInfo.TVFocusCurrentWhere) {
			case FIRST_UP:
				if (leftTvFocusInterface != null) {
					leftTvFocusInterface.onKeyDown();
				}
				break;
				
			case FIRST_DOWN:
				if (centerTvFocusInterface != null) {
					centerTvFocusInterface.onKeyDown();
				}
				break;

			case SECOND_CENTER_COMPLEX:
				if (complexCenterFocusInterface != null) {
					complexCenterFocusInterface.onKeyDown();
				}
				break;
				
			case SECOND_RIGHT_COMPLEX:
				if (complexRightFocusInterface != null) {
					complexRightFocusInterface.onKeyDown();
				}
				break;

			default:
				if (rightTvFocusInterface != null) {
					rightTvFocusInterface.onKeyDown();
				}
				break;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			if(AppInfo.TVisAddKeyboard){
				if (keyboardInterface != null) {
					keyboardInterface.onKeyUp();
				}
				break;
			}
			
			if(AppInfo.TVisInTech){
				if (techTvFocusInterface != null) {
					techTvFocusInterface.onKeyUp();
				}
				break;
			}
			
			if(AppInfo.TVisFinanceListEdit && AppInfo.TVFocusCurrentWhere != FIRST_UP) {
				if (financeListEditInterface != null) {
					financeListEditInterface.onKeyUp();
				}
				break;
			}
			
			switch (AppInfo.TVFocusCurrentWhere) {
            // Records whether the back button had focus before the left listener handles the key;
            // HANDLER_BACK_BUTTON_FOCUS later reads this flag.
            case FIRST_UP:
                if (leftTvFocusInterface != null) {
                    if (leftBackBtn.isFocused()) {
                        AppInfo.TVBackButtonFocused = true;
                    } else {
                        AppInfo.TVBackButtonFocused = false;
                    }
                    leftTvFocusInterface.onKeyUp();
                }
                break;

			case FIRST_DOWN:
				if (centerTvFocusInterface != null) {
					centerTvFocusInterface.onKeyUp();
				}
				break;

			case SECOND_CENTER_COMPLEX:
				if (complexCenterFocusInterface != null) {
					complexCenterFocusInterface.onKeyUp();
				}
				break;
				
			case SECOND_RIGHT_COMPLEX:
				if (complexRightFocusInterface != null) {
					complexRightFocusInterface.onKeyUp();
				}
				break;
				
			default:
				if (rightTvFocusInterface != null) {
					rightTvFocusInterface.onKeyUp();
				}
				break;
			}
			break;
		}
		return true;
	}



	/**
	 * Each row pairs a formatted time (name) with a headline (value). getCount returns 0 until a
	 * list is set, so the ticker starts empty.
	 */
	protected class MainNewsListAdapter extends BaseAdapter {
		List<NameValuePair> newsItems;

		@Override
		public int getCount() {
			return newsItems == null ? 0 : newsItems.size();
		}

		/**
		 * Requires a list to be set; the list view asks only for positions below getCount.
		 */
		@Override
		public Object getItem(int position) {
			return newsItems.get(position);
		}

		public List<NameValuePair> getNewsList() {
			return this.newsItems;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the tag holder. New rows get ScreenHeigth as their height, and
		 * text sizes are set in pixels from UICalculator on every bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HolderMainNewsList mHolder;

			if (convertView == null) {
				mHolder = new HolderMainNewsList();
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(
						R.layout.main_news_listview_adapter, parent, false);
				convertView.getLayoutParams().height = ScreenHeigth;

				LinearLayout main_item = (LinearLayout) convertView;
				mHolder.dateText = (TextView) convertView
						.findViewById(R.id.main_new_datetext);
				mHolder.contentText = (TextView) convertView
						.findViewById(R.id.main_new_content_text);
				convertView.setTag(mHolder);

			} else {
				mHolder = (HolderMainNewsList) convertView.getTag();
			}
			// Clears any touch listener on a reused row.
			convertView.setOnTouchListener(null);
			mHolder.position = position;
			mHolder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(activity, 12));
			mHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(activity, 12));
			// Multi-line without ellipsis, so a long headline wraps within the fixed row height
			// instead of being cut with dots.
			mHolder.contentText.setSingleLine(false);
			mHolder.contentText.setEllipsize(null);
			if (newsItems != null) {
				mHolder.dateText.setText(newsItems.get(position).getName());
				mHolder.contentText.setText(newsItems.get(position).getValue());
			} else {
				mHolder.dateText.setText("");
				mHolder.contentText.setText("");
			}

			return convertView;
		}

		public void setNewsList(List<NameValuePair> mData) {
			this.newsItems = mData;
		}
	}

	/**
	 * Caches the two text views of a row so reused rows skip findViewById.
	 */
	public class HolderMainNewsList {
		TextView dateText, contentText;
		int position;
	}

	/**
	 * Splits newsIDs[0] on "_" and passes the third part as the category. "A_B_C" gives "C", so
	 * the code needs at least three parts. The request is sent to server "S" with the string "100"
	 * as its last argument.
	 */
	private void queryNewsData() {
		this.type = this.newsIDs[0].split("_");
		String msg = FunctionTelegram.getInstance().getNews(
				CommonInfo.prodID, "NEWS", this.type[2], "", String.valueOf(100));

		int rtn = PublishTelegram.getInstance().send("S", msg, new ICallback() {

			@Override
			public void callback(TelegramData result) {
				// Both the gateway code and peterCode must be 0; otherwise the reply's message is
				// shown as a toast.
				if (result.gatewayCode == 0 && result.peterCode == 0) {
					rawData = result.content;
					content = ParserTelegram.parseNews(result.content);
					// One buffer is cleared and reused for each row.
					StringBuffer buf = new StringBuffer();
					newsData = new ArrayList<NameValuePair>(content.length);
					for (int i = 0; i < content.length; i++) {						
						buf.delete(0, buf.length());
						// Column 0 must hold at least 12 characters. For "123456789012",
						// multi-window mode builds " 1234/56/78 90:12", and any other mode builds
						// "56/78 90:12".
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
							buf.append(" ");
							buf.append(content[i][0].substring(0, 4));
							buf.append("/");
							buf.append(content[i][0].substring(4, 6));
							buf.append("/");
							buf.append(content[i][0].substring(6, 8));
							buf.append(" ");
							buf.append(content[i][0].substring(8, 10));
							buf.append(":");
							buf.append(content[i][0].substring(10, 12));
						}else{
							buf.append(content[i][0].substring(4, 6));
							buf.append("/");
							buf.append(content[i][0].substring(6, 8));
							buf.append(" ");
							buf.append(content[i][0].substring(8, 10));
							buf.append(":");
							buf.append(content[i][0].substring(10, 12));
						}
						content[i][0] = buf.toString();
						NameValuePair nv = new BasicNameValuePair(buf.toString(), content[i][4]);
						newsData.add(nv);
					}
					
					// Set before UPDATE_DATA is posted, so the scroll chain that message starts
					// wraps at the new size.
					totalNewsCount = newsData.size();
					handler.sendEmptyMessage(UPDATE_DATA);
				} else {
					ToastUtility.showMessage(activity, result.message);
					eventCallback.dismissProgressDialog();
				}
			}

			@Override
			public void callbackTimeout() {
				ToastUtility.showMessage(activity, messageProperties
						.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				eventCallback.dismissProgressDialog();
			}
		});

		// A negative return means the request was not sent and no callback will come, so the error
		// is reported here.
		if (rtn < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(rtn));
			eventCallback.dismissProgressDialog();
		}
	}

	/**
	 * Loads at once if "S" is already connected; otherwise onNetworkStatus loads when it reports
	 * status 0.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (NetworkManager.getInstance().isConnect("S"))
			queryNewsData();
	}

	/**
	 * Ends the ticker's scroll chain with the views it moves; the next load after the view is
	 * built again starts it anew.
	 */
	@Override
	public void onDestroyView() {
		// Removed before super so no queued tick runs during teardown.
		handler.removeMessages(SCROLL_NEXT);
		super.onDestroyView();
	}
}
