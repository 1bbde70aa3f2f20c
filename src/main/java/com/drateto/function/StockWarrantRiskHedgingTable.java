/*
 * Shows a paged, sortable table of hedge rows for one item, together with that item's name and
 * latest quote. onCreate reads the initial rows and row count from the fragment arguments.
 * onCreateView calls init, which computes the text scale, page count and column widths and
 * requests the quote; it then builds the header views and a ListView backed by the inner Adapter.
 * Network replies come through callback, which parses either a table page (telegram ID WRNTHEDGE)
 * or a quote, then posts a message to handler so the views are updated from there. Row 0 of
 * hedgeItem is kept as the header from RISK_HEDGING_RESULT_COLUMN_LIST, and data field j is drawn
 * in header column j-1.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class StockWarrantRiskHedgingTable extends BaseFragment implements ICallback{

    /**
     * Root view inflated in onCreateView; showQuote looks up ItemText and PriceValue inside it, so
     * it needs this set first.
     */
    private View layoutView;
    private String itemID;
    private String itemName = "";
    private String type;
    private String date;
    private String trade_unit;
    private String item_unit;
    /**
     * Table rows, each an array from splitting one reply line on "_"; while the table is shown,
     * index 0 holds the header array instead of data.
     */
    public Vector<String[]> hedgeItem = new Vector<>();
    /**
     * Total row count, taken from the arguments or from the first line of a WRNTHEDGE reply; init
     * divides it into pages.
     */
    private int hedgCount;
    private Adapter adapter = new Adapter();
    /**
     * Pixel width per header column, filled by masureTextWidth and applied to every cell in
     * Adapter.getView.
     */
    private int[] textWidth;
    /**
     * Header column currently sorted, or -1 for none; ItemSort compares field sortCount+1 of each
     * row.
     */
    private int sortCount = -1;
    /**
     * 1 sorts ascending and 2 descending; 0 means no sort has been chosen yet.
     */
    private int sortType = 0;
    /**
     * One-based page number; requests send nowPage-1 as the page index.
     */
    private int nowPage = 1;
    private int totalPage = 0;
    private float normalSize = 3;
    /**
     * Multiplier applied to the 18 sp base text size of every text view here, set in init.
     */
    private float scale;
    /**
     * Last quote parsed in callback; showQuote reads deal and upDnFlag from it, and onCreateView
     * uses null to tell that no quote has arrived yet.
     */
    private STKItem stk;

    /**
     * Message 0 means new table data was parsed, 1 carries a parsed quote, and 2 carries a failed
     * telegram whose message is shown in an alert.
     */
    private Handler handler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    // Widths are measured again before redrawing, because rows on the new page may
                    // be wider than the old columns.
                    masureTextWidth();
                    adapter.notifyDataSetChanged();
                    return true;
                case 1:
                    if(msg.obj != null){
                        STKItem stk = ((STKItem)msg.obj);
                        // A quote carrying a non-empty error shows only the alert and leaves the
                        // name and price as they were.
                        if(stk.error != null && !stk.error.equals(""))
                            DialogUtility.showSimpleAlertDialog(ownerActivity, stk.error).show();
                        else{
                            itemName = stk.name;
                            adapter.notifyDataSetChanged();
                            showQuote();
                        }
                    }
                    return true;
                case 2:
                    TelegramData data = (TelegramData)msg.obj;
                    String txt = data.message;
                    Dialog alt = DialogUtility.showSimpleAlertDialog(ownerActivity, txt);
                    alt.show();
                    return true;
            }
            return false;
        }
    });

    private void dataParser(byte[] content){
        // The first 11 bytes of the reply are skipped and the rest is read as text, one row per
        // CRLF-separated line.
        String msg = IOUtility.readString(content, 11, content.length-11);
        String[] items = msg.split("\r\n");
        // The rows are replaced only when the reply has a count line plus at least one row;
        // otherwise hedgCount becomes 0 and the old rows stay. Example: "25\r\nA_1_2\r\nB_3_4"
        // gives hedgCount 25 and two data rows.
        if(items != null && !items[0].equals("")) {
            if(items.length > 1) {
                // The first line must be an integer, or parseInt throws NumberFormatException.
                hedgCount = Integer.parseInt(items[0]);
                hedgeItem.clear();
                for (int i = 1; i < items.length; i++) {
                    hedgeItem.add(items[i].split( "_"));
                }
                // The header is inserted after the rows so index 0 is the header, which both
                // Adapter.getView and the width loop in masureTextWidth expect.
                hedgeItem.add(0, configProps.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));
            }else {
                hedgCount = 0;
            }
        }else{
            hedgCount = 0;
        }
    }
    private void init(){
        DisplayMetrics dm = new DisplayMetrics();
        ownerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height in pixels divided by density*160 gives the height in inches, then it is
        // divided by normalSize. Example: 1920 px at density 3 gives 4, and 4/3 is about 1.33, so
        // text is drawn at about 24 sp.
        scale = (float)dm.heightPixels/ (dm.density*160) /normalSize;
        // This is a ceiling division. With hedgCount 25 and a page size of 10, 25%10 is 5, so
        // totalPage is 2+1 = 3; with hedgCount 0 it is 0.
        if(hedgCount%Integer.parseInt(configProps.getProperty("RISK_HEDGING_MAX_PAGE"))==0){
            totalPage = hedgCount/Integer.parseInt(configProps.getProperty("RISK_HEDGING_MAX_PAGE"));
        }else{
            totalPage = hedgCount / Integer.parseInt(configProps.getProperty("RISK_HEDGING_MAX_PAGE"))+1;
        }
        masureTextWidth();
        // The quote reply returns through callback's non-WRNTHEDGE branch and reaches handler as
        // message 1.
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(itemID), this);
    }
    /**
     * Each column width is the largest of the header text (plus two spaces) and every data cell in
     * that column, measured with the same text size the cells use. A fixed extra from
     * RISK_HEDGING_RESULT_COLUMN_WIDTH is then added.
     */
    private void masureTextWidth(){

        if (textWidth != null)
            textWidth = null;
        String[] headers = configProps.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split( ",");
        textWidth = new int[headers.length];
        TextView txt;
        for(int i = 0; i < headers.length; i++){
            txt = new TextView(ownerActivity);
            // The size must match the one used in getView, or the measured widths would not fit
            // the drawn text.
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
            TextPaint pa = txt.getPaint();
            textWidth[i] = (int) pa.measureText(headers[i]+"  ");
        }

        String[] tmp;
        // The loop starts at s = 1 so row 0 is skipped whenever it is the header. dataParser also
        // puts the header at row 0. Data field j widens column j-1, because field 0 is not shown.
        for (int s = 1; s < hedgeItem.size(); s++) {
            tmp = hedgeItem.get(s);
            for (int j = 1; j < tmp.length; j++) {
                txt = new TextView(ownerActivity);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
                TextPaint pa = txt.getPaint();
                int c = (int) pa.measureText(tmp[j]);
                // A data row may have at most one more field than there are headers, or j-1 would
                // run past textWidth.
                if (c > textWidth[j - 1])
                    textWidth[j - 1] = (int) pa.measureText(tmp[j]);
            }
        }
        // This list needs at least as many entries as the header list, because each column adds
        // its own extra pixels.
        String[] width = configProps.getProperty("RISK_HEDGING_RESULT_COLUMN_WIDTH").split( ",");
        for (int i = 0; i < textWidth.length; i++) {
            textWidth[i] += Integer.parseInt(width[i]);
        }
    }
    @Override
    public void callback(TelegramData data){
        if(ownerFunction.isProgressDialogShowing()){
            ownerFunction.dismissProgressDialog();
        }
        if(data.isSuccess()){
            if(data.telegramID.equals("WRNTHEDGE")){
                dataParser(data.content);
                handler.sendEmptyMessage(0);
            }else{
                // The reply bytes are copied before parsing, and only the first element of the
                // parsed list is used, so an empty list would throw here.
                byte[] content = CommonUtility.copyByteArray(data.content);
                stk = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, content).list.get(0);
                handler.sendMessage(handler.obtainMessage(1, stk));
            }
        }else{
            handler.sendMessage(handler.obtainMessage(2, data));
        }
    }

    @Override
    public void callbackTimeout(){
        if(ownerFunction.isProgressDialogShowing()){
            ownerFunction.dismissProgressDialog();
        }
        Dialog alt = DialogUtility.showSimpleAlertDialog(ownerActivity,
                configProps.getProperty("ERROR_PUBLISH_TIMEOUT"));
        alt.show();
    }
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        itemID = getArguments().getString("itemID");
        type = getArguments().getString("type");
        date = getArguments().getString("date");
        trade_unit = getArguments().getString("trade_unit");
        item_unit = getArguments().getString("item_unit");
        // A new Vector is built so that later sorting and header insertion change only this
        // fragment's list, not the argument list's order.
        hedgeItem = new Vector<>((java.util.List<String[]>) getArguments().getSerializable("hedgeItem"));
        hedgCount = getArguments().getInt("hedgCount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        init();
        View actionBarRoot = inflater.inflate(R.layout.actionbar_normal,
                container, false);
        Button left = (Button)actionBarRoot.findViewWithTag("BtnLeft");
        left.setText(messageProps.getProperty("BACK", ""));
        left.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                ownerActivity.onBackPressed();
            }
        });

        Button right = (Button)actionBarRoot.findViewWithTag("BtnRight");
        right.setText(Html.fromHtml(configProps.getProperty("RISK_HEDGING_RESULT_RIGHT_BUTTON")));
        right.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                String f_title = "";
                String f_key = "";
                // The menu labels and their keys are built in parallel, so the index the dialog
                // reports maps to the same key. Previous is offered from page 2 to totalPage, next
                // whenever nowPage is not totalPage, and reload always. Example: with totalPage 3,
                // page 1 offers next and reload, page 2 offers all three, and page 3 offers
                // previous and reload.
                if(nowPage<=totalPage && nowPage!=1) {
                    f_title+= "上一頁";
                    f_key += "previous";
                }
                if(nowPage>=1 && nowPage!=totalPage){
                    if(f_title.equals("")) {
                        f_title+= "下一頁";
                        f_key += "next";
                    }else{
                        f_title+= ",下一頁";
                        f_key += ",next";
                    }
                }
                if(f_title.equals("")){
                    f_title += "重新整理";
                    f_key += "reload";
                }else {
                    f_title += ",重新整理";
                    f_key += ",reload";
                }
                final String[] keys = f_key.split(",");
                showAlertDialog(ownerActivity, f_title.split(","), "功能選項", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The page number changes before the request is sent, and reload keeps it.
                        // The reply arrives through callback as WRNTHEDGE and replaces the rows.
                        if (keys[item].equals("previous")) {
                            nowPage--;
                        } else if (keys[item].equals("next")) {
                            nowPage++;
                        } else if (keys[item].equals("reload")) {
                        }
                        String telegram = FunctionTelegram.getInstance().getWRNTHEDGE(itemID, type, date, trade_unit,
                                item_unit, messageProps.getProperty("RISK_HEDGING_MAX_PAGE"), String.valueOf(nowPage-1));
                        ownerFunction.showProgressDialog();
                        PublishTelegram.getInstance().send("S", telegram, StockWarrantRiskHedgingTable.this);

                    }
                });
            }
        });
        // onCreateView can run again with rows already holding the header. So a header at index 0
        // is removed first, the current sort is applied again, and one header is put back at index
        // 0.
        if(!hedgeItem.isEmpty() && Arrays.equals(hedgeItem.get(0), configProps.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(",")))
            hedgeItem.remove(0);
        if(sortCount>=0)
            Collections.sort(hedgeItem,new ItemSort());
        hedgeItem.add(0, configProps.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));
        layoutView = LayoutInflater.from(ownerActivity).inflate(R.layout.fragment_risk_hedging_table, null);
        TextView itemText = (TextView)layoutView.findViewById(R.id.ItemText);
        // itemName is still empty until a quote arrives, and showQuote sets this text again when
        // it does.
        itemText.setText("持有:"+itemName+"("+item_unit+")");
        itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
        TextView typeText = (TextView)layoutView.findViewById(R.id.TypeText);
        typeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
        // Only type "1" and "2" set a label and colour here; any other type leaves the view as
        // inflated.
        if(type.equals("1")){
            typeText.setText(configProps.getProperty("RISK_HEDGING_STRATEGY_BTN2"));
            typeText.setTextColor(Color.GREEN);
        }else if(type.equals("2")){
            typeText.setText(configProps.getProperty("RISK_HEDGING_STRATEGY_BTN1"));
            typeText.setTextColor(Color.RED);
        }
        TextView priceText = (TextView)layoutView.findViewById(R.id.PriceText);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
        priceText.setText(Html.fromHtml(configProps.getProperty("RISK_HEDGING_RESULT_PRICE_TEXT")));
        TextView priceValue = (TextView)layoutView.findViewById(R.id.PriceValue);
        priceValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
        // 標的報價 (init 送出的 GETSTK) 已回來時即填入價格，否則等 handler 1
        if(stk != null)
            showQuote();
        ListView dataList = (ListView)layoutView.findViewById(R.id.dataList);
        dataList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        dataList.setAdapter(adapter);

        return layoutView;
    }

    /** 填入標的名稱與報價 (依漲跌旗標著色) */
    private void showQuote(){
        ((TextView)layoutView.findViewById(R.id.ItemText)).setText("持有:"+itemName+"("+item_unit+")");
        TextView priceValue = (TextView)layoutView.findViewById(R.id.PriceValue);
        priceValue.setText(stk.deal);
        // The quote is coloured by upDnFlag: "+" is red on white, "-" green on white, "*" white on
        // red, "/" white on green, and "=" or anything else black on white.
        if(stk.upDnFlag.equals("+")){
            priceValue.setBackgroundColor(Color.WHITE);
            priceValue.setTextColor(Color.RED);
        }else if(stk.upDnFlag.equals("-")){
            priceValue.setBackgroundColor(Color.WHITE);
            priceValue.setTextColor(Color.GREEN);
        }else if(stk.upDnFlag.equals("*")){
            priceValue.setBackgroundColor(Color.RED);
            priceValue.setTextColor(Color.WHITE);
        }else if(stk.upDnFlag.equals("/")){
            priceValue.setBackgroundColor(Color.GREEN);
            priceValue.setTextColor(Color.WHITE);
        }else if(stk.upDnFlag.equals("=")){
            priceValue.setBackgroundColor(Color.WHITE);
            priceValue.setTextColor(Color.BLACK);
        }else{
            priceValue.setBackgroundColor(Color.WHITE);
            priceValue.setTextColor(Color.BLACK);
        }
    }
    
    /**
     * 多個選項的Dialog<br>
     *
     * @param acticity
     *            父Activity
     * @param content
     *            顯示的內容
     */
    public void showAlertDialog(Activity acticity, String[] content, String title, DialogInterface.OnClickListener listener) {

        // The listener receives the index of the chosen entry in content, and the negative button
        // only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(acticity);
        builder.setItems(content, listener);

        if (title != null) {
            builder.setTitle(title);
        }
        builder.setNegativeButton(configProps.getProperty("BACK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Builds a new row layout for every position without reusing the recycled view. getItem
     * returns null, so row data is always read from hedgeItem directly.
     */
    private class Adapter extends BaseAdapter{

        @Override
        public int getCount(){
            return hedgeItem.size();
        }

        @Override
        public Object getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent){
            LinearLayout l = new LinearLayout(ownerActivity);
            l.setOrientation(LinearLayout.HORIZONTAL);
            String[] data = hedgeItem.get(position);
            // Row 0 is drawn as the header, and every header cell gets its column index as its
            // view id.
            if(position==0){
                for(int j = 0; j < data.length; j++){
                    TextView tv1 = new TextView(ownerActivity);
                    tv1.setSingleLine();
                    tv1.setGravity(Gravity.CENTER);
                    // The id lets the shared click handler below know which column was tapped.
                    tv1.setId(j);
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
                    tv1.setWidth(textWidth[j]);
                    // The sorted column is shown in blue with an arrow: ↓ for ascending (1) and ↑
                    // for descending (2).
                    if(sortCount==j){
                        tv1.setTextColor(Color.BLUE);
                        if(sortType==1) {
                            tv1.setText(data[j]+"↓");
                        }else if(sortType==2){
                            tv1.setText(data[j]+"↑");
                        }
                    }else{
                        tv1.setTextColor(Color.WHITE);
                        tv1.setText(data[j]);
                    }
                    tv1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the sorted column again toggles between 1 and 2, while
                            // tapping another column starts that column ascending.
                            if(sortCount==v.getId()) {
                                if (sortType == 1) {
                                    sortType = 2;
                                } else if (sortType == 2) {
                                    sortType = 1;
                                }
                            }else {
                                sortCount = v.getId();
                                sortType = 1;
                            }
                            // The header is taken out before sorting because ItemSort would parse
                            // its text as data and move it. It is added back at index 0
                            // afterwards.
                            hedgeItem.remove(0);
                            Collections.sort(hedgeItem, new ItemSort());
                            hedgeItem.add(0, configProps.getProperty("RISK_HEDGING_RESULT_COLUMN_LIST").split(","));
                            adapter.notifyDataSetChanged();
                        }
                    });
                    tv1.setPadding(5, 0, 0, 5);
                    l.setPadding(0, 5, 0, 0);
                    l.setBackgroundColor(Color.GRAY);
                    l.addView(tv1);
                }
            }else {
                // Field 0 of a data row is not drawn, so the cell for field i takes the width of
                // header column i-1.
                for (int i = 1; i < data.length; i++) {
                    TextView tv1 = new TextView(ownerActivity);
                    tv1.setSingleLine();
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
                    tv1.setText(data[i]);
                    tv1.setWidth(textWidth[i - 1]);
                    tv1.setPadding(5, 0, 0, 5);
                    switch (i) {
                        case 1:
                            tv1.setTextColor(Color.WHITE);
                            tv1.setGravity(Gravity.CENTER);
                            break;
                        case 2:
                            tv1.setGravity(Gravity.RIGHT);
                            // Fields 2 and 3 must parse as numbers, and are coloured by sign: one
                            // shade for positive, another for negative, and yellow for zero.
                            if (Float.parseFloat(data[i]) > 0) {
                                tv1.setTextColor(Color.rgb(100, 100, 255));
                            } else if (Float.parseFloat(data[i]) < 0) {
                                tv1.setTextColor(Color.rgb(255, 100, 255));
                            }else{
                                tv1.setTextColor(Color.YELLOW);
                            }
                            break;
                        case 3:
                            tv1.setGravity(Gravity.RIGHT);
                            if (Float.parseFloat(data[i]) > 0) {
                                tv1.setTextColor(Color.rgb(100, 100, 255));
                            } else if (Float.parseFloat(data[i]) < 0) {
                                tv1.setTextColor(Color.rgb(255, 100, 255));
                            }else{
                                tv1.setTextColor(Color.YELLOW);
                            }
                            break;
                        case 4:
                            tv1.setGravity(Gravity.CENTER);
                            // Field 4 takes its colour from type and not from its own text: red
                            // for 1, green for 2, and white otherwise.
                            if(Integer.parseInt(type) == 1){
                                tv1.setTextColor(Color.RED);
                            }else if(Integer.parseInt(type) == 2){
                                tv1.setTextColor(Color.GREEN);
                            }else{
                                tv1.setTextColor(Color.WHITE);
                            }
                            break;
                        case 5:
                            tv1.setTextColor(Color.GREEN);
                            tv1.setGravity(Gravity.CENTER);
                            break;
                        case 6:
                            tv1.setGravity(Gravity.RIGHT);
                            tv1.setTextColor(Color.YELLOW);
                            break;
                        case 7:
                            tv1.setGravity(Gravity.RIGHT);
                            tv1.setTextColor(Color.YELLOW);
                            break;
                        case 8:
                            tv1.setGravity(Gravity.RIGHT);
                            tv1.setTextColor(Color.WHITE);
                            break;
                        case 9:
                            tv1.setGravity(Gravity.CENTER);
                            tv1.setTextColor(Color.WHITE);
                            break;
                        case 10:
                            tv1.setGravity(Gravity.RIGHT);
                            tv1.setTextColor(Color.WHITE);
                            break;
                        case 11:
                            tv1.setGravity(Gravity.CENTER);
                            // Field 11 is coloured by whether its text contains 內 or 外, and is
                            // white if it contains neither.
                            if(data[i].contains("內")){
                                tv1.setTextColor(Color.rgb(255, 100, 255));
                            }else if(data[i].contains("外")){
                                tv1.setTextColor(Color.rgb(100, 100, 255));
                            }else{
                                tv1.setTextColor(Color.WHITE);
                            }
                            break;
                        case 12:
                            tv1.setGravity(Gravity.RIGHT);
                            tv1.setTextColor(Color.WHITE);
                            break;
                    }

                    l.addView(tv1);
                }
            }
            return l;
        }
    }
    /**
     * Compares two data rows on field sortCount+1, which lines up with header column sortCount.
     * Fields 1, 4 and 9 are compared as strings. Field 11 is parsed as a number after its last two
     * characters are dropped, and every other field is parsed as a double, so non-numeric text
     * there throws NumberFormatException.
     */
    public class ItemSort implements Comparator<String[]>{

        @Override
        public int compare(String[] o1, String[] o2) {
            
            if (sortType == 1) {
                if (((sortCount+1) != 1) && ((sortCount+1) != 4) && ((sortCount+1) != 9)) {
                    if ((sortCount+1) == 11) {
                        // Example: with sortCount 10 the field is index 11; a 7-character value
                        // loses its last two characters and the remaining 5 are parsed.
                        double d1 = Double.parseDouble(o1[sortCount+1].substring(0, o1[sortCount+1].length() - 2));
                        double d2 = Double.parseDouble(o2[sortCount+1].substring(0, o2[sortCount+1].length() - 2));
                        if (d1 > d2) {
                            return 1;
                        }
                        if (d1 < d2) {
                            return -1;
                        }
                    }else {
                        double d1 = Double.parseDouble(o1[sortCount+1]);
                        double d2 = Double.parseDouble(o2[sortCount+1]);
                        if (d1 > d2) {
                            return 1;
                        }
                        if (d1 < d2) {
                            return -1;
                        }
                    }
                } else {
                    // The text fields use String.compareTo, so ordering follows character codes
                    // and not numeric value.
                    if (o1[sortCount+1].compareTo(o2[sortCount+1]) > 0)
                        return 1;
                    else if (o1[sortCount+1].compareTo(o2[sortCount+1]) < 0)
                        return -1;
                }
            } else if (sortType == 2) {
                // Descending order mirrors the ascending branch with every result reversed.
                if (((sortCount+1) != 1) && ((sortCount+1) != 4) && ((sortCount+1) != 9)) {

                    if ((sortCount+1) == 11) {
                        double d1 = Double.parseDouble(o1[sortCount+1].substring(0, o1[sortCount+1].length() - 2));
                        double d2 = Double.parseDouble(o2[sortCount+1].substring(0, o2[sortCount+1].length() - 2));
                        if (d1 < d2) {
                            return 1;
                        }
                        if (d1 > d2) {
                            return -1;
                        }
                    }else{
                        double d1 = Double.parseDouble(o1[sortCount+1]);
                        double d2 = Double.parseDouble(o2[sortCount+1]);
                        if (d1 < d2) {
                            return 1;
                        }
                        if (d1 > d2) {
                            return -1;
                        }
                    }
                } else {
                    if (o1[sortCount+1].compareTo(o2[sortCount+1]) < 0)
                        return 1;
                    else if (o1[sortCount+1].compareTo(o2[sortCount+1]) > 0)
                        return -1;
                }
            }
            // Equal values, or a sortType other than 1 or 2, leave the two rows in their current
            // order.
            return 0;
        }

    }
}
