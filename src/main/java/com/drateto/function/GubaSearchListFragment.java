/*
 * Builds a search page with three tabbed lists (stock bars, posts and authors), fills them from
 * sample data made in memory, and lets a row's good button send a "laud" request to the server.
 * onCreateView inflates the layout, calls initdata, then binds CountAdapter to mGuba and both
 * AuthorAdapter and StockAdapter to mGuba_friend; the tab handlers switch which list is visible
 * through mTab. A good click starts sendGoodRunnable on a new thread; good_callback either ends
 * the attempt or starts sendLoginRunnable, and login_callback stores the new token and sends the
 * good again. Row images are fetched by Downloadpicture and kept in the shared GubaCacheHandler
 * LRU under keys built from the row position.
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
import android.text.Spanned;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.variable.object.GubaHotTopic;
import com.drateto.variable.object.GubaStockItem;
import com.drateto.variable.object.Guba_hot_user;
import com.drateto.variable.object.Guba_stock_bar;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.IXListViewLoadMore;
import com.drateto.widget.IXListViewRefreshListener;
import com.drateto.widget.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GubaSearchListFragment extends BaseFragment {
    /**
     * Log tag used by every Log.d call in this fragment, including the callbacks that run on
     * worker threads.
     */
    private final String TAG = "GubaSearchListFragment";
    /**
     * Preference key whose value holds the account, the password and the token on separate lines;
     * sendTellogin reads the first two lines, sendTelgood reads the third, and login_callback
     * rewrites the third.
     */
    private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token";

    /**
     * The size constants are design units passed to UICalculator.getRatioWidth; the result is cast
     * to int and used as pixels (COMPLEX_UNIT_PX or layout width and height).
     */
    private final int TITLE_TAB_SIZE = 16;

    private final int SEARCH_ICON = 20;
    private final int BUTTOM_HEIGHT = 40;
    private final int BUTTOM_SIZE = 14;

    private final int TITLE_EDIT_SIZE = 10;
    private final int TITLE_EDIT_WIDTH = 150;
    private final boolean DEBUG = false;

    /**
     * Exactly one of these three lists is visible at a time; the tab click handlers in
     * onCreateView switch them so they match mTab.
     */
    private XListView listview_guba_author;
    private XListView listview_guba_bar;
    private XListView listview_guba_content;
    private AuthorAdapter adpter_author;
    private StockAdapter adpter_stock;
    private CountAdapter adpter_content;
    private TextView search_guba_author;
    private TextView search_guba_bar;
    private TextView search_guba_content;
    private EditText search_edit;

    private String detailMenuName = "DETAIL_MENU";
    /**
     * Defaults that onCreate replaces with the "code" and "name" arguments; rows use them to build
     * the config of the "Gubacontent" event, e.g. "stock_2330" and the name plus "吧".
     */
    private String code = "2330";
    private String name = "台積電";
    /**
     * Selected tab: 0 is the bar list, 1 the content list, 2 the author list; it starts at 0
     * because onCreateView leaves only the bar list visible.
     */
    private int mTab = 0;

    /**
     * mGuba backs CountAdapter and mGuba_friend backs both AuthorAdapter and StockAdapter;
     * initdata sets mGuba_hot to the same object as mGuba.
     */
    private Guba_stock_bar mGuba;
    private Guba_stock_bar mGuba_hot;
    private Guba_hot_user mGuba_friend;
    private STKItem currentItem;
    /**
     * Root view inflated in onCreateView, kept after onCreateView returns.
     */
    private View layout_2;
    private String[] tabMenuName;
    private String[] tabMenuCode;
    /**
     * Row index whose good button started the current request; set before the worker thread starts
     * and reset to -1 by good_callback once no login retry is needed.
     */
    private int SelPostioton = -1;
    private final int UPDATE_UI = 0;
    private final int CHANGE_TO_POST = 1;
    private final int SEND_GOOD = 2;

    private IXListViewLoadMore loadMoreListener = new IXListViewLoadMore() {

        @Override
        public void onLoadMore() {

        }
    };

    private IXListViewRefreshListener refreshListener = new IXListViewRefreshListener() {

        @Override
        public void onRefresh() {

        }
    };

    /**
     * Only UPDATE_UI is matched and its branch is empty, so any message posted here changes
     * nothing.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_UI: {

                    break;
                }
            }
        }

    };



    /**
     * Builds, without showing it, a two-button dialog with the given title and body; the caller
     * decides when to call show().
     */
    private AlertDialog getAlertDialog(String Msgtitle, String MesBody) {
        //建立AlertDialog
        AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle(Msgtitle);
        mDialog.setMessage(MesBody);
        // Confirming sends the "Gubalogin" event through host with an empty Config bundle, the
        // same event login_callback sends when the server rejects the login.
        mDialog.setPositiveButton("馬上登入註冊",
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,
                                                          int which) {
                                          Bundle data = new Bundle();
                                          data.putString("FunctionType", "EventManager");
                                          data.putString("FunctionEvent", "Gubalogin");
                                          Bundle config = new Bundle();
                                          data.putBundle("Config", config);
                                          host.doFunctionEvent(data);
                                      }
                                  });
        //否定按鈕
        mDialog.setNegativeButton("先不要好了",
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,
                                                          int which) {
                                      }
                                  });
        AlertDialog alertdialog = mDialog.create();

        return alertdialog;
    }

    /**
     * Fills the three data holders with fixed sample values so the lists have rows without any
     * network fetch: 20 stock items in mGuba and 50 topics in mGuba_friend.
     */
    private void initdata() {


        mGuba = new Guba_stock_bar();
        mGuba.item = new ArrayList<GubaStockItem>();


        mGuba.code = "guba test";
        mGuba.msg = "guba msg test";
        GubaStockItem stock = new GubaStockItem();
        for (int i = 0; i < 20; i++) {
            stock.barage = "10個月";
            stock.content = "哇哇哇哇~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n小明好帥~~~~\n卡卡卡卡~~~~~\n";
            stock.effect = "3.5";
            stock.goods = "100";
            stock.readnumber = "50";
            stock.source = "股吧網頁版";
            stock.reviews = "20";
            stock.shares = "10";
            stock.topic = "小明好帥";
            stock.updatetime = "更新  今天 08：25";
            stock.writedate = "發表  11-03";
            stock.username = "demo_user";
            stock.usericonurl = "http://127.0.0.1:18080/guba/user.png";
            stock.contenturl = "http://127.0.0.1:18080/guba/content.png";
            mGuba.item.add(stock);
        }
        // mGuba_hot is not a copy; any change through either field is seen through the other.
        mGuba_hot = mGuba;
        // Both AuthorAdapter and StockAdapter are given this one object, so the bar list and the
        // author list show the same 50 entries.
        mGuba_friend = new Guba_hot_user();
        mGuba_friend.code = "test10";
        mGuba_friend.item = new ArrayList<GubaHotTopic>();
        for (int i = 0; i < 50; i++) {
            GubaHotTopic gubafriend = new GubaHotTopic();
            gubafriend.guba_name = "demo_user";
            gubafriend.user_concern = "50";
            gubafriend.user_discuss = "100";
            gubafriend.user_fans = "5000";
            gubafriend.user_image = "http://127.0.0.1:18080/guba/user.png";
            mGuba_friend.item.add(gubafriend);
        }
    }

    /**
     * Returns the most specific preference key that exists, testing candidates in a fixed order
     * through hasSetting; e.g. with code "2330" and key "X", "2330_X" wins if present, then
     * marketType+type+"_X", then "_"+type+"_X", then marketType+"_X".
     */
    private String loadSettingValuesName(STKItem currentItem, String settingKeyName) {
        if (hasSetting(currentItem.code + "_" + settingKeyName)) {
            return currentItem.code + "_" + settingKeyName;
        }
        if (hasSetting(currentItem.marketType + currentItem.type + "_" + settingKeyName)) {
            return currentItem.marketType + currentItem.type + "_" + settingKeyName;
        }
        if (hasSetting("_" + currentItem.type + "_" + settingKeyName)) {
            return "_" + currentItem.type + "_" + settingKeyName;
        }
        if (hasSetting(currentItem.marketType + "_" + settingKeyName)) {
            return currentItem.marketType + "_" + settingKeyName;
        }
        // When no specific key is found the plain key name is returned unchanged, so callers
        // always get a usable key.
        return settingKeyName;
    }

    /** ****************************************************************************
     *  連線認證: login
     *  EndPoint:
     *      <host> = /action/user
     *  認證參數:
     *      1.ma :帳號
     *      2.mp   :密碼
     *      3.code
     **/

    // login and get token
    private IHttpCallback login_callback = new IHttpCallback() {

        // Handles the login reply: on success it stores the token from the first response header
        // and retries the good request; on a server message it sends the "Gubalogin" event so the
        // user can log in again.
        @Override
        public void callback(HttpData httpData) {
            // receive json
            String json;
            String token;
            // The reply is used only when the body is non-null and non-empty and the first header
            // value is non-empty, because that header value becomes the stored token.
            if (httpData.data != null && !"".equals(httpData.data) && !"".equals(httpData.header[0][1])) {
                Log.d(TAG, "login_callback  httpData.data " + httpData.data);
                try {
                    JSONObject obj = new JSONObject(httpData.data);
                    // getString throws JSONException when "message" is absent, which lands in the
                    // catch below and leaves the stored token unchanged.
                    json = obj.getString("message");
                    if ("".equals(json)) {
                        SharePreferenceManager instance = new SharePreferenceManager(context);
                        instance.loadPreference();
                        // The stored value must contain at least two lines, account and password,
                        // since output[1] is read below.
                        String[] output = instance.getString(SHAREPERFERENCES_NPT, "").split("\n");
                        token = httpData.header[0][1];
                        // The third line is replaced by the new token, e.g. "acc\npw\nold" becomes
                        // "acc\npw\n" followed by the header value.
                        instance.putString(SHAREPERFERENCES_NPT, output[0] + "\n" + output[1] + "\n" + token);
                        // The token is written before the retry starts, so sendTelgood on the new
                        // thread reads the fresh token from output[2].
                        new Thread(sendGoodRunnable).start();
                    } else {
                        // A non-empty message means the login failed; the host is asked to open
                        // the login function instead of retrying the good request.
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "Gubalogin");
                        Bundle config = new Bundle();
                        data.putBundle("Config", config);
                        host.doFunctionEvent(data);
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed; no retry and no login event follow.
                    e.printStackTrace();
                }


            }
        }

        // Transport failures are only logged; SelPostioton keeps its value and no retry is made.
        @Override
        public void exception(int httpStatus, String httpReasonPhrase) {
            Log.d(TAG, " exception code " + httpStatus + " message " + httpReasonPhrase);
        }

    };

    // send good

    final Runnable sendGoodRunnable = new Runnable() {

        // Entry point for the worker threads started by the good button and by login_callback; it
        // only delegates to sendTelgood.
        @Override
        public void run() {
            sendTelgood();
        }
    };

    /**
     * Sends one "laud" request for theme "10001" with the stored token in the drateto-token
     * header; the reply goes to good_callback.
     */
    private void sendTelgood() {
        SharePreferenceManager instance = new SharePreferenceManager(context);
        instance.loadPreference();
        // output[2] is read, so the stored value must hold three lines (account, password, token);
        // login_callback writes that form.
        String[] output = instance.getString(SHAREPERFERENCES_NPT, "").split("\n");
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080" + "/action/theme";
        // Exactly two headers are sent: the platform marker and the token taken from the stored
        // value.
        params.header = new String[2][2];
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        params.header[1][0] = "drateto-token";
        params.header[1][1] = output[2];

        try {
            JSONObject obj = new JSONObject();
            JSONObject param = new JSONObject();

            // The body is {"action":"laud","param":{"theme_id":"10001"}}; the theme id is fixed
            // and does not depend on SelPostioton.
            obj.put("action", "laud");
            param.put("theme_id", "10001");
            obj.put("param", param);
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            params.b = ((obj).toString().getBytes());
            params.callback = good_callback;
            params.C2SDataType = 1;
            params.S2CDataType = 2;

            Log.d(TAG, " send good obj " + obj.toString());
            DratetoHttpPost post = new DratetoHttpPost(params);
            post.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // send ID to get token
    final Runnable sendLoginRunnable = new Runnable() {
        // Started only by good_callback when the server reply mentions the token; it delegates to
        // sendTellogin.
        @Override
        public void run() {
            sendTellogin();
        }
    };

    /**
     * Sends a login request built from the stored account and password, with the device header
     * instead of a token, and routes the reply to login_callback.
     */
    private void sendTellogin() {


        SharePreferenceManager instance = new SharePreferenceManager(context);
        instance.loadPreference();

        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080" + "/action/user";
        params.header = new String[2][2];
        params.header[0][0] = "platform";
        params.header[0][1] = "android";
        params.header[1][0] = "device";
        params.header[1][1] = "phone";
        // output[0] and output[1] are sent as "ma" and "mp", so the stored value needs at least
        // two lines here.
        String[] output = instance.getString(SHAREPERFERENCES_NPT, "").split("\n");
        try {
            JSONObject obj = new JSONObject();
            JSONObject param = new JSONObject();
            obj.put("action", "login");
            param.put("ma", output[0]);
            param.put("mp", output[1]);
            param.put("code", "YOUR_AUTH_CODE");
            obj.put("param", param);
            // The body is {"action":"login","param":{"ma":...,"mp":...,"code":...}} encoded as
            // bytes.
            params.b = ((obj).toString().getBytes());
            Log.d(TAG, " send login obj");
            params.callback = login_callback;
            params.C2SDataType = 1;
            params.S2CDataType = 2;
            DratetoHttpPost post = new DratetoHttpPost(params);
            post.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // THEME -> GOOD

    private IHttpCallback good_callback = new IHttpCallback() {

        // Decides whether a good request is finished or needs a fresh login, based only on the
        // "message" field of the reply.
        @Override
        public void callback(HttpData httpData) {
            if (httpData.data != null && !"".equals(httpData.data)) {
                Log.d(TAG, "good_callback  httpData.data " + httpData.data);
                String json;
                try {

                    JSONObject obj = new JSONObject(httpData.data);
                    json = obj.getString("message");
                    // An empty message, or one that does not contain "token", ends the attempt; a
                    // message that contains the word "token" starts a login, and login_callback
                    // then repeats the good request.
                    if ("".equals(json) || json.indexOf("token") < 0) {

                        // Clearing the pending row marks that no good request is in progress.
                        SelPostioton = -1;


                    } else {
                        // have to check account and token

                        new Thread(sendLoginRunnable).start();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // A transport failure on the good request is only logged, leaving SelPostioton at the
        // clicked row.
        @Override
        public void exception(int httpStatus, String httpReasonPhrase) {
            Log.d(TAG, " exception code " + httpStatus + " message " + httpReasonPhrase);
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar is hidden here and again in onCreateView; onStop shows it again when the
        // page is left.
        getTitleBar().hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before onCreateView, which reads the "BACK" label from messageProperties.
        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);

        // 設定attribute資訊
        if (arguments != null && arguments.getString("code") != null) {
            // Each argument overrides its default only when present, so a missing "name" keeps the
            // default name while "code" may still change.
            code = arguments.getString("code");
        }
        if (arguments != null && arguments.getString("name") != null) {
            name = arguments.getString("name");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getTitleBar().hide();
        // Inflated with a null parent, so the root's layout parameters come from the layout file
        // alone.
        View layout = inflater.inflate(R.layout.guba_search_page, null);
        layout_2 = layout;
        Button btnBack = (Button) layout.findViewWithTag("BtnLeft");
        // Falls back to an empty label when "BACK" is missing from the properties.
        btnBack.setText(messageProperties.getProperty("BACK", ""));
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes this fragment from the back stack; onStop then restores the title
                // bar.
                getFragmentManager().popBackStack();
            }
        });

        ((Button) layout.findViewWithTag("BtnRight")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View search_icon = layout.findViewById(R.id.search_icon);
        // One scaled size is used for both the search icon and the cancel button so they stay
        // square and equal.
        int btn_search_pixel = (int) UICalculator.getRatioWidth(context, SEARCH_ICON);
        search_icon.setBackground(context.getResources().getDrawable(R.drawable.btn_gray_search_normal));
        search_icon.getLayoutParams().height = btn_search_pixel;
        search_icon.getLayoutParams().width = btn_search_pixel;


        ImageButton search_cancel = (ImageButton) layout.findViewById(R.id.search_cancel);
        search_cancel.setBackground(context.getResources().getDrawable(R.drawable.guba_search_cencel));
        search_cancel.getLayoutParams().height = btn_search_pixel;
        search_cancel.getLayoutParams().width = btn_search_pixel;
        search_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "取消edit");
                // Cancel clears only the search text; the list contents are not changed.
                search_edit.setText("");

            }
        });
        search_edit = (EditText) layout.findViewById(R.id.search_edit);
        // The text size is given in pixels, so the scaled value is not scaled again by the
        // density.
        int smalltextsize = (int) UICalculator.getRatioWidth(context, TITLE_EDIT_SIZE);
        search_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextsize);
        int edit_width = (int) UICalculator.getRatioWidth(context, TITLE_EDIT_WIDTH);
        search_edit.getLayoutParams().width = edit_width;
        // Width is set three ways (layout params, minimum width and setWidth) to the same scaled
        // value so the field keeps that width.
        search_edit.setMinimumWidth(edit_width);
        search_edit.setWidth(edit_width);
        search_edit.setTextColor(Color.GRAY);
        search_edit.setBackgroundColor(Color.TRANSPARENT);

        listview_guba_bar = (XListView) layout.findViewById(R.id.listview_guba_bar);

        // initdata must run before the adapters are created, because setContent stores the data
        // objects as they are at this point.
        initdata();

        adpter_stock = new StockAdapter();
        // The bar list is fed with the author data (mGuba_friend), shown through StockAdapter's
        // arrow-button row form.
        adpter_stock.setContent(mGuba_friend);
        listview_guba_bar.setAdapter(adpter_stock);
        listview_guba_bar.setDividerHeight(20);


        listview_guba_content = (XListView) layout.findViewById(R.id.listview_guba_content);
        adpter_content = new CountAdapter();
        adpter_content.setContent(mGuba);
        listview_guba_content.setAdapter(adpter_content);
        listview_guba_content.setDividerHeight(20);
        // Only the bar list starts visible, matching mTab == 0.
        listview_guba_content.setVisibility(View.GONE);


        listview_guba_author = (XListView) layout.findViewById(R.id.listview_guba_author);
        adpter_author = new AuthorAdapter();
        adpter_author.setContent(mGuba_friend);
        listview_guba_author.setAdapter(adpter_author);
        listview_guba_author.setDividerHeight(20);
        listview_guba_author.setVisibility(View.GONE);


        int tab_title_size = (int) UICalculator.getRatioWidth(context, TITLE_TAB_SIZE);
        search_guba_bar = (TextView) layout.findViewById(R.id.search_guba_bar);
        search_guba_bar.setTextSize(TypedValue.COMPLEX_UNIT_PX, tab_title_size);
        search_guba_bar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing; otherwise this tab is
                // highlighted gray on white text, the others turn black with gray text, and only
                // the bar list stays visible.
                if (mTab != 0) {
                    mTab = 0;
                    TextView target = (TextView) v;
                    target.setBackgroundColor(Color.GRAY);
                    target.setTextColor(Color.WHITE);

                    search_guba_content.setBackgroundColor(Color.BLACK);
                    search_guba_content.setTextColor(Color.GRAY);
                    search_guba_author.setBackgroundColor(Color.BLACK);
                    search_guba_author.setTextColor(Color.GRAY);



                    listview_guba_bar.setVisibility(View.VISIBLE);
                    listview_guba_content.setVisibility(View.GONE);
                    listview_guba_author.setVisibility(View.GONE);

                }

            }
        });

        search_guba_content = (TextView) layout.findViewById(R.id.search_guba_content);
        search_guba_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, tab_title_size);
        search_guba_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switching as the bar tab, selecting index 1 and showing only the content
                // list.
                if (mTab != 1) {
                    mTab = 1;
                    TextView target = (TextView) v;
                    target.setBackgroundColor(Color.GRAY);
                    target.setTextColor(Color.WHITE);
                    search_guba_bar.setBackgroundColor(Color.BLACK);
                    search_guba_bar.setTextColor(Color.GRAY);

                    search_guba_author.setBackgroundColor(Color.BLACK);
                    search_guba_author.setTextColor(Color.GRAY);



                    listview_guba_bar.setVisibility(View.GONE);
                    listview_guba_content.setVisibility(View.VISIBLE);
                    listview_guba_author.setVisibility(View.GONE);

                }
            }
        });

        search_guba_author = (TextView) layout.findViewById(R.id.search_guba_author);
        search_guba_author.setTextSize(TypedValue.COMPLEX_UNIT_PX, tab_title_size);
        search_guba_author.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switching, selecting index 2 and showing only the author list.
                if (mTab != 2) {
                    mTab = 2;
                    TextView target = (TextView) v;
                    target.setBackgroundColor(Color.GRAY);
                    target.setTextColor(Color.WHITE);
                    search_guba_content.setBackgroundColor(Color.BLACK);
                    search_guba_content.setTextColor(Color.GRAY);

                    search_guba_bar.setBackgroundColor(Color.BLACK);
                    search_guba_bar.setTextColor(Color.GRAY);



                    listview_guba_bar.setVisibility(View.GONE);
                    listview_guba_content.setVisibility(View.GONE);
                    listview_guba_author.setVisibility(View.VISIBLE);

                }

            }
        });

        // The same two listener objects are shared by all three lists.
        listview_guba_author.setPullLoadEnable(loadMoreListener);
        listview_guba_bar.setPullLoadEnable(loadMoreListener);
        listview_guba_content.setPullLoadEnable(loadMoreListener);

        listview_guba_content.setPullRefreshEnable(refreshListener);
        listview_guba_author.setPullRefreshEnable(refreshListener);
        listview_guba_bar.setPullRefreshEnable(refreshListener);

        InitGuba();


        return layout;
    }

    /**
     * Undoes the title bar hiding done in onActivityCreated and onCreateView.
     */
    @Override
    public void onStop() {
        super.onStop();
        getTitleBar().show();
    }


    private void InitGuba() {

    }

    // in-memory cache of downloaded pictures
    public static class GubaCacheHandler {
        /**
         * LRU cache measured in bytes, since sizeOf returns each bitmap's byte count.
         */
        private LruCache<String, Bitmap> cache;
        /**
         * Single shared instance, created on first use by getInstance and kept for the life of the
         * process.
         */
        private static GubaCacheHandler instance;

        private GubaCacheHandler() {
            // maxMemory is a long cast to int; e.g. 256 MiB gives a cache of 64 MiB, a quarter of
            // the heap limit.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory());
            int cacheSize = maxMemory / 4;


            // Enforces a floor of 1 MiB; if the cast above yields -1 (as it does for
            // Long.MAX_VALUE), -1 / 4 is 0 and the floor applies.
            if (cacheSize < 1024 * 1024) {
                cacheSize = 1024 * 1024;
            }
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Counting bytes makes the cache limit a memory budget rather than a number of
                    // bitmaps.
                    return value.getByteCount();
                }
            };
        }

        /**
         * Creates the instance lazily on the first call; later calls return the same object.
         */
        public static GubaCacheHandler getInstance() {
            if (instance == null) {
                instance = new GubaCacheHandler();
            }

            return instance;
        }

        /**
         * The first bitmap stored under a key wins; a later bitmap for the same key is ignored
         * while the first is still cached.
         */
        public void addToCache(String key, Bitmap bitmap) {
            if (getFromCache(key) == null) {
                cache.put(key, bitmap);
            }
        }

        /**
         * Returns null when the key was never added or has been evicted, which the adapters treat
         * as a cue to download.
         */
        public Bitmap getFromCache(String key) {
            return cache.get(key);
        }
    }

    // bitmap url
    private class Downloadpicture extends AsyncTask<URL, Integer, Long> {

        /**
         * mPosition is both the cache key and the tag the adapter put on mImageView; bitmap is
         * filled on the worker thread and read in onPostExecute.
         */
        private String mUrl;
        private ImageView mImageView;
        private Bitmap bitmap;
        private String mPosition;

        /**
         * The adapters start the task with execute() and no URL arguments, so the address comes
         * from aurl.
         */
        public Downloadpicture(String aurl, ImageView aImageView, String position) {
            this.mUrl = aurl;
            this.mImageView = aImageView;
            this.mPosition = position;
        }

        @Override
        protected Long doInBackground(URL... arg0) {
            // The varargs parameter is ignored; the request always targets mUrl.
            URL myFileUrl = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                myFileUrl = new URL(mUrl);
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.connect(); //連結
                // Only a 200 response is decoded; BitmapFactory.decodeStream returns null for data
                // it cannot decode, so bitmap may stay null.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } catch (MalformedURLException e) {

                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();


            } finally {
                // Runs on success and failure alike, closing the stream if one was opened and
                // disconnecting the connection.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The Long result is not used; the decoded image travels through the bitmap field.
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // 此处的result就是在doInbackground()中的return的result
            if ((String) mImageView.getTag() == mPosition) {
                mImageView.setImageBitmap(bitmap);
                mImageView.invalidate();
            }

            // The bitmap is cached even when the view was recycled, so the next bind of that
            // position finds it without downloading.
            if (bitmap != null) {
                GubaCacheHandler.getInstance().addToCache(mPosition, bitmap);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }
    }

    /**
     * Adapter for the post list; every row reads a GubaStockItem from mstock_guba and builds its
     * labels, star rating and images in getView.
     */
    private class CountAdapter extends BaseAdapter {
        private Guba_stock_bar mstock_guba;
        private final int USER_PICTURE = 30;
        private final int TITLE_NAME_TEXTSIZE = 14;
        private final int CONTENT_TEXTSIZE = 12;
        private final int SRC_TEXTSIZE = 10;
        private final int CONTENT_PIC = 30;
        private final int START_HEIGHT = 10;
        private final int BUTTON_HEIGH = 25;
        /**
         * Five star views filled left to right by the rating loop in getView.
         */
        private int[] startID = {R.id.start1, R.id.start2, R.id.start3, R.id.start4, R.id.start5};

        @Override
        public int getCount() {
            // Reports no rows until setContent has given a non-null holder; a non-null holder must
            // also have a non-null item list.
            return (mstock_guba == null) ? 0 : mstock_guba.item.size();
        }

        @Override
        public Object getItem(int location) {
            // Called only for positions below getCount, so mstock_guba is non-null here.
            return mstock_guba.item.get(location);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Binds one post row: reuses the holder when the view is recycled, resizes the children,
         * loads images through the cache, and attaches click handlers that send "Gubacontent"
         * events or the good request.
         */
        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            CountHolder holder = null;


            // A new row finds its children once and stores them in a CountHolder tag; recycled
            // rows read that tag instead of searching again.
            if (view == null) {
                holder = new CountHolder();
                view = activity.getLayoutInflater().inflate(R.layout.fragment_stock_guba_list, viewGroup, false);

                holder.clickLayout = (LinearLayout) view.findViewById(R.id.click_layout);
                holder.titleImage = (ImageView) view.findViewById(R.id.title_image);
                holder.titleName = (TextView) view.findViewById(R.id.title_name);
                holder.titleDate = (TextView) view.findViewById(R.id.title_date);
                holder.titleSource = (TextView) view.findViewById(R.id.title_source);
                holder.secLayout = (LinearLayout) view.findViewById(R.id.sec_layout);
                holder.titleType = (TextView) view.findViewById(R.id.title_type);
                holder.titleUpdate = (TextView) view.findViewById(R.id.title_update);

                holder.content = (TextView) view.findViewById(R.id.guba_content);
                holder.contentImage = (ImageView) view.findViewById(R.id.content_image);
                holder.contentTitle = (TextView) view.findViewById(R.id.guba_content_title);
                holder.btnShare = (TextView) view.findViewById(R.id.btn_share);
                holder.btnGood = (TextView) view.findViewById(R.id.btn_good);
                holder.btnRead = (TextView) view.findViewById(R.id.btn_read);


                holder.btnReviews = (TextView) view.findViewById(R.id.btn_reviews);


                view.setTag(holder);
            } else {

                holder = (CountHolder) view.getTag();
            }
            // The scaled sizes are recomputed and applied on every bind, for new and recycled rows
            // alike.
            int picture = (int) UICalculator.getRatioWidth(context, USER_PICTURE);
            int textsize = (int) UICalculator.getRatioWidth(context, TITLE_NAME_TEXTSIZE);
            int content_pic = (int) UICalculator.getRatioWidth(context, CONTENT_PIC);
            int src_text = (int) UICalculator.getRatioWidth(context, SRC_TEXTSIZE);
            int content_text = (int) UICalculator.getRatioWidth(context, CONTENT_TEXTSIZE);
            int star = (int) UICalculator.getRatioWidth(context, START_HEIGHT);
            int button_text = (int) UICalculator.getRatioWidth(context, BUTTON_HEIGH);


            holder.titleImage.getLayoutParams().height = picture;
            holder.titleImage.getLayoutParams().width = picture;
            holder.titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            holder.titleSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_text);
            holder.titleType.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_text);
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_text);
            holder.contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_text);
            holder.titleDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_text);
            holder.titleUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_text);
            holder.contentImage.getLayoutParams().height = content_pic;
            holder.contentImage.getLayoutParams().width = content_pic;


            holder.btnShare.getLayoutParams().width = button_text;
            holder.btnShare.getLayoutParams().height = button_text;

            holder.btnRead.getLayoutParams().width = button_text;
            holder.btnRead.getLayoutParams().height = button_text;
            holder.btnGood.getLayoutParams().width = button_text;
            holder.btnGood.getLayoutParams().height = button_text;

            holder.btnReviews.getLayoutParams().width = button_text;
            holder.btnReviews.getLayoutParams().height = button_text;


            // Cache keys depend only on the row position, e.g. position 3 uses "3_user"; a
            // different item later shown at position 3 would reuse that cached picture.
            String albumName = String.valueOf(index) + "_user";

            Bitmap bitmap = GubaCacheHandler.getInstance().getFromCache(albumName);


            // Three cases: an empty icon URL shows the default head image, a cache miss tags the
            // view and starts a download, and a hit shows the cached bitmap at once.
            if ("".equals(((GubaStockItem) getItem(index)).usericonurl)) {

                holder.titleImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
            } else if (bitmap == null) {
                String url = ((GubaStockItem) getItem(index)).usericonurl;
                holder.titleImage.setTag(albumName);
                new Downloadpicture(url, holder.titleImage, albumName).execute();
            } else {
                holder.titleImage.setTag(albumName);
                holder.titleImage.setImageBitmap(bitmap);
            }
            holder.titleName.setText(((GubaStockItem) getItem(index)).username);
            holder.titleDate.setText(((GubaStockItem) getItem(index)).writedate);
            String source = "來自 " + ((GubaStockItem) getItem(index)).source;
            holder.titleSource.setText(source);
            holder.secLayout = (LinearLayout) view.findViewById(R.id.sec_layout);
            // An empty effect shows the type label and hides the rating block; any other value
            // hides the label and fills the age text and stars.
            if (((GubaStockItem) getItem(index)).effect.equals("")) {
                holder.titleType.setVisibility(View.VISIBLE);
                holder.secLayout.setVisibility(View.GONE);
            } else {
                holder.titleType.setVisibility(View.GONE);
                holder.secLayout.setVisibility(View.VISIBLE);
                String barage = ((GubaStockItem) getItem(index)).barage;
                TextView text = (TextView) holder.secLayout.findViewById(R.id.title_age_old);
                text.setText(barage);
                // effect must parse as a float; a non-numeric value throws NumberFormatException
                // from getView.
                float effect = Float.parseFloat(((GubaStockItem) getItem(index)).effect);
                String num = ((GubaStockItem) getItem(index)).effect;

                TextView effect_text = (TextView) holder.secLayout.findViewById(R.id.effect_text);
                effect_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_text);

                // Stars up to effect are full; the first star after them gets the pressed drawable
                // once if effect has a decimal point, then the rest get the v2 pressed drawable.
                // E.g. "3.5": stars 0-2 full, star 3 pressed, star 4 v2; "3": stars 0-2 full,
                // stars 3-4 v2.
                for (int i = 0; i < 5; i++) {
                    ImageView start = (ImageView) holder.secLayout.findViewById(startID[i]);
                    if (i <= (effect - 1)) {
                        start.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_menu_alert_setting_normal_v2));
                    } else if (num.indexOf(".") >= 0) {
                        start.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_menu_alert_setting_pressed));
                        // Clearing num makes sure only one star takes the decimal-point drawable.
                        num = "";
                    } else {
                        start.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_menu_alert_setting_pressed_v2));
                    }
                    start.getLayoutParams().height = star;
                    start.getLayoutParams().width = star;
                }
            }
            holder.titleUpdate.setText(((GubaStockItem) getItem(index)).updatetime);
            holder.content.setText(((GubaStockItem) getItem(index)).content);

            // Content pictures use keys such as "3_content", separate from the "_user" keys of the
            // same row.
            String albumName_content = String.valueOf(index) + "_content";

            Bitmap bitmap_content = GubaCacheHandler.getInstance().getFromCache(albumName_content);
            // An empty content URL hides the picture; otherwise it is loaded the same way as the
            // user icon.
            if ("".equals(((GubaStockItem) getItem(index)).contenturl)) {

                holder.contentImage.setVisibility(View.GONE);
            } else if (bitmap_content == null) {
                String url_content = ((GubaStockItem) getItem(index)).contenturl;
                holder.contentImage.setTag(albumName_content);
                new Downloadpicture(url_content, holder.contentImage, albumName_content).execute();
            } else {
                holder.contentImage.setTag(albumName_content);
                holder.contentImage.setImageBitmap(bitmap_content);
            }
            holder.contentTitle.setText(((GubaStockItem) getItem(index)).topic);

            // Shows the share count, or the word "轉發" when it is "0"; the leading space is the
            // slot the icon covers, e.g. "10" becomes " 10".
            String ptt = "";
            if (!((GubaStockItem) getItem(index)).shares.equals("0")) {

                ptt = " " + ((GubaStockItem) getItem(index)).shares;
            } else {
                ptt = " 轉發";
            }
            SpannableString sp = new SpannableString(ptt);
            Drawable d = getResources().getDrawable(R.drawable.guba_transfer);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // The icon span covers index 0 only, replacing the leading space so the number or word
            // stays visible.
            sp.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.btnShare.setText(sp);
            ptt = "";
            // Same pattern for the good count, with "讚" when the count is "0" and the goods icon
            // in the first slot.
            if (!((GubaStockItem) getItem(index)).goods.equals("0")) {
                ptt = " " + ((GubaStockItem) getItem(index)).goods;
            } else {
                ptt = " 讚";

            }
            SpannableString sp2 = new SpannableString(ptt);
            Drawable d2 = getResources().getDrawable(R.drawable.goods);
            d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
            ImageSpan span2 = new ImageSpan(d2, ImageSpan.ALIGN_BASELINE);
            sp2.setSpan(span2, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.btnGood.setText(sp2);
            // The position stored as the tag is read back by the good click handler.
            holder.btnGood.setTag(index);

            ptt = "";
            // Same pattern for the reviews count, with "評論" when the count is "0".
            if (!((GubaStockItem) getItem(index)).reviews.equals("0")) {
                ptt = " " + ((GubaStockItem) getItem(index)).reviews;
            } else {
                ptt = " 評論";
            }


            SpannableString sp3 = new SpannableString(ptt);
            Drawable d3 = getResources().getDrawable(R.drawable.guba_discuss);
            d3.setBounds(0, 0, d3.getIntrinsicWidth(), d3.getIntrinsicHeight());
            ImageSpan span3 = new ImageSpan(d3, ImageSpan.ALIGN_BASELINE);
            sp3.setSpan(span3, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.btnReviews.setText(sp3);

            // The two-character prefix stays in the default color and the number turns red from
            // index 2, e.g. "閱讀50" colors "50".
            String ptt_2 = "閱讀" + ((GubaStockItem) getItem(index)).readnumber;
            SpannableStringBuilder ss = new SpannableStringBuilder(ptt_2);
            ss.setSpan(new ForegroundColorSpan(Color.RED), 2, ptt_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//設定顏色
            holder.btnRead.setText(ss);
            holder.btnRead.setTag(index);

            holder.clickLayout.setTag(index);
            holder.btnReviews.setTag(index);
            holder.btnShare.setTag(index);
            // The row, the content text and the read button all open the content page with
            // selectItem 0.
            holder.clickLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "Gubacontent");
                    Bundle config = new Bundle();
                    config.putInt("selectItem", 0);
                    config.putString("code", "stock_" + code);
                    config.putString("name", name + "吧");
                    data.putBundle("Config", config);
                    host.doFunctionEvent(data);
                }
            });
            holder.content.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "Gubacontent");
                    Bundle config = new Bundle();
                    config.putInt("selectItem", 0);
                    config.putString("code", "stock_" + code);
                    config.putString("name", name + "吧");
                    data.putBundle("Config", config);
                    host.doFunctionEvent(data);
                }
            });

            // The reviews button opens the same page with selectItem 2.
            holder.btnReviews.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "Gubacontent");
                    Bundle config = new Bundle();
                    config.putInt("selectItem", 2);
                    config.putString("code", "stock_" + code);
                    config.putString("name", name + "吧");
                    data.putBundle("Config", config);
                    host.doFunctionEvent(data);
                }
            });
            holder.btnRead.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "Gubacontent");
                    Bundle config = new Bundle();
                    config.putInt("selectItem", 0);
                    config.putString("code", "stock_" + code);
                    config.putString("name", name + "吧");
                    data.putBundle("Config", config);
                    host.doFunctionEvent(data);
                }
            });

            // A good click needs stored credentials: without them it shows the login dialog,
            // otherwise it records the row and starts the good request thread.
            holder.btnGood.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // check login pass good or dialog
                    SharePreferenceManager instance = new SharePreferenceManager(context);
                    instance.loadPreference();
                    String account_pass = instance.getString(SHAREPERFERENCES_NPT, "");
                    // Only an empty stored value counts as logged out; any non-empty value goes on
                    // to the request, which then needs three lines.
                    if ("".equals(account_pass)) {
                        //建立AlertDialog
                        AlertDialog alertdialog = getAlertDialog("小提醒", "您必須先登錄才能進此操作，請問您是否要進行登入？");
                        alertdialog.show();


                    } else {
                        Thread login_thread = new Thread(sendGoodRunnable);
                        SelPostioton = (Integer) ((TextView) arg0).getTag();
                        login_thread.start();
                    }
                }
            });
            return view;
        }

        /**
         * Stores the reference only; a caller that replaces the data afterwards must ask the list
         * to redraw.
         */
        public void setContent(Guba_stock_bar stock_guba) {
            this.mstock_guba = stock_guba;
        }

    }

    /**
     * View holder for post rows, stored as the row's tag in CountAdapter.getView.
     */
    private class CountHolder {
        LinearLayout clickLayout;
        ImageView titleImage;
        TextView titleName;
        LinearLayout secLayout;
        TextView titleDate;
        TextView titleSource;
        TextView titleUpdate;
        TextView titleType;
        TextView contentTitle;
        TextView content;
        ImageView contentImage;
        TextView btnShare;
        TextView btnGood;
        TextView btnRead;
        TextView btnReviews;
    }

    /**
     * Adapter for the author list; each row shows a GubaHotTopic's picture, name and a summary of
     * counts.
     */
    private class AuthorAdapter extends BaseAdapter {
        private Guba_hot_user mguba_friend;
        private final int USER_PICTURE = 30;
        private final int TITLE_NAME_TEXTSIZE = 14;
        private final int SRC_TEXTSIZE = 10;

        @Override
        public int getCount() {
            // Zero rows until setContent gives a non-null holder.
            return (mguba_friend == null) ? 0 : mguba_friend.item.size();
        }

        @Override
        public Object getItem(int location) {
            return mguba_friend.item.get(location);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            gubaauthorHolder holder = null;

            if (view == null) {
                holder = new gubaauthorHolder();
                // Uses the same row layout as StockAdapter but keeps the summary text visible.
                view = activity.getLayoutInflater().inflate(R.layout.listview_guba_friend_item, viewGroup, false);

                holder.userIconImage = (ImageView) view.findViewById(R.id.user_icon_image);
                holder.friendName = (TextView) view.findViewById(R.id.text_friend_name);
                holder.friendContent = (TextView) view.findViewById(R.id.text_friend_content);
                view.setTag(holder);
            } else {

                holder = (gubaauthorHolder) view.getTag();
            }
            int picture = (int) UICalculator.getRatioWidth(context, USER_PICTURE);
            int textsize = (int) UICalculator.getRatioWidth(context, TITLE_NAME_TEXTSIZE);
            int src_text = (int) UICalculator.getRatioWidth(context, SRC_TEXTSIZE);
            holder.userIconImage.getLayoutParams().height = picture;
            holder.userIconImage.getLayoutParams().width = picture;
            holder.friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            holder.friendContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_text);


            // Keys like "3_friend" are also used by StockAdapter, so both lists share cached
            // pictures by position.
            String albumName = String.valueOf(index) + "_friend";

            Bitmap bitmap = GubaCacheHandler.getInstance().getFromCache(albumName);


            // Same three cases as the post rows: default head image, download on a cache miss, or
            // the cached bitmap.
            if ("".equals(((GubaHotTopic) getItem(index)).user_image)) {
                holder.userIconImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
            } else if (bitmap == null) {
                String url = ((GubaHotTopic) getItem(index)).user_image;
                holder.userIconImage.setTag(albumName);
                new Downloadpicture(url, holder.userIconImage, albumName).execute();
            } else {
                holder.userIconImage.setTag(albumName);
                holder.userIconImage.setImageBitmap(bitmap);
            }
            holder.friendName.setText(((GubaHotTopic) getItem(index)).guba_name);
            String content_show = "";
            String user_concern = ((GubaHotTopic) getItem(index)).user_concern;
            String user_discuss = ((GubaHotTopic) getItem(index)).user_discuss;
            String user_fans = ((GubaHotTopic) getItem(index)).user_fans;
            // Counts that are empty or "0" are left out; with discuss "100", fans "5000" and
            // concern "50" the text is "討論 100條 , 粉絲 5000個 , 關注 50人".
            if (!("".equals(user_discuss) || "0".equals(user_discuss))) {
                content_show += "討論 " + user_discuss + "條 , ";
            }
            if (!("".equals(user_fans) || "0".equals(user_fans))) {
                content_show += "粉絲 " + user_fans + "個 , ";
            }
            if (!("".equals(user_concern) || "0".equals(user_concern))) {
                content_show += "關注 " + user_concern + "人";
            }
            holder.friendContent.setText(content_show);
            return view;
        }

        /**
         * Stores the reference only; the list is not redrawn here.
         */
        public void setContent(Guba_hot_user stock_guba) {
            this.mguba_friend = stock_guba;
        }

    }

    /**
     * View holder for author rows, stored as the row's tag.
     */
    private class gubaauthorHolder {
        ImageView userIconImage;
        TextView friendName;
        TextView friendContent;

    }

    /**
     * Adapter for the bar list, fed with the same Guba_hot_user data as AuthorAdapter; rows hide
     * the count summary and show an add button instead.
     */
    private class StockAdapter extends BaseAdapter {
        private Guba_hot_user mguba_friend;
        private final int USER_PICTURE = 30;
        private final int TITLE_NAME_TEXTSIZE = 14;
        private final int SRC_TEXTSIZE = 10;

        @Override
        public int getCount() {
            return (mguba_friend == null) ? 0 : mguba_friend.item.size();
        }

        @Override
        public Object getItem(int location) {
            return mguba_friend.item.get(location);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            gubastockHolder holder = null;

            if (view == null) {
                holder = new gubastockHolder();
                view = activity.getLayoutInflater().inflate(R.layout.listview_guba_friend_item, viewGroup, false);

                holder.userIconImage = (ImageView) view.findViewById(R.id.user_icon_image);
                holder.friendName = (TextView) view.findViewById(R.id.text_friend_name);
                holder.friendContent = (TextView) view.findViewById(R.id.text_friend_content);
                // These visibility changes are made only when the row is inflated; recycled rows
                // keep them because every row of this adapter is set up the same way.
                holder.friendContent.setVisibility(View.GONE);
                holder.arrowButton = (ImageButton) view.findViewById(R.id.img_btn_arrow);
                holder.arrowButton.setVisibility(View.VISIBLE);
                view.setTag(holder);
            } else {

                holder = (gubastockHolder) view.getTag();
            }
            int picture = (int) UICalculator.getRatioWidth(context, USER_PICTURE);
            int textsize = (int) UICalculator.getRatioWidth(context, TITLE_NAME_TEXTSIZE);
            int src_text = (int) UICalculator.getRatioWidth(context, SRC_TEXTSIZE);
            holder.userIconImage.getLayoutParams().height = picture;
            holder.userIconImage.getLayoutParams().width = picture;
            holder.friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            holder.friendContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_text);
            // The add icon is sized like the user picture so both ends of the row match.
            holder.arrowButton.setImageDrawable(context.getResources().getDrawable(R.drawable.guba_search_add));
            holder.arrowButton.getLayoutParams().height = picture;
            holder.arrowButton.getLayoutParams().width = picture;
            holder.arrowButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                }
            });
            // Shares the "_friend" key space with AuthorAdapter, so a picture loaded by either
            // list is reused by the other.
            String albumName = String.valueOf(index) + "_friend";

            Bitmap bitmap = GubaCacheHandler.getInstance().getFromCache(albumName);


            if ("".equals(((GubaHotTopic) getItem(index)).user_image)) {
                holder.userIconImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
            } else if (bitmap == null) {
                String url = ((GubaHotTopic) getItem(index)).user_image;
                holder.userIconImage.setTag(albumName);
                new Downloadpicture(url, holder.userIconImage, albumName).execute();
            } else {
                holder.userIconImage.setTag(albumName);
                holder.userIconImage.setImageBitmap(bitmap);
            }
            holder.friendName.setText(((GubaHotTopic) getItem(index)).guba_name);
            // Builds the same summary text as AuthorAdapter, written into the view hidden at
            // inflation.
            String content_show = "";

            String user_concern = ((GubaHotTopic) getItem(index)).user_concern;
            String user_discuss = ((GubaHotTopic) getItem(index)).user_discuss;
            String user_fans = ((GubaHotTopic) getItem(index)).user_fans;
            if (!("".equals(user_discuss) || "0".equals(user_discuss))) {
                content_show += "討論 " + user_discuss + "條 , ";
            }
            if (!("".equals(user_fans) || "0".equals(user_fans))) {
                content_show += "粉絲 " + user_fans + "個 , ";
            }
            if (!("".equals(user_concern) || "0".equals(user_concern))) {
                content_show += "關注 " + user_concern + "人";
            }
            holder.friendContent.setText(content_show);
            return view;
        }

        /**
         * Stores the reference only; the list is not redrawn here.
         */
        public void setContent(Guba_hot_user stock_guba) {
            this.mguba_friend = stock_guba;
        }

    }

    /**
     * View holder for bar rows, adding the add button to the author-row fields.
     */
    private class gubastockHolder {
        ImageView userIconImage;
        TextView friendName;
        TextView friendContent;
        ImageButton arrowButton;

    }
}
