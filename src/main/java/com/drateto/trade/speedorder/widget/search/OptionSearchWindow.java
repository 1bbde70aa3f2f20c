/*
 * A full-screen dialog that lets the user pick an option contract by category, product, contract
 * month, strike price and call or put, then reports the choice to an OnOptionSearchResult
 * listener. The category and product lists are built once from config properties and the bundled
 * common_OPTCAT.txt. Picking a product sends a GETFILE telegram for its contract months and
 * strikes. When that parses, a GETOPTEX quote request follows, and the reply is used to find the
 * strike nearest the traded price. Telegram replies arrive in callback(), and the UI work is
 * posted through the Handler to the thread that built the dialog, where the month selector and
 * strike list are refreshed.
 */
package com.drateto.trade.speedorder.widget.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OptionSearchWindow extends Dialog implements ICallback {

    /**
     * Maps each category name to its product codes in file order. It is filled by parseOPTCAT
     * before the tradeable filter is applied.
     */
    LinkedHashMap<String, List<String>> categoryProductCodeMap;
    /**
     * Maps product code to display name from the 04_Code and 04_Name config lists. parseOPTCAT
     * uses it to decide which codes are kept.
     */
    LinkedHashMap<String, String> productNameMap;
    /**
     * Holds one list per category, in the same order as categories, so categoryIndex selects a
     * list here and in optionProductNameList. Both lists are built together, so a product index
     * means the same product in each.
     */
    private List<List<String>> optionProductCodeList;
    private List<List<String>> optionProductNameList;

    private View contentView;
    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog.
     * Telegram callbacks therefore hand their results here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 0 means month and strike data is ready. The default item's month is chosen
            // when there is one, otherwise the first month, and the progress bar is hidden.
            if (msg.what == 0) {
                int contractDateIndex = defaultItem != null ? findContractDateIndex(defaultItem.contractDate) : 0;
                updateContractDate(contractDateIndex);
                dismissProgress();
            } else if (msg.what == 1) {
                String message = (String) msg.obj;
                if (TextUtils.isEmpty(message)) {
                    message = "未知的錯誤!";
                }
                DialogUtility.showSimpleAlertDialog(context, message).show();
                dismissProgress();
            }
        }
    };
    private OnOptionSearchResult listener;
    private int productIndex;
    /**
     * Preselection supplied through setDefaultOptionItem. The handler and updateContractPriceList
     * read it, and it is cleared once the strike list adapter has been refreshed with it.
     */
    OptionItem defaultItem;
    /**
     * The choice being built. Its change* methods reset the dependent fields whenever a
     * higher-level value changes.
     */
    OptionItem selectedItem;
    OptionData optionData;
    OptionDataAdapter dataAdapter;
    List<String> contractDates;
    /**
     * Strike prices keyed by contract date, as loaded by loadOptionData. findCheapDistance
     * binary-searches these arrays, so it relies on each one being in ascending order.
     */
    LinkedHashMap<String, BigDecimal[]> priceMap;
    /**
     * Price codes keyed by contract date. Each array runs parallel to the priceMap array for the
     * same date, so index i belongs to strike i.
     */
    LinkedHashMap<String, String[]> priceCodeMap;
    /**
     * The order matters: the content view must exist before initialOptionItem and updateDialogView
     * look up its child views. updateDialogView(0) then starts the first contract-date request for
     * the first product of the first category.
     */
    public OptionSearchWindow(@NonNull Context context, OnOptionSearchResult listener) {
        super(context, R.style.MyFullScreenDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.listener = listener;
        this.config = CommonUtility.getConfigProperties(context);
        this.categoryIndex = 0;
        this.productIndex = 0;
        this.contractDateIndex = 0;
        selectedItem = new OptionItem();
        setContentView(getContentView());

        initialOptionItem();
        updateDialogView(0);
    }

    /**
     * A standard binary search on float values that returns the exact index or -1. As a side
     * effect it leaves the last midpoint it examined in lastSearchPosition, which
     * findCheapDistance uses to find the nearest strike when there is no exact match. Bounds
     * outside the array return -1 without searching.
     */
    private int binarySearch(BigDecimal[] array, float key, int startIndex, int endIndex) {
        if (startIndex < 0 || endIndex >= array.length) {
            return -1;
        }

        while (startIndex <= endIndex) {
            int mid = (startIndex + endIndex) / 2;
            lastSearchPosition = mid;
            float currentValue = array[mid].floatValue();
            if (currentValue == key) {
                return mid;
            }
            if (key > currentValue) {
                startIndex = mid + 1;
            } else if (key < currentValue) {
                endIndex =  mid - 1;
            }
        }

        return -1;
    }

    /**
     * Empties the existing strike adapter so the old strikes vanish at once while a new category,
     * product or month loads. Nothing happens before the first adapter is attached.
     */
    final void clearPriceList() {
        ListView listView = contentView.findViewById(R.id.listview01);
        if (listView.getAdapter() != null) {
            OptionDateListAdapter adapter = getAdapter(listView.getAdapter());
            adapter.clearDate();
            adapter.notifyDataSetChanged();
        }
    }

    private void dismissProgress() {
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private int findCategoryIndex(String catName) {
        if (TextUtils.isEmpty(catName)) {
            return 0;
        }

        for (int i = 0; i < categories.length; i++) {
            if (catName.equals(categories[i])) {
                return i;
            }
        }

        return 0;
    }

    /**
     * The last midpoint checked by binarySearch, or -1 before any search. It is reset at the start
     * of each findCheapDistance call.
     */
    int lastSearchPosition;
    /**
     * Returns the index of the strike nearest the target's deal price in the currently selected
     * month, or -1 when there is no quote or no usable price. Callers store the result in
     * scrollPosition, which drives the row highlight and the initial scroll.
     */
    private int findCheapDistance(OptionData optionData) {
        lastSearchPosition = -1;
        if (optionData == null) {
            return -1;
        }

        String weightedPrice = optionData.getTarget().deal;
        // A deal that is empty or all zeros, such as "0" or "0.00", is treated as having no price,
        // so no row is highlighted.
        if (TextUtils.isEmpty(weightedPrice) || weightedPrice.matches("^[0]+(\\.[0]+)?$")) {
            return -1;
        }

        // 撈出目前選擇的月份
        String selectDate = contractDates.get(contractDateIndex);
        BigDecimal[] prices = priceMap.get(selectDate);
        // One strike gives index 0. With two strikes the nearer one wins.
        if (prices.length <= 2) {
            if (prices.length == 1) {
                return scrollPosition = 0;
            }
            BigDecimal base = new BigDecimal(weightedPrice);
            float distanceOne = prices[0].subtract(base).abs().floatValue();
            float distanceTwo = prices[1].subtract(base).abs().floatValue();
            // On equal distances distanceOne < distanceTwo is false, so the second strike is
            // chosen.
            return scrollPosition = distanceOne < distanceTwo ? 0 : 1;
        }

        float _weightedPrice = Float.parseFloat(weightedPrice);
        // For example, with prices [100, 105, 110, 115] and a deal of 108, the search checks index
        // 1 (105), then index 2 (110), and stops with lastSearchPosition = 2.
        int matchPosition = binarySearch(prices, _weightedPrice, 0, prices.length - 1);
        if (matchPosition != -1) {
            return matchPosition; // 價格有直接對應到時
        }

        // Continuing that example, the distances are center 2, left 3 and right 7, so index 2 is
        // returned. A missing neighbour at either end is marked -1 and skipped.
        if (lastSearchPosition != -1) {
            BigDecimal baseValue = new BigDecimal(weightedPrice);
            BigDecimal centerPrice = prices[lastSearchPosition];
            BigDecimal leftPrice = lastSearchPosition > 0 ? prices[lastSearchPosition - 1] : null;
            BigDecimal rightPrice = lastSearchPosition < prices.length - 1 ? prices[lastSearchPosition + 1] : null;

            float centerDistance = baseValue.subtract(centerPrice).abs().floatValue();
            float leftDistance = leftPrice != null ? leftPrice.subtract(baseValue).abs().floatValue() : -1;
            float rightDistance = rightPrice != null ? rightPrice.subtract(baseValue).abs().floatValue() : -1;

            // 找最短距離
            float minDistance = centerDistance;
            if (leftDistance != -1) {
                minDistance = Math.min(minDistance, leftDistance);
            }
            if (rightDistance != -1) {
                minDistance = Math.min(minDistance, rightDistance);
            }

            // Ties with the center keep the center. A tie between left and right resolves to the
            // left.
            if (minDistance == centerDistance) {
                return lastSearchPosition;
            }
            return minDistance == leftDistance ? lastSearchPosition - 1 : lastSearchPosition + 1;
        }

        return -1;
    }

    int contractDateIndex;
    /**
     * Any date not found falls back to the first month, as does an empty one.
     */
    private int findContractDateIndex(String contractDate) {
        if (TextUtils.isEmpty(contractDate)) {
            return 0;
        }

        for (int i = 0; i < contractDates.size(); i++) {
            if (contractDates.get(i).equals(contractDate)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Searches only the current category's list and falls back to product 0 when the code is empty
     * or absent.
     */
    private int findProductCodeIndex(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return 0;
        }

        List<String> productCodes = optionProductCodeList.get(categoryIndex);
        for (int i = 0; i < productCodes.size(); i++) {
            String code = productCodes.get(i);
            if (productCode.equals(code)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * When headers or footers are present, ListView wraps its adapter in a HeaderViewListAdapter,
     * so this unwraps it to reach the real OptionDateListAdapter.
     */
    private OptionDateListAdapter getAdapter(ListAdapter adapter) {
        if (adapter == null) {
            return null;
        }

        if (adapter instanceof HeaderViewListAdapter) {
            return (OptionDateListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        return (OptionDateListAdapter) adapter;
    }

    private ProgressBar progressBar;
    /**
     * Inflates the layout and wires the back and confirm buttons. It then sizes the three
     * selectors to fit the screen.
     */
    private View getContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.speedorder_options_search_window, null);
        View actionbar = contentView.findViewById(R.id.actionbar);
        actionbar.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 30);

        ImageView actionbar_back = actionbar.findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        final Button button01 = contentView.findViewById(R.id.button01);
        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming requires a strike price and a call or put. Both are set only by a
                // radio click in the strike list, and any higher-level change clears them.
                if (TextUtils.isEmpty(selectedItem.contractPrice) || selectedItem.callPut == null) {
                    DialogUtility.showSimpleAlertDialog(OptionSearchWindow.this.context, "請選擇要查詢的履約價位及買賣權!").show();
                    return;
                }

                if (listener != null) {
                    listener.onItemSelected(categoryIndex, OptionSearchWindow.this.selectedItem);
                }
                dismiss();
            }
        });
        // The confirm button starts disabled. It is enabled only by the price-select listener in
        // updateContractPriceList.
        button01.setEnabled(false);

        progressBar = contentView.findViewById(R.id.progressbar);

        // 動態設定選取區域寬度
        TextView select01 = contentView.findViewById(R.id.select1);
        TextView select02 = contentView.findViewById(R.id.select2);
        TextView select03 = contentView.findViewById(R.id.select3);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The outer selectors each take 30% of the screen width, and the middle one takes the
        // rest. On a 1080-pixel screen that gives 324, 432 and 324 pixels.
        int occupiedWidth = (int) (metrics.widthPixels * 0.3);

        select01.getLayoutParams().width = occupiedWidth;
        select02.getLayoutParams().width = metrics.widthPixels - occupiedWidth * 2;
        select03.getLayoutParams().width = occupiedWidth;

        return contentView;
    }

    /**
     * Shows the progress bar and asks for the product's option file, whose file type is the
     * product code plus "OPT", with this dialog as the callback. The reply is handled in the
     * GETFILE branch of callback().
     */
    private void getContractDate(String productCode) {
        showProgress();

        String date = "00000000000000";
        String fileType = productCode + "OPT";
        String path = TPUtil.getOptFileFolderName();
        String data = FunctionTelegram.getInstance().getFile(fileType, date, path, "");
        PublishTelegram.getInstance().send("S", data, this);
    }

    /**
     * Takes characters 4-5 as the month and appends any suffix after position 6. For example,
     * "202405" becomes "05月" and "202405W1" becomes "05月W1". Empty input shows "--月".
     */
    final String getDisplayDate(String contractDate) {
        if (TextUtils.isEmpty(contractDate)) {
            return "--月";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(contractDate.substring(4, 6));
        sb.append("月");
        if (contractDate.length() > 6) {
            sb.append(contractDate.substring(6));
        }

        return sb.toString();
    }

    /**
     * Builds productNameMap from two comma-separated config lists that are matched by index. It
     * then parses the bundled category file, if it loads, to build the selector lists.
     */
    private void initialOptionItem() {
        String[] _04Names = config.getProperty("04_Name").split(",");
        String[] _04Codes = config.getProperty("04_Code").split(",");
        productNameMap = new LinkedHashMap<>();
        for (int i = 0, limit = _04Codes.length; i < limit; i++) {
            // Codes FF and NN never enter the map, so parseOPTCAT drops them from every category.
            if (!_04Codes[i].equals("FF") && !_04Codes[i].equals("NN")) {
                productNameMap.put(_04Codes[i], _04Names[i]);
            }
        }

        byte[] result = CommonUtility.loadFile(context, "common_OPTCAT.txt");
        if (result != null) {
            String resultStr = IOUtility.readString(result);
            if (result != null) {
                parseOPTCAT(resultStr);
            }
        }
    }

    String[] categories;
    /**
     * Each CRLF-separated line has the form "category=code1,code2,...". The text before "="
     * becomes the category, and the comma list after it becomes that category's product codes.
     */
    private void parseOPTCAT(String result) {
        String[] array = result.split("\r\n");
        int categoryCount = array.length;
        this.categories = new String[categoryCount];
        String[][] productCodes = new String[categoryCount][];
        try {
            categoryProductCodeMap = new LinkedHashMap<>();
            for (int i = 0; i < categoryCount; i++) {
                categories[i] = array[i].split("=")[0];
                productCodes[i] = array[i].split("=")[1].split(",");

                categoryProductCodeMap.put(categories[i], Arrays.asList(productCodes[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            categories = null;
            return;
        }

        // categoryIndex is still 0 here because the constructor set it before this parse runs.
        selectedItem.catName = categories[categoryIndex];
        optionProductCodeList = new ArrayList<>();
        optionProductNameList = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : categoryProductCodeMap.entrySet()) {
            List<String> productNames = new ArrayList<>();
            List<String> productCodes2 = new ArrayList<>();
            String catName = entry.getKey();

            for (String productCode : entry.getValue()) {
                // 判斷是否能夠買賣
                boolean isCanTrading = false;
                // A code is kept only when productNameMap gives it a non-empty name. A category
                // may therefore end up with an empty product list.
                if (!TextUtils.isEmpty(productCode) && productNameMap.containsKey(productCode) && !TextUtils.isEmpty(productNameMap.get(productCode))) {
                    isCanTrading = true;
                }

                if (isCanTrading) {
                    productCodes2.add(productCode);
                    productNames.add(productNameMap.get(productCode));
                }
            }

            // Lists are added in map order, one pair per category entry.
            optionProductCodeList.add(productCodes2);
            optionProductNameList.add(productNames);
        }
    }

    Properties config;

    int categoryIndex;
    /**
     * Scrolls so that the given row sits near the middle of the visible rows, clamping at both
     * ends of the list.
     */
    private void scrollListViewPosition(ListView listView, int index) {
        int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
        int listCount = listView.getAdapter().getCount();
        // For example, with rows 0 to 10 visible, visibleCount is 10 and offset is 4. With 30
        // rows, index 12 selects row 8, index 2 selects row 0, and index 27 (greater than 25)
        // selects row 29.
        int offset = (visibleCount - 1) / 2;
        int scrollPosition = 0;
        if (index < offset) {
            scrollPosition = 0;
        } else if (index > (listCount - 1) - offset) {
            scrollPosition = listCount - 1;
        } else {
            scrollPosition = index - offset;
        }
        listView.setSelection(scrollPosition);
    }

    /**
     * 顯示至下而上的對話框
     * @param title 對話框標題
     * @param items 項目列表
     * @param itemClickListener listitem onitemclicklistener
     */
    final void showBottomUpDialog(String title, final String[] items, final AdapterView.OnItemClickListener itemClickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.speedorder_bottom_up_dialog, null);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        ListView listView = dialogView.findViewById(R.id.listview01);
        int layoutId = R.layout.speedorder_fo_search_list_item_single_textview;
        ArrayAdapter adapter = new ArrayAdapter(context, layoutId, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet closes on an item click only when a listener was supplied. Otherwise
                // only the cancel text or the back action closes it.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                    dialog.dismiss();
                }
            }
        });

        // 指定標題文字
        TextView textTitle = dialogView.findViewById(R.id.title);
        textTitle.setText(title);
        TextView cancelBtn = dialogView.findViewById(R.id.text_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Display is handed to DialogUtility, which shows the sheet sliding up from the bottom.
        DialogUtility.showPopFromBottomDialog(dialog, null);
    }

    private void showProgress() {
        if (progressBar != null && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the chosen month to the selection and re-enables the month selector, which is
     * disabled while a product loads. It then fills the strike list, preselecting the default
     * item's strike and call or put if one is set.
     */
    private void updateContractDate(int index) {
        this.contractDateIndex = index;
        final String selectDate = contractDates.get(contractDateIndex);
        selectedItem.changeContractDate(selectDate);

        final TextView monthText = contentView.findViewById(R.id.select3);
        // updateProductSelector disables this view while a new product's dates load, so it must be
        // switched back on here.
        if (!monthText.isEnabled()) {
            monthText.setEnabled(true);
        }

        monthText.setText(getDisplayDate(selectDate));
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] display = new String[contractDates.size()];
                int i = 0;
                for (String date : contractDates) {
                    display[i] = getDisplayDate(date);
                    i++;
                }

                showBottomUpDialog("月份", display, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking the current month again changes nothing and keeps the existing
                        // strike choice.
                        if (position == contractDateIndex) {
                            return;
                        }

                        clearPriceList();
                        contractDateIndex = position;
                        String selectDate = contractDates.get(contractDateIndex);
                        selectedItem.changeContractDate(selectDate);
                        monthText.setText(getDisplayDate(selectDate));
                        // Changing month uses the price maps already loaded, so no telegram is
                        // sent. No strike is preselected.
                        updateContractPriceList(selectDate, "", null);
                    }
                });
            }
        });

        // The default item's strike is only a preselection. selectedItem stays unset until the
        // user clicks a radio button.
        updateContractPriceList(selectDate, defaultItem != null ? defaultItem.contractPrice : "",
                defaultItem != null ? defaultItem.callPut : null);
    }

    /**
     * Caches the row's views in the row's tag so recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        RadioButton callRadio;
        TextView priceText;
        RadioButton putRadio;
    }

    /**
     * Shows one row per strike with a call radio and a put radio. At most one radio is checked
     * across the whole list, because checked state comes from selectedPrice and selectedCallPut,
     * not from the individual views.
     */
    class OptionDateListAdapter extends BaseAdapter {

        private Context context;
        private String currentDate;
        private OptionDataAdapter adapter;
        private OnContractPriceSelectListener onContractPriceSelectListener;
        /**
         * These arrays are parallel: priceCodes[i] is the code for prices[i]. getView indexes both
         * by position.
         */
        BigDecimal[] prices;
        String[] priceCodes;
        String selectedPrice;
        CallPut selectedCallPut;
        String selectedPriceCode;
        int selectedPosition;
        public OptionDateListAdapter(Context context, String currentDate, BigDecimal[] prices, String[] priceCodes) {
            this.context = context;
            this.currentDate = currentDate;
            this.prices = prices;
            this.priceCodes = priceCodes;
        }

        /**
         * Switches to empty arrays, so getCount returns 0, and keeps the selection fields.
         */
        public void clearDate() {
            this.currentDate = "";
            this.prices = new BigDecimal[0];
            this.priceCodes = new String[0];
        }

        @Override
        public int getCount() {
            return prices == null ? 0 : prices.length;
        }

        @Override
        public Object getItem(int position) {
            return prices == null ? null : prices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so each call resets both radios and rebinds new click listeners for
         * the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.speedorder_options_search_list_item, null);
                holder.callRadio = convertView.findViewById(R.id.speedorder_option_search_listitem_call_radiobutton);
                holder.priceText = convertView.findViewById(R.id.speedorder_option_search_listitem_text);
                holder.putRadio = convertView.findViewById(R.id.speedorder_option_search_listitem_put_radiobutton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Clearing the listeners and checks first stops a recycled row from keeping the
            // checked state of the row it showed before.
            holder.callRadio.setOnClickListener(null);
            holder.putRadio.setOnClickListener(null);
            holder.callRadio.setChecked(false);
            holder.putRadio.setChecked(false);

            BigDecimal price = (BigDecimal) getItem(position);
            holder.priceText.setText(price.toString());
            // The match is a string comparison with BigDecimal.toString(), so a selected price
            // must use the same scale. For example, "100" does not match a price shown as "100.0".
            if (!TextUtils.isEmpty(selectedPrice) && selectedPrice.equals(price.toString())) {
                if (selectedCallPut != null) {
                    if (selectedCallPut == CallPut.Call) {
                        holder.callRadio.setChecked(true);
                    } else {
                        holder.putRadio.setChecked(true);
                    }
                }
            }

            // The strike nearest the traded price, found by findCheapDistance into the outer
            // scrollPosition, is drawn in yellow and all others in white.
            if (scrollPosition == position) {
                holder.priceText.setTextColor(Color.YELLOW);
            } else {
                holder.priceText.setTextColor(Color.WHITE);
            }

            holder.callRadio.setOnClickListener(new OnCallPutClick(price.toString(), priceCodes[position], CallPut.Call, position));
            holder.putRadio.setOnClickListener(new OnCallPutClick(price.toString(), priceCodes[position], CallPut.Put, position));
            return convertView;
        }

        public void setOnContractPriceSelectListener(OnContractPriceSelectListener onContractPriceSelectListener) {
            this.onContractPriceSelectListener = onContractPriceSelectListener;
        }

        /**
         * The overloads either replace the strike data and selection together or change only the
         * selection. Each one refreshes the list.
         */
        public void updateAdapter(String currentDate, BigDecimal[] prices, String[] priceCodes) {
            updateAdapter(currentDate, prices, priceCodes, null, null);
        }

        public void updateAdapter(String currentDate, BigDecimal[] prices, String[] priceCodes, String selectedPrice, CallPut selectedCallPut) {
            this.currentDate = currentDate;
            this.prices = prices;
            this.priceCodes = priceCodes;
            this.selectedPrice = selectedPrice;
            this.selectedCallPut = selectedCallPut;
            notifyDataSetChanged();
        }

        public void updateAdapter(String selectedPrice, CallPut selectedCallPut) {
            this.selectedPrice = selectedPrice;
            this.selectedCallPut = selectedCallPut;
            notifyDataSetChanged();
        }

        /**
         * Holds the strike, price code, call or put, and row position for one radio button. A
         * click records them as the adapter's selection and notifies the dialog.
         */
        class OnCallPutClick implements View.OnClickListener {

            int position;
            CallPut callPut;
            String contractPrice;
            String priceCode;
            public OnCallPutClick(String contractPrice, String priceCode, CallPut callPut, int position) {
                this.position = position;
                this.callPut = callPut;
                this.contractPrice = contractPrice;
                this.priceCode = priceCode;
            }

            @Override
            public void onClick(View view) {
                OptionDateListAdapter.this.selectedPosition = position;
                OptionDateListAdapter.this.selectedCallPut = callPut;
                OptionDateListAdapter.this.selectedPrice = contractPrice;
                OptionDateListAdapter.this.selectedPriceCode = priceCode;
                if (onContractPriceSelectListener != null) {
                    onContractPriceSelectListener.onPriceSelected(contractPrice, priceCode, callPut);
                }
                // Refreshing redraws every row, which clears the radio that was checked before.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Set for each product by isFopProduct(code, 2). When true, GETOPTEX replies have their month
     * list filtered.
     */
    boolean isOptionProduct;
    /**
     * Returns true only when the bundle chosen by exchng (1 for FOE_F, 2 for FOE_O) is present,
     * non-empty and contains the product code. Any other exchng value returns false. If the lookup
     * throws, an alert is shown and the result is false.
     */
    protected boolean isFopProduct(String productCode, int exchng) {
        // 判斷是否為全盤交易商品
        try {
            Bundle foeBundle = null;
            if (exchng == 1) {
                foeBundle = CommonInfo.FOE_Bundle.getBundle("FOE_F");
            } else if (exchng == 2) {
                foeBundle = CommonInfo.FOE_Bundle.getBundle("FOE_O");
            }
            if (foeBundle != null && foeBundle.isEmpty() == false) {
                return foeBundle.containsKey(productCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.drateto.widget.utility.DialogUtility.showSimpleAlertDialog(context, "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入").show();
        }
        return false;
    }

    /**
     * Removes months whose text begins with the literal prefix "opt*". It changes the given object
     * in place and also returns it.
     */
    protected OptionData filterMonthList(OptionData optionData) {
        String[] monthList = optionData.getMonthList();
        List<String> _monthList = new ArrayList<String>();
        for(String month : monthList) {
            if(!month.startsWith("opt*")) {
                _monthList.add(month);
            }
        }
        optionData.setMonthList(_monthList.toArray(new String[0]));

        return optionData;
    }

    /**
     * Asks the host for the selected product's latest option quote. The reply arrives in
     * callback() as GETOPTEX.
     */
    protected void requestOptionExt() {
        String data = FunctionTelegram.getInstance().getOptEX(selectedItem.productCode, 0, 100, "");
        PublishTelegram.getInstance().send("S", data, this);
    }

    int scrollPosition;
    @Override
    public void callback(final TelegramData telegramData) {
        // A failed reply sends its message text to the handler's error branch.
        if (!telegramData.isSuccess()) {
            handler.sendMessage(handler.obtainMessage(1, telegramData.message));
            return;
        }

        TPTelegramData tpTelegramData = TPParse.parseTelegram(context, telegramData);
        // The GETFILE reply carries the option file in the bundle's DATA bytes. loadOptionData
        // turns it into contractDates and the price maps.
        if (tpTelegramData.funcID.equals("GETFILE")) {
            Bundle bundle = ParserTelegram.parseFile(telegramData.content);
            boolean successParse = false;
            if (bundle != null) {
                try {
                    byte[] data = bundle.getByteArray("DATA");
                    String result = CommonUtility.readString(data);
                    loadOptionData(result);
                    successParse = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(1, "取得履約月份資料異常!"));
                }

                // The quote request is sent only after the file has parsed, because
                // findCheapDistance needs priceMap and contractDates to be ready.
                if (successParse) {
                    // 向主機詢問最新的選擇權報價資訊
                    requestOptionExt();
                }
            } else {
                // 無法取得該月份對應的報價資料
                handler.sendEmptyMessage(0);
            }
        } else if (tpTelegramData.funcID.equals("GETOPTEX")) {
            // The content is copied before parsing. A null parse clears the highlight and shows
            // the reply message as a toast, but the list is still refreshed through message 0.
            optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(telegramData.content));
            if (optionData != null) {
                if (isOptionProduct) {
                    optionData = filterMonthList(optionData);
                }
                scrollPosition = findCheapDistance(optionData);
            } else {
                scrollPosition = -1;
                ToastUtility.showMessage(context, telegramData.message);
            }
            // Both outcomes refresh the month and strike list on the handler's thread.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reapplies the whole selection chain for the given item unless it already matches the current
     * selection's idCode. A null idCode on the current selection compares unequal, so the default
     * is applied.
     */
    public void setDefaultOptionItem(OptionItem defaultItem) {
        if (defaultItem != null && !defaultItem.idCode.equals(selectedItem.idCode)) {
            this.defaultItem = defaultItem;
            updateDialogView(findCategoryIndex(defaultItem.catName));
        }
    }

    /**
     * Sets the category, wires the category picker, and then selects either the default item's
     * product or the first product, which starts a data request.
     */
    private void updateDialogView(final int index) {
        this.categoryIndex = index;
        selectedItem.changeCategory(categories[categoryIndex]);

        final TextView categoryText = contentView.findViewById(R.id.select1);
        categoryText.setText(categories[categoryIndex]);
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomUpDialog("類別", categories, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing the same category is ignored. A different category resets to
                        // its first product and loads that product.
                        if (position == categoryIndex) {
                            return;
                        }

                        clearPriceList();
                        categoryIndex = position;
                        categoryText.setText(categories[categoryIndex]);
                        selectedItem.changeCategory(categories[categoryIndex]);
                        updateProductSelector(0);
                    }
                });
            }
        });

        updateProductSelector(defaultItem == null ? 0 : findProductCodeIndex(defaultItem.productCode));
    }

    /**
     * Records the product in the selection and checks whether it is one of the listed products. It
     * then wires the product picker and requests the product's contract dates.
     */
    final void updateProductSelector(final int index) {
        this.productIndex = index;
        final String code = optionProductCodeList.get(categoryIndex).get(productIndex);
        final String name = optionProductNameList.get(categoryIndex).get(productIndex);
        selectedItem.changeProductCode(code);
        selectedItem.productName = name;
        // The result must be recomputed whenever the product changes, because callback() reads it
        // when the quote arrives.
        isOptionProduct = isFopProduct(code, 2);

        final TextView productText = contentView.findViewById(R.id.select2);
        productText.setText(name);
        productText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> productNames = optionProductNameList.get(categoryIndex);
                showBottomUpDialog("商品", productNames.toArray(new String[0]), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == productIndex) {
                            return;
                        }

                        // The old strikes are cleared and the month selector is blanked and
                        // disabled until handler message 0 reaches updateContractDate for the new
                        // product.
                        clearPriceList();
                        TextView monthText = contentView.findViewById(R.id.select3);
                        monthText.setText("");
                        monthText.setEnabled(false);

                        productIndex = position;
                        String code = optionProductCodeList.get(categoryIndex).get(productIndex);
                        String name = optionProductNameList.get(categoryIndex).get(productIndex);
                        selectedItem.changeProductCode(code);
                        selectedItem.productName = name;
                        isOptionProduct = isFopProduct(code, 2);
                        productText.setText(name);

                        // Names and codes share the index position, so the picked name maps to the
                        // matching code.
                        getContractDate(code);
                    }
                });
            }
        });

        getContractDate(code);
    }

    @Override
    public void callbackTimeout() {

    }

    /**
     * Replaces all month and strike data and resets to the first month. The handler later moves it
     * to the default item's month if needed.
     */
    protected void loadOptionData(String result) {
        dataAdapter = TPUtil.createOptionDataAdapter(context, result);
        contractDates = ((BaseOptionDataAdapter) dataAdapter).getOptionDateList();
        contractDateIndex = 0;
        priceMap = (LinkedHashMap<String, BigDecimal[]>) dataAdapter.getOptionPriceMap();
        priceCodeMap = (LinkedHashMap<String, String[]>) dataAdapter.getOptionPriceCodeMap();
    }

    /**
     * Creates the strike adapter on first use. Later calls feed the same adapter new data. Each
     * call recomputes the nearest-strike highlight, disables confirm until a new pick, and scrolls
     * once the list has been laid out.
     */
    final void updateContractPriceList(String currentDate, String selectedPrice, CallPut selectedCallPut) {
        final ListView listView = contentView.findViewById(R.id.listview01);
        final Button button01 = contentView.findViewById(R.id.button01);
        // This must run after contractDateIndex is set, because findCheapDistance reads that
        // month's prices.
        scrollPosition = findCheapDistance(optionData);
        if (listView.getAdapter() == null) {
            OptionDateListAdapter adapter = new OptionDateListAdapter(context, currentDate, priceMap.get(currentDate), priceCodeMap.get(currentDate));
            // This listener exists only on the first adapter, and the same adapter is reused for
            // every later month and product.
            adapter.setOnContractPriceSelectListener(new OnContractPriceSelectListener() {
                @Override
                public void onPriceSelected(String contractPrice, String priceCode, CallPut callPut) {
                    selectedItem.callPut = callPut;
                    selectedItem.contractPrice = contractPrice;
                    selectedItem.priceCode = priceCode;

                    String _productCode = selectedItem.productCode;

                    // 判斷是否為週選
                    if (selectedItem.contractDate.contains("W")) {
                        // For a date containing W, each "O" in the product code is replaced by the
                        // date's last character. For example, TXO with 202405W1 becomes TX1.
                        String weekStr = selectedItem.contractDate.substring(selectedItem.contractDate.length() - 1);
                        _productCode = _productCode.replace("O", weekStr);
                    }

                    // The month part (characters 4-5) and the call or put flag go to TradeUtility,
                    // and the year part (characters 0-3) goes to getOptionYear. The results are
                    // appended to the idCode.
                    String optionDate = TradeUtility.getOptionDate(
                            selectedItem.contractDate.substring(4, 6),
                            selectedItem.callPut == CallPut.Call);
                    String optionYear = TradeUtility.getInstance().getOptionYear(selectedItem.contractDate.substring(0, 4));
                    // The idCode joins the week-adjusted product code, the price code, the month
                    // code and the year code. setDefaultOptionItem compares on this value.
                    selectedItem.idCode = _productCode + priceCode + optionDate + optionYear;
                    button01.setEnabled(true);
                }
            });
            listView.setAdapter(adapter);
        } else {
            // Only this path passes the preselected strike to the adapter, and it then drops
            // defaultItem so that later loads start with no preselection.
            OptionDateListAdapter adapter = getAdapter(listView.getAdapter());
            adapter.updateAdapter(currentDate, priceMap.get(currentDate), priceCodeMap.get(currentDate), selectedPrice, selectedCallPut);
            adapter.notifyDataSetChanged();
            defaultItem = null;
        }
        // Any earlier radio choice was cleared by selectedItem.change*, so confirm stays off until
        // the user picks again.
        button01.setEnabled(false);

        // Row positions are known only after layout, so scrolling waits for the next global
        // layout. The listener removes itself so it runs only once.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollListViewPosition(listView, scrollPosition);
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Lets the strike adapter report a radio click to the dialog, which then builds the
     * selection's idCode.
     */
    private interface OnContractPriceSelectListener {
        void onPriceSelected(String contractPrice, String priceCode, CallPut callPut);
    }

    /**
     * Receives the confirmed selection together with the category index, or a cancel when the back
     * arrow is pressed.
     */
    public interface OnOptionSearchResult {
        void onItemSelected(int categoryIndex, OptionItem optionItem);

        void onCancel();
    }

    /**
     * A selected or preselected contract. The change* methods cascade resets, so a lower-level
     * field never outlives a change above it.
     */
    public static class OptionItem {
        public String catName = "";
        public String productCode = "";
        public String productName;
        public String idCode = "";
        public String contractDate = "";
        public String contractPrice = "";
        public String priceCode = "";
        public CallPut callPut = null;

        /**
         * Copies a finance list row into an item, deriving priceCode from contractPrice through
         * StringUtil.leftPadding.
         */
        public static OptionItem transfer(FinanceListHelper.FinanceListItem row) {
            OptionItem item = new OptionItem();
            item.idCode = row.code;
            item.productCode = row.foProductCode;
            item.productName = row.foProductName;
            item.contractDate = row.contractDate;
            item.contractPrice = row.contractPrice;
            item.priceCode = StringUtil.leftPadding(item.contractPrice, "0", 5);

            String cp = row.callPut;
            // Only "C", in either case, gives Call. Every other value gives Put.
            item.callPut = cp.equalsIgnoreCase("C") ? CallPut.Call : CallPut.Put;
            return item;
        }

        /**
         * The same non-empty category is a no-op. Otherwise the product, contract date and strike
         * selection are all cleared.
         */
        public void changeCategory(String catName) {
            if (!TextUtils.isEmpty(catName) && catName.equals(this.catName)) {
                return;
            }

            this.catName = catName;
            this.productCode = null;
            this.contractDate = null;
            clearSelection();
        }

        /**
         * The same non-empty date keeps the current strike choice. A new or empty date clears it.
         */
        public void changeContractDate(String contractDate) {
            if (!TextUtils.isEmpty(contractDate) && contractDate.equals(this.contractDate)) {
                return;
            }

            this.contractDate = contractDate;
            clearSelection();
        }

        /**
         * A new or empty product code clears the contract date and the strike selection.
         */
        public void changeProductCode(String productCode) {
            if (!TextUtils.isEmpty(productCode) && productCode.equals(this.productCode)) {
                return;
            }

            this.productCode = productCode;
            this.contractDate = null;
            clearSelection();
        }

        /**
         * Clears the strike, call or put, price code and idCode together. The confirm check and
         * setDefaultOptionItem then see no selection.
         */
        public void clearSelection() {
            this.contractPrice = null;
            this.callPut = null;
            this.priceCode = null;
            this.idCode = null;
        }
    }

    /**
     * Each constant carries a one-letter code, C or P, that getValue returns.
     */
    public enum CallPut {
        /**
         * 買權
         */
        Call("C"),

        /**
         * 賣權
         */
        Put("P");

        private String value;
        CallPut(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
