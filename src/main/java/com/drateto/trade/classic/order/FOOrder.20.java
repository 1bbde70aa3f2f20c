package com.drateto.trade.classic.order;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.BaseFragment;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {

    /***
     * 期權買賣權選擇介面
     *
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private String[] OptionName;	        // Group種類名稱
        private String[][] OptionCell;	        // Option value選項
        private String[][] OptionCodeCell;	// OptionCode value選項

        private LinkedHashMap<String, BigDecimal[]> OptionPrice;		 // Option Price選項
        private LinkedHashMap<String, String[]> OptionPriceCode; // Option Price選項Code

        private String[] SelectOption;	        // Group種類選取的值
        private String[] SelectOptionCode;	// Group種類選取的值的Code

        private ExpandableListView eView;

        private int OPTION = 0, straIndex = 0, kindIndex = 0;

        public MyExpandableListAdapter(ExpandableListView ev, int kind, Spinner spinStrategy,
                                       Collection<Object> Date, Collection<Object> PriceDate, Collection<Object> SelectDate) {
            //取得Option的資料內容
            eView = ev;
            this.kindIndex = kind;

            //取得取得契約商品展開後的listview的資料筒為array
            OptionCell = (String[][]) Date.toArray()[0];
            OptionCodeCell = (String[][]) Date.toArray()[1];

            //依交易種類取得OptionName群類資料筒內容
            if (PriceDate.isEmpty()) {

                // With no price data there are only two groups, and OPTION stays 0. Clicking a
                // month then never reads OptionPrice, which is null in this branch.
                OptionName = new String[]{"買賣選擇:", "履約月份:"};
                SelectOption = new String[]{"--", "--"};
                SelectOptionCode = new String[]{"", ""};
            }
            else {
                //取得傳入的價格資料
                OptionPrice = (LinkedHashMap<String, BigDecimal[]>) PriceDate.toArray()[0];
                OptionPriceCode = (LinkedHashMap<String, String[]>) PriceDate.toArray()[1];

                switch (kind) {
                    case 2:	//單式交易
                        OPTION = 1;
                        OptionName = new String[]{"買賣選擇:", "履約月份:", "履約價格:", "買賣權:"};
                        // The month group starts pre-selected with its first entry, but its strike
                        // group stays "--" until a month is clicked. The strike list in
                        // OptionCell[2] is only filled from OptionPrice by the click handler.
                        SelectOption = new String[]{"--", (String) OptionCell[1][0], "--", "--"};
                        SelectOptionCode = new String[]{"", OptionCodeCell[1][0], "", ""};
                        break;
                    default:	//複式交易
                        OPTION = 2;
                        OptionName = new String[]{"買賣選擇:", "履約月份1:", "履約價格1:", "履約月份2:", "履約價格2:", "買賣權:"};
                        SelectOption = new String[]{"--", (String) OptionCell[1][0], "--", (String) OptionCell[3][0], "--", "--"};
                        // Both month codes start from OptionCodeCell[1][0], while the month 2
                        // label comes from OptionCell[3][0]. The label and the code for month 2
                        // are therefore taken from different groups.
                        SelectOptionCode = new String[]{"", OptionCodeCell[1][0], "", OptionCodeCell[1][0], "", ""};
                        break;
                }
            }

            //當設定有值時，展開則為設定前的設定內容
            if (!SelectDate.isEmpty()) {
                Iterator<Object> it = SelectDate.iterator();
                SelectOption = (String[]) it.next();
                SelectOptionCode = (String[]) it.next();
            }
        }

        public String[] getSelectDatas() {
            return SelectOption;
        }

        public String[] getSelectCodeDatas() {
            return SelectOptionCode;
        }

        public String getStrategyName() {

            String strTitle = "";
            // A suffix is produced only for kind 3. It uses the OLST entry whose key is straIndex
            // as a string, so a straIndex outside 0..5 gives "".
            if (kindIndex == 3) {
                switch (straIndex) {

                    case 0:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("0").toString();
                        break;

                    case 1:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("1").toString();
                        break;

                    case 2:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("2").toString();
                        break;

                    case 3:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("3").toString();
                        break;

                    case 4:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("4").toString();
                        break;

                    case 5:
                        strTitle = "-" + TPParameters.getInstance().getOLST().get("5").toString();
                        break;
                }
            }

            return strTitle;
        }

        public boolean checkSelectDatas() {

            boolean isSuccess = true;

            // Every group must have a non-empty code. A value of "" marks a group that is
            // unselected or was reset.
            for (int i = 0; i < SelectOptionCode.length; i++) {
                if (SelectOptionCode[i].equals("")) {
                    isSuccess = false;
                    break;
                }
            }

            return isSuccess;
        }

        /**
         * 組合單規則檢查
         */
        public String[] checkRulesDatas() {
            String[] strReturn = new String[]{"", ""};
            // Returns {error message, flag}. A later check overwrites an earlier message, so only
            // the last failed rule is reported. Strike and month codes are parsed as int, so a
            // non-numeric code throws NumberFormatException.
            if (kindIndex == 3 && straIndex == 1) { //價差交易
                if (!SelectOptionCode[1].equals(SelectOptionCode[3])) {
                    strReturn[0] = "價差交易 - 需要相同的履約月份!";
                }
                if (Integer.parseInt(SelectOptionCode[2]) == Integer.parseInt(SelectOptionCode[4])) {
                    strReturn[0] = "價差交易 - 履約價不可相同!";
                }
                else if (SelectOptionCode[5].startsWith("C")) {
                    if (Integer.parseInt(SelectOptionCode[2]) <= Integer.parseInt(SelectOptionCode[4])) {
                        strReturn[1] = "P";
                    }
                }
                else {
                    if (Integer.parseInt(SelectOptionCode[2]) >= Integer.parseInt(SelectOptionCode[4])) {
                        strReturn[1] = "P";
                    }
                }
            }
            else if (kindIndex == 3 && straIndex == 2) { //跨月價差
                if (!SelectOptionCode[2].equals(SelectOptionCode[4])) {
                    strReturn[0] = "跨月價差 - 需要相同的履約價!";
                }
                if (Integer.parseInt(SelectOptionCode[1]) == Integer.parseInt(SelectOptionCode[3])) {
                    strReturn[0] = "跨月價差 - 履約月份不可相同!";
                }
                else if (Integer.parseInt(SelectOptionCode[1]) >= Integer.parseInt(SelectOptionCode[3])) {
                    strReturn[1] = "M";
                }
            }
            else if (kindIndex == 3 && straIndex == 3) { //跨式組合
                if (!SelectOptionCode[1].equals(SelectOptionCode[3])) {
                    strReturn[0] = "跨式組合 - 需要相同的履約月份!";
                }
                if (!SelectOptionCode[2].equals(SelectOptionCode[4])) {
                    strReturn[0] = "跨式組合 - 需要相同的履約價!";
                }
            }
            else if (kindIndex == 3 && straIndex == 4) {  //勒式組合
                if (!SelectOptionCode[1].equals(SelectOptionCode[3])) {
                    strReturn[0] = "勒式組合 - 需要相同的履約月份!";
                }
            }
            else if (kindIndex == 3 && straIndex == 5) {  //轉換/逆轉組合(Conversions and Reversals)
                if (!SelectOptionCode[1].equals(SelectOptionCode[3])) {
                    strReturn[0] = "轉換/逆轉組合 - 需要相同的履約月份!";
                }
                if (!SelectOptionCode[2].equals(SelectOptionCode[4])) {
                    strReturn[0] = "轉換/逆轉組合 - 需要相同的履約價!";
                }
            }

            return strReturn;
        }

        //依index位置回傳child的資料
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            //回傳契約的內容值
            return OptionCell[groupPosition][childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        //依index位置取得child的view
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            final TextView textView = getGenericView();

            //產生內部的內容資料
            StringBuffer str = new StringBuffer(getChild(groupPosition, childPosition).toString());
            textView.setText(str, TextView.BufferType.EDITABLE);

            //字串中沒有"/"時，依據string的值整段分色；有"/"時左右兩邊分別分色
            if (str.indexOf("/") == -1) {
                if (str.indexOf("買") != -1 || str.indexOf("Call") != -1) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else if (str.indexOf("賣") != -1 || str.indexOf("Put") != -1) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.GREEN), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            else {
                int iDot = str.toString().indexOf("/");
                //兩邊均要分色
                //一、左邊
                if (str.indexOf("買") == 0 || str.indexOf("Call") == 0) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, iDot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (str.indexOf("賣") == 0 || str.indexOf("Put") == 0) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.GREEN), 0, iDot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //二、右邊
                if (str.indexOf("買", iDot) > iDot || str.indexOf("Call", iDot) > iDot) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), iDot + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (str.indexOf("賣", iDot) > iDot || str.indexOf("Put", iDot) > iDot) {
                    textView.getEditableText().setSpan(new ForegroundColorSpan(Color.GREEN), iDot + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            //設定點擊對應group的值後的影號內容，與group的動作
            textView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isExist = false;
                            switch (groupPosition) {
                                case 0:
                                    //買賣選擇
                                    SelectOption[0] = ((TextView) v).getText().toString();
                                    SelectOptionCode[0] = OptionCodeCell[groupPosition][childPosition];
                                    break;
                                case 1:
                                    //履約月份
                                    SelectOption[1] = ((TextView) v).getText().toString();
                                    SelectOptionCode[1] = OptionCodeCell[groupPosition][childPosition];

                                    //判斷開啟OptionPrice的值
                                    if (OPTION == 1 || OPTION == 2) {
                                        //判斷當前的Option是否有資料
                                        if (OptionPrice.containsKey(SelectOptionCode[1])) {
                                            //取得option Price, 並塞入履約價格後塞入OptionCell Array中
                                            BigDecimal[] arrTmp = OptionPrice.get(SelectOptionCode[1]);
                                            // The strike list in the next group is replaced in
                                            // place with the prices for the chosen month.
                                            // getChildrenCount and getChild read these arrays
                                            // directly, so the next expand shows the new month's
                                            // strikes.
                                            OptionCell[groupPosition + 1] = new String[arrTmp.length];
                                            for (int i = 0; i < arrTmp.length; i++) {
                                                OptionCell[groupPosition + 1][i] = arrTmp[i].toString();
                                            }
                                            //設定option Price Code內容
                                            OptionCodeCell[groupPosition + 1] = OptionPriceCode.get(SelectOptionCode[1]);

                                            if (OPTION == 2) {
                                                //選擇月份1自動帶入月份2
                                                if (straIndex == 1 || straIndex == 3 || straIndex == 4 || straIndex == 5) {
                                                    //月份2
                                                    SelectOption[3] = ((TextView) v).getText().toString();
                                                    SelectOptionCode[3] = OptionCodeCell[groupPosition][childPosition];
                                                    //判斷當前的月份是否有資料
                                                    if (OptionPrice.containsKey(SelectOptionCode[3])) {
                                                        //取得option Price, 並塞入履約價格後塞入OptionCell Array中
                                                        arrTmp = OptionPrice.get(SelectOptionCode[3]);
                                                        // Group 4 is the second strike-price list. It is
                                                        // rebuilt from the auto-copied month 2 so that its
                                                        // prices match the month shown in group 3.
                                                        OptionCell[4] = new String[arrTmp.length];
                                                        for (int i = 0; i < arrTmp.length; i++) {
                                                            OptionCell[4][i] = arrTmp[i].toString();
                                                        }
                                                        OptionCodeCell[4] = OptionPriceCode.get(SelectOptionCode[3]);
                                                    }
                                                }
                                            }
                                            // A strike picked earlier is kept only if its code
                                            // still exists in the new month's code list. Otherwise
                                            // it resets to "--" and "" so that checkSelectDatas
                                            // fails until a new strike is picked.
                                            if (!SelectOptionCode[groupPosition+1].equals("")) {
                                                for (int i=0;i<OptionCodeCell[groupPosition+1].length;i++) {
                                                    if (OptionCodeCell[groupPosition+1][i].equals(SelectOptionCode[groupPosition+1])) {
                                                        isExist = true;
                                                        break;
                                                    }
                                                }
                                                if (!isExist) {
                                                    SelectOption[groupPosition+1] = "--";
                                                    SelectOptionCode[groupPosition+1] = "";
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    //履約價格1
                                    SelectOption[2] = ((TextView) v).getText().toString();
                                    SelectOptionCode[2] = OptionCodeCell[groupPosition][childPosition];
                                    //展開2組履約價格，選式後自動帶入
                                    if (OPTION == 2 && (straIndex == 3 || straIndex == 5)) {
                                        SelectOption[4] = ((TextView) v).getText().toString();
                                        SelectOptionCode[4] = OptionCodeCell[groupPosition][childPosition];
                                    }
                                    break;

                                case 3:
                                    // 履約月份2
                                    SelectOption[3] = ((TextView) v).getText().toString();
                                    SelectOptionCode[3] = OptionCodeCell[groupPosition][childPosition];

                                    //判斷開啟OptionPrice的值
                                    if (OPTION == 2) {
                                        //判斷當前的Option是否有資料
                                        if (OptionPrice.containsKey(SelectOptionCode[3])) {
                                            //取得option Price, 並塞入履約價格後塞入OptionCell Array中
                                            BigDecimal[] arrTmp = OptionPrice.get(SelectOptionCode[3]);
                                            OptionCell[groupPosition + 1] = new String[arrTmp.length];
                                            for (int i = 0; i < arrTmp.length; i++) {
                                                OptionCell[groupPosition + 1][i] = arrTmp[i].toString();
                                            }
                                            //設定option Price Code內容
                                            OptionCodeCell[groupPosition + 1] = OptionPriceCode.get(SelectOptionCode[3]);

                                            //選擇月份2自動帶入月份1
                                            if (straIndex == 1 || straIndex == 3 || straIndex == 4 || straIndex == 5) {
                                                SelectOption[1] = ((TextView) v).getText().toString();
                                                SelectOptionCode[1] = OptionCodeCell[groupPosition][childPosition];
                                                if (OptionPrice.containsKey(SelectOptionCode[1])) {
                                                    arrTmp = OptionPrice.get(SelectOptionCode[1]);
                                                    OptionCell[2] = new String[arrTmp.length];
                                                    for (int i = 0; i < arrTmp.length; i++) {
                                                        OptionCell[2][i] = arrTmp[i].toString();
                                                    }
                                                    OptionCodeCell[2] = OptionPriceCode.get(SelectOptionCode[1]);
                                                }
                                            }
                                        }
                                        // This check runs even when the month has no price entry,
                                        // in which case it compares against the strike list that
                                        // is already there.
                                        if (!SelectOptionCode[groupPosition+1].equals("")) {
                                            for (int i=0;i<OptionCodeCell[groupPosition+1].length;i++) {
                                                if (OptionCodeCell[groupPosition+1][i].equals(SelectOptionCode[groupPosition+1])) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                            if (!isExist) {
                                                SelectOption[groupPosition+1] = "--";
                                                SelectOptionCode[groupPosition+1] = "";
                                            }
                                        }
                                    }
                                    break;

                                case 4:
                                    // 履約價格2
                                    SelectOption[4] = ((TextView) v).getText().toString();
                                    SelectOptionCode[4] = OptionCodeCell[groupPosition][childPosition];
                                    //選擇履約價格2後，檢查是否需要回填履約價格1(跨式組合、轉換/逆轉組合)
                                    if (OPTION == 2 && (straIndex == 3 || straIndex == 5)) {
                                        SelectOption[2] = ((TextView) v).getText().toString();
                                        SelectOptionCode[2] = OptionCodeCell[groupPosition][childPosition];
                                    }
                                    break;

                                case 5:
                                    //買賣權
                                    SelectOption[5] = ((TextView) v).getText().toString();
                                    SelectOptionCode[5] = OptionCodeCell[groupPosition][childPosition];
                                    break;
                            }

                            // 收合同一種類的group
                            eView.collapseGroup(groupPosition);
                            // 收合下一層的group
                            eView.collapseGroup(groupPosition + 1);
                        }
                    }
            );

            return textView;
        }

        //取得第index個group的child內容數量
        @Override
        public int getChildrenCount(int groupPosition) {
            return OptionCell[groupPosition].length;
        }

        //內部建立View的方法
        public TextView getGenericView() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 45);
            TextView textView = new TextView(activity);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            textView.setPadding(36, 0, 0, 0);
            textView.setTextSize(20);
            return textView;
        }

        //依group的index回傳group內容資料(左方為群類名稱)
        @Override
        public Object getGroup(int groupPosition) {
            return OptionName[groupPosition];
        }

        //回傳group總數
        @Override
        public int getGroupCount() {
            return OptionName.length;
        }

        //依group index取得group內容
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        //依group position產生view，顯示的內容為Option+選取的值
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            final TextView textView = getGenericView();

            //判斷SelectOption的值，若勾選的值中，有為--的字串，則表示該group尚未選定要選的值
            if (SelectOption[groupPosition].equals("--")) {
                textView.setBackgroundColor(Color.argb(200, 102, 102, 102));
            }
            else {
                textView.setBackgroundColor(Color.argb(150, 51, 102, 255));
            }
            textView.setText(getGroup(groupPosition).toString() + SelectOption[groupPosition]);
            textView.setText(getGroup(groupPosition).toString() + SelectOption[groupPosition]);
            return textView;
        }

        @Override
        public boolean hasStableIds() {
            // IDs are simply the positions. Stable IDs still hold even after child arrays are
            // swapped, since the ID depends only on the index.
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }

}
