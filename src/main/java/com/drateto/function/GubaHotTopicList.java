/*
 * Fragment that shows a list of entries: a header row, a pinned row, and then one row per entry of
 * mGuba.list. onCreate reads code, name and selectItem from the arguments. onCreateView then
 * builds a custom action bar, fills mGuba through initdata, binds it to an XListView through
 * ItemContentAdapter and scrolls to sel_Item. The adapter picks the row layout by position: row 0
 * is built by newFirstItem, row 1 by newSecondItem, and later rows bind the list entry at the same
 * index. Pictures are fetched off the UI thread by DownloadContentpicture and kept in the
 * process-wide GubaContentCacheHandler LRU cache, keyed by position plus a suffix, so rebinding a
 * row reuses its bitmap. sendTel posts a JSON login request whose outcome reaches the callback
 * field.
 */
package com.drateto.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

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

public class GubaHotTopicList extends BaseFragment {

	private final String TAG = "GubaHotTopicList";
	private final boolean DEBUG = false;

	private STKItem currentItem;

	/**
	 * Base sizes that are passed through UICalculator.getRatioWidth and then applied in pixels;
	 * the adapter uses PAGE_TEXTSIZE and SETTING_TEXTSIZE for the pinned row.
	 */
	private final int PAGE_TEXTSIZE = 18;
	private final int SETTING_TEXTSIZE = 12;
	private final int FUNCTION_TEXTSIZE = 14;
	private final int SETTING_PIC_HEIGHT = 20;
	private final int EDIT_WIDTH = 40;
	private final int EDIT_HEIGHT = 20;

	/**
	 * Root view that onCreateView inflates and returns; it holds the list.
	 */
	private View layout_2;

	private String detailMenuName = "DETAIL_MENU";

	private String tabMenuName[];
	private String tabMenuCode[];

	private String mTitleBar = "台電吧";

	private XListView listView;

	/**
	 * Row index passed to listView.setSelection; it stays 0 when there are no arguments, and
	 * Bundle.getInt also gives 0 when the selectItem key is absent.
	 */
	private int sel_Item = 0;
	/**
	 * Both stay empty unless the arguments carry the key; name later becomes the action bar title,
	 * so an empty name leaves the title blank.
	 */
	private String code = "";
	private String name = "";
	private String mContent_id = "10001";
	private int mTab = 0;

	/**
	 * Same object the adapter reads after setContent, so changes to its list show up on the next
	 * getView.
	 */
	private Guba_content mGuba;
	private ItemContentAdapter adpter_content;

	private TextView text_hot;
	private TextView text_stock_friend;
	private TextView text_all;

	private IXListViewLoadMore loadMoreListener = new IXListViewLoadMore(){
		@Override
		public void onLoadMore() {
			Log.d(TAG, "上拉到底更新 還沒做，之後再做");

		}
	};
	
	/**
	 * Replaces mGuba with a new Guba_content built from fixed values. If it is called again, the
	 * adapter keeps the old object until setContent is given the new one.
	 */
	private void initdata(){
		mGuba = new Guba_content();
		mGuba.list = new ArrayList<Guba_content_item>();

		mGuba.id = "title_number";
		mGuba.msg = "OK";
		mGuba.total = "123" ;
		mGuba.pages = "7";
		mGuba.count = "20";
		mGuba.replies = "123";
		mGuba.guba_age = "1個月";
		mGuba.src = "湯姆說的";
		mGuba.lauds = "爆" ;
		mGuba.photo = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
		mGuba.author_id = "demo_id";
		mGuba.author_name = "tom";
		mGuba.publish_date = "2015/11/10";
		mGuba.title = "為什麼湯姆會這麼帥呢！！";
		mGuba.views ="100";
		mGuba.content = "<html><body>湯姆就是好帥 <b>超級帥</b> points.</body></html>";
		
		// Index 0 holds an empty item so that list indexes match adapter rows: row 0 is the
		// header, which reads mGuba's own fields, and rows 1 to 20 read the items added below, so
		// getCount returns 21.
		Guba_content_item item_score = new Guba_content_item();
		mGuba.list.add(item_score);
		for(int i=0; i<20; i++){
			Guba_content_item item = new Guba_content_item();
			item.content = "帥帥的湯姆";
			item.id = "author_number";
			item.author_id = "tom";
			item.author_name = "tom超帥";
			item.lauds ="20";
			item.publish_date = "2015/11/10";
			item.photo = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
			mGuba.list.add(item);
		}
	}
	
	/**
	 * Returns the most specific setting name that hasSetting knows, in this order: code, then
	 * marketType+type, then "_"+type, then marketType. For example, with code A1, marketType M,
	 * type T and key K it tries A1_K, MT_K, _T_K and M_K. If none exists it returns the bare key
	 * without checking it.
	 */
	private String loadSettingValuesName(STKItem item, String key) {
		if (hasSetting(item.code + "_" + key)) {
			return item.code + "_" + key;
		} else if (hasSetting(item.marketType + item.type + "_" + key)) {
			return item.marketType + item.type + "_" +  key;
		} else if (hasSetting("_" + item.type + "_" + key)) {
			return "_" + item.type + "_" + key;
		} else if (hasSetting(item.marketType + "_" + key)) {
			return item.marketType + "_" + key;
		}
		return key;
	}

	/**
	 * Receives the outcome of sendTel's request: callback gets the response data and exception
	 * gets an error id and message, and both only write to the log.
	 */
	private IHttpCallback callback = new IHttpCallback() {

		@Override
		public void callback(HttpData httpData) {
			if (httpData.data != null || !"".equals(httpData.data) || !"".equals(httpData.header[0][1])) {
				// the token itself is not written to the log
				Log.d("GubaHotTopicList", "login callback  httpData.data " + httpData.data + "  token ***");

			}
		}

		@Override
		public void exception(int id, String msg) {
			Log.d("GubaHotTopicList", " exception code " + id + " message " + msg);				
		}
	};

	/**
	 * Performs a blocking POST through DratetoHttpPost.run on the calling thread, so callers should
	 * not run it on the UI thread; sendTelethr and the Runnable wrapper exist for that purpose.
	 * The outcome arrives through callback.
	 */
	final void sendTel() {
		String url = "http://127.0.0.1:18080/action/user";
		// Each row pairs a header name at index 0 with its value at index 1.
		String[][] header = new String[2][2];
		header[0][0] = "platform";
		header[0][1] = "android";

		header[1][0] = "device";
		header[1][1] = "phone";
		
		DratetoHttpParams params = new DratetoHttpParams();
		params.url = url;
		params.header = header;
		
		try {
			// The body is a JSON object with action set to login and a nested param object, turned
			// into bytes with the platform default charset.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "login");
			JSONObject para = new JSONObject();
			para.put("ma", "10001");
			para.put("mp", "XXXXX");
			para.put("code", "574895");
			jsonObject.put("param", para);
			params.b = jsonObject.toString().getBytes();
			params.callback = callback;
			params.C2SDataType = 1;
			params.S2CDataType = 2;
			new DratetoHttpPost(params).run();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Thread wrapper for sendTel; it must be started with start(), because calling run() directly
	 * would block the caller on the network request.
	 */
	private class sendTelethr extends Thread {
		@Override
		public void run() {

			super.run();
			sendTel();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		messageProperties = CommonUtility.getMessageProperties(activity);

		configProperties = CommonUtility.getConfigProperties(activity);

		if (arguments != null && arguments.getString("code") != null) {
			code = arguments.getString("code");
		}

		if (arguments != null && arguments.getString("name") != null) {
			name = arguments.getString("name");
		}
		if (arguments != null) {
			sel_Item = arguments.getInt("selectItem");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		inflater.inflate(R.layout.actionbar_normal, container, false);
		View actionBarCustomTitle = inflater.inflate(R.layout.actionbar_guba,container, false);
		// Action bar children are looked up by tag, so the tags in actionbar_guba must match these
		// strings or the calls that follow fail on a null view.
		Button actionbar_Button_Left = (Button) actionBarCustomTitle.findViewWithTag("BtnLeft");
		actionbar_Button_Left.setText(messageProperties.getProperty("BACK", ""));

		final TextView text_title = (TextView) actionBarCustomTitle.findViewWithTag("Text"); // 中間

		actionbar_Button_Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops the fragment back stack and returns to the previous screen.
				getFragmentManager().popBackStack();
			}
		});

		final Button actionbar_Button_right_reflash = (Button) actionBarCustomTitle
				.findViewWithTag("BtnRight_reflash");
		actionbar_Button_right_reflash.setBackground(getActivity()
				.getResources().getDrawable(R.drawable.guba_process_bar));
		actionbar_Button_right_reflash
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		final Button actionbar_Button_right_setting = (Button) actionBarCustomTitle
				.findViewWithTag("BtnRight_setting");
		actionbar_Button_right_setting.setBackground(getActivity()
				.getResources().getDrawable(R.drawable.guba_post));
		actionbar_Button_right_setting
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		text_title.setTextColor(Color.WHITE);
		// Shows name from the arguments and also stores it in mTitleBar, which replaces the
		// initial value.
		text_title.setText(mTitleBar = name);
		// The custom view takes the place of the default title and home icon, and a null
		// background clears the bar's drawable.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarCustomTitle);
		layout_2 = inflater.inflate(R.layout.guba_hot_topic, null);

		listView = (XListView) layout_2.findViewById(R.id.content_listview);
		// Must run before setContent so that the adapter receives the filled object.
		initdata();
		View footer = inflater.inflate(R.layout.fragment_stock_guba_footer, null, false);
		footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("GubaHotTopicList", " 點擊查看更多，但是還沒做，沒電文");
                    }
                });
		// The footer row follows the adapter rows, and a click on it only writes a log line.
		listView.addFooterView(footer);

		adpter_content = new ItemContentAdapter();
		adpter_content.setContent(mGuba);
		listView.setAdapter(adpter_content);
		// Runs after setAdapter so that the requested row exists to scroll to.
		listView.setSelection(sel_Item);
		InitGuba();

		return layout_2;
	}

	private void InitGuba() {
	}

	/**
	 * Downloads one picture on a background thread, caches it, and shows it only if the ImageView
	 * still carries the tag that was set when the task was created. The URL arguments of execute
	 * are ignored, because the address comes from mUrl. mPosition serves both as the expected tag
	 * and as the cache key.
	 */
	private class DownloadContentpicture extends AsyncTask<URL, Integer, Long> {

		private String mUrl,mPosition;
		private ImageView mImageView;
		private Bitmap bitmap;

		public DownloadContentpicture(String url, ImageView imageView,String position) {
			mUrl = url;
			mImageView = imageView;
			mPosition = position;

		}

		@Override
		protected Long doInBackground(URL... params) {
			try {
				URL url = new URL(mUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				try {
					conn.setRequestMethod("GET");
					conn.connect();
					int ret = conn.getResponseCode();
					if (ret == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						try {
							// decodeStream returns null for data it cannot decode, and the finally
							// blocks close the stream and disconnect even if decoding throws.
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
					}
				} finally {
					conn.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			if((String)mImageView.getTag()==mPosition)
			{
				mImageView.setImageBitmap(bitmap);
				mImageView.invalidate();
			}
		GubaContentCacheHandler.getInstance().addToCache(mPosition, bitmap);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}

	/**
	 * Views of one row, looked up once when the row is inflated and stored as the row's tag.
	 * viewType records the position bound last: -1 for a new row, 0 or 1 when firstLayout or
	 * secondLayout holds a view that was added at bind time.
	 */
	private class ContentViewHolder {
		LinearLayout firstLayout,secondLayout,thirdLayout,thirdColumn;
		ImageView reportAuthorImg,contentImage;
		TextView reportAuthorName,textLauds, textGubarage, titleUpdate,gubaContent;
		ImageButton reportLaud,reportReply;
		int viewType;
		View bottomLine;
	}

	private class ItemContentAdapter extends BaseAdapter {

		private boolean new_to_old = true;

		/**
		 * Null until setContent is called, which makes getCount return 0.
		 */
		private Guba_content mstock_guba;

        /**
         * Base sizes that are scaled by UICalculator.getRatioWidth on every bind;
         * RIGHT_UP_TAB_WIDTH also sets the header row height.
         */
        private final int Second_Colume_Height = 40;
		private final int USER_PICTURE = 30;
        private final int TITLE_NAME_TEXTSIZE = 18;
        private final int REPORT_NAME_TEXTSIZE = 12;
		private final int SRC_TEXTSIZE = 10;
		private final int RIGHT_UP_TAB_WIDTH = 50;
		private final int RIGHT_UP_TAB_HEIGHT = 15;
        private final int GOOD_SIZE = 17;

		private String ADD_ATTENTION = "  加入關注";
		private String CANCLE_ATTENTION = "  取消關注";
		private String ONTOP = "置頂";

		private int startID[] = { R.id.start1, R.id.start2, R.id.start3, R.id.start4, R.id.start5 };

		@Override
		public int getCount() {
			if (mstock_guba == null) {
				return 0;
			} else {
				return mstock_guba.list.size();
			}
		}

		@Override
		public Object getItem(int i) {
			return mstock_guba.list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentViewHolder holder;
			View view = convertView;
			// A new row inflates guba_listview_content once and keeps its views in a holder, while
			// a recycled row takes the holder back from its tag.
			if (view == null) {
				holder = new ContentViewHolder();
				view = activity.getLayoutInflater().inflate(R.layout.guba_listview_content, parent, false);
				holder.firstLayout = (LinearLayout) view.findViewById(R.id.first_layout);
				holder.secondLayout = (LinearLayout) view.findViewById(R.id.second_layout);
				holder.thirdLayout = (LinearLayout) view.findViewById(R.id.third_layout);
				holder.thirdColumn = (LinearLayout) view.findViewById(R.id.third_colum);

				holder.reportAuthorImg = (ImageView) view.findViewById(R.id.report_author_img);
				holder.reportAuthorName = (TextView) view.findViewById(R.id.report_author_name);
				holder.reportLaud = (ImageButton) view.findViewById(R.id.report_laud);
				TextView text_replys = (TextView) view.findViewById(R.id.text_replys);
				holder.textLauds = (TextView) view.findViewById(R.id.text_lauds);
				holder.reportReply = (ImageButton) view.findViewById(R.id.report_reply);

				holder.textGubarage = (TextView) view.findViewById(R.id.text_gubarage);
				holder.titleUpdate = (TextView) view.findViewById(R.id.title_update);
				holder.gubaContent = (TextView) view.findViewById(R.id.guba_content);
				holder.contentImage = (ImageView) view.findViewById(R.id.content_image);
				holder.bottomLine = view.findViewById(R.id.bottom_line);
				holder.viewType = -1;

				view.setTag(holder);
			} else {
				holder = (ContentViewHolder) view.getTag();
			}

			// A row last bound at position 0 or 1 still holds the view added then; removing it
			// first keeps a reused header row from stacking a second view. For example, a row
			// bound at 0 and bound at 0 again is cleared and then gets a single new header.
			if (holder.viewType == 0) {
				holder.firstLayout.removeAllViews();
			}
			if (holder.viewType == 1) {
				holder.secondLayout.removeAllViews();
			}

			// Header row: only firstLayout shows, filled with a fresh view from newFirstItem on
			// every bind. The early return skips all entry binding below.
			if (position == 0) {
				holder.firstLayout.setVisibility(View.VISIBLE);
				holder.secondLayout.setVisibility(View.GONE);
				holder.thirdColumn.setVisibility(View.GONE);

				View mView = newFirstItem();

				holder.firstLayout.addView(mView);
				holder.bottomLine.setVisibility(View.GONE);

				holder.viewType = position;
				holder.firstLayout.invalidate();
				holder.secondLayout.invalidate();
				holder.thirdColumn.invalidate();
				return view;
			}

			// Pinned row: only secondLayout shows, filled with a fresh view from newSecondItem on
			// every bind.
			if (position == 1) {
				holder.firstLayout.setVisibility(View.GONE);
				holder.secondLayout.setVisibility(View.VISIBLE);
				holder.thirdColumn.setVisibility(View.GONE);

				View mView = newSecondItem();

				holder.secondLayout.addView(mView);
				holder.bottomLine.setVisibility(View.GONE);

				holder.viewType = position;
				holder.firstLayout.invalidate();
				holder.secondLayout.invalidate();
				holder.thirdColumn.invalidate();
				return view;
			}

			holder.firstLayout.setVisibility(View.GONE);
			holder.thirdColumn.setVisibility(View.VISIBLE);
			holder.thirdLayout.setVisibility(View.VISIBLE);

			// The suffix keeps the two pictures of one row apart in the cache; for example,
			// position 3 uses 3_report for the avatar and 3_content for the content picture, and
			// the header uses 0_bar.
			String position_name = String.valueOf(position) + "_report";
			Bitmap bmp = GubaContentCacheHandler.getInstance().getFromCache(position_name);

			int user_picture_size = (int) UICalculator.getRatioWidth(activity, USER_PICTURE);
			holder.reportAuthorImg.getLayoutParams().height = user_picture_size;
			holder.reportAuthorImg.getLayoutParams().width = user_picture_size;
			// An empty photo shows the default head drawable without a download. A null photo goes
			// to the download instead, where new URL(null) throws MalformedURLException and no
			// bitmap is set.
			if ("".equals(mstock_guba.list.get(position).photo)) {
				holder.reportAuthorImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
			} else {
				// On a cache miss the view is tagged with the key before the task starts, so
				// onPostExecute can tell whether the view was rebound in the meantime; on a hit
				// the bitmap is set at once.
				if (bmp == null) {
					String picture_url = mstock_guba.list.get(position).photo;
					holder.reportAuthorImg.setTag(position_name);
					new DownloadContentpicture(picture_url, holder.reportAuthorImg, position_name).execute(new URL[] {});
				} else {
					holder.reportAuthorImg.setTag(position_name);
					holder.reportAuthorImg.setImageBitmap(bmp);
				}
			}

			//报告的作者名子
			holder.reportAuthorName.setText(mstock_guba.list.get(position).author_name);
			// Text sizes are recomputed on every bind and applied in pixels.
			int report_name_textSize = (int) UICalculator.getRatioWidth(activity, REPORT_NAME_TEXTSIZE);
			holder.reportAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, report_name_textSize);

			//更新日期
			holder.titleUpdate.setText(mstock_guba.list.get(position).publish_date);
			int update_textSize = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
			holder.titleUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, update_textSize);

			//按讚
			int good_size = (int) UICalculator.getRatioWidth(activity, GOOD_SIZE);

			// The laud and reply buttons share the same square size.
			holder.reportLaud.getLayoutParams().height = good_size;
			holder.reportLaud.getLayoutParams().width = good_size;
			holder.reportLaud.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.goods));


			holder.reportReply.getLayoutParams().height = good_size;
			holder.reportReply.getLayoutParams().width = good_size;
			holder.reportReply.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.guba_discuss));

			//按讚人數
			holder.textLauds.setText(mstock_guba.list.get(position).lauds);
			int laud_textSize = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
			holder.textLauds.setTextSize(TypedValue.COMPLEX_UNIT_PX, laud_textSize);

			holder.textGubarage.setText("吧齡 1天");
			int gubarage_textSize = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
			holder.textGubarage.setTextSize(TypedValue.COMPLEX_UNIT_PX, gubarage_textSize);

			holder.gubaContent.setText(mstock_guba.list.get(position).content);
			int content_textSize = (int) UICalculator.getRatioWidth(activity, REPORT_NAME_TEXTSIZE);
			holder.gubaContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_textSize);

			// The same row's content picture uses its own key, so it never overwrites the avatar's
			// cache entry.
			position_name = String.valueOf(position) + "_content";
			 bmp = GubaContentCacheHandler.getInstance().getFromCache(position_name);

			String contentimage_url = "";

			if ("".equals(mstock_guba.list.get(position).photo)) {
				holder.contentImage.setVisibility(View.GONE);
			} else {
				if (bmp == null) {
					contentimage_url= mstock_guba.list.get(position).photo;
					holder.contentImage.setTag(position_name);
					new DownloadContentpicture(contentimage_url, holder.contentImage, position_name).execute(new URL[] {});
				} else {
					holder.contentImage.setImageBitmap(bmp);
				}
			}

			holder.contentImage.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.VISIBLE);
			// A position of 2 or more means the next reuse of this row removes nothing from
			// firstLayout or secondLayout.
			holder.viewType = position;

			holder.firstLayout.invalidate();
			holder.thirdColumn.invalidate();

			return view;
		}

		/**
		 * Stores the reference only and does not call notifyDataSetChanged, so it must be called
		 * before setAdapter, or the list has to be notified afterwards.
		 */
		public void setContent(Guba_content guba_stock) {
			mstock_guba = guba_stock;
		}

		/**
		 * Builds a new pinned-row view on each call from list index 1, showing its author_name as
		 * the title and its publish_date as the date under the fixed ONTOP label. The list needs
		 * at least two entries, or get(1) throws.
		 */
		private View newSecondItem() {
			View view = activity.getLayoutInflater().inflate(R.layout.guba_hot_topic_ontop, null, false);
			TextView text_top_tab = (TextView) view.findViewById(R.id.text_top_tab);
			text_top_tab.setText(ONTOP);
			int top_tab_text = (int) UICalculator.getRatioWidth(activity,SETTING_TEXTSIZE);
			text_top_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, top_tab_text);

			TextView text_top_title = (TextView) view.findViewById(R.id.text_top_title);
			text_top_title.setText(mstock_guba.list.get(1).author_name);

			int top_textSize = (int) UICalculator.getRatioWidth(activity, PAGE_TEXTSIZE);
			text_top_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, top_textSize);

			TextView text_top_date = (TextView) view.findViewById(R.id.text_top_date);
			text_top_date.setText(mstock_guba.list.get(1).publish_date);
			int top_date_textSize = (int) UICalculator.getRatioWidth(activity, SETTING_TEXTSIZE);
			text_top_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, top_date_textSize);
			return view;
		}

		/**
		 * Builds a new header view on each call. Its avatar comes from mGuba.photo, cached under
		 * 0_bar, and its name and counts come from list index 1, so the list needs at least two
		 * entries.
		 */
		private View newFirstItem() {
			View view = activity.getLayoutInflater().inflate(R.layout.guba_hot_topic_title, null, false);
			// The row height reuses RIGHT_UP_TAB_WIDTH, the same scaled value that is later set as
			// the width of the follow label.
			int title_height = (int) UICalculator.getRatioWidth(activity, RIGHT_UP_TAB_WIDTH);
			LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, title_height);
			view.setLayoutParams(title_params);

			//吧大大頭貼
			ImageView title_pic = (ImageView) view.findViewById(R.id.img_title_pic);
			int user_picture_size = (int) UICalculator.getRatioWidth(activity, USER_PICTURE);
			title_pic.getLayoutParams().height = user_picture_size;
			title_pic.getLayoutParams().width = user_picture_size;
			String position = String.valueOf(0) + "_bar";
			Bitmap bmp = GubaContentCacheHandler.getInstance().getFromCache(position);


			if ("".equals(mstock_guba.photo)) {
				title_pic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
			} else {
				if (bmp == null) {
					String picture_url = mstock_guba.photo;
					title_pic.setTag(position);
					new DownloadContentpicture(picture_url, title_pic, position).execute(new URL[] {});
				} else {
					title_pic.setImageBitmap(bmp);
				}
			}

			//吧名子
			TextView text_bar_name = (TextView) view.findViewById(R.id.text_bar_name);
			text_bar_name.setText(mstock_guba.list.get(1).author_name);

			int title_textSize = (int) UICalculator.getRatioWidth(activity, TITLE_NAME_TEXTSIZE);
			text_bar_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_textSize);


			//加入關注
			TextView text_add_attention = (TextView) view.findViewById(R.id.text_add_attention);
			text_add_attention.setText(ADD_ATTENTION);

			int attention_textSize = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
			text_add_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, attention_textSize);

			int attention_height = (int) UICalculator.getRatioWidth(activity, RIGHT_UP_TAB_HEIGHT);
			text_add_attention.getLayoutParams().height = attention_height;
			int attention_width = (int) UICalculator.getRatioWidth(activity, RIGHT_UP_TAB_WIDTH);
			text_add_attention.getLayoutParams().width = attention_width;

			TextView text_fans_number = (TextView) view.findViewById(R.id.text_fans_number);
			text_fans_number.setText("粉絲 " + mstock_guba.list.get(1).lauds);

			int fans_textSize = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
			text_fans_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, fans_textSize);

			TextView text_discuss_number = (TextView) view.findViewById(R.id.text_discuss_number);
			text_discuss_number.setText("帖子 " + mstock_guba.list.get(1).lauds);

			int discuss_textSize = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
			text_discuss_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, discuss_textSize);

			return view;
		}
	}

	// 把圖片加入cache
	public static class GubaContentCacheHandler {

		/**
		 * Created on the first call to getInstance; because it is static, its cache outlives any
		 * one fragment, and entries stay until they are evicted.
		 */
		private static GubaContentCacheHandler instance = null;
		private LruCache<String, Bitmap> cache = null;

		private GubaContentCacheHandler() {

			// The budget is measured in KiB, and each bitmap counts its byte size in KiB toward
			// the limit. For example, a 256 MiB heap gives 262144 KiB / 4 = 65536.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = maxMemory / 4;
			cache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Sizes are whole KiB rounded down, so a bitmap under 1024 bytes counts as 0.
					// For example, a 100x100 ARGB_8888 bitmap is 40000 bytes and counts as 39.
					return bitmap.getByteCount() / 1024;
				}
			};

		}

		/**
		 * Creates the instance on first use; the callers shown here, getView and onPostExecute,
		 * both run on the main thread.
		 */
		public static GubaContentCacheHandler getInstance() {
			if (instance == null) {
				instance = new GubaContentCacheHandler();
			}

			return instance;
		}

		/**
		 * A key that is already present keeps its bitmap, so the first picture stored for a key
		 * stays until it is evicted.
		 */
		public void addToCache(String key, Bitmap bitmap) {
			// LruCache rejects null values, and a failed download leaves the bitmap null
			if (bitmap != null && getFromCache(key) == null) {
				cache.put(key, bitmap);
			}
		}

		/**
		 * Returns null for a missing key; a hit also marks the entry as recently used, which
		 * delays its eviction.
		 */
		public Bitmap getFromCache(String key) {
			return cache.get(key);
		}
	}
}
