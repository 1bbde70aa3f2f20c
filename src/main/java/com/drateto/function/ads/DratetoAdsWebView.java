/*
 * Shows ads in a web view and turns the command links those pages load into app actions. Each link
 * goes through handleAdUrl. It looks for a marker such as $BROWSER(, $DETAIL or $ADDSELF, queues a
 * JSON behavior event tagged with the ad id, mid and an action code, and then opens a browser, the
 * stock detail screen, the add helper or a multi-item popup. Popups for several items are built
 * later through the handler. The handler reads the stkArray field that handleAdUrl filled just
 * before posting. setId and setMId should be called before showing the ad, because every logged
 * event carries those values and sendAdExpose queues nothing until both are set. Cookie clearing
 * and size/alpha animation helpers round out the view.
 */
package com.drateto.function.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance holds one ad's identity and placement flag, and the item list from its last
 * multi-item command. Its context is cast to Activity and to IFunction on the detail and add
 * paths, so either cast throws ClassCastException if the hosting context is not both.
 */
public class DratetoAdsWebView extends DratetoWebView {

    /**
     * Put as "id" into every queued event. It is null until setId is called, and sendAdExpose
     * returns false while it or mMId is still null.
     */
    private String mAdId;
    private String mMId;
    /**
     * Assigned only for a non-null argument. Every UI, cookie and metrics step reads this field
     * rather than a parameter.
     */
    private Context context;
    /**
     * Looked up lazily on the first getMetrics call and reused after that.
     */
    private Display display;
    /**
     * Handler message codes. Code 3 shows msg.obj in a one-button dialog. Codes 5 and 6 open the
     * multi-item popup for adding and for details, and both read stkArray.
     */
    private static final int SHOW_MESSAGE = 3;
    private static final int OPEN_MULTI_ADD_SELF_VIEW = 5;
    private static final int OPEN_MULTI_DETAIL_VIEW = 6;
    /**
     * Rebuilt by each $DETAIL or $ADDSELF command. The popup rows and their listeners index into
     * it by the tag set on each row, so replacing it while a popup is open changes what a click
     * refers to.
     */
    private ArrayList<STKItem> stkArray;
    /**
     * The popup shown last. It is kept so the cancel row and the item listeners can dismiss it.
     */
    private PopupWindow popupWindow;
    private int adPos = -1;
    /**
     * When true, each logged action switches to its alternate code: browser 2 becomes 7, detail 3
     * becomes 8, add 4 becomes 6 and menu 9 becomes 10.
     */
    private boolean adIsBody = false;
    /**
     * Listener for $WEBVIEW, $CLOSE and $MENU commands. It is null until setAdsInterface is
     * called.
     */
    private AdsInterface adsInterface;

    public DratetoAdsWebView(Context context) {
        this(context, null);
    }

    /**
     * Both inflating constructors call init only after the parent constructor has finished, so the
     * setup in setDefaultItem runs once the context field can be filled.
     */
    public DratetoAdsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DratetoAdsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The context must be stored before setDefaultItem runs, because that method returns at once
     * while the field is null. Any earlier call therefore does nothing, and this call does the
     * real setup.
     */
    private void init(Context context) {
        if (context != null) {
            this.context = context;
        }
        setDefaultItem();
    }

    /**
     * From Lollipop on, all cookies are removed through CookieManager and flushed to storage.
     * Older versions wrap the removal in CookieSyncManager start, stop and sync calls, so the
     * change reaches storage there too.
     */
    private void removeAllCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Sends every link the page tries to open through handleAdUrl. Returning true tells the
     * WebView the URL was handled, so the page does not navigate to it.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleAdUrl(view, url))
                return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    /**
     * Builds a bottom-anchored, screen-wide popup with a title row, one row per stkArray entry and
     * a cancel row. Every item row shares one listener and carries its index as a tag, so the
     * listener resolves the clicked item with stkArray.get(tag). Heights and margins scale with
     * screen width through getRatioWidth, for example 36 units of height per row.
     */
    private void showMultiItemPopup(String title, View.OnClickListener onClickListener) {
        // The window is focusable, so it takes key input such as back while it is open. Its
        // content is set only at the end, once the layout is complete.
        popupWindow = new PopupWindow(null, (int) UICalculator.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleTextView = new TextView(context);
        titleTextView.setBackgroundResource(R.drawable.ads_top_round_white);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(context, 36));
        layoutParams.setMargins((int) UICalculator.getRatioWidth(context, 10), 0, (int) UICalculator.getRatioWidth(context, 10), 0);
        titleTextView.setLayoutParams(layoutParams);
        titleTextView.setGravity(Gravity.CENTER);
        UICalculator.setAutoText(titleTextView, title, (int) (UICalculator.getWidth(context) / 2.0F), UICalculator.getRatioWidth(context, 16), 0xFF777E81);
        linearLayout.addView(titleTextView);

        for (int i = 0; i < stkArray.size(); i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);

            // Only the last item row gets the bottom-rounded background, so the stack of rows
            // looks joined under the top-rounded title. With one item, that single row is the
            // rounded one.
            if (i != stkArray.size() - 1) {
                textView.setBackgroundResource(R.drawable.ads_rect_white);
            } else {
                textView.setBackgroundResource(R.drawable.ads_bottom_round_white);
            }
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(context, 36));
            itemParams.setMargins((int) UICalculator.getRatioWidth(context, 10), (int) UICalculator.getRatioWidth(context, 2), (int) UICalculator.getRatioWidth(context, 10), 0);
            textView.setLayoutParams(itemParams);

            UICalculator.setAutoText(textView, stkArray.get(i).name, (int) UICalculator.getWidth(context), UICalculator.getRatioWidth(context, 18), 0xFF007AFF);
            // The row's index is stored as an Integer tag. The listeners unbox it with (int)
            // v.getTag() to find the item.
            textView.setTag(i);
            textView.setOnClickListener(onClickListener);
            linearLayout.addView(textView);
        }

        // The cancel row only dismisses the popup. It queues no event and has no tag.
        TextView cancelButton = new TextView(context);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundResource(R.drawable.ads_round_white);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(context, 36));
        itemParams.setMargins((int) UICalculator.getRatioWidth(context, 10), (int) UICalculator.getRatioWidth(context, 5), (int) UICalculator.getRatioWidth(context, 10), (int) UICalculator.getRatioWidth(context, 10));
        cancelButton.setLayoutParams(itemParams);
        UICalculator.setAutoText(cancelButton, "取消", (int) (UICalculator.getWidth(context) / 2.0F), UICalculator.getRatioWidth(context, 18), 0xFF007AFF);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(cancelButton);

        popupWindow.setContentView(linearLayout);
        // Shown against the root view with BOTTOM gravity, so the popup sits at the bottom edge of
        // the window.
        popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the URL to an app that handles ACTION_VIEW in the browsable category. Component and
     * selector are cleared so that only the data and category pick the target app. NEW_TASK lets
     * the start work from a non-activity context. Any failure, such as no app matching, is printed
     * and dropped.
     */
    @Override
    protected void openUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                i.setSelector(null);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this view. The popups and dialogs posted from handleAdUrl are shown on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MESSAGE: {
                    String url = (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("通知");
                    builder.setMessage(url);
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
                // A click on an add row logs its code under action 4, or 6 for body ads. It then
                // passes a new STKItem holding only that code to getCommonAddCustom with an empty
                // config bundle, and finally dismisses the popup.
                case OPEN_MULTI_ADD_SELF_VIEW: {
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("id", mAdId);
                                json.put("mid", mMId);
                                if (adIsBody)
                                    json.put("action", "6");
                                else
                                    json.put("action", "4");
                                // A failed JSON put skips addToQueue for this click, but the add
                                // helper below still runs.
                                json.put("content", stkArray.get((int) v.getTag()).code);
                                AdsBehaviorUtility.getInstance().addToQueue(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            STKItem stkItem = new STKItem();
                            stkItem.code = stkArray.get((int) v.getTag()).code;

                            Bundle configs = new Bundle();
                            DratetoPopwindow.getCommonAddCustom((Activity) context, (IFunction) context, configs, stkItem, false);
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                        }
                    };
                    showMultiItemPopup("加入自選", onClickListener);
                }
                break;
                // A click on a detail row logs its code and decrements CommonInfo.adsPos. It then
                // fires an EventManager/StockDetail event whose config carries the whole list and
                // the clicked index. For example, clicking the second row sends ItemPosition 1
                // with all items attached.
                case OPEN_MULTI_DETAIL_VIEW: {
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();

                            try {
                                JSONObject json = new JSONObject();
                                json.put("id", mAdId);
                                json.put("mid", mMId);
                                if (adIsBody)
                                    json.put("action", "8");
                                else
                                    json.put("action", "3");
                                json.put("content", stkArray.get(position).code);
                                AdsBehaviorUtility.getInstance().addToQueue(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Decremented once per detail opening. The single-item path in
                            // handleAdUrl does the same.
                            CommonInfo.adsPos--;

                            Bundle bundle = new Bundle();
                            Bundle configs = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "StockDetail");
                            // The full list goes along rather than only the clicked item, so the
                            // receiving screen can work with every item starting at ItemPosition.
                            configs.putParcelableArrayList("ItemSet", stkArray);
                            configs.putInt("ItemPosition", position);
                            bundle.putBundle("Config", configs);
                            ((IFunction) context).doFunctionEvent(bundle);

                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }

                        }
                    };
                    showMultiItemPopup("詳細報價", onClickListener);
                }
                break;
            }
        }
    };

    public class JavaScriptInterface {
        @JavascriptInterface
        public void init(String data) {
        }
    }

    public void setId(String id) {
        this.mAdId = id;
    }

    public String getAdId() {
        return mAdId;
    }

    public void setMId(String mId) {
        this.mMId = mId;
    }

    /**
     * Collects app and device details into a JSON object, which setDefaultItem passes to the
     * page's init function. Null platform values become empty strings, a missing version code
     * becomes "0", and any failure, such as the package lookup throwing, yields an empty object
     * instead of an exception.
     */
    public JSONObject getMetrics() {
        try {
            if (display == null)
                display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            final int width = point.x;
            final int height = point.y;

            PackageInfo pinfo;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject json = new JSONObject();
            // pid and sn come from string resources, so each build supplies its own values.
            json.put("pid", context.getString(R.string.app_pid));
            json.put("org", "GPHONE");
            // Null values from CommonInfo and PhoneInfo become empty strings, so every key is
            // present in the JSON.
            json.put("uid", CommonInfo.uniqueID == null ? "" : CommonInfo.uniqueID);
            json.put("vc", pinfo != null ? String.valueOf(pinfo.versionCode) : "0");
            json.put("vn", pinfo != null && pinfo.versionName != null ? pinfo.versionName : "");
            json.put("sn", context.getString(R.string.app_sn));
            json.put("model", Build.MODEL == null ? "" : Build.MODEL);
            json.put("hid", PhoneInfo.imei == null ? "" : PhoneInfo.imei);
            json.put("os_ver", String.valueOf(Build.VERSION.SDK_INT) != null ? String.valueOf(Build.VERSION.SDK_INT) : "");
            json.put("app_key", context.getPackageName());
            // Width and height as reported by Display.getSize, joined with an x, for example
            // "1080x1920".
            json.put("res", width + "x" + height);
            json.put("brand", Build.BRAND == null ? "" : Build.BRAND);
            json.put("device", Build.DEVICE == null ? "" : Build.DEVICE);
            json.put("product", Build.PRODUCT != null ? Build.PRODUCT : "");
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Formats the current local time as year, month, day, hour, minute and second. The year has
     * four digits and each of the others two, giving 14 digits with no separators, in the default
     * time zone and on a 24-hour clock.
     */
    public String getTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Passes a null URL, which the two-argument method treats as empty, so every cookie is
     * cleared.
     */
    public void removeCookie(Context context) {
        removeCookie(context, null);
    }

    /**
     * Starts from the view's current laid-out width and height. clearAnimation cancels any running
     * resize first, so the new one takes over from wherever the layout is now.
     */
    public void runSelfResizeAnimation(float toW, float toH, long duration) {
        ResizeAnimation resizeWidthAnim = new ResizeAnimation(this, this.getWidth(), this.getHeight(), toW, toH, duration);
        this.clearAnimation();
        this.startAnimation(resizeWidthAnim);
    }

    /**
     * Same as the self version but for another view. That view's layout params must be
     * LinearLayout.LayoutParams, since ResizeAnimation casts them on every frame.
     */
    public void runResizeAnimation(View view, float toW, float toH, long duration) {
        ResizeAnimation resizeWidthAnim = new ResizeAnimation(view, view.getWidth(), view.getHeight(), toW, toH, duration);
        view.clearAnimation();
        view.startAnimation(resizeWidthAnim);
    }

    /**
     * Works as a toggle over 300 ms. If the current height, compared as an int, equals fromH, it
     * animates from→to; otherwise it animates to→from. For example, with fromH 100 and toH 400, a
     * 100-pixel view grows to 400, and a view at any other height is animated from 400 back to
     * 100.
     */
    public void runSelfResizeAnimation(float fromW, float fromH, float toW, float toH) {
        ResizeAnimation resizeWidthAnim = this.getHeight() == (int) fromH ? new ResizeAnimation(this, fromW, fromH, toW, toH, 300) : new ResizeAnimation(this, toW, toH, fromW, fromH, 300);
        this.clearAnimation();
        this.startAnimation(resizeWidthAnim);
    }

    /**
     * Interpolates alpha from the view's current value as well as the size. If toAlpha equals the
     * current alpha, only the size changes.
     */
    public void runSelfResizeAnimationWithAlpha(float toW, float toH, float toAlpha, long duration) {
        ResizeAnimation resizeWidthAnim = new ResizeAnimation(this, this.getWidth(), this.getHeight(), toW, toH, this.getAlpha(), toAlpha, duration);
        this.clearAnimation();
        this.startAnimation(resizeWidthAnim);
    }

    /**
     * Queues an exposure event with action 1 and returns true only when both ids are set. With
     * either id null it queues nothing and returns false.
     */
    public boolean sendAdExpose() {
        if (mAdId != null && mMId != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("id", mAdId);
                json.put("mid", mMId);
                json.put("action", "1");
                AdsBehaviorUtility.getInstance().addToQueue(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Animates a view's layout size by linear interpolation, e.g. from 100 to 300 at time 0.5
     * gives 200. Alpha is interpolated the same way and applied only when the two alphas differ.
     */
    public class ResizeAnimation extends Animation {
        private float mToHeight;
        private float mToWidth;
        private float mFromHeight;
        private float mFromWidth;
        private float mFromAlpha;
        private float mToAlpha;
        /**
         * Its layout params are cast to LinearLayout.LayoutParams on every frame, so a view with
         * any other params type makes the animation throw.
         */
        private View mView;

        public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight, long duration) {
            mToHeight = toHeight;
            mToWidth = toWidth;
            mFromHeight = fromHeight;
            mFromWidth = fromWidth;
            // Equal start and end alphas mean applyTransformation never calls setAlpha, so the
            // view keeps its current transparency.
            mFromAlpha = 1;
            mToAlpha = 1;
            mView = v;
            setDuration(duration);
        }

        public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight,
                               float fromAlpha, float toAlpha, long duration) {
            mToHeight = toHeight;
            mToWidth = toWidth;
            mFromHeight = fromHeight;
            mFromWidth = fromWidth;
            mFromAlpha = fromAlpha;
            mToAlpha = toAlpha;
            mView = v;
            setDuration(duration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
            float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mView.getLayoutParams();
            // Sizes are truncated toward zero, for example 199.8 becomes 199. Only the layout
            // params change, so requestLayout below is what makes each frame's size take effect.
            p.height = (int) height;
            p.width = (int) width;
            if (mFromAlpha != mToAlpha)
                mView.setAlpha((mToAlpha - mFromAlpha) * interpolatedTime + mFromAlpha);
            mView.requestLayout();
        }
    }

    protected boolean handleAdUrl(WebView view, String url) {
        try {
            // One object is shared by whichever branch runs. It already holds id and mid, and each
            // branch adds action and, where needed, content before queuing it.
            JSONObject json = new JSONObject();
            try {
                json.put("id", mAdId);
                json.put("mid", mMId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // browser
            if (url.contains("$BROWSER(")) {
                // The browser branch logs action 2, or 7 for body ads, before opening the argument
                // through openUrl. The argument is not URL-decoded.
                String action = "2";
                if (adIsBody)
                    action = "7";
                String browserUrl = url.substring(url.lastIndexOf("(") + 1).replace(")", "");
                try {
                    json.put("action", action);
                    AdsBehaviorUtility.getInstance().addToQueue(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openUrl(browserUrl);
                return true;
            }
            // webview
            else if (url.contains("$WEBVIEW")) {
                // The branch opens nothing. It queues action 5 only when a listener is set and its
                // onContent returns TYPE_5_TO_BIG.
                if (adsInterface != null) {
                    if (adsInterface.onContent() == AdsBehaviorUtility.TYPE_5_TO_BIG) {
                        try {
                            json.put("action", "5");
                            AdsBehaviorUtility.getInstance().addToQueue(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
            // detail
            else if (url.contains("$DETAIL")) {
                String action = "3";
                String detailUrl = url.substring(url.lastIndexOf("(") + 1).replace(")", "");
                if (adIsBody)
                    action = "8";
                try {
                    // Decoding happens after the argument is cut out but before splitting, so
                    // percent-encoded commas and bars also act as separators.
                    detailUrl = URLDecoder.decode(detailUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(detailUrl)) {
                    // A comma marks several items. Each entry is code|name|market: name falls back
                    // to the code and market to "01". For example, "A1|Alpha,B2" gives A1/Alpha/01
                    // and B2/B2/01. Nothing is queued here, because the popup row click logs the
                    // chosen code.
                    if (detailUrl.contains(",")) {
                        String[] allData = detailUrl.split(",");
                        stkArray = new ArrayList<STKItem>();
                        for (int index = 0; index < allData.length; index++) {
                            STKItem stkItem = new STKItem();
                            String[] datas = allData[index].split("\\|");
                            stkItem.code = datas[0];
                            if (datas.length > 1)
                                stkItem.name = datas[1];
                            else
                                stkItem.name = datas[0];
                            if (datas.length >= 3) {
                                if (datas[2] != null)
                                    stkItem.marketType = datas[2];
                                else
                                    stkItem.marketType = "01";
                            } else
                                stkItem.marketType = "01";

                            stkArray.add(stkItem);
                        }
                        // The message is posted rather than the popup being shown directly, so the
                        // popup is built on the handler's next turn from the stkArray just stored.
                        handler.sendEmptyMessage(OPEN_MULTI_DETAIL_VIEW);
                    } else {
                        // A single item opens the detail screen at once at position 0, after
                        // logging its code under action 3, or 8 for body ads.
                        CommonInfo.adsPos--;
                        String content = detailUrl;
                        String datas[] = content.split("\\|");

                        try {
                            json.put("action", action);
                            json.put("content", datas[0]);
                            AdsBehaviorUtility.getInstance().addToQueue(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        stkArray = new ArrayList<STKItem>();
                        STKItem stkItem = new STKItem();
                        stkItem.code = datas[0];
                        if (datas.length > 1)
                            stkItem.name = datas[1];
                        else
                            stkItem.name = datas[0];
                        if (datas.length > 2) {
                            if (datas[2] != null)
                                stkItem.marketType = datas[2];
                            else
                                stkItem.marketType = "01";
                        } else
                            stkItem.marketType = "01";
                        stkArray.add(stkItem);

                        Bundle bundle = new Bundle();
                        Bundle configs = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "StockDetail");
                        configs.putParcelableArrayList("ItemSet", stkArray);
                        configs.putInt("ItemPosition", 0);
                        bundle.putBundle("Config", configs);
                        ((IFunction) context).doFunctionEvent(bundle);
                    }
                }
                return true;
            }
            // addself
            else if (url.contains("$ADDSELF")) {
                String action = "4";
                String addUrl = url.substring(url.lastIndexOf("(") + 1).replace(")", "");
                if (adIsBody)
                    action = "6";

                // Unlike the detail branch, emptiness is checked before decoding. Entries here
                // carry only code and name and leave marketType unset.
                if (!TextUtils.isEmpty(addUrl)) {
                    try {
                        addUrl = URLDecoder.decode(addUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (addUrl.contains(",")) {
                        String[] allData = addUrl.split(",");
                        stkArray = new ArrayList<STKItem>();
                        for (int index = 0; index < allData.length; index++) {
                            String[] datas = allData[index].split("\\|");
                            STKItem stkItem = new STKItem();
                            stkItem.code = datas[0];
                            if (datas.length > 1)
                                stkItem.name = datas[1];
                            else
                                stkItem.name = datas[0];
                            stkArray.add(stkItem);
                        }
                        // The popup rows log action 4 or 6 themselves when clicked, so only the
                        // single-item path below queues an event directly.
                        handler.sendEmptyMessage(OPEN_MULTI_ADD_SELF_VIEW);
                    } else {
                        try {
                            json.put("action", action);
                            // Only the text before the first '|' is used, both as logged content
                            // and as the code passed to the add helper. For example, "A1|Alpha"
                            // gives code A1.
                            json.put("content", addUrl.split("\\|")[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdsBehaviorUtility.getInstance().addToQueue(json);

                        STKItem stkItem = new STKItem();
                        stkItem.code = addUrl.split("\\|")[0];
                        Bundle configs = new Bundle();
                        DratetoPopwindow.getCommonAddCustom((Activity) context, (IFunction) context, configs, stkItem, false);
                    }
                }
            } else if (url.contains("$CLOSE")) {
                // Needs a listener set through setAdsInterface. Without one, the
                // NullPointerException is caught by the outer handler and printed, and nothing
                // else happens.
                adsInterface.onClose();
            } else if (url.contains("$MENU")) {
                // The argument goes to onGoToMenu before it is logged as content under action 9,
                // or 10 for body ads. Without a listener, the exception stops the branch before
                // anything is queued.
                String action = "9";
                String menuLink = url.substring(url.lastIndexOf("(") + 1).replace(")", "");
                adsInterface.onGoToMenu(menuLink);

                if (adIsBody)
                    action = "10";
                try {
                    json.put("action", action);
                    json.put("content", menuLink);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdsBehaviorUtility.getInstance().addToQueue(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Must be set before $CLOSE or $MENU links arrive. $WEBVIEW links also consult it to decide
     * whether to log action 5.
     */
    public void setAdsInterface(AdsInterface adsInterface) {
        this.adsInterface = adsInterface;
    }

    public void setAdsPos(int pos) {
        adPos = pos;
    }

    /**
     * Set before user interaction, because the flag is read when each event is built, including
     * those from popup clicks.
     */
    public void setIsBody(boolean adIsBody) {
        this.adIsBody = adIsBody;
    }

    /**
     * Expires each cookie visible for the URL by rewriting its name with an empty value and an
     * expiry at the Unix epoch. For example, "a=1; b=2" produces two setCookie calls, for a and
     * for b. A null or empty URL clears every cookie instead.
     */
    public void removeCookie(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            removeAllCookies(context);
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            String cookieStr = cookieManager.getCookie(url);
            // With no cookies for the URL nothing is written and no sync is started. Before
            // Lollipop, startSync is paired with the stopSync and sync below.
            if (!TextUtils.isEmpty(cookieStr)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cookieSyncMngr.startSync();
                }
                for (String cookie : cookieStr.split(";")) {
                    // Only the name is kept, trimmed of the space that follows each ';' separator,
                    // so the overwrite targets the same cookie.
                    String name = cookie.split("=")[0].trim();
                    cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                } else {
                    cookieSyncMngr.stopSync();
                    cookieSyncMngr.sync();
                }
            }
        }
    }

    /**
     * Turns off zoom, registers the script bridge under the name init, injects a call to the
     * page's init function with the getMetrics JSON, and installs the client that intercepts every
     * link. It returns before any of this while context is null, such as during parent
     * construction.
     */
    @Override
    public void setDefaultItem() {
        if (context == null)
            return;
        super.setDefaultItem();

        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        addJavascriptInterface(new JavaScriptInterface(), "init");
        // The JSON object's string form is placed directly as a script object literal, for example
        // javascript:init({"pid":...,"res":"1080x1920"}).
        loadUrl("javascript:init(" + getMetrics() + ")");
        getSettings().setLoadWithOverviewMode(true);
        setWebViewClient(new MyWebViewClient());
    }
}
