/*
 * Shows an author's page as a scrolling list of posts. onCreate reads the code, name and selected
 * row from configArgs; onCreateView builds a custom action bar, fills a Guba_stock_bar through
 * initdata and attaches ItemContentAdapter to an XListView. The adapter draws row 0 as an author
 * header and the other rows as posts, loading pictures through DownloadContentpicture tasks whose
 * results go into the shared GubaContentCacheHandler LRU cache, keyed by position plus a suffix. A
 * like tap runs sendTelgood on a new thread with a token read from shared preferences.
 * good_callback logs in again through sendTellogin when the reply mentions a token, and
 * login_callback stores the new token and repeats the like.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.variable.object.GubaStockItem;
import com.drateto.variable.object.Guba_stock_bar;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.IXListViewLoadMore;
import com.drateto.widget.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GubaAuthorContent extends BaseFragment {
	private final String TAG = GubaAuthorContent.class.getSimpleName();
	private final boolean DEBUG = false;

	/**
	 * Lazily created holder of one bitmap LruCache that is shared by every GubaAuthorContent, so
	 * pictures survive list recycling and fragment recreation.
	 */
	public static class GubaContentCacheHandler {

		private LruCache<String, Bitmap> cache;

		/**
		 * Created by the first getInstance call and kept for the life of the process.
		 */
		private static GubaContentCacheHandler instance;

		private GubaContentCacheHandler() {
			// Capacity is counted in kilobytes, matching sizeOf: a quarter of the maximum heap, so
			// a 256 MB heap (262144 KB) gives a 65536 KB cache.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			int cacheSize = maxMemory / 4;
			// Floor of 1024 KB for heaps under 4 MB, so small heaps still hold a few pictures.
			if (cacheSize < 1024)
				cacheSize = 1024;
			cache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Each entry costs its pixel bytes divided by 1024 with integer division: a
					// 100x100 ARGB_8888 bitmap is 40000 bytes, counted as 39.
					return value.getByteCount() / 1024;
				}
			};
		}

		public static GubaContentCacheHandler getInstance() {
			// Not synchronized; the callers in this class reach it from getView and onPostExecute,
			// both of which run on the main thread.
			if (instance == null) {
				instance = new GubaContentCacheHandler();
			}
			return instance;
		}

		public void addToCache(String key, Bitmap bitmap) {
			// Keeps the first bitmap stored under a key and ignores later ones for it. The lookup
			// also marks an existing entry as most recently used.
			if (getFromCache(key) == null) {
				this.cache.put(key, bitmap);
			}
		}

		public Bitmap getFromCache(String key) {
			return this.cache.get(key);
		}
	}

	private XListView listView;
	private View layout_2;
	private TextView text_all, text_hot, text_stock_friend;
	private ItemContentAdapter adpter_content;
	/**
	 * The stored value for this key is split on newlines. Lines one and two are sent as ma and mp
	 * by sendTellogin, and line three is the token header in sendTelgood. login_callback rewrites
	 * only line three.
	 */
	private String[] tabMenuName, tabMenuCode;
	private LinearLayout setting_layout;
	private RelativeLayout change_page;
	private EditText edit_page;

	/**
	 * Key of the preference whose three-line value holds the login fields and token described
	 * above.
	 */
	private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token";
	private STKItem currentItem;

	private final int PAGE_TEXTSIZE = 18;
	private final int SETTING_TEXTSIZE = 12;
	private final int FUNCTION_TEXTSIZE = 14;

	private final int SETTING_PIC_HEIGHT = 20;
	private final int EDIT_WIDTH = 40;
	private final int EDIT_HEIGHT = 20;

	private String detailMenuName = "DETAIL_MENU";
	private String mTitleBar = "台電吧";

	private int sel_Item = 0;
	/**
	 * Replaced from configArgs in onCreate and sent as "stock_" + code in every event bundle built
	 * by the click handlers.
	 */
	private String code = "XXX的主頁";
	private String name = "";
	private String mContent_id = "10001";
	private int mTab = 0;

	private int totalpage = 7;
	private int nowpage = 1;

	/**
	 * Row whose like button was last tapped; good_callback sets it back to -1 when the reply
	 * message does not mention a token.
	 */
	private int SelPostioton = -1;

	private boolean isshowpage = false;

	/**
	 * messageProps must be loaded here, before onCreateView, because the back button text is read
	 * from it. A missing code or name keeps the default, and a missing selectItem reads as 0
	 * through Bundle.getInt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageProps = CommonUtility.getMessageProperties(ownerActivity);
		configProps = CommonUtility.getConfigProperties(ownerActivity);
		if (configArgs != null) {
			if (configArgs.getString("code") != null) {
				this.code = configArgs.getString("code");
			}
		}
		if (configArgs != null) {
			if (configArgs.getString("name") != null) {
				this.name = configArgs.getString("name");
			}
		}
		if (configArgs != null) {
			sel_Item = configArgs.getInt("selectItem");
		}
	}

	private Guba_stock_bar mGuba;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		inflater.inflate(R.layout.actionbar_normal, container, false);
		View view = inflater.inflate(R.layout.actionbar_guba, container, false);
		Button btnLeft = (Button) view.findViewWithTag("BtnLeft");
		btnLeft.setText(messageProps.getProperty("BACK", ""));
		TextView text = (TextView) view.findViewWithTag("Text");

		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		Button btnRight = (Button) view.findViewWithTag("BtnRight_reflash");
		btnRight.setBackground(getActivity().getResources().getDrawable(
				R.drawable.guba_process_bar));
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		Button btnRight2 = (Button) view.findViewWithTag("BtnRight_setting");
		btnRight2.setVisibility(View.GONE);
		text.setTextColor(Color.WHITE);
		// The title shows the name passed in config, and mTitleBar is set to the same value.
		text.setText(mTitleBar = this.name);

		getActionBar().show();
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		// The inflated guba bar replaces the whole action bar content; the home icon and the
		// default background are turned off first.
		getActionBar().setCustomView(view);

		layout_2 = inflater.inflate(R.layout.guba_hot_topic, null);
		layout_2.setBackgroundColor(0xff000000);
		listView = (XListView) layout_2.findViewById(R.id.content_listview);
		// Must run before setContent, because setContent stores the mGuba built by initdata.
		initdata();
		View footer = inflater.inflate(R.layout.fragment_stock_guba_footer,
				null, false);
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d(TAG, " 問點加載更多");
			}
		});
		listView.addFooterView(footer);
		adpter_content = new ItemContentAdapter();
		adpter_content.setContent(this.mGuba);

		listView.setAdapter(adpter_content);

		// Scrolls to the row given as selectItem in config; 0 shows the header row.
		listView.setSelection(sel_Item);
		listView.setPullLoadEnable(loadMoreListener);
		InitGuba();
		return layout_2;
	}

	/**
	 * Pull-to-load callback handed to the XListView; it only logs the event.
	 */
	private IXListViewLoadMore loadMoreListener = new IXListViewLoadMore() {

		@Override
		public void onLoadMore() {
			Log.d(TAG, "上拉到底更新");
		}
	};

	/**
	 * init guba
	 */
	private void InitGuba() {
	}

	/**
	 * Builds the login prompt shown by the like button when no login value is stored. The positive
	 * button asks ownerFunction to open the Gubalogin event with an empty Config bundle; the
	 * negative button only closes the dialog.
	 */
	private AlertDialog getAlertDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("馬上登入註冊",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle b = new Bundle();
						b.putString("FunctionType", "EventManager");
						b.putString("FunctionEvent", "Gubalogin");
						b.putBundle("Config", new Bundle());
						ownerFunction.doFunctionEvent(b);
					}
				});
		builder.setNegativeButton("先不要好了",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		return builder.create();
	}

	/**
	 * Fills mGuba with 20 list entries of fixed sample values. Both picture URLs are non-empty, so
	 * every post row starts two downloads on first display.
	 */
	private void initdata() {
		mGuba = new Guba_stock_bar();
		mGuba.item = new ArrayList<GubaStockItem>();
		mGuba.code = "guba test";

		mGuba.msg = "guba msg test";
		GubaStockItem item = new GubaStockItem();
		for (int i = 0; i < 20; i++) {
			item.barage = "10個月";
			item.content = "哇哇哇哇~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"
					+ "小明好帥~~~~\n啦啦啦啦~~~~~\n";
			item.effect = "3.5";
			item.goods = "100";
			item.readnumber = "50";
			item.source = "股吧網頁版";
			item.reviews = "20";
			item.shares = "10";
			item.topic = "小明好帥";
			item.updatetime = "更新  今天 08：25";
			item.writedate = "發表  11-03";
			item.username = "guba_user";
			String a1 = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png", a2 = "https://duckduckgo.com/assets/icons/meta/DDG-icon_256x256.png";
			item.usericonurl = a1;
			item.contenturl = a2;
			mGuba.item.add(item);
		}

	}

	/**
	 * Returns the most specific setting name that hasSetting accepts, trying in order code,
	 * marketType + type, "_" + type and marketType, each followed by "_" + keyName, and finally
	 * the bare keyName. For code "2330" and keyName "COLOR" the first name tried is "2330_COLOR",
	 * and if no match is found "COLOR" is returned.
	 */
	private String loadSettingValuesName(STKItem item, String keyName) {
		if (hasSetting(item.code + "_" + keyName)) {
			return item.code + "_" + keyName;
		}
		if (hasSetting(item.marketType + item.type + "_" + keyName)) {
			return item.marketType + item.type + "_" + keyName;
		}
		if (hasSetting("_" + item.type + "_" + keyName)) {
			return "_" + item.type + "_" + keyName;
		}
		if (hasSetting(item.marketType + "_" + keyName)) {
			return item.marketType + "_" + keyName;
		}
		return keyName;
	}

	/**
	 * Thread wrapper that calls sendTel on its own thread, away from the UI thread.
	 */
	private class sendTelethr extends Thread {

		@Override
		public void run() {
			super.run();
			sendTel();
		}
	}

	/**
	 * Reply handler for sendTel; it only logs the reply data or the error.
	 */
	private IHttpCallback callback = new IHttpCallback() {

		@Override
		public void callback(HttpData httpData) {
			if (httpData.data != null || !"".equals(httpData.data)
					|| !"".equals(httpData.header[0][1])) {
				Log.d(TAG, " callback  httpData.data " + httpData.data);

			}

		}

		@Override
		public void exception(int errCode, String message) {
			Log.d(TAG, " exception code " + errCode + " message " + message);
		}

	};

	/**
	 * Started on a new Thread both by the like button and by login_callback after a new token has
	 * been stored.
	 */
	final Runnable goodRunnable = new Runnable() {

		@Override
		public void run() {
			sendTelgood();
		}
	};

	/**
	 * Started by good_callback when the like reply complains about the token.
	 */
	final Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			sendTellogin();
		}
	};

	private IHttpCallback login_callback = new IHttpCallback() {

		// Handles the reply to sendTellogin. The first response header value is taken as the new
		// token, so it must be non-empty along with the body.
		@Override
		public void callback(HttpData httpData) {
			if (httpData.data != null && !"".equals(httpData.data)
					&& !"".equals(httpData.header[0][1])) {
				Log.d(TAG, " login_callback  httpData.data " + httpData.data);
				try {
					JSONObject json = new JSONObject(httpData.data);
					String mesage = "";
					// getString throws JSONException when "message" is missing; the catch below
					// then drops the reply without acting on it.
					mesage = json.getString("message");
					// A non-empty message means the login was refused, so the user is sent to the
					// Gubalogin screen instead of storing a token.
					if (!"".equals(mesage)) {
						Bundle b = new Bundle();
						b.putString("FunctionType", "EventManager");
						b.putString("FunctionEvent", "Gubalogin");
						b.putBundle("Config", new Bundle());
						ownerFunction.doFunctionEvent(b);
					} else {
						SharePreferenceManager manager = new SharePreferenceManager(
								ownerActivity);
						manager.loadPreference();
						String value = manager
								.getString(
										GubaAuthorContent.this.SHAREPERFERENCES_NPT,
										"");
						String token = httpData.header[0][1];
						// The stored value needs at least two lines, or read_value[1] throws. The
						// first two lines are kept and the third is replaced: "a\nb\nold" with
						// token T becomes "a\nb\nT".
						String[] read_value = value.split("\n");
						value = read_value[0] + "\n" + read_value[1] + "\n"
								+ token;
						manager.putString(
								GubaAuthorContent.this.SHAREPERFERENCES_NPT,
								value);
						// Repeats the like request on a fresh thread so it is sent with the token
						// just saved.
						Thread t = new Thread(goodRunnable);
						t.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void exception(int errCode, String message) {
			Log.d(TAG, " exception code " + errCode + " message " + message);
		}
	};
	/**
	 * Handles the reply to sendTelgood. A message that contains "token" triggers a new login,
	 * whose success leads back to sendTelgood. Any other parsed reply clears SelPostioton.
	 */
	private IHttpCallback good_callback = new IHttpCallback() {

		@Override
		public void callback(HttpData httpData) {
			if (httpData.data != null && !"".equals(httpData.data)) {
				Log.d(TAG, " good_callback  httpData.data " + httpData.data);
				try {
					JSONObject json = new JSONObject(httpData.data);
					String mesage = json.getString("message");
					if (!"".equals(mesage) && mesage.indexOf("token") >= 0) {
						Thread t = new Thread(loginRunnable);
						t.start();
					} else {
						SelPostioton = -1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void exception(int errCode, String message) {
			Log.d(TAG, " exception code " + errCode + " message " + message);
		}
	};

	/**
	 * Sends a login action with fixed credentials to the user endpoint, and its reply goes to
	 * callback. Called from sendTelethr and GubaAuthorSendTelRunnable.
	 */
	final void sendTel() {
		DratetoHttpParams param = new DratetoHttpParams();
		param.url = "http://127.0.0.1:18080/action/user";
		// Headers are name/value pairs: [i][0] is the header name and [i][1] its value.
		param.header = new String[2][2];
		param.header[0][0] = "platform";
		param.header[0][1] = "android";
		param.header[1][0] = "device";
		param.header[1][1] = "phone";
		JSONObject obj;
		try {
			obj = new JSONObject();

			obj.put("action", "login");
			JSONObject body = new JSONObject();
			body.put("ma", "10001");
			body.put("mp", "XXXXX");
			body.put("code", "YOUR_APP_CODE");
			obj.put("param", body);
			// The request body is the JSON text encoded with the platform default charset, since
			// getBytes has no charset argument.
			param.b = String.valueOf(obj).getBytes();

			param.callback = callback;
			param.C2SDataType = 1;
			param.S2CDataType = 2;

			DratetoHttpPost post = new DratetoHttpPost(param);
			// run() is called directly, so the post happens on whichever thread called this
			// method; every caller in this document starts a new Thread first.
			post.run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the like action to the theme endpoint with the stored token as the drateto-token
	 * header. The like button starts it only when the stored value is non-empty, but the value
	 * still needs a third line or read_value[2] throws.
	 */
	private void sendTelgood() {
		SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
		manager.loadPreference();
		String value = manager.getString(
				GubaAuthorContent.this.SHAREPERFERENCES_NPT, "");
		String[] read_value = value.split("\n");
		DratetoHttpParams param = new DratetoHttpParams();
		param.url = "http://127.0.0.1:18080/action/theme";
		param.header = new String[2][2];
		param.header[0][0] = "platform";
		param.header[0][1] = "android";
		param.header[1][0] = "drateto-token";
		param.header[1][1] = read_value[2];
		JSONObject obj;
		try {
			obj = new JSONObject();

			obj.put("action", "laud");
			JSONObject body = new JSONObject();
			body.put("theme_id", "10001");
			obj.put("param", body);
			param.b = String.valueOf(obj).getBytes();

			param.callback = good_callback;
			param.C2SDataType = 1;
			param.S2CDataType = 2;

			Log.d(TAG, " obj " + obj.toString());
			DratetoHttpPost post = new DratetoHttpPost(param);
			post.run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs in again using the first two stored lines as ma and mp, and hands the reply to
	 * login_callback, which saves the returned token.
	 */
	private void sendTellogin() {
		DratetoHttpParams param = new DratetoHttpParams();
		param.url = "http://127.0.0.1:18080/action/user";
		param.header = new String[2][2];
		param.header[0][0] = "platform";
		param.header[0][1] = "android";
		param.header[1][0] = "device";
		param.header[1][1] = "phone";
		JSONObject obj;
		try {
			obj = new JSONObject();

			obj.put("action", "login");
			JSONObject body = new JSONObject();
			SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
			manager.loadPreference();
			String value = manager.getString(
					GubaAuthorContent.this.SHAREPERFERENCES_NPT, "");
			// An empty stored value splits into one element, so read_value[1] throws; this path is
			// reached only after a like was sent with a stored value.
			String[] read_value = value.split("\n");
			body.put("ma", read_value[0]);
			body.put("mp", read_value[1]);
			body.put("code", "YOUR_APP_CODE");
			obj.put("param", body);
			param.b = String.valueOf(obj).getBytes();

			param.callback = login_callback;
			param.C2SDataType = 1;
			param.S2CDataType = 2;

			DratetoHttpPost post = new DratetoHttpPost(param);
			post.run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the views of one recycled row. position starts at -1 and becomes 0 once the view has
	 * shown the header. From then on getView clears the header container on each bind, so header
	 * copies do not stack up.
	 */
	private class ContentViewHolder {
		int position;
		LinearLayout firstAuthorLayout, secAuthorLayout, secLayout, clickLayout;
		ImageView titleImage, contentImage;
		TextView titleName, titleDate, titleSource, titleUpdate, titleType,
				contentTitle, contentText, btnShare, btnReviews, btnGood,
				btnRead;

	}

	/**
	 * Adapter over mstock_guba.item that turns item 0 into the author header built by newFirstItem
	 * and the other items into post rows. Sizes are design units passed through
	 * UICalculator.getRatioWidth and applied as pixel sizes.
	 */
	private class ItemContentAdapter extends BaseAdapter {
		private Guba_stock_bar mstock_guba;
		/**
		 * Selects the follow label: true shows ADD_ATTANTION and false shows CENCEL_ATTANTION.
		 */
		private boolean new_to_old = true;
		private final int USER_TITLE_PICTURE = 60, USER_PICTURE = 30,
				TITLE_NAME_TEXTSIZE = 18, REPORT_NAME_TEXTSIZE = 12,
				SRC_TEXTSIZE = 10, RIGHT_UP_TAB_WIDTH = 70,
				RIGHT_UP_TAB_HEIGHT = 20, GOOD_SIZE = 17,
				CONTENT_TEXTSIZE = 12, CONTENT_PIC = 30, START_HEIGHT = 10,
				BUTTON_HEIGH = 25;
		private String ADD_ATTANTION = "加入關注", CENCEL_ATTANTION = "取消關注",
				BAR_AGE = "吧齡";

		public void setContent(Guba_stock_bar stock_bar) {
			mstock_guba = stock_bar;
		}

		@Override
		public int getCount() {
			// Returns 0 until setContent has been given content. Item 0 is counted, because it is
			// shown as the header row.
			return mstock_guba == null ? 0 : mstock_guba.item.size();
		}

		@Override
		public Object getItem(int position) {
			// Requires setContent to have been called with non-null content, or this dereference
			// throws.
			return mstock_guba.item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new header view on every call instead of recycling one, filling it from item
		 * 0. Tapping the author area posts a Gubauser_detial event with selectItem 0.
		 */
		private View newFirstItem() {
			View view = ownerActivity.getLayoutInflater().inflate(
					R.layout.guba_author_data, null, false);
			RelativeLayout author_layout = (RelativeLayout) view
					.findViewById(R.id.content_author);
			author_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle b = new Bundle(), b1;
					b.putString("FunctionType", "EventManager");
					b.putString("FunctionEvent", "Gubauser_detial");
					b1 = new Bundle();
					b1.putInt("selectItem", 0);
					b1.putString("code", "stock_" + code);
					b1.putString("name", name + "吧");
					b.putBundle("Config", b1);
					ownerFunction.doFunctionEvent(b);
				}
			});
			ImageView user_image = (ImageView) (view
					.findViewById(R.id.guba_author_pic));
			int height = (int) UICalculator.getRatioWidth(ownerActivity, USER_TITLE_PICTURE);
			user_image.getLayoutParams().width = (height);
			user_image.getLayoutParams().height = (height);
			if (!"".equals(mstock_guba.item.get(0).usericonurl)) {
				// The "0_topic" key keeps the header avatar apart from the row keys that end in
				// "_report", "_user" and "_content".
				String x = String.valueOf(0) + "_topic";
				Bitmap xx = GubaContentCacheHandler.getInstance().getFromCache(
						x);
				if (xx == null) {
					String url = mstock_guba.item.get(0).usericonurl;
					// The tag is set before the download starts, because onPostExecute draws the
					// bitmap only while the view's tag is still this key.
					user_image.setTag(x);
					new DownloadContentpicture(url, user_image, x)
							.execute(new URL[0]);
				} else {
					user_image.setImageBitmap(xx);
				}
			} else {
				user_image.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.img_head_m));
			}
			TextView text_user_name = (TextView) view
					.findViewById(R.id.text_first_user_name);
			text_user_name.setText("  " + mstock_guba.item.get(0).username);
			text_user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity,
							TITLE_NAME_TEXTSIZE));
			TextView text_tab_age = (TextView) view
					.findViewById(R.id.text_tab_bar_age);
			text_tab_age.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity,
							SRC_TEXTSIZE));
			text_tab_age.setText(BAR_AGE);
			TextView text_bar_age = (TextView) view
					.findViewById(R.id.text_bar_age);
			text_bar_age.setText(mstock_guba.item.get(0).barage);
			text_bar_age.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity,
							SRC_TEXTSIZE));
			TextView text_add_attention = (TextView) view
					.findViewById(R.id.text_add_attention);
			text_add_attention.setText(mstock_guba.item.get(0).updatetime);
			text_add_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity,
							SRC_TEXTSIZE));
			// The follow label replaces the update time written just above, chosen by new_to_old.
			if (new_to_old) {
				text_add_attention.setText(ADD_ATTANTION);}
			else {
				text_add_attention.setText(CENCEL_ATTANTION);
			}

			LinearLayout sel_layout = (LinearLayout) view
					.findViewById(R.id.layout_select);
			sel_layout.getLayoutParams().height = (int) UICalculator
					.getRatioWidth(ownerActivity, 30);
			sel_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Log.d(TAG, " 自選吧");
				}
			});
			TextView sel_str = (TextView) view.findViewById(R.id.text_sel);
			sel_str.setText("自選吧");
			sel_str.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity, SRC_TEXTSIZE));
			TextView sel_num = (TextView) view.findViewById(R.id.text_sel_num);
			sel_num.setText(mstock_guba.item.get(0).goods);
			sel_num.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity, SRC_TEXTSIZE));
			LinearLayout attention_layout = (LinearLayout) view
					.findViewById(R.id.layout_attention);
			attention_layout.getLayoutParams().height = (int) UICalculator
					.getRatioWidth(ownerActivity, 30);
			attention_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.d(TAG, " 關注的人");
				}
			});
			TextView attention_str = (TextView) view
					.findViewById(R.id.text_attention);
			attention_str.setText("關注的人");
			attention_str.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity, SRC_TEXTSIZE));
			TextView attention_num = (TextView) view
					.findViewById(R.id.text_attention_num);
			attention_num.setText(mstock_guba.item.get(0).readnumber);
			attention_num.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity, SRC_TEXTSIZE));
			LinearLayout fans_layout = (LinearLayout) view
					.findViewById(R.id.layout_fans);
			fans_layout.getLayoutParams().height = (int) UICalculator
					.getRatioWidth(ownerActivity, 30);
			fans_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Log.d(TAG, " 粉絲數");
				}
			});
			TextView fans_str = (TextView) view.findViewById(R.id.text_fans);
			fans_str.setText("粉絲數");
			fans_str.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity, SRC_TEXTSIZE));
			TextView fans_num = (TextView) view.findViewById(R.id.text_fans_num);
			fans_num.setText(mstock_guba.item.get(0).shares);
			fans_num.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity, SRC_TEXTSIZE));
			TextView total = (TextView) view.findViewById(R.id.text_total);
			// The total-posts line is built from item 0's reviews value, for example "共有20條帖子" for
			// reviews "20".
			total.setText("共有" + mstock_guba.item.get(0).reviews + "條帖子");
			total.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(ownerActivity, SRC_TEXTSIZE));
			return view;
		}

		/**
		 * The five star views, in left-to-right order, that the rating loop in getView fills.
		 */
		private int[] startID = { R.id.start1, R.id.start2, R.id.start3, R.id.start4,
				R.id.start5 };

		/**
		 * Binds one row. It reuses the holder from the view's tag when possible, returns early
		 * with the header for position 0, and otherwise fills the post views, starting downloads
		 * for pictures that are not cached yet.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentViewHolder v = null;
			if (convertView == null) {
				v = new ContentViewHolder();
				convertView = ownerActivity.getLayoutInflater().inflate(
						R.layout.guba_author_content, parent, false);
				v.firstAuthorLayout = (LinearLayout) convertView
						.findViewById(R.id.first_layout_author);
				v.secAuthorLayout = (LinearLayout) convertView
						.findViewById(R.id.sec_layout_author);
				v.clickLayout = (LinearLayout) convertView
						.findViewById(R.id.click_layout);
				v.titleImage = (ImageView) convertView.findViewById(R.id.title_image);
				v.titleName = (TextView) convertView.findViewById(R.id.title_name);

				v.titleDate = (TextView) convertView.findViewById(R.id.title_date);
				v.titleSource = (TextView) convertView.findViewById(R.id.title_source);

				v.secLayout = (LinearLayout) convertView.findViewById(R.id.sec_layout);
				v.titleType = (TextView) convertView.findViewById(R.id.title_type);

				v.titleUpdate = (TextView) convertView.findViewById(R.id.title_update);

				v.contentText = (TextView) convertView.findViewById(R.id.guba_content);
				v.contentImage = (ImageView) convertView.findViewById(R.id.content_image);
				v.contentTitle = (TextView) convertView.findViewById(R.id.guba_content_title);

				v.btnShare = (TextView) convertView.findViewById(R.id.btn_share);
				v.btnGood = (TextView) convertView.findViewById(R.id.btn_good);
				v.btnRead = (TextView) convertView.findViewById(R.id.btn_read);
				v.btnReviews = (TextView) convertView.findViewById(R.id.btn_reviews);
				v.position = -1;
				convertView.setTag(v);
			} else {
				v = (ContentViewHolder) convertView.getTag();
			}
			// Clears the header container only if this view was last bound as the header; the new
			// header is added below.
			if (v.position == 0) {
				v.firstAuthorLayout.removeAllViews();
			}
			// The header row skips all post binding and returns at once; the post layout is hidden
			// so only the header shows.
			if (position == 0) {
				v.firstAuthorLayout.setVisibility(View.VISIBLE);
				v.secAuthorLayout.setVisibility(View.GONE);
				v.firstAuthorLayout.addView(newFirstItem());
				v.position = position;
				v.firstAuthorLayout.invalidate();
				v.secAuthorLayout.invalidate();
				return convertView;
			} else {
				v.firstAuthorLayout.setVisibility(View.GONE);
				v.secAuthorLayout.setVisibility(View.VISIBLE);
			}
			// First avatar pass, keyed "<position>_report".
			String key = String.valueOf(position) + "_report";
			Bitmap x = GubaContentCacheHandler.getInstance().getFromCache(key);

			int height = (int) UICalculator.getRatioWidth(ownerActivity, USER_PICTURE);
			v.titleImage.getLayoutParams().height = (height);
			v.titleImage.getLayoutParams().width = (height);

			// The "_user" block below binds this same ImageView again and resets its tag. A
			// download started here under "_report" then finds a different tag, so its result only
			// fills the cache.
			if (!"".equals(mstock_guba.item.get(position).usericonurl)) {
				String url = mstock_guba.item.get(position).usericonurl;
				if (x == null) {
					v.titleImage.setTag(key);
					new DownloadContentpicture(url, v.titleImage, key).execute(new URL[0]);
				} else {
					v.titleImage.setTag(key);
					v.titleImage.setImageBitmap(x);
				}
			} else {
				v.titleImage.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.img_head_m));
			}
			// Pixel sizes computed once per bind. goods uses GOOD_SIZE - 7, that is 10 design
			// units, for the star icons.
			int user_num = (int) UICalculator.getRatioWidth(ownerActivity, USER_PICTURE), user_name = (int) UICalculator
					.getRatioWidth(ownerActivity, TITLE_NAME_TEXTSIZE), content_num = (int) UICalculator
					.getRatioWidth(ownerActivity, CONTENT_PIC), src = (int) UICalculator
					.getRatioWidth(ownerActivity, SRC_TEXTSIZE), content = (int) UICalculator
					.getRatioWidth(ownerActivity, CONTENT_TEXTSIZE), goods = (int) UICalculator
					.getRatioWidth(ownerActivity, GOOD_SIZE - 7), botton_num = (int) UICalculator
					.getRatioWidth(ownerActivity, BUTTON_HEIGH);
			v.titleImage.getLayoutParams().height = user_num;
			v.titleImage.getLayoutParams().width = user_num;
			v.titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, user_name);
			v.titleSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, src);
			v.titleType.setTextSize(TypedValue.COMPLEX_UNIT_PX, src);
			v.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, content);
			v.contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, content);
			v.titleDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, src);
			v.titleUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, src);
			v.contentImage.getLayoutParams().height = content_num;
			v.contentImage.getLayoutParams().width = content_num;
			v.btnShare.getLayoutParams().width = botton_num;
			v.btnShare.getLayoutParams().height = botton_num;
			v.btnRead.getLayoutParams().width = botton_num;
			v.btnRead.getLayoutParams().height = botton_num;
			v.btnGood.getLayoutParams().width = botton_num;
			v.btnGood.getLayoutParams().height = botton_num;
			v.btnReviews.getLayoutParams().width = botton_num;
			v.btnReviews.getLayoutParams().height = botton_num;

			String user_key = String.valueOf(position) + "_user";
			Bitmap user = GubaContentCacheHandler.getInstance().getFromCache(
					user_key);
			if ("".equals(((GubaStockItem) getItem(position)).usericonurl)) {
				v.titleImage.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.img_head_m));
			} else if (user == null) {
				String url = ((GubaStockItem) getItem(position)).usericonurl;
				v.titleImage.setTag(user_key);
				new DownloadContentpicture(url, v.titleImage, user_key)
						.execute(new URL[0]);
			} else {
				v.titleImage.setTag(user_key);
				v.titleImage.setImageBitmap(user);
			}
			v.titleName.setText(((GubaStockItem) getItem(position)).username);
			v.titleDate.setText(((GubaStockItem) getItem(position)).writedate);
			String src_str = "來自 "
					+ ((GubaStockItem) getItem(position)).source;
			v.titleSource.setText(src_str);
			v.secLayout = (LinearLayout) convertView.findViewById(R.id.sec_layout);

			// An empty effect shows the titleType text in place of the rating block. Any other
			// value must parse as a float, or Float.parseFloat throws NumberFormatException.
			if ((((GubaStockItem) getItem(position)).effect).equals("")) {
				v.titleType.setVisibility(View.VISIBLE);
				v.secLayout.setVisibility(View.GONE);
			} else {
				v.titleType.setVisibility(View.GONE);
				v.secLayout.setVisibility(View.VISIBLE);
				TextView tab_text = (TextView) v.secLayout
						.findViewById(R.id.title_age_old);
				tab_text.setText(((GubaStockItem) getItem(position)).barage);
				float level = Float
						.parseFloat(((GubaStockItem) getItem(position)).effect);
				String effect = (((GubaStockItem) getItem(position)).effect);
				TextView effect_text = (TextView) v.secLayout
						.findViewById(R.id.effect_text);
				effect_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, src);
				// Star i uses btn_menu_alert_setting_normal_v2 while i <= level - 1. The first
				// star past that uses btn_menu_alert_setting_pressed if effect holds a ".", and
				// the rest use pressed_v2. For "3.5", stars 0 to 2 get normal_v2, star 3 gets
				// pressed and effect is cleared, and star 4 gets pressed_v2. For "4", stars 0 to 3
				// get normal_v2 and star 4 gets pressed_v2.
				for (int i = 0; i < 5; i++) {
					ImageView view = (ImageView) v.secLayout.findViewById(startID[i]);
					if (i <= level - 1) {
						view.setImageDrawable(getActivity().getResources()
								.getDrawable(
										R.drawable.btn_menu_alert_setting_normal_v2));
					} else if (effect.indexOf(".") >= 0) {
						view.setImageDrawable(getActivity().getResources()
								.getDrawable(
										R.drawable.btn_menu_alert_setting_pressed));
						// Clearing effect limits the "pressed" drawable to a single star.
						effect = "";
					} else {
						view.setImageDrawable(getActivity()
								.getResources()
								.getDrawable(
										R.drawable.btn_menu_alert_setting_pressed_v2));
					}
					view.getLayoutParams().height = goods;
					view.getLayoutParams().width = goods;
				}
			}

			v.titleUpdate.setText(((GubaStockItem) getItem(position)).updatetime);
			v.contentText.setText(((GubaStockItem) getItem(position)).content);
			String content_key = String.valueOf(position) + "_content";
			Bitmap content_b = GubaContentCacheHandler.getInstance()
					.getFromCache(content_key);
			// An empty contenturl hides the content picture; otherwise the cached bitmap is used
			// or a download is started under the "_content" key.
			if ("".equals(((GubaStockItem) getItem(position)).contenturl)) {
				v.contentImage.setVisibility(View.GONE);
			} else if (content_b == null) {
				String url = ((GubaStockItem) getItem(position)).contenturl;
				v.contentImage.setTag(content_key);
				new DownloadContentpicture(url, v.contentImage, content_key)
						.execute(new URL[0]);
			} else {
				v.contentImage.setTag(content_key);
				v.contentImage.setImageBitmap(content_b);
			}
			v.contentTitle.setText(((GubaStockItem) getItem(position)).topic);
			// Shows the count with a leading space, or a fixed label when the count is "0". The
			// ImageSpan below covers character 0, which is that space, so the icon always takes
			// its place: shares "10" shows the icon followed by "10".
			String shares = !(((GubaStockItem) getItem(position)).shares)
					.equals("0") ? (" " + ((GubaStockItem) getItem(position)).shares)
					: " 轉發";

			SpannableString spanString = new SpannableString(shares);
			Drawable d = getResources().getDrawable(R.drawable.guba_transfer);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			spanString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0,
					1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			v.btnShare.setText(spanString);
			String goodstr = !(((GubaStockItem) getItem(position)).goods)
					.equals("0") ? (" " + ((GubaStockItem) getItem(position)).goods)
					: " 讚";

			SpannableString goodString = new SpannableString(goodstr);
			Drawable good = getResources().getDrawable(R.drawable.goods);
			good.setBounds(0, 0, good.getIntrinsicWidth(),
					good.getIntrinsicHeight());
			goodString.setSpan(new ImageSpan(good, ImageSpan.ALIGN_BASELINE), 0,
					1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			v.btnGood.setText(goodString);
			v.btnGood.setTag(position);

			String replystr = !(((GubaStockItem) getItem(position)).reviews)
					.equals("0") ? (" " + ((GubaStockItem) getItem(position)).reviews)
					: " 評論";

			SpannableString replyString = new SpannableString(replystr);
			Drawable reply = getResources()
					.getDrawable(R.drawable.guba_discuss);
			reply.setBounds(0, 0, reply.getIntrinsicWidth(),
					reply.getIntrinsicHeight());
			replyString.setSpan(new ImageSpan(reply, ImageSpan.ALIGN_BASELINE),
					0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			v.btnReviews.setText(replyString);
			// The red span starts at index 2, just after the two-character prefix: readnumber "50"
			// gives "閱讀50", with "50" in red.
			String readstr = "閱讀" + ((GubaStockItem) getItem(position)).readnumber;
			SpannableStringBuilder builder = new SpannableStringBuilder(readstr);

			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, 2, readstr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			v.btnRead.setText(builder);
			v.btnRead.setTag(position);
			// Each button is tagged with its row position; only the like handler reads the tag
			// back.
			v.clickLayout.setTag(position);
			v.btnReviews.setTag(position);
			v.btnShare.setTag(position);
			// The row area, the content text and the read button all post a Gubacontent event with
			// selectItem 0, while the reviews button uses selectItem 2. code and name come from
			// the fragment, not from the row's item.
			v.clickLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle b = new Bundle(), b1;
					b.putString("FunctionType", "EventManager");
					b.putString("FunctionEvent", "Gubacontent");
					b1 = new Bundle();
					b1.putInt("selectItem", 0);
					b1.putString("code", "stock_" + code);
					b1.putString("name", name + "吧");
					b.putBundle("Config", b1);
					ownerFunction.doFunctionEvent(b);
				}
			});

			v.contentText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle b = new Bundle(), b1;
					b.putString("FunctionType", "EventManager");
					b.putString("FunctionEvent", "Gubacontent");
					b1 = new Bundle();
					b1.putInt("selectItem", 0);
					b1.putString("code", "stock_" + code);
					b1.putString("name", name + "吧");
					b.putBundle("Config", b1);
					ownerFunction.doFunctionEvent(b);
				}
			});

			v.btnReviews.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle b = new Bundle(), b1;
					b.putString("FunctionType", "EventManager");
					b.putString("FunctionEvent", "Gubacontent");
					b1 = new Bundle();
					b1.putInt("selectItem", 2);
					b1.putString("code", "stock_" + code);
					b1.putString("name", name + "吧");
					b.putBundle("Config", b1);
					ownerFunction.doFunctionEvent(b);
				}
			});

			v.btnRead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle b = new Bundle(), b1;
					b.putString("FunctionType", "EventManager");
					b.putString("FunctionEvent", "Gubacontent");
					b1 = new Bundle();
					b1.putInt("selectItem", 0);
					b1.putString("code", "stock_" + code);
					b1.putString("name", name + "吧");
					b.putBundle("Config", b1);
					ownerFunction.doFunctionEvent(b);
				}
			});
			// With no stored login value, shows the login prompt. Otherwise it records the tapped
			// row in SelPostioton and sends the like on a new thread; the tag cast relies on the
			// Integer position set above.
			v.btnGood.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					SharePreferenceManager manager = new SharePreferenceManager(
							ownerActivity);
					manager.loadPreference();
					String value = manager.getString(
							GubaAuthorContent.this.SHAREPERFERENCES_NPT, "");
					if ("".equals(value)) {
						AlertDialog msg = getAlertDialog("小提醒",
								"您必須先登錄才能進此操作，請問您是否要進行登入？");
						msg.show();
					} else {
						Thread t = new Thread(goodRunnable);
						SelPostioton = (Integer) ((TextView) arg0).getTag();
						t.start();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Downloads one picture by HTTP GET and, back on the main thread, shows it in the given
	 * ImageView and caches it. mPosition is the cache key string, such as "3_content", and not a
	 * number.
	 */
	private class DownloadContentpicture extends AsyncTask<URL, Integer, Long> {
		private String mUrl, mPosition;
		private Bitmap bitmap;
		private ImageView mImageView;

		public DownloadContentpicture(String url, ImageView v, String position) {
			mUrl = url;
			mImageView = v;
			mPosition = position;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected Long doInBackground(URL... urls) {
			HttpURLConnection connection = null;
			InputStream stream = null;
			try {
				URL url = new URL(mUrl);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					stream = connection.getInputStream();
					bitmap = BitmapFactory.decodeStream(stream);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long aLong) {
			// A reference comparison: it holds only while the view still carries the exact String
			// object passed to setTag with this task, so a view re-tagged for another key keeps
			// its image. If the tag matches and the download failed, setImageBitmap(null) clears
			// the view.
			if (mImageView.getTag() == mPosition) {
				mImageView.setImageBitmap(bitmap);
				mImageView.invalidate();
			}
			// Only non-null bitmaps are cached, so a failed download is tried again on the next
			// bind.
			if (bitmap != null) {
				GubaContentCacheHandler.getInstance().addToCache(mPosition, bitmap);
			}
		}
	};
}
