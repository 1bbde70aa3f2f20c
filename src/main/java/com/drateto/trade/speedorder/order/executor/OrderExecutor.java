/*
 * Runs one order through a fixed sequence whose steps subclasses supply. execute first guards
 * against a repeat order, runs an optional validator and checks CA readiness. It then builds the
 * TradeInfo, checks its signature, and either sends it at once or hands it to a confirmation view.
 * A Handler bound to the main looper lets subclasses post alert or toast messages from any thread.
 */
package com.drateto.trade.speedorder.order.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.drateto.securities.model.IOrderExecutor;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.classic.DialogHelper;

public abstract class OrderExecutor implements IOrderExecutor {

    protected OrderHandlerParams handlerParams;

    private Context mContext;

    /**
     * True by default. When false, execute skips the in-progress check and setOrderProcess no
     * longer changes orderProcess.
     */
    private boolean mCheckDoubleOrder;

    protected boolean orderProcess;

    public boolean showAlertMessage;

    protected Handler handler;

    /**
     * When null, execute skips validation.
     */
    private OrderValidator mValidator;



    public OrderExecutor(Context context, OrderHandlerParams handlerParams) {
        mContext = context;
        mCheckDoubleOrder = true;
        orderProcess = false;
        this.handlerParams = handlerParams;
        // what 1 shows an alert dialog, what 2 shows a toast
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        DialogHelper.showAlertDialog(mContext, (String) msg.obj);
                        break;
                    case 2:
                        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Null by default, which makes execute send the order directly. A subclass that returns a view
     * routes the order through showAlertMessage and startOrder instead.
     */
    public View getConfirmView(){
        return null;
    }

    @Override
    public boolean execute() {
        boolean result = true;
        // Returns false while an earlier order is marked in progress, so a second tap cannot send
        // a duplicate. execute only reads this flag and never sets it.
        if (mCheckDoubleOrder && isOrderProcess()) {
            return false;
        }

        if (mValidator != null) {
            result = mValidator.validate();
            if (!result) {
                return result;
            }
        }

        result = checkCA();
        if (!result) {
            return result;
        }

        TradeInfo tradeInfo = obtainAndSetupTradInfo();

        result = checkCASign(tradeInfo);
        // A failed signature check returns false without sending; any message is left to the
        // subclass.
        if (result) {
            View confirmView = getConfirmView();
            if (confirmView == null) {
                sendOrderCommand(tradeInfo);
            } else {
                showAlertMessage = showAlertMessage(confirmView);
                startOrder(confirmView, tradeInfo);
            }
        }
        return result;
    }

    public boolean isOrderProcess() {
        return orderProcess;
    }

    public void setCheckDoubleOrder(boolean b) {
        mCheckDoubleOrder = b;
    }


    public void setOrderProcess(boolean process) {
        if(mCheckDoubleOrder){
            this.orderProcess = process;
        }
    }

    public abstract boolean checkCA();

    public abstract boolean checkCASign(TradeInfo tradeInfo);

    public abstract TradeInfo obtainAndSetupTradInfo();

    public abstract boolean showAlertMessage(View confirmView);

    public abstract void startOrder(View vM,TradeInfo tradeInfo);

    public abstract void sendOrderCommand(TradeInfo tradeInfo);


    public interface OrderValidator {
        boolean validate();
    }
}
