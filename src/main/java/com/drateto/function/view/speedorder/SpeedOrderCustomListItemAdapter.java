/*
 * Shows STKItem rows with a code column and a name column, with widths worked out from the screen
 * width. setStkItemArray copies the given items, keeping only alert-supported ones when the bundle
 * flag IsFromAlertSetting is set. Tapping a row records its code, then either hands the item and a
 * matching SpPdasn2sid2Detail to the static listener or dismisses the popup. sendQueryTelegram
 * sends a SpPdasn2sid2 query; its callbacks count the responses and post changePopupUI on the
 * handler. That runnable either shows a no-match message or opens the interrelated popup. The
 * listener is static, so every instance shares it, and setListener must be called before a tap if
 * the tap is to reach it.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 我的自選下拉控制list的adapter
 */
public class SpeedOrderCustomListItemAdapter extends BaseAdapter {
    private final boolean DEBUG = false;

    private final String TAG = "CustomItemAdapter";

    private Activity activity;
    private IFunction function;
    private Bundle config;

    private int height;
    private int iconWidth;
    private int codeColumnWidth, nameColumnWidth;

    private ArrayList<STKItem> stkItemData;

    private Properties messageProperties;

    /**
     * count holds the number of query responses, timeouts included, since the last reset. havedata
     * records whether a response with data has already opened the popup.
     */
    private int count = 0;
    private boolean havedata = false;
    private Handler handle = new Handler();
    /**
     * This is a single field shared by all instances. A later setListener call replaces the
     * listener for every adapter.
     */
    private static CommonSearchInterface listener;

    /**
     * This runs on the handler's thread, so the toast and the popup are created there and not on
     * the network callback thread.
     */
    private Runnable changePopupUI = new Runnable() {
        @Override
        public void run() {
            // Four responses with no data show the no-match message. The first post made while no
            // data is recorded opens the popup and sets havedata. After that, a post only opens
            // the popup again on the fourth response.
            if (count == 4 && !havedata) {
                count = 0;
                ToastUtility.showMessage(activity, messageProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
            } else if (!havedata || (count == 4 && havedata)) {
                DratetoPopwindow.getCommonInterrelated(activity, function, config,listener);
                havedata = true;
                count = 0;
            }
        }
    };

    public SpeedOrderCustomListItemAdapter(Activity activity, IFunction function, Bundle bundle) {
        this.activity = activity;
        this.function = function;
        this.config = bundle;

        // For example, a usable width of 1000 with an icon of 60 gives a code column of 1000 / 4 =
        // 250 and a name column of 1000 - 250 - 60 = 690.
        int width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
        height = (int) UICalculator.getRatioWidth(activity, 48);
        codeColumnWidth = width / 4;
        iconWidth = (int) UICalculator.getRatioWidth(activity, 30);
        nameColumnWidth = width - codeColumnWidth - iconWidth;

        messageProperties = CommonUtility.getMessageProperties(activity);
    }

    @Override
    public int getCount() {
        return stkItemData == null ? 0 : stkItemData.size();
    }

    @Override
    public Object getItem(int position) {
        return stkItemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CustomViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new CustomViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);
            view.getLayoutParams().height = height;

            viewHolder.addIcon = view.findViewById(R.id.add_custom);
            viewHolder.addIcon.getLayoutParams().width = iconWidth;
            viewHolder.addIcon.getLayoutParams().height = iconWidth;

            viewHolder.codeText = view.findViewById(R.id.code);
            viewHolder.codeText.getLayoutParams().width = codeColumnWidth;
            viewHolder.codeText.getLayoutParams().height = height;
            viewHolder.codeText.setGravity(Gravity.CENTER_VERTICAL);

            viewHolder.nameText = view.findViewById(R.id.name);
            viewHolder.nameText.getLayoutParams().width = nameColumnWidth;
            viewHolder.nameText.getLayoutParams().height = height;
            viewHolder.nameText.setGravity(Gravity.CENTER_VERTICAL);

            viewHolder.interrelatedButton = view.findViewById(R.id.interrelated);
            viewHolder.interrelatedButton.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 12) + UICalculator.getRatioWidth(activity, 10) * 2);
            viewHolder.interrelatedButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            viewHolder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            viewHolder.interrelatedButton.setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);
            viewHolder.interrelatedButton.setText(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

            viewHolder.arrowIcon = view.findViewById(R.id.arrow);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CustomViewHolder) convertView.getTag();

        }
        // Rows are recycled, so the icon, both texts and the button are reset before this item's
        // values are applied.
        viewHolder.addIcon.setBackgroundResource(0);
        viewHolder.codeText.setText("");
        viewHolder.nameText.setText("");
        viewHolder.interrelatedButton.setVisibility(View.GONE);
        if (((STKItem) getItem(position)).marketType != null) {
			// The button is shown only for marketType "01", "02" or "ZZ". A null marketType leaves
			// it hidden.
			if (((STKItem) getItem(position)).marketType.equals("01") || ((STKItem) getItem(position)).marketType.equals("02") || ((STKItem) getItem(position)).marketType.equals("ZZ")) {
				viewHolder.interrelatedButton.setVisibility(View.VISIBLE);
			}
        }

        // In this mode the arrow is hidden by default. It is shown when the item's type is in the
        // WARRANT_ITEM config list, or when marketType is "01" or "02" and type is not "ZZ".
        if (config.getBoolean("FromInvestAdd")) {
            viewHolder.arrowIcon.setVisibility(View.INVISIBLE);
            String data[] = CommonUtility.getConfigProperties(activity).getProperty("WARRANT_ITEM").split(",");
            boolean ishidenarrow = false;
            for (int i=0; i<data.length; i++){
                if (data[i].equals(((STKItem) getItem(position)).type)){
                    ishidenarrow = true;
                    break;
                }
            }

            if (ishidenarrow) {
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            } else if (((STKItem) getItem(position)).marketType != null) {
                // && binds tighter than ||, so this reads as (01 and not ZZ) or (02 and not ZZ).
                // type must be non-null here or equals throws.
                if (((STKItem) getItem(position)).marketType.equals("01") && !((STKItem) getItem(position)).type.equals("ZZ") || ((STKItem) getItem(position)).marketType.equals("02") && !((STKItem) getItem(position)).type.equals("ZZ")) {
                    viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        // The add icon gets its drawable but stays INVISIBLE, so it holds its width in the row
        // without showing.
        viewHolder.addIcon.setBackgroundResource(R.drawable.btn_add);
        viewHolder.addIcon.setVisibility(View.INVISIBLE);

        UICalculator.setAutoText(viewHolder.codeText, ((STKItem) getItem(position)).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(viewHolder.nameText, ((STKItem) getItem(position)).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        // The tap always records the code first, whichever branch runs after.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtility.userRecord(activity, ((STKItem) getItem(position)).code);

                if (listener != null) {
                    STKItem item = (STKItem) getItem(position);
                    SpPdasn2sid2Detail detail = new SpPdasn2sid2Detail();
                    detail.marketType = item.marketType;
                    detail.code = item.code;
                    detail.name = item.name;
                    detail.Type = item.type;

                    // A true return clears the shared listener. Later taps on any instance then
                    // fall through to dismissPopup until setListener is called again.
                    if(listener.onStkItem(item, detail, position)) {
                        listener = null;
                    }
                } else {
                    DratetoPopwindow.dismissPopup();
                }
            }
        });

        // Whatever the marketType check chose, the button ends each bind INVISIBLE, so it keeps
        // its space in the row but is not shown.
        viewHolder.interrelatedButton.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Queries page "1" with up to "100" rows. Type "B" selects the option parser when the reply
     * comes back.
     */
    private void sendQueryTelegram(String code, final String name, final String type){
        int sent = PublishTelegram.getInstance().send(
                "S",
                FunctionTelegram.getInstance().getSpPdasn2sid2("A", code, type, "1", "100"),
                new ICallback() {

                    @Override
                    public void callbackTimeout() {
                        // Timeouts count toward the four responses just as replies do. A timeout
                        // message is shown on every timeout.
                        count += 1;

                        if (!havedata && count == 4) {
                            handle.post(changePopupUI);
                        }
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }

                    @Override
                    public void callback(TelegramData data) {
                        count += 1;

                        // A reply is parsed only when both gatewayCode and peterCode are 0.
                        // Otherwise the server message is shown and no popup is posted.
                        if (data.gatewayCode == 0 && data.peterCode == 0) {

                            SpPdasn2sid2Interrelated telegram = null;
                            // A parse exception leaves telegram null, so a bad reply counts as a
                            // response but cannot open the popup.
                            try{
                                if ( type.equals("B") )
                                    telegram = ParserTelegram.parseSpPdasn2sid2IterrelatedOption(new String(data.content));
                                else
                                    telegram = ParserTelegram.parseSpPdasn2sid2Iterrelated(new String(data.content), true);
                            }catch (Exception e){
                                e.getStackTrace();
                            }

                            if (telegram != null) {
                                if (telegram.dataArray != null && telegram.dataArray.size() > 0){
                                    // Setting havedata only on the fourth response makes the
                                    // runnable take its second branch, so the popup opens again
                                    // then.
                                    if (count == 4){
                                        havedata = true;
                                    }

                                    handle.post(changePopupUI);
                                }
                            }
                        } else {
                            ToastUtility.showMessage(activity, data.message);
                        }

                        // After the fourth response with still no data, the runnable is posted so
                        // that it shows the no-match message.
                        if (!havedata && count == 4) {
                            handle.post(changePopupUI);
                        }
                    }
                }
        );

        // A negative return means the query was not sent. No callback is counted in that case, so
        // only the error message appears.
        if (sent < 0) {
            ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, sent));
        }
    }

    private class CustomViewHolder {
        ImageView addIcon, arrowIcon;
        TextView codeText, nameText;
        DratetoButton interrelatedButton;
    }

    public ArrayList<STKItem> getsetStkItemArray() {
        return stkItemData;
    }

    /**
     * The previous list is emptied in place first, so any other holder of that list object sees it
     * empty.
     */
    public void setStkItemArray(ArrayList<STKItem> stkItemData) {
        if (this.stkItemData != null) {
            this.stkItemData.clear();
        }
        // A null argument leaves the adapter with no rows, because getCount returns 0.
        if (stkItemData == null) {
            this.stkItemData = null;
        } else {
            // The items are copied into a new list, so later changes to the caller's list do not
            // alter the rows.
            this.stkItemData = new ArrayList<STKItem>();

            boolean isFromAlertSetting = config.getBoolean("IsFromAlertSetting");

            for (int i = 0; i < stkItemData.size(); i++) {
                if (isFromAlertSetting) {
                    if (Utility.isSupportAlert(activity, stkItemData.get(i)))
                        this.stkItemData.add(stkItemData.get(i));
                } else {
                    this.stkItemData.add(stkItemData.get(i));
                }
            }
        }
    }

    /**
     * This replaces the listener shared by all instances of the adapter. A null value makes taps
     * dismiss the popup instead.
     */
    public static void setListener(CommonSearchInterface lst)
    {
        listener = lst;
    }

}
