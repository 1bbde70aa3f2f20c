/*
 * Shows one forum topic with its replies. onCreate reads code, name and selectItem from the
 * arguments, and onCreateView builds a custom action bar and the content layout, sizing views
 * through UICalculator ratio widths. The click handlers of the settings and page-jump panels share
 * the isshowpage flag and the edit_page text. initdata fills mGuba with local data, and this must
 * happen before ItemContentAdapter receives it and is bound to the XListView. The adapter draws
 * position 0 as the topic header and the other positions as replies, loading pictures through
 * DownloadContentpicture into the shared GubaContentCacheHandler. sendTel posts a JSON request
 * whose reply goes to callback.
 */
package com.drateto.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.variable.object.Guba_content;
import com.drateto.variable.object.Guba_content_item;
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

public class GubaContentFragment extends BaseFragment {

	private final String TAG = "GubaContentFragment";
	private final boolean DEBUG = false;

	/**
	 * The sizes in this group are not pixels. Each is passed through UICalculator.getRatioWidth,
	 * and the int-cast result is used as a pixel size or as a COMPLEX_UNIT_PX text size.
	 */
	private final int PAGE_TEXTSIZE = 18;
	private final int SETTING_TEXTSIZE = 12;
	private final int FUNCTION_TEXTSIZE = 14;

	private final int SETTING_PIC_HEIGHT = 20;

	private final int EDIT_WIDTH = 40;

	private final int EDIT_HEIGHT = 20;

	private View layout_2;

	/**
	 * onCreateView replaces this with name before any view shows it. The header row's tab label
	 * also reads it, so it must be set before the adapter builds position 0.
	 */
	private String mTitleBar = "台電吧";

	private String[] tabMenuName;
	private String[] tabMenuCode;
	private String detailMenuName = "DETAIL_MENU";

	/**
	 * Taken from the selectItem argument and passed to listView.setSelection, so the list reopens
	 * at that row. Bundle.getInt yields 0 when the key is absent, which opens the list at the top.
	 */
	private int sel_Item = 0; // 回到上一頁用的  如果有增劇等可以一起回去
	/**
	 * Both default to empty strings, so a missing argument never leaves them null. name later
	 * becomes the action bar title.
	 */
	private String code = "";
	private String name = "";

	private STKItem currentItem;

	private TextView text_all;
	private TextView text_hot;
	private TextView text_stock_friend;
	private ItemContentAdapter adpter_content;
	private LinearLayout setting_layout;

	private XListView listView;

    private Guba_content mGuba;

	/**
	 * Sent as content_code in the arguments handed to the report popup.
	 */
	private String mContent_id = "10001";

	private int mTab = 0;


	//頁面的參數
	private int totalpage = 7;
	/**
	 * Changes only when OK is pressed on the page-jump panel with non-empty text. The total-page
	 * label is built once in onCreateView from the value held at that moment.
	 */
	private int nowpage = 1;
	/**
	 * Tracks whether the settings panel is open. The settings button toggles it and the page-jump
	 * button clears it, so each handler keeps it matched to setting_layout's visibility.
	 */
	private boolean isshowpage = false;

	/**
	 * The page-jump panel. It is assigned in onCreateView after handlers that use it are
	 * registered; this works because those handlers read it only when clicked.
	 */
	private RelativeLayout change_page;
	/**
	 * The page number input. The key listener keeps its text within 1..totalpage, and the OK
	 * handler parses it into nowpage.
	 */
	private EditText edit_page;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Loaded here so that onCreateView can read messageProperties for the back button label.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

		// Each string argument is copied only when present, so a missing code or name keeps the
		// empty default.
		if (args != null && args.getString("code") != null)
			code = this.args.getString("code");

		if (args != null && args.getString("name") != null)
			name = this.args.getString("name");

		if (args != null) {
			// Read only when arguments exist at all; otherwise sel_Item stays 0.
			sel_Item = this.args.getInt("selectItem");
		}
	}


	/**
	 * Registered on the list through setPullLoadEnable. Pulling to the end of the list only writes
	 * a log line.
	 */
	private IXListViewLoadMore loadMoreListener = new IXListViewLoadMore() {
		@Override
		public void onLoadMore() {
			Log.d(TAG, "上拉到底更新");

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater.inflate(R.layout.actionbar_normal, container, false);
		// This guba action bar is the one installed. Its buttons and title are looked up by view
		// tag rather than by id.
		View actionbarView = inflater.inflate(R.layout.actionbar_guba, container, false);


		Button btnLeft = (Button) actionbarView.findViewWithTag("BtnLeft");
        btnLeft.setText(messageProperties.getProperty(
				"BACK"
                , ""));

		TextView textViewTitle = (TextView) actionbarView.findViewWithTag("Text");
		// Back pops this fragment off the fragment manager's back stack.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// 選單 ActionBar的設定 重新整理
		Button reflash = (Button) actionbarView.findViewWithTag("BtnRight_reflash");
		reflash.setBackground(getActivity().getResources().getDrawable(R.drawable.guba_process_bar));
		reflash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 選單 ActionBar的設定 調整按鈕
		Button setting = (Button) actionbarView.findViewWithTag("BtnRight_setting");
		// Toggles the settings panel and always hides the page-jump panel, so this button never
		// leaves both panels open.
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"顯示特別下拉的畫面");
				if(!isshowpage) {
					setting_layout.setVisibility(View.VISIBLE);
					isshowpage = true;
				}else {
					setting_layout .setVisibility(View.GONE);
					isshowpage = false;
				}

				change_page.setVisibility(View.GONE);
			}
		});

		//設定標題
		textViewTitle.setTextColor(Color.WHITE);
		// The title shows the name argument. mTitleBar keeps it for the header row's tab label.
		mTitleBar = name;
		textViewTitle.setText(mTitleBar);




		// Installs the inflated view as the action bar's custom view, with the home icon hidden
		// and the background cleared.
		getActionBar().show();
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionbarView);



		// Inflated without a parent; the caller attaches the returned view.
		layout_2 = inflater.inflate(R.layout.guba_content_fragment, null);


		// 調整份顯的layout 預設是不顯示的 只在按下之後才出現
		setting_layout = (LinearLayout) layout_2.findViewById(R.id.title_layout); setting_layout.setVisibility(View.GONE);

		LinearLayout trans_report_layout = (LinearLayout) layout_2.findViewById(R.id.trans_report); //title 的layout


		// The title strip height is the ratio width of 40. tmp_h is reassigned several times below
		// and each group of views reads the value current at that point, so the order of these
		// statements matters.
		int tmp_h = (int) UICalculator.getRatioWidth(activity, 40);
		trans_report_layout.getLayoutParams().height       = tmp_h;

		TextView text_trans                                = (TextView)   layout_2.findViewById(R.id.text_trans);
		TextView text_report                               = (TextView)   layout_2.findViewById(R.id.text_report);
		tmp_h = (int) UICalculator.getRatioWidth(activity, FUNCTION_TEXTSIZE);
		text_trans.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_h);
		text_report.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_h);
		// The report tap passes mContent_id and an empty report_code to
		// DratetoPopwindow.getRePostView together with host.
		text_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("content_code", mContent_id);
				// 台股話題 的檢舉
				args.putString("report_code", "");
				DratetoPopwindow.getRePostView(activity, host, args);
			}
		});


		LinearLayout layout_collect = (LinearLayout)  layout_2.findViewById(R.id.layout_collect);
		ImageView img_collect                              = (ImageView)  layout_collect.findViewById(R.id.img_collect);
		img_collect.setImageDrawable(getResources().getDrawable(R.drawable.guba_collect));
		// From here tmp_h holds the icon size. The change-page, author, cancel and OK icons below
		// reuse it until it is reassigned for the page text.
		tmp_h = (int) UICalculator.getRatioWidth(activity, SETTING_PIC_HEIGHT);
		img_collect.getLayoutParams().height               = tmp_h;
		img_collect.getLayoutParams().width                = tmp_h;


		TextView text_collect                              = (TextView)   layout_collect.findViewById(R.id.text_collect); text_collect.setText("收藏");
		// A single text size shared by the collect, change-page and author labels.
		int text_size = (int) UICalculator.getRatioWidth(activity, SETTING_TEXTSIZE);
		text_collect.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		layout_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG," 點下收藏要做的事");

			}
		});



		LinearLayout layout_change_page                    = (LinearLayout)  layout_2.findViewById(R.id.layout_change_page);
		ImageView img_change_page                          = (ImageView)  layout_2.findViewById(R.id.img_chg_page);
		img_change_page.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guba_change_page));
		img_change_page.getLayoutParams().height           = tmp_h;
		img_change_page.getLayoutParams().width            = tmp_h;

		TextView text_change_page                          = (TextView)   layout_2.findViewById(R.id.text_chg_page); text_change_page.setText("翻頁");
		text_change_page.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		// Opening the page-jump panel closes the settings panel, clears isshowpage to match, and
		// empties the input so an old number does not carry over.
		layout_change_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG," 點下翻頁要做的事");
				//先清空exit裡面的資料
				//將調整的部分取消掉，然後跳出取消換頁的部分    如果是取消的話 則數字不變

				setting_layout.setVisibility(View.GONE);
				isshowpage = false;
				edit_page.setText("");
				change_page.setVisibility(View.VISIBLE);
			}
		});

		LinearLayout layout_author                         = (LinearLayout)  layout_2.findViewById(R.id.layout_author);
		ImageView img_author                               = (ImageView)  layout_2.findViewById(R.id.img_author);
		img_author.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guba_author));
		img_author.getLayoutParams().height                = tmp_h;
		img_author.getLayoutParams().width                 = tmp_h;
		TextView text_author                               = (TextView)   layout_2.findViewById(R.id.text_author); text_author.setText("只看樓主");
		text_author.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		layout_author.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG," 點下只看樓主要做的事");
			}
		});

		change_page = (RelativeLayout) layout_2.findViewById(R.id.bottom_layout);
		change_page.setVisibility(View.GONE);



		ImageButton button_cancel = (ImageButton) layout_2.findViewById(R.id.button_cancel);

		button_cancel.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_close_pressed));

		button_cancel.getLayoutParams().height                = tmp_h;
		button_cancel.getLayoutParams().width = tmp_h;

		// Cancel hides the panel and clears the input without touching nowpage.
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG," 點下取消要做的事");
				change_page.setVisibility(View.GONE);
				edit_page.setText("");
			}
		});


		ImageButton button_ok = (ImageButton) layout_2.findViewById(R.id.button_ok);
		button_ok.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_check_on));

		button_ok.getLayoutParams().height = tmp_h;
		button_ok.getLayoutParams().width = tmp_h;

		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG," 點下確定要做的事");

				change_page.setVisibility(View.GONE);

				// Empty text leaves nowpage unchanged. Non-empty text goes through
				// Integer.parseInt, which throws NumberFormatException on text that is not an int.
				if(!"".equals(edit_page.getText().toString())) {
					nowpage = Integer.parseInt(edit_page.getText().toString());
				}
				edit_page.setText("");
			}
		});


		// 頁數有關的資料
		TextView text_the_page = (TextView) layout_2.findViewById(R.id.text_the_page);
		text_the_page.setText("第");
		tmp_h = (int) UICalculator.getRatioWidth(activity, PAGE_TEXTSIZE);
		text_the_page.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_h);

		TextView text_page_number = (TextView) layout_2.findViewById(R.id.text_page_number);
		text_page_number.setText("頁");
		text_page_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_h);


		edit_page = (EditText) layout_2.findViewById(R.id.edit_page);
		edit_page.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, EDIT_HEIGHT);
		edit_page.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, EDIT_WIDTH);


		// Runs on each key event and rewrites the text into the range 1..totalpage.
		edit_page.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

				try {
					// With totalpage 7, "12" parses to 12 > 7 and becomes "7"; "0" or "-3" becomes
					// "1"; "5" is left as is.
					int keyvalue = Integer.parseInt(edit_page.getText().toString());
					Log.d(TAG," keyvalue "+keyvalue);
					if(keyvalue > totalpage)
						edit_page.setText(String.valueOf(totalpage));
					else if(keyvalue <=0) {
						edit_page.setText(String.valueOf(1));
					}
				}catch(Exception e) {
					e.printStackTrace();
					// When parsing fails, the last character is dropped, so "3a" becomes "3".
					// Empty text or a single character gives length-1 of -1 or 0, which is not
					// above 0, so the text becomes empty.
					if(edit_page.getText().toString().length()-1 > 0)
						edit_page.setText(edit_page.getText().toString().substring(0, edit_page.getText().toString().length()-1));
					else
						edit_page.setText("");
				}

				// Puts the cursor back at the end after any rewrite above, so further typing
				// appends.
				edit_page.setSelection(edit_page.getText().toString().length());
				// Returning false does not consume the event, so the EditText still handles the
				// key itself.
				return false;
			}
		});


		TextView text_tottal_page = (TextView) layout_2.findViewById(R.id.text_tottal_page);
		// With the defaults this shows page 1 of 7. The label is not refreshed by the handlers
		// above.
		text_tottal_page.setText("當前"+String.valueOf(nowpage)+"/"+String.valueOf(totalpage)+"頁");
		tmp_h = (int) UICalculator.getRatioWidth(activity, SETTING_TEXTSIZE);
		text_tottal_page.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_h);

		listView = (XListView) layout_2.findViewById(R.id.content_listview);


		// Must run before the adapter is created, because setContent takes mGuba as it stands at
		// that point.
		initdata();

		View footerView = inflater.inflate(R.layout.fragment_stock_guba_footer, null, false);

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG," add more for all guba");
			}
		});

		listView.addFooterView(footerView);




		// The adapter holds a reference to mGuba, not a copy of it.
		adpter_content = new ItemContentAdapter();
		adpter_content.setContent(mGuba);

		listView.setAdapter(adpter_content);
		// Scrolls to the row saved in sel_Item. Position 0 is the topic header.
		listView.setSelection(sel_Item);
		listView.setPullLoadEnable(loadMoreListener);


		InitGuba();



		return layout_2;
	}


    private void initdata() {
        mGuba = new Guba_content();

        mGuba.list = new ArrayList<Guba_content_item>();

        mGuba.id="title_number";
		mGuba.msg="OK";

		mGuba.total="123";
		mGuba.pages="7";
		mGuba.count="20";

		mGuba.replies="123";
		mGuba.guba_age="1個月";
		mGuba.src="山姆說的";
		mGuba.lauds="爆";
		mGuba.photo="https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
		mGuba.author_id="user01";
		mGuba.author_name="sam";
		mGuba.publish_date="2015/11/10";
		mGuba.title="為什麼山姆會這麼帥呢！！";
		mGuba.views="100";
		mGuba.content="<html><body>山姆就是好帥 <b>超級帥</b> points.</body></html>";


        // Index 0 holds an empty item because the adapter draws position 0 from mGuba's own fields
        // as the topic header. The 20 replies then fill positions 1 to 20, so getCount returns 21.
        Guba_content_item tmp = new Guba_content_item();
        mGuba.list.add(tmp);
        for(int i=0; i<20; i++) {
            tmp = new Guba_content_item();
            tmp.content = "帥帥的山姆";
            tmp.id = "author_number";
            tmp.author_id = "sam";
            tmp.author_name = "sam超帥";
            tmp.lauds = "20";
            tmp.publish_date = "2015/11/10";
            tmp.photo = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";

            mGuba.list.add(tmp);
        }
    }


	// 依序找出第一個存在的設定名稱: 代碼、市場+類型、類型、市場，都沒有時回傳原名稱
	private String loadSettingValuesName(STKItem item, String key) {
		// For example, with code "A" and key "K", "A_K" is tried first, then marketType and type
		// joined with no separator before "_K", then "_" + type + "_K", then marketType + "_K".
		// The first name for which hasSetting is true is returned, and "K" alone is returned when
		// none match.
		if (hasSetting(item.code + "_" + key)) {
			return item.code + "_" + key;
		}
		if (hasSetting(item.marketType + item.type + "_" + key)) {
			return item.marketType + item.type + "_" + key;
		}
		if (hasSetting("_" + item.type + "_" + key)) {
			return "_" + item.type + "_" + key;
		}
		if (hasSetting(item.marketType + "_" + key)) {
			return item.marketType + "_" + key;
		}
		return key;
	}


	private void InitGuba() {
	}


	/**
	 * sendTel calls post.run() on whichever thread invokes it, so this class gives that work a
	 * thread of its own.
	 */
	private class sendTelethr extends Thread {
		@Override
		public void run() {
			super.run();
			sendTel();
		}

	}

	/**
	 * Builds the request in params: the URL, two header pairs, and a JSON body with an action and
	 * a nested param object. It then runs the post, which reports through callback.
	 */
	final void sendTel()
	{
		DratetoHttpParams params = new DratetoHttpParams();
		params.url = "http://127.0.0.1:18080/action/user";
		// header is a table of name/value pairs: column 0 holds the name and column 1 the value,
		// one row per header.
		params.header = new String[2][2];
		params.header[0][0] = "platform";
		params.header[0][1] = "android";
		params.header[1][0] = "device";
		params.header[1][1] = "phone";
		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "login");
			JSONObject subObject = new JSONObject();
			subObject.put("mp", "10001");
			subObject.put("pw", "XXXXX");
			subObject.put("code", "574895");
			obj.put("param", subObject);
			// getBytes with no charset argument encodes in the platform default charset.
			params.b = obj.toString().getBytes();
			params.callback = callback;
			params.C2SDataType = 1;
			params.S2CDataType = 2;
			DratetoHttpPost post = new DratetoHttpPost(params);
			// A JSONException thrown while building the body skips this call entirely, so nothing
			// is sent.
			post.run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handler passed in params.callback. callback logs the returned data, and exception logs the
	 * error code and message.
	 */
	private IHttpCallback callback = new IHttpCallback() {

		@Override
		public void callback(HttpData httpData) {
			String data = httpData.data;
			if (data != null || !"".equals(data) || !"".equals(httpData.header[0][1]))
				Log.d(TAG, " callback  httpData.data " + httpData.data);
		}

		@Override
		public void exception(int code, String message) {
			Log.d(TAG, " exception code " + code + " message " + message);
		}
	};


	/**
	 * Fetches one image for a given view and cache key. The URL arguments given to execute are
	 * ignored; the constructor's url is the one opened.
	 */
	private class DownloadContentpicture extends AsyncTask<URL, Integer, Long> {

		private Bitmap bitmap;
		private String mPosition;

		private String mUrl;

		private ImageView mImageView;

		/**
		 * position is used as the cache key. Callers also store it as the view's tag before
		 * execute, so onPostExecute can tell whether the view still belongs to this request.
		 */
		public DownloadContentpicture(String url, ImageView ImageView, String position){

			mUrl = url;
			mImageView = ImageView;
			mPosition = position;
		}
		@Override
		protected Long doInBackground(URL... params) {
			// Runs off the main thread and always returns null. The result travels in the bitmap
			// field, which onPostExecute reads on the main thread.
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				URL url = new URL(mUrl);
				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				int responseCode = connection.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK){
					input = connection.getInputStream();
					// The bitmap stays null on a non-200 response or a failed decode. A null
					// bitmap is not added to the cache.
					bitmap = BitmapFactory.decodeStream(input);

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes the stream and then disconnects on every path, whether the download
				// succeeds or fails.
				try {
					if (input != null) input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (connection != null) connection.disconnect();
			}

			return null;
		}
		// 在doInBackground(Params...) 方法執行完成之後被呼叫
		protected void onPostExecute(Long result) {

			// The tag is compared with the key by reference. A view that has since been retagged
			// for another row holds a different String object, so it is left alone. The bitmap is
			// still cached under this request's key.
			if (((String)mImageView.getTag()) == mPosition){
				mImageView.setImageBitmap(bitmap);
				mImageView.invalidate();

			}
			if (bitmap != null)
				GubaContentCacheHandler.getInstance().addToCache(mPosition, bitmap);
		}

		// onProgressUpdate(Progress...) 方法被傳遞的不同參數會被執行多次
		protected void onProgressUpdate(Integer... progress) {

		}

	}

	/**
	 * Holds one bitmap LruCache for the whole process, reached through getInstance. Every row and
	 * every fragment instance share it.
	 */
	public static class GubaContentCacheHandler {
		private LruCache<String,Bitmap> cache;
		private static GubaContentCacheHandler instance=null;

		private GubaContentCacheHandler(){
			// maxMemory is converted to KB and a quarter of it is taken. sizeOf counts each
			// bitmap in KB, so this figure caps the bytes held, not the number of entries.
			final int maxMemorySize=(int)(Runtime.getRuntime().maxMemory()/1024)/4;

			cache = new LruCache<String, Bitmap>(maxMemorySize){
				@Override
				protected int sizeOf(String key, Bitmap value){
					// Integer division: a 100x100 bitmap at 4 bytes per pixel is 40000 bytes and
					// counts as 39. A bitmap under 1024 bytes counts as 0 against the cap.
					return value.getByteCount() / 1024;
				}
			};
		}

		/**
		 * Creates the instance on the first call and returns the same one afterwards. Here it is
		 * reached from getView and onPostExecute, both of which run on the main thread.
		 */
		public static GubaContentCacheHandler getInstance(){
			if(instance==null){
				instance=new GubaContentCacheHandler();
			}

			return instance;
		}


		/**
		 * Keeps the first bitmap stored under a key, so a later download for the same key is
		 * dropped. The lookup through get also marks the entry as recently used.
		 */
		public void addToCache(String key,Bitmap bitmap){
			if(getFromCache(key)==null){
				cache.put(key, bitmap);
			}
		}

		public Bitmap getFromCache(String key){
			return cache.get(key);
		}
	}


	// ItemContent  台電股吧的內容部分  與首層的資料
	private class ItemContentAdapter extends BaseAdapter {

		/**
		 * Set through setContent. getCount treats null as an empty list, while getItem and getView
		 * assume the field is set.
		 */
		private Guba_content mstock_guba;
		/**
		 * Selects which of the two sort labels the header shows.
		 */
		private boolean new_to_old = true;


        /**
         * Like the fragment's sizes, these are ratio units that UICalculator.getRatioWidth
         * converts to pixels.
         */
        private final int Second_Colume_Height = 40;

        private final int USER_PICTURE         = 30;
        // 名字的 TEXTSIZE
        private final int TITLE_NAME_TEXTSIZE = 18;

        // 第二行 title區域的 TEXTSIZE
        private final int REPORT_NAME_TEXTSIZE = 12;
        private final int SRC_TEXTSIZE         = 10;

        private final int RIGHT_UP_TAB_WIDTH  = 70;
        private final int RIGHT_UP_TAB_HEIGHT = 20;

		private final int GOOD_SIZE = 17;

		private String NEAW_TO_OLD = "由新到舊";
		private String OLD_TO_NEW = "由舊到新";


        private int[] startID = new int[] { R.id.start1, R.id.start2, R.id.start3, R.id.start4, R.id.start5 } ;

		private ItemContentAdapter() {
		}

        // 首層 的 title+內容
		private View newFirstItem(){
			// Inflates a fresh header on each call with no reuse, so binding position 0 again
			// rebuilds the whole topic view, WebView included.
			View content_first = null;
			content_first = activity.getLayoutInflater().inflate(R.layout.guba_listview_firstcolume, null, false);

			RelativeLayout firstLayout = (RelativeLayout) content_first.findViewById(R.id.content_author);

			int tmp_size = 0;

			ImageView tmp_img = (ImageView) content_first.findViewById(R.id.topic_image);
			tmp_size =  (int) UICalculator.getRatioWidth(activity, USER_PICTURE);
			tmp_img.getLayoutParams().width = tmp_size;
			tmp_img.getLayoutParams().height = tmp_size;


			// The header avatar uses the fixed key "0_topic". Reply keys end in "_report" or
			// "_content", so the entries never collide.
			final String fcacheKey = String.valueOf(0)+"_topic";

            Bitmap bitmap = GubaContentCacheHandler.getInstance().getFromCache(fcacheKey);
			// An empty photo shows the default head image. Otherwise a cached bitmap is used or a
			// download starts, and only the download branch sets the tag that onPostExecute
			// checks.
			if("".equals(mstock_guba.photo)) {
				Drawable defaultDrawable = getActivity().getResources().getDrawable(R.drawable.img_head_m);
				tmp_img.setImageDrawable(defaultDrawable);

			}else if (bitmap == null) {

				String url = mstock_guba.photo;
				tmp_img.setTag(fcacheKey);



				//必須要執行新的避免衝突
				new DownloadContentpicture(url, tmp_img, fcacheKey).execute();
			}else {
				tmp_img.setImageBitmap(bitmap);
			}


			TextView tmp_text = (TextView) content_first.findViewById(R.id.topic_name);
            tmp_text.setText("  "+mstock_guba.author_name);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, TITLE_NAME_TEXTSIZE);
            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);


            tmp_text = (TextView) content_first.findViewById(R.id.text_lock_account);
            tmp_text.setVisibility(View.GONE);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);

			tmp_text = (TextView) content_first.findViewById(R.id.bartext);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);


            tmp_text = (TextView) content_first.findViewById(R.id.title_age_old);
            tmp_text.setText(mstock_guba.guba_age);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);


            tmp_text = (TextView) content_first.findViewById(R.id.topic_date);
            tmp_text.setText(mstock_guba.publish_date);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);

            tmp_text = (TextView) content_first.findViewById(R.id.topic_source);
            tmp_text.setText(mstock_guba.src);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);


            // 台股  股吧 的分頁
            tmp_text = (TextView) content_first.findViewById(R.id.topic_guba_tab);

            tmp_size =  (int) UICalculator.getRatioWidth(activity, RIGHT_UP_TAB_HEIGHT);
            tmp_text.getLayoutParams().height = tmp_size;
            tmp_size =  (int) UICalculator.getRatioWidth(activity, RIGHT_UP_TAB_WIDTH);
            tmp_text.getLayoutParams().width = tmp_size;

            // The tab label shows mTitleBar, which onCreateView set to the name argument.
            tmp_text.setText(mTitleBar);


            tmp_text = (TextView) content_first.findViewById(R.id.text_reply);
            tmp_text.setText("評論 "+mstock_guba.replies);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, REPORT_NAME_TEXTSIZE);

            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);


            tmp_text = (TextView) content_first.findViewById(R.id.text_read);
            tmp_text.setText(" 閱讀 "+mstock_guba.views);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, REPORT_NAME_TEXTSIZE);
            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);




            LinearLayout tmp_layout = (LinearLayout) content_first.findViewById(R.id.text_report);

            WebView tmp_webview = (WebView)   content_first.findViewById(R.id.guba_content_webview);

            String content = mstock_guba.content;


            // The HTML is loaded with a null base URL. Setting a WebViewClient makes link taps
            // load inside this WebView instead of going to another app.
            tmp_webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            tmp_webview.setWebViewClient(new WebViewClient());
            tmp_webview.getSettings().setJavaScriptEnabled(true);

            // good_img
            ImageView tmp_webview_img = (ImageView)   content_first.findViewById(R.id.webview_img);
			tmp_webview_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guba_content_good));

            tmp_text = (TextView) content_first.findViewById(R.id.text_good_numbers);
            tmp_text.setPadding(0,0,0,(int) UICalculator.getRatioWidth(activity, GOOD_SIZE));
            tmp_text.setText(mstock_guba.lauds);
            tmp_size =  (int) UICalculator.getRatioWidth(activity, REPORT_NAME_TEXTSIZE);
            tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);

			RelativeLayout ftab = (RelativeLayout) content_first.findViewById(R.id.guba_content_ftab);
			int ftab_height =  (int) UICalculator.getRatioWidth(activity, Second_Colume_Height);
			// Replaces ftab's layout params with LinearLayout params, which assumes its parent is
			// a LinearLayout.
			ftab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ftab_height));

			View view_arrow                           = content_first.findViewById(R.id.view_arrow);
			// The ratio width of 5 sizes both arrow views below.
			tmp_size =  (int) UICalculator.getRatioWidth(activity, 5);
			view_arrow.getLayoutParams().height = tmp_size;
			view_arrow.getLayoutParams().width  = tmp_size;


			view_arrow        = content_first.findViewById(R.id.trans_arrow);
			view_arrow.getLayoutParams().height = tmp_size;
			view_arrow.getLayoutParams().width  = tmp_size;

			tmp_text = (TextView) content_first.findViewById(R.id.text_discuss);
			tmp_text.setText(mstock_guba.replies +" 評論");
			tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

			tmp_text = (TextView) content_first.findViewById(R.id.text_trans_page);
			tmp_text.setText("25 轉發");
			// This tmp_size (ratio 12) is also used for the sort label at the end of this method.
			tmp_size =  (int) UICalculator.getRatioWidth(activity, 12);
			tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);

			tmp_text = (TextView) content_first.findViewById(R.id.text_sort);
			if(new_to_old)
				tmp_text.setText(NEAW_TO_OLD);
			else
				tmp_text.setText(OLD_TO_NEW);
			tmp_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_size);


			return content_first;
		}

		@Override
		public int getCount() {
			// The count includes the placeholder at index 0 that is drawn as the header. With
			// initdata's list this is 21.
			return (mstock_guba == null ? 0 : mstock_guba.list.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns the raw list entry, which for position 0 is the empty placeholder.
			return mstock_guba.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentViewHolder holder;
			View row;

			// A new row looks up its child views once and stores them in a holder kept as the
			// row's tag. A recycled row reads them back from that tag.
			if (convertView == null) {

				holder = new ContentViewHolder();

				row = activity.getLayoutInflater().inflate(R.layout.guba_listview_content, parent, false);



				holder.first   = (LinearLayout) row.findViewById(R.id.first_layout);
				holder.content = (LinearLayout) row.findViewById(R.id.third_colum);

				holder.reportAuthorImage    = (ImageView) row.findViewById(R.id.report_author_img);
				holder.reportAuthorName     = (TextView) row.findViewById(R.id.report_author_name);

				holder.reportGoodImage      = (ImageButton) row.findViewById(R.id.report_laud);

				TextView reply_numbers_text = (TextView) row.findViewById(R.id.text_replys);

				holder.reply_numbers_text   = (TextView) row.findViewById(R.id.text_lauds);

				holder.reportGuessImage     = (ImageButton) row.findViewById(R.id.report_reply);
				holder.ftab_numbers_text       = (TextView) row.findViewById(R.id.text_gubarage);

				holder.reportAuthorDate     = (TextView) row.findViewById(R.id.title_update);

				holder.reportAuthorBody     = (TextView) row.findViewById(R.id.guba_content);


				holder.reportImage          = (ImageView)  row.findViewById(R.id.content_image);


				holder.Bottom_line          = row.findViewById(R.id.bottom_line);

				// -1 marks a holder that has not yet been bound to any position.
				holder.position             = -1;

				row.setTag(holder);


			} else {
				holder = (ContentViewHolder) convertView.getTag();
				row = convertView;

			}

			// A row that last showed the header has that header view removed before reuse. Binding
			// position 0 to the same row again also clears it first, so first never holds more
			// than one header.
			if(holder.position == 0){
				holder.first.removeAllViews();
			}

			// Position 0 fills first with a new header from newFirstItem, hides the reply section
			// and bottom line, and returns early.
			if (position == 0) // mstock_guba 是全部的Content 陣列
			{
				holder.first.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				holder.first.addView(newFirstItem());

				holder.Bottom_line.setVisibility(View.GONE);



				holder.position = position;

				holder.first.invalidate();
				holder.content.invalidate();

				return row;
			}else
			{
				holder.first.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
			}


			// Keys depend only on the position; position 3 gives "3_report". A cached picture
			// therefore stays tied to a row index, not to the item's photo URL.
			final String cacheKey = String.valueOf(position)+"_report";

			Bitmap bitmap = GubaContentCacheHandler.getInstance().getFromCache(cacheKey);

			int tmp_width = (int) UICalculator.getRatioWidth(activity, USER_PICTURE);
			holder.reportAuthorImage.getLayoutParams().width = tmp_width;
			holder.reportAuthorImage.getLayoutParams().height = tmp_width;

			if("".equals(mstock_guba.list.get(position).photo)) {
				Drawable defaultDrawable = getActivity().getResources().getDrawable(R.drawable.img_head_m);
				holder.reportAuthorImage.setImageDrawable(defaultDrawable);

			}else if (bitmap == null) {

				String url = mstock_guba.list.get(position).photo;
				holder.reportAuthorImage.setTag(cacheKey);



				//必須要執行新的避免衝突
				new DownloadContentpicture(url, holder.reportAuthorImage, cacheKey).execute();
			}else {
				// The tag is set in the cache-hit branch too, so a download still pending for an
				// earlier key no longer matches this view.
				holder.reportAuthorImage.setTag(cacheKey);
				holder.reportAuthorImage.setImageBitmap(bitmap);
			}

			holder.reportAuthorName.setText(mstock_guba.list.get(position).author_name);
			tmp_width = (int)UICalculator.getRatioWidth(activity, 12);
			holder.reportAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_width);

			holder.reportAuthorDate.setText(mstock_guba.list.get(position).publish_date);
			tmp_width = (int)UICalculator.getRatioWidth(activity, 10);
			holder.reportAuthorDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_width);

            holder.reportGoodImage.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, GOOD_SIZE);
            holder.reportGoodImage.getLayoutParams().width  = (int)UICalculator.getRatioWidth(activity, GOOD_SIZE);
            holder.reportGoodImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.goods));

			holder.reportGuessImage.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, GOOD_SIZE);
			holder.reportGuessImage.getLayoutParams().width  = (int)UICalculator.getRatioWidth(activity, GOOD_SIZE);
			holder.reportGuessImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guba_discuss));


			holder.reply_numbers_text.setText(mstock_guba.list.get(position).lauds);
			holder.reply_numbers_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 10));

			holder.ftab_numbers_text.setText("吧齡 1天");

			holder.ftab_numbers_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 10));


			holder.reportAuthorBody.setText(mstock_guba.list.get(position).content);
			tmp_width = (int)UICalculator.getRatioWidth(activity, 12);
			holder.reportAuthorBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_width);

			// The body image reads the same photo URL as the avatar under a separate key, so one
			// photo can be fetched and cached twice, for example as "3_report" and "3_content".
			final String contentCacheKey = String.valueOf(position)+"_content";
			Bitmap bodybitmap = GubaContentCacheHandler.getInstance().getFromCache(contentCacheKey);

			if ("".equals(mstock_guba.list.get(position).photo)) {
                holder.reportImage.setVisibility(View.GONE);

			} else if (bodybitmap == null) {

				String url = mstock_guba.list.get(position).photo;
				holder.reportImage.setTag(contentCacheKey);

				//必須要執行新的避免衝突
				new DownloadContentpicture(url, holder.reportImage, contentCacheKey).execute();
			} else {

                holder.reportImage.setImageBitmap(bodybitmap);
			}

			holder.reportImage.setVisibility(View.GONE);

			holder.Bottom_line.setVisibility(View.VISIBLE);

            // Records the bound position, which the header check reads the next time this row is
            // reused.
            holder.position = position;

            holder.first.invalidate();
            holder.content.invalidate();


			return row;
		}


		/**
		 * Only stores the reference and does not notify the list. mGuba is passed in before
		 * setAdapter.
		 */
		public void setContent(Guba_content mstock_guba) {
			this.mstock_guba = mstock_guba;
		}


	}


	/**
	 * Per-row cache of view lookups, stored as the row's tag. position is the list position last
	 * bound to the row, or -1 while the row is new.
	 */
	private class ContentViewHolder {
		LinearLayout first;
		LinearLayout content;

		ImageView reportAuthorImage;
		// 作者名字
		TextView reportAuthorName;
        // 作者文章更新日期
        TextView reportAuthorDate;

        TextView reportAuthorBody;
        ImageButton reportGoodImage;
        ImageButton reportGuessImage;


        /**
         * Bound to the text_lauds view and shows the item's lauds, not a reply count.
         */
        TextView reply_numbers_text;
        /**
         * Bound to the text_gubarage view and given fixed text in getView.
         */
        TextView ftab_numbers_text;




        ImageView reportImage;


		View Bottom_line;
		int position;
	}





}
