package com.drateto.trade.classic.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Order-entry fragment for futures and options that fills the order form from a message describing
 * the chosen contract, and listens for price taps from the bid/ask list.
 */
public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {

    private EditText FO_ED_PRICE;
    private Spinner FO_KIND;
    private ScrollView SV_FO;
    private ACCInfo accInfo;
    private String[] data;
    private String[] fo_f_list, fo_o_list;
    private STKItem[] stk;
    private TradeUtility tu;
    private int MODE = 0;
    private View SubFOView = null;
    private Bundle TransData = new Bundle();
    private Queue<Integer> pick_M1 = new LinkedList<>();
    private boolean cancelflag = true;
    private int selitem=0,selitem2=0;
    private OrderBoxV2 oss = null;
    private boolean isOSS = false;

    private Handler stk_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (msg.getData() != null) {
                if (msg.getData().getString("STK") != null) {     // tele多找回STK

                    // Once a stock lookup has been requested, this flag is cleared for the rest of
                    // the screen's life.
                    cancelflag = false;
                    String stkFull = FunctionTelegram.getInstance().getSTKFull(msg.getData().getString("STK"));
                    // The stock detail fetch runs on its own thread, but this handler blocks on
                    // that thread's monitor until it is notified. The fields below, like stk, are
                    // read only after that wait returns.
                    Thread thread = new GetSTKFullAsync(stkFull, FOOrder.this);
                    // The lock is taken before start(), so a notify sent by the worker cannot
                    // arrive before wait() begins listening. Without the lock, wait() would throw
                    // IllegalMonitorStateException.
                    synchronized (thread) {

                        try {
                            thread.start();
                            // An interrupt or other exception is only printed, and execution falls
                            // through to the null check on stk below.
                            thread.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // If the fetch left stk unset, the form is not filled at all. Later branches
                    // dereference stk[0] for the "FF", "WW" and "NN" dates and for the decimal
                    // count.
                    if (stk == null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        "無法取得商品詳細資料。",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        // Returning here also skips TransData.clear(), so the previous transfer
                        // data stays in place.
                        return;
                    }
                }

                // The length of TARGET selects the layout: 2 is a single future, 3 is a future
                // combination, 4 is a single option, and 8 is an option combination. Any other
                // length changes nothing except clearing TransData.
                if(msg.getData().getStringArray("TARGET") != null){

                    String[] TRANSdata = msg.getData().getStringArray("TARGET");

                    // TRANSdata[1] carries the contract month, or one of the placeholders "FF",
                    // "WW" or "NN".
                    if(TRANSdata.length == 2){      //  期貨單商品
                        if(data != null){
                            // data[6] holds the side of the first leg. A value other than "B", "S"
                            // or "" leaves the label and background as they were.
                            if(data[6].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else if(data[6].equals("S")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Only the sell colour depends on the product ID. The buy and
                                // neutral colours are the same for every product.
                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }else if(data[6].equals("")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("--", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xffffffff);
                            }

                            // yyyymm
                            for(int i=0;i<fo_f_list.length;i++) {   //取得 yyyymm 點亮button
                                if(TRANSdata[1].equals(fo_f_list[i])) {
                                    if(fo_f_list[i].indexOf("/")==-1) {
                                        pick_M1.offer(i);
                                        // Only the first matching single month is queued, so
                                        // duplicate entries in fo_f_list do not queue the same
                                        // button twice.
                                        break;
                                    }
                                }
                            }

                            // With no break, the last matching index wins here, unlike the
                            // first-match rule for pick_M1 above.
                            if(accInfo.isFO_POPULAR()) {
                                for(int i=0;i<fo_f_list.length;i++) {   //取得 yyyymm 點選button
                                    if(TRANSdata[1].equals(fo_f_list[i])) {
                                        if(fo_f_list[i].indexOf("/")==-1) {
                                            selitem=i;
                                        }
                                    }
                                }
                            }
                            // yyyymm

                            if(TRANSdata[1].equalsIgnoreCase("FF") || TRANSdata[1].equalsIgnoreCase("WW") || TRANSdata[1].equalsIgnoreCase("NN")){
                                // The placeholder is replaced before it is displayed and stored as
                                // the hint. The hint, not the display text, carries the raw value.
                                TRANSdata[1] = stk[0].futureDV;
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.TransFutureShortDate(true, TRANSdata[1]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(TRANSdata[1]);

                            ///***>各商品回傳尾段值相異***///
                            Object[] keyvalue;
                            // This is a reverse lookup: it finds the key whose mapped value equals
                            // data[0]. If nothing matches, find stays "", and the spinner keeps
                            // its selection unless one of its items is literally "".
                            keyvalue = TPParameters.getInstance().getF1OTRADE().keySet().toArray();
                            String find="";
                            for(int i=0;i<keyvalue.length;i++){
                                // A key mapped to null would throw here, because equals() is
                                // called on the map value.
                                if(TPParameters.getInstance().getF1OTRADE().get(keyvalue[i].toString()).equals(data[0])){
                                    find = keyvalue[i].toString();
                                    break;
                                }
                            }
                            // Spinner items are compared by their toString() text, so the item
                            // labels must match the F1OTRADE keys exactly.
                            for(int i=0; i<FO_KIND.getCount();i++){
                                if(FO_KIND.getItemAtPosition(i).toString().equals(find)){
                                    FO_KIND.setSelection(i);
                                    break;
                                }
                            }
                            ///***>各商品回傳尾段值相異***///

                            String defVolume = data[10];
                            FragmentManager fragMgr = getFragmentManager();
                            // The top back-stack entry is examined only when there are at least
                            // two entries. With fewer, the volume from data[10] is kept.
                            if (fragMgr.getBackStackEntryCount() >= 2) {
                                // The name of the most recent back-stack entry decides whether the
                                // volume preference from the account settings applies.
                                String tag = fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getName();
                                if (!TextUtils.isEmpty(tag) && tag.equals("Accounts")
                                        && isOSS) {
                                    // The OrderBoxV2 volume is used only when isOSS is set and the
                                    // screen was reached from "Accounts". In that case oss must
                                    // already be non-null.
                                    defVolume = oss.getFutureDefaultVol();
                                }
                            }
                            ((EditText)SubFOView.findViewById(R.id.ET_FO_VOL)).setText(defVolume);
                        }else{
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SV_FO.setBackgroundColor(0xfffee2e3);

                            // The same placeholder substitution is applied when no data is
                            // supplied. stk must still be loaded for this to work.
                            if(TRANSdata[1].equalsIgnoreCase("FF") || TRANSdata[1].equalsIgnoreCase("WW") || TRANSdata[1].equalsIgnoreCase("NN")){
                                TRANSdata[1] = stk[0].futureDV;
                            }
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.TransFutureShortDate(true, TRANSdata[1]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(TRANSdata[1]);
                        }
                    }else if(TRANSdata.length == 3){       // 複式單商品

                        if(data != null){
                            if(data[6].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else if(data[6].equals("S")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else if(data[6].equals("")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("--", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xffffffff);
                            }

                            // data[7] holds the side of the second leg. Its colour is applied
                            // after leg 1, so in a combination order the background always shows
                            // leg 2's side.
                            if(data[7].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else if(data[7].equals("S")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }else if(data[7].equals("")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("--", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xffffffff);
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.TransFutureShortDate(true, TRANSdata[1]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(TRANSdata[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setText(tu.TransFutureShortDate(true, TRANSdata[2]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setHint(TRANSdata[2]);

                            if(accInfo.isFO_POPULAR()) {

                                // The last five characters hold the two months of the combination.
                                // For example, "...08/09" gives "08/09", which splits into "08"
                                // and "09".
                                String yymm=data[1].substring(data[1].length()-5,data[1].length());
                                // In MODE 1, names longer than 10 characters are parsed by
                                // stripping "MTX" instead. The result must still contain a "/", or
                                // the [1] index below throws.
                                if(MODE==1 && data[1].length()>10)
                                    yymm = data[1].replace("MTX", "");
                                String month1=yymm.split("/")[0];
                                String month2=yymm.split("/")[1];
                                for(int i=0;i<fo_f_list.length;i++) {
                                    if(month1.equals(fo_f_list[i])) {
                                        if(fo_f_list[i].indexOf("/")==-1)
                                            selitem=i;
                                    }
                                    // The second month uses contains() and not equals(), and the
                                    // stored index is one less than the match, following the
                                    // combination layout of fo_f_list.
                                    if(month2.contains(fo_f_list[i])) {
                                        if(fo_f_list[i].indexOf("/")==-1)
                                            selitem2=i-1;
                                    }
                                }
                            }

                            ///***>各商品回傳尾段值相異***///
                            Object[] keyvalue;
                            // Future combinations resolve their kind through the F2OTRADE map.
                            // Single futures use F1OTRADE.
                            keyvalue = TPParameters.getInstance().getF2OTRADE().keySet().toArray();
                            String find="";
                            for(int i=0;i<keyvalue.length;i++){
                                if(TPParameters.getInstance().getF2OTRADE().get(keyvalue[i].toString()).equals(data[0])){
                                    find = keyvalue[i].toString();
                                    break;
                                }
                            }
                            for(int i=0; i<FO_KIND.getCount();i++){
                                if(FO_KIND.getItemAtPosition(i).toString().equals(find)){
                                    FO_KIND.setSelection(i);
                                    break;
                                }
                            }
                            ///***>各商品回傳尾段值相異***///

                            String defVolume = data[10];
                            FragmentManager fragMgr = getFragmentManager();
                            // This applies the same back-stack rule for the default volume as the
                            // single-future branch.
                            if (fragMgr.getBackStackEntryCount() >= 2) {
                                String tag = fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getName();
                                if (!TextUtils.isEmpty(tag) && tag.equals("Accounts")
                                        && isOSS) {
                                    defVolume = oss.getFutureDefaultVol();
                                }
                            }
                            ((EditText)SubFOView.findViewById(R.id.ET_FO_VOL)).setText(defVolume);

                        }else{
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("賣", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.TransFutureShortDate(true, TRANSdata[1]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(TRANSdata[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setText(tu.TransFutureShortDate(true, TRANSdata[2]));
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setHint(TRANSdata[2]);

                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            SV_FO.setBackgroundColor(0xfffee2e3);
                        }
                    }else if(TRANSdata.length == 4){ //選擇權單商品
                        if(data != null){
                            if(data[6].equals("B")) {
                                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                                ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else if(data[6].equals("S")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }else if(data[6].equals("")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("--", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xffffffff);
                            }

                            //過濾yyyyMM
                            String[] yyyyMM = tu.revOptionDate(TRANSdata[2], TRANSdata[0]);

                            if(yyyyMM[0].equals("B")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.getFutureYear(TRANSdata[3]) + "/" + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(tu.getFutureYear(TRANSdata[3]) + yyyyMM[1]);

                            // When data[4] is empty, the raw price from TRANSdata[1] is shown
                            // after BigDecimal normalisation. This throws if the value is not
                            // numeric.
                            if (data[4].equals("")) {
                                ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(new BigDecimal(TRANSdata[1]).toString());
                            } else {
                                ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(data[4]);
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setHint(TRANSdata[1]);


                            if(accInfo.isFO_POPULAR()) {
                                if(fo_o_list!=null) {
                                    // The hint holds the year and month without a slash, which is
                                    // the format held in fo_o_list.
                                    String dt = ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).getHint().toString();
                                    boolean flag=false;
                                    for(int i=0;i<fo_o_list.length;i++) {
                                        // Once a weekly entry ("W") has appeared earlier in the
                                        // list, every later match is shifted back one index. A
                                        // match at index 0 is never shifted.
                                        if(fo_o_list[i].contains("W"))  {
                                            flag=true;
                                        }
                                        if(dt.equals(fo_o_list[i])) {
                                            if(flag && i>0)
                                                selitem=i-1;
                                            else
                                                selitem=i;
                                        }
                                    }
                                }
                            }
                            ///***>各商品回傳尾段值相異***///
                            Object[] keyvalue;
                            // Single options resolve their kind through the O1OTRADE map.
                            keyvalue = TPParameters.getInstance().getO1OTRADE().keySet().toArray();
                            String find="";
                            for(int i=0;i<keyvalue.length;i++){
                                if(TPParameters.getInstance().getO1OTRADE().get(keyvalue[i].toString()).equals(data[0])){
                                    find = keyvalue[i].toString();
                                    break;
                                }
                            }
                            for(int i=0; i<FO_KIND.getCount();i++){
                                if(FO_KIND.getItemAtPosition(i).toString().equals(find)){
                                    FO_KIND.setSelection(i);
                                    break;
                                }
                            }
                            ///***>各商品回傳尾段值相異***///

                            String defVolume = data[10];
                            FragmentManager fragMgr = getFragmentManager();
                            if (fragMgr.getBackStackEntryCount() >= 2) {
                                String tag = fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getName();
                                if (!TextUtils.isEmpty(tag) && tag.equals("Accounts")
                                    && isOSS) {
                                    // Option screens use the option default volume, not the future
                                    // one.
                                    defVolume = oss.getOptionDefaultVol();
                                }
                            }
                            ((EditText)SubFOView.findViewById(R.id.ET_FO_VOL)).setText(defVolume);

                        }else{
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SV_FO.setBackgroundColor(0xfffee2e3);

                            //過濾yyyyMM
                            String[] yyyyMM = tu.revOptionDate(TRANSdata[2], TRANSdata[0]);

                            if(yyyyMM[0].equals("B")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.getFutureYear(TRANSdata[3]) + "/" + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(tu.getFutureYear(TRANSdata[3]) + yyyyMM[1]);

                            // TRANSdata[1] here holds the price as plain digits, without a decimal
                            // point.
                            StringBuffer sb1price = new StringBuffer(TRANSdata[1]);
                            try {

                                // A decimal point is placed futureDV digits from the right. For
                                // example, "12345" with futureDV "2" becomes "123.45". If the
                                // parse or insert fails, the raw digits are shown unchanged.
                                sb1price.insert(sb1price.length() - Integer.parseInt(stk[0].futureDV), '.');

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(new BigDecimal(sb1price.toString()).toString());
                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setHint(TRANSdata[1]);
                        }

                    }else if(TRANSdata.length == 8){ //選擇權複式
                        // In this branch, any side other than "B" is treated as a sell. There is
                        // no neutral case as in the other layouts.
                        if(data != null){
                            if(data[6].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else{
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }

                            if(data[7].equals("B")){
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("買", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("B");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SV_FO.setBackgroundColor(0xfffee2e3);
                            }else{
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setText("賣", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).setHint("S");
                                ((TextView)SubFOView.findViewById(R.id.TV_BS2)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                if(accInfo.getTPProdID().equals("PLS"))
                                    SV_FO.setBackgroundColor(0xff6ad2ff);
                                else
                                    SV_FO.setBackgroundColor(0xffe3ffd2);
                            }

                            //過濾yyyyMM
                            String[] yyyyMM = tu.revOptionDate(TRANSdata[2], TRANSdata[0]);

                            // Call or Put comes from data[8] and data[9] here, not from the
                            // revOptionDate marker. yyyyMM is used only for the month.
                            if(data[8].equals("C")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            //過濾yyyyMM
                            String[] yyyyMM2 = tu.revOptionDate(TRANSdata[6], TRANSdata[4]);

                            if(data[9].equals("C")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP2)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }


                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.getFutureYear(TRANSdata[3]) + "/" + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(tu.getFutureYear(TRANSdata[3]) + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setText(tu.getFutureYear(TRANSdata[7]) + "/" + yyyyMM2[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE2)).setHint(tu.getFutureYear(TRANSdata[7]) + yyyyMM2[1]);

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(data[4]);
                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setHint(TRANSdata[1]);

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY2)).setText(data[5]);
                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY2)).setHint(TRANSdata[5]);

                            ///***>各商品回傳尾段值相異***///
                            Object[] keyvalue;
                            // Option combinations also use O1OTRADE, the same map as single
                            // options.
                            keyvalue = TPParameters.getInstance().getO1OTRADE().keySet().toArray();
                            String find="";
                            for(int i=0;i<keyvalue.length;i++){
                                if(TPParameters.getInstance().getO1OTRADE().get(keyvalue[i].toString()).equals(data[0])){
                                    find = keyvalue[i].toString();
                                    break;
                                }
                            }
                            for(int i=0; i<FO_KIND.getCount();i++){
                                if(FO_KIND.getItemAtPosition(i).toString().equals(find)){
                                    FO_KIND.setSelection(i);
                                    break;
                                }
                            }
                            ///***>各商品回傳尾段值相異***///

                            StringBuffer sb = new StringBuffer(" ");
                            // The price field is set to a single space rather than left empty, so
                            // any earlier price is cleared.
                            FO_ED_PRICE.setText(sb, TextView.BufferType.EDITABLE);
                            String defVolume = data[10];
                            FragmentManager fragMgr = getFragmentManager();
                            if (fragMgr.getBackStackEntryCount() >= 2) {
                                String tag = fragMgr.getBackStackEntryAt(fragMgr.getBackStackEntryCount() - 1).getName();
                                if (!TextUtils.isEmpty(tag) && tag.equals("Accounts")
                                        && isOSS) {
                                    defVolume = oss.getOptionDefaultVol();
                                }
                            }
                            ((EditText)SubFOView.findViewById(R.id.ET_FO_VOL)).setText(defVolume);

                        }else{
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setText("買", TextView.BufferType.EDITABLE);
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).setHint("B");
                            ((TextView)SubFOView.findViewById(R.id.TV_BS1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SV_FO.setBackgroundColor(0xfffee2e3);

                            //過濾yyyyMM
                            String[] yyyyMM = tu.revOptionDate(TRANSdata[2], TRANSdata[0]);

                            if(yyyyMM[0].equals("B")){ //Call

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Call", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("C");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{ //Put
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setText("Put", TextView.BufferType.EDITABLE);
                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).setHint("P");

                                ((TextView)SubFOView.findViewById(R.id.TV_CP1)).getEditableText().setSpan(new ForegroundColorSpan(0xff00aa00), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setText(tu.getFutureYear(TRANSdata[3]) + "/" + yyyyMM[1]);
                            ((TextView)SubFOView.findViewById(R.id.TV_DATE1)).setHint(tu.getFutureYear(TRANSdata[3]) + yyyyMM[1]);

                            StringBuffer sb1price = new StringBuffer(TRANSdata[1]);
                            try {

                                // This applies the same decimal insertion as the single-option
                                // branch. Indexes 4 to 7 of TRANSdata are not used in this case.
                                sb1price.insert(sb1price.length() - Integer.parseInt(stk[0].futureDV), '.');

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setText(new BigDecimal(sb1price.toString()).toString());
                            ((TextView)SubFOView.findViewById(R.id.TV_MONEY1)).setHint(TRANSdata[1]);
                        }
                    }
                    // The transfer bundle is cleared after every TARGET message has been handled,
                    // whatever its length.
                    TransData.clear();
                }
            }
        }
    };
}
