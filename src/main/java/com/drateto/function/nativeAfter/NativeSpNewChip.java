/*
 * Shows a per-stock chip-holding screen: a dated header, a total figure, an optional circle chart
 * and a three-column list, all filled from one JSON reply. refreshData clears chipJsonData and
 * sends one request, over the RDX path or the "S" telegram path depending on CommonInfo.isRDX.
 * Each callback stores the parsed reply in chipJsonData and posts HANDLER_UPDATE_LAYOUT, and the
 * handler redraws every widget from that shared field. Because the handler touches the views,
 * onCreateView must have run before a reply or click posts the message. selectPosition and
 * isShowChart are shared by the handler, the list adapter and the click listeners, and isShowChart
 * is also stored in preferences.
 */
package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.nativeafter.NativeCommonCircleInterface;
import com.drateto.widget.nativeafter.NativeCommonCircleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewChip extends NativeAfterBaseFragment {
    /**
     * When true, successful replies are written to the log.
     */
    private static boolean DEBUG = false;
    private static String TAG = NativeSpNewChip.class.getSimpleName();
    private String idCode;
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    private final int ITEM_COLOR = 0xff777e81;
    private TextView totalHold;
    private ListView listView;
    /**
     * Index of the highlighted list row and circle slice; -1 means nothing is selected.
     */
    private int selectPosition = -1;
    private SpNewChipAdapter adapter;
    /**
     * Starts from the stored preference in onCreate and flips on each icon click; the handler
     * reads it to show or hide circleLayout.
     */
    private boolean isShowChart = true;
    private ImageView icon;
    private boolean isShowChartDefault = true;
    private TextView date;
    private LinearLayout tab_layout;
    private LinearLayout contentLayout;

    private NativeCommonCircleView circleView;
    private NativeCommonCircleInterface circleInterface;
    private TextView itemTitle;
    private TextView holdTitle;
    private TextView holdRateTitle;
    private LinearLayout circleLayout;
    private View layout_2;
    /**
     * The single parsed reply shared by both callbacks, the handler, the adapter and the circle
     * interface; null means nothing to show, and the handler then displays noDataText.
     */
    private JSONObject chipJsonData;
    /**
     * The only message code the handler acts on; both callbacks, the icon click and row clicks all
     * post it.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0x00;
    /**
     * Receives the reply to sendRDXTel, whose JSON text is already in telegramData.json.
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            progressDialogHelper.dismissProgressDialog();
            // Accepts the reply only when the result code parsed from the raw JSON text is "000".
            // The handler checks root.rc again before anything is drawn.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }
                try {
                    // A reply whose text cannot be parsed leaves chipJsonData null, so the redraw
                    // falls back to the no-data view.
                    chipJsonData = new JSONObject(telegramData.json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chipJsonData = null;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                // On failure chipJsonData is not touched here; when the request came from
                // refreshData it is already null, so the redraw shows noDataText.
                ToastUtility.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout still posts a redraw so the screen leaves its previous state and reflects
            // whatever chipJsonData holds, which is null after refreshData.
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };
    /**
     * Receives the reply to sendTel, where the JSON arrives in telegramData.content and is turned
     * into a string with STKItemUtility.readString before its result code is checked.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            progressDialogHelper.dismissProgressDialog();
            String segmentCode = STKItemUtility.readString(telegramData.content);
            segmentCode = ParserTelegram.parseResult(segmentCode);
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && segmentCode.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }
                try {
                    // The content is read into a string a second time here to build the JSONObject
                    // that the redraw uses.
                    chipJsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    chipJsonData = null;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                // Unlike RDXCallback, this failure branch clears the data itself, so a failed
                // reply always ends in the no-data view.
                chipJsonData = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * The click listeners also send HANDLER_UPDATE_LAYOUT, so they go through this branch and
     * redraw the whole screen from chipJsonData.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT:
                    try {
                        // The checks run left to right, so a null object or a missing root stops
                        // before getJSONObject is called; a root without an rc string throws and
                        // lands in the catch at the end.
                        if (null == chipJsonData || !chipJsonData.has("root") || !chipJsonData.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        // The date is sized against the view's current width with a base size of
                        // getRatioWidth 12 and drawn in an orange tone.
                        UICalculator.setAutoText(date, chipJsonData.getJSONObject("root").getString("date"), date.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xffffaf00);
                        // The fixed label is followed by the reply's s field, using a larger base
                        // size of getRatioWidth 16.
                        UICalculator.setAutoText(totalHold, "總發行張數 " + chipJsonData.getJSONObject("root").getString("s"), totalHold.getWidth(), UICalculator.getRatioWidth(activity, 16));
                        if (isShowChart) {
                            circleLayout.setVisibility(View.VISIBLE);
                        } else {
                            circleLayout.setVisibility(View.GONE);
                        }
                        circleLayout.invalidate();
                        adapter.setContent(chipJsonData);
                        adapter.notifyDataSetChanged();
                        adapter.setContent(chipJsonData);
                        // Collects each item's c field in list order, so slice i of the circle
                        // matches list row i; for example a reply with three items gives a
                        // three-entry array.
                        String[] centerContent = new String[chipJsonData.getJSONObject("root").getJSONArray("item").length()];
                        for (int i = 0; i < chipJsonData.getJSONObject("root").getJSONArray("item").length(); i++) {
                            centerContent[i] = chipJsonData.getJSONObject("root").getJSONArray("item").getJSONObject(i).getString("c");
                        }
                        circleView.setData(centerContent);
                        // A new interface is built on each redraw; its methods read chipJsonData
                        // at call time rather than a copy, so they follow the latest reply.
                        circleInterface = new NativeCommonCircleInterface() {

                            @Override
                            public String getCenterContent(int position) {
                                // Position -1 is the unselected state and yields an empty centre
                                // text, as does an item whose c field cannot be read.
                                if (position > -1) {
                                    try {
                                        return chipJsonData.getJSONObject("root").getJSONArray("item").getJSONObject(position).getString("c");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return "";
                                    }
                                } else {
                                    return "";
                                }
                            }

                            @Override
                            public String getCenterTitle(int position) {
                                // Supplies the item's a field as the centre title for the selected
                                // slice, with the same -1 and failure handling as
                                // getCenterContent.
                                if (position > -1) {
                                    try {
                                        return chipJsonData.getJSONObject("root").getJSONArray("item").getJSONObject(position).getString("a");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return "";
                                    }
                                } else {
                                    return "";
                                }
                            }

                        };
                        circleView.setCommonCircleViewInterface(circleInterface);
                        circleView.invalidate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Builds the request for the "SpNewChip" screen with idCode and publishes it with RDXCallback
     * as the reply handler.
     */
    private void sendRDXTel() {
        String content = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewChip", idCode);
        int ec = PublishTelegram.getInstance().publishD2QTelegram(content, RDXCallback);
        // A negative code means publishing failed; the progress dialog is dismissed here because
        // otherwise only the callbacks dismiss it.
        if (ec < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(ec));
            progressDialogHelper.dismissProgressDialog();
            return;
        }
    }

    /**
     * Same request built for the non-RDX path and sent on channel "S", answered through queryTW.
     */
    private void sendTel() {
        String content = FunctionTelegram.getInstance().getSpStockAfter("SpNewChip", idCode);
        int ec = PublishTelegram.getInstance().send("S", content, queryTW);
        // As in sendRDXTel, a negative code shows the matching error text and closes the progress
        // dialog.
        if (ec < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(ec));
            progressDialogHelper.dismissProgressDialog();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start takes the stock id from the arguments under "stkID", defaulting to an
        // empty string; a restored fragment takes it from the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            idCode = bundle.getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }
        // The preference key is the class's simple name plus "isShowChart", and the chart is shown
        // when nothing has been stored.
        isShowChart = getBooleanPref(TAG+"isShowChart", isShowChartDefault);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        layout_2 = inflater.inflate(R.layout.native_sp_new_chip_layout, container, false);
        layout_2.setBackgroundColor(0xff111416);

        // The tab row, date, total and switch button are each given a height of getRatioWidth 30
        // so they line up in one header row.
        tab_layout = (LinearLayout) layout_2.findViewById(R.id.tab_layout);
        tab_layout.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 30));
        date = (TextView) layout_2.findViewById(R.id.date);
        date.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 30));
        totalHold = (TextView) layout_2.findViewById(R.id.total_hold);
        totalHold.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 30));
        int rate = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 2;
        final RelativeLayout icon_background = (RelativeLayout) layout_2.findViewById(R.id.icon_background);
        icon_background.getLayoutParams().width = (int) (UICalculator.getRatioWidth(activity, 30));
        icon_background.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 30));
        icon_background.setBackgroundColor(0xff2c3235);
        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) (UICalculator.getRatioWidth(activity, 16));
        icon.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 12));
        // The icon shows the chart image while the chart is visible and the list image otherwise;
        // the click listener swaps it the same way.
        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        }
        icon_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
	    		// The new value is stored before the redraw so it survives a restart of the
	    		// fragment.
	    		isShowChart = !isShowChart;

                putBooleanPref(TAG+"isShowChart", isShowChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChart) {
                            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        } else {
                            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        }
                        // The redraw applies isShowChart to circleLayout's visibility.
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    }
                });
            }
        });

        // Header row of the list, with the three column titles sized to getRatioWidth 18 in height
        // and drawn in ITEM_COLOR.
        LinearLayout listLayout = (LinearLayout) layout_2.findViewById(R.id.list_item);
        listLayout.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 18));
        listLayout.setBackgroundColor(0xff090a0b);
        itemTitle = (TextView) layout_2.findViewById(R.id.item_title);
        itemTitle.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 18));
        itemTitle.setTextColor(ITEM_COLOR);
        itemTitle.setText("項目");
        // Every text size here is in raw pixels scaled by getRatioWidth.
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UICalculator.getRatioWidth(activity, 12)));

        holdTitle = (TextView) layout_2.findViewById(R.id.hold_title);
        holdTitle.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 18));
        holdTitle.setText("持股張數");
        holdTitle.setTextColor(ITEM_COLOR);
        holdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UICalculator.getRatioWidth(activity, 12)));

        holdRateTitle = (TextView) layout_2.findViewById(R.id.rate_title);
        holdRateTitle.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 18));
        holdRateTitle.setText("持股比");
        holdRateTitle.setTextColor(ITEM_COLOR);
        holdRateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UICalculator.getRatioWidth(activity, 12)));

        circleLayout = (LinearLayout) layout_2.findViewById(R.id.circle_layout);
        // The chart area takes a third of the height from UICalculator.getHeight less twice
        // getRatioWidth 14; for instance a height of 1920 and a ratio value of 42 give 640 - 84 =
        // 556.
        circleLayout.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - (int) (UICalculator.getRatioWidth(activity, 14)) * 2;

        // The circle view is added once here and reused; each redraw only gives it new data and a
        // new interface.
        circleView = new NativeCommonCircleView(activity);
        circleLayout.addView(circleView);
        // Sets the first visibility from the stored preference so the chart state is right before
        // any data arrives.
        if (isShowChart) {
            circleLayout.setVisibility(View.VISIBLE);
        } else {
            circleLayout.setVisibility(View.GONE);
        }

        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        adapter = new SpNewChipAdapter();
        // If a reply is already held when the view is rebuilt, the adapter starts with those rows
        // instead of an empty list.
        if (chipJsonData != null) adapter.setContent(chipJsonData);
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
        // noDataText is assigned here and used by the handler to show the empty state whenever
        // chipJsonData is null or invalid.
        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued redraws so none runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the stock id under the same "stkID" key that onCreate reads back.
        outState.putString("stkID", idCode);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // This runs before the request is sent. The callback assigns chipJsonData again when
        // the reply arrives.
        chipJsonData = null;
        // CommonInfo.isRDX picks the transport, and with it which callback will fill chipJsonData.
        if (CommonInfo.isRDX()) {
            sendRDXTel();
        } else {
            sendTel();
        }
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        // A null code is stored as an empty string so the request builders always get a string.
        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
        // Clears the previous stock's reply so a redraw before the next refresh shows the no-data
        // view rather than stale figures.
        chipJsonData = null;
    }

    /**
     * Binds each item of root.item to a row with three columns: field a with a coloured marker,
     * field b and field c.
     */
    private class SpNewChipAdapter extends BaseAdapter {
        private final int textColor = 0xffe1e1e1;
        private final int BGColor = 0xff111416;
        private final int SelColor = 0xff283337;
        private final String item_title = activity.getResources().getString(R.string.Square);
        /**
         * Eight marker colours; color_colume1 holds the same colours as font tags wrapped around
         * the Square string resource, chosen per row.
         */
        private final int[] color_colume = {0xffaf00, 0x0c8bcf, 0xe64d3e, 0x7a50a4, 0xa9c413, 0xff5608, 0xaa204a, 0x00c0ba};
        private final String[] color_colume1 = {"<font color='#ffaf00'>" + item_title + "</font>", "<font color='#0c8bcf'>" + item_title + "</font>", "<font color='#e64d3e'>" + item_title + "</font>", "<font color='#7a50a4'>" + item_title + "</font>", "<font color='#a9c413'>" + item_title + "</font>", "<font color='#ff5608'>" + item_title + " </font>", "<font color='#aa204a'>" + item_title + "</font>", "<font color='#00c0ba'>" + item_title + "</font>"};
        private int text_size;
        private JSONObject chipData;
        private JSONArray chipItems;

        /**
         * Keeps the whole reply and extracts root.item as the row source; a reply without that
         * array leaves the list empty.
         */
        public void setContent(JSONObject json) {
            chipData = json;
            if (chipData != null) {
                try {
                    chipItems = json.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    chipItems = null;
                }
            }
            // Row text size is recomputed on each call from getRatioWidth 16 and applied when new
            // rows are inflated.
            text_size = (int) UICalculator.getRatioWidth(activity, 16);
        }

        @Override
        public int getCount() {
            try {
                // With no item array the list reports zero rows, which is the state before any
                // reply arrives.
                if (chipItems == null) return 0;
                return chipItems.length();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New rows are inflated and styled once, and their views are kept in a ViewHolder tag
            // so recycled rows skip the lookups.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.sp_new_chip_item, parent, false);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                holder.itemName.setTextColor(textColor);
                holder.itemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.itemHold = (TextView) convertView.findViewById(R.id.item_hold);
                holder.itemHold.setTextColor(textColor);
                holder.itemHold.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.itemRate = (TextView) convertView.findViewById(R.id.item_rate);
                holder.itemRate.setTextColor(textColor);
                holder.itemRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                convertView.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 32));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }
            // Only the row equal to selectPosition gets the selection colour; every other row,
            // including recycled ones, is reset to the plain background.
            if (selectPosition != -1 && position == selectPosition) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(BGColor);
            }
            try {
                if (null != chipItems && null != chipItems.getJSONObject(position)) {
                    // The marker colour cycles through the eight entries by position; for example
                    // row 10 uses 10 % 8 = 2, the third colour, followed by a space and field a or
                    // "-".
                    holder.itemName.setText(Html.fromHtml(color_colume1[position % color_colume1.length] + " " + chipItems.getJSONObject(position).optString("a", "-")));
                    // The b and c columns are each fitted into a third of the screen width less
                    // 10; with a width of 1080 that is 350.
                    UICalculator.setAutoText(holder.itemHold, chipItems.getJSONObject(position).optString("b", "-"), (int) UICalculator.getWidth(activity) / 3 - 10, text_size);
                    UICalculator.setAutoText(holder.itemRate, chipItems.getJSONObject(position).optString("c", "-"), (int) UICalculator.getWidth(activity) / 3 - 10, text_size);
                }
                // A click selects this row, highlights the same index in the circle, redraws the
                // screen and rebinds the list so the background colours change.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewHolder nowHolder = (ViewHolder) view.getTag();
                        selectPosition = position;
                        circleView.setSelectItem(position);
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Row view references stored as the row's tag by getView.
     */
    private class ViewHolder {
        TextView itemName;
        TextView itemHold;
        TextView itemRate;
        int position;
    }
}
