/*
 * Stop-order screen variant with its own layout; it checks and submits an order and sets up a
 * best-five quote view. onOrderConfirm runs its checks in order: account detail, CA certificate,
 * input fields, buy/sell side, then volume limits. It then either shows a confirmation dialog or
 * goes straight to the send step. orderPending lets only one confirmation run at a time and is set
 * back to true on each early return, while confirming stops a second send from starting. The
 * direct path and the dialog's OK button reach SendOrder the same way: directly, after
 * TPPWD_Dialog, after CAPWD_Dialog, or with a value read from storage.
 */
package com.drateto.trade.order;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

public class FoTradeStopV4 extends FoTradeStopV2 implements ICallback, FoTradeStopMonthAdapter.OnBSModeSelectedListener
{
    private static final String TAG = "fo_trade_stop";

    /**
     * Overrides the view factory to inflate the v4 layout without attaching it to the container.
     */
    @Override
    protected View createOrderView(LayoutInflater inflater , ViewGroup container)
    {
        return inflater.inflate(R.layout.fo_order_stop_v4 , container , false);
    }

    @Override protected void onOrderConfirm()
    {
        // Re-entry guard: a call made while a confirmation is already in progress returns at once.
        if( ! orderPending)
            return;

        orderPending = false;

        // The selected account comes from userGroup's map user and is kept in the userInfo field
        // for the later steps.
        userInfo = getSelectedUser();

        // Without account detail none of the later checks can run, so the order stops here with an
        // alert.
        if( userInfo.getSelectFCUserDetailInfo() == null )
        {
            showAlert( ACCInfo.getMessage( "CAN_NOT_GET_ACCOUNTS" ) );
            orderPending = true;
            return;
        }
// 需要CA但找不到憑證
        if(userInfo.getSelectFCUserDetailInfo().isNeedCA()&&! CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID()))
        {
            // The account needs CA but no certificate serial was found for this product and user.
            // If the first entry of the REDIRECT_CAAPPLY finance item is "Y", a CA status check
            // starts with an SN of "G:" plus the product ID and CommonInfo's simple SN; otherwise
            // the download-CA dialog is shown.
            String needApplyCA = null;
            if( tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY") )
                needApplyCA = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];

            if( needApplyCA != null && needApplyCA.equals("Y") )
            {
                final TPLoginInfo tpLoginInfo = new TPLoginInfo();
                tpLoginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();

                tpLoginInfo.TimeMargin = CommonUtility.getMargin();
                tpLoginInfo.PhoneModel = PhoneInfo.model;
                tpLoginInfo.PhoneIMEI = PhoneInfo.imei;

                new TPLoginCallback( tpLibAdapter.TLHelper , tpLoginInfo , tpLibAdapter.fingerTouchHelper).checkCAStatus();
            }
            else
                showDownloadCADialog();

            // The order is not sent on either branch; the guard is reopened so the user can
            // confirm again later.
            orderPending = true;
            return;
        }

        /**
         * 检查输入资料
         */
        final StringBuffer sb = checkOrderInput(orderView);
        // checkOrderInput returns the collected error text; any text at all blocks the order and
        // is shown as it is.
        if(sb.length()>0){
            orderPending = true;
            showAlert(sb.toString());
            return;
        }

        // The trade info is built only after the input checks pass; CERT64 (when the parameters
        // require it) and OU are then added from stored account data.
        tradeInfo = buildTradeInfo(orderView);

        // 補上憑證資料
        if(tpParameters.isCERT64())
        {
            tradeInfo.setCERT64( AccountUtility.getCERT64( activity , userInfo ) );
        }

        // 補上OU資料
        tradeInfo.setOU( FS_DB_Utility.getFSOU( activity , accInfo.getTPProdID() , userInfo.getID() ) );

        // An empty or blank side blocks the order.
        if(tradeInfo.getBS().trim().equals(""))
        {
            orderPending = true;
            showAlert("請選擇買賣別!!");
            return;
        }

        // A missing STPRICE checks the volume against the FO_F_ limit messages, and any other
        // value against the FO_O_ ones. CheckFOLimit swaps in the OTHER limit for stock IDs
        // matched from the OTHERID message. Example: a volume of "15" against a limit of 10 stops
        // here with the out-of-range alert naming 10.
        if(tradeInfo.getSTPRICE()==null||tradeInfo.getSTPRICE().equals(""))
        {
            // Integer.parseInt throws NumberFormatException if the trimmed volume or a limit
            // message is not a whole number.
            int SysOrderNum = Integer.parseInt(tradeInfo.getVol().trim());
            int SysOrderLimit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
            int SysOrderLimitOther = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));
            if(CheckFOLimit(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockID()))
            {
                SysOrderLimit = SysOrderLimitOther;
            }


            // A volume equal to the limit is allowed; only a larger one is refused.
            if(SysOrderNum>SysOrderLimit)
            {
                orderPending = true;
                showAlert(accInfo.getMessage("FO_F_OUT_OF_RANGE","\n",String.valueOf(SysOrderLimit)));
                return;
            }
        }else{
            int SysOrderNum = Integer.parseInt(tradeInfo.getVol().trim());
            int SysOrderLimit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
            int SysOrderLimitOther = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
            if(CheckFOLimit(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID()))
            {
                SysOrderLimit = SysOrderLimitOther;
            }

            if(SysOrderNum>SysOrderLimit)
            {
                orderPending = true;
                showAlert(accInfo.getMessage("FO_O_OUT_OF_RANGE","\n",String.valueOf(SysOrderLimit)));
                return;
            }
        }

        // The confirmation content is built from tradeInfo even when no dialog will show it.
        headerView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
        fillConfirmView(headerView,tradeInfo);

        // With order setup enabled, only the first load shows the confirmation dialog, and later
        // orders go straight to the send step; without it, the dialog always shows.
        if(orderSetupEnabled)
        {
            if(firstLoad)
            {
                ComfirmDialog(headerView);
            }
            else
            {
                // confirming is set before any prompt or send, so a second send cannot start while
                // one is under way.
                if(!confirming)
                {
                    confirming=true;
                    // When TPWD is 1 and nothing is stored under this user's HideTradeDialog key,
                    // TPPWD_Dialog is shown; otherwise the bytes stored under the TWPD key are
                    // read into tradeInfo and the order is sent.
                    if(TPParameters.getInstance().getTPWD() == 1)
                    {
                        final String key = TPUtil.getSQLiteKey( "HideTradeDialog" , userGroup.getMapUserInfo().getID() );
                        final byte[] data = DB_Utility.getPreference( activity , key );
                        if(data==null)
                        {
                            TPPWD_Dialog();
                        }
                        else
                        {
                            final String key2 = TPUtil.getSQLiteKey( "TWPD" , userGroup.getMapUserInfo().getID() );
                            final byte[] dataTW = DB_Utility.getPreference( activity , key2 );
                            tradeInfo.setTPpwd(IOUtility.readString(dataTW));
                            SendOrder();
                        }
                    }
                    else if(TPParameters.getInstance().getCAPWD() == 0)
                    {
                        // When TPWD is not 1, a CAPWD of 0 sends directly and any other value
                        // opens CAPWD_Dialog.
                        SendOrder();
                    }
                    else
                    {
                        CAPWD_Dialog();
                    }
                }
            }
        }
        else
        {
            ComfirmDialog(headerView);
        }
    }

    /**
     * Modal confirmation dialog: OK runs the same send step as the direct path, while Cancel and
     * the back key call clearflag.
     */
    private void ComfirmDialog(View DialogView)
    {
        caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog( activity )
                .setView( DialogView )
                .setTitle( "委託確認" )
                .setCancelable( false )
                .setPositiveButton( ACCInfo.getMessage("OK") , new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The guard is reopened on OK, before the send step.
                        orderPending = true;

                        // A second tap inside TradeUtility's fast-double-click window is dropped
                        // after clearflag runs.
                        if(TradeUtility.getInstance().isFastDoubleClick())
                        {
                            clearflag();
                            return;
                        }


                        if(!confirming)
                        {
                            confirming = true;
                            // Same choice as the direct path: TPWD 1 uses the stored value or
                            // TPPWD_Dialog, otherwise a nonzero CAPWD opens CAPWD_Dialog,
                            // otherwise the order is sent.
                            if(tpParameters.getTPWD() == 1)
                            {
                                final String key = TPUtil.getSQLiteKey( "HideTradeDialog" ,  userGroup.getMapUserInfo().getID() );
                                final byte[] data = DB_Utility.getPreference( activity , key );
                                if(data == null)
                                {
                                    TPPWD_Dialog();
                                }
                                else
                                {
                                    final String keyTW = TPUtil.getSQLiteKey( "TWPD" , userGroup.getMapUserInfo().getID() );
                                    final byte[] dataTW = DB_Utility.getPreference( activity , keyTW );
                                    tradeInfo.setTPpwd( IOUtility.readString( dataTW ));
                                    SendOrder();
                                }
                            }
                            else if(tpParameters.getCAPWD() != 0)
                            {
                                CAPWD_Dialog();
                            }
                            else
                            {
                                SendOrder();
                            }
                        }
                    }
                } )
                .setNegativeButton( messageProperties.getProperty( "CANCEL" , "" ) , new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        clearflag();
                    }
                } )
                .setOnKeyListener( new DialogInterface.OnKeyListener()
                {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // onKey fires for both the down and up events, so clearflag can run twice
                        // for one back press; returning false leaves the event to the dialog's
                        // normal handling.
                        if(keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            clearflag();
                        }
                        return false;
                    }
                } )
                .create();

        caDialog.show();
    }

    /**
     * The same user whose ID the TPWD key lookups read.
     */
    private UserInfo getSelectedUser()
    {
        return userGroup.getMapUserInfo();
    }

    /**
     * Looks up the best-five view in orderView, so it needs the order view to be created first.
     */
    @Override
    public void setBest5View()
    {
        bestFiveView = (BestFiveOrderView) orderView.findViewById( R.id.BestFive );
        bestFiveView.setIsOrderPage( true );
        // stopMode 3 hides bestQuote and returns before any styling or click wiring.
        if(stopMode == 3)
        {
            ((View) bestQuote).setVisibility(View.GONE);
            return;
        }

        // Text sizes and top height scale with screen width through UICalculator, using 20, 18 and
        // 20 as the base values.
        bestFiveView.setStageMode( 2 );
        bestFiveView.setVirtual( false );
        bestFiveView.setVisibility( View.VISIBLE );
        bestFiveView.setTextSize( UICalculator.getRatioWidth( activity , 20 ) );
        bestFiveView.setTopTextSize( UICalculator.getRatioWidth( activity , 18 ) );
        bestFiveView.setTopHeight( UICalculator.getRatioWidth( activity , 20 ) );
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick( new BestFiveOrderView.OnBuySellClick()
        {
            @Override
            public void clickBuy(STKItem info , int index , String price)
            {
                // A tapped quote price fills priceInput only when stopMode is 0 or 2 and priceMode
                // is 0, and never when the price is empty or "--".
                if( (stopMode == 0 || stopMode == 2) && priceMode == 0 && ! TextUtils.isEmpty( price ) && ! price.equals( "--" ) )
                {
                    priceInput.setText( price );
                }
            }

            @Override
            public void clickSell(STKItem info , int index , String price)
            {
                // The sell tap follows exactly the same rule as the buy tap.
                if( (stopMode == 0 || stopMode == 2) && priceMode == 0 && ! TextUtils.isEmpty( price ) && ! price.equals( "--" ) )
                {
                    priceInput.setText( price );
                }
            }
        } );
    }

}
