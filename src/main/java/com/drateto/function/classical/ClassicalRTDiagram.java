/*
 * A fragment that shows a real-time intraday chart for one stock item and keeps it current from
 * server replies and pushes. refreshData or onResume picks the domestic or international path and
 * sends a request through PublishTelegram. Replies come back through the callback object `all`,
 * which posts them to the handler tagged with the current callbackMode. The handler parses each
 * reply, builds or updates a ClassicalDiagramV3 (domestic) or ClassicalDiagramV4 (international),
 * and rebuilds the screen with addDiagramView. For international items, a background worker sends
 * incremental update requests after pushStock flags a push; UPDATE_PUSH either merges the update
 * or triggers a full reload.
 */
package com.drateto.function.classical;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.PeterParser;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TNCData;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The chart views are built with this fragment as their listener, so orientation requests and
 * stock changes from the chart arrive through the overridden listener methods below.
 */
public class ClassicalRTDiagram extends BaseFragment implements
		IDiagramV1EventListener {
	/**
	 * Static, so once the trading-pause dialog in refreshData has shown and cleared this flag,
	 * every instance of this class sees it cleared; nothing in this class sets it back to true.
	 */
	public static boolean initialScreen = true;

	private View view;
	private STKItem stk;
	private int mItemPosition;
	/**
	 * Its size decides whether the landscape page-up and page-down buttons appear: one item or
	 * fewer hides them.
	 */
	private ArrayList<STKItem> mItemList;

	protected Properties messageProperties;
	private boolean isAppWidgetCallIn;
	private boolean isStockMainCome;
	/**
	 * Static and shared by every instance; the page-up and page-down buttons forward to it only
	 * when it is non-null.
	 */
	private static IChangeStock iChangeStock;
	private STKItem[] items;
	/**
	 * Domestic chart, built on the first DIAGRAM_CALLBACK reply for a non-international item.
	 */
	private ClassicalDiagramV3 diagramV1;
	/**
	 * International chart; its next index, date, range area and range count drive the incremental
	 * requests in sendTelegramCommand.
	 */
	private ClassicalDiagramV4 diagramV2;
	/**
	 * When non-null, addDiagramView shows this text in red in place of the chart.
	 */
	private String errorMessage;
	/**
	 * Holds diagramV1 plus the overlay button from setTendyButton, and is used only when detective
	 * is true.
	 */
	private FrameLayout frameLayout;

	/**
	 * Message codes for the handler; callbackMode holds one of them to label the next reply.
	 */
	private static final int STK_CALLBACK = 0;
	private static final int DIAGRAM_CALLBACK = 1;
	private static final int PUSH = 2;
	private static final int UPDATE_PUSH = 3;

	private LinearLayout layout_2;
	private Button BtnPageUp;
	private Button BtnPageDown;

	private boolean landscapeMode;

	/**
	 * Reused buffers; sendTelegramCommand empties both before building each date range.
	 */
	private StringBuffer endDate = new StringBuffer();
	private StringBuffer startDate = new StringBuffer();

	/**
	 * Copied into message.what when a reply arrives, not when the request is sent, so whatever
	 * value it holds at reply time picks the handler case. It stays -1 until onCreate sets
	 * STK_CALLBACK.
	 */
	private int callbackMode = -1;

	private boolean callbackProcessReady = false;
	private boolean isOverseasFuturesView;
	private boolean isInternationDiagram;
	/**
	 * True while an update request from the push worker waits for its reply, which keeps that
	 * worker from sending a second one.
	 */
	private boolean waitPushCallback;
	/**
	 * Volatile because the push worker reads these while the main thread writes them.
	 */
	private volatile boolean runPushThread;
	private volatile Thread thread;
	/**
	 * Set once stk has a market type; addDiagramView shows the chart only while this is true.
	 */
	private boolean openRT;
	/**
	 * Milliseconds, taken in refreshData from a per-product setting in seconds; it is both the
	 * worker's sleep time and its minimum gap between sends.
	 */
	private int pushDelayTime;
	private long beforeSendTime;
	/**
	 * Set by pushStock and cleared by the worker when it sends, so several pushes between two
	 * sends cause only one request.
	 */
	private boolean sendPushcommand;
	/**
	 * Chosen in the STK_CALLBACK case; when true, landscape mode wraps diagramV1 in frameLayout
	 * with an overlay button.
	 */
	private boolean detective;

	/**
	 * Posts each reply to the handler so parsing and view changes run on the handler's thread
	 * rather than the network thread. A timeout posts nothing, so no handler case runs for it.
	 */
	private ICallback all = new ICallback() {
		@Override
		public void callback(TelegramData obj) {
			Message message = handler.obtainMessage();
			message.what = callbackMode;
			message.obj = obj;
			handler.sendMessage(message);
		}

		@Override
		public void callbackTimeout() {

		}
	};

	/**
	 * Rebuilds layout_2 from scratch: a title row, an optional delay hint, and then either the
	 * chart or an error text. It is called after every reply that changes what is shown and on
	 * each switch to landscape.
	 */
	private void addDiagramView() {
		if (layout_2 != null) {
			layout_2.removeAllViews();
		}

		layout_2 = (LinearLayout) view.findViewById(R.id.rt_layout);
		// One FrameLayout is reused and emptied first, because Android refuses to add diagramV1 to
		// a new parent while it still has the old one.
		if (true == detective) {
			if (frameLayout == null) {
				frameLayout = new FrameLayout(activity);
				frameLayout.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				frameLayout.removeAllViews();
			}
		}

		LinearLayout llDiagramTitle = new LinearLayout(activity);
		llDiagramTitle.setOrientation(LinearLayout.HORIZONTAL);
		// This fixed id lets the PUSH and UPDATE_PUSH cases find the title row again and redraw
		// only it.
		llDiagramTitle.setId(90001);
		llDiagramTitle.setTag("titleLayout");

		drawDiagramTitle(llDiagramTitle);
		layout_2.addView(llDiagramTitle);
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			host.setBottomMenuEnable(true);
		}

		if (AppInfo.appWidgetShowAddCustomList == true) {
			AppInfo.appWidgetShowAddCustomList = false;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the chart or error text take the height left after the title and hint.
		params.weight = 1;
		if (layout_2 == null) {
			return;
		}
		View delayLayout = null;
		// The landscape and portrait branches build the same rows, but only landscape guards
		// against a null diagram and adds the detective overlay.
		if (true == landscapeMode) {
			// The hint shows for a Hong Kong item while Hong Kong quotes are delayed, or for a US
			// item while US quotes are delayed.
			boolean isDelaySTK = (STKItem.isHkItem(stk) && CommonInfo
					.isHKSTKDelay())
					|| (STKItem.isUSItem(stk) && CommonInfo.isUSSTKDelay());
			if (isDelaySTK) {
				LayoutInflater inflater = activity.getLayoutInflater();
				delayLayout = inflater
						.inflate(R.layout.finance_list_delay_msg, null);
				TextView txtDelayHint = (TextView) delayLayout
						.findViewById(R.id.delay_text_msg);
				txtDelayHint.setText(messageProperties
						.getProperty("FINANCE_LIST_DELAY_HINT"));
				layout_2.addView(delayLayout);
			}
			// The chart is shown only with no error, a known market type and openRT set; any other
			// case falls to the message branch.
			if (errorMessage == null && stk.marketType != null
					&& true == openRT) {
				if (isInternationDiagram == true) {
					// If the chart has not been built yet, the method stops here and leaves only
					// the title and hint.
					if (diagramV2 == null)
						return;
					layout_2.addView(diagramV2, params);
				} else {

					if (diagramV1 == null)
						return;
					if (true == detective) {
						frameLayout.addView(diagramV1);
						setTendyButton(frameLayout);
						layout_2.addView(frameLayout, params);
					} else {
						layout_2.addView(diagramV1, params);
					}
				}
			} else {
				// 無法取得資訊
				LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				sl.weight = 1;
				sl.gravity = Gravity.CENTER;
				// An international item whose openRT is still false gets the "not supported" text;
				// every other case shows errorMessage.
				if (stk.marketType != null && isInternationDiagram == true
						&& openRT == false) {
					layout_2.addView(
							UICalculator.drawTextView(
									activity,
									messageProperties
											.getProperty("NO_SUPPORT_PRODUCT_FUNCTION"),
									18, true, 2, Color.RED, false, -999,
									Gravity.CENTER), sl);
				} else {
					layout_2.addView(
							UICalculator.drawTextView(activity, errorMessage, 18,
									true, 2, Color.RED, false, -999,
									Gravity.CENTER), params);
				}
			}

		} else {
			boolean isDelaySTK = (STKItem.isHkItem(stk) && CommonInfo
					.isHKSTKDelay())
					|| (STKItem.isUSItem(stk) && CommonInfo.isUSSTKDelay());
			if (isDelaySTK) {
				LayoutInflater inflater = activity.getLayoutInflater();
				delayLayout = inflater
						.inflate(R.layout.finance_list_delay_msg, null);
				TextView txtDelayHint = (TextView) delayLayout
						.findViewById(R.id.delay_text_msg);
				txtDelayHint.setText(messageProperties
						.getProperty("FINANCE_LIST_DELAY_HINT"));
				layout_2.addView(delayLayout);
			}
			if (errorMessage == null && stk.marketType != null
					&& true == openRT) {
				if (isInternationDiagram == true) {
					layout_2.addView(diagramV2, params);
				} else {
					layout_2.addView(diagramV1, params);
				}
			} else {
				// 無法取得資訊
				LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				sl.weight = 1;
				sl.gravity = Gravity.CENTER;
				if (stk.marketType != null && isInternationDiagram == true
						&& openRT == false) {
					layout_2.addView(UICalculator.drawTextView(activity,
							messageProperties
									.getProperty("NO_SUPPORT_PRODUCT_FUNCTION"),
							18, Color.RED, -999, Gravity.CENTER), sl);
				} else {
					// In portrait, the error text fills the parent in both directions.
					LayoutParams ll = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					layout_2.addView(UICalculator.drawTextView(activity,
							errorMessage, 18, Color.RED, -999, Gravity.CENTER),
							ll);
				}
			}
		}
	}

	/**
	 * Drops one chart (diagramV1 if present, otherwise diagramV2) so the next reply builds a fresh
	 * one. It also removes every queued handler message so replies already posted for the old
	 * stock are not applied.
	 */
	@Override
	public void changeStock() {
		if (diagramV1 != null) {
			diagramV1 = null;
		} else if (diagramV2 != null) {
			diagramV2 = null;
		}
		errorMessage = null;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The name gets the screen width minus the width of the time text. For example, on a
	 * 1080-pixel screen with a 200-pixel time string, the name is fitted into 880 pixels.
	 */
	private void drawDiagramTitle(LinearLayout llDiagramTitle) {
		int width = (int) UICalculator.getWidth(activity);
		if (llDiagramTitle != null)
			llDiagramTitle.removeAllViews();
		String dateTime = "";

		// The time is shown only when hour, minute and second are all present; otherwise it is
		// empty and the name may use the full width.
		if (stk.hour != null && stk.minute != null && stk.second != null) {
			dateTime = stk.hour + ":" + stk.minute + ":" + stk.second;
			int dtSize = (int) UICalculator.getRatioWidth(activity, 18);
			int dtWidth = UICalculator.getTextWidth(dateTime, dtSize);
			width = (int) UICalculator.getWidth(activity) - dtWidth;
		}
		int color = ClassicalUtility.getProductNameColor(stk);
		// Overseas items and both option kinds show only the name; every other item shows
		// "name(code)".
		if (STKItem.isOverseasItem(stk) || STKItem.isTWOption(stk)
				|| STKItem.isOSOption(stk)) {

			TextView txtProName = new TextView(activity);
			float retSize = UICalculator
					.getAutoTextSize(txtProName, stk.name, width, 18);
			txtProName.setText(stk.name);
			txtProName.setTextSize((int) retSize);
			txtProName.setTextColor(color);
			txtProName.setGravity(Gravity.CENTER);
			llDiagramTitle.addView(txtProName);
		} else {
			TextView view = new TextView(activity);
			UICalculator.setAutoText(view, stk.name + "(" + stk.code + ")",
					width, (int) UICalculator.getRatioWidth(activity, 18), color);
			view.setGravity(Gravity.CENTER);
			llDiagramTitle.addView(view);
		}

		LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 makes the time cell take the leftover space, so its right gravity pushes the
		// time to the right edge.
		params_1.weight = 1;

		llDiagramTitle.addView(UICalculator.drawTextView(activity, dateTime, 18,
				true, 2, Color.WHITE, false, -999, Gravity.RIGHT), params_1);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The page buttons are square at one fifteenth of the screen width; for example, 1080
		// pixels gives 72-pixel buttons.
		params2.width = (int) (UICalculator.getWidth(activity) / 15.0F);
		params2.height = (int) (UICalculator.getWidth(activity) / 15.0F);

		// New page buttons are created every time the title is redrawn, and only in landscape.
		if (landscapeMode) {
			BtnPageUp = new Button(activity);
			if (mItemList.size() <= 1) {
				BtnPageUp.setVisibility(View.GONE);
			}
			setButtonProperty(BtnPageUp);
			UICalculator.setAutoText(
					BtnPageUp,
					activity.getResources().getString(R.string.menu_header_pre),
					(int) UICalculator.getRatioWidth(activity, 78), UICalculator
							.getRatioWidth(activity, 15), Color.WHITE);
			BtnPageUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (iChangeStock != null) {
						iChangeStock.changeUpStock();
					}
				}
			});

			BtnPageDown = new Button(activity);
			if (mItemList.size() <= 1) {
				BtnPageDown.setVisibility(View.GONE);
			}
			setButtonProperty(BtnPageDown);
			UICalculator.setAutoText(BtnPageDown,
					getResources().getString(R.string.menu_header_next),
					(int) UICalculator.getRatioWidth(activity, 78), UICalculator
							.getRatioWidth(activity, 15), Color.WHITE);
			BtnPageDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (iChangeStock != null) {
						iChangeStock.changeDownStock();
					}
				}
			});
			llDiagramTitle.addView(BtnPageUp, params2);
			llDiagramTitle.addView(BtnPageDown, params2);
		}

	}

	/**
	 * Runs on the thread that created it and dispatches on the code that callbackMode carried when
	 * the reply arrived.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For PUSH, posted by sendEmptyMessage, this is null, and that case never reads it.
			TelegramData data = (TelegramData) msg.obj;
			switch (msg.what) {
			case STK_CALLBACK:
				// A reply counts as good only when both result codes are zero; otherwise its
				// message becomes the error text.
				if (data.gatewayCode == 0 && data.peterCode == 0) {
					STKItemArray itemArray = ParserTelegram.parseSTK(
							ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(data.content));
					ArrayList<STKItem> itemList = itemArray.list;

					if (itemList != null && itemList.size() > 0) {
						// The first parsed item replaces stk, so the chart request below uses the
						// server's fields rather than the ones passed in.
						stk = itemArray.list.get(0);
						// Detective mode needs the account flag on, a type other than "ZZ", and a
						// market type present and other than "03" or "04".
						if (TradeImpl.accInfo.getTendyInfo()) {
							if (stk != null && stk.type != null
									&& !stk.type.equals("ZZ")) {
								if (stk.marketType != null
										&& !stk.marketType.equals("03")
										&& !stk.marketType.equals("04")) {
									detective = true;
								} else {
									detective = false;
								}
							} else {
								detective = false;
							}
						} else {
							detective = false;
						}
						if (stk.error == null) {
							// callbackMode is switched before sending so the chart reply is routed
							// to the DIAGRAM_CALLBACK case.
							callbackMode = DIAGRAM_CALLBACK;
							sendTelegramCommand(false);
						} else {
							errorMessage = stk.error;
							host.dismissProgressDialog();
							addDiagramView();
						}
					} else {
						// 讀不到任何資料，顯示操作室訊息
						errorMessage = messageProperties
								.getProperty("SERVER_NO_RETURN_ANY_STOCK_DATA");
						host.dismissProgressDialog();
						addDiagramView();
					}
				} else {
					errorMessage = data.message;
					host.dismissProgressDialog();
					addDiagramView();
				}
				break;
			case DIAGRAM_CALLBACK:
				host.dismissProgressDialog();
				// Cleared here as well, so a full reload triggered from UPDATE_PUSH releases the
				// push worker when it completes.
				waitPushCallback = false;
				if (data.gatewayCode == 0 && data.peterCode == 0) {
					try {
						if (isInternationDiagram == true) {
							TNCData returnData = PeterParser.parseNC(stk,
									data.content);
							Bundle parameter = new Bundle();
							parameter.putString("CODE", stk.code);
							parameter.putString(
									"MARKET_TYPE",
									stk.marketType);
							parameter.putString(
									"TYPE",
									stk.type);
							// The dot count is the first entry of the product's
							// "RTDiagram_Dot_Count" setting, looked up by code, market type and
							// type.
							returnData.dotCount = Utility
									.getProductMenuItems(
											activity,
											parameter,
											"RTDiagram_Dot_Count")[0];
							// The first reply builds the international chart; later replies merge
							// into it with updateData.
							if (diagramV2 == null) {
								diagramV2 = new ClassicalDiagramV4(activity,
										ClassicalRTDiagram.this);
								diagramV2.setData(stk, returnData);
							} else {
								diagramV2.updateData(returnData);
							}
						} else {
							DiagramData returnData = PeterParser.parseChart(
									stk.code,
									"1",
									data.content);
							Bundle parameter = new Bundle();
							parameter.putString("CODE", stk.code);
							parameter.putString(
									"MARKET_TYPE",
									stk.marketType);
							parameter.putString(
									"TYPE",
									stk.type);
							returnData.dataRange = Utility
									.getProductMenuItems(
											activity,
											parameter,
											"RTDiagram_Range");

							// The domestic chart gets setData in both branches, so each reply
							// replaces its whole data set.
							if (diagramV1 == null) {
								diagramV1 = new ClassicalDiagramV3(activity,
										ClassicalRTDiagram.this);
								diagramV1.setData(stk, returnData);
							} else {
								diagramV1.setData(stk, returnData);
							}

						}

						addDiagramView();

						callbackProcessReady = true;

						// Only the international path runs a push worker; the domestic path is
						// updated through the PUSH case instead.
						if (isInternationDiagram == true) {
							// An earlier worker is interrupted and leaves its loop once it is no
							// longer the current thread.
							if (thread != null) {
								thread.interrupt();
								thread = null;
							}
							thread = new Thread(new Runnable() {

								@Override
								public void run() {
									// The push worker polls every pushDelayTime ms and sends an
									// update request only when a push has been flagged, no reply
									// is pending, and at least pushDelayTime has passed since the
									// last send. waitPushCallback is cleared by the UPDATE_PUSH
									// handler, or by the DIAGRAM_CALLBACK handler after a reload,
									// which keeps at most one request in flight.
									while (true == runPushThread
											&& Thread.currentThread() == thread) {
										if (waitPushCallback == false
												&& true == sendPushcommand) {
											// For example, with a 3000 ms delay and the last send
											// at 10000 ms, a check at 12500 ms waits, and the
											// first check after 13000 ms sends.
											if (System.currentTimeMillis()
													- beforeSendTime > pushDelayTime) {
												// The flags are set before sending so the next loop
												// pass cannot send again before the reply arrives.
												waitPushCallback = true;
												sendPushcommand = false;
												callbackMode = UPDATE_PUSH;
												beforeSendTime = System
														.currentTimeMillis();
												sendTelegramCommand(false);
											}
										}
										try {
											Thread.sleep(pushDelayTime);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							});
							// This must be set before start, or the new worker would fail its
							// first loop check and end at once.
							runPushThread = true;
							thread.start();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						errorMessage = messageProperties
								.getProperty("GET_DATA_ERROR");
						addDiagramView();
					}
				} else {
					errorMessage = data.message;
					addDiagramView();
				}
				break;
			// Domestic push: the title is redrawn from the already-replaced stk, and diagramV1
			// refreshes itself.
			case PUSH:
				if (layout_2 != null) {
					LinearLayout titleLayout = (LinearLayout) layout_2
							.findViewById(90001);
					titleLayout.removeAllViews();
					drawDiagramTitle(titleLayout);
					if (diagramV1 != null) {
						diagramV1.updateData();
					}
				}
				break;
			case UPDATE_PUSH:
				// An update is applied only when it succeeded and carries content; any other reply
				// only releases the worker below.
				if (data.gatewayCode == 0 && data.peterCode == 0
						&& data.content != null && data.content.length > 0) {
					TNCData returnUpdateData = PeterParser.parseNC(stk,
							data.content);
					// When the existing and new tick counts together reach the chart's total, a
					// full reload runs instead of a merge. For example, with a total of 300, 290
					// held and 15 new, 300 is at most 305, so it reloads. The break skips the
					// release below; the reload's reply releases the worker instead.
					if (true == runPushThread
							&& null != diagramV2
							&& diagramV2.getTotalTickCount() <= diagramV2
									.getData().count + returnUpdateData.count) {
						callbackMode = DIAGRAM_CALLBACK;
						sendTelegramCommand(true);
						break;
					} else if (diagramV2 == null) {
						errorMessage = messageProperties
								.getProperty("GET_DATA_ERROR");
						addDiagramView();
					} else {
						LinearLayout titleLayout = (LinearLayout) layout_2
								.findViewById(90001);
						titleLayout.removeAllViews();
						drawDiagramTitle(titleLayout);
						diagramV2.updateData(returnUpdateData);
					}
				} else if (data.message != null && !data.message.equals("")) {

				}
				// This is cleared on every reply, including failures, unless a full reload is
				// pending, so the push worker can send again.
				waitPushCallback = false;
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getTitleBar().hide();
	}

	/**
	 * Landscape rebuilds the whole screen; portrait only hides the page buttons and keeps the
	 * current layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeMode = true;
			host.setBottomMenuEnable(false);
			getTitleBar().hide();
			addDiagramView();
		} else {
			landscapeMode = false;
			host.setBottomMenuEnable(true);
			getTitleBar().hide();
			if (BtnPageUp != null && BtnPageDown != null) {
				BtnPageUp.setVisibility(View.GONE);
				BtnPageDown.setVisibility(View.GONE);
			}

		}

		// The first change after a widget launch is consumed here and is not passed to either
		// chart.
		if (true == isAppWidgetCallIn) {
			isAppWidgetCallIn = false;
		} else {
			if (stk.marketType != null && isInternationDiagram == true
					&& diagramV2 != null) {
				diagramV2.screenOrientationChanged(newConfig.orientation);
			} else {
				if (diagramV1 != null) {
					diagramV1.screenOrientationChanged(newConfig.orientation);
				}
			}
		}
	}

	/**
	 * A fresh start reads the item, position and list from shared composite data; a restore reads
	 * the keys written by onSaveInstanceState. Either way, request state is reset so the first
	 * reply is handled as STK_CALLBACK.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle bundle = Utility.getCompositeData();
			stk = bundle.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			mItemPosition = bundle
					.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
			mItemList = bundle
					.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
			// Read only on a fresh start; after a restore it stays false, so onResume sends no
			// request.
			isStockMainCome = arguments.getBoolean("isStockMainCome");
		} else {
			stk = savedInstanceState.getParcelable("stkItem");
			mItemPosition = savedInstanceState.getInt("ItemPosition");
			mItemList = savedInstanceState.getParcelableArrayList("ItemSet");
		}
		callbackProcessReady = false;
		callbackMode = STK_CALLBACK;
		errorMessage = null;
		diagramV1 = null;
		diagramV2 = null;
		runPushThread = false;
		messageProperties = CommonUtility.getMessageProperties();
		if (true == isAppWidgetCallIn
				&& activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			isAppWidgetCallIn = false;
		}
	}

	/**
	 * Only landscape builds the screen here; portrait waits until a reply or refreshData calls
	 * addDiagramView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		needsNetworkListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.classical_rtdiagram, container, false);
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			landscapeMode = true;
			host.setBottomMenuEnable(false);
			getTitleBar().hide();
			addDiagramView();
		}
		return view;
	}

	/**
	 * Leaves the push server for the current stock code; the false argument differs from the true
	 * used when sending requests.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		PublishTelegram.getInstance().deregister(
				PublishTelegram.getInstance().getServerName(stk.code, false));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Clearing runPushThread ends the push worker at its next loop check.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		frameLayout = null;
		runPushThread = false;
	}

	/**
	 * Recomputes openRT and the path choice: market types 05, 10, 11, 12 and 13, or a code matched
	 * by OSF_CODE, take the international path. A full refresh is sent only for entry from the
	 * stock main menu while the server is connected.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (stk != null && stk.marketType != null) {
			openRT = true;
		}
		if (stk != null
				&& stk.marketType != null
				&& (stk.marketType.equals("05") || stk.marketType.equals("10")
						|| stk.marketType.equals("11")
						|| stk.marketType.equals("12") || stk.marketType
							.equals("13"))) {
			isInternationDiagram = true;
		} else if (CommonUtility.containIdCode(stk.code, STKItem.OSF_CODE)) {
			isInternationDiagram = true;
		} else {
			isInternationDiagram = false;
		}
		if (isStockMainCome
				&& NetworkManager.getInstance().isConnect(
						PublishTelegram.getInstance().getServerName(stk.code,
								true))) { // 從股票主選單進來的
			callbackMode = DIAGRAM_CALLBACK;
			sendTelegramCommand(true);
		}
	}

	/**
	 * These keys must match the ones read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("stkItem", stk);
		outState.putInt("ItemPosition", mItemPosition);
		outState.putParcelableArrayList("ItemSet", mItemList);
	}

	/**
	 * Runs on the pushing thread. A domestic item hands the redraw to the handler. An
	 * international item patches diagramV2's data in place and flags the push worker to fetch an
	 * update.
	 */
	@Override
	public void pushStock(STKItem stk, STKItem item) {
		this.stk = stk;
		if (isInternationDiagram == false) {
			handler.sendEmptyMessage(PUSH);
		} else {
			if (diagramV2 != null) {
				setInternationPushitem(stk, diagramV2.getData());
			}
			sendPushcommand = true;
		}
	}

	/**
	 * Drops diagramV1 so the next reply builds a new one. Only the explicit international market
	 * types read a push delay; an item matched by OSF_CODE keeps its previous value.
	 */
	@Override
	public void refreshData() {
		if (diagramV1 != null) {
			diagramV1 = null;
		}

		if (stk != null && stk.marketType != null) {
			openRT = true;
		}

		if (stk != null) {
			if (openRT == true && stk.error == null) {
				if (stk.marketType != null
						&& (stk.marketType.equals("05")
								|| stk.marketType.equals("10")
								|| stk.marketType.equals("11")
								|| stk.marketType.equals("12") || stk.marketType
									.equals("13"))) {
					Bundle parameter = new Bundle();
					parameter.putString("CODE", stk.code);
					parameter.putString(
							"MARKET_TYPE",
							stk.marketType);
					parameter.putString(
							"TYPE",
							stk.type);
					String times[] = Utility
							.getProductMenuItems(
									activity,
									parameter,
									"RTDiagram_Push_Delay_Time");
					isInternationDiagram = true;
					if (times != null && times.length > 0) {
						// For example, a setting of "5" gives 5000 ms; a non-numeric first entry
						// throws NumberFormatException.
						pushDelayTime = Integer.parseInt(times[0]) * 1000;
					}
				} else if (CommonUtility.containIdCode(stk.code,
						STKItem.OSF_CODE)) {
					isInternationDiagram = true;
				} else {
					isInternationDiagram = false;
				}
				// The dialog stays up until the handler gets a reply and dismisses it.
				host.showProgressDialog();
			} else {
				if (stk.error != null) {
					errorMessage = stk.error;
				}
				addDiagramView();
			}
		}

		// The pause dialog needs the lowest bit of productStatus set and a pause time present, and
		// it appears only while initialScreen is still true.
		if (stk != null && stk.error == null && initialScreen) {
			if (stk.productStatus != null
					&& (Long.valueOf(stk.productStatus) & 1) == 1
					&& stk.pauseDealDateTime != null) {
				initialScreen = false;
				// A six-digit value such as "093015" becomes "09:30:15"; the last substring takes
				// everything from the fifth character on.
				String pauseTime = stk.pauseDealDateTime.substring(0, 2) + ":"
						+ stk.pauseDealDateTime.substring(2, 4) + ":"
						+ stk.pauseDealDateTime.substring(4);
				// The default text stays when the resume time is null, is "999999", or is too
				// short to cut.
				String resumeTime = "未定";
				try {
					if (stk.resumeDealDataTime != null
							&& !stk.resumeDealDataTime.equals("999999"))
						resumeTime = stk.resumeDealDataTime.substring(0, 2)
								+ ":"
								+ stk.resumeDealDataTime.substring(2, 4) + ":"
								+ stk.resumeDealDataTime.substring(4);
				} catch (Exception e) {

				}
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("暫停時間：").append(pauseTime).append('\n');
				stringBuffer.append("恢復時間：").append(resumeTime).append('\n');
				new AlertDialog.Builder(activity)
						.setTitle("此商品暫停交易")
						.setMessage(stringBuffer.toString())
						.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();
			}
		}

		// The chart request is sent only while the item's server is connected.
		if (NetworkManager.getInstance().isConnect(
				PublishTelegram.getInstance().getServerName(stk.code, true))) {
			callbackMode = DIAGRAM_CALLBACK;
			sendTelegramCommand(true);
		}
	}

	/**
	 * Tablets get a scaled text size and a different button background.
	 */
	public void setButtonProperty(Button btn) {
		if (Utility.CheckPAD(activity)) {
			btn.setTextSize(UICalculator.getRatioWidth(activity, 12));
			btn.setBackgroundResource(R.drawable.phn_btn_selector_transparent_3);
		} else {
			btn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}
	}

	public void setOverseasFuturesView(boolean isOverseasFuturesView) {
		this.isOverseasFuturesView = isOverseasFuturesView;
	}

	/**
	 * 強制轉向
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		activity.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Builds one of three requests for the current stock, all answered through `all`; nothing is
	 * sent while the market type is null. With needRefresh true, or with no international chart
	 * yet, the request starts from index "0" with empty range fields.
	 */
	private void sendTelegramCommand(boolean needRefresh) {
		if (stk.marketType != null) {
			if (isInternationDiagram == true) {
				String index = "0";
				String date = "";
				String part = "";
				String dataCount = "";

				// Otherwise it continues from the chart's next index, using the date, range area
				// and range count it already holds.
				if (diagramV2 != null && !needRefresh) {
					index = Integer.toString(diagramV2.getNextIDX());
					date = diagramV2.getData().date;
					part = diagramV2.getData().srcRangeArea;
					dataCount = Integer.toString(diagramV2.getData().rangeCount);
				}
				PublishTelegram.getInstance().send(
						PublishTelegram.getInstance().getServerName(
								stk.code, true),
						FunctionTelegram.getInstance().getNC(stk.code,
								stk.marketType, true, index, part, date,
								dataCount), all);
			} else {
				if (stk.marketType.equals("11") || stk.marketType.equals("12")
						|| stk.marketType.equals("13")) {
					String index = "0";
					String rangeArea = "";
					String date = "";
					String cnt = "";
					if (diagramV2 != null && !needRefresh) {
						index = Integer.toString(diagramV2.getNextIDX());
						date = diagramV2.getData().date;
						rangeArea = diagramV2.getData().srcRangeArea;
						cnt = Integer.toString(diagramV2.getData().rangeCount);
					}
					PublishTelegram.getInstance().send(
							PublishTelegram.getInstance().getServerName(
									stk.code, true),
							FunctionTelegram.getInstance().getNCEX(true,
									stk.code, stk.marketType, index, rangeArea,
									date, cnt), all);
				} else {
					// Both bounds use the stock's year, month and day. Market types 01, 02 and 06
					// start at 090000, the others at 080000, and all end at 200000.
					startDate.delete(0, startDate.length());
					startDate.append(stk.year);
					startDate.append(stk.month);
					startDate.append(stk.day);

					endDate.delete(0, endDate.length());
					endDate.append(startDate.toString());
					if (stk.marketType.equals("01")
							|| stk.marketType.equals("02")
							|| stk.marketType.equals("06")) {
						startDate.append("090000");
						endDate.append("200000");
					} else {
						startDate.append("080000");
						endDate.append("200000");
					}
					// Set here so the chart reply is handled by the DIAGRAM_CALLBACK case
					// whichever path triggered the send.
					callbackMode = DIAGRAM_CALLBACK;
					PublishTelegram.getInstance().send(
							PublishTelegram.getInstance().getServerName(
									stk.code, true),
							FunctionTelegram.getInstance().getChart(
									stk.code,
									stk.marketType + stk.type,
									"1",
									startDate.toString(),
									endDate.toString(), "270"), all);
				}
			}
		}
	}

	/**
	 * 設定股票商品
	 * 
	 * @param stk
	 */
	@Override
	public void setSTKItem(STKItem stk) {
		this.stk = stk;
		setOverseasFuturesView(STKItem.isOverseasItem(stk));
		if (stk.marketType != null
				&& (stk.marketType.equals("05") || stk.marketType.equals("10")
						|| stk.marketType.equals("11")
						|| stk.marketType.equals("12") || stk.marketType
							.equals("13"))) {
			isInternationDiagram = true;
		} else if (CommonUtility.containIdCode(stk.code, STKItem.OSF_CODE)) {
			isInternationDiagram = true;
		} else {
			isInternationDiagram = false;
		}
	}

	public static void setIChangeStockListener(IChangeStock listener) {
		iChangeStock = listener;
	}

	/**
	 * Finds the tick for the minute just before the push time and overwrites its open, high, low
	 * and deal columns, 3 to 6, with the pushed values. The chart is updated only when such a tick
	 * exists. The caller ensures diagramV2 is non-null.
	 */
	private void setInternationPushitem(STKItem item, TNCData tncData) {
		int hour;
		int minute;
		int time;
		boolean isInsert = false;
		// Hour and minute are taken from the last six characters of the date, read as hhmmss; for
		// example, an ending of "093015" gives 9 and 30, so time is 570.
		hour = Integer.parseInt(item.date.substring(item.date.length() - 6,
				item.date.length() - 4));
		minute = Integer.parseInt(item.date.substring(
				item.date.length() - 4, item.date.length() - 2));
		time = hour * 60 + minute; // 目前時間換算成分鐘
		int[][] landRangeData = tncData.range;
		int openDealTime = landRangeData[0][0] * 60 + landRangeData[0][1]; // 起始位置的分鐘
		int count = 0;
		// Minutes are counted from the session open in range[0], wrapping past midnight. For
		// example, with an open of 08:45 (525), 570 becomes 45; at 01:10 (70), time becomes 1440 -
		// 525 + 70 = 985.
		if (time < openDealTime) {
			time = 1440 - openDealTime + time;
		} else {
			time = time - openDealTime;
		}

		if (tncData.tick == null) {
			count = 0;
		} else {
			count = tncData.tick.length;
		}

		// Ticks are scanned from the newest backwards, so the most recent bar of the previous
		// minute is the one that matches. The scan runs down to index 0.
		for (int i = 1; i <= count; i++) {
			int timeInTick = (int) tncData.tick[count - i][2];
			// Column 2 holds the minute offset, so a time of 45 matches the tick whose offset is
			// 44.
			if (timeInTick == time - 1) {
				// 更新此分鐘的資料
				if (item.open != null) {
					tncData.tick[count - i][3] = Double
							.parseDouble(item.open);
				}
				if (item.hi != null) {
					tncData.tick[count - i][4] = Double
							.parseDouble(item.hi);
				}
				if (item.low != null) {
					tncData.tick[count - i][5] = Double
							.parseDouble(item.low);
				}
				if (item.deal != null) {
					tncData.tick[count - i][6] = Double
							.parseDouble(item.deal);
				}
				isInsert = true;
				break;
			}
		}
		if (isInsert == true) {
			diagramV2.updateData(tncData);
		}
	}

	/**
	 * Places a translucent image button in the bottom-right corner of the chart frame. A click
	 * passes the current stock code to TradeImpl.other.setTendy.
	 */
	private void setTendyButton(FrameLayout layout) {
		LinearLayout ll = new LinearLayout(activity);
		ImageButton iBtn = new ImageButton(activity);
		iBtn.setImageResource(R.drawable.tendy_info);
		iBtn.setBackgroundColor(0x70000000);
		iBtn.setAlpha(120);
		iBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TradeImpl.other.setTendy(activity, 1, stk.code);
			}
		});

		ll.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll.addView(iBtn, params);

		layout.addView(ll);
	}
}
