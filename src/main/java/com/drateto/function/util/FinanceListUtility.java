/*
 * Applies a quote row's numeric product-status string to Android views. It parses the string to a
 * long and tests single bits, and from those bits it picks status labels and colours, a status
 * icon and a day-trade image, and decides whether the K bar is drawn with the item's open, deal,
 * high, low and previous-close prices. Each overload with fewer arguments forwards to the fuller
 * one with unit set to false. With unit true, the code reads oddIntraProductStatus instead of
 * productStatus, hides the in-out bar and mostly keeps the K bar hidden. Most K bar methods build
 * a SharePreferenceManager and call loadPreference before reading the FinanceKBar, FinanceInOut or
 * StockDescriptionTagSetting flags. Two more helpers flash a view once and then hide it.
 */
package com.drateto.function.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.object.CrossExchangeProductRow;

public class FinanceListUtility {

    private final String TAG = "FinanceListUtility";
    private final boolean DEBUG = false;

	/**
	 * Makes the text view visible with the message in a fixed colour, sized through
	 * UICalculator.setAutoText to the view's layout width. It then fades the view from full
	 * opacity to 40% over duration milliseconds, so each call flashes the message once. The view
	 * must already have layout params, because their width is read.
	 */
	public static void doHKUSDelayAnimation(STKItem item, final TextView textView, String message, int duration) {
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(Color.parseColor("#FF5500"));
        UICalculator.setAutoText(textView, message, textView.getLayoutParams().width, textView.getTextSize());

        AlphaAnimation animation = new AlphaAnimation(1, 0.4f);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // This end callback is the only place the view is set GONE; without it the view would
            // stay visible at full opacity once the fade is over.
            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setVisibility(View.GONE);
            }
        });
        textView.startAnimation(animation);
    }

    /**
     * Runs the same flash-and-hide sequence as the text version, but on a plain view. The view's
     * background is painted a fixed colour before the fade, and the view is set GONE after
     * duration milliseconds.
     */
    public static void doUnderLineAnimation(CrossExchangeProductRow crossExchangeProductRow, final View view, int duration) {
        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.parseColor("#ff23ff"));

        AlphaAnimation animation = new AlphaAnimation(1, 0.4f);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Wraps text in an HTML font tag with the given colour, so that Html.fromHtml can render
     * several differently coloured pieces in one TextView. The text is inserted as it is.
     */
    private static String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }

    /**
     * Hides the day-trade image first. It stays hidden when productStatus is null, when parsing
     * fails (state stays 0) or when bit 7 is clear. With bit 7 set, bit 9 picks ic_wod over
     * ic_wod_one, and the image becomes visible only while CommonInfo.dayTradeIconOFF is true. For
     * example, "640" (0x280) sets bits 7 and 9 and gives ic_wod.
     */
    public static void setDaytrade_icon(STKItem item, ImageView daytrade_iamgeview) {
        daytrade_iamgeview.setVisibility(View.INVISIBLE);
        if (item.productStatus != null) {
            boolean daytrade = false;
            boolean isSecondOpen = false;
            long state = 0;
            try {
                state = Long.parseLong(item.productStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            daytrade = (state & 0x80) > 0;// D   日沖銷
            isSecondOpen = ((state & 0x200) > 0);// W

            if (daytrade) {
                daytrade_iamgeview.setImageResource(isSecondOpen ? R.drawable.ic_wod : R.drawable.ic_wod_one);
                if(CommonInfo.dayTradeIconOFF) {
                    daytrade_iamgeview.setVisibility(View.VISIBLE);
                }else{
                    daytrade_iamgeview.setVisibility(View.INVISIBLE);
                }
            } else {
                daytrade_iamgeview.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Writes a two-part coloured label and returns true only when bit 8 is set together with bit 1
     * or bit 2. Bit 1 is tested first, so a status with both bits takes the first branch. The
     * first part comes from the message property STOCKSTATUS1 or STOCKSTATUS and is followed by an
     * ideographic space and STOCKSTATUS2. Any other status, a null string or a parse failure
     * returns false and leaves the view untouched. For example, "258" (256 + 2) takes the first
     * branch.
     */
    public static boolean setProductState(final Context context, final String productStatus, TextView stateTextView) {
        if (productStatus == null) {
            return false;
        } else {
            long state = 0;
            try {
                state = Long.parseLong(productStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (state > 0) {
                long trialMatch = (state >> 8) & 1;// 試撮
                boolean editDown = ((state >> 1) & 1) > 0;// 緩跌
                boolean editUp = ((state >> 2) & 1) > 0;// 緩漲

                if (trialMatch > 0 && editDown) {
                    stateTextView.setText(Html.fromHtml(getColoredSpanned(CommonUtility.getMessageProperties(context).getProperty("STOCKSTATUS1"), "#007B00 ") + "　" + getColoredSpanned(CommonUtility.getMessageProperties(context).getProperty("STOCKSTATUS2"), "#AD3E00 ")));
                    return true;
                } else if (trialMatch > 0 && editUp) {
                    stateTextView.setText(Html.fromHtml(getColoredSpanned(CommonUtility.getMessageProperties(context).getProperty("STOCKSTATUS"), "#960000 ") + "　" + getColoredSpanned(CommonUtility.getMessageProperties(context).getProperty("STOCKSTATUS2"), "#AD3E00 ")));
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Forwards with unit false, so the board-lot productStatus is read.
     */
    public static void setProductStateIcon(final Context context, STKItem item, View left, View right, View root, ImageView icon, ImageView wum, boolean enableDayTrade) {
        setProductStateIcon(context, item, left, right, root, icon, wum, enableDayTrade, false);
    }

    /**
     * Sets a status icon and a day-trade image, and clears the row backgrounds. The method does
     * nothing when enableDayTrade is false or the chosen string is null, so the views keep
     * whatever they showed before. Here state starts at -1 and parse errors are ignored without a
     * trace, so bad input reaches the branch that hides both images.
     */
    public static void setProductStateIcon(final Context context, STKItem item, View left, View right, View root, ImageView icon, ImageView wum, boolean enableDayTrade, boolean unit) {
        String productStatus;
        if (unit) {
            productStatus = item.oddIntraProductStatus;
        } else {
            productStatus = item.productStatus;
        }

        if (!enableDayTrade) {
            return;
        }
        if (productStatus == null) {
            return;
        } else {
            long state = -1;
            try {
                state = Long.parseLong(productStatus);
            } catch (Exception e) {
            }

            //報價狀態
            if (state > 0) {
                boolean pause = (state & 1) > 0;// 暫停撮合
                boolean editDown = ((state >> 1) & 1) > 0;// 緩跌
                boolean editUp = ((state >> 2) & 1) > 0;// 緩漲
                boolean delaying = ((state >> 3) & 1) > 0;// 延後揭示
                boolean isClose = (state >> 11 & 1) > 0;// 收盤

                // The value -1 means no status icon applies. The priority is delay or close, then
                // up, then down, then pause. So "6" (bits 1 and 2) shows ic_up, while the label
                // methods in this class test the down bit first and would show 緩跌.
                int resource = -1;

                if (delaying || isClose) {
                    resource = R.drawable.ic_delay_close;
                } else if (editUp) {
                    resource = R.drawable.ic_up;
                } else if (editDown) {
                    resource = R.drawable.ic_down;
                } else if (pause) {
                    resource = R.drawable.ic_pause;
                }

                boolean daytrade = false;
                boolean isSecondOpen = false;
                daytrade = (state & 0x80) > 0;// D   日沖銷
                isSecondOpen = ((state & 0x200) > 0);// W

                // With a second name the row is split into left and right parts, so both are
                // cleared; otherwise only root is cleared.
                if (item.name2 != null) {
                    left.setBackgroundColor(Color.TRANSPARENT);
                    right.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    root.setBackgroundColor(Color.TRANSPARENT);
                }
                // For odd lots the day-trade image is dropped unless
                // CommonInfo.enableOddLotDayTrading is on.
                if (unit && !CommonInfo.enableOddLotDayTrading) {
                    daytrade = false;
                }
                if (daytrade) {
                    wum.setImageResource(isSecondOpen ? R.drawable.ic_wod : R.drawable.ic_wod_one);
                    if (CommonInfo.dayTradeIconOFF) {
                        wum.setVisibility(View.VISIBLE);
                    } else {
                        wum.setVisibility(View.INVISIBLE);
                    }
                } else {
                    wum.setVisibility(View.INVISIBLE);
                }
                if (resource != -1) {
                    icon.setImageResource(resource);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }

            } else {
                // A zero, negative or unparseable status hides both images but leaves the
                // backgrounds unchanged.
                icon.setVisibility(View.INVISIBLE);
                wum.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Forwards to the fuller overload with unit false.
     */
    public static void setkBar_Daytrade(final Context context, STKItem item, LinearLayout kBar_beforeMatch_layout, KBar kBar, ImageView daytrade_iamgeview) {
        setkBar_Daytrade(context, item, kBar_beforeMatch_layout, kBar, daytrade_iamgeview, false);
    }

    public static void setupInOutBar(Context context, InOutBar inOutBar, STKItem item) {
        setupInOutBar(context, inOutBar, item, false);
    }

    public static void setupKBar_BeforeMatch(Context context, STKItem item, KBar kBar, LinearLayout kBar_beforeMatch_layout) {
        setupKBar_BeforeMatch(context, item, kBar, kBar_beforeMatch_layout, false);
    }

    /**
     * Draws the status label in kBar_beforeMatch_layout and sets the day-trade image. Separately
     * from the label, it shows or hides the K bar by the FinanceKBar preference, which defaults to
     * false here. Unlike setProductState, no status bit hides the K bar; only unit and the
     * preference do. When the status string is null the whole status block is skipped, so
     * isSetKBar keeps its starting true and the K bar step still runs, even for unit.
     */
    public static void setkBar_Daytrade(final Context context, STKItem item, LinearLayout kBar_beforeMatch_layout, KBar kBar, ImageView daytrade_iamgeview, boolean unit) {
        daytrade_iamgeview.setVisibility(View.INVISIBLE);
        boolean isSetKBar = true;

        // The helper is loaded here, before any getBoolean call further down.
        SharePreferenceManager helper = new SharePreferenceManager(context);
        helper.loadPreference();
        String productStatus;

        if (unit) {
            productStatus = item.oddIntraProductStatus;
        } else {
            productStatus = item.productStatus;
        }

        if (productStatus != null) {
            long state = 0;
            try {
                state = Long.parseLong(productStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //報價狀態
            if (state > 0) {
                // A positive status first resets the layout: it is made visible and transparent,
                // the middle label loses its colour and the right label is hidden. This clears
                // colours set by an earlier call on the same views before a branch below applies
                // its own.
                kBar_beforeMatch_layout.setVisibility(View.VISIBLE);
                kBar_beforeMatch_layout.setBackgroundColor(Color.TRANSPARENT);
                TextView middle = (TextView) kBar_beforeMatch_layout.findViewById(R.id.before_match);
                TextView right = (TextView) kBar_beforeMatch_layout.findViewById(R.id.before_match1);
                middle.setBackgroundColor(Color.TRANSPARENT);
                right.setVisibility(View.GONE);

                // Both labels get a pixel text size from UICalculator.getRatioWidth for 12.
                middle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 12));
                right.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 12));

                boolean pause = (state & 1) > 0;// 暫停撮合
                boolean editDown = ((state >> 1) & 1) > 0;// 緩跌
                boolean editUp = ((state >> 2) & 1) > 0;// 緩漲
                boolean trialMatch = ((state >> 8) & 1) > 0;// 試撮
                boolean delaying = ((state >> 3) & 1) > 0;// 延後揭示

                // The first matching branch wins, in this order: trial match with down, trial
                // match with up, pause, down, up, delay, trial match alone, then close. Only the
                // two combined cases use the right label. For example, "386" (256 + 128 + 2) shows
                // 緩跌 beside 試撮 and, because bit 7 is set, also qualifies for the day-trade image.
                if (trialMatch && editDown) {
                    middle.setText("緩跌");
                    right.setText("試撮");
                    middle.setBackgroundColor(Color.parseColor("#003C00"));
                    right.setBackgroundColor(Color.parseColor("#803000"));
                    right.setVisibility(View.VISIBLE);
                } else if (trialMatch && editUp) {
                    middle.setText("緩漲");
                    right.setText("試撮");
                    middle.setBackgroundColor(Color.parseColor("#5D0000"));
                    right.setBackgroundColor(Color.parseColor("#803000"));
                    right.setVisibility(View.VISIBLE);
                } else if (pause) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#454545"));
                    middle.setText("暫停");
                } else if (editDown) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#003C00"));
                    middle.setText("緩跌");
                } else if (editUp) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#5D0000"));
                    middle.setText("緩漲");
                } else if (delaying) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#6C4700"));
                    middle.setText("延後");
                } else if (trialMatch) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#803000"));
                    middle.setText("試撮");
                } else {
                    // Bit 11 reuses the delay text and colour, so "2048" shows 延後. A positive
                    // status with none of the tested bits makes the layout invisible.
                    boolean close = ((state) & 0x800) > 0;//收盤
                    if (close) {
                        kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#6C4700"));
                        middle.setText("延後");
                    } else {
                        kBar_beforeMatch_layout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // A zero or unparseable status hides the layout.
                if(kBar_beforeMatch_layout!=null)
                    kBar_beforeMatch_layout.setVisibility(View.INVISIBLE);
            }
            boolean daytrade = false;
            boolean isSecondOpen = false;
            // Bit 9 is read only when bit 7 is set, so it has no effect on its own.
            if ((state & 0x80) > 0) {
                daytrade = true;
                isSecondOpen = ((0x200 & state) > 0);
            }

            boolean canShowDayTrade = daytrade;

            if (unit && !CommonInfo.enableOddLotDayTrading) {
                canShowDayTrade = false; // 不顯示
            }

            // 零股不顯示K BAR
            isSetKBar = !unit;

            // The day-trade image also needs the StockDescriptionTagSetting preference, which
            // defaults to false here, and CommonInfo.dayTradeIconOFF must be true for it to become
            // visible.
            if (canShowDayTrade && helper.getBoolean("StockDescriptionTagSetting", false)) {
                daytrade_iamgeview.setImageResource(isSecondOpen ? R.drawable.ic_wod : R.drawable.ic_wod_one);
                if(CommonInfo.dayTradeIconOFF) {
                    daytrade_iamgeview.setVisibility(View.VISIBLE);
                }else{
                    daytrade_iamgeview.setVisibility(View.INVISIBLE);
                }
            } else {
                daytrade_iamgeview.setVisibility(View.INVISIBLE);
            }
        }

        if (isSetKBar) {
            if (helper.getBoolean("FinanceKBar", false)) {
                kBar.setVisibility(View.VISIBLE);

                // For a null item the K bar is shown without new data. Otherwise
                // MarketType.hasUpAndDownPrice decides whether the item's up and down prices are
                // passed or "0" for both.
                if (item != null) {
                    if (MarketType.hasUpAndDownPrice(item)) {
                        kBar.setData(item.open, item.deal, item.hi, item.low, item.yClose,
                                item.upPrice, item.downPrice);
                    } else {
                        kBar.setData(item.open, item.deal, item.hi, item.low, item.yClose,
                                "0", "0");
                    }
                }
            } else {
                kBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the inside/outside volume bar only for board lots with the FinanceInOut preference on
     * (default true); otherwise the bar is set GONE. Item type "ZZ", a null item, a volume that is
     * null or "0", and any parse failure all end with both sides in skin colour Z00 and data 1.0f.
     * Only a successfully computed ratio uses the two fixed colours.
     */
    public static void setupInOutBar(Context context, InOutBar inOutBar, STKItem item, boolean unit) {
        SharePreferenceManager helper = new SharePreferenceManager(context);
        helper.loadPreference();

        if (!unit && helper.getBoolean("FinanceInOut", true)) {
            inOutBar.setVisibility(View.VISIBLE);

            // ARGB colours for the inside and outside parts, used only when a ratio is computed.
            int internalColor = 0xFF007E00;
            int externalColor = 0xFFAF0000;

            if (item != null) {
                // Returns early so that no volume ratio is attempted for this type.
                if (item.type != null && item.type.equals("ZZ")) {
                    inOutBar.setColor(SkinUtility.getColor(SkinKey.Z00),
                            SkinUtility.getColor(SkinKey.Z00));
                    inOutBar.setData(1.0f);
                    return;
                }
            }

            if (item != null) {
                // A volume of "0" is skipped to avoid dividing by zero. Non-numeric volume or
                // insideVolume strings, or a null insideVolume, fall back to the neutral bar. For
                // example, inside 300 over volume 1200 gives 0.25.
                if (item.volume != null && !item.volume.equals("0")) {
                    try {
                        float value = Float.parseFloat(item.insideVolume) / Float.parseFloat(item.volume);
                        inOutBar.setColor(internalColor, externalColor);
                        inOutBar.setData(value);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            inOutBar.setColor(SkinUtility.getColor(SkinKey.Z00),
                    SkinUtility.getColor(SkinKey.Z00));
            inOutBar.setData(1.0f);
        } else {
            inOutBar.setVisibility(View.GONE);
        }
    }


    /**
     * For board lots, bit 8 (0x100) hides the K bar and shows the before-match layout in its
     * place; otherwise the layout is set GONE. Odd lots always get the K bar GONE. Any remaining K
     * bar is shown only when FinanceKBar is true, and here that preference defaults to true,
     * unlike in the other K bar methods. A null status string skips the bit test and leaves the
     * layout as it was.
     */
    public static void setupKBar_BeforeMatch(Context context, STKItem item, KBar kBar, LinearLayout kBar_beforeMatch_layout, boolean unit) {
        SharePreferenceManager helper = new SharePreferenceManager(context);
        helper.loadPreference();
        boolean isSetKBar = true;
        if (!unit) {
            String productStatus = item.productStatus;
            if (productStatus != null) {
                long state = 0;
                try {
                    state = Long.parseLong(productStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ((state & 0x100) > 0) {
                    //試撮
                    isSetKBar = false;
                    kBar.setVisibility(View.GONE);
                    kBar_beforeMatch_layout.setVisibility(View.VISIBLE);
                } else {
                    if (kBar_beforeMatch_layout != null)
                        kBar_beforeMatch_layout.setVisibility(View.GONE);
                }
            }
        }
        if (unit) {
            kBar.setVisibility(View.GONE);
            isSetKBar = false;
        }
        if (isSetKBar && helper.getBoolean("FinanceKBar", true)) {
            kBar.setVisibility(View.VISIBLE);

            if (item != null) {
                if (MarketType.hasUpAndDownPrice(item)) {
                    kBar.setData(item.open, item.deal, item.hi, item.low, item.yClose,
                            item.upPrice, item.downPrice);
                } else {
                    kBar.setData(item.open, item.deal, item.hi, item.low, item.yClose,
                            "0", "0");
                }
            }
        } else {
            kBar.setVisibility(View.GONE);
        }
    }

    /**
     * 產品狀態 bit 0 暫停撮合 bit 1 緩跌 bit 2 緩漲 bit 3 延後揭示 bit 7 日沖銷 bit 8 試撮 bit 9 W
     * bit 11 收盤
     */
    public static void setProductState(final Context context, STKItem item, KBar kBar, LinearLayout kBar_beforeMatch_layout, View left, View right, View root, ImageView daytrade_iamgeview) {
        // Forwards with unit false.
        setProductState(context, item, kBar, kBar_beforeMatch_layout, left, right, root, daytrade_iamgeview, false);
    }

    /**
     * 產品狀態 bit 0 暫停撮合 bit 1 緩跌 bit 2 緩漲 bit 3 延後揭示 bit 7 日沖銷 bit 8 試撮 bit 9 W
     * bit 11 收盤
     */
    public static void setProductState(final Context context, STKItem item, KBar kBar, LinearLayout kBar_beforeMatch_layout, View left, View right, View root, ImageView daytrade_iamgeview, boolean unit) {
        // Loaded once and used for both the StockDescriptionTagSetting and the FinanceKBar reads
        // below.
        SharePreferenceManager helper = new SharePreferenceManager(context);
        helper.loadPreference();

        // 是否顯示K BAR
        boolean isSetKBar = !unit;
        // Odd lots read oddIntraProductStatus. isSetKBar starts false for them and is forced false
        // again later, so they never get a K bar from this method.
        String productStatus;
        if (unit) {
            productStatus = item.oddIntraProductStatus;
        } else {
            productStatus = item.productStatus;
        }

        if (productStatus != null) {
            long state = 0;
            try {
                state = Long.parseLong(productStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 報價狀態
            if (state > 0) {
                // 當報價狀態有資料時，K BAR隱藏
                kBar.setVisibility(View.INVISIBLE);
                // Each positive status resets the layout and both labels first, so only the chosen
                // branch's colours remain.
                kBar_beforeMatch_layout.setVisibility(View.VISIBLE);
                kBar_beforeMatch_layout.setBackgroundColor(Color.TRANSPARENT);
                TextView middle = (TextView) kBar_beforeMatch_layout.findViewById(R.id.before_match);
                TextView rightLabel = (TextView) kBar_beforeMatch_layout.findViewById(R.id.before_match1);
                middle.setBackgroundColor(Color.TRANSPARENT);
                rightLabel.setVisibility(View.GONE);

                boolean pause = (state & 1) > 0;// 暫停撮合
                boolean editDown = ((state >> 1) & 1) > 0;// 緩跌
                boolean editUp = ((state >> 2) & 1) > 0;// 緩漲
                boolean trialMatch = ((state >> 8) & 1) > 0;// 試撮
                boolean delaying = ((state >> 3) & 1) > 0;// 延後揭示

                // Uses the same first-match order as setkBar_Daytrade, but here every branch that
                // shows a label also clears isSetKBar, so a labelled status keeps the K bar
                // hidden. For example, "1" shows 暫停 on #454545 with no K bar.
                if (trialMatch && editDown) {
                    middle.setText("緩跌");
                    rightLabel.setText("試撮");
                    middle.setBackgroundColor(Color.parseColor("#003C00"));
                    rightLabel.setBackgroundColor(Color.parseColor("#803000"));
                    rightLabel.setVisibility(View.VISIBLE);
                    isSetKBar = false;
                } else if (trialMatch && editUp) {
                    middle.setText("緩漲");
                    rightLabel.setText("試撮");
                    middle.setBackgroundColor(Color.parseColor("#5D0000"));
                    rightLabel.setBackgroundColor(Color.parseColor("#803000"));
                    rightLabel.setVisibility(View.VISIBLE);
                    isSetKBar = false;
                } else if (pause) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#454545"));
                    middle.setText("暫停");
                    isSetKBar = false;
                } else if (editDown) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#003C00"));
                    middle.setText("緩跌");
                    rightLabel.setVisibility(View.GONE);
                    isSetKBar = false;
                } else if (editUp) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#5D0000"));
                    middle.setText("緩漲");
                    rightLabel.setVisibility(View.GONE);
                    isSetKBar = false;
                } else if (delaying) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#6C4700"));
                    middle.setText("延後");
                    isSetKBar = false;
                } else if (trialMatch) {
                    kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#803000"));
                    middle.setText("試撮");
                    isSetKBar = false;
                } else {
                    // Bit 11 alone shows the delay text. A positive status with none of the tested
                    // bits, such as "128" (day-trade only), hides the layout and allows the K bar.
                    boolean close = ((state) & 0x800) > 0;// 收盤
                    if (close) {
                        kBar_beforeMatch_layout.setBackgroundColor(Color.parseColor("#6C4700"));
                        middle.setText("延後");
                        isSetKBar = false;
                    } else {
                        if (kBar_beforeMatch_layout != null) {
                            kBar_beforeMatch_layout.setVisibility(View.INVISIBLE);
                        }
                        isSetKBar = true;
                    }
                }
            } else {
                if (kBar_beforeMatch_layout != null) {
                    // 當報價狀態無資料時，才能顯示KBAR
                    kBar_beforeMatch_layout.setVisibility(View.INVISIBLE);
                }
                // A zero or unparseable status also allows the K bar, subject to unit and the
                // preference.
                isSetKBar = true;
            }

            boolean daytrade = false;
            boolean isSecondOpen = false;
            // Bit 9 matters only when bit 7 is set, where it chooses ic_wod instead of ic_wod_one.
            if ((state & 0x80) > 0) {
                daytrade = true;
                // W
                isSecondOpen = ((0x200 & state) > 0);
            }

            boolean canShowDayTrade = daytrade;

            // 是零股
            if (unit) {
                // 零股須啟用零股日沖銷才顯示
                if (!CommonInfo.enableOddLotDayTrading) {
                    canShowDayTrade = false;
                }
            }

            // 是零股
            if (unit) {
                isSetKBar = false;
            }

            // Both preference defaults come from config properties read as trimmed strings. A
            // missing key gives "false", and any text other than "true" in any letter case also
            // parses as false.
            boolean defaultShowTag = Boolean.parseBoolean(CommonUtility
                    .getConfigProperties(context).getProperty("SYSTEM_SETTING_DEFAULT_STOCK_DESCRIPTION_TAG_SETTING", "false").toString().trim());

            // 日沖銷icon, W或D
            if (canShowDayTrade && helper.getBoolean("StockDescriptionTagSetting", defaultShowTag)) {
                daytrade_iamgeview.setImageResource(isSecondOpen ? R.drawable.ic_wod : R.drawable.ic_wod_one);
                if(CommonInfo.dayTradeIconOFF) {
                    daytrade_iamgeview.setVisibility(View.VISIBLE);
                }else{
                    daytrade_iamgeview.setVisibility(View.INVISIBLE);
                }
            } else {
                daytrade_iamgeview.setVisibility(View.INVISIBLE);
            }

        }

        // Read even when productStatus is null, because the K bar step below runs on every call.
        boolean defaultIsSetKBar = Boolean.parseBoolean(CommonUtility
                .getConfigProperties(context).getProperty("SYSTEM_SETTING_DEFAULT_FINANCEKBAR", "false").toString().trim());
        // Items for which MarketType.hasUpAndDownPrice is false get "0" for both limit prices.
        if (isSetKBar && helper.getBoolean("FinanceKBar", defaultIsSetKBar)) {
            kBar.setVisibility(View.VISIBLE);

            if (item != null) {
                if (MarketType.hasUpAndDownPrice(item)) {
                    kBar.setData(item.open, item.deal, item.hi, item.low, item.yClose,
                            item.upPrice, item.downPrice);
                } else {
                    kBar.setData(item.open, item.deal, item.hi, item.low, item.yClose,
                            "0", "0");
                }
            }
        } else {
            kBar.setVisibility(View.INVISIBLE);
        }

        // Runs on every call, after the K bar step. item must be non-null, since its fields are
        // read here and earlier without a check.
        if (item.name2 != null) {
            left.setBackgroundColor(Color.TRANSPARENT);
            right.setBackgroundColor(Color.TRANSPARENT);
        } else {
            root.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
