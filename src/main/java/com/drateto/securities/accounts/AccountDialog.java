/*
 * Builds and runs account query dialogs. Given a command code and a command template, it either
 * sends the command at once, reuses a stored selection, or shows an AlertDialog where the user
 * picks an account, market, stock code, date range or currency. The choices are gathered into a
 * parameter map. processCommand substitutes that map, together with user, device and certificate
 * values, into placeholders delimited by the character with code 2. subStart then hands the
 * finished command to the AccountDialogListener. There are two layout families: the older one
 * built by getQueryLayout and read back by collectQueryParams, and the filter layout built by
 * AccountUtility and read back by ConfrimOKAction through its content-description codes. Date
 * strings, mSelect, the selected-user mapping in UserGroup and several static fields carry state
 * between calls, so setupQueryDialogInfo must run before a dialog is built.
 */
package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.R;
import com.drateto.securities.model.IAccountDialog;
import com.drateto.securities.model.IAccountDialogListener;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Device;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AccountDialog implements IAccountDialogListener {
    /**
     * Substituted in ConfrimOKAction when an empty stock-code field only shows its placeholder
     * hint, so the hint text is not sent as a value.
     */
    private   final String          EMPTY_VALUE ="";  
    /**
     * Public view IDs for the older layout. QUERY_DIALOG_SPINNER shares the value 2 with
     * spinnerDateId, so the market spinner that getQueryLayout adds for kinds 13, 14, 17 and 18 is
     * the one collectQueryParams reads through spinnerDateId. Likewise
     * QUERY_DIALOG_PRODUCT_CODE_SPINNER equals scEditId.
     */
    public static final int QUERY_DIALOG_ACCOUNT_SPINNER         = 0;
    public static final int QUERY_DIALOG_PRODUCT_CODE_SPINNER    = 1;
    public static final int QUERY_DIALOG_SPINNER                 = 2;
    public static final int QUERY_DAILOG_START_DATE              = 3;
    public static final int QUERY_DIALOG_END_DATE              = 4;
    
    private static final int spinnerScId                 = 0;
    /**
     * scEditId marks the stock-code EditText, and spinnerDateId marks the date-type spinner (or
     * the currency spinner for kind 8). startDateViewId and EndDateViewId mark the inflated start
     * and end date rows that listenr_spindate shows and hides.
     */
    private static final int scEditId                    = 1;
    private static final int spinnerDateId               = 2;
    private static final int startDateViewId             = 3;
    private static final int EndDateViewId               = 4;
    /**
     * Shared by all instances. -1 means no market has been remembered. Written only through
     * setGOMarketIndex, which also keeps GO_MARKET_DEFAULT_CODE in step, and read when the market
     * spinner is preselected.
     */
    public  static       int GO_MARKET_INDEX             = -1;
    public  static       String  GO_MARKET_DEFAULT_CODE  = "";
    /**
     * Reset to false at the start of every ConfrimOKAction and set to true only when an "all" (全部)
     * account choice expands to at least one BID_AC pair.
     */
    public  static       boolean isAllAccounts           = false;
    /**
     * Substituted for the PARAM placeholder in processCommand. Because it is static, a value
     * passed to one executeQuery call stays in effect for later calls until a non-empty value
     * replaces it.
     */
    public  static       String FBSurlcallappPARAM;

    /**
     * Date strings in year-month-day digit form produced by updateDisplay or setSavedDate. An
     * empty string means no date. collectQueryParams copies them into SDATE and EDATE and then
     * clears SDATESTR.
     */
    private   String          SDATESTR = "";
    private   String          EDATESTR = "";
    /**
     * The date most recently chosen or computed. mMonth is zero-based as in Calendar, so
     * updateDisplay adds one when formatting.
     */
    private   int             mYear;
    private   int             mMonth;
    private   int             mDay;
    /**
     * Labels of the date-type spinner, in adapter order, so that listenr_spindate can map a
     * selected position back to its label.
     */
    private   String[]        datalist = null;
    /**
     * Position last read from the spinner with ID spinnerDateId. processParameterCommand stores it
     * in ACCInfo.ACCOUNTS_SAVE_SELECT_OLD so the next dialog can preselect it.
     */
    private   int             mSelect = 0;
    /**
     * Root of the older layout. Kept as a field because the date listener and collectQueryParams
     * look up child views in it by ID after getQueryLayout returns.
     */
    private   LinearLayout    showDiaglog;
    
    private   TextView        mSDateDisplay;
    private   TextView        mEDateDisplay;
    
    private   final Activity  mActivity;
    private   CertificateUtility caUtility;
    private   AccountsObject  ACO;
    
    private   String          mCommand;
    private   String          mCommandCode;
    
    private   OnConfirmListener mConfirmListener;
    private   OnCancelListener mCancelListener;

    private   AccountDialogListener mAccountDialogListener;
    
    /**
     * Process-wide singletons that hold the product settings and the logged-in users and accounts.
     * mapUser calls on group decide which account the BID and AC placeholders resolve to.
     */
    private   ACCInfo         accInfo;
    private   UserGroup       group;
    
    private   Device          mDevice;
    private   boolean         mIsPhone;

    /**
     * Kind text taken from the command by AccountHelper. The part after the first dot selects the
     * parameter set (QTYPE, QDATA, CURR, QDATE) for that query.
     */
    private   String          queryKind;
    /**
     * True when the command template starts with "{". That choice selects the filter dialog
     * instead of the older layout, and "{kind}" instead of "[kind]" as the key under which
     * selections are stored.
     */
    private   boolean         isNewQuery;
   
    /**
     * Supplies the device and session values (sn, imei, os, margin and the HK/CN/US types) that
     * processCommand puts into VER, UCODE, OSVER, TIME, HKT, SST and UST, plus the search type
     * that ConfrimOKAction uses to pick a tab.
     */
    private   AccountVariable mVariable;
    
    private   DialogInterface.OnKeyListener mKeyListener;

    /**
     * resultString holds the last "tag:value@" string built by the filter dialog when a V2
     * callback is used. filterData holds semicolon-separated bracketed entries, each with
     * comma-separated fields, that describe that dialog.
     */
    private   String resultString;
    private   String filterData;

    /**
     * When true, createAndShowQueryDialog treats the query as SINGLE and sends it without asking
     * for an account.
     */
    private boolean             skipCheckAccounts;
    private ITPLoginHelper      tpLoginHelper;
    
    /**
     * An account given as BID followed by AC with no separator. While it is non-empty, the dialogs
     * are not shown: the matching account is mapped or preselected and the query is submitted at
     * once, then the field is cleared so the next call behaves normally.
     */
    private String      activeMessageAccount = "";

    /**
     * Receives the results of this class: the finished command, errors such as having no queryable
     * account, and each placeholder substitution done by processCommand.
     */
    public interface AccountDialogListener {
        /**
         * AccountDialog 送出指令時會呼叫。
         *
         * @param command 使用者選擇後產生的指令
         * @param CommandFunction 實際會執行的 FUNC
         */
        void onSendCommand(String command, String CommandFunction);

        /**
         * 發生錯誤時會呼叫，例如沒有可查詢的帳號。
         *
         * @param error 錯誤訊息
         */
        void onError(String error);

        /**
         * 當指令比對後會即時更新指令內容，其原始內容只會由此事件存取。
         *
         * @param original 原始指令
         * @param changed 替換後的指令
         */
        void onCommandReplaced(String original, String changed);
    }
    
    /**
     * Callback for showFilterDialog. It receives the "tag:value@" string that ConfrimOKAction
     * built, so the caller can reload with the new filter.
     */
    public interface IAccountV2Action {
    	void reloadByFilterData(String filterData);
    }
    
    /**
     * The Activity comes from the login helper and is used for every dialog, adapter and stored
     * preference. mIsPhone decides whether spinners use the pad layouts (createSpinnerAdapter is
     * given !mIsPhone) and which title text size applies.
     */
    public AccountDialog( ITPLoginHelper tpLoginHelper , AccountsObject ACO , AccountVariable mVariable ){
    	
    	this.tpLoginHelper      = tpLoginHelper;
    	this.mActivity          = tpLoginHelper.getMyActivity();
        this.caUtility          = new CertificateUtility();
        this.ACO                = ACO;
        
        this.mVariable          = mVariable;
        this.selectedAccountIndex        = 0;
        
        this.accInfo            = ACCInfo.getInstance();
        this.group              = UserGroup.getInstance();
        
        //初始化 Device 物件
        this.mDevice            = tpLoginHelper.isPhone() ? Device.phone : Device.pad;
        // Cached so that layout code does not query the Device on every row.
        this.mIsPhone           = mDevice.isPhone();

        //初始化要 New query 所需的資料
        this.queryKind = null;
        this.isNewQuery = false;
        this.skipCheckAccounts = false;
        this.activeMessageAccount = "";
    }

    /**
     * Fired after the user confirms. The older dialog fires it only when there is a real dialog
     * object, so a submission triggered by an active-message account skips it there.
     */
    public interface OnConfirmListener {
        /**
         * 查詢對話方塊確認時發給 listener。
         *
         * @param dialog 這個查詢對話方塊
         * @param queryKind 查詢的對話方塊類型。
         * @param commandKey 查詢的功能代號(@XXXX)。
         * @param isNewQueryStatus 是否為新版查詢
         */
        void onConfirm(DialogInterface dialog, String queryKind, String commandKey,boolean isNewQueryStatus);
    }

    public interface OnCancelListener {
        /**
         * 查詢對話方塊於取消時發給 listener。
         *
         * @param dialog 這個查詢對話方塊
         * @param cancelByUser 是否由使用者取消
         */
        void onCancel(DialogInterface dialog, boolean cancelByUser);
    }

    /**
     * Applied to every dialog builder created after this call. It does not affect dialogs that are
     * already showing.
     */
    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        mKeyListener = listener;
    }

    public DialogInterface.OnKeyListener getKeyLestener() {
        return mKeyListener;
    }

    /**
     * Without a listener, no command, error or replacement event reaches any caller, although
     * selections are still stored.
     */
    public void setAccountDialogListener(AccountDialogListener l) {
        this.mAccountDialogListener = l;
    }
    
    public void setOnConfirmListener(OnConfirmListener l) {
    	this.mConfirmListener = l;
    }

    public OnConfirmListener getOnConfirmListener() {
        return mConfirmListener;
    }
    
    public void setOnCancelListener(OnCancelListener l) {
        this.mCancelListener = l;
    }

    public OnCancelListener getOnCancelListener() {
        return mCancelListener;
    }
    
    public AccountVariable getmVariable(){
    	return mVariable;
    }
    
    public void setmVariable(AccountVariable mVariable){
    	this.mVariable = mVariable;
    }
    
    /**
     * Must run before any dialog is built: queryKind and isNewQuery decide which layout is used,
     * and processCommand later reads queryKind to find the parameter mode.
     */
    private void setupQueryDialogInfo(String commandKey, String command){
        this.mCommandCode = commandKey;
        this.mCommand = command;
        this.queryKind = AccountHelper.extractQueryKind(command);
        this.isNewQuery = command.startsWith("{");
    }

    /**
     * KPPARAM decides the flow. With 2, the default command is sent with no dialog. With 1, a
     * selection stored under the query data key is reused when present. Otherwise, or when nothing
     * is stored, executeQuery shows the dialog.
     */
    public void executeQueryWithKPPARAM(String CommandCode,String Command ,String AccountKeyCode) {
    	
    	setupQueryDialogInfo(CommandCode,Command);
    	
        if (TPParameters.getInstance().getKPPARAM() == 2) {
            // The first argument carries the isNewQuery flag as 1 or 0, not the KPPARAM value, so
            // SendDefaultCommand knows whether to fill a "{kind}" parameter.
            SendDefaultCommand(isNewQuery ? 1:0, CommandCode, queryKind, Command);
            return;
        } 

        String KeyStatus = null;
        if (TPParameters.getInstance().getKPPARAM() != 0){
            if (TPParameters.getInstance().getKPPARAM() == 1) {
                String queryDataKey = AccountHelper.GetQueryDataKey(CommandCode, Command);
                if (group.getQuerySelectData().containsKey(queryDataKey)){
                    KeyStatus = group.getQuerySelectData().get(queryDataKey);
                    // The command code is swapped for the stored key so that executeQuery can
                    // fetch the stored command with it from group.getQuerySelectData().
                    CommandCode = queryDataKey;
                }
            }
        }

        executeQuery(CommandCode, Command, KeyStatus , AccountKeyCode);
    }

    /**
     * For new-style queries, the product default from ACCVAR_NEW is parsed and stored under
     * "{kind}". Older queries pass an empty map and depend on processCommand turning missing
     * SDATE, EDATE and STKID into empty strings while KPPARAM is 2.
     */
    private void SendDefaultCommand(int KPPARAM,String CommandCode,String QueryKind,String Command){

        this.queryKind = QueryKind;
        HashMap<String, String> Params  = new HashMap<String, String>();
        TPParameters tpParameters=TPParameters.getInstance();
        
        if (KPPARAM == 1) {
            String mSelect = "";
            mSelect = tpParameters.getACCVAR_NEW(QueryKind);

            mSelect = AccountHelper.ParseDATA(mSelect);
            Params.put("{"+QueryKind+"}", mSelect);
        }
        
        String command = processCommand(Command, Params);
        subStart(command, true);
        
    }
    
    /**
     * Rebuilds resultString so that each "tag:value" segment gets the default value, which is the
     * last comma field of the matching filter entry with "]" removed. Example: filterData
     * "[A,x,y,z,D1];[B,x,y,z,D2]" and resultString "A:v1@B:v2" give "A:D1@B:D2@". The result is
     * also stored through Set_Acc_Select under an empty key.
     */
    public String resetDefaultItem() {

        if (!TextUtils.isEmpty(filterData)){
            String[] T = filterData.split(";");
            String[] DFItems = new String[T.length];
            for (int i =0; i< T.length; i++){
                String[] temp = T[i].split(",");
                if (!TextUtils.isEmpty(temp[temp.length-1])) {
                    DFItems[i] = temp[temp.length-1].replace("]","");
                }
            }

            // Segments and filter entries are paired by position, so resultString must not have
            // more segments than filterData has entries, and every segment needs a colon.
            if (!TextUtils.isEmpty(resultString)&&!TextUtils.equals(resultString,"")){
                T = resultString.split("@");
                String result = "";
                for ( int i = 0; i < T.length;i++){
                    T[i].split(":");
                    // Keeps the segment up to and including its first colon. For example "C:3"
                    // becomes "C:", ready for the default value to be appended.
                    T[i]=T[i].substring(0,T[i].indexOf(":")+1);
                    T[i]=T[i]+DFItems[i];
                    result += T[i] +"@";
                }
                AccountUtility.Set_Acc_Select("",result);
                resultString=result;
            }
        }

        return resultString;
    }

    public void setFilterData(String filterData) {
        this.filterData = filterData;
    }

    /**
     * Does nothing until setFilterData has supplied a non-empty description. The kind, command
     * code and command passed on are empty, so the V2 callback receives the built string.
     */
    public void showFilterDialog(final IAccountV2Action filterV2Action){
        if (!TextUtils.isEmpty(filterData)) {
            showCorrespondFilterDialog(filterData,"","","",filterV2Action);
        }
    }

    /**
     * Passes null for the extra parameter, which leaves the static FBSurlcallappPARAM at its
     * previous value.
     */
    public void executeQuery(String CommandCode, String Command , String KeyStatus , String AccountKeyCode) {
        executeQuery(CommandCode,Command,KeyStatus,AccountKeyCode,null);
    }

    public void executeQuery(String CommandCode, String Command , String KeyStatus , String AccountKeyCode , String fbsurlcallappPARAM) {

        setupQueryDialogInfo(CommandCode,Command);
        // Only a non-empty value overwrites the static field, so an earlier value stays in effect
        // otherwise.
        if (!TextUtils.isEmpty(fbsurlcallappPARAM)){
            FBSurlcallappPARAM = fbsurlcallappPARAM;

        }

        // A non-null KeyStatus means a finished command was stored for this code. That stored
        // command replaces the template and is sent with no dialog.
        if (KeyStatus != null){
            Command =  group.getQuerySelectData().get(CommandCode);
            subStart(Command,true);
        } else {
            // queryKind must be initialized by setupQueryDialogInfo(CommandCode,Command) before the dialog is built.
            if (TextUtils.isEmpty(queryKind)) {
                throw new NullPointerException("queryKind is null , setupQueryDialogInfo() must called before executeQuery()! ");
            }

            // New-style templates, which start with "{", use the filter dialog. Others use the
            // older layout built by getQueryLayout.
            if (isNewQuery) {
                createAndShowNewTypeQueryDialog(queryKind, CommandCode, KeyStatus , AccountKeyCode);
            } else {
                createAndShowQueryDialog(queryKind,CommandCode,KeyStatus,AccountKeyCode);
            }
        }

    }

    /**
     * The fourth parameter receives executeQuery's account key code and is passed on unchanged as
     * the command argument of the filter dialog.
     */
    private void createAndShowNewTypeQueryDialog(String queryKind,String CommandCode,String KeyStatus,String Command) {

        if (KeyStatus!=null){
            String selectData =  group.getQuerySelectData().get(CommandCode);
            if (!TextUtils.isEmpty(selectData)){
                subStart(selectData,true);
                return;
            }
        }

        String filterData = TPParameters.getInstance().getACCVAR_NEW(queryKind);
        // When the filter includes the custom-group entry (自選, "my picks"), the group list is
        // spliced into the filter text right after its first "K" character, so the dialog can
        // offer those groups as choices.
        if (filterData.contains("[F,自選")){
            StringBuilder stringBuilder = new StringBuilder(filterData);
            filterData = stringBuilder.insert(filterData.indexOf("K")+1,getCustomGroupNames(mActivity)).toString();
        }

        showCorrespondFilterDialog(filterData , queryKind , CommandCode , Command , null);
    }

    /**
     * Reads the stored group list for the current product and unique ID as "id:name" pairs
     * separated by commas, and turns it into one parenthesized list separated by "|". Example:
     * "1:Tech,2:Bank" becomes "(1:Tech|2:Bank)". Every entry must contain a colon, or parts[1]
     * throws.
     */
    private static String getCustomGroupNames(Context context) {
        String[] groups = IOUtility.readString(TPUtil.loadDataFromSQLlite(context,
                "LIST_NAME_" + ACCInfo.getInstance().getTPProdID() + "_" + ACCInfo.getInstance().getTPUniqueID()))
                .split(",");
        String names = "";
        for (String groupEntry : groups) {
            String[] parts = groupEntry.split(":");
            names = names + parts[0] + ":" + parts[1] + "|";
        }
        return "(" + names.substring(0, names.length() - 1) + ")";
    }

    private void createAndShowQueryDialog(String queryKind,String CommandCode,String KeyStatus,String Command) {

        if (KeyStatus!=null){

            String selectData = group.getQuerySelectData().get(CommandCode);

            if (!TextUtils.isEmpty(selectData)){
                subStart(selectData,true);
                return;
            }
        }

        String checkQueryTypeToCallDialog;

        // With skipCheckAccounts set, the account lookup is skipped and the query is sent at once.
        if (skipCheckAccounts) {
            checkQueryTypeToCallDialog = "SINGLE";
        } else {
            checkQueryTypeToCallDialog = AccountHelper.checkQueryTypeToCallDialog(queryKind,isNewQuery);
        }

        String mKind = AccountHelper.extractFirstQueryKindTag(queryKind);
        // Parameter mode taken from the part after the first dot. For example "8.2" gives "2", and
        // a kind with no dot gives "0".
        String mMode  = queryKind.indexOf(".")>-1 ? queryKind.substring(queryKind.indexOf(".")+1) : "0";

        if (checkQueryTypeToCallDialog.equals("SINGLE") || CommandCode.equals("@OPENCA")) {
            //只有一種證券商的時候會跳過選單直接下指令
            if (!TextUtils.isEmpty(getActiveMessageAccount())){
                mapActiveMessageAccount(mKind);
                activeMessageAccount = "";
            }

            // Sent with an empty parameter map, so only placeholders filled from the mapped user,
            // the device or TPParameters get real values.
            processParameterCommand(Command,new HashMap<String , String >(), CommandCode );
        } else if (checkQueryTypeToCallDialog.equals("NO_ACCOUNT")) {
            String mErrMsg = AccountHelper.getErrorMsg(mKind);
            if(mAccountDialogListener != null) {
                mAccountDialogListener.onError(mErrMsg);
            }
        } else {
            List<AccountHelper.UserAccountInfo> userAccountInfoList = AccountHelper.getAccountListByQueryKind(mActivity, mKind);
            // The helper may still return no accounts for this kind even though the account check
            // passed, so the error is reported here instead of showing an empty spinner.
            if (userAccountInfoList.isEmpty()) {
                if(mAccountDialogListener != null) {
                    mAccountDialogListener.onError(AccountHelper.getErrorMsg(mKind));
                }
                return;
            }

            // Stored in the field before the dialog is shown, because collectQueryParams and the
            // date listener look up its children later.
            showDiaglog = getQueryLayout(queryKind,userAccountInfoList,CommandCode);
            TextView mtitle = new TextView(mActivity);
            mtitle.setText("查詢條件");
            if (!mIsPhone){
            	AccountHelper.setUpQueryDialogTitleAttribute(mtitle, tpLoginHelper.getTextSize("ICON_TEXT_SIZE"));
            }else{
            	AccountHelper.setUpQueryDialogTitleAttribute(mtitle, tpLoginHelper.getTextSize("TABLE_TEXT_SIZE"));
            }

            // With an active-message account, no dialog is shown: the account is mapped and the
            // preselected values are collected directly. A null dialog means onConfirm is not
            // fired.
            if (!TextUtils.isEmpty(getActiveMessageAccount())){
                mapActiveMessageAccount(mKind);
                collectQueryParams(null,userAccountInfoList,mKind,mMode,CommandCode,Command);
                activeMessageAccount = "";
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setCustomTitle(mtitle).setView(showDiaglog).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Reads the chosen values from showDiaglog and sends the command. The account
                    // spinner's position indexes userAccountInfoList.
                    collectQueryParams(dialog,userAccountInfoList,mKind,mMode,CommandCode,Command);

                }
            }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Cancel button reports cancelByUser as false. Back or an outside tap goes
                    // through the cancel listener below and reports true.
                    if (mCancelListener != null) {
                        mCancelListener.onCancel(dialog, false);

                    }
            		dialog.dismiss();

                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
                public void onCancel(DialogInterface dialog) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancel(dialog, true);
                    }
                    dialog.dismiss();
                }
            });

            // Lets the host intercept keys, such as Back, while this dialog is up.
            if (mKeyListener != null) {
                builder.setOnKeyListener(mKeyListener);
            }

            builder.show();
        }
    }


    // 建立查詢條件對話框的內容
    private LinearLayout getQueryLayout(String queryKind,List<AccountHelper.UserAccountInfo> userAccountInfoList , String CommandCode ) {

        // Builds the older layout as vertical rows of label plus input. Which rows appear depends
        // on the first kind tag: 13/14/15 add account, market and stock code; 17/18 add account
        // and exchange or data type; the general group adds account, optional stock code, date
        // type, date rows and currency; 9 adds a login-user picker. Child IDs are the fixed
        // constants above, so collectQueryParams can find them.
        LinearLayout showDiaglog = new LinearLayout(mActivity);
        showDiaglog.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams scParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout ChildView = new LinearLayout(mActivity);
        ChildView.setOrientation(LinearLayout.HORIZONTAL);
        ChildView.setFocusable(true);
        ChildView.setFocusableInTouchMode(true);

        // Display names in the same order as userAccountInfoList. collectQueryParams uses the
        // spinner position as an index into that list.
        String[] item=AccountHelper.asAccountInfoNameList(userAccountInfoList);

        String extractKindCode = AccountHelper.extractFirstQueryKindTag(queryKind);
        // Kinds 13 and 14 get an account spinner preselected from the GO group. Kind 15 starts
        // with the market row.
        if (extractKindCode.equals("13") || extractKindCode.equals("14") || extractKindCode.equals("15")) {
            if(extractKindCode.equals("13") || extractKindCode.equals("14")) {
                TextView hftab = new TextView(mActivity);
                hftab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                int mSelect = 0;
                hftab.setText("帳號:");
                mSelect = group.getSelectedAccountIndex(mActivity, UserGroup.GO);

                Spinner spinner1Group = new Spinner(mActivity);
                spinner1Group.setAdapter(createSpinnerAdapter(mActivity, item,!mIsPhone));
                spinner1Group.setSelection(mSelect);
                spinner1Group.setId(QUERY_DIALOG_ACCOUNT_SPINNER);

                ChildView.addView(hftab, Params);
                ChildView.addView(spinner1Group, scParams);
                showDiaglog.addView(ChildView);
            }
            LinearLayout ChildView2 = new LinearLayout(mActivity);
            TextView hftab2 = new TextView(mActivity);
            hftab2.setText("市場:");
            hftab2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
            String[] temp = null;
            // Kind 13 lists the QDATA choices of its mode under that mode's title. Kinds 14 and 15
            // list the market names from MARK_SHOW.
            if (extractKindCode.equals("13")) {
                String mKind  = queryKind.indexOf(".")>-1 ? queryKind.substring(queryKind.indexOf(".")+1) : "0";
                temp = TPParameters.getInstance().getQDATA_SHOW(mKind);
                hftab2.setText(TPParameters.getInstance().getQDATA_TITLE(mKind)+":");
            } else if (extractKindCode.equals("14") || extractKindCode.equals("15")) {
                temp = TPParameters.getInstance().getMARK_SHOW();
            }
 
            Spinner spinner = new Spinner(mActivity);
            spinner.setAdapter(createSpinnerAdapter(mActivity, temp,!mIsPhone));
            spinner.setId(QUERY_DIALOG_SPINNER);
            // Each later setSelection overrides the earlier ones, in this order: the remembered GO
            // market index or the stored old selection, then GO_MARKET_INDEX for @QRYGSTK, then
            // the market of a pending search, then the saved per-command position when
            // GO_SAVE_TEMP is on.
            if (GO_MARKET_INDEX != -1){
                spinner.setSelection(GO_MARKET_INDEX);
            } else {
                spinner.setSelection(AccountHelper.GetAccSelect_old(CommandCode));
            }
            
			if (CommandCode.equals("@QRYGSTK"))
				spinner.setSelection(GO_MARKET_INDEX);
			
            if (!accInfo.goSearchItemText.equals("")){
            	spinner.setSelection(accInfo.goSearchMarketSelect);
            }
            
            if (accInfo.getGO_SAVE_TEMP()){
				if(CommandCode.contains("@W36") || CommandCode.equals("@QRYGSTK")){
					// 將選取的下拉選單設為預設值
					spinner.setSelection(AccountUtility.getSavedSpinnerSelection(CommandCode));
					// Saves every later change of position for this command code, so the next
					// dialog for @W36 or @QRYGSTK opens on the same market.
					spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							AccountUtility.saveSpinnerSelection(CommandCode, spinner.getSelectedItemPosition());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});				
				}
			}
            
            ChildView2.addView(hftab2, Params);
            ChildView2.addView(spinner, scParams);
            showDiaglog.addView(ChildView2);

            // The stock-code row for kinds 14 and 15. Its hint says that leaving it empty queries
            // everything. A pending search text fills it once.
            if (extractKindCode.equals("14") || extractKindCode.equals("15")) {
                LinearLayout ChildView3 = new LinearLayout(mActivity);
                TextView stock= new TextView(mActivity);
                stock.setText("商品:");
                stock.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                EditText input = new EditText(mActivity);

                if (!tpLoginHelper.isPhone()){
                	input.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                }

                input.setSingleLine(true);
                input.setId(scEditId);
                input.setHint("不輸入為查詢全部");
                input.setGravity(Gravity.CENTER);
                if (!accInfo.goSearchItemText.equals("")){

                	input.setText(accInfo.goSearchItemText);
                	// Cleared after use so that only the dialog opened for that search is
                	// prefilled.
                	accInfo.goSearchItemText = "";

                }

                ChildView3.addView(stock, Params);
                ChildView3.addView(input, scParams);
                showDiaglog.addView(ChildView3);
            }
        } else if (extractKindCode.equals("17") || extractKindCode.equals("18")) {

            String[] temp = null;
            int mSelect = 0;
            TextView hftab = new TextView(mActivity);
        	hftab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
            hftab.setText("帳號:");

            Spinner spinner2Group = new Spinner(mActivity);
            spinner2Group.setAdapter(createSpinnerAdapter(mActivity, item,!mIsPhone));
            spinner2Group.setSelection(group.getSelectedAccountIndex(mActivity, UserGroup.EO));
            spinner2Group.setId(QUERY_DIALOG_ACCOUNT_SPINNER);

            ChildView.addView(hftab, Params);
            ChildView.addView(spinner2Group, scParams);
            showDiaglog.addView(ChildView);

            LinearLayout ChildView2 = new LinearLayout(mActivity);
            TextView qdata_title = new TextView(mActivity);
            qdata_title.setText("");
            qdata_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));

            if (extractKindCode.equals("18")) {
                String mKind  = queryKind.indexOf(".")>-1 ? queryKind.substring(queryKind.indexOf(".")+1) : "0";
                temp = TPParameters.getInstance().getQDATA_SHOW(mKind);
                qdata_title.setText(TPParameters.getInstance().getQDATA_TITLE(mKind)+":");
                mSelect = 0;
            } else if (extractKindCode.equals("17")) {
                temp = TPParameters.getInstance().getEMARK_SHOW();
                qdata_title.setText("交易所:");

                byte[] data = TPUtil.loadDataFromSQLlite(mActivity, "GO_QUERY_W67010");
                if (data != null) {
                    // The stored bytes hold the decimal text of a spinner position.
                    mSelect = Integer.parseInt(IOUtility.readString(data));
                }
            }

            Spinner spinner = new Spinner(mActivity);
            spinner.setAdapter(createSpinnerAdapter(mActivity, temp,!mIsPhone));
            spinner.setId(QUERY_DIALOG_SPINNER);
            spinner.setSelection(mSelect);
            // The stored old selection applies except for kind 17 when an exchange index was
            // saved, in which case the saved index stays.
            if (!extractKindCode.equals("17") || TPUtil.loadDataFromSQLlite(mActivity, "GO_QUERY_W67010") == null)
                spinner.setSelection(AccountHelper.GetAccSelect_old(CommandCode));

            ChildView2.addView(qdata_title, Params);
            ChildView2.addView(spinner, scParams);
            showDiaglog.addView(ChildView2);

        } else {

            // The general group. startsWith("1") also matches two-digit codes, but 13, 14, 15, 17
            // and 18 were handled above, so here it covers 1 and codes such as 10, 11, 12, 16 and
            // 19.
            if (extractKindCode.equals("20") || extractKindCode.equals("0") || extractKindCode.startsWith("1") || extractKindCode.equals("2") || extractKindCode.equals("3")|| extractKindCode.equals("6") || extractKindCode.equals("7") || extractKindCode.equals("8")) {

                TextView hftab = new TextView(mActivity);
                hftab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));

                int mSelect = 0;
                // The kind code picks both the account group whose stored index preselects the
                // spinner and the label: overseas stock, overseas futures, securities or
                // futures/options account.
                if (extractKindCode.equals("11") || extractKindCode.equals("12") || extractKindCode.equals("13") || extractKindCode.equals("14") || extractKindCode.equals("15")) {
                    mSelect = group.getSelectedAccountIndex(mActivity, UserGroup.GO);
                    hftab.setText("複委託帳號:");
                } else if (extractKindCode.equals("16") || extractKindCode.equals("19")) {
                    mSelect = group.getSelectedAccountIndex(mActivity, UserGroup.EO);
                    hftab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                    hftab.setText("帳號:");
                } else if (extractKindCode.equals("20") || extractKindCode.equals("0") || extractKindCode.equals("2") || extractKindCode.equals("6") || extractKindCode.equals("7")) {
                    mSelect = group.getSelectedAccountIndex(mActivity, UserGroup.SO);
                    hftab.setText("證券帳號:");
                } else if (extractKindCode.equals("1") || extractKindCode.equals("3") || extractKindCode.equals("8") || extractKindCode.equals("10")) {
                    mSelect = group.getSelectedAccountIndex(mActivity, UserGroup.FO);
                    hftab.setText("期權帳號:");
                }
                
                // Keeps a stored index inside the list. For example, index 5 with 3 accounts
                // becomes 2.
                if (mSelect >= item.length && mSelect != 0)
                	mSelect = item.length-1;

                Spinner spinner1Group = new Spinner(mActivity);
                spinner1Group.setAdapter(createSpinnerAdapter(mActivity, item,!mIsPhone));

                spinner1Group.setSelection(mSelect);
                spinner1Group.setId(QUERY_DIALOG_ACCOUNT_SPINNER);

                ChildView.addView(hftab, Params);
                ChildView.addView(spinner1Group, scParams);
                showDiaglog.addView(ChildView);

                // Kinds 6 and 7 add a stock-code field that takes at most 6 characters through the
                // numeric key listener. An empty field means query all.
                if (extractKindCode.equals("6") || extractKindCode.equals("7")) {
                    LinearLayout ChildView3 = new LinearLayout(mActivity);
                    TextView stock = new TextView(mActivity);
                    stock.setText("股票代號:");
                    stock.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                    EditText input = new EditText(mActivity);
                    input.setSingleLine(true);
                    input.setId(scEditId);

                    if (!mIsPhone){
                    	input.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                    }

                    input.setHint("全部查詢");
                    input.setGravity(Gravity.CENTER);
                    input.setMaxLines(1);
                    input.setEllipsize(TextUtils.TruncateAt.START);
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    input.setKeyListener(TPUtil.getNumberKeyListen());

                    ChildView3.addView(stock, Params);
                    ChildView3.addView(input, scParams);
                    showDiaglog.addView(ChildView3);
                }

                // Added only for kinds that AccountHelper.CheckDateSelect accepts. The date-type
                // spinner's labels decide whether the start and end rows are shown.
                if (AccountHelper.CheckDateSelect(extractKindCode)) {

                    LinearLayout datashow = new LinearLayout(mActivity);
                    TextView hfdata = new TextView(mActivity);
                    hfdata.setText(ACCInfo.getMessage("ACCOUNTS_QTYPE_TEXT"));
                    hfdata.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));

                    String mKind = "0";
                    
                    if(queryKind.indexOf(".") != -1)
                    	mKind  = queryKind.substring(queryKind.indexOf(".")+1);

                    String[] QTYPE_SHOW  = TPParameters.getInstance().getQTYPE_SHOW(mKind);
                    // The mode text must be numeric here, because parseInt throws on anything
                    // else.
                    int QDATE            = TPParameters.getInstance().getQDATE(Integer.parseInt(mKind));

                    // QDATE appends the date choices after the QTYPE_SHOW labels: 1 adds the
                    // specific-date label (指定日期), 2 the range label (選擇區間), and 3 both. Example:
                    // labels {"A","B"} with QDATE 3 give {"A","B","指定日期","選擇區間"}.
                    if (QDATE != 0 && AccountHelper.CheckDateSelect(extractKindCode)) {

                        StringBuffer talk = new StringBuffer();
                        if(QTYPE_SHOW != null) {
                            for(int i = 0; i<QTYPE_SHOW.length; i++) {
                                talk.append(QTYPE_SHOW[i]);
                                talk.append(",");
                            }
                        }
                        
                        if(QDATE == 2)
                            talk.append("選擇區間");
                        else if(QDATE == 1)
                            talk.append("指定日期");
                        else if(QDATE == 3)
                            talk.append("指定日期"+","+"選擇區間");

                        QTYPE_SHOW = talk.toString().split(",");
                        // datalist must match the spinner's adapter exactly, because the listener
                        // indexes it by position.
                        datalist = QTYPE_SHOW;
                    } else {
                        datalist = QTYPE_SHOW;
                    }

                    Spinner spinner = new Spinner(mActivity);
                    spinner.setAdapter(createSpinnerAdapter(mActivity, QTYPE_SHOW,!mIsPhone));
                    spinner.setOnItemSelectedListener(listenr_spindate);
                    spinner.setId(spinnerDateId);
                    // Setting the selection fires listenr_spindate, which shows or hides the date
                    // rows to match the preselected label.
                    spinner.setSelection(AccountHelper.GetAccSelect_old(CommandCode));

                    datashow.addView(hfdata, Params);
                    datashow.addView(spinner, scParams);

                    showDiaglog.addView(datashow);

                    // The number of days to move from today for the first date shown, read as the
                    // first element of the "Account_Query_Check_Day" finance item. For example -1
                    // starts on yesterday.
                    int DayDiff = 0;
                    if(tpLoginHelper.containsFinanceItemKey("Account_Query_Check_Day"))
                        DayDiff = Integer.parseInt(((String[]) tpLoginHelper.getFinanceItem("Account_Query_Check_Day"))[0]);

                    // Range mode inflates both date rows, hidden until the listener sees a date
                    // label selected, and fills their text either from the saved period or from
                    // the computed date.
                    if (AccountHelper.CheckDateSelect(extractKindCode) && (QDATE == 2 || QDATE == 3)) {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, DayDiff);
                        mYear = c.get(Calendar.YEAR);
                        mMonth = c.get(Calendar.MONTH);
                        mDay = c.get(Calendar.DAY_OF_MONTH);
                        LayoutInflater inflater = LayoutInflater.from(mActivity);
                        View show = inflater.inflate(R.layout.account_sdate, null);

                        mSDateDisplay = (TextView) show.findViewById(R.id.tv_sdate_data);
                        show.setId(startDateViewId);

                        if (accInfo.getAccountSaveDatePeriod())
                            setSavedDate("S");
                        else
                            updateDisplay("S");

                        Button btn = (Button) show.findViewById(R.id.btn_sdate);
                        btn.setOnClickListener(listen_sdate);
                        // Hidden at first. listenr_spindate makes it visible only when a date
                        // choice is selected.
                        show.setVisibility(View.GONE);

                        LayoutInflater inflater2 = LayoutInflater.from(mActivity);
                        View show2 = inflater2.inflate(R.layout.account_edate, null);

                        mEDateDisplay = (TextView) show2.findViewById(R.id.tv_edate_data);
                        show2.setId(EndDateViewId);

                        if (accInfo.getAccountSaveDatePeriod())
                            setSavedDate("E");
                        else
                            updateDisplay("E");

                        Button btn2 = (Button) show2.findViewById(R.id.btn_edate);
                        btn2.setOnClickListener(listen_edate);
                        
                        TextView hf2data = (TextView) show.findViewById(R.id.tv_sdate_title);
                        TextView hf3data = (TextView) show2.findViewById(R.id.tv_edate_title);
                        mSDateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("ICON_TEXT_SIZE"));
                        mEDateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("ICON_TEXT_SIZE"));
                        hf2data.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                        hf3data.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("ICON_TEXT_SIZE"));
                        btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("ICON_TEXT_SIZE"));

                        show2.setVisibility(View.GONE);
                        showDiaglog.addView(show);
                        showDiaglog.addView(show2);
                    } else if (AccountHelper.CheckDateSelect(extractKindCode) && QDATE == 1) {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, DayDiff);
                        mYear = c.get(Calendar.YEAR);
                        mMonth = c.get(Calendar.MONTH);
                        mDay = c.get(Calendar.DAY_OF_MONTH);
                        LayoutInflater inflater = LayoutInflater.from(mActivity);
                        View show = inflater.inflate(R.layout.account_sdate, null);
                        mSDateDisplay = (TextView) show.findViewById(R.id.tv_sdate_data);
                        TextView hf2data = (TextView) show.findViewById(R.id.tv_sdate_title);
                        hf2data.setText("指定日期");
                        show.setId(startDateViewId);
                        updateDisplay("S");
                        Button btn = (Button) show.findViewById(R.id.btn_sdate);
                        btn.setOnClickListener(listen_sdate);
                        show.setVisibility(View.GONE);
                        showDiaglog.addView(show);
                        EDATESTR = SDATESTR;
                    }
                }

                // The kind-8 currency spinner reuses spinnerDateId, and collectQueryParams reads
                // its choice as the currency when the kind is 8.
                if (extractKindCode.equals("8")) {
                    LinearLayout curr = new LinearLayout(mActivity);
                    TextView hfcurr = new TextView(mActivity);
                    hfcurr.setText("幣別:");
                    hfcurr.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));
                    String mKind = "0";
                    if(queryKind.indexOf(".") != -1)
                    	 mKind  = queryKind.substring(queryKind.indexOf(".")+1);
                    String[] CURR_SHOW = TPParameters.getInstance().getCURR_SHOW(mKind);
                    Spinner spinner = new Spinner(mActivity);
                    spinner.setAdapter(createSpinnerAdapter(mActivity, CURR_SHOW,!mIsPhone));
                    spinner.setId(spinnerDateId);
                    spinner.setSelection(AccountHelper.GetAccSelect_old(CommandCode));
                    curr.addView(hfcurr, Params);
                    curr.addView(spinner, scParams);
                    showDiaglog.addView(curr);
                }
            } else if (extractKindCode.equals("9")) {

                TextView hftab = new TextView(mActivity);
                hftab.setText(ACCInfo.getMessage("LOGIN_TITLE1"));
                hftab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TEXT_SIZE"));

                String[] loginUserIDs = group.getAllLoginUserInfoID();
                if (loginUserIDs != null && accInfo.getHIDE_PERSONAL_ID()) {
                    for (int i = 0; i < loginUserIDs.length; i++) {
                        loginUserIDs[i] = TPUtil.getShowPersonalUID(loginUserIDs[i]);
                    }
                }

                Spinner spinner1Group = new Spinner(mActivity);
                spinner1Group.setAdapter(createSpinnerAdapter(mActivity, loginUserIDs,!mIsPhone));
                spinner1Group.setId(QUERY_DIALOG_ACCOUNT_SPINNER);

                ChildView.addView(hftab, Params);
                ChildView.addView(spinner1Group, scParams);
                showDiaglog.addView(ChildView);
            }
        }

        return showDiaglog;
    }


	/**
	 * Reacts to the date-type spinner. Range and specific-date labels show the start row, and only
	 * the range label also shows the end row. Any other label hides both rows and clears the date
	 * strings, so collectQueryParams sends empty SDATE and EDATE.
	 */
	private Spinner.OnItemSelectedListener listenr_spindate = new Spinner.OnItemSelectedListener() {
		private int selection;

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg0 is the spinner itself, and findViewById on a view returns that view when its
			// own ID matches.
			Spinner spinner = (Spinner) arg0.findViewById(spinnerDateId);
			selection = spinner.getSelectedItemPosition();

			if (datalist != null) {
				View showS = showDiaglog.findViewById(startDateViewId);
				View showE = showDiaglog.findViewById(EndDateViewId);
				if (datalist[selection].equals("選擇區間") || datalist[selection].equals("指定日期")) {

					showS.setVisibility(View.VISIBLE);
					if (accInfo.getAccountSaveDatePeriod())
						setSavedDate("S");
					else
						updateDisplay("S");

					// The end row is absent in specific-date-only layouts. Its title and
					// visibility change only when it exists.
					if (showE != null) {

						TextView Sdate = (TextView) showS.findViewById(R.id.tv_sdate_title);

						if (datalist[selection].equals("指定日期")) {
							Sdate.setText("指定日期");
							showE.setVisibility(View.GONE);
						} else {
							Sdate.setText("區間起日:");
							showE.setVisibility(View.VISIBLE);
							if (accInfo.getAccountSaveDatePeriod())
								setSavedDate("E");
							else
								updateDisplay("E");
						}
					}
				} else {
					if (showS != null)
						showS.setVisibility(View.GONE);
					if (showE != null)
						showE.setVisibility(View.GONE);
					SDATESTR = "";
					EDATESTR = "";
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Opens the picker on yesterday, or on the saved start date when saving of the period is on.
	 * The chosen date becomes the start date through updateDisplay.
	 */
	private View.OnClickListener listen_sdate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -1);
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DAY_OF_MONTH);
			DratetoCustomDatePickerDialog dialog = new DratetoCustomDatePickerDialog(mActivity,
					new DratetoCustomDatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(CustomDatePicker view, int year, int month, int dayOfMonth) {
							View show = view.findViewById(EndDateViewId);
							mYear = year;
							mMonth = month;
							mDay = dayOfMonth;
							updateDisplay("S");
							if (show != null && show.getVisibility() == View.GONE) {
								updateDisplay("E");
							}
						}

					}, y, m, d);
            // The saved date is split on "-" into year, month and day. The month is reduced by one
            // because the picker counts months from zero.
            if (accInfo.getAccountSaveDatePeriod() && accInfo.getAccountsSavedDate("S") != null) {
            	String savedDate = AccountUtility.DateFormat(accInfo.getAccountsSavedDate("S"));
            	String[] inputData = savedDate.split("-");
            	dialog.updateDate(Integer.parseInt(inputData[0]), Integer.parseInt(inputData[1])-1, Integer.parseInt(inputData[2]));
            	dialog.onDateChanged(null, Integer.parseInt(inputData[0]), Integer.parseInt(inputData[1])-1, Integer.parseInt(inputData[2]));
            }
			dialog.show();
		}
	};
	
	/**
	 * Same as the start-date handler, but writes the end date.
	 */
	private View.OnClickListener listen_edate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -1);
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DAY_OF_MONTH);
			DratetoCustomDatePickerDialog dialog = new DratetoCustomDatePickerDialog(mActivity,
					new DratetoCustomDatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(CustomDatePicker view, int year, int month, int dayOfMonth) {
							mYear = year;
							mMonth = month;
							mDay = dayOfMonth;
							updateDisplay("E");
						}

					}, y, m, d);
            if (accInfo.getAccountSaveDatePeriod() && accInfo.getAccountsSavedDate("E") != null) {
            	String savedDate = AccountUtility.DateFormat(accInfo.getAccountsSavedDate("E"));
            	String[] inputData = savedDate.split("-");
            	dialog.updateDate(Integer.parseInt(inputData[0]), Integer.parseInt(inputData[1])-1, Integer.parseInt(inputData[2]));
            	dialog.onDateChanged(null, Integer.parseInt(inputData[0]), Integer.parseInt(inputData[1])-1, Integer.parseInt(inputData[2]));
            }
			dialog.show();
		}
	};

	/**
	 * Uses the saved period only when a saved start exists. Otherwise it falls back to the
	 * computed date. Asked for "E" with no saved end date, it changes nothing.
	 */
	private void setSavedDate(String mode) {
		if (accInfo.getAccountsSavedDate("S") != null) {
			if ("S".equals(mode)) {
				String savedDate = AccountUtility.DateFormat(accInfo.getAccountsSavedDate("S"));
				mSDateDisplay.setText("　" + savedDate + "　");
				SDATESTR = accInfo.getAccountsSavedDate("S");
			}
			if ("E".equals(mode) && accInfo.getAccountsSavedDate("E") != null) {
				String savedDate = AccountUtility.DateFormat(accInfo.getAccountsSavedDate("E"));
				mEDateDisplay.setText("　" + savedDate + "　");
				EDATESTR = accInfo.getAccountsSavedDate("E");
			}
		} else {
			updateDisplay(mode);
		}
	}

	/**
	 * Formats the current date with zero-padded month and day. Example: mMonth 2 and mDay 5 show "
	 * year-03-05 " padded with full-width spaces, and store the year followed by "0305".
	 */
	private void updateDisplay(String mode) {

		String mon = new StringBuilder().append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).toString();
		String dat = new StringBuilder().append(mDay < 10 ? "0" + mDay : mDay).toString();
		if (mode.equals("S")) {
			mSDateDisplay.setText(new StringBuilder().append("　").append(mYear).append("-")
					.append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
					.append(mDay < 10 ? "0" + mDay : mDay).append("　").toString());

			SDATESTR = mYear + mon + dat;
		} else if (mode.equals("E")) {
			mEDateDisplay.setText(new StringBuilder().append("　").append(mYear).append("-")
					.append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
					.append(mDay < 10 ? "0" + mDay : mDay).append("　").toString());

			EDATESTR = mYear + mon + dat;
		}
	}

	/**
	 * The function part is the text after the first "]", else after the first "}", else the whole
	 * command. For example "[8]FUN=W1,..." yields "FUN=W1,...". Empty or null commands are
	 * ignored.
	 */
	public void subStart(String command, boolean isShowDialog) {
		Logger.debug("subStart()");
		if (command != null && !command.equals("")) {
			// 做命令转换
			String CommandFunction;
			
			if (command.indexOf("]") != -1) {
				CommandFunction = command.substring(command.indexOf("]") + 1);
			} else if (command.indexOf("}") != -1){
				CommandFunction = command.substring(command.indexOf("}") + 1);
			} else {
				CommandFunction = command;
			}
			
			if (mAccountDialogListener != null) {
				mAccountDialogListener.onSendCommand(command, CommandFunction);
			}
		}
	}

	/**
	 * 依查詢條件畫面的選擇組出查詢參數並送出
	 *
	 */
	private String ConfrimOKAction(final LinearLayout showDiaglog,String filterData,
			DialogInterface dialog,String queryKind, String accountKeyCode, String command) {
		// Each comma-separated code in the layout's content description describes the child whose
		// view ID equals that code's index. "T" codes are account spinners, "C" text fields, "L"
		// lists, "D" date types and "F" custom groups. Each child adds "tag:value@" to the buffer.
		// For example, an account and a list could give "A:B1123@M:US@".
		isAllAccounts = false;

		// Every entry must have at least two comma fields once its brackets are stripped. The
		// entry whose label contains 市場 ("market") gives accSiteId, which is matched later to
		// remember the GO market index.
		String[] data    = filterData.split(";");
		String accSiteId = "";
		for (int i=0 ; i<data.length ; i++){
			// Removes the first and last characters, which are the entry's brackets.
			data[i]=data[i].substring(1,data[i].length()-1);
			String[] temp  = data[i].split(",");
			if(temp[1].contains("市場")) {
				accSiteId = String.valueOf(temp[0]);
			}
		}


		HashMap<String , String> Params = new HashMap<String, String>();
        StringBuffer CommandBuf = new StringBuffer();
        boolean isSigned = false;
        
        String    mCondition        = showDiaglog.getContentDescription().toString();
        String 	  mCommandCode      = "";
        String[]  mConditionSplit   = mCondition.split(",");
        
        for(int i=0;i<mConditionSplit.length;i++){
        	
        	if(mConditionSplit[i].startsWith("T")){
        		
        		String                  mSelectString = "";
        		int                     mSelect = 0;
        		Spinner                 mSpinnerTextView = (Spinner) showDiaglog.findViewById(i);
        		mSelectString  = mSpinnerTextView.getSelectedItem().toString();

        		// When account names are displayed, the tab preference is set from the variable's
        		// search type, or else from the code in the condition's parentheses. For example
        		// "S|F" selects securities and "E" overseas futures.
        		if (accInfo.getShowAccName() || accInfo.use7003Name ||accInfo.use7005Name){
        			mSelect = mSpinnerTextView.getSelectedItemPosition();
        			if(!TextUtils.isEmpty(mVariable.getSearchType())) {
        				if(mVariable.getSearchType().equals("LIST")) {
        					setTabPreference("證券");
        				} else if(mVariable.getSearchType().equals("FOLIST")) {
        					setTabPreference("期權");
        				} else if(mVariable.getSearchType().equals("GLIST")) {
        					setTabPreference(AccountHelper.TAB_OSTOCK);
        				} else if(mVariable.getSearchType().equals("ELIST")) {
        					setTabPreference(AccountHelper.TAB_OFUTURES);
                        } else if(mVariable.getSearchType().equals("ILIST")) {
                            setTabPreference("基金");
                        }
        			} else {
        				mCommandCode   =  mConditionSplit[i].substring(mConditionSplit[i].indexOf("(")+1,mConditionSplit[i].indexOf(")"));
        				if(mCommandCode.equals("S") || mCommandCode.equals("S|F") || mCommandCode.equals("S|ALL") || mCommandCode.equals("T")) {
        					setTabPreference("證券");
        				} else if(mCommandCode.equals("F")) {
        					setTabPreference("期權");
        				} else if(mCommandCode.equals("E")) {
        					setTabPreference(AccountHelper.TAB_OFUTURES);
        				} else if(mCommandCode.equals("G")) {
        					setTabPreference(AccountHelper.TAB_OSTOCK);
        				} else if(mCommandCode.equals("I")) {
        					setTabPreference("基金");
        				}
        			}        			
        		}
        		
        		
        		// The tag on each input view holds the parameter name that goes before the colon.
        		String	  tagString   = (String) showDiaglog.findViewById(i).getTag();
        		String[]  cut         = mSelectString.split("-");

        		// The "all" (全部) choice makes every filter entry's fourth field expand to all
        		// accounts of one class, joined as BID_AC pairs. ALLS, ALLF, ALLG, ALLE and ALLI
        		// map to classes 0, 1, 2, 3 and 6, and any other code maps to 5.
        		if(mSelectString.equals("全部")) {
        			String[]   mAccSelectSplit = filterData.split(";");
        			for(int k=0,len=mAccSelectSplit.length ;k<len;k++){
        				mAccSelectSplit[k]  = mAccSelectSplit[k].replace("[", "");
        				mAccSelectSplit[k]  = mAccSelectSplit[k].replace("]", "");


        				
        				String     mAccSelectReplace[] = mAccSelectSplit[k].split(",");
        	    		mCondition        = mAccSelectReplace[3];
        	    		String 	  mACode = mCondition.substring(mCondition.indexOf("(")+1,mCondition.indexOf(")"));
        	    		
        	    		StringBuffer           AllBuf = new StringBuffer();
        	    		
        	    		if(mACode.startsWith("S|ALL")) {
        	    			String   mBID  = new String();
        	    			String   mAC   = new String();
        	    			
        	    			String[]   APSplit = mACode.split("\\|");
        	    			String[]   ACSplit = APSplit[1].split(":");
        	    			
        	    			if(ACSplit != null && ACSplit.length > 1) {
        	    				int SAKind = 5;
        	    				if(ACSplit[0].equals("ALLS"))      SAKind = 0;
        	    				else if(ACSplit[0].equals("ALLF")) SAKind = 1;
        	    				else if(ACSplit[0].equals("ALLG")) SAKind = 2;
        	    				else if(ACSplit[0].equals("ALLE")) SAKind = 3;
        	    				else if(ACSplit[0].equals("ALLI")) SAKind = 6;
        	    				
        	    				List<UserDetailInfo> UserDetailList = group.getTotalAccountList(SAKind);
        	    				if(UserDetailList != null) {
        	    					for(int j=0 ; j<UserDetailList.size() ; j++) {
        	    						
        	    						mBID  = UserDetailList.get(j).getBID();
        	    						mAC   = UserDetailList.get(j).getAC();
        	    						
        	    						if(j==0)
        	    							AllBuf.append(mBID+"_"+mAC);
        	    						else
        	    							AllBuf.append("|"+mBID+"_"+mAC);
        	    						
        	    					}
        	    				}        	    				
        	    			}        				
        	    		}

                        // Example: two accounts give "T:B1_A1|B2_A2@".
                        if(!TextUtils.isEmpty(AllBuf)) {
                            isAllAccounts = true;
                            CommandBuf.append(tagString);
                            CommandBuf.append(":");
                            CommandBuf.append(AllBuf);
                            CommandBuf.append("@");
                        }
        			}
        		} else {
        			// One account: the spinner position indexes the account list of the preferred
        			// tab. The securities list switches to the combined securities-and-futures
        			// list when the filter holds an "S|F" code. Entries are split on "-" into BID
        			// and AC.
        			mSelect                  =  ((Spinner) showDiaglog.findViewById(i)).getSelectedItemPosition();
                    String   tabFlag = getTabPreference();
        			String[] viewinfo =   (tabFlag.equals("證券") ? isKindSOFO(filterData)? 
        							      group.getUserAccount(mActivity,UserGroup.SOFO)[mSelect] :
        	    					      group.getUserAccount(mActivity,UserGroup.SO)[mSelect]
        								: tabFlag.equals("期權") ? group.getUserAccount(mActivity,UserGroup.FO)[mSelect] 
        								: tabFlag.equals(AccountHelper.TAB_OSTOCK) ? group.getUserAccount(mActivity,UserGroup.GO)[mSelect] 
        								: tabFlag.equals(AccountHelper.TAB_OFUTURES) ? group.getUserAccount(mActivity,UserGroup.EO)[mSelect]
                                        : tabFlag.equals("基金") ? group.getUserAccount(mActivity,UserGroup.IO)[mSelect]
                                        : group.getUserAccount(UserGroup.ALL)[mSelect]).split("-");
        			String temp                    =  viewinfo[0];

        			if (accInfo.getShowBranchName())
        				temp = AccountUtility.getbid(showDiaglog.findViewById(i).getContentDescription().toString(), viewinfo[0], viewinfo[1]);

        			// Recording the selection here lets processCommand resolve BID, AC and related
        			// placeholders to this account.
        			if(tabFlag.equals("證券")) {
        				if (isKindSOFO(filterData))
        					group.mapUser(UserGroup.SOFO, temp, viewinfo[1]);
        				else
                            group.mapUser(UserGroup.SO, temp, viewinfo[1]);
        			} else if(tabFlag.equals("期權"))
        				group.mapUser(UserGroup.FO, temp, viewinfo[1]);
        			else if(tabFlag.equals(AccountHelper.TAB_OSTOCK))
        				group.mapUser(UserGroup.GO, temp, viewinfo[1]);
        			else if(tabFlag.equals(AccountHelper.TAB_OFUTURES))
        				group.mapUser(UserGroup.EO, temp, viewinfo[1]);
                    else if(tabFlag.equals("基金"))
                        group.mapUser(UserGroup.IO, temp, viewinfo[1]);
        			else
        				group.mapUser(UserGroup.ALL, temp, viewinfo[1]);

                    // BID and AC are joined with no separator. For example tag "A", BID "B1" and
                    // AC "123" give "A:B1123@".
                    CommandBuf.append(tagString);
                    CommandBuf.append(":");
                    CommandBuf.append(temp);
                    CommandBuf.append(viewinfo[1]);
                    CommandBuf.append("@");
        		}
        	}
        	else if(mConditionSplit[i].equals("C")){

				String tagString =  (String) showDiaglog.findViewById(i).getTag();
				String mInfo     = ((EditText)showDiaglog.findViewById(i)).getText().toString();

				if(TextUtils.isEmpty(mInfo)){
					mInfo = ((EditText)showDiaglog.findViewById(i)).getHint().toString();
					if (TextUtils.equals(mInfo,"請輸入股票代碼")) {
						mInfo = EMPTY_VALUE;
					}
                }
                
                CommandBuf.append(tagString);
        		CommandBuf.append(":");
                CommandBuf.append(mInfo);
                CommandBuf.append("@");
        	}
        	else if(mConditionSplit[i].equals("L")) {
        		
        		// LQ
        		int mSelect = -1;
        		String tagString           =  (String) showDiaglog.findViewById(i).getTag();
        		String[] mConditionString  =  showDiaglog.findViewById(i).getContentDescription().toString().split(",");
        		
        		// 如果沒有下拉選單,僅以TextView顯示時,由其hint值判斷index值
        		
        		View mMarketMenuView       =  showDiaglog.findViewById(i);
        		if(mMarketMenuView instanceof Spinner) {
        			mSelect =  ((Spinner) showDiaglog.findViewById(i)).getSelectedItemPosition();
        		}
        		else if(mMarketMenuView instanceof TextView) {
        			try {
        				TextView mMarketShow  =  (TextView) mMarketMenuView;
        				mSelect      		  =  Integer.parseInt(mMarketShow.getHint().toString());
        			}
        			catch(Exception e) {
        				e.printStackTrace();
        			}
        		}


				// For the market entry, the chosen market code is turned into a GO market index,
				// so older dialogs open on the same market.
				if(tagString.equals(accSiteId))
					setGOMarketIndex(TPParameters.getInstance().getIndexOfMarkCode(mConditionString[(mSelect == -1 ? 0 : mSelect)]));


                CommandBuf.append(tagString);
           		CommandBuf.append(":");
                CommandBuf.append(mConditionString[(mSelect == -1 ? 0 : mSelect)]);
                CommandBuf.append("@");
        	}
        	else if(mConditionSplit[i].equals("D")) {
        		// DQ
        		String tagString           =  (String) showDiaglog.findViewById(i).getTag();
        		
        		String sdate        = "";
        		String edate	    = "";
        		
        		int Scount			= 0;
        		int Ecount          = 0;

        		// The first character's code of the tag is the ID of the start-date text view, and
        		// the next integer is the end-date view. For example, tag "5" (code 53) reads IDs
        		// 53 and 54, and the visibility checks look at 55 and 56.
        		int IDCount         = tagString.charAt(0);
        		
        		if (showDiaglog.findViewById(IDCount) != null){  
        			sdate = ((TextView) showDiaglog.findViewById(IDCount)).getText().toString().replace("-", "").replace(" ","").replace("-", "");
        			Scount = 1;
        		}
        		if (showDiaglog.findViewById(++IDCount) != null){  
        			edate = ((TextView) showDiaglog.findViewById(IDCount)).getText().toString().replace("-", "").replace(" ","").replace("-", "");
        			Ecount = 2;
        		}
        		
        		String[] mConditionString  =  showDiaglog.findViewById(i).getContentDescription().toString().split(",");

                int mSelect =  ((Spinner) showDiaglog.findViewById(i)).getSelectedItemPosition();

				//startDate
        		if (!mConditionString[mSelect].contains("$")) {
                    CommandBuf.append(tagString);
                    CommandBuf.append(":");
                    CommandBuf.append(mConditionString[mSelect]);
                    CommandBuf.append("@");

        		} else if (Scount == 1 && Ecount != 2 && mConditionString[mSelect].contains("$") && showDiaglog.findViewById(tagString.charAt(0)+2).getVisibility() == View.VISIBLE) {
                    CommandBuf.append(tagString);
                    CommandBuf.append(":");
                    CommandBuf.append(sdate);
					CommandBuf.append("@");

	        	//endDate
        		} else if (Ecount == 2 && mConditionString[mSelect].contains("$")) {
                    if (showDiaglog.findViewById(tagString.charAt(0) + 3).getVisibility() == View.VISIBLE) {
                        CommandBuf.append(tagString);
                        CommandBuf.append(":");
                        CommandBuf.append(sdate);
                        CommandBuf.append(".");
						CommandBuf.append(edate);
						CommandBuf.append("@");
					}
				}

				//儲存區間日
				if (accInfo.getAccountSaveDatePeriod()) {
					// The period is remembered only when both ends were read.
					if (!"".equals(sdate) && !"".equals(edate)){
						accInfo.setAccountsSavedDate("S", sdate);
						accInfo.setAccountsSavedDate("E", edate);
					}
				}			
        	}
        	else if (mConditionSplit[i].equals("F") && CommandBuf.toString().contains("C:3")){
        		String type      = String.valueOf(((Spinner) showDiaglog.findViewById(i)).getSelectedItemPosition()+1);

				String createCommandCode;
        		if (isNewQuery){
					createCommandCode = "{" + this.queryKind + "}";
				} else {
					createCommandCode = "[" + this.queryKind + "]";
				}
				Params.put(createCommandCode,CommandBuf.toString());

                ((IAccountDialog) mActivity).getCustomGroupItemsForAccountDialog(type,command,createCommandCode,Params,accountKeyCode,this);
        		isSigned = true;
        	}

        }
        // The whole buffer is stored under "{kind}" or "[kind]", which processCommand's "{" branch
        // reads for new-style templates.
        String createCommandCode;
        if (isNewQuery) {
            createCommandCode = "{" + this.queryKind + "}";
        } else {
            createCommandCode = "[" + this.queryKind + "]";
        }

        Params.put(createCommandCode,CommandBuf.toString());
        // Stored under the account key code, so the next dialog for the same function can restore
        // these choices.
        AccountUtility.Set_Acc_Select(accountKeyCode,CommandBuf.toString());
        if (mConfirmListener != null) {
        	mConfirmListener.onConfirm(dialog, queryKind , accountKeyCode , isNewQuery );
        }

        // One product's @W53006 function asks for the transaction password before sending, and
        // TPPWD_Dialog sends it afterwards.
        if (accInfo.getTPProdID().equals("SUN") && accountKeyCode.equals("@W53006")){
        	TPPWD_Dialog(command, Params, accountKeyCode);
        } else {
			if (!isSigned) {
				processParameterCommand(command, Params, accountKeyCode);
			}
		}
        
        // Returned so that the V2 path can keep it as resultString and pass it to
        // reloadByFilterData.
        return CommandBuf.toString();
	}
    
    /**
     * Everything from the first "F" in the stored buffer is replaced by "F:" plus the custom-group
     * result. For example "A:1@C:3@F:x" becomes "A:1@C:3@F:" followed by the result. The new text
     * is stored through Set_Acc_Select, and the send runs on the UI thread.
     */
    @Override
    public void processParameterCommandByCallback(String result,String command,String createCommandCode,HashMap<String , String> paramID , String CommandCode) {
    	
    	String oldCommand = paramID.get(createCommandCode);
    	int start = oldCommand.indexOf("F");
    	oldCommand = oldCommand.substring(0,start);
    	
    	String newCommand = oldCommand+"F:"+result;
    	AccountUtility.Set_Acc_Select(CommandCode,newCommand);
    	mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				processParameterCommand(command , paramID , CommandCode);
			}
		});
    }
    
    /**
     * The template alternates literal text and placeholder names, each name enclosed by two
     * characters of code 2. For example, "a=" then ID and "&b=" then AC, each name so enclosed,
     * becomes "a=" + user ID + "&b=" + account. A name not handled below is emitted as the name
     * itself.
     */
    public String processCommand(String command , HashMap<String , String> Params) {
        int nextFlag = command.indexOf(2);
        String[] paramEntry = new String[2];
        StringBuffer buffer = new StringBuffer();
        int begin=0;
        boolean isSendDefaultCommand = false;
        
        // Only in default-send mode are missing SDATE, EDATE and STKID values replaced with empty
        // strings.
        if (TPParameters.getInstance().getKPPARAM() == 2) {
        	isSendDefaultCommand = true;
        }
        
        while (nextFlag != -1) {
            int valueBegin = nextFlag + 1;
            int valueEnd = command.indexOf(2, valueBegin);
            if (valueEnd != -1) {
                paramEntry[0] = command.substring(begin, nextFlag);
                paramEntry[1] = command.substring(valueBegin, valueEnd);
                // These names resolve against the user that mapUser selected, reading the chosen
                // securities (S), futures (F), overseas stock (G), overseas futures (E) or fund
                // (I) account.
                if (paramEntry[1].equals("ID")) {
                    paramEntry[1] = group.getMapUserInfo().getID();
                } else if (paramEntry[1].equals("PWD")) {
                    paramEntry[1] = group.getMapUserInfo().getPWD();
                } else if (paramEntry[1].equals("PWDU")) {
                    paramEntry[1] = URLEncoder.encode(group.getMapUserInfo().getPWD());
                } else if (paramEntry[1].equals("BID")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectSCUserDetailInfo().getBID();
                } else if (paramEntry[1].equals("FBID")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectFCUserDetailInfo().getBID();
                } else if (paramEntry[1].equals("GBID")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectGCUserDetailInfo().getBID();
                } else if (paramEntry[1].equals("EBID")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectECUserDetailInfo().getBID();
                } else if (paramEntry[1].equals("IBID")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectICUserDetailInfo().getBID();
                } else if (paramEntry[1].equals("AC")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectSCUserDetailInfo().getAC();
                } else if (paramEntry[1].equals("FAC")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectFCUserDetailInfo().getAC();
                } else if (paramEntry[1].equals("GAC")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectGCUserDetailInfo().getAC();
                } else if (paramEntry[1].equals("EAC")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectECUserDetailInfo().getAC();
                } else if (paramEntry[1].equals("IAC")) {
                    paramEntry[1] = group.getMapUserInfo().getSelectICUserDetailInfo().getAC();
                } else if (paramEntry[1].equals("MID")) {
                	paramEntry[1] = group.getUser(0).getID();
                } else if(paramEntry[1].equals("QTYPE")) {
                	if(Params.get("QTYPE") == null) {
                		paramEntry[1] = "00";
                	}
                	else {
                        String mKind = "0";
                        if(queryKind.indexOf(".") != -1)
                            mKind  = queryKind.substring(queryKind.indexOf(".")+1);

                		if(TPParameters.getInstance().getQTYPE(mKind) != null)
                			paramEntry[1] = getString(TPParameters.getInstance().getQTYPE(mKind).get(Params.get("QTYPE").toString()));
                		else
                			paramEntry[1] = "";
                	}
                } else if (paramEntry[1].equals("QDATA")) {
                	if(Params.get("QDATA") == null) {
                		paramEntry[1] = "00";
                	} else {
                        String mKind = "0";
                        if(queryKind.indexOf(".") != -1)
                            mKind  = queryKind.substring(queryKind.indexOf(".")+1);
                		
                		paramEntry[1] = getString(TPParameters.getInstance().getQDATA(mKind).get(Params.get("QDATA").toString()));
                	}
                } else if (paramEntry[1].equals("EMARK")) {
                    paramEntry[1] = TPParameters.getInstance().getEMARKCODE();
                } else if (paramEntry[1].equals("_BID")) {
                    // These three read the first entry of the mapped user's combined securities
                    // and futures list, so that list must not be empty.
                    paramEntry[1] = group.getMapUserInfo().getAllScFcUserList().get(0).getBID();
                } else if (paramEntry[1].equals("_AC")) {
                    paramEntry[1] = group.getMapUserInfo().getAllScFcUserList().get(0).getAC();
                } else if (paramEntry[1].equals("ACTYPE")) {
                    paramEntry[1] = group.getMapUserInfo().getAllScFcUserList().get(0).getTYPE();
                } else if(paramEntry[1].equals("SDATE")) {
                	paramEntry[1] = Params.get("SDATE");
                	if(isSendDefaultCommand && paramEntry[1] == null) {
                		paramEntry[1] = "";
                	}
                } else if(paramEntry[1].equals("EDATE")) {
                	paramEntry[1] = Params.get("EDATE");
                	if(isSendDefaultCommand && paramEntry[1] == null) {
                		paramEntry[1] = "";
                	}
                } else if(paramEntry[1].equals("STKID")) {
                	paramEntry[1] = Params.get("STKID");
                	if(isSendDefaultCommand && paramEntry[1] == null) {
                		paramEntry[1] = "";
                	}
                } else if(paramEntry[1].equals("STYPE")) {
                	paramEntry[1] = Params.get("STYPE");
                } else if(paramEntry[1].equals("MT")) {
                	paramEntry[1] = Params.get("MT");
                } else if(paramEntry[1].equals("STKTYPE")) {
                	paramEntry[1] = Params.get("STKTYPE");
                } else if(paramEntry[1].equals("MARK")) {
                	paramEntry[1] = Params.get("MARK");
                } else if(paramEntry[1].equals("VOL")) {
                    paramEntry[1] = Params.get("VOL");
                } else if(paramEntry[1].equals("SUBVOL")) {
                    paramEntry[1] = Params.get("SUBVOL");
                } else if(paramEntry[1].equals("ONO")) {
                    paramEntry[1] = Params.get("ONO");
                } else if(paramEntry[1].equals("ORDERNO")) {
                    paramEntry[1] = Params.get("ORDERNO");
                } else if(paramEntry[1].equals("CASRC")) {
                	paramEntry[1] = group.getMapUserInfo().getCATYPE();
				}
                else if(paramEntry[1].equals("BS")) {
                	paramEntry[1] = Params.get("BS");
                }
                else if(paramEntry[1].equals("BS2")) {
                	paramEntry[1] = Params.get("BS2");
                }
                else if(paramEntry[1].equals("TRADEUNIT")) {
                	paramEntry[1] = Params.get("TRADEUNIT");
                }
                else if(paramEntry[1].equals("MARKET")) {
                	paramEntry[1] = Params.get("MARKET");
                }
                else if(paramEntry[1].equals("ORDERPRICE")) {
                	paramEntry[1] = Params.get("ORDERPRICE");
                }
                else if (paramEntry[1].equals("CN")) {
                    String funPart = command.substring(command.indexOf("FUN="));
                    if(funPart.substring(4,funPart.indexOf(",")).equals("W3333"))
                        paramEntry[1] = CertificateUtility.getCertSerial(mActivity, accInfo.getTPProdID(), group.getMapUserInfo().getID());
                    else if(Params.get("CN") != null)
                        paramEntry[1] = Params.get("CN");
                    else
                        paramEntry[1] = CertificateUtility.getCN(mActivity, accInfo.getTPProdID(), group.getMapUserInfo().getID());
                } else if(paramEntry[1].equals("RAWDATA")) {
                	paramEntry[1] = Params.get("RAWDATA");
				} else if(paramEntry[1].equals("SIGN")) {
                	paramEntry[1] = Params.get("SIGN");
                } else if(paramEntry[1].equals("ORG")) {
                	paramEntry[1] = "GPHONE";
                } else if(paramEntry[1].equals("VER")) {
                	paramEntry[1] = mVariable.sn;
                } else if(paramEntry[1].equals("UCODE")) {
                	paramEntry[1] = mVariable.imei; 
                } else if(paramEntry[1].equals("OSVER")) {
                	paramEntry[1] = mVariable.os; 
                } else if(paramEntry[1].equals("SDATE")) {
                	paramEntry[1] = Params.get("SDATE");
                } else if(paramEntry[1].equals("EDATE")) {
                	paramEntry[1] = Params.get("EDATE");
                } else if (paramEntry[1].equals("TIME")) {
                    paramEntry[1] = TPUtil.getPhoneDateTime(mVariable.margin);
                } else if(paramEntry[1].equals("TPWD")) {
                	paramEntry[1] = Params.get("TPWD");
                } else if(paramEntry[1].equals("PID")) {
                	paramEntry[1] = accInfo.getTPProdID(); 
                } else if(paramEntry[1].equals("IP")) {
                	paramEntry[1] = group.getMapUserInfo().getIP();
				} else if(paramEntry[1].equals("STOCKID")) {
                	paramEntry[1] = Params.get("STOCKID");
				} else if (paramEntry[1].equals("GSTOCKID")) {
                    paramEntry[1] = Params.get("GSTOCKID");
                } else if(paramEntry[1].equals("ESTOCKID")) {                
                    paramEntry[1] = Params.get("ESTOCKID");
	            } else if(paramEntry[1].equals("POS")) {
	            	paramEntry[1] = Params.get("POS");
	            } else if(paramEntry[1].equals("OTRADE")) {
	            	paramEntry[1] = Params.get("OTRADE");
	            } else if(paramEntry[1].equals("DATE")) {
	            	paramEntry[1] = Params.get("DATE");
	            } else if(paramEntry[1].equals("DATE2")) {
	            	paramEntry[1] = Params.get("DATE2");
                } else if(paramEntry[1].equals("STPRICE")) {
	            	paramEntry[1] = Params.get("STPRICE");
	            } else if(paramEntry[1].equals("STPRICE2")) {
	            	paramEntry[1] = Params.get("STPRICE2");
	            } else if(paramEntry[1].equals("CAPU")) {
	            	paramEntry[1] = Params.get("CAPU");
	            } else if(paramEntry[1].equals("CAPU2")) {
	            	paramEntry[1] = Params.get("CAPU2");
	            } else if(paramEntry[1].equals("ORCN")) {
	            	paramEntry[1] = Params.get("ORCN");
	            } else if(paramEntry[1].equals("DAYTRADE")) {//上期所(SHFE)
	            	paramEntry[1] = Params.get("DAYTRADE");
	            } else if(paramEntry[1].equals("CURRTPWD")) {
                    paramEntry[1] = Params.get("CURRTPWD");
	            } else if (paramEntry[1].equals("CURR")) {
	            	paramEntry[1] = Params.get("CURR");
	            } else if (paramEntry[1].equals("AMT")) {
	            	paramEntry[1] = Params.get("AMT");
                } else if (paramEntry[1].equals("KEY")) {
                    UserInfo mapUserInfo = group.getMapUserInfo();
                    if (!mapUserInfo.getKEY().equals("")) {
                        paramEntry[1] = mapUserInfo.getKEY();
                    } else if(mapUserInfo.getKEY().equals("")) {
                        paramEntry[1] = UserGroup.getInstance().getUser(0).getKEY();
                    }
                }else if (paramEntry[1].contains("{")) {
                    paramEntry[1] = Params.get(paramEntry[1]);  
                } else if (paramEntry[1].equals("DATA")) {
                    paramEntry[1] = Params.get("DATA");
                } else if (paramEntry[1].equals("FTIME")) {
                    paramEntry[1] = accInfo.getFTIME();
                } else if(paramEntry[1].equals("CSKEY")) {
                	paramEntry[1] = group.getMapUserInfo().getSelectICUserDetailInfo().CSKEY;
                } else if(paramEntry[1].equals("MKEY")) {
                	paramEntry[1] = group.getMKEY();
                } else if(paramEntry[1].equals("CERT")) {	        
                    byte[] CERT = FS_DB_Utility.getPFX(mActivity, accInfo.getTPProdID(), group.getMapUserInfo().getID());
                    if(CERT != null){
                        String C = null;
                        if(FS_DB_Utility.getCATYPE(mActivity, accInfo.getTPProdID(), group.getMapUserInfo().getID()).equals("FSCA")) {
                            byte[] CERT2 = CERT;
                            Base64 b64 = new Base64();
                            C = b64.encode(CERT2);
                        } else 
                             C = IOUtility.readString(CERT);
	                    String CERTData = "";
	                    try {	                    
	                        CERTData = URLEncoder.encode(C, "utf-8");
	                    } catch (UnsupportedEncodingException e) {
	                        e.printStackTrace();
	                    }
	                    paramEntry[1] = CERTData;
	                } else {
	                	paramEntry[1] = "";
	                }
                } else if (paramEntry[1].equals("PARAM")) {
                	paramEntry[1] = FBSurlcallappPARAM;
                } else if (paramEntry[1].equals("CHKCODE")) {
                	// Stored in ACCInfo as well, so later code can compare it with this value.
                	accInfo.CHKCODE = group.getMapUserInfo().getID()+TPUtil.getPhoneDateTime(mVariable.margin);
                    paramEntry[1] = accInfo.CHKCODE;
                } else if (paramEntry[1].equals("HKT")) {
                	paramEntry[1] = mVariable.getHKType();
                } else if (paramEntry[1].equals("SST")) {
                	paramEntry[1] = mVariable.getCNType();
                } else if (paramEntry[1].equals("UST")) {
                	paramEntry[1] = mVariable.getUSType();
                }

                buffer.append(paramEntry[0]);
                buffer.append(paramEntry[1]);

                // Continues after the closing delimiter.
                begin = valueEnd + 1;
                nextFlag = command.indexOf(2, begin);
            } else {
                String c = command.substring(begin, nextFlag);
                c = c+command.substring(nextFlag+1);
                begin = command.length();
                buffer.append(c);
                nextFlag = command.indexOf(2, begin);
            }
        }

        // Adds the literal text after the last placeholder.
        if (begin < command.length()) {
            buffer.append(command.substring(begin));
        }

        if(mAccountDialogListener != null)
            mAccountDialogListener.onCommandReplaced(command, buffer.toString());

        Logger.debug("AccountDialog::processCommand() after, length == "+buffer.length());
        
        return buffer.toString();
    }
    
    /**
     * Turns a missing table entry into an empty string, so that a null value is not placed in the
     * command.
     */
    private String getString(String s) {
    	if(s == null) {
    		s = "";
    	}
    	
    	return s;
    }

    /**
     * Resolves a null command from mCommand or from the function link table, then substitutes the
     * parameters. With KPPARAM 1 it records the result under the query data key for later reuse.
     * It stores mSelect for older-style commands and sends through subStart. Any exception is
     * caught and shown as a message.
     */
    private void processParameterCommand(String command, HashMap<String, String> Params, String accountKeyCode) {
    	Logger.debug("processParameterCommand() == "+command);
    	String URLcommandS;
    	try {
			if(command == null) {
				if(TextUtils.isEmpty(mCommand)) {
					command = ACO.getLink_Func().get(accountKeyCode);
				}
				else {
					command = mCommand;
				}
			}

			String mCommandParamID = "";
			if (TPParameters.getInstance().getKPPARAM() == 1) {
				mCommandParamID = AccountHelper.getKPPParamMapKey(command);
			}

			URLcommandS = processCommand(command, Params);
			// With no key code given, one is built from the function name. For example
			// "...]FUN=W1234,..." gives "@W1234".
			if (TPParameters.getInstance().getKPPARAM() == 1 && accountKeyCode.equals("")){
				// 由指令內容取得功能代號
				int start = URLcommandS.indexOf("]")>-1 ? URLcommandS.indexOf("]") :
						URLcommandS.indexOf("}")>-1 ? URLcommandS.indexOf("}") : -1;
				if (start>-1){
					accountKeyCode = "@" + URLcommandS.substring(start+1,URLcommandS.indexOf(",")).replace("FUN=","");
				}
			}

			// @W6601 is stored under the @QRYGSTK key, so both share their saved data.
			if (accountKeyCode.equals("@W6601")){
				accountKeyCode = "@QRYGSTK";
			}
			AccountHelper.SetQueryDataKey(accountKeyCode,mCommandParamID,URLcommandS);
			// Only older-style commands, which contain "]", store the date-type position. For one
			// product, pairs of functions share a stored position.
			if(URLcommandS.indexOf("]") > -1) {

				if(ACCInfo.getInstance().getTPProdID().equals("TSS") && (accountKeyCode.equals("@W3403") || accountKeyCode.equals("@W3004"))){
					ACCInfo.ACCOUNTS_SAVE_SELECT_OLD.put("@W3403", mSelect);
					ACCInfo.ACCOUNTS_SAVE_SELECT_OLD.put("@W3004", mSelect);
				}
				else if(ACCInfo.getInstance().getTPProdID().equals("TSS") && (accountKeyCode.equals("@W4005") || accountKeyCode.equals("@W40011"))){
					ACCInfo.ACCOUNTS_SAVE_SELECT_OLD.put("@W4005", mSelect);
					ACCInfo.ACCOUNTS_SAVE_SELECT_OLD.put("@W40011", mSelect);
				}
				else
					ACCInfo.ACCOUNTS_SAVE_SELECT_OLD.put(accountKeyCode, mSelect);
			}

			subStart(URLcommandS, true);
		} catch (Exception e) {
    		e.printStackTrace();
    		tpLoginHelper.showDialogMessage("["+accountKeyCode+"]參數處理異常，無法執行功能。");
    	}
	}
    
    public String findCommand(String CommandCode) {
    	return ACO.getLink_Func().get(CommandCode);
    }
    
    /**
     * One product uses CustomSpinnerAdapter so that rows get auto-sized text and a custom
     * typeface. The others use a plain ArrayAdapter. Pad mode picks the larger layouts.
     */
    protected ArrayAdapter<String> createSpinnerAdapter(Context context,String[] objects, boolean isTypeForPad) {
		ArrayAdapter<String> adapter;
		if(ACCInfo.getInstance().getTPProdID().equals("CBS")){
			if (isTypeForPad) {
				adapter = new CustomSpinnerAdapter(context, R.layout.spinner_textview_pad, objects);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
			} else {
				adapter = new CustomSpinnerAdapter(context,R.layout.spinner_textview,objects);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			}
		}else{
			if (isTypeForPad) {
				adapter = new ArrayAdapter<String>(context, R.layout.spinner_textview_pad, objects);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
			} else {
				adapter = new ArrayAdapter<String>(context, R.layout.spinner_textview_small, objects);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			}
		}
		return adapter;
	}
    
    /**
     * -1 clears the default market code. Otherwise the code is MARK[index], and "HK" is used when
     * MARK is missing, empty or shorter than the index.
     */
    public static void setGOMarketIndex(int index){
    	
    	GO_MARKET_INDEX = index;
    	if (index==-1) {
    		GO_MARKET_DEFAULT_CODE = "";
    	} else {
    		TPParameters tpParameters = TPParameters.getInstance();
    		if (tpParameters.getMARK() !=null && tpParameters.getMARK().length > 0){
    			if (index < tpParameters.getMARK().length){
    				GO_MARKET_DEFAULT_CODE = tpParameters.getMARK()[index];
    			} else{
    				GO_MARKET_DEFAULT_CODE = "HK";
    			}
    		} else {
    			GO_MARKET_DEFAULT_CODE = "HK";
    		}
    	}
    }
    
    public static int getGoMarketIndex() {
    	return GO_MARKET_INDEX;
    }

    /**
     * True when any filter entry's fourth field has exactly "S|F" in parentheses. Every entry
     * needs at least four comma fields and a pair of parentheses.
     */
    public Boolean isKindSOFO(String filterData){
    	
    	Boolean isSOFO = false;
    	
    	String[] data    = filterData.split(";");
		
		for (int i=0 ; i<data.length ; i++){
			data[i]        = data[i].replace("[", "");
			data[i]        = data[i].replace("]", "");
			String 	  mACode = data[i].split(",")[3];
			mACode = mACode.substring(mACode.indexOf("(")+1, mACode.indexOf(")"));
			if(mACode.equals("S|F")) {
				isSOFO  = true; 
			}
		}
    	
    	return isSOFO;
    	
    }
    
    /**
     * Reads the older layout. queryKind here is the first kind tag and extractType is the mode.
     * Each row that exists adds its parameter, then the dates are added, and the command is sent
     * through processParameterCommand.
     */
    protected void collectQueryParams(DialogInterface dialog,List<AccountHelper.UserAccountInfo> userAccountInfoList,
                                      String queryKind,String extractType,String commandKey,String command) {

        HashMap<String, String> Params  = new HashMap<String, String>();
        String qtype ;
        if (showDiaglog.findViewById(QUERY_DIALOG_ACCOUNT_SPINNER) != null) {
            Spinner sp = (Spinner) showDiaglog.findViewById(QUERY_DIALOG_ACCOUNT_SPINNER);
			// The spinner position is valid for userAccountInfoList because the spinner items were
			// built from that list.
			AccountHelper.setupUserInfoByIdAndQueryKind(userAccountInfoList.get(sp.getSelectedItemPosition()).id,queryKind);
        }

        if (showDiaglog.findViewById(scEditId) != null) {
            if (queryKind.equals("14")) {
                Params.put("GSTOCKID", ((EditText)showDiaglog.findViewById(scEditId)).getText().toString());
            } else if (queryKind.equals("20")) {
            	
            	Params.put("QDATA", TPParameters.getInstance().getQDATA(extractType).get(((Spinner) showDiaglog.findViewById(scEditId)).getSelectedItemPosition()));
                
            } else {

                String c = ((EditText)showDiaglog.findViewById(scEditId)).getText().toString();
                // For one product, the literal hint text for "query all" (全部查詢) is sent as an
                // empty stock ID.
                Params.put("STKID", accInfo.getTPProdID().equals("GCSC") && ((EditText)showDiaglog.findViewById(scEditId)).getText().toString().equals("全部查詢") ? "" : c);

            }
        }

        Spinner findSpinner = (Spinner) showDiaglog.findViewById(spinnerDateId);
        if (findSpinner != null) {
            // The same ID means a currency for kind 8, data text for 13 and 18, an exchange for
            // 17, a market for 14, and the date-type label otherwise.
            if (queryKind.equals("8")) {

                String curr = TPParameters.getInstance().getCURR_SHOW(extractType)[findSpinner.getSelectedItemPosition()].trim();

                // The currency display name is looked up in CURR first, then in CURR2.
                String temp = TPParameters.getInstance().getCURR().get(curr);
                if (temp == null) {
                    temp = TPParameters.getInstance().getCURR2().get(curr);
                }

                Params.put("CURR", temp);
            } else if (queryKind.equals("13")) {
                Params.put("QDATA", findSpinner.getSelectedItem().toString());
            } else if (queryKind.equals("18")) {
                Params.put("QDATA", findSpinner.getSelectedItem().toString());
            } else if (queryKind.equals("17")) {

				TPParameters tpParameters = TPParameters.getInstance();
				int selectedItemPosition = findSpinner.getSelectedItemPosition();
                // The exchange position is saved as decimal text under the key getQueryLayout
                // reads, and the matching exchange code becomes the active EMARKCODE.
                byte[] save = IOUtility.readBytes(Integer.toString(selectedItemPosition));
                TPUtil.saveDataToSQLlite(mActivity, "GO_QUERY_W67010", save);
                tpParameters.setEMARKCODE(tpParameters.getEMARK()[selectedItemPosition]);
            } else if (queryKind.equals("14")) {
                TPParameters tpParameters = TPParameters.getInstance();
                
                String[] mMARKCODE = tpParameters.getMARK();

                int selectedItemPosition = findSpinner.getSelectedItemPosition();

                // 選項超出市場代碼範圍時，改用第一個市場代碼
                if ( selectedItemPosition >= mMARKCODE.length) {
                    setGOMarketIndex(-1);
                    selectedItemPosition = 0;
                } else {
                    setGOMarketIndex(selectedItemPosition);
                }
                Params.put("MARK", mMARKCODE[selectedItemPosition]);
                
            } else {
                Params.put("QTYPE", findSpinner.getSelectedItem().toString());
            }
            // Kept for processParameterCommand, which stores it as this function's old selection.
            mSelect = findSpinner.getSelectedItemPosition();
        }

		qtype = Params.get("QTYPE") != null ? Params.get("QTYPE") : "";
		// For a specific date, the end date is the start date.
		if(!qtype.equals("") && qtype.equals("指定日期"))
			EDATESTR = SDATESTR;

		if (!SDATESTR.equals("")) {
			Params.put("SDATE", SDATESTR);

			if(TPParameters.getInstance().getQDATE(Integer.parseInt(extractType)) == 1)
				Params.put("EDATE", SDATESTR);
			
			// Cleared so that the next dialog does not reuse this start date.
			SDATESTR = "";
		} else {
			Params.put("SDATE", "");
		}

		// With an end row, EDATE comes from EDATESTR. One product instead checks the period with
		// AccountHelper.checkday and sets EDATE only for kinds 2 and 7 when that check fails, or
		// when either date is empty.
		if (showDiaglog.findViewById(EndDateViewId) != null) {

            if (accInfo.getTPProdID().equals("GCSC")) {
				if (SDATESTR.length() > 0 && EDATESTR.length() > 0) {
					if (!AccountHelper.checkday(mActivity, SDATESTR, EDATESTR))
						if (queryKind.equals("2") || queryKind.equals("7"))
							Params.put("EDATE", EDATESTR);
				} else {
					Params.put("EDATE", EDATESTR);
				}
            } else
            	if (!EDATESTR.equals("")) {
                    Params.put("EDATE", EDATESTR);
                } else {
                    Params.put("EDATE", "");
                }
            
		} else if(EDATESTR.equals("")){
			Params.put("EDATE", "");
		}

		//儲存區間日
		if (accInfo.getAccountSaveDatePeriod()) {
			if (!"".equals(Params.get("SDATE")) && !"".equals(Params.get("EDATE"))) {
				accInfo.setAccountsSavedDate("S", Params.get("SDATE"));
				accInfo.setAccountsSavedDate("E", Params.get("EDATE"));
			}
		}

        // Fired only when a real dialog exists, so the active-message path does not fire it.
        if (mConfirmListener != null && dialog != null) {
        	mConfirmListener.onConfirm(dialog, this.queryKind , commandKey, isNewQuery );
        }

        processParameterCommand(command, Params, commandKey);
    }


    /**
     * Shows the filter layout built by AccountUtility. With a V2 callback, OK keeps the built
     * string in resultString and passes it to the callback. Without one, OK sends the command and
     * resets the shared date layout. Cancel and Back always report cancelByUser true.
     */
    private void showCorrespondFilterDialog(String filterData, final String kind, final String commandKey,final String command,final IAccountV2Action filterV2Action) {
    	final LinearLayout showDiaglog = AccountUtility.getNewQueryLayout(mActivity,tpLoginHelper, filterData,kind,commandKey,tpLoginHelper.getTextSize("TEXT_SIZE"),!mIsPhone, false);
    	final String data = filterData;
    	
    	if (filterV2Action!=null){
    		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    		TextView mtitle = new TextView(mActivity);
    		mtitle.setText("查詢條件");
    		if (!mIsPhone){
                mtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("ICON_TEXT_SIZE"));
            	mtitle.setPadding(10, 10,0, 10);
            	mtitle.setTextColor(Color.WHITE);
            } else {
            	mtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TABLE_TEXT_SIZE"));
            	mtitle.setPadding(10, 10,0, 10);
            	mtitle.setTextColor(Color.WHITE);
            }
    		
    		builder.setCustomTitle(mtitle).setView(showDiaglog).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	
                	resultString = ConfrimOKAction(showDiaglog,data,null,kind,commandKey , command);
                	filterV2Action.reloadByFilterData(resultString);
                	dialog.dismiss();
                }
            }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfirmCancelAction(dialog);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	ConfirmCancelAction(dialog);
                }
            });
    		
    		if (mKeyListener != null) {
                builder.setOnKeyListener(mKeyListener);
            }

            // An active-message account preselects the matching spinner entries and submits at
            // once through a dialog that is created but not shown.
            if (!TextUtils.isEmpty(getActiveMessageAccount())){
    		    setMapAccountFromActiveMessage(showDiaglog);
                activeMessageAccount = "";
                ConfrimOKAction(showDiaglog,filterData,builder.create(),kind,commandKey,command);
            } else {
    		    // A null layout means no dialog is shown.
    		    if (showDiaglog!=null){
                    builder.show();
                }
            }

    	} else {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            TextView mtitle = new TextView(mActivity);
            mtitle.setText("查詢條件");
            if (!mIsPhone){
                mtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("ICON_TEXT_SIZE"));
                mtitle.setPadding(10, 10,0, 10);
                mtitle.setTextColor(Color.WHITE);
            } else {
                mtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tpLoginHelper.getTextSize("TABLE_TEXT_SIZE"));
                mtitle.setPadding(10, 10,0, 10);
                mtitle.setTextColor(Color.WHITE);
            }

            builder.setCustomTitle(mtitle).setView(showDiaglog).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfrimOKAction(showDiaglog,data,dialog,kind,commandKey , command);
                    // Reset after each close, so the next filter dialog starts from fresh date
                    // rows.
                    AccountUtility.resetDateLayout();
                    dialog.dismiss();
                }
            }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfirmCancelAction(dialog);
                    AccountUtility.resetDateLayout();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ConfirmCancelAction(dialog);
                    AccountUtility.resetDateLayout();
                }
            });
            if (mKeyListener != null) {
                builder.setOnKeyListener(mKeyListener);
            }
            if (!TextUtils.isEmpty(getActiveMessageAccount())){
                setMapAccountFromActiveMessage(showDiaglog);
                // The non-V2 path also sets the tab preference from the query kind, so the
                // single-account branch of ConfrimOKAction reads the right list.
                setTabPreferenceFromActiveMessage(AccountHelper.extractFirstQueryKindTag(queryKind));
                activeMessageAccount = "";
                ConfrimOKAction(showDiaglog,filterData,builder.create(),kind,commandKey,command);
            } else {
                if (showDiaglog!=null){
                    builder.show();
                }
            }
        }
    }

    /**
     * For each account spinner, selects the first item that contains the active account once
     * hyphens and outer spaces are removed.
     */
    private void setMapAccountFromActiveMessage(LinearLayout showDiaglog) {
        if (!TextUtils.isEmpty(getActiveMessageAccount())) {
            String[] mConditionSplit = showDiaglog.getContentDescription().toString().split(",");
            for (int i = 0; i < mConditionSplit.length; i++) {
                if (mConditionSplit[i].startsWith("T")) {
                    Spinner spinner = (Spinner) showDiaglog.findViewById(i);
                    int count = spinner.getAdapter().getCount();
                    for (int j = 0; j < count; j++) {
                        if (spinner.getAdapter().getItem(j).toString().replace("-", "").trim()
                                .contains(activeMessageAccount)) {
                            spinner.setSelection(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports cancelByUser as true even when Cancel is pressed, unlike the older dialog.
     */
    private void ConfirmCancelAction(DialogInterface dialog) {
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog,true);
        }
        dialog.dismiss();
    }
    
    /**
     * Set to 0 by the constructor and not read in this class.
     */
    public int selectedAccountIndex; 
    /**
     * When the "HideTradeDialog" preference exists for the user, the saved password is added as
     * TPWD and the command is sent with no prompt. Otherwise a password dialog is shown. A copy of
     * Params carries TPWD, so the caller's map stays unchanged.
     */
    private void       TPPWD_Dialog(final String command,final HashMap<String , String> Params,final String accountKeyCode) {
    	        
        UserInfo userinfo = group.getMapUserInfo();
        
        String tppwdcheck_KEY = TPUtil.getSQLiteKey("HideTradeDialog", group.getMapUserInfo().getID());
        
        byte[] val = DB_Utility.getPreference(mActivity, tppwdcheck_KEY);
        
        if (val!=null){
        	String tppwddata_KEY = TPUtil.getSQLiteKey("TWPD", userinfo.getID());
        	byte[] savetppwd = DB_Utility.getPreference(mActivity, tppwddata_KEY);
        	HashMap<String , String> Params_API = (HashMap<String, String>) Params.clone();
        	Params_API.put("TPWD", IOUtility.readString(savetppwd));
        	processParameterCommand( command, Params_API, accountKeyCode);
        }else{
        	final View TPPWD_View = LayoutInflater.from(mActivity).inflate(R.layout.order_tppwd, null);
        	String tppwddata_KEY = TPUtil.getSQLiteKey("TWPD", userinfo.getID());           
        	// With TPWD 1, KPTPWD 0 removes the remember-password checkbox, and KPTPWD 1 prefills
        	// and checks it when a password was saved.
        	if(TPParameters.getInstance().getTPWD() == 1){
        		if(TPParameters.getInstance().getKPTPWD() == 0){
        			CheckBox cb = (CheckBox)TPPWD_View.findViewById(R.id.CB_TPWD);
        			ViewGroup p = (ViewGroup) cb.getParent();
        			p.removeView(cb);
        		} 
        		else if(TPParameters.getInstance().getKPTPWD() == 1){
        			byte[] tppwd = DB_Utility.getPreference(mActivity, tppwddata_KEY);
        			if (tppwd != null) {
        				EditText ET_TPWD =(EditText)TPPWD_View.findViewById(R.id.ET_TPWD);
        				ET_TPWD.setText(IOUtility.readString(tppwd));
        				CheckBox CB_TPWD =(CheckBox)TPPWD_View.findViewById(R.id.CB_TPWD);
        				CB_TPWD.setChecked(true);
        			}       		 	
        		}
        	}
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity) .setTitle("輸入交易密碼");
        	       	
        	builder.setView(TPPWD_View);
        	((TextView) TPPWD_View.findViewById(R.id.TV_TPWD)).setTextColor(Color.WHITE);
        	CheckBox tpwdCheckBox = (CheckBox) TPPWD_View.findViewById(R.id.CB_TPWD);
        	if (tpwdCheckBox != null) tpwdCheckBox.setTextColor(Color.WHITE);

        	builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText ET_TPWD =(EditText)TPPWD_View.findViewById(R.id.ET_TPWD);
                    CheckBox CB_TPWD =(CheckBox)TPPWD_View.findViewById(R.id.CB_TPWD);

                    if(ET_TPWD != null) {
                        HashMap<String , String> Params_API = (HashMap<String, String>)Params.clone();
                        Params_API.put("TPWD", ET_TPWD.getText().toString().trim());
                        processParameterCommand(command , Params_API, accountKeyCode);
                    }
                    // The password is saved or deleted to match the checkbox only when TPWD is not
                    // 0.
                    if(TPParameters.getInstance().getTPWD() != 0) {
                        if(CB_TPWD != null && CB_TPWD.isChecked()) {
                            DB_Utility.setPreference(mActivity, tppwddata_KEY, ET_TPWD.getText().toString().getBytes());
                        } else {
                            DB_Utility.deletePreference(mActivity, tppwddata_KEY);
                        }
                    }                        
				}});

            builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Returns the stored tab name under "thi". The default depends on which account lists exist:
     * securities, then futures/options, then overseas stock, then overseas futures.
     */
    public String getTabPreference() {

        String setDefaultTabName;

        if(ACO.getLIST() == null) {
            if(ACO.getFOLIST() != null) {
                setDefaultTabName = "期權";
            } else {
              if(ACO.getGLIST() != null) {
                  setDefaultTabName = AccountHelper.TAB_OSTOCK;
              } else {
                  setDefaultTabName = AccountHelper.TAB_OFUTURES;
              }
            }
        } else {
            setDefaultTabName = "證券";
        }

        SharePreferenceManager SPM = new SharePreferenceManager(mActivity);
        SPM.loadPreference("thi", 0);
        return SPM.getString("thi", setDefaultTabName);

    }

    public void setTabPreference(String tabName) {

        SharePreferenceManager SPM = new SharePreferenceManager(mActivity);
        SPM.loadPreference("thi", 0);
        SPM.putString("thi", tabName);

    }

    /**
     * Maps a first kind tag to a tab name. Codes outside these groups leave the preference
     * unchanged.
     */
    public void setTabPreferenceFromActiveMessage(String queryKind) {
        if (queryKind.equals("0") || queryKind.equals("2") || queryKind.equals("6") || queryKind.equals("7") || queryKind.equals("20")) {
            setTabPreference("證券");
        } else if (queryKind.equals("1") || queryKind.equals("3") || queryKind.equals("8") || queryKind.equals("10")) {
            setTabPreference("期權");
        } else if (queryKind.equals("11") || queryKind.equals("12") || queryKind.equals("13") || queryKind.equals("14") || queryKind.equals("15")) {
            setTabPreference(AccountHelper.TAB_OSTOCK);
        } else if (queryKind.startsWith("16") || queryKind.startsWith("17") || queryKind.startsWith("18") || queryKind.equals("19")) {
            setTabPreference(AccountHelper.TAB_OFUTURES);
        }
    }

    public boolean isSkipCheckAccount() {
        return skipCheckAccounts;
    }

    public void setSkipCheckAccounts(boolean skipCheckAccounts) {
        this.skipCheckAccounts = skipCheckAccounts;
    }

    public AccountDialogListener getAccountDialogListener() {
        return mAccountDialogListener;
    }

    private String getActiveMessageAccount() {
        return activeMessageAccount;
    }

    public void setActiveMessageAccount(String activeMessageAccount) {
        this.activeMessageAccount = activeMessageAccount;
    }

    /**
     * Picks the account class from the kind (codes outside the groups fall back to 0), then maps
     * every account whose BID and AC joined with no separator equal the active message account.
     */
    public void mapActiveMessageAccount(String queryKind) {

        UserGroup userGroup = UserGroup.getInstance();

        List<UserDetailInfo> detailInfoList;
        int accountType = 0;

        if(queryKind.equals("0") || queryKind.equals("2") || queryKind.equals("6") || queryKind.equals("7") || queryKind.equals("20")) {
            accountType = 0;
        } else if (queryKind.equals("1") || queryKind.equals("3") || queryKind.equals("8") || queryKind.equals("10")) {
            accountType = 1;
        } else if (queryKind.equals("11") || queryKind.equals("12") || queryKind.equals("13") || queryKind.equals("14") || queryKind.equals("15")) {
            accountType = 2;
        } else if (queryKind.startsWith("16") || queryKind.startsWith("17") || queryKind.startsWith("18") || queryKind.equals("19")) {
            accountType = 3;
        }

        detailInfoList = userGroup.getTotalAccountList(mActivity, accountType);
        for (UserDetailInfo userDetailInfo : detailInfoList) {
            String[] accInfo = userDetailInfo.getUserBidAc().split("-");
            if (activeMessageAccount.equals(accInfo[0]+accInfo[1])) {
                userGroup.mapUser(accountType,accInfo[0],accInfo[1]);
            }
        }

    }

     /**
      * Casts its context to Activity to measure width, so it must be built with an Activity. Each
      * row's text is fitted with setAutoText using a width ratio of 18.
      */
     public class CustomSpinnerAdapter extends ArrayAdapter<String>{

        private Context context;
        private String[] objects;

        public CustomSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.context = context;
            this.objects = objects;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates its own drop-down layout when there is no view to reuse.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.spinner_drop_textview, parent, false);
            }

            TextView text = (TextView) convertView.findViewById(R.id.sp_drop_text);
            AccountUtility.setAutoText(text,objects[position],(int) AccountUtility.getWidth((Activity)context), AccountUtility.getRatioWidth((Activity)context,18));


            if (ACCInfo.getInstance().getTPProdID().equals("CBS")){
                AccountUtility.setCustomTypeface(context, text);
            }

            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.spinner_textview, parent, false);

            }

            TextView text = (TextView) convertView.findViewById(R.id.sp_text);
            AccountUtility.setAutoText(text,objects[position],(int) AccountUtility.getWidth((Activity)context), AccountUtility.getRatioWidth((Activity)context,18));

            if (ACCInfo.getInstance().getTPProdID().equals("CBS")){
                AccountUtility.setCustomTypeface(context, text);
            }


            // Returns the prepared view directly, so the text set by setAutoText is what shows.
            return convertView;
        }
    }
}
