/*
 * Builds the main menu screen: a grid of menu entries read from configuration properties and, by
 * default, an ad header row at position 0 that holds a swipeable carousel of locally stored HTML
 * ads, optionally followed by a Google banner. onAttach stores the host activity and its IFunction
 * callback. onCreateView then sets up the Google AdView, the action bar and the layout metrics,
 * handles launch-time redirection, builds the ad pages with doAd and reads the menu codes, names
 * and backgrounds before createContentView builds the RecyclerView. MenuViewAdapter hands binding
 * to bindAdsItem and bindMenuItem, which subclasses can override through the protected hooks. The
 * ad code, the refresh handler and the back key share adsFullScreenMode, CommonInfo.adsPos,
 * adsViewPager and dotLayout.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.ads.AdsInterface;
import com.drateto.function.ads.DratetoAdsWebView;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.MarqueeTextBuilder;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Menu extends BaseFragment {

    protected RecyclerView recyclerView;
    protected MenuViewAdapter menuAdapter;
    protected CustomGridLayoutManager gridLayoutManager;
    protected LinearLayout rootLayout;
    /**
     * Set in onCreateView before obtainAndSetupActionBar runs, because initLayoutMetrics reads
     * USE_MARQUEE from it and doAd reads SHOW_ADS from it.
     */
    protected java.util.Properties configProperties;

    protected View actionBarView;
    protected Activity activity;
    /**
     * Parallel arrays: index i of menuCodes and menuNames describe the same grid item. They are
     * filled either straight from MENU_Code/MENU_Name or through checkQAC, which can drop entries
     * and so shift indexes away from configuration order.
     */
    protected String[] menuCodes;
    /**
     * Lazily filled icon cache indexed by real (header-free) position; onDestroyView and
     * refreshAll set it to null so icons are decoded again on the next bind.
     */
    protected Drawable[] menuIcons;
    /**
     * Unlike menuCodes, this array stays in configuration order, so bindMenuItem indexes it
     * through getConfigMenuIndex rather than by real position.
     */
    protected String[] menuBackgrounds;
    protected String[] menuNames;
    /**
     * Starts at 3 but initLayoutMetrics overwrites it with 4 on pad layouts or 3 otherwise; the
     * grid layout manager and the item decoration both read it after that call.
     */
    protected int spanCount = 3;
    /**
     * Spacing handed to MenuitemDecoration; only computeItemGap writes it, so it stays 0 until
     * initLayoutMetrics has run.
     */
    protected int itemMargin;
    protected int iconPadding;
    protected int itemSize;
    /**
     * Space one item claims along the measured axis: itemSize plus about 1.33 times itemPadding,
     * worked out in initLayoutMetrics.
     */
    protected int itemSlotSize;
    protected int itemPadding;
    protected int itemGap;
    /**
     * Target edge in pixels for decoding icon files, 1.6 times the action bar height;
     * getDrawableFromFile passes it to calculateInSampleSize as both width and height.
     */
    protected int iconTargetSize;
    /**
     * Measured in ratio units for UICalculator.getRatioWidth, not pixels; two-line titles use half
     * of it, so 18 becomes 9.
     */
    protected int menuTextSize = 18;
    /**
     * View type of the single full-width ad header row at adapter position 0; every other row uses
     * ITEM_VIEW_MENU.
     */
    public static final int ITEM_VIEW_ADS = 0;
    public static final int ITEM_VIEW_MENU = 1;
    /**
     * Filled from the comma-separated GIFT_ID property; only the first entry is read, as a number,
     * to decide whether the gift menu item shows its NEW badge.
     */
    private String[] Gift_id;
    // layout related field
    protected int screenHeight;
    /**
     * Pixel heights: actionBarHeight comes from the actionbar_height dimension, the ad heights
     * from doAd, and contentHeight is the screen height minus the status bar, the action bar and
     * any marquee.
     */
    protected int actionBarHeight;
    protected int adHeadHeight;
    protected int adBodyHeight;
    protected int contentHeight;

    // callback
    protected IFunction functionCallback;

    // ads related field
    private DratetoAdsWebView[] dratetoAdsHeadWebView;
    /**
     * Same indexing as the head array, but a slot stays null when that ad has no Body.html, so
     * callers check the slot for null or check adsBodyExists before using it.
     */
    private DratetoAdsWebView[] dratetoAdsBodyWebView;
    /**
     * Created in bindAdsItem; the refresh handler, the ad callbacks and onKeyDown use it without
     * creating it, so they depend on the ad header having been bound first.
     */
    private DratetoViewPager adsViewPager;
    private LinearLayout dotLayout;
    /**
     * True while an ad body is expanded below its head; in that state the pager cannot be swiped
     * and the grid cannot scroll, and the back key, onClose, onContent and the refresh handler all
     * return it to false.
     */
    public boolean adsFullScreenMode = false;
    /**
     * The four ad arrays are sized to CommonInfo.adsActiveList and rebuilt on each doAd run; the
     * URL entries stay null for ads whose files were not found.
     */
    private boolean[] adsTitleExists;
    private boolean[] adsBodyExists;
    private String[] adsTitleUrls;
    private String[] adsBodyUrls;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Pager pages in order: one vertical LinearLayout per active ad, then the Google AdView when
     * it is added. Each page is tagged "Ads" plus its index, which onPageSelected uses to find it.
     */
    private ArrayList<View> adsContentViews;

    /**
     * Message code for rebuilding the ad carousel; onActivityResult sends it.
     */
    private final int HANDLER_REFRESH_AD = 1;
    /**
     * Created in the constructor, so messages run on the looper of the thread that built the
     * fragment.
     */
    private Handler handler;

    //關於GoogleAds這邊的一些宣告
    private AdLoader adLoader;
    private AdRequest adRequest;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    private AdView adView;
    /**
     * Read from GOOGLE_AD_MENU at the start of onCreateView; doAd, bindAdsItem, createContentView
     * and the page listener all branch on it, so it must be set before them.
     */
    private boolean isGoogleAdEnabled;

    /**
     * The handler rebuilds the carousel only when pagerAdapter exists, meaning the ad header has
     * been bound; otherwise the message is consumed and does nothing.
     */
    public Menu() {
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_REFRESH_AD: {
                        if (pagerAdapter != null) {
                            // An expanded body is collapsed first, with the same steps as onClose,
                            // so the rebuilt pager starts at head height with paging and grid
                            // scrolling back on.
                            if (adsFullScreenMode) {
                                adsFullScreenMode = false;
                                adsViewPager.setPagingEnabled(true);
                                dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adHeadHeight, 250);
                                gridLayoutManager.scrollToPositionWithOffset(0, 0);
                                gridLayoutManager.setScrollEnabled(true);
                            }

                            // doAd rebuilds adsContentViews and the web view arrays from the
                            // current ad files, so the old page views no longer match the new
                            // list.
                            doAd();

                            // Clearing the adapter first detaches the old pages from the pager
                            // before the new adapter is installed.
                            adsViewPager.setAdapter(null);
                            pagerAdapter = new ViewPagerAdapter(adsContentViews);
                            adsViewPager.setAdapter(pagerAdapter);
                            pagerAdapter.notifyDataSetChanged();
                            // Returns to the ad at adsPos, on the page near 1500 in the endless
                            // page range that maps to it.
                            adsViewPager.setCurrentItem(CommonInfo.adsPos + 1500 - 1500 % adsContentViews.size());
                            adsViewPager.invalidate();

                            if (dotLayout != null) {
                                dotLayout.removeAllViews();

                                int cnt;
                                // Dot count is one per ad plus one for the Google page when there
                                // are fewer than 3 ads. For example, 2 ads with Google on give 3
                                // dots, while 4 ads give 4 dots and no Google dot.
                                if (CommonInfo.adsCount < 3 && isGoogleAdEnabled) {
                                    cnt = CommonInfo.adsCount + 1;
                                } else {
                                    cnt = CommonInfo.adsCount;
                                }

                                // A single page gets no dots, so dotLayout is left empty in that
                                // case.
                                if (cnt > 1) {
                                    dotLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    dotLayout.setGravity(Gravity.CENTER);
                                    // The dot row is 12 ratio units high and each dot is 8 by 8
                                    // with 2-unit side and top margins, matching the row built in
                                    // bindAdsItem.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 12));
                                    dotLayout.setLayoutParams(layoutParams);

                                    for (int i = 0; i < cnt; i++) {
                                        ImageView dot = new ImageView(activity);
                                        dot.setBackgroundResource(R.drawable.ic_dot_gray);
                                        LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 8), (int) UICalculator.getRatioWidth(activity, 8));
                                        pointLayoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 2);
                                        pointLayoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 2);
                                        pointLayoutParams.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
                                        dotLayout.addView(dot, pointLayoutParams);
                                    }

                                    // Highlights the dot of the ad the pager was just moved to;
                                    // setAdsDot ignores positions outside the dot row.
                                    setAdsDot(CommonInfo.adsPos);
                                }
                            }
                        }
                        break;
                    }
                    default:
                        return false;
                }

                return true;
            }
        });
    }

    /**
     * Returns the largest power of two that keeps both decoded dimensions at or above the
     * requested size, comparing against half the image size before each doubling. For example, an
     * 800x600 image with a 100x100 request halves to 400x300, then grows the factor 1 to 2 to 4,
     * and stops because 100 is not above 100, so it returns 4 and decodes at 200x150.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits within the requested size is decoded at full size with a
        // factor of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // increases the column count while the remaining space exceeds the gaps, then derives the item margin
    protected void computeItemGap(int itemSlotSize, int widthSize) {
        // This local spanCount hides the field of the same name, so the grid's column count is
        // untouched; only itemMargin is stored.
        int spanCount = 3;
        int spaceRemain = 0;
        while ((spaceRemain = widthSize - itemSlotSize * spanCount) > itemGap * (spanCount + 1))
            spanCount++;
        // Worked example: a size of 1000, a slot of 200 and a gap of 60 give 400 left over with 3
        // items, which exceeds the 240 needed, so 4 items are tried; that leaves 200, not above
        // 300, so the loop stops and itemMargin is 200 / 5 = 40.
        itemMargin = spaceRemain / (spanCount + 1);
    }

    /**
     * Needs activity and configProperties set; obtainAndSetupActionBar calls it before any view is
     * bound, and every item size and margin used later comes from here.
     */
    protected void initLayoutMetrics() {
        int screenWidth = (int) UICalculator.getWidth(activity);
        UICalculator.getHeight(activity);

        Rect rect = new Rect();
        // The top of the visible window frame is taken as the status bar height and removed from
        // the screen height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;

        this.screenHeight = (int) UICalculator.getHeight(activity) - statusBarHeight;
        actionBarHeight = (int) activity.getResources().getDimension(R.dimen.actionbar_height);
        iconTargetSize = (int) (actionBarHeight * 1.6);
        contentHeight = this.screenHeight - actionBarHeight;
        // The marquee strip that createContentView adds under the grid takes 45 ratio units, so
        // that space is removed from the content height.
        if (configProperties.containsKey("USE_MARQUEE")
                && configProperties.getProperty("USE_MARQUEE").equals("Y"))
            // minus marquee height
            contentHeight -= UICalculator.getRatioWidth(activity, 45);

        // Pads use smaller fractions of the screen width and 4 columns. On a 1080-pixel-wide phone
        // this gives itemGap 108 and itemSize 216 with 3 columns.
        if (activity.getResources().getBoolean(R.bool.is_pad)) {
            itemGap = (int) (screenWidth * 0.08);
            itemSize = (int) (screenWidth * 0.15);
            spanCount = 4;
        } else {
            itemGap = (int) (screenWidth * 0.1);
            itemSize = (int) (screenWidth * 0.2);
            spanCount = 3;
        }


        iconPadding = 0;

        // Continuing the 1080-pixel phone: itemPadding is 54 and the slot is 216 + (int)(54 *
        // 1.33f) = 216 + 71 = 287 pixels.
        itemPadding = itemSize / 4;
        itemSlotSize = itemSize - iconPadding * 0 + (int) (itemPadding * 1.33f);
        // contentHeight is passed as the size to fill, so the margin is worked out from the
        // vertical space left after the status bar, the action bar and any marquee.
        computeItemGap(itemSlotSize, contentHeight);
    }

    /**
     * Rebuilds menuCodes and menuNames from configuration, skipping MENU_I203 when
     * CommonInfo.USType is "0", MENU_I202 when HKType is "0" and MENU_I206 when CNType is "0".
     * Names are taken by the same index as codes, so MENU_Name needs at least as many entries as
     * MENU_Code.
     */
    private void checkQAC() {
        String[] MENUCODE = CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").split(",");
        String[] MENUNAME = CommonUtility.getConfigProperties(activity).getProperty("MENU_Name").split(",");
        ArrayList<String> code = new ArrayList<String>();
        ArrayList<String> name = new ArrayList<String>();
        for (int i = 0; i < MENUCODE.length; i++) {
            String str = MENUCODE[i];
            if ((CommonInfo.USType.equals("0") && str.equals("MENU_I203"))
                    || (CommonInfo.HKType.equals("0") && str.equals("MENU_I202"))
                    || (CommonInfo.CNType.equals("0") && str.equals("MENU_I206"))
                    ) {
                continue;
            }
            code.add(str);
            name.add(MENUNAME[i]);
        }
        menuCodes = code.toArray(new String[0]);
        menuNames = name.toArray(new String[0]);
    }

    /**
     * Maps a position in the filtered menuCodes back to its index in the configured MENU_Code
     * list, so lists kept in configuration order (MENU_Background, MENU_Color) line up. For
     * example, with A,B,C,D configured and B filtered out, position 1 (C) maps to 2. When nothing
     * was filtered, or the code is not found, the position is returned unchanged.
     */
    private int getConfigMenuIndex(int realPosition) {
        String[] configCodes = CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").split(",");
        if (configCodes.length != menuCodes.length) {
            for (int i = 0; i < configCodes.length; i++) {
                if (configCodes[i].equals(menuCodes[realPosition])) {
                    return i;
                }
            }
        }
        return realPosition;
    }

    /**
     * Icons are files named by the menu code plus ".png" in the app's private files directory;
     * subclasses can override this to load icons another way.
     */
    protected Drawable loadMenuIcon(int position) {
        return new WeakReference<Drawable>(getDrawableFromFile(menuCodes[position] + ".png")).get();
    }

    /**
     * Inflates the native-ad item layout, which holds both an app-install and a content ad view,
     * and registers their headline, body, call-to-action and image views with the ad view so the
     * ad library can track them. Text sizes are set in pixels from ratio units.
     */
    private View createAdsView() {
        View frameLayout = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        frameLayout = inflater.inflate(R.layout.item_menu_ad, null);

        // AppInstall
        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) frameLayout.findViewById(R.id.native_app_install_ad_view);
        TextView headline_install = (TextView) appInstallAdView.findViewById(R.id.native_app_install_ad_title);
        appInstallAdView.setHeadlineView(headline_install);
        headline_install.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        TextView body_install = (TextView) appInstallAdView.findViewById(R.id.native_app_install_ad_body);
        appInstallAdView.setBodyView(body_install);
        body_install.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        TextView action_install = (TextView) appInstallAdView.findViewById(R.id.native_app_install_ad_call_to_action);
        action_install.setPadding((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 5), 0);
        appInstallAdView.setCallToActionView(action_install);
        action_install.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        ImageView icon_install = (ImageView) appInstallAdView.findViewById(R.id.native_app_install_ad_icon);
        appInstallAdView.setIconView(icon_install);

        // Content
        NativeContentAdView contentAdView = (NativeContentAdView) frameLayout.findViewById(R.id.native_content_ad_view);
        TextView headline_content = (TextView) contentAdView.findViewById(R.id.native_content_ad_title);
        contentAdView.setHeadlineView(headline_content);
        headline_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        TextView body_content = (TextView) contentAdView.findViewById(R.id.native_content_ad_body);
        contentAdView.setBodyView(body_content);
        body_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        TextView action_content = (TextView) contentAdView.findViewById(R.id.native_content_ad_call_to_action);
        action_content.setPadding((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 5), 0);
        contentAdView.setCallToActionView(action_content);
        action_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
        ImageView image = (ImageView) contentAdView.findViewById(R.id.native_content_ad_image);
        contentAdView.setImageView(image);

        return frameLayout;
    }

    /**
     * Shows at most one of the two native ad views: the app-install view when appInstallAd is set,
     * otherwise the content view when contentAd is set, otherwise both stay hidden. A null layout
     * is ignored.
     */
    private void updateAdsView(View frameLayout) {
        if (frameLayout == null) {
            return;
        }

        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) frameLayout.findViewById(R.id.native_app_install_ad_view);
        NativeContentAdView contentAdView = (NativeContentAdView) frameLayout.findViewById(R.id.native_content_ad_view);

        if (appInstallAd != null) {
            contentAdView.setVisibility(View.GONE);
            appInstallAdView.setVisibility(View.VISIBLE);
            ((TextView) appInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
            ((TextView) appInstallAdView.getBodyView()).setText(appInstallAd.getBody());
            ((TextView) appInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
            appInstallAdView.getCallToActionView().setVisibility(View.VISIBLE);
            NativeAd.Image icon = appInstallAd.getIcon();
            if (icon != null) {
                ((ImageView) appInstallAdView.getIconView()).setImageDrawable(icon.getDrawable());
            }
            appInstallAd.getImages();
            appInstallAdView.setNativeAd(appInstallAd);
        } else {
            appInstallAdView.setVisibility(View.GONE);
            if (contentAd != null) {
                contentAdView.setVisibility(View.VISIBLE);
                ((TextView) contentAdView.getHeadlineView()).setText(contentAd.getHeadline());
                ((TextView) contentAdView.getBodyView()).setText(contentAd.getBody());
                ((TextView) contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
                contentAdView.getCallToActionView().setVisibility(View.VISIBLE);
                contentAd.getAdvertiser();
                List<NativeAd.Image> images = contentAd.getImages();
                // The content view shows only the first image of the ad; an empty or null image
                // list leaves the previous image in place.
                if (images != null && !images.isEmpty()) {
                    ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }
                contentAdView.setNativeAd(contentAd);
            } else {
                contentAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the carousel pages in adsContentViews. Local HTML ads are used only when SHOW_ADS is
     * Y, ADS_ENABLE is on, the ad data is ready and at least one ad is active; otherwise the
     * Google banner alone is used when enabled. When neither applies, adsContentViews and the web
     * view arrays keep whatever a previous run left.
     */
    private void doAd() {
        if (configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y") && AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)
                && CommonInfo.adIsReady && CommonInfo.adsCount > 0) // 判斷是否使用廣告機制
        {
            try {
                boolean isAvaliable = true;
                String storagePath = activity.getFilesDir().getPath();

                adsTitleExists = new boolean[CommonInfo.adsActiveList.length];
                adsBodyExists = new boolean[CommonInfo.adsActiveList.length];
                adsTitleUrls = new String[CommonInfo.adsActiveList.length];
                adsBodyUrls = new String[CommonInfo.adsActiveList.length];

                // 廣告被點擊後的Callback
                AdsInterface adsInterface = new AdsInterface() {

                    @Override
                    public void onClose() {
                        if (adsFullScreenMode) {
                            adsFullScreenMode = false;
                            adsViewPager.setPagingEnabled(true);
                            dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adHeadHeight, 250);
                            gridLayoutManager.scrollToPositionWithOffset(0, 0);
                            gridLayoutManager.setScrollEnabled(true);
                        }
                    }

                    @Override
                    public int onContent() {
                        if (dratetoAdsBodyWebView[CommonInfo.adsPos] != null) {
                            if (adsFullScreenMode) {
                                adsFullScreenMode = false;
                                adsViewPager.setPagingEnabled(true);
                                dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adHeadHeight, 250);
                                gridLayoutManager.scrollToPositionWithOffset(0, 0);
                                gridLayoutManager.setScrollEnabled(true);
                            } else {
                                adsFullScreenMode = true;
                                adsViewPager.setPagingEnabled(false);
                                // The body page is loaded lazily on the first expansion and only
                                // when it is not already showing, so later toggles do not reload
                                // it.
                                if (adsBodyExists[CommonInfo.adsPos] && !adsBodyUrls[CommonInfo.adsPos].equals(dratetoAdsBodyWebView[CommonInfo.adsPos].getUrl())) {
                                    dratetoAdsBodyWebView[CommonInfo.adsPos].loadUrl(adsBodyUrls[CommonInfo.adsPos]);
                                }
                                // Expansion grows the pager to head plus body height, which fills
                                // the screen below the action bar, then pins the grid at the top
                                // with scrolling locked so the expanded ad stays in view.
                                dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adHeadHeight + adBodyHeight, 250);
                                gridLayoutManager.scrollToPositionWithOffset(0, 0);
                                gridLayoutManager.setScrollEnabled(false);
                            }
                            if (adsFullScreenMode) {
                                return AdsBehaviorUtility.TYPE_5_TO_BIG;
                            } else {
                                return AdsBehaviorUtility.TYPE_5_TO_SMALL;
                            }
                        }
                        return AdsBehaviorUtility.TYPE_5_NULL;
                    }

                    @Override
                    public void onGoToMenu(String menuCode) {
                        ((AppCompatActivity) activity).getSupportActionBar().show();
                        MainUtility.doMenuAction(activity, menuCode, "", functionCallback, null);
                    }
                };

                // Each ad id has a folder under files/ads/; the folder is searched twice, once for
                // Title.html and once for Body.html, and each find sets the flag for that index. A
                // missing folder leaves both flags false.
                for (int j = 0; j < CommonInfo.adsActiveList.length; j++) {
                    String adsId = CommonInfo.adsActiveList[j];
                    // Reset before each search; it lets the outer directory loop stop once the
                    // matching ad folder has been checked.
                    isAvaliable = false;
                    File dir = new File(storagePath + "/ads/");
                    if (dir.exists() && dir.isDirectory()) {
                        for (File adsDir : dir.listFiles()) {
                            if (adsDir.getName().equals(adsId)) {
                                for (File f : adsDir.listFiles()) {
                                    if (f.getName().equals("Title.html")) {
                                        adsTitleExists[j] = true;
                                        isAvaliable = true;
                                        break;
                                    }
                                }

                                if (isAvaliable) {
                                    break;
                                }
                            }
                        }
                    }

                    isAvaliable = false;
                    dir = new File(storagePath + "/ads/");
                    if (dir.exists() && dir.isDirectory()) {
                        for (File adsDir : dir.listFiles()) {
                            if (adsDir.getName().equals(adsId)) {
                                for (File f : adsDir.listFiles()) {
                                    if (f.getName().equals("Body.html")) {
                                        adsBodyExists[j] = true;
                                        isAvaliable = true;
                                        break;
                                    }
                                }
                                if (isAvaliable) {
                                    break;
                                }
                            }
                        }
                    }
                }

                adsContentViews = new ArrayList<View>();

                // The head height scales 80 units of a 375-unit-wide design to the screen width,
                // plus 1: on a 1080-pixel screen, 80 * 1080 / 375 = 230.4, truncated to 230, plus
                // 1 gives 231. The body height that counts is the later one, which fills the
                // screen left under the action bar and the head.
                adHeadHeight = (int) (80 * UICalculator.getWidth(activity) / 375) + 1;
                adBodyHeight = (int) (100 * UICalculator.getWidth(activity) / 375) + 1;
                adBodyHeight = screenHeight - actionBarHeight - adHeadHeight;

                dratetoAdsHeadWebView = new DratetoAdsWebView[adsTitleExists.length];
                dratetoAdsBodyWebView = new DratetoAdsWebView[adsTitleExists.length];

                // Each page is a vertical LinearLayout with the head web view (full width,
                // adHeadHeight high) and, when Body.html exists, the body web view below it. The
                // pager is only adHeadHeight high, so the body stays clipped until onContent
                // animates the pager taller.
                for (int i = 0; i < adsTitleExists.length; i++) {
                    LinearLayout ll = new LinearLayout(activity);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    LayoutParams layoutParams0 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    ll.setLayoutParams(layoutParams0);

                    dratetoAdsHeadWebView[i] = new DratetoAdsWebView(activity);
                    LayoutParams layoutParams = new LayoutParams((int) UICalculator.getWidth(activity), adHeadHeight);
                    dratetoAdsHeadWebView[i].setPadding(0, 0, 0, 0);
                    dratetoAdsHeadWebView[i].setId(CommonInfo.adsActiveList[i]);
                    dratetoAdsHeadWebView[i].setMId(CommonInfo.adsActiveMIdList[i]);
                    dratetoAdsHeadWebView[i].setAdsPos(i);
                    dratetoAdsHeadWebView[i].setLayoutParams(layoutParams);
                    dratetoAdsHeadWebView[i].setBackgroundColor(Color.TRANSPARENT);
                    // Resetting the flag here keeps a rebuilt carousel from starting in the
                    // expanded state.
                    adsFullScreenMode = false;

                    // URLs are only stored at this point; onPageSelected loads the head page and
                    // onContent loads the body page.
                    adsTitleUrls[i] = "file://" + storagePath + "/ads/" + CommonInfo.adsActiveList[i] + "/Title.html";

                    ll.addView(dratetoAdsHeadWebView[i]);

                    if (adsBodyExists[i]) {
                        dratetoAdsBodyWebView[i] = new DratetoAdsWebView(activity);
                        LayoutParams layoutParams1 = new LayoutParams((int) UICalculator.getWidth(activity), adBodyHeight);
                        dratetoAdsBodyWebView[i].setPadding(0, 0, 0, 0);
                        dratetoAdsBodyWebView[i].setId(CommonInfo.adsActiveList[i]);
                        dratetoAdsBodyWebView[i].setMId(CommonInfo.adsActiveMIdList[i]);
                        dratetoAdsBodyWebView[i].setAdsPos(i);
                        dratetoAdsBodyWebView[i].setIsBody(true);
                        dratetoAdsBodyWebView[i].getSettings().setJavaScriptEnabled(true);
                        dratetoAdsBodyWebView[i].setLayoutParams(layoutParams1);
                        dratetoAdsBodyWebView[i].setBackgroundColor(Color.TRANSPARENT);

                        adsBodyUrls[i] = "file://" + storagePath + "/ads/" + CommonInfo.adsActiveList[i] + "/Body.html";

                        ll.addView(dratetoAdsBodyWebView[i]);

                        // The click callback is attached only inside this branch, so an ad without
                        // Body.html gets no AdsInterface on its head view.
                        if (dratetoAdsHeadWebView[i] != null) {
                            dratetoAdsHeadWebView[i].setAdsInterface(adsInterface);
                        }
                        if (dratetoAdsBodyWebView[i] != null) {
                            dratetoAdsBodyWebView[i].setAdsInterface(adsInterface);
                        }
                    }
                    // The tag "Ads" plus the index lets onPageSelected find the page with
                    // findViewWithTag.
                    ll.setTag("Ads" + i);
                    adsContentViews.add(ll);
                }

                // Google Ads.
                if (adsTitleExists.length < 3 && isGoogleAdEnabled) { // 廣告少於3個時加入Google的廣告。
                    // The AdView follows the local ads and takes the next tag index: with 2 local
                    // ads it becomes page 2, tagged "Ads2".
                    adView.setTag("Ads" + adsTitleExists.length);
                    adsContentViews.add(adView);
                }
            } catch (Exception ee) {
                // A failure part way leaves adsContentViews and the web view arrays partly built;
                // the exception is only printed.
                ee.printStackTrace();
            }
        } else if (isGoogleAdEnabled) {
            // Google-only mode: a single AdView page, tagged "Ads0", with the same head and body
            // heights as the local-ad path.
            adsContentViews = new ArrayList<View>();

            adHeadHeight = (int) (80 * UICalculator.getWidth(activity) / 375) + 1;
            adBodyHeight = (int) (100 * UICalculator.getWidth(activity) / 375) + 1;
            adBodyHeight = screenHeight - actionBarHeight - adHeadHeight;

            adView.setTag("Ads" + 0);
            adsContentViews.add(adView);
        }

    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes with the
     * sample size worked out from them. For example, an 800x600 file with iconTargetSize 160 gets
     * a factor of 2 and decodes at 400x300. Any failure, such as a missing file, gives a black
     * ColorDrawable instead of an exception.
     */
    private Drawable getDrawableFromFile(String fileName) {
        Drawable drawable;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            FileInputStream fis = activity.openFileInput(fileName);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            options.inSampleSize = calculateInSampleSize(options, iconTargetSize, iconTargetSize);
            options.inJustDecodeBounds = false;
            // The stream is opened again because the bounds pass has already consumed the first
            // one.
            fis = activity.openFileInput(fileName);
            drawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(fis, null, options));
            fis.close();
        } catch (Exception e) {
            drawable = new ColorDrawable(Color.BLACK);
        }
        return drawable;
    }

    /**
     * Maps the clicked position straight to menuCodes and menuNames, with no header offset, and
     * shows the action bar before navigating.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((AppCompatActivity) activity).getSupportActionBar().show();
            MainUtility.doMenuAction(activity, menuCodes[position], menuNames[position], functionCallback, null);
        }
    };

    /**
     * Inflates the guide overlay and passes it, with the guide pages from TradeImpl, to
     * DratetoPopwindow; the click listener is empty, so clicks on the overlay do nothing here.
     */
    private void showActiveMessageGuideView() {
        final View guideView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.guide_view, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
        DratetoPopwindow.getMultiGuideView(this.activity, TradeImpl.other.getActiveMessageGuideViewList(this.activity), guideView, onClickListener, false);
    }

    /**
     * Builds the ad header once per view holder: when adsLayout already has children, nothing is
     * rebuilt. Local ads get a pager with a page listener and dots; when local ads are off or some
     * ad lacks Title.html, a plain pager is built over the Google page instead, if Google ads are
     * enabled.
     */
    protected MenuViewAdapter.RecyclerViewHolder bindAdsItem(MenuViewAdapter adapter, MenuViewAdapter.RecyclerViewHolder viewHolder, int position) {
        viewHolder.position = position;

        LayoutParams param;
        // 判斷是否使用廣告機制
        boolean skipAdsSetup = false;
        if (configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y")
                && AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)
                && CommonInfo.adIsReady
                && CommonInfo.adsCount > 0) {
            if (viewHolder.adsLayout.getChildCount() == 0) {
                try {
                    boolean flag = true;
                    // The local pager is built only when every active ad has Title.html; one
                    // missing title leaves flag false, and then the Google fallback below can run.
                    for (int i = 0; i < adsTitleExists.length; i++) {
                        if (!adsTitleExists[i]) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        skipAdsSetup = true;

                        adsViewPager = new DratetoViewPager(activity);
                        pagerAdapter = new ViewPagerAdapter(adsContentViews);
                        param = new LayoutParams((int) UICalculator.getWidth(activity), adHeadHeight);
                        adsViewPager.setLayoutParams(param);
                        adsViewPager.addOnPageChangeListener(adsPageChangeListener);
                        adsViewPager.setAdapter(pagerAdapter);
                        // Worked example of the start page: with adsPos 1 and 7 pages, 1500 % 7 =
                        // 2, so the pager opens at 1 + 1500 - 2 = 1499, and 1499 % 7 = 1 shows ad
                        // 1.
                        adsViewPager.setCurrentItem(CommonInfo.adsPos + 1500 - 1500 % adsContentViews.size());

                        viewHolder.adsLayout.addView(adsViewPager);

                        // Same dot count rule as the refresh handler: one per local ad plus one
                        // for Google when there are fewer than 3 ads.
                        int cnt;
                        if (CommonInfo.adsCount < 3 && isGoogleAdEnabled) {
                            cnt = CommonInfo.adsCount + 1;
                        } else {
                            cnt = CommonInfo.adsCount;
                        }

                        if (cnt > 1) {
                            dotLayout = new LinearLayout(activity);
                            dotLayout.setOrientation(LinearLayout.HORIZONTAL);
                            dotLayout.setGravity(Gravity.CENTER);
                            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 12));
                            dotLayout.setLayoutParams(layoutParams);

                            for (int i = 0; i < cnt; i++) {
                                ImageView dot = new ImageView(activity);
                                dot.setBackgroundResource(R.drawable.ic_dot_gray);
                                LayoutParams pointLayoutParams = new LayoutParams((int) UICalculator.getRatioWidth(activity, 8), (int) UICalculator.getRatioWidth(activity, 8));
                                pointLayoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 2);
                                pointLayoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 2);
                                pointLayoutParams.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
                                dotLayout.addView(dot, pointLayoutParams);
                            }

                            setAdsDot(CommonInfo.adsPos);
                            viewHolder.adsLayout.addView(dotLayout);
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } else {
                // A holder whose adsLayout is already filled counts as set up, which also stops
                // the Google fallback from adding a second pager.
                skipAdsSetup = true;
            }
        }

        // The fallback pager has no page listener, no dots and no start page, so it opens at page
        // 0 of adsContentViews as doAd left it.
        if (!skipAdsSetup
                && isGoogleAdEnabled
                && viewHolder.adsLayout.getChildCount() == 0) {
            adsViewPager = new DratetoViewPager(activity);
            pagerAdapter = new ViewPagerAdapter(adsContentViews);
            param = new LayoutParams((int) UICalculator.getWidth(activity), adHeadHeight);
            adsViewPager.setLayoutParams(param);
            adsViewPager.setAdapter(pagerAdapter);
            viewHolder.adsLayout.addView(adsViewPager);
        }
        return viewHolder;
    }

    /**
     * Binds one menu cell: real position comes from the adapter with the header removed, then
     * icon, optional layered background, text color, one- or two-line title, NEW badge and sizes
     * are applied in turn.
     */
    protected void bindMenuItem(MenuViewAdapter adapter, MenuViewAdapter.RecyclerViewHolder viewHolder, int position) {
        Drawable[] icons = adapter.backgroundDrawables;
        String[] menuNames = adapter.names;
        int realPosition = adapter.getRealPosition(position);

        viewHolder.iconView.setPadding(iconPadding, iconPadding, iconPadding, 0);

        // 有分層時載入分層icon作為背景
        if (CommonUtility.getConfigProperties(getContext()).getProperty("Layered_MENU_Icon", "N").equals("Y")) {
            if (icons == null) {
                icons = new Drawable[menuBackgrounds.length];
            }
            Drawable drawable = icons[realPosition];
            if (drawable == null) {
                drawable = new WeakReference<Drawable>(getDrawableFromFile(menuBackgrounds[getConfigMenuIndex(realPosition)] + ".png")).get();
                icons[realPosition] = drawable;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.iconView.setBackground(drawable);
            } else {
                viewHolder.iconView.setBackgroundDrawable(drawable);
            }
        }

        // Icons are decoded only on the first bind of each real position; later binds reuse
        // menuIcons until it is cleared.
        if (menuIcons == null) {
            menuIcons = new Drawable[menuCodes.length];
        }
        Drawable drawable = menuIcons[realPosition];
        if (drawable == null) {
            drawable = loadMenuIcon(realPosition);
            menuIcons[realPosition] = drawable;
        }

        viewHolder.iconView.setImageDrawable(drawable);

        // MENU_Color is a comma list in configuration order, so it is indexed through
        // getConfigMenuIndex. Each entry must be a string Color.parseColor accepts, such as
        // #FFFFFF, or it throws. Without the property, text is white.
        if (CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Color") != null) {
            viewHolder.titleView.setTextColor(Color.parseColor(CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Color").split(",")[getConfigMenuIndex(realPosition)]));
            if (viewHolder.subtitleView != null)
                viewHolder.subtitleView.setTextColor(Color.parseColor(CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Color").split(",")[getConfigMenuIndex(realPosition)]));
        } else {
            viewHolder.titleView.setTextColor(Color.WHITE);
            if (viewHolder.subtitleView != null)
                viewHolder.subtitleView.setTextColor(Color.WHITE);
        }

        // A maintenance-rate entry with a name longer than 9 characters is split over two lines at
        // half text size: characters 0–4 on the title and 5–9 on the subtitle. A 12-character name
        // shows 10 characters, and the last 2 are not shown. This branch needs a subtitle view in
        // the layout.
        if (menuCodes[realPosition].equals("MENU_MAINTENANCE_RATE") && menuNames[realPosition].length() > 9) {
            viewHolder.titleView.setGravity(Gravity.CENTER);
            viewHolder.titleView.setTextSize(UICalculator.getRatioWidth(getContext(), (menuTextSize / 2)));
            viewHolder.titleView.setTextMargin(0);
            viewHolder.subtitleView.setGravity(Gravity.CENTER);
            viewHolder.subtitleView.setTextSize(UICalculator.getRatioWidth(getContext(), (menuTextSize / 2)));
            viewHolder.subtitleView.setTextMargin(0);
            viewHolder.subtitleView.setVisibility(View.VISIBLE);

            viewHolder.titleView.setText(menuNames[realPosition].substring(0, 5));
            viewHolder.subtitleView.setText(menuNames[realPosition].substring(5, 10));
        } else {
            if (viewHolder.subtitleView != null)
                viewHolder.subtitleView.setVisibility(View.GONE);
            viewHolder.titleView.setGravity(Gravity.CENTER);
            viewHolder.titleView.setTextSize(UICalculator.getRatioWidth(getContext(), menuTextSize));
            viewHolder.titleView.setTextMargin(0);
            viewHolder.titleView.setText(menuNames[realPosition]);
        }

        //預設為不顯示NEW
        viewHolder.newIconView.setVisibility(View.GONE);

        //到禮贈品icon顯示NEW
        if (menuCodes[realPosition].equals("MENU_I42")) {
            SharePreferenceManager sm = new SharePreferenceManager(activity);
            sm.loadPreference();
            if (Gift_id != null) {
                // The badge shows when the stored LAST_GIFT_ID is below the first GIFT_ID entry: a
                // stored 5 with GIFT_ID "7,..." shows NEW. A non-numeric first entry makes
                // Long.valueOf throw.
                if (sm.getLong(SharePreferenceKey.LAST_GIFT_ID, 0) < Long.valueOf(Gift_id[0])) {
                    viewHolder.newIconView.setVisibility(View.VISIBLE);
                }
            }
        }

        String contentDes = menuNames[realPosition];
        viewHolder.titleView.setContentDescription(contentDes);

        // Each of the two split lines gets a sixth of itemSize in height and a single title gets a
        // third: with itemSize 216 that is 36 pixels per line or 72 for one line.
        if (menuCodes[realPosition].equals("MENU_MAINTENANCE_RATE") && menuNames[realPosition].length() > 9) {
            ViewGroup.LayoutParams param = viewHolder.titleView.getLayoutParams();
            param.width = itemSize;
            param.height = param.width / 6;

            param = viewHolder.subtitleView.getLayoutParams();
            param.width = itemSize;
            param.height = param.width / 6;
        } else {
            ViewGroup.LayoutParams param = viewHolder.titleView.getLayoutParams();
            param.width = itemSize;
            param.height = param.width / 3;
        }

        // The icon area is itemSize wide and itemSize minus iconPadding high; with iconPadding set
        // to 0 in initLayoutMetrics it is square.
        ViewGroup.LayoutParams tparam = viewHolder.iconLayout.getLayoutParams();
        tparam.width = itemSize;
        tparam.height = itemSize - iconPadding;
        viewHolder.iconLayout.setLayoutParams(tparam);
        viewHolder.position = position;

        viewHolder.iconView.invalidate();
        viewHolder.titleView.invalidate();
    }

    /**
     * Adds itemMargin as bottom space under every cell, and as top space only above the first row
     * and only when there is no ad header.
     */
    protected class MenuitemDecoration extends RecyclerView.ItemDecoration {

        int spacing;
        int spanCount;

        public MenuitemDecoration(int spacing, int spanCount) {
            // A negative spacing leaves the field at 0.
            if (spacing > -1)
                this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = spacing;
            // With the header on, no item gets top space. With it off and 3 columns, layout
            // positions 0–2 give row 0 and get top space, while position 3 gives row 1 and does
            // not.
            if (isHeaderEnabled()
                    || parent.getChildLayoutPosition(view) / spanCount != 0) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
        }
    }

    /**
     * Ad rows and menu rows inflate the same menuitem layout; the view holder constructor shows or
     * hides its parts by view type.
     */
    protected View createMenuItemView(ViewGroup parent, int viewType) {
        // root
        View root = activity.getLayoutInflater().inflate(R.layout.menuitem, parent, false);
        return root;
    }

    /**
     * For the listed product IDs, the background is read from background.png in private files and
     * any IOException falls back to black. Other products use the drawable from TradeImpl, or
     * black when that is null.
     */
    protected void applyBackground(View root) {
        if (CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1") || CommonInfo.prodID.equals("CHT")) {
            try (FileInputStream in = activity.openFileInput("background.png")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    root.setBackgroundDrawable(Drawable.createFromStream(in, "background.png"));
                } else {
                    root.setBackground(Drawable.createFromStream(in, "background.png"));
                }
            } catch (IOException e) {
                root.setBackgroundColor(Color.BLACK);
            }
        } else {
            Drawable bgDrawable = TradeImpl.other.getBackgroundDrawable(activity, null);
            if (bgDrawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.setBackground(bgDrawable);
                } else {
                    root.setBackgroundDrawable(bgDrawable);
                }
            } else {
                root.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /**
     * Builds the root as a vertical LinearLayout holding the menu grid and, when enabled, the
     * marquee under it, and moves the ad start position on by one each time it runs.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // root
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootLayoutParams);

        if (configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y") && AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)) // 判斷是否使用廣告機制
        {
            if (CommonInfo.adIsReady) {
                try {
                    int adCount;
                    if (isGoogleAdEnabled) {
                        adCount = CommonInfo.adsCount + 1;
                    } else {
                        adCount = CommonInfo.adsCount;
                    }

                    // When adsPos is -2 a random start is picked first; the step after that
                    // advances by one, so each new menu view starts on the next ad. For example,
                    // with 3 pages and adsPos 2 the carousel starts at ad 0.
                    if (CommonInfo.adsPos == -2) {// 判斷轉回來之前的廣告位置還是重新隨機
                        CommonInfo.adsPos = (int) (Math.random() * adCount);
                    }

                    activity.getFilesDir().getPath();
                    CommonInfo.adsPos = (CommonInfo.adsPos + 1) % (adCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        recyclerView = new RecyclerView(activity);
        recyclerView.setContentDescription("GridSquare");

        menuAdapter = new MenuViewAdapter();
        menuAdapter.setData(menuCodes, menuBackgrounds, menuNames);

        recyclerView.setAdapter(menuAdapter);
        gridLayoutManager = new CustomGridLayoutManager(activity, spanCount);

        // The ad header row spans every column; each menu item takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return (menuAdapter.getContentType(position) == ITEM_VIEW_ADS) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // Uses the itemMargin and spanCount that initLayoutMetrics computed, so this must run
        // after obtainAndSetupActionBar.
        recyclerView.addItemDecoration(new MenuitemDecoration(itemMargin, spanCount));
        rootLayout.addView(recyclerView);

        applyBackground(rootLayout);

        if (configProperties.containsKey("USE_MARQUEE") && configProperties.getProperty("USE_MARQUEE").equals("Y")) {
            MarqueeTextBuilder builder = new MarqueeTextBuilder(activity);
            if (builder.settingsExists)
                rootLayout.addView(builder.getMarqueeFrame());
        }

        // The menu cache is preloaded for every product except the listed TP product ID and the
        // telecom product type.
        if(!TradeImpl.accInfo.getTPProdID().equals("MTK") && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
            TradeImpl.other.doMenuCache(activity);
        }

        return rootLayout;
    }

    /**
     * Queues the clicked menu code for behavior tracking; view holders call it before navigating,
     * and subclasses can override it.
     */
    protected void recordMenuClick(String code) {
        BehaviorUtility.getInstance().addToQueueWithMenuClicked(code);
    }

    /**
     * Returns a size in zoomed pixels for four known model numbers and 0 for any other number.
     */
    public int getUIWidthAndHeight(int modelNo) {
        //判斷580/620/780
        int widthAndHeight = 0;
        if (modelNo == 300003) {
            widthAndHeight = (int) UICalculator.zoomPixelSizeForScreen(this.activity, 58);
        } else if (modelNo == 300004) {
            widthAndHeight = (int) UICalculator.zoomPixelSizeForScreen(this.activity, 62);
        } else if (modelNo == 300001) {
            widthAndHeight = (int) UICalculator.zoomPixelSizeForScreen(this.activity, 78);
        } else if (modelNo == 300002) {
            widthAndHeight = (int) UICalculator.zoomPixelSizeForScreen(this.activity, 40);
        }
        return widthAndHeight;
    }

    /**
     * Shows the action bar with only the custom view, sets the layout metrics the grid needs, sets
     * up the host's bottom and left menus, then installs the inflated top bar. initLayoutMetrics
     * is called here, so configProperties must already be set.
     */
    protected ActionBar obtainAndSetupActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        initLayoutMetrics();

        // init menu
        functionCallback.setBottomMenu();
        functionCallback.setBottomMenuEnable(false);
        functionCallback.setLeftMenuAccount();

        actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        setTopBarStyle(actionBarView);

        actionBar.setCustomView(actionBarView);

        return actionBar;
    }

    /**
     * Template for the top bar: background, centered title, hidden left item and exit button on
     * the right; subclasses can override it to build a different bar from the same layout.
     */
    protected void setTopBarStyle(View actionBarView) {
        setTopBarBackground(R.drawable.header_2px);
        setupTitleView(R.id.actionbar_title);
        hideActionBarItem(R.id.actionbar_left);
        setupExitButton(R.id.actionbar_right);
    }

    /**
     * Subclass hook: returning true skips both the default binding and onBindItemExtra for that
     * position.
     */
    protected boolean shouldSkipBind(MenuViewAdapter adapter, MenuViewAdapter.RecyclerViewHolder viewHolder, int position) {
        return false;
    }

    /**
     * Subclass hook called after the default binding of each row, ad or menu.
     */
    protected void onBindItemExtra(MenuViewAdapter adapter, MenuViewAdapter.RecyclerViewHolder viewHolder, int position) {

    }

    /**
     * True puts the ad row at position 0. getRealPosition asks this on every call while the
     * adapter reads it once at construction, so an override should return a fixed value.
     */
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * Multi-window mode and the listed product IDs get fixed colors; every other case uses the
     * given drawable resource.
     */
    protected void setTopBarBackground(int backgroundResId) {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionBarView.setBackgroundColor(0xFF0F1315);
        } else {
            if (CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1")) {
                actionBarView.setBackgroundColor(0xFFC00000);
            } else if (CommonInfo.prodID.equals("MTK")) {
                actionBarView.setBackgroundColor(0xFF1A2125);
            } else {
                actionBarView.setBackgroundResource(backgroundResId);
            }
        }
    }

    protected void setupTitleView(int titleTextViewResId) {
        DratetoTextView titleTextView = (DratetoTextView) actionBarView.findViewById(titleTextViewResId);
        String title = activity.getResources().getString(R.string.app_name);
        titleTextView.setText(title);
        titleTextView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        titleTextView.setGravity(Gravity.CENTER);
    }

    /**
     * INVISIBLE rather than GONE keeps the item's space in the bar's layout.
     */
    protected void hideActionBarItem(int id) {
        actionBarView.findViewById(id).setVisibility(View.INVISIBLE);
    }

    /**
     * On click, when OPEN_RELOGIN is missing or N, the behavior and ad behavior records are saved,
     * the after-service starts if enabled, and the process ends with System.exit; otherwise the
     * host shows a re-login dialog. The saves must happen before System.exit, because nothing runs
     * after it.
     */
    protected void setupExitButton(int exitButtonResId) {
        DratetoActionBarButton exitButton = (DratetoActionBarButton) actionBarView.findViewById(exitButtonResId);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setText("離開");

        if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
            exitButton.setBackgroundResource(R.drawable.btn_actionbar_exit_cn);
        } else {
            exitButton.setBackgroundResource(R.drawable.btn_actionbar_exit);
        }
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtility.getMessageProperties(activity);

                if ((CommonUtility.getConfigProperties(activity).getProperty("OPEN_RELOGIN") == null)
                        || (CommonUtility.getConfigProperties(activity).getProperty("OPEN_RELOGIN").equals("N"))) {
                    BehaviorUtility.getInstance().saveEnd();
                    BehaviorUtility.getInstance().saveBehaviorToDB();

                    AdsBehaviorUtility.getInstance().saveBehaviorToDB();

                    if (CommonInfo.enableAfterService) {
                        activity.startService(new Intent(activity, OnFinishService.class));
                    }

                    activity.finish();
                    System.exit(0);
                } else {
                    functionCallback.showReloginDialog();
                }
            }
        });
    }

    /**
     * Callers get the activity's main container already emptied of its children.
     */
    public LinearLayout getMainXMLLayout() {
        LinearLayout main = (LinearLayout) activity.findViewById(R.id.main);
        main.removeAllViews();
        return main;
    }

    /**
     * Runs once per set flag: the flag is cleared first, then the launch code stored for this
     * product and user ID is read. An empty code or MAIN does nothing. For other codes, the
     * sub-code is turned into a tab index stored in preferences, then the code is opened as a menu
     * action.
     */
    protected void handleAppExecuteCode() {
        if (true == CommonInfo.isAppExcuteDefult) {
            CommonInfo.isAppExcuteDefult = false;
            SharePreferenceManager sm = new SharePreferenceManager(activity);
            sm.loadPreference();

            String appExecuteCode = sm.getString("APP_EXCUTE_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "");
            String subCode = null;

            if (appExecuteCode != null && !appExecuteCode.isEmpty()) {
                if (!appExecuteCode.equals("MAIN")) {
                    // For the quote screens the sub-code is looked up case-insensitively in
                    // CN_Code on the China product, or in the first market menu list otherwise.
                    // For example, CN_Code "a,b,c" with sub-code "B" stores 1. No match stores
                    // nothing, so any earlier value stays.
                    if (appExecuteCode.equals("MENU_I2") || appExecuteCode.equals("C_MENU_5")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
                                String categoryCodeStr = CommonUtility.getConfigProperties(activity).getProperty("CN_Code", "");
                                String[] categoryCodes = categoryCodeStr.split(",");
                                CommonUtility.getConfigProperties(activity).getProperty("CN_Name", "").split(",");

                                for (int i = 0; i < categoryCodes.length; i++) {
                                    if (categoryCodes[i].equalsIgnoreCase(subCode)) {
                                        sm.putInt("TypeQuoteThreeMarketClickPosition", i);
                                        break;
                                    }
                                }
                            } else {
                                String marketCodeStr = Utility.getMarketMenuInfo(activity)[0];
                                String[] marketCodes = marketCodeStr.split(",");
                                for (int i = 0; i < marketCodes.length; i++) {
                                    if (marketCodes[i].equalsIgnoreCase(subCode)) {
                                        sm.putInt("TypeQuoteThreeMarketClickPosition", i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (appExecuteCode.equals("C_MENU_3")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
                                String categoryCodeStr = CommonUtility.getConfigProperties(activity).getProperty("HOT_Code", "");
                                String[] categoryCodes = categoryCodeStr.split(",");
                                CommonUtility.getConfigProperties(activity).getProperty("HOT_Name", "").split(",");

                                for (int i = 0; i < categoryCodes.length; i++) {
                                    if (categoryCodes[i].equalsIgnoreCase(subCode)) {
                                        sm.putInt("TypeQuoteThreeMarketClickPosition", i);
                                        break;
                                    }
                                }
                            } else {
                                String marketCodeStr = Utility.getMarketMenuInfo(activity)[0];
                                String[] marketCodes = marketCodeStr.split(",");
                                for (int i = 0; i < marketCodes.length; i++) {
                                    if (marketCodes[i].equalsIgnoreCase(subCode)) {
                                        sm.putInt("TypeQuoteThreeMarketClickPosition", i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (appExecuteCode.equals("MENU_I3")) {
                        // The sub-code is saved as the GID, or "1" when none is stored.
                        String gId = "1";
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode == null) {
                            DBUtility.saveData(activity, "GID" + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gId);
                        } else {
                            DBUtility.saveData(activity, "GID" + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, subCode);
                        }
                    } else if (appExecuteCode.equalsIgnoreCase("MENU_I6")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("INTERNATIONAL_Code");
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt("INTERNATION_TAB_INDEX", i);
                                    break;
                                }
                            }
                        }
                    } else if (appExecuteCode.equalsIgnoreCase("MENU_I9")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            // On RDX builds the index is looked up in AFTER_HOUR_DATA_MENU_CODE
                            // instead of MARKET_DETAIL_MENU_Code.
                            String menuType = "MARKET_DETAIL_MENU_Code";
                            if (CommonInfo.isRDX()) {
                                menuType = "AFTER_HOUR_DATA_MENU_CODE";
                            }
                            String code = CommonUtility.getConfigProperties(activity).getProperty(menuType);
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt("AFTER_MARKET_INFO_TAB_INDEX", i);
                                    break;
                                }
                            }
                        }
                    } else if (appExecuteCode.equalsIgnoreCase("MENU_I18")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("MENU_I18_Code2");
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt("STOCK_OPTION_TAB_INDEX", i);
                                    break;
                                }
                            }
                        }
                    } else if (appExecuteCode.equalsIgnoreCase("MENU_I22")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("MENU_I22_Code");
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt("FINANCE_TOOL_TAB_INDEX", i);
                                    break;
                                }
                            }
                        }
                    } else if (appExecuteCode.equalsIgnoreCase("MENU_I25")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("SMART_ITEM_CODE");
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt("SMART_CHOOSE_STOCK_TAB_INDEX", i);
                                    break;
                                }
                            }

                        }
                    } else if (appExecuteCode.equalsIgnoreCase("MENU_I15")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("MENU_I15_Code");
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt("DECISION_TAB_INDEX", i);
                                    break;
                                }
                            }
                        }
                    } else if (appExecuteCode.equalsIgnoreCase("MENU_I30")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("Mail_Center_Code");
                            String codes[] = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt("PERSONAL_MESSAGE_TAB_INDEX", i);
                                    break;
                                }
                            }

                        }
                    } else if (appExecuteCode.equalsIgnoreCase("C_MENU_4")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("MESSAGE_Code");
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt(SharePreferenceKey.NEWS_FRAME_V3_MESSAGE_TAB_RECORD, i);
                                    break;
                                }
                            }
                        }
                    } else if (appExecuteCode.equalsIgnoreCase("C_MENU_2")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("CHARATERISTIC_Code");
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt(SharePreferenceKey.NEWS_FRAME_V3_CN_TAB_RECORD, i);
                                    break;
                                }
                            }
                        }
                    } else if (appExecuteCode.equalsIgnoreCase("MENU_I7")) {
                        subCode = sm.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
                        if (subCode != null) {
                            String code = CommonUtility.getConfigProperties(activity).getProperty("NEWS_Code");
                            String[] codes = code.split(",");
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equalsIgnoreCase(subCode)) {
                                    sm.putInt(SharePreferenceKey.NEWS_FRAME_V3_TW_TAB_RECORD, i);
                                    break;
                                }
                            }
                        }
                    }

                    ((AppCompatActivity) activity).getSupportActionBar().show();
                    // Runs for every code other than MAIN, including codes with no branch above,
                    // which open without a stored tab index.
                    MainUtility.doMenuAction(activity, appExecuteCode, "", functionCallback, null);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the official-account object save its data in the same bundle that onActivityCreated
        // restores from.
        if (CommonInfo.officialAccount != null) {
            CommonInfo.officialAccount.keepData(outState, (FragmentActivity) activity);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 放置main action bar active msg圖示
        if(TradeImpl.accInfo.isActiveBackNew()) {
            Object popWindow = TradeImpl.other.getActiveBack(activity);
            if(TradeImpl.other.activeBackNewIsShowing(popWindow)) {
                int offSet = 0;
                if(functionCallback.getButtonMenu() != null && functionCallback.getButtonMenu().getVisibility() != View.GONE) {
                    offSet = this.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                }
                TradeImpl.other.activeBackNewMovePopupWindow(popWindow, -1, offSet, -1, -1);
            }
        }

        if (savedInstanceState != null && CommonInfo.officialAccount != null) {
            CommonInfo.officialAccount.restoreData(savedInstanceState, (FragmentActivity) activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on activity being set, which onAttach does before onCreate in the fragment
        // lifecycle.
        TradeImpl.other.getTPTemplate(activity);

        // 第一次launch start
        if (TradeImpl.accInfo.getIsActivePopMessage()) {
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(this.activity);
            sharePreferenceManager.loadPreference();
            boolean isViewFirst = sharePreferenceManager.getBoolean(SharePreferenceKey.ACTIVE_MESSAGE_GUIDE_VIEW, true);
            if (isViewFirst) {
                showActiveMessageGuideView();
                sharePreferenceManager.putBoolean(SharePreferenceKey.ACTIVE_MESSAGE_GUIDE_VIEW, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read first because doAd, bindAdsItem and createContentView all branch on it.
        isGoogleAdEnabled = CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_MENU", "N").equalsIgnoreCase("Y");
        if (isGoogleAdEnabled) {

            adRequest = new AdRequest.Builder().build();

            adView = new AdView(activity);
            adView.setAdUnitId(CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_MENU_ID"));
            adView.setAdSize(AdSize.SMART_BANNER);

            // The banner starts loading as soon as it is created, before it is placed in any page.
            if (!adView.isLoading()) {
                adView.loadAd(adRequest);
            }
        }

        configProperties = CommonUtility.getConfigProperties(activity);
        ActionBar actionBar = obtainAndSetupActionBar(inflater, container);

        // Only in multi-window mode: the first run opens MENU_I12 and records that the app has
        // run, while later runs handle the stored launch code. Other modes just record the first
        // run and clear the launch-code flag.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            //第一次啟動頁判斷
            String firstRun = DBUtility.loadData(activity, "IS_FIRST_RUN");

            //非第一次啟動
            if (firstRun != null && firstRun.equals("false")) {
                handleAppExecuteCode();
            } else {
                //第一次啟動
                DBUtility.saveData(activity, "IS_FIRST_RUN", "false");
                actionBar.show();
                MainUtility.doMenuAction(activity, "MENU_I12", "", functionCallback, null);
            }
        } else {
            DBUtility.saveData(activity, "IS_FIRST_RUN", "false");
            CommonInfo.isAppExcuteDefult = false;
        }

        // doAd must run before createContentView so adsContentViews exists when the ad header is
        // bound.
        doAd();

        if (CommonUtility.getConfigProperties(activity).getProperty("QAC_Enable", "N").equals("Y")) {
            checkQAC();
        } else {
            menuCodes = CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").split(",");
            menuNames = CommonUtility.getConfigProperties(activity).getProperty("MENU_Name").split(",");
        }
        // Without MENU_Background the split gives one empty entry, so layered backgrounds need
        // that property when enabled.
        menuBackgrounds = CommonUtility.getConfigProperties(activity).getProperty("MENU_Background", "").split(",");
        if (this.configProperties.getProperty("GIFT_ID") != null) {
            this.Gift_id = this.configProperties.getProperty("GIFT_ID").split(",");
        }

        // Subclass hook that runs after the menu data is loaded and before the views are built.
        onInitExtras();
        return createContentView(inflater, container);
    }

    protected void onInitExtras() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        functionCallback = (IFunction) activity;
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        menuIcons = null;

        SharePreferenceManager sm = new SharePreferenceManager(activity);
        sm.loadPreference();
        sm.putInt("FinanceListViewPagerCurrentPage", 0);

        if (rootLayout != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootLayout.setBackground(null);
            } else {
                rootLayout.setBackgroundDrawable(null);
            }
        }

        if (actionBarView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                actionBarView.findViewById(R.id.actionbar_right).setBackground(null);
                actionBarView.setBackground(null);
            } else {
                actionBarView.findViewById(R.id.actionbar_right).setBackgroundDrawable(null);
                actionBarView.setBackgroundDrawable(null);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // refresh ads on return
        if (requestCode == 900001) {
            handler.sendEmptyMessage(HANDLER_REFRESH_AD);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshAll(String refreshFrom) {
        super.refreshAll(refreshFrom);
        checkQAC();
        menuIcons = null;

        menuAdapter = new MenuViewAdapter();
        menuAdapter.setData(menuCodes, menuBackgrounds, menuNames);

        recyclerView.setAdapter(menuAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y") && AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)) {
                if (dratetoAdsBodyWebView != null
                        && dratetoAdsBodyWebView.length > CommonInfo.adsPos
                        && dratetoAdsBodyWebView[CommonInfo.adsPos] != null
                        && adsFullScreenMode) {
                    adsFullScreenMode = false;
                    adsViewPager.setPagingEnabled(true);
                    dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adHeadHeight, 250);
                    gridLayoutManager.scrollToPositionWithOffset(0, 0);
                    gridLayoutManager.setScrollEnabled(true);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns every dot gray and then the dot at position white; positions outside the dot row are
     * ignored, so the Google page can be passed safely when it has no dot.
     */
    public void setAdsDot(int position) {
        if (dotLayout != null
                && position >= 0
                && position < dotLayout.getChildCount()) {
            for (int i = 0; i < dotLayout.getChildCount(); i++) {
                View dot = dotLayout.getChildAt(i);
                dot.setBackgroundResource(R.drawable.ic_dot_gray);
            }
            View dot = dotLayout.getChildAt(position);
            dot.setBackgroundResource(R.drawable.ic_dot_white);
        }
    }

    private ViewPager.OnPageChangeListener adsPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg1 of 0 means the pager has settled exactly on page arg0. For example, with 7
            // pages, page 900 jumps to 1498 + 900 % 7 = 1498 + 4 = 1502, and 1502 % 7 is also 4.
            if (arg1 == 0) {
                // Pages 900 and 2100 are each 600 pages from the 1500 start. Reaching either one
                // jumps back near 1500 without animation, so the user never meets the ends of the
                // 3000 pages.
                if (arg0 == 900) {
                    // The target page keeps the same real index, so the jump lands on the same ad.
                    adsViewPager.setCurrentItem(1500 - 1500 % adsContentViews.size() + arg0 % adsContentViews.size(), false);
                } else if (arg0 == 2100) {
                    adsViewPager.setCurrentItem(1500 - 1500 % adsContentViews.size() + arg0 % adsContentViews.size(), false);
                }
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            int pagerSize;
            if (isGoogleAdEnabled && dratetoAdsHeadWebView.length < 3) {
                pagerSize = dratetoAdsHeadWebView.length + 1;
            } else {
                pagerSize = dratetoAdsHeadWebView.length;
            }

            int pos = arg0 % pagerSize;

            //判斷是否在Google Ad的位置。
            if (pos >= dratetoAdsHeadWebView.length) {
                adsViewPager.findViewWithTag("Ads" + pos);
                setAdsDot(pos);
            } else if (dratetoAdsHeadWebView[pos] != null) {
                // Selecting a local ad records an exposure, loads its title page the first time,
                // then updates the dots and adsPos so a rebuild or the next menu view starts from
                // this ad.
                dratetoAdsHeadWebView[pos].sendAdExpose();
                if (adsTitleExists[pos] && !adsTitleUrls[pos].equals(dratetoAdsHeadWebView[pos].getUrl())) {
                    dratetoAdsHeadWebView[pos].loadUrl(adsTitleUrls[pos]);
                }

                setAdsDot(pos);
                CommonInfo.adsPos = pos;
            }

        }

    };

    /**
     * Serves a fixed list of views over many page positions: positions wrap by modulo, so several
     * positions share one View instance.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            if (views == null) {
                return 0;
            }
            // A single view gives one page, so it cannot be swiped and leaves no empty page beside
            // it.
            if (views.size() == 1) // 避免留白
            {
                return 1;
            }

            // Returns 3000 pages so the ads pager behaves as an endless carousel. The current page
            // starts near 1500, on the page that shows adsPos, leaving about 1500 pages of swipe
            // room in either direction before an end is reached.
            return 3000;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager re-instantiate every page on notifyDataSetChanged,
            // which the refresh handler needs after swapping the view list.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 views, positions 1500 and 1503 both map to view 0, and a view can have only
            // one parent, so it is taken from wherever it is attached before being added again.
            int p = position % views.size();

            //when p return negtive, add it for postivie
            if (p < 0) {
                p = p + views.size();
            }

            View view = views.get(p);
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(view);
            }

            container.addView(view);
            return view;
        }

        public void setView(ArrayList<View> views) {
            this.views = views;
        }
    }

    /**
     * Lets the ad code lock vertical scrolling while an ad body is expanded; scrolling needs both
     * this flag and the base manager's own permission.
     */
    public class CustomGridLayoutManager extends GridLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }

        public void setScrollEnabled(boolean isScrollEnabled) {
            this.isScrollEnabled = isScrollEnabled;
        }
    }

    /**
     * Adapter over the menu arrays with an optional ad row first. Each menu row's position minus
     * the header is an index into the arrays: 8 names with the header give 9 rows, where row 0 is
     * the ad row and rows 1–8 map to indexes 0–7.
     */
    protected class MenuViewAdapter extends RecyclerView.Adapter<MenuViewAdapter.RecyclerViewHolder> {
        String[] names;
        String[] codes;
        String[] backgroundColors;
        Drawable[] icons;
        View itemLayout;
        /**
         * Fixed when the adapter is created from isHeaderEnabled; getItemCount, getContentType and
         * click handling use this value.
         */
        boolean hasAdsHeader = true;
        Drawable[] backgroundDrawables;

        public MenuViewAdapter() {
            hasAdsHeader = isHeaderEnabled();
        }

        /**
         * Removes the header offset so the position can index the name, code and icon arrays.
         */
        private int getRealPosition(int position) {
            return isHeaderEnabled() ? (position - 1) : position;
        }

        @Override
        public int getItemViewType(int position) {
            return getContentType(position);
        }

        public int getContentType(int position) {

            int type;
            if (hasAdsHeader) {
                type = ITEM_VIEW_MENU;
                if (position == 0) {
                    type = ITEM_VIEW_ADS;
                }
            } else {
                type = ITEM_VIEW_MENU;
            }

            return type;
        }

        public String getMenuName(int position) {
            position = getRealPosition(position);

            String name = "";
            // The getters return a default ("" or null) when the array is missing or the position
            // is past its end.
            if (names != null && names.length > position) {
                name = names[position];
            }

            return name;
        }

        public String getMenuCode(int position) {
            position = getRealPosition(position);

            String code = "";
            if (codes != null && codes.length > position) {
                code = codes[position];
            }

            return code;
        }

        public String getMenuBackGroundColor(int position) {
            position = getRealPosition(position);

            String backgroundColor = null;
            if (backgroundColors != null && backgroundColors.length > position) {
                backgroundColor = backgroundColors[position];
            }

            return backgroundColor;
        }

        public Drawable getMenuBackgroundDrawable(int position) {
            position = getRealPosition(position);

            Drawable background = null;
            if (backgroundDrawables != null && backgroundDrawables.length > position) {
                background = backgroundDrawables[position];
            }

            return background;
        }

        public Drawable getIcon(int position) {
            position = getRealPosition(position);

            Drawable icon = null;
            if (icons != null && icons.length > position) {
                icon = icons[position];
            }

            return icon;
        }

        @Override
        public int getItemCount() {
            return hasAdsHeader ? (names.length + 1)
                    : names.length;
        }

        /**
         * Stores the array references as given; icons and backgroundDrawables are left unset.
         */
        public void setData(String[] codes, String[] backgroundColors, String[] names) {
            this.codes = codes;
            this.backgroundColors = backgroundColors;
            this.names = names;
        }

        public View getItemLayout() {
            return itemLayout;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
            if (shouldSkipBind(this, viewHolder, position))
                return;

            if (viewHolder.viewType == ITEM_VIEW_ADS) {
                bindAdsItem(this, viewHolder, position);
                viewHolder.adsLayout.invalidate();

            } else {
                bindMenuItem(this, viewHolder, position);
            }
            onBindItemExtra(this, viewHolder, position);
        }


        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // itemLayout keeps only the most recently created row view, which getItemLayout
            // returns.
            itemLayout = Menu.this.createMenuItemView(parent, viewType);
            RecyclerViewHolder holder = new RecyclerViewHolder(itemLayout, viewType);

            return holder;
        }

        /**
         * Holds the views of one row and handles its clicks. The constructor shows the ad
         * container for the ad row, or the icon and title for a menu row.
         */
        public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            DratetoTextView titleView;
            DratetoTextView subtitleView;
            ImageView newIconView;
            ImageView iconView;
            RelativeLayout iconLayout;
            LinearLayout adsLayout;
            LinearLayout menuItemLayout;
            int viewType;
            int position;

            public RecyclerViewHolder(View itemView, int viewType) {

                super(itemView);

                menuItemLayout = (LinearLayout) itemView.findViewById(R.id.menu_item);

                this.viewType = viewType;
                if (viewType == ITEM_VIEW_ADS) {
                    // Ad rows have no click listener; taps reach the ad views inside them instead.
                    itemView.setOnClickListener(null);
                    adsLayout = (LinearLayout) itemView.findViewById(R.id.menu_ads_layout);
                    adsLayout.setVisibility(View.VISIBLE);

                    iconLayout = (RelativeLayout) itemView.findViewById(R.id.menu_iconlayout);
                    iconLayout.setVisibility(View.GONE);

                    iconView = (ImageView) itemView.findViewById(R.id.menu_iv);
                    iconView.setVisibility(View.GONE);
                    titleView = (DratetoTextView) itemView.findViewById(R.id.menu_tv);
                    titleView.setVisibility(View.GONE);
                    subtitleView = (DratetoTextView) itemView.findViewById(R.id.menu_tv_2);
                    if (subtitleView != null)
                        subtitleView.setVisibility(View.GONE);

                    newIconView = (ImageView) itemView.findViewById(R.id.menu_new_icon);
                    newIconView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 13);
                    newIconView.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 26);
                    ((RelativeLayout.LayoutParams) newIconView.getLayoutParams()).setMargins(0, (int) UICalculator.getRatioWidth(activity, 5), 0, 0);
                    newIconView.setVisibility(View.GONE);

                    itemView.setTag(this);
                } else if (viewType == ITEM_VIEW_MENU) {
                    itemView.setOnClickListener(this);

                    // Only a layout with a header needs its ad container hidden on menu rows.
                    if (hasAdsHeader) {
                        adsLayout = (LinearLayout) itemView.findViewById(R.id.menu_ads_layout);
                        adsLayout.setVisibility(View.GONE);
                    }

                    iconLayout = (RelativeLayout) itemView.findViewById(R.id.menu_iconlayout);
                    iconLayout.setVisibility(View.VISIBLE);

                    iconView = (ImageView) itemView.findViewById(R.id.menu_iv);
                    iconView.setVisibility(View.VISIBLE);
                    titleView = (DratetoTextView) itemView.findViewById(R.id.menu_tv);
                    titleView.setVisibility(View.VISIBLE);
                    subtitleView = (DratetoTextView) itemView.findViewById(R.id.menu_tv_2);
                    if (subtitleView != null)
                        subtitleView.setVisibility(View.GONE);

                    newIconView = (ImageView) itemView.findViewById(R.id.menu_new_icon);
                    newIconView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 13);
                    newIconView.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 26);
                    ((RelativeLayout.LayoutParams) newIconView.getLayoutParams()).setMargins(0, (int) UICalculator.getRatioWidth(activity, 5), 0, 0);
                    // The NEW badge image is set here but hidden; bindMenuItem shows it only for
                    // the gift entry.
                    newIconView.setImageResource(R.drawable.menu_icon_new);
                    newIconView.setVisibility(View.GONE);

                    itemView.setTag(this);

                }
            }

            public ViewGroup getMenuItemLayout() {
                return menuItemLayout;
            }

            @Override
            public void onClick(View v) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                ((AppCompatActivity) Menu.this.activity).getSupportActionBar().show();

                // handle header
                int adapterPosition = holder.getAdapterPosition();
                adapterPosition = hasAdsHeader ? adapterPosition - 1 : adapterPosition;

                // record click
                Menu.this.recordMenuClick(codes[adapterPosition]);


                MainUtility.doMenuAction(activity, MenuViewAdapter.this.codes[adapterPosition], menuNames[adapterPosition], functionCallback, null);
            }
        }
    }
}
