/*
 * Shows one news item from a parsed list on a TV-style detail screen, and lets the remote page
 * through the list and scroll the article. The arguments give a market string, a start index and
 * raw bytes that are parsed into rows. queryData requests the current row's document, and its
 * callback posts UPDATE_CONTENT to contentHandler, which fills the title, date, page counter and
 * WebView. After the page loads, checkHeight polls the content height, then HANDLER_MATH derives
 * the ranges that key-up and key-down messages step through in fifths, moving a thumb button and
 * the WebView together. The page buttons reset that scroll state and request the neighbouring row.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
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

public class TVFinanceNewsDetail extends BaseFragment {

	private final String TAG = "TVFinanceNewsDetail";
	private final boolean DEBUG = false;
	/**
	 * Held in a static field, so the listener passed to setListener is shared by every instance of
	 * this fragment.
	 */
	private static TVNewsDetailInterface tVNewsDetailInterface;

	private TextView categoryTitle;
	private TextView textDate;
	private TextView prePageBtn, nextPageBtn;
	/**
	 * Width of the page-button column, read once after the first layout; HANDLER_RESET_LAYOUT
	 * sizes both buttons from it.
	 */
	private int rightWidth;
	private LinearLayout changePageLayout;
	private TextView textTitle;
	private NewsDetailWebView webView;

	/**
	 * Parts of the NewsMarket argument split on underscores: index 1 goes into each document
	 * request and index 0 decides whether the WebView is shown.
	 */
	private String[] type;
	/**
	 * Rows parsed from the raw argument bytes; per row, column 0 holds the timestamp text shown as
	 * the date, column 1 the key sent in queryData and column 4 the headline.
	 */
	private String[][] titleContent;

	/**
	 * Message codes for contentHandler; CHECK_HEIGHT (5) and UPDATE_CONTENT (4096) are also used
	 * as message codes, so any new code must differ from all of them.
	 */
	private static final int HANDLER_RESET_LAYOUT = 1;
	private static final int HANDLER_KEYUP = 2;
	private static final int HANDLER_KEYDOWN = 3;
	private static final int HANDLER_MATH = 4;

	private String titleName, detail;
	private RelativeLayout web_scrollview_bar_layout;

	private Button scrollImg;

	/**
	 * Six percent of the screen width, used as the box for auto-sizing the page counter texts.
	 */
	private int pageWidth;
	private int mHeight;
	
	private TextView textPage,allPage;
	
	/**
	 * Passed to the WebView as its default font size in onCreateView.
	 */
	private int webviewFontSize = 30;
	private int textSizeForStage3 = 3;

	/**
	 * Content height reported by the WebView; zero means not yet measured, which keeps checkHeight
	 * polling.
	 */
	private int webviewContentHeight;
	/**
	 * Maximum vertical scroll for the article: the scaled content height minus the visible bottom
	 * edge, set by HANDLER_MATH.
	 */
	private int allWebViewRangeHeight;
	/**
	 * Visible height plus scroll offset sampled in checkHeight; the key messages act only while
	 * the scaled content is taller than this.
	 */
	private int webViewNowHeight;
	
	private View layout_2;

	private static final int UPDATE_CONTENT = 4096;
	
	public TVFinanceNewsDetail() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actionBar().hide();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The later code reads type[1], so this argument needs at least one underscore.
		type = arguments.getString("NewsMarket").split("_");
		currentIndex = arguments.getInt("newsIndex");
		// The parsed row count sets the paging limits used throughout: with 100 or more rows the
		// last reachable index is 98.
		titleContent = ParserTelegram.parseNews(arguments.getByteArray("rawData"));
		titleName = arguments.getString("TitleName");
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		actionBar().hide();
		// For example, a 1920 px wide screen gives a 115 px box for the counters.
		pageWidth = (int) (UICalculator.getWidth(activity) * 6.0F / 100.0F);
		mHeight = (int) UICalculator.getHeight(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		layout_2 = inflater.inflate(R.layout.tv_news_detail_content,
				container,false);
		changePageLayout = (LinearLayout) layout_2.findViewById(R.id.change_page_layout);
		web_scrollview_bar_layout = (RelativeLayout) layout_2.findViewById(R.id.web_scrollview_bar_layout);
		categoryTitle = (TextView) layout_2.findViewById(R.id.news_categoryTitle);
		UICalculator.setAutoText(categoryTitle, titleName, (int) UICalculator.getWidth(activity),
				UICalculator.getRatioWidth(activity, 12));

		textDate = (TextView) layout_2.findViewWithTag("TextDate");
		textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) UICalculator.getRatioWidth(activity, 14));
		textTitle = (TextView) layout_2.findViewWithTag("TextTitle");
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) UICalculator.getRatioWidth(activity, 18));
		scrollImg = (Button) layout_2.findViewById(R.id.web_scroll_bar_img);
		// The thumb is made focusable so it can receive D-pad up and down; its height is a quarter
		// of the screen, e.g. 270 px on a 1080 px tall screen.
		scrollImg.setFocusable(true);
		ViewGroup.LayoutParams params = scrollImg.getLayoutParams();
		params.height = mHeight / 4;
		scrollImg.setLayoutParams(params);
		
		prePageBtn = (TextView) layout_2.findViewById(R.id.detailpage_up_btn);
		prePageBtn.setOnClickListener(pageUpListener);

		nextPageBtn = (TextView) layout_2.findViewById(R.id.detailpage_down_btn);
		nextPageBtn.setOnClickListener(pageDownListener);

		// Initial enable state, using the same limits as updatePageButtons; a button not matched
		// here keeps its layout default.
		if(titleContent.length>=100){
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
		// The WebView never takes focus, so up and down keys stay with the thumb and become
		// stepped scrolls rather than native scrolling.
		webView.setFocusable(false);
		webView.setBackgroundColor(0xFF313131);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setDefaultFontSize(webviewFontSize);
		// Waits for the first layout pass so the column has a real width, then removes itself so
		// the sizing happens once; the pre-Jelly Bean branch uses the older name of the same
		// removal method.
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
						rightWidth = changePageLayout
								.getWidth();
						// Posted, so the button resizing runs after the current layout callback
						// has returned.
						contentHandler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
					}
				});
		return layout_2;
	}

	@Override
	public void onDestroyView() {
		// Hides the title through the UI thread queue; removing every handler message afterwards
		// stops pending height polls and content updates from touching views that are being
		// destroyed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				categoryTitle.setVisibility(View.GONE);
			}
		});
		contentHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-sends the request for the current row, so coming back to the screen
		// reloads the article.
		queryData();
	}

	/**
	 * Index into titleContent of the row on screen; it starts from the newsIndex argument and
	 * moves by one per page button press.
	 */
	private int currentIndex;

	/**
	 * Both page listeners follow the same order: clear the measured heights, move the index,
	 * refresh the button states, send the request, then move focus when the new index is at an
	 * end, because the button at that end has just been disabled.
	 */
	private OnClickListener pageUpListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AppInfo.TVCenterItemClick = false;
			AppInfo.TVPageUpDwon = true;
			// Zeroing the content height makes the next checkHeight poll again rather than reuse
			// the previous article's size.
			webviewContentHeight = 0;
			allWebViewRangeHeight = 0;
			currentIndex -= 1;
			updatePageButtons();
			queryData();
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
			// With the totals at zero, the next key press starts from the top of the new article;
			// refreshWeb false makes the first height poll skip its read.
			isEvenDown = false;
			isEvenUp = false;
			refreshWeb = false;
			totalAddHeight = 0;
			totalScrollHeight = 0;
		}
	};

	/**
	 * Same steps as pageUpListener, with the index moving forward.
	 */
	private OnClickListener pageDownListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AppInfo.TVCenterItemClick = false;
			AppInfo.TVPageUpDwon = true;
			webviewContentHeight = 0;
			allWebViewRangeHeight = 0;
			currentIndex += 1;
			updatePageButtons();
			prePageBtn.setEnabled(true);
			queryData();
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
	 * Direction of the last scroll key. When the direction flips, the next step first moves the
	 * total two steps back, undoing the one-step lookahead the total holds.
	 */
	private boolean isEvenDown = false;
	private boolean isEvenUp = false;
	/**
	 * Remainders of the two ranges modulo 5. When a remainder is non-zero, the step becomes the
	 * floor of a fifth plus one, e.g. a 503 range steps by 101.
	 */
	private int divideCount;
	private int divideScroll;
	/**
	 * Number of steps across each range, and also the code of the delayed height-poll message in
	 * contentHandler.
	 */
	private static final int CHECK_HEIGHT = 5;

	/**
	 * Thumb top margin and WebView scroll to apply on the next press; after each move they already
	 * point one step further in the current direction.
	 */
	private int totalAddHeight = 0;
	private int totalScrollHeight = 0;
	/**
	 * Set false on a page change so that the first checkHeight poll only re-arms it and does not
	 * read a height.
	 */
	private boolean refreshWeb = true;

	/**
	 * Bound to the looper of the thread that builds the fragment; network callbacks post here so
	 * all view work runs on that thread.
	 */
	private Handler contentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_RESET_LAYOUT:
				ViewGroup.LayoutParams param2 = prePageBtn.getLayoutParams();
				// Example: a 60 px column gives buttons 40 px wide and 120 px tall with 30 px
				// text.
				param2.width = rightWidth * 2 / 3;
				param2.height = rightWidth * 2;
				prePageBtn.setLayoutParams(param2);
				// Line breaks between the characters make the label read top to bottom inside the
				// narrow button.
				prePageBtn.setText("上\n一\n則");
				prePageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						rightWidth / 2);
				
				ViewGroup.LayoutParams param3 = nextPageBtn.getLayoutParams();
				param3.width = rightWidth * 2 / 3;
				param3.height = rightWidth * 2;
				nextPageBtn.setLayoutParams(param3);
				nextPageBtn.setText("下\n一\n則");
				nextPageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						rightWidth / 2);

				break;
			case HANDLER_KEYUP:
				// Up acts only when the content overflows the view and the thumb is below the top.
				if (webViewRealHeight > webViewNowHeight) {
					isEvenUp = true;
					// Example with allRangeHeight 500 (step 100), after scrolling down to margin
					// 300 with totalAddHeight at 400: isEvenDown subtracts two steps to reach 200,
					// the margin becomes 200, and the total drops to 100 for the next press.
					divideCount = allRangeHeight % CHECK_HEIGHT;
					divideScroll = allWebViewRangeHeight % CHECK_HEIGHT;
					MarginLayoutParams margin = (MarginLayoutParams) scrollImg
							.getLayoutParams();
					int topMargin = margin.topMargin;
					if (topMargin > 0) {
						if (divideCount == 0) {
							if (isEvenDown && totalAddHeight != allRangeHeight) {
								totalAddHeight -= allRangeHeight / CHECK_HEIGHT
										* (CHECK_HEIGHT - 3);
							}
							// Coming from the bottom clamp, the total equals the range, so it is
							// set one step below it, e.g. 500 becomes 400.
							if (totalAddHeight == allRangeHeight) {
								totalAddHeight = allRangeHeight
										- allRangeHeight / CHECK_HEIGHT;
							}

							MarginLayoutParams margin4Jump = (MarginLayoutParams) scrollImg
									.getLayoutParams();
							margin4Jump.topMargin = totalAddHeight;
							scrollImg.setLayoutParams(margin4Jump);
							// At zero the total stays put, so further presses leave the thumb at
							// the top.
							if (totalAddHeight != 0) {
								totalAddHeight -= allRangeHeight / CHECK_HEIGHT;
							}
						} else if (divideCount != 0) {
							if (isEvenDown && totalAddHeight != allRangeHeight) {
								// Same reversal as above with the uneven step, e.g. range 503
								// subtracts 2 × 101 = 202.
								totalAddHeight -= ((allRangeHeight - divideCount)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4))
										* (CHECK_HEIGHT - 3);
							}
							if (totalAddHeight == allRangeHeight) {
								totalAddHeight = allRangeHeight
										- ((allRangeHeight - divideCount)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4));
							}
							// Clamps at the top: once the total reaches zero or below, the thumb
							// sits at 0 and the total resets to 0.
							if (totalAddHeight > 0) {
								MarginLayoutParams margin4Jump = (MarginLayoutParams) scrollImg
										.getLayoutParams();
								margin4Jump.topMargin = totalAddHeight;
								scrollImg.setLayoutParams(margin4Jump);
								totalAddHeight -= (allRangeHeight - divideCount)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4);
							} else {
								MarginLayoutParams margin4Jump = (MarginLayoutParams) scrollImg
										.getLayoutParams();
								margin4Jump.topMargin = 0;
								scrollImg.setLayoutParams(margin4Jump);
								totalAddHeight = 0;
							}
						}

						// The WebView scroll repeats the thumb arithmetic on
						// allWebViewRangeHeight; it must run after the thumb section because it
						// clears isEvenDown, which the thumb section still reads.
						if (divideScroll == 0) {
							if (isEvenDown) {
								if (totalScrollHeight != allWebViewRangeHeight) {
									totalScrollHeight -= allWebViewRangeHeight
											/ CHECK_HEIGHT * (CHECK_HEIGHT - 3);
								}
								isEvenDown = false;
							}
							if (totalScrollHeight == allWebViewRangeHeight) {
								totalScrollHeight = allWebViewRangeHeight - allWebViewRangeHeight / CHECK_HEIGHT;
							}

							webView.scrollTo(0, totalScrollHeight);
							if (totalScrollHeight != 0) {
								totalScrollHeight -= allWebViewRangeHeight
										/ CHECK_HEIGHT;
							}
						} else if (divideScroll != 0) {
							if (isEvenDown) {
								if (totalScrollHeight != allWebViewRangeHeight) {
									totalScrollHeight -= ((allWebViewRangeHeight - divideScroll)
											/ CHECK_HEIGHT + (CHECK_HEIGHT - 4)) * (CHECK_HEIGHT - 3);
								}
								isEvenDown = false;
							}
							if (totalScrollHeight == allWebViewRangeHeight) {
								totalScrollHeight = allWebViewRangeHeight
										- ((allWebViewRangeHeight - divideScroll)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4));
							}
							if (totalScrollHeight > 0) {
								webView.scrollTo(0, totalScrollHeight);
								totalScrollHeight -= (allWebViewRangeHeight - divideScroll)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4);
							} else {
								webView.scrollTo(0, 0);
								totalScrollHeight = 0;
							}
						}
					}
				}
				break;
			case HANDLER_KEYDOWN:
				// Same as key-up in the other direction, acting while the thumb is above
				// allRangeHeight. With range 500, the first press sets the total to 100, moves the
				// thumb there and leaves 200 for the next press; at 500 the total stops growing.
				if (webViewRealHeight > webViewNowHeight) {
					isEvenDown = true;
					divideCount = allRangeHeight % CHECK_HEIGHT;
					divideScroll = allWebViewRangeHeight % CHECK_HEIGHT;
					MarginLayoutParams margin = (MarginLayoutParams) scrollImg
							.getLayoutParams();
					int topMargin = margin.topMargin;
					if (topMargin < allRangeHeight) {
						if (divideCount == 0) {
							// After up-presses the total lags one step behind the thumb, so two
							// steps are added: a total of 100 with the thumb at 200 becomes 300.
							if (isEvenUp && totalAddHeight != 0) {
								totalAddHeight += allRangeHeight / CHECK_HEIGHT
										* (CHECK_HEIGHT - 3);
							}

							if (totalAddHeight == 0) {
								totalAddHeight = allRangeHeight / CHECK_HEIGHT;
							}

							MarginLayoutParams margin4Jump = (MarginLayoutParams) scrollImg
									.getLayoutParams();
							margin4Jump.topMargin = totalAddHeight;
							scrollImg.setLayoutParams(margin4Jump);
							if (totalAddHeight != allRangeHeight) {
								totalAddHeight += allRangeHeight / CHECK_HEIGHT;
							}

						} else if (divideCount != 0) {
							if (isEvenUp && totalAddHeight != 0) {
								totalAddHeight += ((allRangeHeight - divideCount)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4))
										* (CHECK_HEIGHT - 3);
							}
							if (totalAddHeight == 0) {
								totalAddHeight = (allRangeHeight - divideCount)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4);
							}
							// Clamps at the bottom: a step past the range puts the thumb at
							// allRangeHeight and pins the total there.
							if (totalAddHeight < allRangeHeight) {
								MarginLayoutParams margin4Jump = (MarginLayoutParams) scrollImg
										.getLayoutParams();
								margin4Jump.topMargin = totalAddHeight;
								scrollImg.setLayoutParams(margin4Jump);
								totalAddHeight += (allRangeHeight - divideCount)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4);
							} else {
								MarginLayoutParams margin4Jump = (MarginLayoutParams) scrollImg
										.getLayoutParams();
								margin4Jump.topMargin = allRangeHeight;
								scrollImg.setLayoutParams(margin4Jump);
								totalAddHeight = allRangeHeight;
							}
						}
						// Scroll side of key-down; isEvenUp is cleared only here, after the thumb
						// section above has used it.
						if (divideScroll == 0) {
							if (isEvenUp) {
								if (totalScrollHeight != 0) {
									totalScrollHeight += allWebViewRangeHeight
											/ CHECK_HEIGHT * (CHECK_HEIGHT - 3);
								}
								isEvenUp = false;
							}
							if (totalScrollHeight == 0) {
								totalScrollHeight = allWebViewRangeHeight
										/ CHECK_HEIGHT;
							}
							webView.scrollTo(0, totalScrollHeight);
							if (totalScrollHeight != allWebViewRangeHeight) {
								totalScrollHeight += allWebViewRangeHeight
										/ CHECK_HEIGHT;
							}
						} else if (divideScroll != 0) {
							if (isEvenUp) {
								if (totalScrollHeight != 0) {
									totalScrollHeight += ((allWebViewRangeHeight - divideScroll)
											/ CHECK_HEIGHT + (CHECK_HEIGHT - 4)) * (CHECK_HEIGHT - 3);
								}
								isEvenUp = false;
							}
							if (totalScrollHeight == 0) {
								totalScrollHeight = (allWebViewRangeHeight - divideScroll)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4);
							}
							if (totalScrollHeight < allWebViewRangeHeight) {
								webView.scrollTo(0, totalScrollHeight);
								totalScrollHeight += (allWebViewRangeHeight - divideScroll)
										/ CHECK_HEIGHT + (CHECK_HEIGHT - 4);
							} else {
								webView.scrollTo(0, allWebViewRangeHeight);
								totalScrollHeight = allWebViewRangeHeight;
							}
						}
					}
				}
				break;
			case HANDLER_MATH:
				// Track height minus thumb height is the largest top margin the thumb can take,
				// e.g. a 1000 px track with a 270 px thumb gives 730.
				allRangeHeight = web_scrollview_bar_layout.getHeight()
						- scrollImg.getHeight();
				// Scroll range in pixels: the scaled content height minus the visible bottom edge
				// measured in checkHeight.
				allWebViewRangeHeight = webViewRealHeight-webViewNowHeight;
				break;
			// Delayed re-poll that checkHeight posts while the content height is still zero.
			case CHECK_HEIGHT:
				checkHeight();
				break;
			case UPDATE_CONTENT:
				// In multiple-window mode a prepared local file is loaded instead of the
				// downloaded detail, and the title, date and thumb are left unchanged; any
				// exception from the load is ignored.
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
					try {
						String localPath = activity.getFilesDir().getPath();
						String fileURI = "file://"+localPath+"/news_content.htm";
						webView.loadUrl(fileURI);
					} catch (Exception e) {
					}
				} else {
					// Loading the new content leads to onPageFinished, which starts the height
					// polling; the thumb goes back to the top for the new article.
					setupTitle();
					setupContent();
					resetScrollImage();
				}
				break;
			}
		}
	};

	/**
	 * Starts the height measurement when a page has loaded, and decides whether the thumb takes
	 * focus.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			checkHeight();
			// Both page listeners clear TVCenterItemClick, so after paging the thumb is made
			// unfocusable and focus stays with the page buttons.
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

	/*
	 * 確認webview資訊
	 */
	private void checkHeight() {
		
		// While no height is known the method re-posts itself every 200 ms. The first poll after a
		// page change only sets refreshWeb, so the read happens at least 200 ms later. Once a
		// non-zero height has been read, the following poll takes the else branch, computes the
		// sizes and posts no further poll.
		if(webviewContentHeight == 0){
			if(refreshWeb){
				webviewContentHeight = webView.getContentHeight();
			} else {
				refreshWeb = true;
			}
			contentHandler.sendEmptyMessageDelayed(CHECK_HEIGHT, 200);
		} else {
			webviewContentHeight = webView.getContentHeight();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// The scale or density is applied before truncating to int, so a density of 1.5
				// turns content 1000 tall into 1500.
				webViewRealHeight = (int) (webviewContentHeight * webView.getScale());
			} else {
				webViewRealHeight = (int) (webviewContentHeight * getResources().getDisplayMetrics().density);
			}
			
			// Bottom edge of the visible area at measurement time, in view pixels.
			webViewNowHeight = webView.getHeight() + webView.getScrollY();
			// HANDLER_MATH
			contentHandler.sendEmptyMessage(HANDLER_MATH);
		}
	}
	
	private int webViewRealHeight;
	private int allRangeHeight;
	/**
	 * Sends the request for the current row. The reply arrives in a callback, which hands the text
	 * to contentHandler through detail and UPDATE_CONTENT instead of touching views itself.
	 */
	private void queryData() {
		int transactionID = PublishTelegram.getInstance().send(
				"S",
				FunctionTelegram.getInstance().getNewsDoc(type[1],
						titleContent[currentIndex][1]), new ICallback() {
					@Override
					public void callback(TelegramData ctd) {
						final TelegramData td = ctd;
						// Both status codes must be zero for success; otherwise the server's
						// message is shown and the host's progress dialog is dismissed.
						if (td.gatewayCode == 0 && td.peterCode == 0) {
							if(type[0] != null){
								// setupContent reads detail when UPDATE_CONTENT is handled.
								detail = Utility.readString(td.content);
							} else {
								detail = Utility.readString(td.content);
								detail.replaceAll("\r", "");
							}
							contentHandler.sendEmptyMessage(UPDATE_CONTENT);
						} else {
							ToastUtility.showMessage(activity, td.message);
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

		// A negative transaction id is turned into text by getErrorMessage and reported straight
		// away.
		if (transactionID < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(transactionID));
			host.dismissProgressDialog();
		}
		
	}

	/**
	 * Disables previous at index 0, disables next at the last reachable index (98 with 100 or more
	 * rows, otherwise length minus 1), and enables both in between.
	 */
	protected void updatePageButtons() {
		if(titleContent.length>=100){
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

	public static void setListener(TVNewsDetailInterface listener) {
		tVNewsDetailInterface = listener;
	}

	/**
	 * The page text is the CSS file's contents followed by detail and the closing tags; the files
	 * directory is the base URL, so relative references resolve there. new String decodes the CSS
	 * bytes with the platform default charset.
	 */
	private void setupContent() {
		if(type[0] != null){
			webView.setVisibility(View.VISIBLE);
			byte[] temp = CommonUtility.loadFile(activity, "news_content.css");
			String css = "";
			if (null != temp) {
				css = new String(temp);
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<html>").append(css).append(detail).append("</body></html>");
			String localPath = activity.getFilesDir().getPath();
			webView.loadDataWithBaseURL("file://"+localPath+"/",sb.toString(),"text/html","UTF-8",null);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds "aa/bb cc:dd" from four two-character slices of column 0 (characters 4 to 11), so
	 * that text needs at least 12 characters or substring throws.
	 */
	private void setupTitle() {
		StringBuffer sbDate = new StringBuffer();
		sbDate.append(titleContent[currentIndex][0].substring(4, 6)).append("/")
				.append(titleContent[currentIndex][0].substring(6, 8))
				.append(" ")
				.append(titleContent[currentIndex][0].substring(8, 10))
				.append(":")
				.append(titleContent[currentIndex][0].substring(10, 12));
		textDate.setText(sbDate.toString());
		
		// The counter is one-based; the total shows 99 for lists of 100 or more rows, matching the
		// last index 98.
		UICalculator.setAutoText(textPage, (currentIndex+1)+"",
				pageWidth,UICalculator.getRatioWidth(activity, 10), Color.WHITE);
		if(titleContent.length >=100){
			UICalculator.setAutoText(allPage, "99",
					pageWidth,UICalculator.getRatioWidth(activity, 10), Color.WHITE);
		} else {
			UICalculator.setAutoText(allPage, titleContent.length+"",
					pageWidth,UICalculator.getRatioWidth(activity, 10), Color.WHITE);
		}

		textTitle.setText(titleContent[currentIndex][4]);
	}

	/**
	 * Moves the thumb back to the top; the page listeners reset the step totals separately.
	 */
	protected void resetScrollImage() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MarginLayoutParams margin = (MarginLayoutParams) scrollImg
						.getLayoutParams();
				margin.topMargin = 0;
				scrollImg.setLayoutParams(margin);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Slot 1 drives the scroll thumb: focus, left and right give it focus, and up and down
		// post stepped scroll messages only while it holds focus.
		STVFrameMenu.setOnKeyListener(1, new TVFocusInterface(){

			@Override
			public void onBackKey() {
			}

			@Override
			public void onCancelFocus() {
				scrollImg.setFocusable(false);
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
			public void onKeyDown() {
				if (scrollImg.isFocused()) {
					contentHandler.sendEmptyMessage(HANDLER_KEYDOWN);
				}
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
			public void onKeyUp() {
				if (scrollImg.isFocused()) {
					contentHandler.sendEmptyMessage(HANDLER_KEYUP);
				}
			}
			
		});
		// Slot 2 handles the page buttons: focus goes to next at index 0, where previous is
		// disabled, and to previous at any other index.
		STVFrameMenu.setOnKeyListener(2, new TVFocusInterface(){

			@Override
			public void onBackKey() {
			}

			@Override
			public void onCancelFocus() {
				prePageBtn.setFocusable(false);
				nextPageBtn.setFocusable(false);
			}

			@Override
			public void onFocus() {
				if(currentIndex == 0){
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
			public void onKeyDown() {
				// Down moves focus to next unless the index is already the last reachable one: 98,
				// or length minus 1.
				if(titleContent.length>=100){
					if(currentIndex != 98){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								nextPageBtn.setFocusable(true);
								nextPageBtn.requestFocus();
							}
						});
					}
				} else {
					if(currentIndex != titleContent.length - 1){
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

			@Override
			public void onKeyLeft() {
				
			}

			@Override
			public void onKeyRight() {
				if(currentIndex == 0){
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
			public void onKeyUp() {
				// Up moves focus to previous only when previous is enabled, that is when the index
				// is not 0.
				if(currentIndex != 0){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							prePageBtn.setFocusable(true);
							prePageBtn.requestFocus();
						}
					});
				}
			}
			
		});
		
	}
}
