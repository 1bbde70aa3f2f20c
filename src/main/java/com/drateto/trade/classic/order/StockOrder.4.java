package com.drateto.trade.classic.order;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.STKItem;

public class StockOrder extends BaseFragment implements ICallback, IObserver{

    private View orderView = null;
    private EditText etPrice;
    private String OPTYPE = "";

    private STKItem stk;
    private boolean isOSS= false;
    private int iswitch = 0;
    private int orderType = -1; //普通交易 : 0 ,零股交易 : 2
    private int buyorsell = -1; //買入 : 0,賣出 : 1
    private int payType = -1;
    private String unitNumber = "";

    private ACCInfo accInfo;
    private TextView TV_Loan;
    private boolean isEmergingStock; // 興櫃股
    private TextView tv_daytrade;
    private ImageView i1;
    private boolean isAlert = false;
    private boolean show_tv_daytrade = false;
    private String[] data;
    private String[] PNUM = null;
    private OrderBoxV2 oss = null;
    private void SetDataView() {
        show_tv_daytrade = false;
        tv_daytrade = (TextView)orderView.findViewById(R.id.TV_DATTRADE);
        if( stk != null )
        {
            if( stk.code != null )
            {
                TextView tv = (TextView) orderView.findViewById(R.id.TV_Stock);
                tv.setText( stk.name + "(" + stk.code + ")" );
            }
            else
            {
                TextView tv = (TextView) orderView.findViewById(R.id.TV_Stock);
                tv.setText( stk.name );
            }

            // Bit 0x80 of productStatus decides whether the day-trade icon is shown. Bit 0x200
            // picks the first-sell picture over the first-buy one. productStatus must be a decimal
            // numeric string, or Long.valueOf throws.
            if((Long.valueOf(stk.productStatus) & 0x80) > 0 ) {
                if( (Long.valueOf(stk.productStatus) & 0x200) > 0 )
                {
                    i1 = (ImageView)orderView.findViewById( R.id.bsinst );
                    if( i1 != null )
                    {
                        int id = activity.getResources().getIdentifier( activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null );
                        i1.setImageResource(id);
                    }
                    if( accInfo.getDayTradeAnotherTextFlag() )
                    {
                        if( tv_daytrade != null )
                        {
                            show_tv_daytrade = true;
                            tv_daytrade.setText(ACCInfo.getMessage("DAY_TRADE_BOTH"));
                            RadioGroup rgroup = (RadioGroup) orderView.findViewById(R.id.RadioGroup03);
                            // The day-trade note is only made visible while cash payment is
                            // selected. Other payment choices leave it in its current visibility.
                            if (rgroup.getCheckedRadioButtonId() == R.id.RB_PayAll) {
                                tv_daytrade.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                else
                {

                    i1 = (ImageView)orderView.findViewById( R.id.binst );
                    if( i1 != null )
                    {
                        int id = activity.getResources().getIdentifier( activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null );
                        i1.setImageResource(id);
                    }
                    if( accInfo.getDayTradeAnotherTextFlag() )
                    {
                        if( tv_daytrade != null )
                        {
                            show_tv_daytrade = true;
                            tv_daytrade.setText(ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                            RadioGroup rgroup = (RadioGroup) orderView.findViewById(R.id.RadioGroup03);
                            if (rgroup.getCheckedRadioButtonId() == R.id.RB_PayAll) {
                                tv_daytrade.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if( i1 != null )
                    i1.setVisibility(View.VISIBLE);
            }
            else {
                // Without 0x80 the icon is still loaded by the same 0x200 rule, but it is hidden
                // below. The ImageView field ends up pointing at the matching view either way.
                if( (Long.valueOf(stk.productStatus) & 0x200) > 0 ) {
                    i1 = (ImageView)orderView.findViewById( R.id.bsinst );
                    if( i1 != null )
                    {
                        int id = activity.getResources().getIdentifier( activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null );
                        i1.setImageResource(id);
                    }
                }else {
                    i1 = (ImageView)orderView.findViewById( R.id.binst );
                    if( i1 != null )
                    {
                        int id = activity.getResources().getIdentifier( activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null );
                        i1.setImageResource(id);
                    }
                }
                if( i1 != null )
                    i1.setVisibility(View.GONE);
            }
        }

        // market type 為 06 時：
        // 興櫃模式停用取價、隱藏相關區塊（GD 另隱藏零股）；
        // 否則停用融資、融券與盤後選項。
        if( stk != null && stk.marketType.equals("06") )
        {
            if( isEmergingStock )
            {
                Button butGetPrice = (Button) orderView.findViewById(R.id.But_GetPrice);
                butGetPrice.setEnabled(false);
                LinearLayout layout = (LinearLayout)orderView.findViewById(R.id.Layout_SEC);
                layout.setVisibility(View.GONE);
                if( stk.type.toUpperCase().equals("GD") )
                {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setVisibility(View.GONE);
                }
            }
            else
            {
                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setTextColor(Color.LTGRAY);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setTextColor(Color.LTGRAY);
                ((RadioButton) orderView.findViewById(R.id.RB_After)).setTextColor(Color.LTGRAY);
            }
        }
        // Price fetching runs before the default price and side are filled in below.
        getPrice();
        if (!isEmergingStock) {
            TV_Loan = (TextView) orderView.findViewById(R.id.TV_Loan);
            TV_Loan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        if( stk != null )
        {
            TextView tv = (TextView)orderView.findViewById( R.id.TV_Comment);
            // For GD items the unit is shown in both measures, with the first figure being unit/10
            // in integer division. A unit of 375 displays as 37 and 375. stk.unit must parse as an
            // integer.
            if( stk.type.toUpperCase().equals("GD") )
                tv.setText("1單位=" + (Integer.valueOf(stk.unit)/10)+ "台兩(" + stk.unit + "台錢)");
            else
                tv.setText("　(1單位=" + stk.unit + "股)");
        }
        if( stk != null )
        {
            if( isOSS ) {
                if( stk != null ) {
                    etPrice.setText( AccountUtility.SetupDefaulePrice(stk.deal, stk.buy, stk.sell, stk.yClose, oss ) );
                }
                else
                    etPrice.setText("");
            }
            else
                etPrice.setText(stk.deal);
        }
        // Buy/sell defaults are only set here when no data was passed, or when data was passed
        // without a stock. Otherwise the side comes from data[4] further down. getDefaultBS is
        // 1-based, hence the -1.
        if( isOSS ) {
            if( data == null ) {
                if( oss.isEnable(0) )
                    SetupDefBS( String.valueOf( oss.getDefaultBS()-1) );
                else
                    SetupDefBS( accInfo.getBSMODE() );
            }
            else if( stk == null ) {
                SetupDefBS( accInfo.getBSMODE() );
            }
        }
        else {
            SetupDefBS( accInfo.getBSMODE() );
        }

        if( stk != null && !stk.marketType.equals("06") )
        {
            Button butGetPrice = (Button) orderView.findViewById(R.id.But_GetPrice);
            butGetPrice.setEnabled(true);
            butGetPrice.setOnClickListener(btn_price);
        }
        else
        {
            ((Button) orderView.findViewById(R.id.But_GetPrice)).setEnabled(false);
        }


        if( isAlert )
            ShowStockAlert();

        if (!isEmergingStock) {
            changeLoanData();
        }

        // The currency row appears only when bit 0x400 is set and both currency code and name
        // exist. Otherwise the rows are hidden if the layout has them.
        if( stk != null && (Long.valueOf(stk.productStatus) & 0x400) > 0 && stk.currencyCode != null && stk.currencyName != null )
        {
            TextView tv1 = (TextView) orderView.findViewById(R.id.TV_CURRENCY);
            tv1.setVisibility(View.VISIBLE);
            TextView tv2 = (TextView) orderView.findViewById(R.id.TV_EXCHANGE);
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(stk.currencyName+"("+stk.currencyCode+")");
        }
        else
        {
            TextView ttl = (TextView) orderView.findViewById(R.id.TV_CURRENCY);
            if( ttl != null )
                ttl.setVisibility(View.GONE);
            TextView ttl2 = (TextView) orderView.findViewById(R.id.TV_EXCHANGE);
            if( ttl2 != null )
                ttl2.setVisibility(View.GONE);
        }

        SetupOSSData();
        if( orderType == 0 || orderType == -1 )
            ((RadioButton)orderView.findViewById(R.id.RB_Normal)).setChecked(true);
        else
        {
            if( orderType == 2 )
                ((RadioButton)orderView.findViewById(R.id.RB_Share)).setChecked(true);
        }

        if( buyorsell == 0 )
            ((RadioButton)orderView.findViewById(R.id.RB_BUY)).setChecked(true);
        else if( buyorsell == 1 )
            ((RadioButton)orderView.findViewById(R.id.RB_SELL)).setChecked(true);

        if( !unitNumber.equals("") )
            ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText( unitNumber );

        if (!isEmergingStock) {
            ((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).setOnCheckedChangeListener(rg_Loan);
        }
        // These one-shot presets were applied above, so they are reset here. The next call then
        // uses defaults unless they are set again.
        orderType = -1;
        buyorsell = -1;
        payType = -1;
        unitNumber = "";


        if( data != null ) {
            // This counts how many times passed-in data has been applied to this view.
            iswitch++;

            // Both quantity and lot size must be non-empty. If the quantity is at least one lot,
            // ET_UNIT gets the whole lots by integer division, so 2500 shares with a lot of 1000
            // shows 2. Otherwise the odd-lot radio is checked and the raw share count is shown.
            // Both values must parse as integers, and a zero lot size would throw.
            if( !data[1].equals("") && !data[2].equals("") ) {

                if( Integer.parseInt(data[1]) >= Integer.parseInt(data[2]) )
                    ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText( String.valueOf( Integer.parseInt( data[1] ) / Integer.parseInt( data[2] ) ) );
                else {

                    ((RadioButton)orderView.findViewById( R.id.RB_Share )).setChecked(true);
                    ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText( data[1] );
                }

                // The quantity is cleared after its first use, so a later rebuild of this view
                // does not refill ET_UNIT from the same data.
                data[1] = "";
            }
            else if( !data[1].equals("") && data[2].equals("") ) {
                ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText( data[1] );
            }

            // In $SY mode the title changes, odd-lot and the change button are disabled, and below
            // the payment and side choices are locked to what was passed.
            if( OPTYPE.equals("$SY") ) {
                TextView tv1 = (TextView) orderView.findViewById(R.id.TV_StockTitle);
                tv1.setText("當　沖　下　單");

                ((RadioButton)orderView.findViewById( R.id.RB_Share )).setEnabled(false);
                orderView.findViewById(R.id.But_Change).setEnabled(false);
            }
            if( accInfo.isMultiSecurities() ) {
                TextView tv1 = (TextView) orderView.findViewById(R.id.TV_StockTitle);
                tv1.setText( accInfo.getSecuritiesName()+"交易功能" );
            }
            if( data.length > 3 && data[3] != null ) {
                if( data[3] != null && !isEmergingStock ) {
                    if (data[3].equals("C"))
                        ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                    else if (data[3].equals("D"))
                        ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                    else if (data[3].equals("G"))
                        ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                    else
                        ((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).clearCheck();

                    // In $SY mode cash is never selectable. Whichever of loan or short was passed,
                    // the other is disabled, so the user can only keep the passed one.
                    if( OPTYPE.equals("$SY") ){
                        ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setEnabled(false);
                        if( data[3].equals("D") ) {
                            ((RadioButton)orderView.findViewById( R.id.RB_PayTicket )).setEnabled(false);
                        }
                        else if( data[3].equals("G") ) {
                            ((RadioButton)orderView.findViewById( R.id.RB_PayLoan )).setEnabled(false);
                        }
                    }
                }
                else {
                    if( !isEmergingStock )
                        ((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).clearCheck();
                }
            }
            else {
                if( !isEmergingStock )
                    ((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).clearCheck();
            }

            FragmentManager fragmentManager = this.getFragmentManager();
            // When the top back-stack entry is named "Accounts", the OSS data is applied a second
            // time, after the payment choice was set from data[3].
            if ( fragmentManager.getBackStackEntryCount() >= 2 ) {
                FragmentManager.BackStackEntry  backStackEntryAt = fragmentManager.getBackStackEntryAt( fragmentManager.getBackStackEntryCount() - 1 );
                String tag = backStackEntryAt.getName();
                if ( TextUtils.isEmpty( tag ) == false && tag.equals( "Accounts" ) ) {
                    SetupOSSData();
                }
            }

            if( data.length > 4 && data[4] != null ) {
                if( data[4].equals("B") )
                    ((RadioButton)orderView.findViewById( R.id.RB_BUY )).setChecked(true);
                else if( data[4].equals("S") )
                    ((RadioButton)orderView.findViewById( R.id.RB_SELL )).setChecked(true);
                else
                {
                    SetupDefBS("0");
                }
                // In $SY mode the opposite side is disabled. Any value other than "B" locks BUY,
                // even one that fell back to the default above.
                if( OPTYPE.equals("$SY") ) {
                    if( data[4].equals("B") )
                        ((RadioButton) orderView.findViewById( R.id.RB_SELL )).setEnabled(false);
                    else
                        ((RadioButton) orderView.findViewById( R.id.RB_BUY )).setEnabled(false);
                }
                // The buy/sell slot is nulled once applied, so only the first rebuild after new
                // data forces the side.
                data[4] = null;
            }
            else {
                ((RadioGroup) orderView.findViewById(R.id.RadioGroup01)).clearCheck();
            }

            if( data.length > 5 ) {
                // When PNUM mode is on and slot 5 is longer than 10 characters, every entry from
                // index 5 onward is kept as the P0–P9 set instead of a price. With data of length
                // 8, PNUM gets three entries.
                if( accInfo.isPNUM() && data[5].length() > 10 ) {
                    PNUM = new String[data.length - 5];
                    for (int i = 5; i < data.length; i++)
                        PNUM[i - 5] = data[i];
                }
                else {
                    if( !data[5].equals("") ) {
                        ((EditText) orderView.findViewById(R.id.ET_Price)).setText( data[5] );
                        // The price slot is cleared after filling ET_Price, so a rebuild keeps the
                        // user's edit rather than restoring the passed price.
                        data[5] = "";
                    }
                }
            }
        }

        final OrderBestBidAskView bidAskView = (OrderBestBidAskView) orderView.findViewById(R.id.order_best_bid_ask_layout);
        // The best bid/ask adapter is rebuilt on every call. Tapping a bid or ask price is routed
        // to the matching handler.
        bidAskView.setAdapter(new OrderBidAskAdapter( activity, stk ));
        bidAskView.getAdapter().setOnPriceClickListener(new OrderBidAskAdapter.OnPriceClickListener() {
            @Override
            public void onItemClick(View itemView, int priceCount, OrderBidAskAdapter.BestFiveItem currentItem, BidAskAdapter.Type type) {
                if( type == BidAskAdapter.Type.Bid )
                    onBidPriceClick(itemView);
                else if( type == BidAskAdapter.Type.Ask )
                    onAskPriceClick(itemView);
            }
        });

        // This closes the progress dialog once the view has been fully populated.
        stopProgressDialog();
    }
    /**
     * PNUM entries are copied in order to P0–P9. Entries past the tenth are ignored, and a null
     * PNUM leaves tradeinfo unchanged.
     */
    private void SetP0_P9( TradeInfo tadeinfo ) {
        if( PNUM == null )
            return;

        for( int i=0;i<PNUM.length;i++ ){
            switch( i ) {
                case 0: tadeinfo.setP0( PNUM[i] ); break;
                case 1: tadeinfo.setP1( PNUM[i] ); break;
                case 2: tadeinfo.setP2( PNUM[i] ); break;
                case 3: tadeinfo.setP3( PNUM[i] ); break;
                case 4: tadeinfo.setP4( PNUM[i] ); break;
                case 5: tadeinfo.setP5( PNUM[i] ); break;
                case 6: tadeinfo.setP6( PNUM[i] ); break;
                case 7: tadeinfo.setP7( PNUM[i] ); break;
                case 8: tadeinfo.setP8( PNUM[i] ); break;
                case 9: tadeinfo.setP9( PNUM[i] ); break;
            }
        }
    }
}
