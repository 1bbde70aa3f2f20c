/*
 * Fills one grid-style RecyclerView row with a stock quote: a title strip with name and code, a
 * body with price, a change triangle, change amount and range, and an embedded DiagramSmallNCV2
 * chart. The three constructors build three kinds of row: an ad row (type 3) that keeps the view
 * as adView, a notice row (type 2) that fills the patent, swipe-hint and delay texts, and a stock
 * row that finds, sizes and frames its child views and adds the chart. bind fills a stock row from
 * a DaigramSTKItem, and updateNC refreshes only the chart. The Bundle given to the stock
 * constructor is shared with its caller, and bind removes each code from it once the delay
 * animation has played. Long presses go to the itemEvent with the position saved by the last bind.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.drateto.function.R;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramSmallNCV2;
import com.drateto.widget.GraphView;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

/**
 * A holder is built by one of the three constructors, so only the fields that constructor sets are
 * non-null: adView is null for stock rows, and the stock views are null for ad and notice rows.
 */
public class DaigramHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Receives click and long-click callbacks; it is null for ad and notice rows, and then both
     * handlers do nothing.
     */
    private itemEvent mitemEvent;
    private View root;
    private Activity activity;
    private SmallNCData smallNCData;
    private DiagramSmallNCV2 diagramSmallNCV2;
    /**
     * Keyed by stock code and owned by the caller; bind removes a code's entry when it plays the
     * delay-label animation, so the animation runs once per entry added.
     */
    private Bundle delayItem;
    /**
     * Set on every bind and handed back in both callbacks, so it is always the position of the
     * last bind.
     */
    private int position;

    /**
     * ARGB colors for the frame behind the whole row, the title strip and the body, used whenever
     * an item has no highlight.
     */
    private final int defaultFrameColor = 0xff5b6164;
    private final int defaultTitleColor = 0xff292b2d;
    private final int defaultBodyColor = 0xff111416;


    /**
     * Ad row: only type 3 keeps the view as adView; with any other type the holder binds nothing,
     * and activity is not used.
     */
    public DaigramHolder(View view ,Activity activity ,int type){
        super(view);
        if(type == 3)
        {
            adView = (AdView) view;
        }
    }
    /**
     * Notice row: only type 2 fills the views, taking each text from the message properties with
     * an empty-string fallback and a text size scaled from 12.
     */
    public DaigramHolder(View patentView ,Activity activity ,int type ,Boolean isShowDelayMessage){
        super(patentView);
        if(type == 2)
        {
            patentView.findViewById(R.id.notification_patent_layout).setBackgroundColor(Color.TRANSPARENT);
            patentTextView = (TextView) patentView.findViewById(R.id.notification_patent_text);
            patentTextView.setText(CommonUtility.getMessageProperties(activity).getProperty("PERSONAL_MESSAGE_PATENT_1" ,""));
            patentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity ,12));

            TextView hint  = (TextView) patentView.findViewById(R.id.hint_message);
            hint.setText(CommonUtility.getMessageProperties(activity).getProperty("SWIPE_HINT" ,""));
            hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity ,12));

            delay_source = (TextView)patentView.findViewById(R.id.delay_message);
            delay_source.setBackgroundColor(Color.TRANSPARENT);
            delay_source.setText(CommonUtility.getMessageProperties(activity).getProperty("DELAY_MESSAGE" ,""));
            delay_source.setTextSize(TypedValue.COMPLEX_UNIT_PX ,UICalculator.getRatioWidth(activity ,12));

            // isShowDelayMessage is unboxed here, so a null value throws NullPointerException;
            // GONE, unlike INVISIBLE, also gives up the line's space.
            if(isShowDelayMessage)
                delay_source.setVisibility(View.VISIBLE);
            else
                delay_source.setVisibility(View.GONE);
        }
    }
    /**
     * Stock row: every size comes from UICalculator.getRatioWidth, so text and margins scale with
     * the activity's screen width.
     */
    public DaigramHolder(View root ,Activity activity ,itemEvent mItemEvent, Bundle args) {
        super(root);
        mitemEvent = mItemEvent;
        this.activity = activity;
        delayItem = args;
        // The int cast truncates, so a ratio width of 0.8 becomes 0; clamping to 1 keeps a gap of
        // at least one pixel between sections.
        frameMargin = (int) UICalculator.getRatioWidth(activity, 1);
        if (frameMargin < 1) {
            frameMargin = 1;
        }
        text_size_stock_name = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_code = UICalculator.getRatioWidth(activity, 13);
        text_size_stock_status = UICalculator.getRatioWidth(activity, 12);
        text_size_stock_price = UICalculator.getRatioWidth(activity, 32);
        text_size_stock_change_price = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_range = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_error = UICalculator.getRatioWidth(activity, 17);
        text_size_stock_delay = UICalculator.getRatioWidth(activity, 17);
        size_stock_change_status = UICalculator.getRatioWidth(activity, 5);
        size_stock_status_line_spacing = UICalculator.getRatioWidth(activity, 2);

        this.root = root;
        // Only the long-click listener is attached to the root here.
        this.root.setOnLongClickListener(this);
        stockTitle = root.findViewById(R.id.item_finance_grid_title);
        stockName = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_name);
        stockCode = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_code);
        stockStatus = (LinearLayout) root.findViewById(R.id.item_finance_grid_stock_status);
        stockPrice = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_price);
        stockChangeStatus = (GraphView) root.findViewById(R.id.item_finance_grid_stock_change_status);
        stockChangePrice = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_change_price);
        stockRange = (DratetoTextView) root.findViewById(R.id.item_finance_grid_stock_range);
        stockVoice = (ImageView) root.findViewById(R.id.item_finance_grid_stock_voice);
        underLine = root.findViewById(R.id.item_finance_grid_under_line);
        stockBody = root.findViewById(R.id.item_finance_grid_body);
        Diagram_root = (LinearLayout) root.findViewById(R.id.diagram_layout);
        stockError = (DratetoTextView) root.findViewById(R.id.item_finance_grid_error);
        stockDelay = (DratetoTextView) root.findViewById(R.id.item_finance_grid_delay);
        daytrade_icon = (ImageView)root.findViewById(R.id.daytrade_icon);

        // Width and height are set from one value, so the day-trade icon stays square.
        daytrade_icon.getLayoutParams().width = daytrade_icon.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity ,10);
        mKBar = (KBar) root.findViewById(R.id.view_kbar);
        ViewGroup.MarginLayoutParams mlp;
        // Title gets left/top margins, delay label top/right, body left/bottom and chart
        // top/right/bottom; these gaps let the root background, set to defaultFrameColor in bind,
        // show as a thin border around each section.
        mlp = (ViewGroup.MarginLayoutParams) stockTitle.getLayoutParams();
        mlp.setMargins(frameMargin, frameMargin
                , 0, 0);
        stockTitle.setLayoutParams(mlp);

        mlp = (ViewGroup.MarginLayoutParams) stockDelay.getLayoutParams();
        mlp.setMargins(0, frameMargin, frameMargin
                , 0);
        stockDelay.setLayoutParams(mlp);

        mlp = (ViewGroup.MarginLayoutParams) stockBody.getLayoutParams();
        mlp.setMargins(frameMargin, 0, 0, frameMargin);
        stockBody.setLayoutParams(mlp);

        mlp = (ViewGroup.MarginLayoutParams) stockError.getLayoutParams();
        // The error label is inset by five margins on each side.
        mlp.setMargins(frameMargin * 5, 0, frameMargin * 5, frameMargin);
        stockError.setLayoutParams(mlp);

        mlp = (ViewGroup.MarginLayoutParams) Diagram_root.getLayoutParams();
        mlp.setMargins(0, frameMargin, frameMargin, frameMargin);
        Diagram_root.setLayoutParams(mlp);

        stockTitle.setBackgroundColor(defaultTitleColor);
        stockBody.setBackgroundColor(defaultBodyColor);


        stockName.setTextColor(0xffe1e1e1);
        stockName.setGravity(Gravity.LEFT);
        stockName.setTextSize(text_size_stock_name);
        stockCode.setTextColor(0xffa3aeb2);
        stockCode.setTextSize(text_size_stock_code);

        stockPrice.setGravity(Gravity.CENTER);
        stockPrice.setTextSize(text_size_stock_price);
        stockChangePrice.setTextSize(text_size_stock_change_price);
        stockRange.setGravity(Gravity.LEFT);
        stockRange.setTextSize(text_size_stock_range);
        stockError.setTextSize(text_size_stock_error);
        stockDelay.setTextSize(text_size_stock_delay);
        stockChangeStatus.setRadius(size_stock_change_status);

        // The chart is created and added once per holder; bind and updateNC reuse this instance.
        diagramSmallNCV2 = new DiagramSmallNCV2(activity);
        Diagram_root.addView(diagramSmallNCV2);

        // Texts come from the message properties, and the given fallback text is shown when a key
        // is absent.
        stockError.setText(CommonUtility.getMessageProperties(activity).getProperty("ERROR_ITEM","無此商品或停止交易"));
        stockError.setTextColor(0xffff0000);
        stockError.setGravity(Gravity.CENTER);

        stockDelay.setTextColor(0xffff6200);
        stockDelay.setText(CommonUtility.getMessageProperties(activity).getProperty("DELAY_TEXT2" ,"延遲15分鐘"));
        stockError.setTextColor(0xffff0000);
        stockError.setGravity(Gravity.CENTER);
    }

    /**
     * Although declared after the constructors, this initializer runs before the constructor body,
     * so the value set there is kept.
     */
    private int frameMargin = 0;

    private float text_size_stock_name;
    private float text_size_stock_code;
    private float text_size_stock_status;
    private float text_size_stock_price;
    private float text_size_stock_change_price;
    private float text_size_stock_range;
    private float text_size_stock_error;
    private float text_size_stock_delay;

    private float size_stock_change_status;
    private float size_stock_status_line_spacing;

    private LinearLayout Diagram_root;
    private View stockTitle;
    private DratetoTextView stockName;
    private DratetoTextView stockCode;
    private LinearLayout stockStatus;
    private DratetoTextView stockPrice;
    private GraphView stockChangeStatus;
    private DratetoTextView stockChangePrice;
    private DratetoTextView stockRange;
    private ImageView stockVoice;
    private View underLine;
    private View stockBody;
    private DratetoTextView stockDelay;
    private DratetoTextView stockError;
    private ImageView daytrade_icon;
    private KBar mKBar;

    /**
     * The position passed is the one saved by bind; the long-click callback also receives the
     * voice icon view.
     */
    public interface itemEvent {
        public void onItemClcik(int position);

        public void onItemLongClick(int position, ImageView voice_icon);
    }

    /**
     * parentItem must be a DaigramSTKItem or the cast throws ClassCastException. The method
     * returns with the row unchanged when stkitem is null or the holder has no stock views.
     * viewKey and isIntentFinanceZone only decide whether the voice icon shows.
     */
    public void bind(final ParentListItem parentItem, final String viewKey, int val, boolean isIntentFinanceZone) {
        position = val;

        STKItem mSTKItem = ((DaigramSTKItem)parentItem).stkitem;
        SmallNCData smallNCData = ((DaigramSTKItem) parentItem).getSmallNCV2();
        if (mSTKItem == null || stockCode == null || stockName == null) {
            return;
        }
        stockCode.setText(mSTKItem.code);
        // The code is shown as the name when the name is null or the market type is "11", "12" or
        // "13".
        if (mSTKItem.name != null)
            if (mSTKItem.marketType != null && (mSTKItem.marketType.equals("11") || mSTKItem.marketType.equals("12") || mSTKItem.marketType.equals("13"))) {
                stockName.setText(mSTKItem.code);
            } else {
                stockName.setText(mSTKItem.name);
            }
        else
            stockName.setText(mSTKItem.code);

        diagramSmallNCV2.setItem(mSTKItem);
        diagramSmallNCV2.setSmallNCData(smallNCData);
        diagramSmallNCV2.invalidate();


        // The delay label ends up hidden unless an animation on it is still running: a running
        // animation is left alone, an ended one is hidden and cleared, and a non-delay item is
        // always hidden and cleared.
        if (CommonInfo.isDelayItem(mSTKItem)) {
            if (stockDelay.getAnimation() != null) {
                if (stockDelay.getAnimation().hasEnded()) {
                    stockDelay.setVisibility(View.INVISIBLE);
                    stockDelay.clearAnimation();
                }
            } else {
                stockDelay.setVisibility(View.INVISIBLE);
            }
        } else {
            stockDelay.setVisibility(View.INVISIBLE);
            stockDelay.clearAnimation();
        }


        // A null error means a normal quote; otherwise the else branch shows the error text
        // instead.
        if (mSTKItem.error == null) {
            stockName.setVisibility(View.VISIBLE);
            stockError.setVisibility(View.INVISIBLE);
            stockStatus.setVisibility(View.VISIBLE);
            stockPrice.setVisibility(View.VISIBLE);
            stockChangeStatus.setVisibility(View.VISIBLE);
            stockRange.setVisibility(View.VISIBLE);
            stockChangePrice.setVisibility(View.VISIBLE);

            // The name color starts as light grey, market types "05" and "04" switch it to a skin
            // color, and the classes or productStatus checks below may then override it; isHaoting
            // records a red override.
            boolean isHaoting = false;
            int stockNameColor = 0xffe1e1e1;
            if (mSTKItem.marketType != null) {
                if (mSTKItem.marketType.equals("05")) {
                    stockNameColor = SkinUtility.getColor(SkinKey.A16);
                } else if (mSTKItem.marketType.equals("04")) {
                    stockNameColor = SkinUtility.getColor(SkinKey.Z06);
                }
            }

            // A non-null classes other than "0" takes precedence, and productStatus is only read
            // when it does not apply.
            if ((mSTKItem.classes != null && !mSTKItem.classes.equals("0"))) {
                stockNameColor = 0xffff0000;
                isHaoting = true;
            } else {
                if (mSTKItem.productStatus != null && mSTKItem.productStatus.length() > 0) {
                    try {
                        // productStatus is a bit set; bits 0x20/0x40 mark the item red, bit 0x400 yellow
                        long productStatus = Long.parseLong(mSTKItem.productStatus);
                        // Example: "96" is 64 + 32, so the name turns red; "1024" alone gives
                        // yellow, or under CommonInfo.isNewLaw light grey, which also replaces a
                        // skin color chosen above. Non-numeric text throws NumberFormatException,
                        // which is caught and leaves the color unchanged.
                        if (((productStatus & 32L) > 0L) || ((productStatus & 64L) > 0L)) {
                            stockNameColor = 0xffff0000;
                            isHaoting = true;
                        } else if ((productStatus & 1024L) > 0L) {
                            if (!CommonInfo.isNewLaw) {
                                stockNameColor = 0xffffff00;
                            } else {
                                stockNameColor = 0xffe1e1e1;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            stockName.setTextColor(stockNameColor);
            // Holders are recycled, so the frame color is reset on every bind.
            root.setBackgroundColor(defaultFrameColor);
            stockChangePrice.setSTKItem(mSTKItem);
            stockChangePrice.setStkItemKey("UPDN_PRICE_LAND_GRID");

            // "+" and "*" draw a red up triangle, "-" and "/" a green down triangle, "=" an amber
            // circle with "--", and null or any other flag hides the triangle and shows "--". "*"
            // and "/" also tint the body, and the title too unless isHaoting. Every branch sets
            // both backgrounds, so a recycled row keeps no old tint.
            int color;
            if (mSTKItem.upDnFlag == null) {
                stockChangeStatus.setVisibility(View.INVISIBLE);
                stockChangePrice.setText("--");
                stockRange.setText("--");
                stockTitle.setBackgroundColor(defaultTitleColor);
                stockBody.setBackgroundColor(defaultBodyColor);
                color = 0xffffffff;
            } else if (mSTKItem.upDnFlag.equals("+") || mSTKItem.upDnFlag.equals("*")) {
                stockChangeStatus.setVisibility(View.VISIBLE);
                stockChangeStatus.setType(GraphView.TYPE_TRIANGLE);
                stockChangeStatus.setDirection(GraphView.DIRECTION_TRIANGLE_UP);
                stockChangePrice.setText(FinanceFormat.formatPrice(mSTKItem.marketType, mSTKItem.upDnPrice));
                stockRange.setText(mSTKItem.range);

                if (mSTKItem.upDnFlag.equals("*")) {

                    if (isHaoting) {
                        stockTitle.setBackgroundColor(defaultTitleColor);
                    } else {
                        stockTitle.setBackgroundColor(0xffaf0000);
                    }
                    stockBody.setBackgroundColor(0xff7b0000);
                } else {
                    stockTitle.setBackgroundColor(defaultTitleColor);
                    stockBody.setBackgroundColor(defaultBodyColor);
                }
                color = 0xffff0000;
            } else if (mSTKItem.upDnFlag.equals("-") || mSTKItem.upDnFlag.equals("/")) {
                stockChangeStatus.setType(GraphView.TYPE_TRIANGLE);
                stockChangeStatus.setVisibility(View.VISIBLE);
                if (stockChangePrice.getVisibility() == View.INVISIBLE) {
                }
                stockChangeStatus.setDirection(GraphView.DIRECTION_TRIANGLE_DOWN);
                stockChangePrice.setText(FinanceFormat.formatPrice(mSTKItem.marketType, mSTKItem.upDnPrice));
                stockRange.setText(mSTKItem.range);
                if (mSTKItem.upDnFlag.equals("/")) {

                    if (isHaoting) {
                        stockTitle.setBackgroundColor(defaultTitleColor);
                    } else {
                        stockTitle.setBackgroundColor(0xff008400);
                    }
                    stockBody.setBackgroundColor(0xff005900);
                } else {
                    stockTitle.setBackgroundColor(defaultTitleColor);
                    stockBody.setBackgroundColor(defaultBodyColor);
                }
                color = 0xff00ff00;
            } else if (mSTKItem.upDnFlag.equals("=")) {
                color = 0xffffb600;
                stockChangeStatus.setType(GraphView.TYPE_CIRCLE);
                stockChangeStatus.setVisibility(View.VISIBLE);
                stockChangePrice.setText("--");
                stockRange.setText("--");
                stockTitle.setBackgroundColor(defaultTitleColor);
                stockBody.setBackgroundColor(defaultBodyColor);
            } else {
                stockChangeStatus.setVisibility(View.INVISIBLE);
                stockChangePrice.setText("--");
                stockRange.setText("--");
                stockTitle.setBackgroundColor(defaultTitleColor);
                stockBody.setBackgroundColor(defaultBodyColor);
                color = 0xffffffff;
            }

            // Price, triangle, change and range text are white when the formatted price is null or
            // "--", or when the flag is "*" or "/" over a tinted body; otherwise they take the
            // branch color. For example flag "+" with a real price gives red text, while "*" gives
            // white.
            String newPrice = FinanceFormat.formatPrice(mSTKItem.marketType, mSTKItem.deal);
            if (newPrice == null || newPrice.equals("--")) {
                stockPrice.setTextColor(0xffffffff);
                stockChangeStatus.setColor(0xffffffff);
                stockChangePrice.setTextColor(0xffffffff);
                stockRange.setTextColor(0xffffffff);
            } else {
                if (mSTKItem.upDnFlag != null) {
                    if (mSTKItem.upDnFlag.equals("*") || mSTKItem.upDnFlag.equals("/")) {
                        stockPrice.setTextColor(0xffffffff);
                        stockChangeStatus.setColor(0xffffffff);
                        stockChangePrice.setTextColor(0xffffffff);
                        stockRange.setTextColor(0xffffffff);
                    } else {
                        stockPrice.setTextColor(color);
                        stockChangeStatus.setColor(color);
                        stockChangePrice.setTextColor(color);
                        stockRange.setTextColor(color);
                    }
                } else {
                    stockPrice.setTextColor(color);
                    stockChangeStatus.setColor(color);
                    stockChangePrice.setTextColor(color);
                    stockRange.setTextColor(color);
                }
            }

            // null, "0", "--" and "-" all display as "--"; only a real price binds the item and
            // the "DEAL_LAND_GRID" key to the price view.
            if (newPrice == null || newPrice.equals("0") || newPrice.equals("--") || newPrice.equals("-")) {
                stockPrice.setText("--");
            } else {
                stockPrice.setText(newPrice);
                stockPrice.setSTKItem(mSTKItem);
                stockPrice.setStkItemKey("DEAL_LAND_GRID");
            }

            // Hidden here; the sound block below decides the final visibility.
            stockVoice.setVisibility(View.INVISIBLE);
            // The status area, KBar and day-trade icon are passed to
            // FinanceListUtility.setkBar_Daytrade, while the error branch hides them directly.
            FinanceListUtility.setkBar_Daytrade(activity, mSTKItem, stockStatus,mKBar,daytrade_icon);

        } else {
            stockName.setVisibility(View.INVISIBLE);
            stockError.setVisibility(View.VISIBLE);
            root.setBackgroundColor(defaultFrameColor);
            stockTitle.setBackgroundColor(defaultTitleColor);
            stockBody.setBackgroundColor(defaultBodyColor);
            stockPrice.setVisibility(View.INVISIBLE);
            stockChangePrice.setVisibility(View.INVISIBLE);
            stockChangeStatus.setVisibility(View.INVISIBLE);
            stockRange.setVisibility(View.INVISIBLE);
            stockVoice.setVisibility(View.INVISIBLE);

            stockStatus.setVisibility(View.INVISIBLE);
            mKBar.setVisibility(View.INVISIBLE);
            daytrade_icon.setVisibility(View.INVISIBLE);
            stockError.setText(mSTKItem.error);
        }

        // The voice icon shows only when sound play is enabled, the row is in the finance zone and
        // TTSManager has this code under viewKey; the drawable then follows
        // CommonInfo.isSoundPlayOn.
        if (CommonInfo.isOpenSoundPlay) {
            if (isIntentFinanceZone) {
                if (TTSManager.isExistItem(activity, viewKey, mSTKItem.code)) {
                    stockVoice.setVisibility(View.VISIBLE);
                    stockVoice.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                } else {
                    stockVoice.setVisibility(View.INVISIBLE);
                }
            } else {
                stockVoice.setVisibility(View.INVISIBLE);
            }
        } else {
            stockVoice.setVisibility(View.INVISIBLE);
        }

        stockName.invalidate();
        stockCode.invalidate();
        stockPrice.invalidate();
        stockChangePrice.invalidate();
        stockRange.invalidate();
        stockChangeStatus.invalidate();
        stockError.invalidate();

        // The underline stays hidden except during the flash. The "DEAL" key is removed from
        // pushFlag before the flash starts, so a later bind of the same item without a new push
        // does not flash again.
        underLine.setVisibility(View.INVISIBLE);
        boolean doPushAnimation = false;
        Bundle flag = mSTKItem.pushFlag;
        if (flag != null && flag.containsKey("DEAL")) {
            mSTKItem.pushFlag.remove("DEAL");
            doPushAnimation = true;
        }

        if (doPushAnimation) {
            Utility.doPushAnimation(activity, underLine, R.anim.push_fade_in_out);
        }

        // Consuming the entry plays the delay-label animation once; any earlier animation is
        // cleared first so the new one starts from the beginning.
        if (delayItem != null && delayItem.containsKey(mSTKItem.code)) {
            delayItem.remove(mSTKItem.code);
            stockDelay.clearAnimation();
            Utility.doPushAnimationV2(activity, stockDelay, R.anim.push_fade_in_out_v2);
        }
    }

    /**
     * Set only by the ad-row constructor.
     */
    public AdView adView;
    private TextView patentTextView;
    private TextView delay_source;

    /**
     * Exposes the chart so callers can redraw it outside bind.
     */
    public DiagramSmallNCV2 getDiagramSmallNCV2() {
        return diagramSmallNCV2;
    }

    @Override
    public void onClick(View v) {
        if (mitemEvent != null) {
            mitemEvent.onItemClcik(position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mitemEvent != null) {
            mitemEvent.onItemLongClick(position, stockVoice);
        }
        // Returning true consumes the long press.
        return true;
    }

    /**
     * Refreshes only the chart, without touching text, colors or the saved position;
     * parentListItem must be a DaigramSTKItem.
     */
    public void updateNC(ParentListItem parentListItem) {
        STKItem mSTKItem = ((DaigramSTKItem)parentListItem).stkitem;
        SmallNCData smallNCData = ((DaigramSTKItem) parentListItem).getSmallNCV2();
        diagramSmallNCV2.setItem(mSTKItem);
        diagramSmallNCV2.setSmallNCData(smallNCData);
        diagramSmallNCV2.invalidate();
    }
}
