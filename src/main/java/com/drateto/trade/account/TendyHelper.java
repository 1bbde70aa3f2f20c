/*
 * Builds the title, prompt text and web address for one of several stock-insight views, then shows
 * them through a confirmation dialog. setInfo stores the context, mode and stock id, reads the
 * charge-prompt flag, and immediately runs setupmode, which fills headerstr, msg and url for that
 * mode; so setInfo must run before Info_Alert. Info_Alert shows one of two dialogs. When charging
 * applies it is a close-only notice. Otherwise its confirm button calls showUrl, which hands a
 * ShowWebView event with the title and address to the hosting context through IFunction.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drateto.loginflow.TeleCharge;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.utility.TPUtil;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.utility.DialogUtility;

public class TendyHelper {
    /**
     * Mode values passed to setInfo; setupmode compares mode against each of them, and any other
     * value leaves the address empty.
     */
    public static final int financelist_mode =0;  //自選神探
    public static final int stock_mode    =1;
    public static final int blisk_mode	=2;
    public static final int prs_mode    =3; //鑫豐精選
    public static final int icc_mode    =4;

    private int mode=financelist_mode;
    private String stockid="";

    private String headerstr="";
    private String msg="";
    private String url="";
    private String url1="";
    private Context context;
    private boolean isCharge=false;

    /**
     * Its margin field is passed to TPUtil.getPhoneDateTime when getkey reads the current date.
     */
    AccountVariable accountVariable=new AccountVariable();
    /**
     * Set by setInfo from the context; it stays null when the context does not implement
     * IFunction, and showUrl then does nothing.
     */
    protected IFunction functionCallback = null;

    // MD5 of the phone date (yyyyMMdd) followed by the prefixed stock id
    private String getkey(String id){
        String mydatetime=TPUtil.getPhoneDateTime(accountVariable.margin);
        // Keeps the first eight characters, the date part, so the key changes only with the day
        // and the stock id; a shorter string would throw StringIndexOutOfBoundsException.
        mydatetime=mydatetime.substring(0,8);
        String str="ibts_iphone_"+id;
        str=mydatetime+str;
        MD5 md5 = new MD5();
        String md5value=md5.getMD5ofStr(str);
        return md5value;
    }

    /**
     * Rebuilds headerstr, msg and url from mode and stockid; in this class it is called only from
     * setInfo, after both are stored.
     */
    private void setupmode(){
        UserGroup group = UserGroup.getInstance();
        StringBuffer buf1 =new StringBuffer();
        // First user in the group; its ID fills the uid parameter in stock_mode and blisk_mode.
        UserInfo userInfo=group.getUser(0);



        if (mode==financelist_mode){
            headerstr="自選神探";
            msg=ACCInfo.getInstance().getMessage("INFO_FINANCELIST_MSG");
            buf1.append(" http://web.partner.example/service/index.php?uid=");
            buf1.append("&sids=");
            buf1.append(stockid);
            // The first three modes all append the same tendykey, the MD5 from getkey over the
            // same stock id.
            String tendykey =getkey(stockid);
            buf1.append("&ap=ibts&tendykey=");
            buf1.append(tendykey);
            buf1.append("&n=s");
        }
        else if (mode==stock_mode){
            headerstr="個股神探";
            msg=ACCInfo.getInstance().getMessage("INFO_STOCK_MSG");

            buf1.append("http://web.partner.example/service/index.php?uid=");
            buf1.append(userInfo.getID());
            buf1.append("&sids=");
            buf1.append(stockid);
            String tendykey =getkey(stockid);
            buf1.append("&ap=ibts&tendykey=");
            buf1.append(tendykey);
        }else if (mode==blisk_mode){
            headerstr="庫存神探";
            msg=ACCInfo.getInstance().getMessage("INFO_BLISK_MSG");

            buf1.append("http://web.partner.example/service/index.php?uid=");
            buf1.append(userInfo.getID());
            buf1.append("&sids=");
            buf1.append(stockid);
            String tendykey =getkey(stockid);
            buf1.append("&ap=ibts&tendykey=");
            buf1.append(tendykey);
        }
        else if (mode==prs_mode){
            headerstr="鑫豐精選";
            msg=ACCInfo.getInstance().getMessage("INFO_PRS_MSG");
            // With url1 empty, the stock id is appended straight after the INFO_PRS_URL message
            // text; otherwise it follows url1 plus a literal sids=.
            if (this.url1.equals("")){
                buf1.append(ACCInfo.getInstance().getMessage("INFO_PRS_URL"));
                buf1.append(stockid);
                buf1.append("&ap=prostock_detail&account=" );
                // The account parameter is the selected user detail's BID and AC joined by a
                // hyphen, for example BID 1234 and AC 5678 give 1234-5678.
                buf1.append(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID()+"-"+group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());
            }else{
                buf1.append(this.url1);
                buf1.append("sids=");
                buf1.append(stockid);
                buf1.append("&ap=prostock_detail&account=" );
                buf1.append(group.getMapUserInfo().getSelectSCUserDetailInfo().getBID()+"-"+group.getMapUserInfo().getSelectSCUserDetailInfo().getAC());

            }

        }
        else if (mode==icc_mode){
            headerstr="績效統計";
            msg=ACCInfo.getInstance().getMessage("INFO_PRS_MSG");
            buf1.append("http://10.99.0.4/pdaweb/ICC/RPT_ICC.asp");
        }
        // Checked after the mode branches so that the charge message replaces whichever mode
        // message was set above.
        if (isCharge){
            msg=ACCInfo.getInstance().getMessage("INFO_CHARGE_MSG");
        }

        // For an unrecognised mode buf1 is still empty, so url becomes an empty string.
        this.url=buf1.toString();
    }
    /**
     * Packs the title and address into a Config bundle, with webviewonlyrul set to true, and
     * dispatches it as an EventManager ShowWebView function event.
     */
    private void showUrl(){
        Bundle functionInfo = new Bundle();
        Bundle configInfo = new Bundle();
        configInfo.putString("webviewtitle",headerstr);
        configInfo.putString("webviewrul",url);
        configInfo.putBoolean("webviewonlyrul",true);
        functionInfo.putString("FunctionType","EventManager");
        functionInfo.putString("FunctionEvent","ShowWebView");
        functionInfo.putBundle("Config",configInfo);
        if (functionCallback != null) {
            functionCallback.doFunctionEvent(functionInfo);
        }
    }
    /**
     * With isCharge the dialog can only be closed, so the web view is never opened. Otherwise the
     * confirm button opens it via showUrl and the other button dismisses the dialog.
     */
    public void Info_Alert(){
        // title and message are used only by the two-button dialog in the else branch.
        Bundle parms=new Bundle();
        parms.putString("title",this.headerstr);
        parms.putString("message",msg);
        if (isCharge){
            DialogUtility.showOneButtonAlertDialog(context, android.R.drawable.ic_dialog_alert, "提示訊息", msg, ACCInfo.getInstance().getMessage("CLOSE"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false).show();
        }else {
            DialogUtility.showNormalAlertDialog(context, parms,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showUrl();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }




    }

    public void setInfo(Context context,int mode,String stockid){//mode:個股 /自選  stockid:股票代碼
        this.context=context;
        this.mode=mode;
        this.stockid=stockid;
        // Read before setupmode because it decides whether msg is replaced by the charge message.
        isCharge=TeleCharge.isPromptCharge();
        // A context that is not an IFunction leaves the callback null instead of failing; a null
        // context casts to null without an exception.
        try {
            functionCallback = (IFunction)context;
        }catch (ClassCastException e){
            functionCallback = null;
        }
        setupmode();
    }
}
