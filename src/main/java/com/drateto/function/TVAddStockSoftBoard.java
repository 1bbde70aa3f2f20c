/*
 * Shows a numeric keypad driven by a TV remote, and uses it either to look up a stock code and add
 * it to a custom group, or to return a typed position number to the registered listener. onCreate
 * reads the group id and the mode flag from configArgs. onCreateView inflates the keypad and a
 * confirmation popup, wires the key listeners, and registers directional-key and back callbacks
 * with the static menu classes. After the first layout pass, the measured width drives the sizing
 * of every label. Network replies post messages to the handler, which fills and shows the popup,
 * and the popup button either runs save() or just acknowledges, then leaves the page. The
 * isAddStock flag is shared by the handler, the popup button and the back key, and the static
 * listener is shared by every instance.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVAddStockSoftBoardInterface;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.object.TVFrameMenuInterface;
import com.drateto.function.object.TVLeftListInterface;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

public class TVAddStockSoftBoard extends BaseFragment {
    private static final String TAG = TVAddStockSoftBoard.class.getSimpleName();
    private final boolean DEBUG = false;

    /**
     * Holds the most recent parsed search reply; it is replaced on each successful query reply
     * before the results are scanned for an exact code match.
     */
    private static SearchData searchData;
    private EditText codeNumberEdit;

    private Button number0;
    private Button number1;
    private Button number2;
    private Button number3;
    private Button number4;
    private Button number5;
    private Button number6;
    private Button number7;
    private Button number8;
    private Button number9;
    private TextView numberDelete;
    private TextView numberConfirm;
    /**
     * Each digit handler appends only while the text is shorter than this, so the field holds at
     * most 9 digits; for example, a tenth press on a field holding "123456789" shows a toast and
     * changes nothing.
     */
    private final int MAX_NUM_DIGIT = 9;

    /**
     * Group id taken from the "Gid" argument, or "1" when the argument is absent; save() uses it
     * for the size check, the stock list and the delete list.
     */
    private String gid;
    /**
     * gstks is the comma-separated list returned by editSTK, and gsn is a phone timestamp adjusted
     * by the network time margin; both are kept in fields so the save callback can persist the
     * same values it sent.
     */
    private String gstks;
    private String gsn;
    /**
     * True means confirm queries the stock name; false means confirm hands the number to
     * onUserInput. It also picks the hint text in resetLayout.
     */
    private boolean isSendTele = true;
    /**
     * Starts true, so the popup button adds the stock unless a no-match or over-count message has
     * switched it to acknowledge-only.
     */
    private boolean isAddStock = true;

    /**
     * Both are zero until the first global layout callback measures layout_2, which is why
     * resetLayout is only posted from that callback.
     */
    private int mWidth;
    private int mHeight;

    /**
     * sureView is the popup content; proName shows the matched name or a message, and yesAdd is
     * its single action button.
     */
    private View sureView;
    private PopupWindow popupWindow;
    private TextView proName;
    private Button yesAdd;

    /**
     * Static, so one listener serves every instance and the latest setListener call replaces the
     * previous one; it receives onRefresh after a successful save and onUserInput in position
     * mode.
     */
    private static TVAddStockSoftBoardInterface tvAddStockSoftBoardInterface;
    /**
     * Filled from the exact matching search entry just before HANDLER_HAVE_MATCH_DATA is posted;
     * save() reads searchCode when the popup button is pressed.
     */
    private String searchName;
    private String searchCode;

    // 軟鍵盤按鍵代號
    private final int ZERO = 0;
    private final int ONE = 1;
    private final int TWO = 2;
    private final int THREE = 3;
    private final int FOUR = 4;
    private final int FIVE = 5;
    private final int SIX = 6;
    private final int SEVEN = 7;
    private final int EIGHT = 8;
    private final int NINE = 9;
    /**
     * CONFIRM and CLEAR equal the values setNextFocus stores in currentFocus when the confirm and
     * delete keys are focused.
     */
    private final int CONFIRM = 10;
    private final int CLEAR = 11;

    // 軟鍵盤移動方向
    private final int RIGHT = 101;
    /**
     * Passed in by the keyboard listener; setNextFocus treats any value other than LEFT, RIGHT or
     * UP as DOWN.
     */
    private final int LEFT = 102;
    private final int UP = 103;
    private final int DOWN = 104;

    private final int HANDLER_RESET_LAYOUT = 0;
    private final int HANDLER_NO_MATCH_DATA = 1;
    private final int HANDLER_HAVE_MATCH_DATA = 2;
    private final int HANDLER_FOCUS_NUM_ONE_BUTTON = 3;
    private final int HANDLER_OVER_COUNT = 4;
    /**
     * A Handler built with only a callback uses the Looper of the thread that created the
     * fragment, so popup updates and focus requests run there whichever thread posts the message.
     * Unknown codes return false so they are not reported as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_RESET_LAYOUT:
				resetLayout();
				break;
			case HANDLER_NO_MATCH_DATA:
				// isAddStock false makes the popup button act as a plain acknowledgement, so
				// pressing it does not call save(). It is set back to true by that button, on back,
				// when a match is shown, and in onDestroyView.
				isAddStock = false;
				// 顯示確認文字
				UICalculator.setAutoText(yesAdd,
						"確認",
						mWidth / 2,
						UICalculator.getRatioWidth(ownerActivity, 12),
						Color.WHITE);
				// 顯示內容
				UICalculator.setAutoText(proName,
						CommonUtility.getMessageProperties(ownerActivity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
						mWidth,
						UICalculator.getRatioWidth(ownerActivity, 14),
						Color.WHITE);

				// The popup is shown only while layout_2 is attached to a window, because
				// showAtLocation needs the anchor's window token; if the view has already gone,
				// the message silently does nothing.
				if (popupWindow != null && layout_2.getWindowToken() != null) {
					popupWindow.showAtLocation(layout_2,
							Gravity.CENTER, 0, 0);
					// Resizes the popup to 3/8 of the screen width and 2/7 of its height; on a
					// 1920x1080 screen that is 720 by 308, after truncating 308.57.
					popupWindow.update((int) (UICalculator.getWidth(ownerActivity) * 3f / 8f),
							(int) (UICalculator.getHeight(ownerActivity) * 2f / 7f));
				}
				break;
			// A match restores add mode and labels the button "新增". The name is laid out in half
			// the width, whereas the message texts in the other two cases get the full mWidth.
			case HANDLER_HAVE_MATCH_DATA:
				isAddStock = true;
				// 顯示新增文字
				UICalculator.setAutoText(yesAdd,
						"新增",
						mWidth / 2,
						UICalculator.getRatioWidth(ownerActivity, 12),
						Color.WHITE);
				// 顯示內容
				UICalculator.setAutoText(proName,
						searchName,
						mWidth / 2,
						UICalculator.getRatioWidth(ownerActivity, 14),
						Color.WHITE);

				if (popupWindow != null && layout_2.getWindowToken() != null) {
					popupWindow.showAtLocation(layout_2,
							Gravity.CENTER, 0, 0);
					popupWindow.update((int) (UICalculator.getWidth(ownerActivity) * 3f / 8f),
							(int) (UICalculator.getHeight(ownerActivity) * 2f / 7f));
				}
				break;
			// Puts the initial remote focus on the 1 key, the top-left of the grid that
			// setNextFocus navigates.
			case HANDLER_FOCUS_NUM_ONE_BUTTON:
				number1.setFocusable(true);
				number1.requestFocus(); // focus 在1鍵
				break;
			// Same acknowledge-only popup as the no-match case, but the text says the group has
			// reached its size limit.
			case HANDLER_OVER_COUNT:
				isAddStock = false;
				// 顯示確認文字
				UICalculator.setAutoText(yesAdd,
						"確認",
						mWidth / 2,
						UICalculator.getRatioWidth(ownerActivity, 12),
						Color.WHITE);
				// 顯示內容
				UICalculator.setAutoText(proName,
						CommonUtility.getMessageProperties(ownerActivity).getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""),
						mWidth,
						UICalculator.getRatioWidth(ownerActivity, 14),
						Color.WHITE);

				if (popupWindow != null && layout_2.getWindowToken() != null) {
					popupWindow.showAtLocation(layout_2,
							Gravity.CENTER, 0, 0);
					popupWindow.update((int) (UICalculator.getWidth(ownerActivity) * 3f / 8f),
							(int) (UICalculator.getHeight(ownerActivity) * 2f / 7f));
				}
				break;
			default:
				return false;
			}
			return true;
		}
	});

    /**
     * Clears the input and sizes every keypad label from mWidth. In the key width expression, only
     * the int cast of ratio*28 is divided by 3; for example, with mWidth 600 and a ratio unit of
     * 10, 600 - 280/3 gives 600 - 93 = 507.
     */
    private void resetLayout() {
		UICalculator.setAutoText(codeNumberEdit,
				"",
				mWidth - (int) (UICalculator.getRatioWidth(ownerActivity, 5) * 2),
				UICalculator.getRatioWidth(ownerActivity, 12));
		// The hint depends on the mode flag read in onCreate, so resetLayout must not run before
		// onCreate.
		if (!isSendTele) {
			codeNumberEdit.setHint("請輸入欲換位置");
		} else {
			codeNumberEdit.setHint("請輸入股號");
		}

		UICalculator.setAutoText(number0,
				"0",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number1,
				"1",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number2,
				"2",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number3,
				"3",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number4,
				"4",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number5,
				"5",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number6,
				"6",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number7,
				"7",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number8,
				"8",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(number9,
				"9",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 14),
				Color.BLACK);

		UICalculator.setAutoText(numberDelete,
				"刪除",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 10),
				Color.BLACK);

		UICalculator.setAutoText(numberConfirm,
				"確認",
				(mWidth) - (int) (UICalculator.getRatioWidth(ownerActivity, 1) * 28) / 3,
				UICalculator.getRatioWidth(ownerActivity, 10),
				Color.BLACK);

		// Sizes the popup button to half by a quarter of the keypad width, for example 300 by 150
		// when mWidth is 600.
		ViewGroup.LayoutParams params = yesAdd.getLayoutParams();
		params.width = mWidth / 2;
		params.height = mWidth / 4;
		yesAdd.setLayoutParams(params);

		UICalculator.setAutoText(yesAdd,
				"新增",
				mWidth / 2,
				UICalculator.getRatioWidth(ownerActivity, 12),
				Color.WHITE);
    }

    /**
     * Builds the new comma-terminated stock list, sends it as a group update, and persists it
     * locally when the server accepts. Every entry equal to searchCode is dropped in the loop, so
     * the later check never finds it and the code is appended at the end. For example,
     * {"2330","2317"} plus "2330" becomes "2317,2330,", which moves an existing code to the end
     * rather than duplicating it.
     */
    private void save() {
        // 新增股票
    	int customGroupListSize = CustomStockUtilityV3.getCustomListSize(gid); 
        // A group that already has 30 or more entries is rejected before any telegram is sent; a
        // group of 29 still proceeds and may reach 30.
        if (customGroupListSize < 30) {
            String stocks[] = CustomStockUtilityV3.getStockCodeArray(ownerActivity, gid);
            StringBuilder sb = new StringBuilder();
            StringBuilder delsb = new StringBuilder();
            // With no stored array, the new list is just the single new code followed by a comma.
            if (stocks != null) {
                for (int i = 0; i < stocks.length; i++) {
                	// 要加入的股號(searchCode)如果已在自選群組裡面,就不需要加入
                    if (!searchCode.equals(stocks[i])) {
                        sb.append(stocks[i]);
                        sb.append(",");
                    }
                }
                // 要加入的股號(searchCode)如果已刪除,就需要再加入陣列最後面
                if (("," + sb.toString()).indexOf("," + searchCode + ",") == -1) {
                    sb.append(searchCode);
                    sb.append(",");
                }
            } else {
                sb.append(searchCode);
                sb.append(",");
            }
            // editSTK returns the list string that is both sent and later saved, so gstks must be
            // set before the telegram is built.
            gstks = CustomStockUtilityV3.editSTK(ownerActivity, gid, sb.toString());
            gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
            int result = PublishTelegram.getInstance().send(
                    "S",
                    FunctionTelegram.getInstance().setGSTKS(ownerActivity,
                            CommonInfo.prodID,
                            gsn,
                            gstks,
                            CustomStockUtilityV3.getDelStock(ownerActivity, gid, delsb.toString())
                    ),
                    new ICallback() {
                        @Override
                        public void callback(TelegramData td) {
                            // Success requires both the gateway and the server codes to be zero.
                            // The local save, the database sync and the reinit run in that order,
                            // so the size recheck below reads the updated data.
                            if (td.gatewayCode == 0 && td.peterCode == 0) {
                                /**
                                 * 將自選群組儲存到local
                                 */
                                CustomStockUtilityV3.updateAndSaveData(ownerActivity, gsn, gstks, null);
                                CustomStockUtilityV2.SyncToDatabase(ownerActivity, CommonInfo.prodID, CommonInfo.uniqueID, gstks, null);
                                CustomStockUtilityV2.initData(ownerActivity);
                                // 確認是否超過群組上限
                                int customGroupListSize = CustomStockUtilityV3.getCustomListSize(gid); 
                				// The recheck uses AppInfo.customerListCount. When the group is
                				// over it, the listener is not refreshed and only a toast is
                				// shown.
                				if (customGroupListSize > AppInfo.customerListCount) {
                					ToastUtility.showMessage(ownerActivity, messageProps.getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
                					return;
                				} else {
	                                if (tvAddStockSoftBoardInterface != null) {
	                                    tvAddStockSoftBoardInterface.onRefresh(searchCode, searchName);
	                                }
	
	                                // 將股票新增到自選群組內
	                                ToastUtility.showMessage(ownerActivity, messageProps.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE", ""));
                				}
                            } else {
                                ToastUtility.showMessage(ownerActivity, td.message);
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            // On timeout the progress dialog is dismissed and nothing is saved
                            // locally.
                            ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            ownerFunction.dismissProgressDialog();
                        }
                    });
            // A negative result from send is reported here, using the fragment's own
            // getErrorMessage rather than the utility used in the query path.
            if (result < 0) {
                ToastUtility.showMessage(ownerActivity, getErrorMessage(result));
                ownerFunction.dismissProgressDialog();
            }
        } else {
            ToastUtility.showMessage(ownerActivity, CommonUtility.getMessageProperties(ownerActivity).getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because the network callbacks read messageProps and configProps long after
        // creation.
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        // configArgs is assumed non-null. A missing "Gid" defaults to group "1", and a missing
        // "isSendTele" defaults to stock-query mode.
        Bundle bundle = configArgs;
        if (bundle.containsKey("Gid")) {
            gid = bundle.getString("Gid");
        } else {
            gid = "1";
        }
        isSendTele = bundle.getBoolean("isSendTele", true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    private View layout_2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the keypad as open for other screens; onDestroyView clears it again.
        AppInfo.TVisAddKeyboard = true;
        getActionBar().hide();

        layout_2 = inflater.inflate(R.layout.tv_soft_keyboard_layout, container, false);
        ViewTreeObserver viewTreeObserver = layout_2.getViewTreeObserver();
        // The listener removes itself on its first call, so measurement and the two posted
        // messages happen once. The pre-Jelly Bean branch uses the older method name. Both
        // messages go to the same handler queue, so the reset runs before the focus request.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layout_2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layout_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                mWidth = layout_2.getWidth();
                mHeight = layout_2.getHeight();

				handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
    			handler.sendEmptyMessage(HANDLER_FOCUS_NUM_ONE_BUTTON);
            }
        });

        /**
         * popupWindow
         */
        sureView = inflater.inflate(R.layout.suretoadd_popupwindow, null);
        // Back on the popup restores add mode and dismisses it. Returning false leaves the key
        // event unconsumed.
        sureView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!isAddStock) {
                            isAddStock = true;
                        }
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        proName = (TextView) sureView.findViewById(R.id.popupwindow_productname);
        yesAdd = (Button) sureView.findViewById(R.id.sure_to_addstock_btn);
        yesAdd.setBackgroundResource(R.drawable.popupwindow_btn_drawable);
        // In both modes the popup closes and the page is popped. When saving, the telegram reply
        // arrives after the pop, so its callback runs with this fragment already off the back
        // stack.
        yesAdd.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
                if (isAddStock) {
                    // 存檔
                    save();
                } else {
                    // 確認
                    isAddStock = true;
                }
                popupWindow.dismiss();
                if (getFragmentManager() != null) {
                    // 回上一頁
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Focusable so the remote's keys reach the popup. Setting a background drawable lets
        // outside touches dismiss it on platforms that require one.
        popupWindow = new PopupWindow(sureView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); 

        /**
         * tv_soft_keyboard customize
         */
        codeNumberEdit = (EditText) layout_2.findViewById(R.id.code_number_edit);
        // The field is not focusable, so remote focus stays on the keys and text changes only
        // through the button handlers.
        codeNumberEdit.setFocusable(false);

        number0 = (Button) layout_2.findViewById(R.id.tv_button0);
        number0.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number1 = (Button) layout_2.findViewById(R.id.tv_button1);
        number1.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number2 = (Button) layout_2.findViewById(R.id.tv_button2);
        number2.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number3 = (Button) layout_2.findViewById(R.id.tv_button3);
        number3.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number4 = (Button) layout_2.findViewById(R.id.tv_button4);
        number4.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number5 = (Button) layout_2.findViewById(R.id.tv_button5);
        number5.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number6 = (Button) layout_2.findViewById(R.id.tv_button6);
        number6.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number7 = (Button) layout_2.findViewById(R.id.tv_button7);
        number7.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number8 = (Button) layout_2.findViewById(R.id.tv_button8);
        number8.setBackgroundResource(R.drawable.tv_keyboard_btn);

        number9 = (Button) layout_2.findViewById(R.id.tv_button9);
        number9.setBackgroundResource(R.drawable.tv_keyboard_btn);

        numberDelete = (TextView) layout_2.findViewById(R.id.tv_button_delete);
        numberDelete.setBackgroundResource(R.drawable.tv_keyboard_btn);
        // Delete and confirm are TextViews, so they are made focusable explicitly to be reachable
        // by setNextFocus.
        numberDelete.setFocusable(true);

        numberConfirm = (TextView) layout_2.findViewById(R.id.tv_button_confirm);
        numberConfirm.setBackgroundResource(R.drawable.tv_keyboard_btn);
        numberConfirm.setFocusable(true);

        /**
         * 註冊事件監聽者
         */
        setClick();

		/**
		 * frame選單
		 * (重設) 選單註冊事件回傳
		 */
		STVFrameMenu.setOnFrameMenuListener(new TVFrameMenuInterface() {
			@Override
			public void onBackKeyPressed() {
				getFragmentManager().popBackStack();
			}
		});

        /**
         * 左選單<<有兩個 list列表，都要 set 監聽者
         */
        TVLeftChildChooseFram.setListener(new TVLeftListInterface() {
			@Override
			public void onItemClick() {
				getFragmentManager().popBackStack();
			}
		});

        /**
         * 左選單<<有兩個 list列表，都要 set 監聽者
         */
        TVLeftMainFragment.setItemClickListener(new TVLeftListInterface() {
			@Override
			public void onItemClick() {
				getFragmentManager().popBackStack();
			}
		});

		/**
		 * 軟鍵盤事件回傳
		 */
        STVFrameMenu.setKeyboardListener(new TVFocusInterface() {
			@Override
			public void onKeyUp() {
				setNextFocus(UP);
			}
			@Override
			public void onKeyRight() {
				setNextFocus(RIGHT);
			}
			@Override
			public void onKeyLeft() {
				setNextFocus(LEFT);
			}
			@Override
			public void onKeyDown() {
				setNextFocus(DOWN);
			}
			@Override
			public void onFocus() {
			}
			@Override
			public void onCancelFocus() {
			}
			@Override
			public void onBackKey() {
				getFragmentManager().popBackStack();
			}
		});

        return layout_2;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Each digit listener differs only in the digit it appends: it checks the length limit,
	 * appends the digit, and moves the cursor to the end.
	 */
	private void setClick() {
        number0.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "0";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number1.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "1";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number2.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "2";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number3.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "3";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number4.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "4";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number5.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "5";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number6.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "6";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number7.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "7";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number8.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "8";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        number9.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (codeNumberEdit.getText().length() < MAX_NUM_DIGIT) {
					String txt = codeNumberEdit.getText() + "9";
					codeNumberEdit.setText(txt);
					codeNumberEdit.setSelection(txt.length());
				} else {
					ToastUtility.showMessage(ownerActivity, "超過可輸入的長度");
				}
			}
		});

        // Delete clears the whole field rather than removing the last digit.
        numberDelete.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                codeNumberEdit.setText("");
				codeNumberEdit.setSelection(0);
			}
		});

        numberConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                // Position mode needs non-empty input with a value above zero. Input is digits
                // only and at most 9 long, so it fits a long; "000" parses to 0 and shows the
                // wrong-position toast.
                if(!isSendTele){
					if(codeNumberEdit.getText().toString().length()>0){
						if(Long.parseLong(codeNumberEdit.getText().toString())>0){
							if(tvAddStockSoftBoardInterface != null){
								tvAddStockSoftBoardInterface.onUserInput(codeNumberEdit.getText().toString());
							}
							// 返回上一頁
							getFragmentManager().popBackStack();
						}
						else{
							ToastUtility.showMessage(ownerActivity, "請輸入正確的位置");
						}
					}
					else{
						ToastUtility.showMessage(ownerActivity, "請輸入交換的位置");
					}
				} else {
					// In stock mode, confirming an empty field does nothing and shows no message.
					if(codeNumberEdit.getText().toString().length() != 0){
						final String symbol = codeNumberEdit.getText().toString();
						String Release = CommonInfo.getMarketString();

						int result = PublishTelegram.getInstance().send( 
								"S", 
								FunctionTelegram.getInstance().getQuerySTKName(symbol, "0123I", 0, Release),
								new ICallback() {
									@Override
									public void callback(TelegramData td) {
										if (td.gatewayCode != 0 || td.peterCode != 0) {
											ToastUtility.showMessage(ownerActivity, td.message);
										} else {
											searchData = new SearchData();
											// When the reply has entries, they are scanned for an
											// exact code match. Each match posts HAVE_MATCH, so
											// with duplicates the last match's name and code
											// remain. Results without an exact match, or an empty
											// reply, post NO_MATCH.
											searchData = ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(td.content));
											// 加入股號前判斷是否有商品名稱
											if(searchData.count >0){
												boolean matched = false;
												for(int i=0; i<searchData.stk.size(); i++){
													// The comparison uses the code sent with the query,
													// so text typed before the reply arrives does not
													// change the match.
													if(searchData.stk.get(i).code.equals(symbol)){
														matched = true;
														searchName = searchData.stk.get(i).name;
														searchCode = searchData.stk.get(i).code;
														// 顯示	popupWindow
														handler.sendEmptyMessage(HANDLER_HAVE_MATCH_DATA);
													}
												}
												if(!matched){
													handler.sendEmptyMessage(HANDLER_NO_MATCH_DATA);
												}
											}
											// 沒比對到商品名稱就顯示 popupWindow 說明
											else{
												handler.sendEmptyMessage(HANDLER_NO_MATCH_DATA);
											}
										}
									}

									@Override
									public void callbackTimeout() {
										ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									}
								});

						// A negative send result means no reply will be handled, so the error text
						// is shown immediately.
						if(result < 0){
							ToastUtility.showMessage(ownerActivity, Utility.getSendTelegramErrorMessage(ownerActivity, result));
						}
					}
				}
			}
		});
	}
	// 註冊事件監聽者
    public static void setListener(TVAddStockSoftBoardInterface tvAddStockSoftBoardInterface) {
        // Replaces the shared static listener for all instances; passing null stops the onRefresh
        // and onUserInput calls.
        TVAddStockSoftBoard.tvAddStockSoftBoardInterface = tvAddStockSoftBoardInterface;
    }
    
	/**
	 * 軟鍵盤移動
	 * @param type 要移動的方向
	 */
	private int currentFocus;
	/**
	 * Moves focus on a grid laid out as 1-2-3, 4-5-6, 7-8-9, then delete-0-confirm. A move past an
	 * edge re-requests the current key. For example, from 5 UP goes to 2 and DOWN goes to 8, and
	 * from 8 DOWN goes to 0. currentFocus records the key that was focused before the move, and
	 * nothing happens when none of these keys has focus.
	 */
	private void setNextFocus(int type){

		if(number0.isFocused()) {
			currentFocus = 0;
			if(type ==LEFT){
				numberDelete.requestFocus();
			}else if(type ==RIGHT){
				numberConfirm.requestFocus();
			}else if(type ==UP){
				number8.requestFocus();
			}else{
				number0.requestFocus();
			}
		}else if(number1.isFocused()) {
			currentFocus = 1;
			if(type ==LEFT){
				number1.requestFocus();
			}else if(type ==RIGHT){
				number2.requestFocus();
			}else if(type ==UP){
				number1.requestFocus();
			}else{
				number4.requestFocus();
			}
		}else if(number2.isFocused()) {
			currentFocus = 2;
			if(type ==LEFT){
				number1.requestFocus();
			}else if(type ==RIGHT){
				number3.requestFocus();
			}else if(type ==UP){
				number2.requestFocus();
			}else{
				number5.requestFocus();
			}
		}else if(number3.isFocused()) {
			currentFocus = 3;
			if(type ==LEFT){
				number2.requestFocus();
			}else if(type ==RIGHT){
				number3.requestFocus();
			}else if(type ==UP){
				number3.requestFocus();
			}else{
				number6.requestFocus();
			}
		}else if(number4.isFocused()) {
			currentFocus = 4;
			if(type ==LEFT){
				number4.requestFocus();
			}else if(type ==RIGHT){
				number5.requestFocus();
			}else if(type ==UP){
				number1.requestFocus();
			}else{
				number7.requestFocus();
			}
		}else if(number5.isFocused()) {
			currentFocus = 5;
			if(type ==LEFT){
				number4.requestFocus();
			}else if(type ==RIGHT){
				number6.requestFocus();
			}else if(type ==UP){
				number2.requestFocus();
			}else{
				number8.requestFocus();
			}
		}else if(number6.isFocused()) {
			currentFocus = 6;
			if(type ==LEFT){
				number5.requestFocus();
			}else if(type ==RIGHT){
				number6.requestFocus();
			}else if(type ==UP){
				number3.requestFocus();
			}else{
				number9.requestFocus();
			}
		}else if(number7.isFocused()){
			currentFocus = 7;
			if(type ==LEFT){
				number7.requestFocus();
			}else if(type ==RIGHT){
				number8.requestFocus();
			}else if(type ==UP){
				number4.requestFocus();
			}else{
				numberDelete.requestFocus();
			}
		}else if(number8.isFocused()) {
			currentFocus = 8;
			if(type ==LEFT){
				number7.requestFocus();
			}else if(type ==RIGHT){
				number9.requestFocus();
			}else if(type ==UP){
				number5.requestFocus();
			}else{
				number0.requestFocus();
			}
		}else if(number9.isFocused()) {
			currentFocus = 9;
			if(type ==LEFT){
				number8.requestFocus();
			}else if(type ==RIGHT){
				number9.requestFocus();
			}else if(type ==UP){
				number6.requestFocus();
			}else{
				numberConfirm.requestFocus();
			}
		}else if(numberDelete.isFocused()) {
			currentFocus = 11;
			if(type ==LEFT){
				numberDelete.requestFocus();
			}else if(type ==RIGHT){
				number0.requestFocus();
			}else if(type ==UP){
				number7.requestFocus();
			}else{
				numberDelete.requestFocus();
			}
		}else if(numberConfirm.isFocused()) {
			currentFocus = 10;
			if(type ==LEFT){
				number0.requestFocus();
			}else if(type ==RIGHT){
				numberConfirm.requestFocus();
			}else if(type ==UP){
				number9.requestFocus();
			}else{
				numberConfirm.requestFocus();
			}
		}
	}
	
	/**
	 * Clears the static listeners so menu and key events stop reaching this destroyed view, marks
	 * the keypad closed, and restores add mode for the next popup.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// 因為會有其他層裡面釋放其他註冊事件，所以這層也釋放
		STVFrameMenu.setOnFrameMenuListener(null);
		TVLeftChildChooseFram.setListener(null);
		TVLeftMainFragment.setItemClickListener(null);
		// 標記軟鍵盤已關閉
		AppInfo.TVisAddKeyboard = false;

		isAddStock = true;

		STVFrameMenu.setKeyboardListener(null);

	}

}
