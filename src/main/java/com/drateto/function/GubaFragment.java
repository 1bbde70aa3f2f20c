/*
 * Shows a stock discussion board with three switchable lists: all posts, hot posts and user
 * entries. Tab clicks, post, like and login actions become function events or background HTTP
 * posts. onCreateView builds the action bar and lists, seeds them with placeholder data from
 * initdata, then starts a worker thread. That thread's request callback parses the reply into
 * mGuba and asks the handler to rebind the adapters. Liking reads a newline-separated credential
 * string from shared preferences, and a reply mentioning a token triggers a login that stores a
 * fresh token and retries the like. Avatars download through an AsyncTask into a shared LRU bitmap
 * cache.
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
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.telegram.parser.GubaParser;
import com.drateto.variable.object.GubaHotTopic;
import com.drateto.variable.object.GubaStockDetial;
import com.drateto.variable.object.GubaStockDetialList;
import com.drateto.variable.object.Guba_hot_user;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GubaFragment extends BaseFragment {
    private final String TAG = "GubaFragment";
    /**
     * Preference key for the credential string. Its lines, split on "\n", are sent as mp (index 0)
     * and pw (index 1) at login, and index 2 is sent as the token header. An empty value is
     * treated as not logged in by every click handler.
     */
    private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token";
    private final int TITLE_TAB_SIZE = 16;
    private final int BUTTOM_HEIGHT = 40;
    private final int BUTTOM_SIZE = 14;
    private final boolean DEBUG = false;
    private ListView listView_all, listView_hot, listView_friend;
    private ItemTypeAdapter adpter_all, adpter_hot;
    private friendAdapter adpter_friend;
    private View layout_2;
    private GubaStockDetialList mGuba, mGuba_hot;
    private Guba_hot_user mGuba_friend;
    private STKItem currentItem;
    private TextView text_all, text_hot, text_stock_friend;
    private String detailMenuName = "DETAIL_MENU";
    private String code = "2330", name = "台積電";
    private String[] tabMenuName, tabMenuCode;
    /**
     * mTab is the visible tab: 0 is all, 1 is hot, 2 is the user list. SelPostioton holds the row
     * of a pending like, with -1 meaning none. mPage is the page number sent with the content
     * request and stays 0 in this class.
     */
    private int mTab = 0, SelPostioton = -1, mPage = 0;
    /**
     * Only UPDATE_UI has a case in the handler, so any other code reaching it falls to default and
     * does nothing.
     */
    private final int UPDATE_UI = 0, CHANGE_TO_POST = 1, SEND_GOOD = 2, STOCK_ALL = 3, STOCK_HOT = 4, STOCK_FRIEND = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Property sets are loaded before the arguments are read, because onCreateView reads
        // messageProperties for the back button label.
        this.messageProperties = CommonUtility.getMessageProperties(this.activity);
        this.configProperties = CommonUtility.getConfigProperties(this.activity);
        // Each argument replaces its default only when the bundle exists and holds a non-null
        // string for that key, so a missing name still keeps the default name.
        if ((this.arguments != null) && (this.arguments.getString("code") != null)) {
            this.code = this.arguments.getString("code");
        }
        if ((this.arguments != null) && (this.arguments.getString("name") != null)) {
            this.name = this.arguments.getString("name");
        }
    }

    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment. That lets the HTTP callback, reached from the content worker thread, hand
     * adapter updates back to that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    // Both the all and hot adapters are pointed at the newly parsed mGuba, so
                    // after a fetch the two lists show the same rows.
                    adpter_all.setContent(mGuba);
                    adpter_all.notifyDataSetChanged();
                    adpter_hot.setContent(mGuba);
                    adpter_hot.notifyDataSetChanged();
                    // The user list is rebound only while tab 2 is showing. Otherwise its adapter
                    // keeps the list set in onCreateView.
                    if (mTab == 2) {
                        adpter_friend.setContent(mGuba_friend);
                        adpter_friend.notifyDataSetChanged();
                    }
                    break;
                default:

                    break;
            }
        }
    };

    // Picks the most specific setting key that exists for the stock, falling back to the plain key
    private String loadSettingValuesName(STKItem stkItem, String settingName) {
        // Keys are tried from most to least specific. For code "2330" and settingName "X" the
        // order is "2330_X", then marketType+type+"_X", then "_"+type+"_X", then marketType+"_X",
        // and finally "X" itself.
        if (hasSetting(stkItem.code + "_" + settingName)) {
            return stkItem.code + "_" + settingName;
        }
        if (hasSetting(stkItem.marketType + stkItem.type + "_" + settingName)) {
            return stkItem.marketType + stkItem.type + "_" + settingName;
        }
        if (hasSetting("_" + stkItem.type + "_" + settingName)) {
            return "_" + stkItem.type + "_" + settingName;
        }
        if (hasSetting(stkItem.marketType + "_" + settingName)) {
            return stkItem.marketType + "_" + settingName;
        }
        return settingName;
    }

    /**
     * Renders post rows from the theme list of a GubaStockDetialList. One instance backs the all
     * list and another backs the hot list.
     */
    private class ItemTypeAdapter extends BaseAdapter {
        private GubaStockDetialList mstock_guba;
        /**
         * Base sizes are passed through UICalculator.getRatioWidth when a row is bound. The
         * results are applied as raw pixels.
         */
        private final int USER_PICTURE = 30, TITLE_NAME_TEXTSIZE = 14, CONTENT_TEXTSIZE = 12,
        SRC_TEXTSIZE = 10,CONTENT_PIC = 30,START_HEIGHT = 10,BUTTON_HEIGH = 25;
        private int[] startID = {R.id.start1, R.id.start2, R.id.start3, R.id.start4, R.id.start5};

        @Override
        public int getCount() {
            // A null content object gives zero rows, so the ListView can be given this adapter
            // before any data is set.
            return mstock_guba == null ? 0 : mstock_guba.theme.size();
        }

        @Override
        public Object getItem(int position) {
            // Assumes setContent has been called. With null content this would throw, but getCount
            // returns 0 then, so the list never asks for a row.
            return mstock_guba.theme.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TypeViewHolder typeViewHolder;
            int viewHeightCal, viewContentpicCal, viewTitleNameCal, viewContentCal, viewStarwarsCal
            ,viewButtonHeighCal;
            // The first time a row is built, its views are looked up once and kept in a holder
            // stored as the view's tag. Recycled rows take the holder back from the tag instead of
            // searching again.
            if (convertView == null) {
                typeViewHolder = new TypeViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.fragment_stock_guba_list, parent, false);
                //點進去    第一部分
                typeViewHolder.clickLayout = (LinearLayout)convertView.findViewById(R.id.click_layout);
                //頭像
                typeViewHolder.titleImage = (ImageView)convertView.findViewById(R.id.title_image);
                //頭像名字
                typeViewHolder.titleName = (TextView)convertView.findViewById(R.id.title_name);
                //發文日期
                typeViewHolder.titleDate = (TextView)convertView.findViewById(R.id.title_date);
                //發文來源
                typeViewHolder.titleSource = (TextView)convertView.findViewById(R.id.title_source);
                //第二部分
                //主題時間
                typeViewHolder.secLayout = (LinearLayout)convertView.findViewById(R.id.sec_layout);
                //主題星星
                typeViewHolder.titleType = (TextView)convertView.findViewById(R.id.title_type);
                //發文時間
                typeViewHolder.titleUpdate = (TextView)convertView.findViewById(R.id.title_update);
                //發文文字
                typeViewHolder.contentText = (TextView)convertView.findViewById(R.id.guba_content);
                //發文圖片
                typeViewHolder.contentImage = (ImageView)convertView.findViewById(R.id.content_image);
                typeViewHolder.contentTitle = (TextView)convertView.findViewById(R.id.guba_content_title);
                typeViewHolder.btnShare = (TextView)convertView.findViewById(R.id.btn_share);
                typeViewHolder.btnGood = (TextView)convertView.findViewById(R.id.btn_good);
                typeViewHolder.btnRead = (TextView)convertView.findViewById(R.id.btn_read);
                typeViewHolder.btnReviews = (TextView)convertView.findViewById(R.id.btn_reviews);
                convertView.setTag(typeViewHolder);
            } else {
                typeViewHolder = (TypeViewHolder) convertView.getTag();
            }
            // Sizes are recomputed on every bind. They are set with COMPLEX_UNIT_PX so setTextSize
            // does not scale the computed pixel values again.
            viewHeightCal = (int) UICalculator.getRatioWidth(activity, USER_PICTURE);
            viewTitleNameCal = (int) UICalculator.getRatioWidth(activity, TITLE_NAME_TEXTSIZE);
            viewContentpicCal = (int) UICalculator.getRatioWidth(activity, CONTENT_PIC);
            viewStarwarsCal = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
            viewContentCal = (int) UICalculator.getRatioWidth(activity, CONTENT_TEXTSIZE);
            UICalculator.getRatioWidth(activity, START_HEIGHT);
            viewButtonHeighCal = (int) UICalculator.getRatioWidth(activity, BUTTON_HEIGH);

            typeViewHolder.titleImage.getLayoutParams().height = viewHeightCal;
            typeViewHolder.titleImage.getLayoutParams().width = viewHeightCal;
            typeViewHolder.titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewTitleNameCal);
            typeViewHolder.titleSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewStarwarsCal);
            typeViewHolder.titleType.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewStarwarsCal);
            typeViewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContentCal);
            typeViewHolder.contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContentCal);

            typeViewHolder.titleDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewStarwarsCal);
            typeViewHolder.titleUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewStarwarsCal);

            typeViewHolder.contentImage.getLayoutParams().height = viewContentpicCal;
            typeViewHolder.contentImage.getLayoutParams().width = viewContentpicCal;

            typeViewHolder.btnShare.getLayoutParams().width = viewButtonHeighCal;
            typeViewHolder.btnShare.getLayoutParams().height = viewButtonHeighCal;
            typeViewHolder.btnRead.getLayoutParams().width = viewButtonHeighCal;
            typeViewHolder.btnRead.getLayoutParams().height = viewButtonHeighCal;
            typeViewHolder.btnGood.getLayoutParams().width = viewButtonHeighCal;
            typeViewHolder.btnGood.getLayoutParams().height = viewButtonHeighCal;
            typeViewHolder.btnReviews.getLayoutParams().width = viewButtonHeighCal;
            typeViewHolder.btnReviews.getLayoutParams().height = viewButtonHeighCal;

            // The avatar, the second section, the plain content text and the share button are
            // hidden. The post title is shown only through contentTitle.
            typeViewHolder.titleImage.setVisibility(View.GONE);
            typeViewHolder.titleName.setText(((GubaStockDetial) getItem(position)).author_name);
            typeViewHolder.titleDate.setText(((GubaStockDetial) getItem(position)).publish_date);
            // secLayout is looked up again from the row here, although the holder already holds it
            // from inflation.
            typeViewHolder.secLayout = (LinearLayout) convertView.findViewById(R.id.sec_layout);
            typeViewHolder.secLayout.setVisibility(View.GONE);
            typeViewHolder.titleUpdate.setText(((GubaStockDetial) getItem(position)).last_update);
            typeViewHolder.contentText.setText(((GubaStockDetial) getItem(position)).title);
            typeViewHolder.contentText.setVisibility(View.GONE);
            typeViewHolder.contentTitle.setText(((GubaStockDetial) getItem(position)).title);
            typeViewHolder.btnShare.setVisibility(View.GONE);
            // The leading space of the label is covered by an ImageSpan over index 0 to 1, so the
            // icon takes its place. Bounds are set to the drawable's intrinsic size so the span
            // has a size to measure.
            SpannableString Gooditem = new SpannableString(" 讚");
            Drawable dArrowLeft = getResources().getDrawable(R.drawable.goods);
            dArrowLeft.setBounds(0, 0, dArrowLeft.getIntrinsicWidth(), dArrowLeft.getIntrinsicHeight());
            ImageSpan it1 = new ImageSpan(dArrowLeft, ImageSpan.ALIGN_BASELINE);
            Gooditem.setSpan(it1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            typeViewHolder.btnGood.setText(Gooditem);
            // The row position travels in the view tag because the click listener gets only the
            // view.
            typeViewHolder.btnGood.setTag(position);
            // "0" gives a white background and "1" a yellow one. Any other value leaves whatever
            // background the recycled view already had.
            if ("0".equals(((GubaStockDetial) getItem(position)).isClickedLaud)) {
                typeViewHolder.btnGood.setBackgroundColor(0xffffffff);
            } else if ("1".equals(((GubaStockDetial) getItem(position)).isClickedLaud)) {
                typeViewHolder.btnGood.setBackgroundColor(0xffffff00);
            }

            // If replies is "0" the label is the fixed word. Otherwise it is a space plus the
            // count, so "20" becomes " 20". The space at index 0 is then covered by the discuss
            // icon.
            String btnitems = ((GubaStockDetial) getItem(position)).replies.equals("0") ? " 評論" : " " + ((GubaStockDetial) getItem(position)).replies;
            SpannableString GubaBtnitem = new SpannableString(btnitems);
            Drawable dDiscuss = getResources().getDrawable(R.drawable.guba_discuss);
            dDiscuss.setBounds(0, 0, dDiscuss.getIntrinsicWidth(), dDiscuss.getIntrinsicHeight());
            ImageSpan it2 = new ImageSpan(dDiscuss, ImageSpan.ALIGN_BASELINE);
            GubaBtnitem.setSpan(it2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            typeViewHolder.btnReviews.setText(GubaBtnitem);

            // The red span starts at index 2, just after the two-character prefix, so only the
            // count is red. With views "50" the text is four characters long and the span covers
            // indices 2 to 4.
            String read = "閱讀" + ((GubaStockDetial) getItem(position)).views;
            SpannableStringBuilder style = new SpannableStringBuilder(read);
            style.setSpan(new ForegroundColorSpan(Color.RED), 2, read.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            typeViewHolder.btnRead.setText(style);

            typeViewHolder.btnRead.setTag(position);

            typeViewHolder.clickLayout.setTag(position);
            typeViewHolder.btnReviews.setTag(position);
            typeViewHolder.btnShare.setTag(position);

            // The header area, content text, read button and reviews button all send a Gubacontent
            // event. It carries the fragment's stock code, prefixed with "stock_", and its name
            // with a suffix. The row's own data is not part of the event.
            typeViewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //點進去
                    Bundle param = new Bundle();
                    param.putString("FunctionType", "EventManager");
                    param.putString("FunctionEvent", "Gubacontent");
                    Bundle bundle_params = new Bundle();
                    bundle_params.putInt("selectItem", 0);
                    bundle_params.putString("code", "stock_" + code);
                    bundle_params.putString("name", name + "吧");
                    param.putBundle("Config", bundle_params);
                    functionEventHandler.doFunctionEvent(param);
                }
            });

            typeViewHolder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //點進去
                    Bundle param = new Bundle();
                    param.putString("FunctionType", "EventManager");
                    param.putString("FunctionEvent", "Gubacontent");
                    Bundle bundle_params = new Bundle();
                    bundle_params.putInt("selectItem", 0);
                    bundle_params.putString("code", "stock_" + code);
                    bundle_params.putString("name", name + "吧");
                    param.putBundle("Config", bundle_params);
                    functionEventHandler.doFunctionEvent(param);
                }
            });

            typeViewHolder.btnReviews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //點進去
                    Bundle param = new Bundle();
                    param.putString("FunctionType", "EventManager");
                    param.putString("FunctionEvent", "Gubacontent");
                    Bundle bundle_params = new Bundle();
                    // The reviews button differs from the other three only by passing selectItem 2
                    // instead of 0.
                    bundle_params.putInt("selectItem", 2);
                    bundle_params.putString("code", "stock_" + code);
                    bundle_params.putString("name", name + "吧");
                    param.putBundle("Config", bundle_params);
                    functionEventHandler.doFunctionEvent(param);
                }
            });

            typeViewHolder.btnRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //點進去到內文
                    Bundle param = new Bundle();
                    param.putString("FunctionType", "EventManager");
                    param.putString("FunctionEvent", "Gubacontent");
                    Bundle bundle_params = new Bundle();
                    bundle_params.putInt("selectItem", 0);
                    bundle_params.putString("code", "stock_" + code);
                    bundle_params.putString("name", name + "吧");
                    param.putBundle("Config", bundle_params);
                    functionEventHandler.doFunctionEvent(param);
                }
            });

            // A like with no stored credentials shows the login prompt. Otherwise it records the
            // tapped row in SelPostioton and starts telGoodTask on a new thread.
            typeViewHolder.btnGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //點讚
                    SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                    sharePreferenceManager.loadPreference();
                    String id_pw_token = sharePreferenceManager.getString(SHAREPERFERENCES_NPT, "");
                    if("".equals(id_pw_token)){
                        getAlertDialog("小提醒","您必須先登錄才能進此操作，請問您是否要進行登入？").show();
                    }else {
                        Thread t = new Thread(telGoodTask);
                        TextView myButton = (TextView) v; // tag comes as an object, so we need to cast in into TextView first
                        // SelPostioton is written before the thread starts, so the worker thread
                        // sees the tapped row. good_callback resets it to -1.
                        SelPostioton = (int) myButton.getTag();
                        t.start();
                    }
                }
            });
            return convertView;
        }

        /**
         * Setting content does not refresh the list. Callers follow it with notifyDataSetChanged,
         * as the handler does.
         */
        public void setContent(GubaStockDetialList mstock_guba) {
            this.mstock_guba = mstock_guba;
        }

    }

    /**
     * Holds a row's looked-up child views so rebinding a recycled row skips findViewById.
     */
    private class TypeViewHolder {
        LinearLayout clickLayout, secLayout;
        ImageView titleImage,contentImage;
        TextView titleName,contentText,contentTitle;
        TextView titleDate,titleType,
        titleSource,
        titleUpdate,
        btnShare,btnGood,btnRead,btnReviews;
    }

    /**
     * Builds placeholder content so the lists have rows before the network reply arrives.
     * mGuba_hot is the same object as mGuba, not a copy.
     */
    private void initdata(){
        mGuba = new GubaStockDetialList();
        mGuba.theme = new ArrayList<GubaStockDetial>();
        mGuba.code = "guba test";
        mGuba.message = "guba msg test";
        GubaStockDetial theme = new GubaStockDetial();
        // A single GubaStockDetial is created before the loop and added 20 times, so all 20 rows
        // refer to one instance.
        for(int i = 0 ; i < 20 ; i++) {
            theme.isClickedLaud = "1";
            theme.views = "50";
            theme.replies = "20";
            theme.title = "小明好帥";
            theme.last_update = "更新  今天 08：25";
            theme.publish_date = "發表  11-03";
            theme.author_name = "xiaoming";
            mGuba.theme.add(theme);
        }
        mGuba_hot = mGuba;
        mGuba_friend = new Guba_hot_user();
        mGuba_friend.code = "test10";
        mGuba_friend.item =  new ArrayList<GubaHotTopic>();
        // Unlike the post loop, this one creates a new GubaHotTopic on each of its 50 passes.
        for(int i = 0 ; i < 50 ; i++) {
            GubaHotTopic item = new GubaHotTopic();
            item.guba_name = "xiaoming";
            item.user_concern = "50";
            item.user_discuss = "100";
            item.user_fans = "5000";
            item.user_image = "https://www.creativefreedom.co.uk/wp-content/uploads/2013/03/00-android-4-0_icons.png";
            mGuba_friend.item.add(item);
        }
    }

    /**
     * Renders the user-list rows from the item list of a Guba_hot_user. It includes avatar loading
     * through GubaCacheHandler and Downloadpicture.
     */
    private class friendAdapter extends BaseAdapter {
        private Guba_hot_user mguba_friend;
        private final int USER_PICTURE = 30, TITLE_NAME_TEXTSIZE = 14,
        SRC_TEXTSIZE = 10;

        @Override
        public int getCount() {
            // As with the post adapter, null content means zero rows.
            return mguba_friend == null ? 0 : mguba_friend.item.size();
        }

        @Override
        public Object getItem(int position) {
            return mguba_friend.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            gubafriendHolder gubafriendHolder;
            int viewContentpicCal, viewTitleNameCal, viewStarwarsCal;
            if (convertView == null) {
                gubafriendHolder = new gubafriendHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.listview_guba_friend_item, parent, false);
                //頭像
                gubafriendHolder.userIcon = (ImageView)convertView.findViewById(R.id.user_icon_image);
                //風格名稱
                gubafriendHolder.friendName = (TextView)convertView.findViewById(R.id.text_friend_name);
                //風格內容
                gubafriendHolder.friendContent = (TextView)convertView.findViewById(R.id.text_friend_content);
                convertView.setTag(gubafriendHolder);
            } else {
                gubafriendHolder = (gubafriendHolder) convertView.getTag();
            }
            // Whatever the local names, the avatar edge comes from USER_PICTURE, the name text
            // size from TITLE_NAME_TEXTSIZE and the detail text size from SRC_TEXTSIZE.
            viewTitleNameCal = (int) UICalculator.getRatioWidth(activity, USER_PICTURE);
            viewContentpicCal = (int) UICalculator.getRatioWidth(activity, TITLE_NAME_TEXTSIZE);
            viewStarwarsCal = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
            gubafriendHolder.userIcon.getLayoutParams().height = viewTitleNameCal;
            gubafriendHolder.userIcon.getLayoutParams().width = viewTitleNameCal;
            gubafriendHolder.friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContentpicCal);
            gubafriendHolder.friendContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewStarwarsCal);
            // The cache key depends only on the row position, so row 3 uses "3_friend". Any row at
            // that position reuses the bitmap cached under that key, whatever its URL.
            String key = String.valueOf(position)+"_friend";
            Bitmap bm = GubaCacheHandler.getInstance().getFromCache(key);
            // The key is put on the ImageView before any download starts. Downloadpicture compares
            // it later to tell whether the view still shows this row.
            gubafriendHolder.userIcon.setTag(key);
            // An empty image URL shows the bundled default head drawable and starts no download.
            if ("".equals(((GubaHotTopic) getItem(position)).user_image)) {
                gubafriendHolder.userIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
            } else {
                // On a cache miss a download task is started and the view keeps its current image
                // until the task finishes. On a hit the cached bitmap is shown at once.
                if (bm == null) {
                    String icon_url = ((GubaHotTopic) getItem(position)).user_image;
                    new Downloadpicture(icon_url, gubafriendHolder.userIcon, key).execute();
                } else {
                    gubafriendHolder.userIcon.setImageBitmap(bm);
                }
            }

            gubafriendHolder.friendName.setText(((GubaHotTopic) getItem(position)).guba_name);
            String user_concern = ((GubaHotTopic) getItem(position)).user_concern;
            String user_discuss = ((GubaHotTopic) getItem(position)).user_discuss;
            String user_fans = ((GubaHotTopic) getItem(position)).user_fans;
            // Each count that is neither empty nor "0" adds a segment. With discuss "100", fans
            // "5000" and concern "50", all three appear, with " , " after the first two. If
            // concern is "0", the text ends with the trailing " , " from the fans segment.
            String content = "";
            if (!"".equals(user_discuss) && !"0".equals(user_discuss)) {
                content += "討論 " + user_discuss + "條 , ";
            }
            if (!"".equals(user_fans) && !"0".equals(user_fans)) {
                content += "粉絲 " + user_fans + "個 , ";
            }
            if (!"".equals(user_concern) && !"0".equals(user_concern)) {
                content += "關注 " + user_concern + "人";
            }
            gubafriendHolder.friendContent.setText(content);
            return convertView;
        }

        public void setContent(Guba_hot_user mguba_friend) {
            this.mguba_friend = mguba_friend;
        }

    }

    private class gubafriendHolder {
        ImageView userIcon;
        TextView friendName, friendContent;
    }

    /**
     * Process-wide bitmap cache shared through a static instance. Because it is static it outlives
     * any one fragment.
     */
    public static class GubaCacheHandler{
        private static GubaCacheHandler instance;
        private LruCache<String ,Bitmap> cache;
        private GubaCacheHandler(){
            // Sizes are kept in kilobytes. With a 256 MB heap limit, maxMemory is 262144 KB and
            // the cache gets a quarter, 65536 KB. Any result under 1024 KB is raised to 1024.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 4;
            if(cacheSize < 1024){
                cacheSize = 1024;
            }
            cache = new LruCache<String ,Bitmap>(cacheSize){
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Each bitmap is weighed in KB so it matches the capacity unit. A 100x100
                    // ARGB_8888 bitmap is 40000 bytes, which counts as 39.
                    return value.getByteCount() / 1024;
                }
            };
        }
        /**
         * The instance is created on the first call. In this class that call comes from getView
         * and onPostExecute, both on the main thread.
         */
        public static GubaCacheHandler getInstance(){
            if(instance == null){
                instance = new GubaCacheHandler();
            }
            return instance;
        }
        public void addToCache(String key ,Bitmap bitmap){
            // Only the first bitmap stored under a key is kept, and later adds for a key already
            // present are ignored. The get also marks the entry as recently used.
            if(getFromCache(key) == null){
                cache.put(key, bitmap);
            }
        }
        public Bitmap getFromCache(String key){
            return cache.get(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View custom = inflater.inflate(R.layout.actionbar_normal, container, false);
        // This second inflation replaces the first, so the v3 action bar layout is the one that
        // gets used.
        custom = inflater.inflate(R.layout.actionbar_normal_v3, container, false);

        // Action bar children are found by tag rather than id. The right button is hidden.
        Button back = (Button) custom.findViewWithTag("BtnLeft");
        back.setText(this.messageProperties.getProperty("BACK", ""));
        View btnRight = custom.findViewWithTag("BtnRight");
        btnRight.setVisibility(View.GONE);

        TextView text = (TextView) custom.findViewWithTag("Text");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back pops the fragment back stack instead of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
        text.setTextColor(Color.WHITE);
        text.setText("自選股吧");

        // setup action bar
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(custom);
        // The body is inflated with no parent because it is returned from onCreateView for the
        // framework to attach.
        layout_2 = inflater.inflate(R.layout.fragment_stock_guba, null);
        listView_all = (ListView)layout_2.findViewById(R.id.listview_all);
        // initdata must run before the adapters are created, or they would start with null
        // content. The adapters then show placeholders until the fetch replaces mGuba.
        initdata();
        adpter_all = new ItemTypeAdapter();
        adpter_all.setContent(mGuba);
        View pageView = inflater.inflate(R.layout.fragment_stock_guba_footer ,
                null, false);
        // The footer click only writes a log line and loads no further page.
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //點擊加載更多與分頁
                Log.d(TAG," 點擊加載更多，但是還沒做");
            }
        });
        // The footer is added before setAdapter, which older platform versions require for header
        // and footer views.
        listView_all.addFooterView(pageView);
        listView_all.setAdapter(adpter_all);
        listView_all.setDividerHeight(20);

        // The hot list is set up like the all list but starts hidden, because tab 0 is shown
        // first.
        listView_hot = (ListView)layout_2.findViewById(R.id.listview_hot);
        adpter_hot = new ItemTypeAdapter();
        adpter_hot.setContent(mGuba);
        View pageView_hot = inflater.inflate(R.layout.fragment_stock_guba_footer ,
                null, false);
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //點擊加載更多與分頁
                Log.d(TAG," 點擊加載更多，但是還沒做");
            }
        });
        listView_hot.addFooterView(pageView_hot);
        listView_hot.setAdapter(adpter_hot);
        listView_hot.setDividerHeight(20);
        listView_hot.setVisibility(View.GONE);

        // The user list shows the 50 placeholder entries from initdata and starts hidden.
        listView_friend = (ListView)layout_2.findViewById(R.id.listview_friend);
        adpter_friend = new friendAdapter();
        adpter_friend.setContent(mGuba_friend);
        View pageView_friend = inflater.inflate(R.layout.fragment_stock_guba_footer ,
                null, false);
        pageView_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //點擊加載更多與分頁
                    Log.d(TAG," 點擊加載更多，但是還沒做");
            }
        });
        listView_friend.setAdapter(adpter_friend);
        listView_friend.setDividerHeight(20);
        listView_friend.setVisibility(View.GONE);

        // All three tab labels share one scaled pixel size.
        int viewText = (int) UICalculator.getRatioWidth(activity, TITLE_TAB_SIZE);
        text_all = (TextView)layout_2.findViewById(R.id.text_all);
        text_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewText);

        // Clicking a tab that is already selected does nothing. Otherwise the tab is marked grey
        // with white text, the other two go black with grey text, and only its list is made
        // visible.
        text_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTab != 0) {
                    mTab = 0;
                    ((TextView) v).setBackgroundColor(0xFF888888);
                    ((TextView) v).setTextColor(Color.WHITE);
                    text_hot.setBackgroundColor(0xFF000000);
                    text_hot.setTextColor(0xFF888888);
                    text_stock_friend.setBackgroundColor(0xFF000000);
                    text_stock_friend.setTextColor(0xFF888888);
                    listView_all.setVisibility(View.VISIBLE);
                    listView_hot.setVisibility(View.GONE);
                    listView_friend.setVisibility(View.GONE);
                }
            }
        });

        text_hot = (TextView)layout_2.findViewById(R.id.text_hot);
        text_hot.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewText);
        text_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTab != 1) {
                    mTab = 1;
                    ((TextView) v).setBackgroundColor(0xFF888888);
                    ((TextView) v).setTextColor(Color.WHITE);
                    text_all.setBackgroundColor(0xFF000000);
                    text_all.setTextColor(0xFF888888);
                    text_stock_friend.setBackgroundColor(0xFF000000);
                    text_stock_friend.setTextColor(0xFF888888);
                    listView_all.setVisibility(View.GONE);
                    listView_hot.setVisibility(View.VISIBLE);
                    listView_friend.setVisibility(View.GONE);
                }
            }
        });

        text_stock_friend = (TextView)layout_2.findViewById(R.id.text_stock_friend);
        text_stock_friend.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewText);
        text_stock_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTab != 2) {
                    mTab = 2;
                    ((TextView) v).setBackgroundColor(0xFF888888);
                    ((TextView) v).setTextColor(Color.WHITE);
                    text_hot.setBackgroundColor(0xFF000000);
                    text_hot.setTextColor(0xFF888888);
                    text_all.setBackgroundColor(0xFF000000);
                    text_all.setTextColor(0xFF888888);
                    listView_all.setVisibility(View.GONE);
                    listView_hot.setVisibility(View.GONE);
                    listView_friend.setVisibility(View.VISIBLE);
                }
            }
        });

        // The bottom post bar height and its two labels are scaled the same way as the row sizes.
        LinearLayout postLayout = (LinearLayout)layout_2.findViewById(R.id.post_layout);
        int layoutHeight = (int) UICalculator.getRatioWidth(activity, BUTTOM_HEIGHT);
        postLayout.getLayoutParams().height = layoutHeight;
        TextView text_trans = (TextView) layout_2.findViewById(R.id.text_trans);
        TextView text_port = (TextView) layout_2.findViewById(R.id.text_port);
        int textHeight = (int) UICalculator.getRatioWidth(activity, BUTTOM_SIZE);
        text_trans.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        text_port.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);

        // Posting needs stored credentials. Without them the login prompt is shown, and with them
        // a Gubapost event is sent with the stock code and name.
        postLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                sharePreferenceManager.loadPreference();
                String id_pw_token = sharePreferenceManager.getString(SHAREPERFERENCES_NPT, "");
                if("".equals(id_pw_token)){
                    getAlertDialog("小提醒","您必須先登錄才能進此操作，請問您是否要進行登入？").show();
                }else {
                    Bundle param = new Bundle();
                    param.putString("FunctionType", "EventManager");
                    param.putString("FunctionEvent", "Gubapost");
                    Bundle bundle_params = new Bundle();
                    bundle_params.putInt("selectItem", 0);
                    bundle_params.putString("code", "stock_" + code);
                    bundle_params.putString("name", name + "吧");
                    param.putBundle("Config", bundle_params);
                    functionEventHandler.doFunctionEvent(param);
                }
            }
        });

        InitGuba();
        // The content request runs on a new thread. Its reply reaches the UI only through
        // all_callback and the handler.
        Thread t = new Thread(telContentTask);
        t.start();
        return layout_2;
    }

    private void InitGuba() {

    }

    /**
     * Builds the login prompt. The positive button sends a Gubalogin event with an empty Config
     * bundle. The negative button has an empty listener, so pressing it just closes the dialog.
     */
    private AlertDialog getAlertDialog(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("馬上登入註冊", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                Bundle param = new Bundle();
                param.putString("FunctionType", "EventManager");
                param.putString("FunctionEvent", "Gubalogin");
                Bundle bundle_params = new Bundle();
                param.putBundle("Config", bundle_params);
                functionEventHandler.doFunctionEvent(param);
            }
        });
        builder.setNegativeButton("先不要好了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Wraps sendTelContent so it can be handed to a Thread.
     */
    final Runnable telContentTask = new Runnable() {
        @Override
        public void run(){
            sendTelContent();
        }
    };

    /**
     * The body sent is
     * {"action":"getGubaDetail","param":{"page":"0","guba_id":<code>,"has_quote":"n"}}. The page
     * is sent as a string, and the callback is all_callback.
     */
    private void sendTelContent() {
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/noLogin";
        params.header = new String[2][2];
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        params.header[1][0] = "device";
        params.header[1][1] = "phone";

        try {
            JSONObject totalObj = new JSONObject();
            totalObj.put("action", "getGubaDetail");

            JSONObject paramObj = new JSONObject();
            paramObj.put("page", String.valueOf(mPage));
            paramObj.put("guba_id", code);
            paramObj.put("has_quote","n");
            totalObj.put("param", paramObj);
            // The JSON text is turned into bytes with the platform default charset.
            params.b = String.valueOf(totalObj).getBytes();
            params.callback = all_callback;
            params.C2SDataType = 1;
            params.S2CDataType = 2;
            Log.d(TAG, " sendTelegram obj = " + totalObj.toString());
            DratetoHttpPost dratetoHttpPost = new DratetoHttpPost(params);
            dratetoHttpPost.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs sendTelgood. It is started from a like click and again after a successful login.
     */
    final Runnable telGoodTask = new Runnable() {
        @Override
        public void run(){
            sendTelgood();
        }
    };

    private void sendTelgood(){
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        String id_pw_token = sharePreferenceManager.getString(SHAREPERFERENCES_NPT, "");
        // The stored credential string is split on newlines, and index 2 is used as the token
        // header. The click handlers only check that the string is non-empty before this runs.
        String[] split = id_pw_token.split("\n");
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/theme";
        params.header = new String[2][2];
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        params.header[1][0] = "drateto-token";
        params.header[1][1] = split[2];
        try {
            JSONObject totalObj = new JSONObject();
            totalObj.put("action", "laud");

            JSONObject paramObj = new JSONObject();
            paramObj.put("theme_id", "10001");
            totalObj.put("param", paramObj);
            params.b = String.valueOf(totalObj).getBytes();
            // good_callback decides from the reply whether the like needs a fresh login first.
            params.callback = good_callback;
            params.C2SDataType = 1;
            params.S2CDataType = 2;
            Log.d(TAG, "tele good  params " + params.toString());
            DratetoHttpPost dratetoHttpPost = new DratetoHttpPost(params);
            dratetoHttpPost.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs sendTellogin. It is started only from good_callback when the server's message mentions
     * a token.
     */
    final Runnable telLoginTask = new Runnable() {
        @Override
        public void run(){
            sendTellogin();
        }
    };

    private void sendTellogin(){
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/user";
        params.header = new String[2][2];
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        params.header[1][0] = "device";
        params.header[1][1] = "phone";
        String id_pw_token = sharePreferenceManager.getString(SHAREPERFERENCES_NPT, "");
        String[] split = id_pw_token.split("\n");
        try {
            JSONObject totalObj = new JSONObject();
            totalObj.put("action", "login");

            JSONObject paramObj = new JSONObject();

            paramObj.put("mp", split[0]);
            paramObj.put("pw", split[1]);
            paramObj.put("code", "574895");

            totalObj.put("param", paramObj);
            params.b = String.valueOf(totalObj).getBytes();
            params.callback = login_callback;
            params.C2SDataType = 1;
            params.S2CDataType = 2;
            DratetoHttpPost dratetoHttpPost = new DratetoHttpPost(params);
            dratetoHttpPost.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty message in the login reply reopens the login screen. An empty one means success.
     */
    private IHttpCallback login_callback = new IHttpCallback() {
        @Override
        public void callback(HttpData httpData) {
            String msg = httpData.data;
            if(msg == null || "".equals(msg)){

            }else{
                Log.d(TAG , " login_callback  httpData.data " +httpData.data);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(httpData.data);
                    String message = obj.getString("message");
                    if(!"".equals(message)){//密碼錯誤
                        Bundle param = new Bundle();
                        param.putString("FunctionType", "EventManager");
                        param.putString("FunctionEvent", "Gubalogin");
                        Bundle bundle_params = new Bundle();
                        param.putBundle("Config", bundle_params);
                        functionEventHandler.doFunctionEvent(param);
                    }else{//存入token
                        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                        sharePreferenceManager.loadPreference();
                        String id_pw_token = sharePreferenceManager.getString(SHAREPERFERENCES_NPT, "");
                        String token = httpData.header[0][1];
                        String[] split = id_pw_token.split("\n");
                        sharePreferenceManager.putString(SHAREPERFERENCES_NPT, split[0]+"\n"+split[1]+"\n"+token);
                        // After the token is stored, the like request is sent again, which closes
                        // the like, re-login and retry loop.
                        Thread t = new Thread(telGoodTask);
                        t.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void exception(int message ,String response){
            Log.d(TAG, " exception" + " code " + message + " message " + response);
        }
    };

    /**
     * A null or empty reply is ignored.
     */
    private IHttpCallback good_callback = new IHttpCallback() {
        @Override
        public void callback(HttpData httpData) {
            String msg = httpData.data;
            if(msg == null || "".equals(msg)){

            }else {
                Log.d(TAG , " good_callback  httpData.data " +httpData.data);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(httpData.data);
                    String message = obj.getString("message");
                    // A non-empty message containing "token" starts a login on a new thread. Any
                    // other reply clears the pending row.
                    if(!"".equals(message)  && message.indexOf("token") >=0){
                        Thread t = new Thread(telLoginTask);
                        t.start();
                    }else{
                        SelPostioton = -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void exception(int message ,String response){
            Log.d(TAG, " exception" + " code " + message + " message " + response);
        }
    };

    /**
     * A null or empty reply leaves the current lists unchanged.
     */
    private IHttpCallback all_callback = new IHttpCallback() {
        @Override
        public void callback(HttpData httpData) {
            String msg = httpData.data;
            if(msg == null || "".equals(msg)){

            }else{
                Log.d(TAG, " callback  httpData.data " + httpData.data);
                // mGuba is replaced on the callback's thread. The adapters are rebound only when
                // the handler processes UPDATE_UI.
                mGuba = GubaParser.parserGubaStockContent(httpData.data);
                handler.sendEmptyMessage(UPDATE_UI);
            }
        }
        @Override
        public void exception(int message ,String response){
            Log.d(TAG, " exception" + " code " + message + " message " + response);
        }
    };

    /**
     * Loads one avatar in the background and shows it on the main thread. The row key it is given
     * serves as both the staleness check and the cache key.
     */
    private class Downloadpicture extends AsyncTask<URL, Integer, Long> {
        private ImageView mImageView;
        private Bitmap bitmap;
        private String mPosition;
        private String mUrl;

        public Downloadpicture(String url, ImageView imageview ,String position) {
            mUrl = url;
            mImageView = imageview;
            mPosition = position;
        }

        @Override
        protected Long doInBackground(URL... params) {
            HttpURLConnection urlcon = null;
            InputStream in = null;
            try {
                // The URL comes from the constructor, and the execute parameters are not used.
                urlcon = (HttpURLConnection) new URL(mUrl).openConnection();
                urlcon.setRequestMethod("GET");
                urlcon.connect();
                // Only an HTTP 200 reply is decoded. On any other status, or on an exception,
                // bitmap stays null.
                if (urlcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = urlcon.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed and the connection released whatever the outcome, and a
                // failure while closing is only logged.
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlcon != null) urlcon.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Long result) {
            // This compares references. getView passes the same String object to both setTag and
            // this task, so the test holds only if the view has not been rebound since, because a
            // rebind sets a newly built key. When it holds, the view gets the bitmap even if it is
            // null.
            if( (String)mImageView.getTag() == mPosition){
                mImageView.setImageBitmap(bitmap);
                mImageView.invalidate();
            }
            // Only a decoded bitmap is cached, so a failed download is tried again the next time
            // that row is bound.
            if (bitmap != null) {
                GubaCacheHandler.getInstance().addToCache(mPosition, bitmap);
            }
        }
    }
}
