/*
 * Shows data for one stock. refreshData sends a request keyed by the stock code, and the queryTW
 * callback stores the parsed JSON reply in jsonData, or null on a bad reply, a parse error or a
 * timeout. Every outcome then posts HANDLER_UPDATE_LAYOUT, and the handler switches between the
 * content layout and the no-data text. The stock code comes from the fragment arguments, the saved
 * state or setSTKItem, and setSTKItem also clears jsonData. The views the handler touches are only
 * set in onCreateView, and onDestroyView drops queued updates.
 */
package com.drateto.function.nativeAfter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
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
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCommon extends NativeAfterBaseFragment {

    private static String TAG = NativeCommon.class.getSimpleName();
    private static boolean DEBUG = false;
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    private final int ITEM_COLOR = 0xff777e81;

    private JSONObject jsonData;
    private ListView listView;
    private Adapter adapter;
    private LinearLayout contentLayout;
    private String idCode;
    private View layout;
    private int txtWidth = 0;
    private boolean isShowChart = false;
    /**
     * Picks row styling in getView: 1 uses the two rate colours and shows the circle and second
     * subject, 2 leaves colours and visibility untouched, and any other value uses the five
     * picture colours and hides those two views.
     */
    private int up_tab_index = 0;
    /**
     * Index of the tapped row, or -1 when no row is selected; getView paints only that row with
     * SelColor.
     */
    private int select_line = -1;
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_UPDATE_YEAR = 1;

    /**
     * Receives the reply to sendTel. Every path, whether success, refusal, parse failure or
     * timeout, ends by posting HANDLER_UPDATE_LAYOUT, so view changes happen on the handler's
     * thread.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            String head = STKItemUtility.readString(telegramData.content);
            String message = ParserTelegram.parseResult(head);

            // The reply counts as good only when both transport codes are zero and the head parses
            // to "000"; anything else clears jsonData and shows the server's message as a toast.
            if (telegramData.gatewayCode == 0 &&
                    telegramData.peterCode == 0 && message.equals("000")) {

                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);

                // A parse failure leaves jsonData null, so the layout update shows the no-data
                // text instead of the content.
                try {
                    jsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonData = null;
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                }

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            } else {

                jsonData = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout is treated like a failed reply: the stored data is dropped before the
            // update is posted, so the screen falls back to the no-data text.
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            jsonData = null;

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created with no looper argument, so messages run on the looper of the thread that builds the
     * fragment, not on whichever thread invokes the callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_UPDATE_LAYOUT:
                    // A message with no obj, which is what every sender in this class posts, shows
                    // the content layout when jsonData holds a reply, and the no-data text otherwise.
                    if (message.obj != null) {
                        NativeBalanceSheet data = (NativeBalanceSheet) message.obj;

                        if (data == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }

                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    } else if (jsonData == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }

                    return true;
                // Year updates are consumed with no effect.
                case HANDLER_UPDATE_YEAR:
                    return true;

            }
            // Unknown codes return false so the message is not marked as handled.
            return false;
        }
    });

    public NativeCommon() {

    }

    /**
     * Builds the request for idCode and sends it with queryTW as the reply handler; a negative
     * return code means the send failed, and its error text is shown at once.
     */
    private void sendTel() {

        String strTelegram = FunctionTelegram.getInstance().getSpStockAfter("SpNewCorp", idCode);
        int rc = PublishTelegram.getInstance().send("S", strTelegram, queryTW);
        if (rc < 0) {
            ToastUtility.showMessage(activity, getSendErrorMessage(rc));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the code comes from the arguments, which must be set since they are
        // dereferenced, with "" when the key is absent; after recreation it comes from the key
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            idCode = bundle.getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // A fifth of the screen width by integer division, for example 216 on a screen 1080 pixels
        // wide.
        txtWidth = (int) UICalculator.getWidth(activity) / (5);
        layout = inflater.inflate(R.layout.native_balance_sheet_layout, container, false);
        layout.setBackgroundColor((0xff111416));

        // Splits the width left after the tab row's ratio width and a 10-pixel margin into four
        // columns; with width 1080 and a ratio width of 60 this gives (1080 - 60 - 10) / 4 = 252.
        final int txtCW = (int) (UICalculator.getWidth(activity)
                - UICalculator.getRatioWidth(activity, 30) - 10) / 4;
        LinearLayout top_title = (LinearLayout) layout.findViewById(R.id.tab_layout);
        LayoutParams top_title_lp = top_title.getLayoutParams();
        // The tab row height scales with screen width rather than being fixed.
        top_title_lp.height = (int) UICalculator.getRatioWidth(activity, 30);
        contentLayout = (LinearLayout) layout.findViewById(R.id.content_layout);
        noDataText = (TextView) layout.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued updates so none runs against the views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back on recreation.
        outState.putString("stkID", idCode);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Each refresh sends a new request, and its reply replaces jsonData.
        sendTel();
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");
        // item must be non-null; a null code becomes an empty string, so idCode is not null after
        // this call.
        String id = item.code;

        if (id != null) {
            idCode = id;
        } else {
            idCode = "";
        }
        // Clears the previous stock's data so a layout update posted before the new reply shows
        // the no-data text.
        jsonData = null;
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView subject;
        TextView circle;
        TextView secondSubject;
        TextView quarter1;
        TextView quarter2;
        TextView quarter3;
    }

    private class Adapter extends BaseAdapter {

        private int text_size;
        private int sec_text_size;
        private int colume_width;
        private final int textColor = 0xffe1e1e1;
        private final int BGColor = 0xff111416;
        private final int SelColor = 0xff283337;

        /**
         * Colours indexed by row position: five for the default style and two for the rate style,
         * so rows in those styles must have positions below those counts.
         */
        private int[] item_color_pic = {0xff0c8bcf, 0xffa9c413, 0xffffaf00, 0xff7a50a4, 0xffe74c3b};

        private int[] item_color_rate = {0xffffaf00, 0xff0c8bcf};

        /**
         * Reports no rows, so the list view asks getView for none.
         */
        @Override
        public int getCount() {

            return 0;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;

            // New rows get their widths set once and recycled rows keep them. With colume_width
            // 200 and text_size 21, the row becomes 200 + 21 * 3 / 2 = 231 wide and each quarter
            // column 200 - 21 / 2 = 190, both by integer division.
            if (convertView == null) {
                vh = new ViewHolder();

                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(
                        R.layout.native_balance_sheet_item, parent, false);

                RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                LayoutParams params = layout.getLayoutParams();
                params.width = colume_width + (text_size * 3 / 2);

                vh.subject = (TextView) convertView.findViewById(R.id.item_subject);
                vh.circle = (TextView) convertView.findViewById(R.id.text_item_circle);
                vh.secondSubject = (TextView) convertView.findViewById(R.id.item_second_subject);

                vh.quarter1 = (TextView) convertView.findViewById(R.id.item_q1);
                params = vh.quarter1.getLayoutParams();
                params.width = colume_width - (text_size / 2);

                vh.quarter2 = (TextView) convertView.findViewById(R.id.item_q2);
                params = vh.quarter2.getLayoutParams();
                params.width = colume_width - (text_size / 2);

                vh.quarter3 = (TextView) convertView.findViewById(R.id.item_q3);
                params = vh.quarter3.getLayoutParams();
                params.width = colume_width - (text_size / 2);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Every row gets its background set here, because a recycled view may still carry the
            // selected colour from another position.
            if (select_line != -1 && position == select_line) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(BGColor);
            }

            if (up_tab_index != 2) {

                // The colour arrays are indexed by position, so in the rate style only positions 0
                // and 1 are valid.
                if (up_tab_index == 1) // rate
                {
                    String c = activity.getResources().getString(R.string.Circle);
                    c += " ";
                    vh.circle.setText(c);
                    vh.circle.setTextColor(item_color_rate[position]);
                    vh.subject.setTextColor(item_color_rate[position]);
                    vh.secondSubject.setTextColor(item_color_rate[position]);
                    vh.secondSubject.setVisibility(View.VISIBLE);
                    vh.circle.setVisibility(View.VISIBLE);
                } else {
                    String s = activity.getResources().getString(R.string.Square);
                    s += " ";
                    vh.subject.setTextColor(item_color_pic[position]);
                    vh.secondSubject.setVisibility(View.GONE);
                    vh.circle.setVisibility(View.GONE);
                }
            }
            // Sizes are in pixels because text_size and sec_text_size are pixel values, not scaled
            // units.
            vh.subject.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    text_size);
            vh.circle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    text_size);
            vh.secondSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    sec_text_size);
            // A tap records the position and repaints the row at once; notifyDataSetChanged then
            // rebinds all rows, which returns the previously selected row to BGColor.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder vt = (ViewHolder) v.getTag();
                    select_line = position;
                    v.setBackgroundColor(SelColor);
                    adapter.notifyDataSetChanged();

                }
            });

            return convertView;
        }

        public void setContent(NativeBalanceSheet nb) {
        }
    }
}
