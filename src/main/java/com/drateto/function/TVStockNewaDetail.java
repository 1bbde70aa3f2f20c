/*
 * Shows one stock news item at a time on a TV screen, taken from a list parsed from the fragment
 * arguments, with previous and next buttons and a stepped scroll bar driven by remote keys.
 * queryNewsDetail requests the body of the current row, and the reply goes through the handler,
 * which loads it into the WebView and fills in the date, headline and page counter. When the page
 * finishes loading, checkHeight polls the content height and the handler derives the scroll
 * ranges. Up and down keys then move the scroll thumb and the WebView together in steps of about
 * one fifth of those ranges. A page change resets the heights and step state, so this cycle
 * restarts for the new item.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.object.TVNewsDetailInterface;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.NewsDetailWebView;

public class TVStockNewaDetail extends BaseFragment {
	private TextView categoryTitle;
	private TextView textDate;
	private TextView textTitle;
	private TextView content;
	private final boolean DEBUG = false;
	private final String TAG = "TVStockNewaDetail";
	private String titleName;
	private TextView textPage;
	private TextView allPage;
	private NewsDetailWebView webView;
	/**
	 * Passed to the WebView settings as its default font size when the view is built.
	 */
	private int webviewFontSize = 30;
	/**
	 * Body text of the last reply, placed between the stylesheet and the closing tags when the
	 * page is composed.
	 */
	private String mNewsDetail = "";
	private String htmNewsBody = "";
	/**
	 * Message codes for the handler; each case in handleMessage matches one of these values.
	 */
	private final int HANDLER_UPDATE_DATA = 0;
	private final int HANDLER_RESET_LAYOUT = 1;
	private final static int HANDLER_KEYUP = 2;
	private final static int HANDLER_KEYDOWN = 3;
	private final static int HANDLER_MATH = 4;
	private final static int CHECK_HEIGHT = 5;
	private String[] type;
	private static TVNewsDetailInterface tVNewsDetailInterface;
	/**
	 * Rows of parsed news by column: 0 is a timestamp string read by setupTitle, 1 is the value
	 * passed to getNewsDoc, 4 is the headline.
	 */
	private String[][] titleContent;
	/**
	 * 第幾則消息
	 */
	private int currentIndex;
	private View layout_2;
	/**
	 * 調整寬高
	 */
	private int pageWidth, mHeight, rightWidth;
	private LinearLayout changePageLayout;
	private TextView prePageBtn, nextPageBtn;
	/**
	 * ScrollBar
	 */
	private RelativeLayout web_scrollview_bar_layout;
	private Button scrollImg;
	/**
	 * allRangeHeight is how far the thumb can travel (track height minus thumb height), and
	 * allWebViewRangeHeight is webViewRealHeight minus webViewNowHeight; divideCount and
	 * divideScroll are those ranges modulo 5, which choose between an exact fifth and a rounded-up
	 * step.
	 */
	private int allRangeHeight, webViewNowHeight, divideCount, divideScroll,
			allWebViewRangeHeight, webViewRealHeight;
	/**
	 * Zero means not measured yet, which makes checkHeight keep polling; the page buttons set it
	 * back to zero.
	 */
	private int webviewContentHeight;
	/**
	 * Direction of the last key step; on a reversal the handler uses them to undo the target that
	 * was already advanced one step.
	 */
	private boolean isEvenDown = false, isEvenUp = false;
	/**
	 * Next target for the thumb margin and for the WebView scroll, kept one step ahead in the
	 * direction of the last key.
	 */
	private int totalAddHeight = 0, totalScrollHeight = 0;
	/**
	 * When false, the next checkHeight call skips reading the content height once and only
	 * reschedules itself.
	 */
	private boolean refreshWeb = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().hide();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a fresh start the list is parsed from the "rawData" argument. On recreation the index
		// and title are restored from the saved state, and the list is parsed again from the
		// arguments.
		if (savedInstanceState == null) {
			titleContent = ParserTelegram.parseNews(args
					.getByteArray("rawData"));
			currentIndex = args.getInt("NewsDataPosition");
			titleName = args.getString("TitleName");
		} else {
			titleContent = ParserTelegram.parseNews(args
					.getByteArray("rawData"));
			currentIndex = savedInstanceState.getInt("NewsDataPosition");
			titleName = savedInstanceState.getString("TitleName");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		// Page counter width is 6% of the screen width, e.g. 1920 gives 115 after the cast.
		pageWidth = (int) (UICalculator.getWidth(activity) * 6f / 100f);
		mHeight = (int) UICalculator.getHeight(activity);
		getActionBar().hide();
		layout_2 = inflater.inflate(R.layout.tv_news_detail_content, container,
				false);

		changePageLayout = (LinearLayout) layout_2
				.findViewById(R.id.change_page_layout);
		web_scrollview_bar_layout = (RelativeLayout) layout_2
				.findViewById(R.id.web_scrollview_bar_layout);

		categoryTitle = (TextView) layout_2
				.findViewById(R.id.news_categoryTitle);
		UICalculator.setAutoText(categoryTitle, titleName,
				(int) UICalculator.getWidth(activity),
				UICalculator.getRatioWidth(activity, 12));

		textDate = (TextView) layout_2.findViewWithTag("TextDate");
		textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) UICalculator.getRatioWidth(activity, 14));

		textTitle = (TextView) layout_2.findViewWithTag("TextTitle");
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) UICalculator.getRatioWidth(activity, 18));

		scrollImg = (Button) layout_2.findViewById(R.id.web_scroll_bar_img);
		scrollImg.setFocusable(true);
		ViewGroup.LayoutParams params = scrollImg.getLayoutParams();
		// The thumb is a quarter of the screen height, e.g. 1080 gives 270; allRangeHeight later
		// subtracts this height from the track.
		params.height = mHeight / 4;
		scrollImg.setLayoutParams(params);

		prePageBtn = (TextView) layout_2.findViewById(R.id.detailpage_up_btn);
		prePageBtn.setOnClickListener(pageUpListener);
		nextPageBtn = (TextView) layout_2
				.findViewById(R.id.detailpage_down_btn);
		nextPageBtn.setOnClickListener(pageDownListener);

		// A list of 100 or more rows is shown as 99 items, so index 98 is the last one; shorter
		// lists end at length - 1.
		if (titleContent.length >= 100) {
			if (currentIndex == 0) {
				prePageBtn.setEnabled(false);
			} else if (currentIndex == 98) {
				nextPageBtn.setEnabled(false);
			}
		} else {
			if (currentIndex == 0) {
				prePageBtn.setEnabled(false);
			}
			if (currentIndex == titleContent.length - 1) {
				nextPageBtn.setEnabled(false);
			}
		}

		textPage = (TextView) layout_2.findViewById(R.id.page_countA_txt);
		allPage = (TextView) layout_2.findViewById(R.id.page_countC_txt);

		webView = (NewsDetailWebView) layout_2.findViewWithTag("Webview");
		// The WebView never takes focus; remote keys go to the scroll thumb, and the handler
		// scrolls the WebView for it.
		webView.setFocusable(false);
		webView.setBackgroundColor(0xFF313131);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setDefaultFontSize(webviewFontSize);

		// The page button sizes depend on the laid-out width of this layout, which is only known
		// after a layout pass; the listener removes itself so it runs once, using the older method
		// name below Jelly Bean.
		changePageLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							changePageLayout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							changePageLayout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						rightWidth = changePageLayout.getWidth();
						// HANDLER_RESET_LAYOUT sizes both page buttons from this width.
						handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
					}
				});
		return layout_2;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the current item is requested again each time the fragment
		// comes back.
		queryNewsDetail();
	}

	@Override
	public void onDestroyView() {
		// Drops pending messages, including the 200 ms CHECK_HEIGHT polls, so none reach the views
		// after they are gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The news list is not saved; onCreate parses it from the arguments again and only the
		// index and title come from here.
		outState.putInt("NewsDataPosition", currentIndex);
		outState.putString("TitleName", titleName);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Key handlers for slot 1 drive the scroll thumb: up and down step the page, and left,
		// right or focus move focus onto the thumb.
		STVFrameMenu.setOnKeyListener(1, new TVFocusInterface() {

			@Override
			public void onKeyUp() {
				// Steps only while the thumb has focus, so keys meant for other views do not
				// scroll the page.
				if (scrollImg.isFocused()) {
					handler.sendEmptyMessage(HANDLER_KEYUP);
				}
			}

			@Override
			public void onKeyRight() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						scrollImg.setFocusable(true);
						scrollImg.requestFocus();
					}
				});
			}

			@Override
			public void onKeyLeft() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						scrollImg.setFocusable(true);
						scrollImg.requestFocus();
					}
				});
			}

			@Override
			public void onKeyDown() {
				if (scrollImg.isFocused()) {
					handler.sendEmptyMessage(HANDLER_KEYDOWN);
				}
			}

			@Override
			public void onFocus() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						scrollImg.setFocusable(true);
						scrollImg.requestFocus();
					}
				});
			}

			@Override
			public void onCancelFocus() {
				// The thumb stays unfocusable until one of the handlers above requests focus for
				// it again.
				scrollImg.setFocusable(false);
			}

			@Override
			public void onBackKey() {
			}
		});

		// Key handlers for slot 2 move focus between the page buttons, skipping a button that is
		// disabled at either end of the list.
		STVFrameMenu.setOnKeyListener(2, new TVFocusInterface() {

			@Override
			public void onKeyUp() {
				// At the first item the previous button is disabled, so up leaves focus where it
				// is.
				if (currentIndex != 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							prePageBtn.setFocusable(true);
							prePageBtn.requestFocus();
						}
					});
				}
			}

			@Override
			public void onKeyRight() {
				// At index 0 the previous button is disabled, so focus goes to the next button
				// instead.
				if (currentIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextPageBtn.setFocusable(true);
							nextPageBtn.requestFocus();
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							prePageBtn.setFocusable(true);
							prePageBtn.requestFocus();
						}
					});
				}
			}

			@Override
			public void onKeyLeft() {
			}

			@Override
			public void onKeyDown() {
				// The last item is index 98 for capped lists and length - 1 otherwise, matching
				// updatePageButtons.
				if (titleContent.length >= 100) {
					if (currentIndex != 98) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								nextPageBtn.setFocusable(true);
								nextPageBtn.requestFocus();
							}
						});
					}
				} else {
					if (currentIndex != titleContent.length - 1) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								nextPageBtn.setFocusable(true);
								nextPageBtn.requestFocus();
							}
						});
					}
				}
			}

			// Same choice as onKeyRight: the previous button unless the first item is shown.
			@Override
			public void onFocus() {
				if (currentIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextPageBtn.setFocusable(true);
							nextPageBtn.requestFocus();
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							prePageBtn.setFocusable(true);
							prePageBtn.requestFocus();
						}
					});
				}
			}

			@Override
			public void onCancelFocus() {
				prePageBtn.setFocusable(false);
				nextPageBtn.setFocusable(false);
			}

			@Override
			public void onBackKey() {
			}
		});
	}

	/**
	 * 點擊左邊按鈕上一則
	 */
	private View.OnClickListener pageUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing TVCenterItemClick makes onPageFinished leave the thumb unfocused after the
			// new page loads.
			AppInfo.TVCenterItemClick = false;
			AppInfo.TVPageUpDwon = true;
			// Zero heights make checkHeight poll again, so the scroll ranges are rebuilt for the
			// new item.
			webviewContentHeight = 0;
			allWebViewRangeHeight = 0;
			// The previous button is disabled at index 0 and a disabled view gets no clicks, so a
			// click here starts from index 1 or above.
			currentIndex -= 1;

			updatePageButtons();
			queryNewsDetail();
			// On reaching an end the button just used becomes disabled, so focus moves to the
			// other button.
			if (titleContent.length >= 100) {
				if (currentIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextPageBtn.setFocusable(true);
							nextPageBtn.requestFocus();
						}
					});
				} else if (currentIndex == 98) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							prePageBtn.setFocusable(true);
							prePageBtn.requestFocus();
						}
					});
				}
			} else {
				if (currentIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextPageBtn.setFocusable(true);
							nextPageBtn.requestFocus();
						}
					});
				} else if (currentIndex == titleContent.length - 1) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							prePageBtn.setFocusable(true);
							prePageBtn.requestFocus();
						}
					});
				}
			}
			// Clears the step state so the first key press on the new item starts from the top;
			// refreshWeb false makes the next checkHeight skip one reading.
			isEvenDown = false;
			isEvenUp = false;
			refreshWeb = false;
			totalAddHeight = 0;
			totalScrollHeight = 0;
		}
	};

	/**
	 * 點擊右邊按鈕下一則
	 */
	private View.OnClickListener pageDownListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppInfo.TVCenterItemClick = false;
			AppInfo.TVPageUpDwon = true;
			webviewContentHeight = 0;
			allWebViewRangeHeight = 0;
			currentIndex += 1;

			updatePageButtons();
			prePageBtn.setEnabled(true);
			queryNewsDetail();
			if (titleContent.length >= 100) {
				if (currentIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextPageBtn.setFocusable(true);
							nextPageBtn.requestFocus();
						}
					});
				} else if (currentIndex == 98) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							prePageBtn.setFocusable(true);
							prePageBtn.requestFocus();
						}
					});
				}
			} else {
				if (currentIndex == 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextPageBtn.setFocusable(true);
							nextPageBtn.requestFocus();
						}
					});
				} else if (currentIndex == titleContent.length - 1) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							prePageBtn.setFocusable(true);
							prePageBtn.requestFocus();
						}
					});
				}
			}
			isEvenDown = false;
			isEvenUp = false;
			refreshWeb = false;
			totalAddHeight = 0;
			totalScrollHeight = 0;
		}
	};

	/**
	 * WebView onPageFinished
	 * 
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Starts the height polling that ends in HANDLER_MATH setting the scroll ranges.
			checkHeight();

			// Only an item opened by a center-key click gets focus on the thumb; a page change
			// leaves it unfocusable.
			if (AppInfo.TVCenterItemClick) {
				scrollImg.setFocusable(true);
				scrollImg.requestFocus();
			} else {
				scrollImg.setFocusable(false);
			}
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
	}

	/**
	 * Runs every view update; network callbacks and key handlers post here instead of touching the
	 * views directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPDATE_DATA:
				mNewsDetail = (String) msg.obj;
				htmNewsBody = (String) msg.obj;

				// In multiple-window mode a stored news_content.htm is loaded from the app files
				// directory, and any exception is ignored.
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					try {
						String directoryPath = activity.getFilesDir().getPath();
						webView.loadUrl("file://" + directoryPath
								+ "/news_content.htm");
					} catch (Exception e) {
					}
				} else {
					// A missing stylesheet yields null, which becomes an empty string so the page
					// is still built.
					byte[] cssBuffer = CommonUtility.loadFile(activity,
							"news_content.css");
					String cssBufferCodes = "";
					cssBufferCodes = cssBuffer != null ? new String(cssBuffer)
							: "";

					// The stylesheet file contents are inserted as they are between the opening
					// html tag and the news body.
					StringBuffer body = new StringBuffer();
					body.append("<html>");
					body.append(cssBufferCodes);
					body.append(mNewsDetail);
					body.append("</body></html>");

					String directoryPath = activity.getFilesDir().getPath();
					// The files directory is the base URL, so relative references in the page
					// resolve against it.
					webView.loadDataWithBaseURL("file://" + directoryPath
							+ "/", body.toString(), "text/html", "UTF-8", null);
					// Date, headline and page counter are refreshed for currentIndex, and the
					// thumb goes back to the top.
					setupTitle();
					resetScrollBarPosition();
				}
				break;
			case HANDLER_RESET_LAYOUT:
				// 設置上一則/下一則按鈕的layout
				ViewGroup.LayoutParams layoutParams = prePageBtn
						.getLayoutParams();
				// For a width of 90 each button becomes 60 wide and 180 tall, with 45 px text.
				layoutParams.width = rightWidth * 2 / 3;
				layoutParams.height = rightWidth * 2;
				prePageBtn.setLayoutParams(layoutParams);
				prePageBtn.setText("上\n一\n則");
				prePageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						rightWidth / 2);

				layoutParams = nextPageBtn.getLayoutParams();
				layoutParams.width = rightWidth * 2 / 3;
				layoutParams.height = rightWidth * 2;
				nextPageBtn.setLayoutParams(layoutParams);
				nextPageBtn.setText("下\n一\n則");
				nextPageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						rightWidth / 2);
				break;
			case HANDLER_KEYUP:
				// Steps only when the content is taller than the visible part; otherwise there is
				// nothing to scroll.
				if (webViewRealHeight > webViewNowHeight) {
					isEvenUp = true;
					// Both remainders are recomputed on each press because the ranges change
					// whenever HANDLER_MATH runs.
					divideCount = allRangeHeight % 5;
					divideScroll = allWebViewRangeHeight % 5;
					// Stepping up stops once the thumb margin reaches 0.
					if (((ViewGroup.MarginLayoutParams) scrollImg.getLayoutParams()).topMargin > 0) {
						if (divideCount == 0) {// 整除時
							// After a down press the target is one step ahead, so a reversal goes
							// back two steps; with range 500 and margin 200 the target 300 becomes
							// 100.
							if (isEvenDown
									&& totalAddHeight != allRangeHeight) {
								totalAddHeight = totalAddHeight
										- allRangeHeight / 5 * 2;
							}

							// At the bottom the target was not advanced, so only one step is
							// taken: 500 becomes 400.
							if (totalAddHeight == allRangeHeight) {
								totalAddHeight = allRangeHeight
										- allRangeHeight / 5;
							}

							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollImg
									.getLayoutParams();
							params.topMargin = totalAddHeight;
							scrollImg.setLayoutParams(params);

							// The margin is set, then the target moves one more step up for the
							// next press, stopping at 0.
							if (totalAddHeight != 0) {
								totalAddHeight = totalAddHeight
										- allRangeHeight / 5;
							}
						} else if (divideCount != 0) {
							// When the range is not a multiple of 5 the step is rounded up, e.g.
							// 502 gives (502 - 2) / 5 + 1 = 101, and a margin that would go below
							// 0 is clamped to 0.
							if (isEvenDown
									&& totalAddHeight != allRangeHeight) {
								totalAddHeight = totalAddHeight
										- ((allRangeHeight - divideCount) / 5 + 1)
										* 2;
							}

							if (totalAddHeight == allRangeHeight) {
								totalAddHeight = allRangeHeight
										- ((allRangeHeight - divideCount) / 5 + 1);
							}

							if (totalAddHeight > 0) {
								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollImg
										.getLayoutParams();
								params.topMargin = totalAddHeight;
								scrollImg.setLayoutParams(params);
								totalAddHeight = totalAddHeight
										- ((allRangeHeight - divideCount) / 5 + 1);
							} else {
								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollImg
										.getLayoutParams();
								params.topMargin = 0;
								scrollImg.setLayoutParams(params);
								totalAddHeight = 0;
							}
						}

						// This part clears isEvenDown, so it must run after the thumb part above,
						// which reads the same flag.
						if (divideScroll == 0) {
							if (isEvenDown) {
								if (totalScrollHeight != allWebViewRangeHeight) {
									totalScrollHeight = totalScrollHeight
											- allWebViewRangeHeight / 5 * 2;
								}
								isEvenDown = false;
							}

							if (totalScrollHeight == allWebViewRangeHeight) {
								totalScrollHeight = allWebViewRangeHeight
										- allWebViewRangeHeight / 5;
							}

							// The WebView scroll follows the same fifth-step rule as the thumb,
							// using allWebViewRangeHeight and totalScrollHeight.
							webView.scrollTo(0, totalScrollHeight);

							if (totalScrollHeight != 0) {
								totalScrollHeight = totalScrollHeight
										- allWebViewRangeHeight / 5;
							}
						} else if (divideScroll != 0) {
							if (isEvenDown) {
								if (totalScrollHeight != allWebViewRangeHeight) {
									totalScrollHeight = totalScrollHeight
											- ((allWebViewRangeHeight - divideScroll) / 5 + 1)
											* 2;
								}
								isEvenDown = false;
							}

							if (totalScrollHeight == allWebViewRangeHeight) {
								totalScrollHeight = allWebViewRangeHeight
										- ((allWebViewRangeHeight - divideScroll) / 5 + 1);
							}

							if (totalScrollHeight > 0) {
								webView.scrollTo(0, totalScrollHeight);
								totalScrollHeight = totalScrollHeight
										- ((allWebViewRangeHeight - divideScroll) / 5 + 1);
							} else {
								webView.scrollTo(0, 0);
								totalScrollHeight = 0;
							}
						}
					}
				}
				break;
			case HANDLER_KEYDOWN:
				// Mirror of HANDLER_KEYUP: steps move toward allRangeHeight and
				// allWebViewRangeHeight instead of 0.
				if (webViewRealHeight > webViewNowHeight) {
					isEvenDown = true;
					divideCount = allRangeHeight % 5;
					divideScroll = allWebViewRangeHeight % 5;

					if (((ViewGroup.MarginLayoutParams) scrollImg.getLayoutParams()).topMargin < allRangeHeight) {
						if (divideCount == 0) {// 整除時
							// After an up press the target is one step behind, so a reversal adds
							// two steps.
							if (isEvenUp && totalAddHeight != 0) {
								totalAddHeight = totalAddHeight
										+ (allRangeHeight / 5 * 2);
							}

							// Starting from the top, the first press moves one step: range 500
							// gives a margin of 100 and the next target becomes 200.
							if (totalAddHeight == 0) {
								totalAddHeight = allRangeHeight / 5;
							}

							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollImg
									.getLayoutParams();
							params.topMargin = totalAddHeight;
							scrollImg.setLayoutParams(params);

							if (totalAddHeight != allRangeHeight) {
								totalAddHeight = totalAddHeight
										+ allRangeHeight / 5;
							}
						} else if (divideCount != 0) {
							if (isEvenUp && totalAddHeight != 0) {
								totalAddHeight = totalAddHeight
										+ (((allRangeHeight - divideCount) / 5 + 1) * 2);
							}

							if (totalAddHeight == 0) {
								totalAddHeight = (allRangeHeight - divideCount)
										/ 5 + 1;
							}

							// With range 502 and step 101 the margins go 101, 202, 303, 404; the
							// next target 505 is past the range, so the margin is clamped to 502.
							if (totalAddHeight < allRangeHeight) {
								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollImg
										.getLayoutParams();
								params.topMargin = totalAddHeight;
								scrollImg.setLayoutParams(params);
								totalAddHeight = totalAddHeight
										+ ((allRangeHeight - divideCount) / 5 + 1);
							} else {
								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollImg
										.getLayoutParams();
								params.topMargin = allRangeHeight;
								scrollImg.setLayoutParams(params);
								totalAddHeight = allRangeHeight;
							}
						}

						if (divideScroll == 0) {
							if (isEvenUp) {
								if (totalScrollHeight != 0) {
									totalScrollHeight = totalScrollHeight
											+ allWebViewRangeHeight / 5 * 2;
								}

								isEvenUp = false;
							}

							if (totalScrollHeight == 0) {
								totalScrollHeight = allWebViewRangeHeight / 5;
							}

							webView.scrollTo(0, totalScrollHeight);

							if (totalScrollHeight != allWebViewRangeHeight) {
								totalScrollHeight = totalScrollHeight
										+ allWebViewRangeHeight / 5;
							}
						} else if (divideScroll != 0) {
							if (isEvenUp) {
								if (totalScrollHeight != 0) {
									totalScrollHeight = totalScrollHeight
											+ ((allWebViewRangeHeight - divideScroll) / 5 + 1)
											* 2;
								}

								isEvenUp = false;
							}

							if (totalScrollHeight == 0) {
								totalScrollHeight = (allWebViewRangeHeight - divideScroll)
										/ 5 + 1;
							}

							// Same clamp for the WebView: a target at or past the range scrolls to
							// exactly allWebViewRangeHeight.
							if (totalScrollHeight < allWebViewRangeHeight) {
								webView.scrollTo(0, totalScrollHeight);
								totalScrollHeight = totalScrollHeight
										+ ((allWebViewRangeHeight - divideScroll) / 5 + 1);

							} else {
								webView.scrollTo(0, allWebViewRangeHeight);
								totalScrollHeight = allWebViewRangeHeight;
							}
						}
					}
				}
				break;
			case HANDLER_MATH:
				// Needs the track and thumb heights from a finished layout and the heights set in
				// checkHeight.
				allRangeHeight = web_scrollview_bar_layout.getHeight()
						- scrollImg.getHeight();
				// getContentHeight()獲得網頁內容高度 getScrollY()是指Webview向下滑到哪一個位置
				allWebViewRangeHeight = webViewRealHeight
						- webViewNowHeight;// 所有要滾動的範圍
				break;
			case CHECK_HEIGHT:
				checkHeight();
				break;
			default:
				return false;
			}
			return true;
		}
	});

	private void checkHeight() {
		// Keeps polling every 200 ms until the WebView reports a content height other than zero.
		if (webviewContentHeight == 0) {
			if (refreshWeb) {
				webviewContentHeight = webView.getContentHeight();
			} else {
				refreshWeb = true;
			}
			// Each poll posts CHECK_HEIGHT, which calls this method again.
			handler.sendEmptyMessageDelayed(CHECK_HEIGHT, 200);
		} else {
			webviewContentHeight = webView.getContentHeight();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// The content height is multiplied by the scale or density and the product is cast
				// to int. For example, 100 at a density of 1.5 gives 150.
				webViewRealHeight = (int) (webviewContentHeight
						* webView.getScale());
			} else {
				webViewRealHeight = (int) (webviewContentHeight
						* getResources().getDisplayMetrics().density);
			}

			// Visible bottom edge in pixels: view height plus the current scroll offset.
			webViewNowHeight = webView.getHeight() + webView.getScrollY();
			handler.sendEmptyMessage(HANDLER_MATH);
		}
	}

	/**
	 * ScrollImg 重新置頂
	 */
	protected void resetScrollBarPosition() {
		// Resets only the margin; the step targets are cleared by the page buttons.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollImg
						.getLayoutParams();
				params.topMargin = 0;// 將滾動條拉回頂部
				scrollImg.setLayoutParams(params);
			}
		});

	}

	/**
	 * 取得新聞標題或內文
	 */
	private void queryNewsDetail() {
		String payload = null;
		try {
			// A failure to build the request dismisses the progress dialog and sends nothing.
			payload = FunctionTelegram.getInstance().getNewsDoc("STK",
					titleContent[currentIndex][1]);
		} catch (Exception e1) {
			e1.printStackTrace();
			host.dismissProgressDialog();
			return;
		}

		// The reply is handled in the callback; only a negative request id is handled here.
		int requestId = PublishTelegram.getInstance().send("S", payload,
				new ICallback() {
					@Override
					public void callback(TelegramData telegramData) {
						host.dismissProgressDialog();
						// The body is posted to the handler only when both codes are 0; any other
						// code shows the server message as a toast.
						if (telegramData.gatewayCode == 0) {
							if (telegramData.peterCode == 0) {
								Message msg = new Message();
								msg.what = HANDLER_UPDATE_DATA;
								msg.obj = Utility.readString(telegramData.content);
								handler.sendMessage(msg);
							} else {
								ToastUtility.showMessage(activity,
										telegramData.message);
								host.dismissProgressDialog();
							}
						} else {
							ToastUtility.showMessage(activity, telegramData.message);
							host.dismissProgressDialog();
						}
					}

					@Override
					public void callbackTimeout() {
						ToastUtility.showMessage(activity,
								messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						host.dismissProgressDialog();
					}
				});
		// A negative id means the request was not sent; getErrorMessage turns it into the toast
		// text.
		if (requestId < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(requestId));
			host.dismissProgressDialog();
		}
	}

	/**
	 * 設置標題
	 */
	private void setupTitle() {
		// Column 0 must have at least 12 characters; characters 4 to 11 form the date, so
		// "000012345678" shows as "12/34 56:78".
		StringBuffer txtDate = new StringBuffer();
		txtDate.append(titleContent[currentIndex][0].substring(4, 6));
		txtDate.append("/");
		txtDate.append(titleContent[currentIndex][0].substring(6, 8));
		txtDate.append(" ");
		txtDate.append(titleContent[currentIndex][0].substring(8, 10));
		txtDate.append(":");
		txtDate.append(titleContent[currentIndex][0].substring(10, 12));
		textDate.setText(txtDate.toString());

		UICalculator.setAutoText(textPage, "" + (currentIndex + 1), pageWidth,
				UICalculator.getRatioWidth(activity, 10), Color.WHITE);
		// Capped lists show 99 as the total, matching the last index of 98.
		if (titleContent.length >= 100) {
			UICalculator.setAutoText(allPage, "99", pageWidth,
					UICalculator.getRatioWidth(activity, 10), Color.WHITE);
		} else {
			UICalculator.setAutoText(allPage, "" + titleContent.length,
					pageWidth, UICalculator.getRatioWidth(activity, 10), Color.WHITE);
		}

		textTitle.setText(titleContent[currentIndex][4]);
	}

	protected void updatePageButtons() {
		// Sets both buttons from currentIndex, with the same end indexes as onCreateView: 98 for
		// capped lists, length - 1 otherwise.
		if (titleContent.length >= 100) {
			if (currentIndex == 0) {
				prePageBtn.setEnabled(false);
				nextPageBtn.setEnabled(true);
			} else if (currentIndex == 98) {
				prePageBtn.setEnabled(true);
				nextPageBtn.setEnabled(false);
			} else {
				prePageBtn.setEnabled(true);
				nextPageBtn.setEnabled(true);
			}
		} else {
			if (currentIndex == 0) {
				prePageBtn.setEnabled(false);
				nextPageBtn.setEnabled(true);
			} else if (currentIndex == titleContent.length - 1) {
				prePageBtn.setEnabled(true);
				nextPageBtn.setEnabled(false);
			} else {
				prePageBtn.setEnabled(true);
				nextPageBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Stored in a static field, so the last listener set is shared by every instance.
	 */
	public static void setListener(TVNewsDetailInterface listener) {
		tVNewsDetailInterface = listener;
	}
}
