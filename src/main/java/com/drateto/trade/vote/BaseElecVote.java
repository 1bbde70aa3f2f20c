/*
 * Base fragment for the electronic voting screens: it puts a custom action bar with back, cancel,
 * next and menu buttons in place, checks candidate nominations, sends TDCC requests and turns
 * their replies into dialogs or navigation. Nomination checks run in a fixed chain:
 * checkCandidateItems checks the form locally, checkAccountInfo compares server account data
 * against the candidates, and checkIDStyle checks ID formats before it calls the doNext hook that
 * subclasses override. Requests go through sendRequest with this fragment as the
 * ConnectionRSListener, so replies land in onRSFinish, onRSFail and onRSLogout. A session timeout
 * starts a re-login, and any other failure shows an alert and goes back. Static fields such as
 * infoItems, documentUrl and isBackFromSub are shared by every screen built on this class. Alerts
 * go through a handler on the main looper, so callers on any thread can raise them.
 */
package com.drateto.trade.vote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.vote.connection.ConnectionManager;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.object.InfomationItem;
import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.requestdata.TDCC008;
import com.drateto.securities.vote.requestdata.TDCC009;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.BrowseIssueData;
import com.drateto.securities.vote.util.FullForm;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.securities.vote.util.MakeReauestData;
import com.drateto.securities.vote.util.VoteItemUtility;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign rootView before they call registerKeyboardListener or showKeyboardLayout,
 * and they must let onCreateView run before any method that looks up buttons in actionBarView.
 */
public class BaseElecVote extends BaseFragment implements ConnectionRSListener {

    /**
     *  view
     */
    protected TextView titleView, accountNoView, accountNameView, dateView, weightedVotesView, contentTextView;
    /**
     * Filled by subclasses; this class only declares it.
     */
    protected ListView candidateListView;
    protected Button nextButton, backButton, cancelButton;
    protected View actionBarView, rootView;

    /**
     * utility
     */
    protected ProgressDialog progressDialog;
    /**
     * Holds the dialog shown most recently, so click handlers and list callbacks can dismiss it;
     * each new dialog replaces the reference.
     */
    protected DratetoDialog currentDialog;
    protected Activity activity5;
    protected VoteItemUtility voteItemUtility;
    protected ACCInfo accInfo;
    protected MakeReauestData requestDataMaker;
    protected UserGroup userGroup;
    protected Properties messageProperties4;
    protected UserInfo userInfo;
    protected IFunction menuFunction;
    /**
     * Data
     */
    protected String appVersion = "1.0";
    /**
     * Passed as the session argument to makeHeaderString in makeRequestJson; the session ID from a
     * TDCC001 login goes to requestDataMaker, not to this field.
     */
    protected String sessionToken = "";
    protected ActionBar actionBar2 = null;
    /**
     * Set and read by subclasses only; nothing in this class changes these flags.
     */
    protected boolean isLoaded = false;
    protected boolean isSubmitted = false;
    protected boolean isEnabled = true;
    /**
     * Set when the user confirms re-login after a timeout, and cleared in onRSFinish once TDCC001
     * succeeds, so only that login returns to the VoteMain back-stack entry.
     */
    private boolean isReLogin = false;
    /**
     * Only STOP_PROGRESS is handled by progress_handler; showProgressDialog shows its dialog
     * directly.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int STOP_PROGRESS = 1;

    /**
     * These static fields keep their values across fragment instances, so a value one screen sets
     * is what the next screen reads.
     */
    protected static boolean isTwseFlag = false;
    protected static String defaultDocType = "1";
    /**
     * When documentUrl is non-empty, showDocumentList opens it directly and ignores infoItems.
     */
    protected static String documentUrl = "", defaultTitle = "";
    protected static boolean debugMode = false;
    protected static boolean isVoteOpen = false;
    /**
     * One-shot flag: onBack clears it the first time it sees it, so only one Back press jumps to
     * VoteMainSelect.
     */
    protected static boolean isBackFromSub = false;
    /**
     * Meeting document entries; each entry gives showDocumentList a menu label and the URL opened
     * for that position.
     */
    protected static ArrayList<InfomationItem> infoItems = null;

    /**
     * Holds the input views of one candidate row together with the item they edit;
     * saveCandidateItem copies the views' text and tags into candidateItem.
     */
    public class CandidateNominate {
        CheckBox checkBox;
        TextView identityTypeView, candidateTypeView;
        EditText accountNoEdit, idNoEdit, nameEdit, agencyNameEdit, weightedVotesEdit;
        CandidateItem candidateItem;
    }

    /**
     * 鍵盤彈跳出現監聽功能
     */
    protected void registerKeyboardListener() {
        // The guard stops the same listener from being added twice when a subclass calls this on
        // each view creation.
        if (keyboardListenersAttached) {
            return;
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }
    /**
     * Runs on every global layout pass, so the show or hide broadcast is sent again each time the
     * layout changes, not only when the keyboard state flips.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            final LinearLayout layout_vote_select = (LinearLayout) (rootView.findViewById(R.id.layout_vote_select));

            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity5);

            // The visible frame shrinks by the height of the soft keyboard, so the distance from
            // its bottom to the root view's full height is taken as the keyboard height.
            Rect r = new Rect();

            layout_vote_select.getWindowVisibleDisplayFrame(r);
            int screenHeight = layout_vote_select.getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom;

            // The 15% threshold ignores small gaps such as system bars; with a root height of 2000
            // and a visible bottom at 1200, keypadHeight is 800, which is above 300, so
            // KeyboardWillShow is sent with 800.
            if (keypadHeight > screenHeight * 0.15) {
                Intent i = new Intent("KeyboardWillShow");
                i.putExtra("KeyboardHeight", keypadHeight);
                broadcastManager.sendBroadcast(i);
            } else {
                // On hide, the vote selection layout is shown again and the window is switched to
                // pan mode before the hide broadcast is sent.
                showKeyboardLayout();
                Intent i = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(i);
            }
        } //onGlobalLayout()
    };
    /**
     * Read by onDestroy so the listener is only removed if it was added.
     */
    private boolean keyboardListenersAttached = false;

    /**
     * 依候選類型檢查監察人候選資料
     * @param candidateType
     * @return
     */
    protected boolean checkCandidateTypeSupervisor(String candidateType){
        // "S" passes with no check; "N" and "P" validate the supervisor list; any other value
        // returns false without an alert.
        if(candidateType.equals("S")) {
            return true;
        } else if(candidateType.equals("N")){
            return checkCandidateItems(voteItemUtility.getArrayCandidateItemSupervisor());
        }else if(candidateType.equals("P")) {
            return checkCandidateItems(voteItemUtility.getArrayCandidateItemSupervisor());
        }
        return  false;
    }

    /**
     * Same rule as checkCandidateTypeSupervisor, applied to the director list.
     */
    protected boolean checkCandidateTypeDirector(String candidateType){
        if(candidateType.equals("S")) {
            return true;
        } else if(candidateType.equals("N")){
            return checkCandidateItems(voteItemUtility.getArrayCandidateItemDirector());
        }else if(candidateType.equals("P")) {
            return checkCandidateItems(voteItemUtility.getArrayCandidateItemDirector());
        }
        return  false;
    }

    /**
     * Checks each candidate in list order and shows an alert for the first error found. When a
     * rule fails, the break leaves the loop that contains it: in the outer loop that ends the
     * scan, but inside the duplicate search it leaves only the inner loop, and the outer loop goes
     * on with the next candidate. Nothing sets check back to true, so the method returns false
     * once any rule fails, and the alert shows the last message recorded.
     */
    protected boolean checkCandidateItems(ArrayList<CandidateItem> arrayCandidateItem) {
        boolean check = true;
        String errorMessage = "";

        // Identity types L, A, FL and FA need an account number; A and FA also need an agency
        // name; N and FN need either an ID or an account number.
        for (int i = 0; i < arrayCandidateItem.size(); i++) {
            String identityType = arrayCandidateItem.get(i).getIDENTITY_TYPE();
            String agencyName = arrayCandidateItem.get(i).getAGENCY_NAME();

            if ((identityType.equals("L") ||
                    identityType.equals("A") ||
                    identityType.equals("FL") ||
                    identityType.equals("FA")) &&
                    arrayCandidateItem.get(i).getACCOUNT_NO().equals("")) {
                errorMessage = ACCInfo.getMessage("ELECVOTE_ACCOUNT_NO_ERROR_TEXT");
                check = false;
                break;
            }

            if ((identityType.equals("A") ||
                    identityType.equals("FA")) &&
                    agencyName.equals("")) {
                errorMessage = ACCInfo.getMessage("ELECVOTE_AGENCY_NAME_ERROR_TEXT");
                check = false;
                break;
            }

            if ((identityType.equals("N") ||
                    identityType.equals("FN")) &&
                    arrayCandidateItem.get(i).getID_NO().equals("") &&
                    arrayCandidateItem.get(i).getACCOUNT_NO().equals("")) {
                errorMessage = ACCInfo.getMessage("ELECVOTE_ID_NO_ERROR_TEXT");
                check = false;
                break;
            }

            // A candidate with an empty name fails at once in the else branch below; only named
            // candidates are compared against the others for duplicates.
            if (
                    !arrayCandidateItem.get(i).getNAME().equals("")) {

                String id = arrayCandidateItem.get(i).getID_NO();
                String accountNo = arrayCandidateItem.get(i).getACCOUNT_NO();
                String identity_type = arrayCandidateItem.get(i).getIDENTITY_TYPE();
                String temp_agency_name = arrayCandidateItem.get(i).getAGENCY_NAME();
                String weighted_votes = arrayCandidateItem.get(i).getWEIGHTED_VOTES();
                String candidateType = arrayCandidateItem.get(i).getCANDIDATE_TYPE();

                // Compares this candidate with every other entry in both directions, so a
                // duplicate pair is found when either of them is the outer candidate.
                for (int k = 0; k < arrayCandidateItem.size(); k++) {
                    if (i != k) {

                        String check_id = arrayCandidateItem.get(k).getID_NO();
                        String check_accountNo = arrayCandidateItem.get(k).getACCOUNT_NO();
                        String checkIdentity_type = arrayCandidateItem.get(k).getIDENTITY_TYPE();
                        String check_weighted_votes = arrayCandidateItem.get(k).getWEIGHTED_VOTES();
                        String check_candidateType = arrayCandidateItem.get(k).getCANDIDATE_TYPE();

                        // Two entries count as the same person when they share a non-empty ID or a
                        // non-empty account number; empty values never match.
                        if ((!id.equals("") && id.equals(check_id)) ||
                                (!accountNo.equals("") && accountNo.equals(check_accountNo))) {

                            // Two agents of the same kind (A with A, or FA with FA) for the same
                            // person are rejected only if their agency names are equal.
                            if (identity_type.equals("A") &&
                                    checkIdentity_type.equals("A") ||
                                    identity_type.equals("FA") &&
                                            checkIdentity_type.equals("FA")) {
                                // Agency names are compared exactly, so a difference in case or
                                // width makes them distinct.
                                if (temp_agency_name.equals(arrayCandidateItem.get(k).getAGENCY_NAME())) {
                                    check = false;
                                    errorMessage = ACCInfo.getMessage("ELECVOTE_SAME_NAME_ERROR_TEXT");
                                    break;
                                }
                            }

                            else if (!((identity_type.equals("A") &&
                                    checkIdentity_type.equals("L")) ||
                                    identity_type.equals("L") &&
                                            checkIdentity_type.equals("A") ||
                                    identity_type.equals("FA") &&
                                            checkIdentity_type.equals("FL") ||
                                    identity_type.equals("FL") &&
                                            checkIdentity_type.equals("FA"))) {
                                // Any other pairing except L/A or FL/FA (in either order) is a
                                // duplicate only within the same candidate type, and only when
                                // both entries have votes that are neither empty nor "0"; a second
                                // entry with 0 votes is allowed.
                                if(candidateType.equals(check_candidateType)){
                                    if(!weighted_votes.equals("") && !weighted_votes.equals("0") &&
                                            !check_weighted_votes.equals("") && !check_weighted_votes.equals("0")) {

                                        check = false;
                                        errorMessage = ACCInfo.getMessage("ELECVOTE_SAME_NAME_ERROR_TEXT");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // An empty name stops the scan at once, so later candidates are not checked.
                check = false;
                errorMessage = ACCInfo.getMessage("ELECVOTE_ACCOUNT_NAME_ERROR_TEXT");
                break;
            }
        }

        // The alert is only shown on failure; on success it returns true with no message.
        if (!errorMessage.equals("")) {
            showAlert(errorMessage);
        }
        return check;
    }

    /**
     * 各類型資料檢查
     * @param accountDataArray
     * @param candidateItems
     * @param arrayNameCheck
     * @param response
     */
    protected void checkAccountInfo(JSONArray accountDataArray,
                                    final ArrayList<CandidateItem> candidateItems,
                                    final ArrayList<CandidateItem> arrayNameCheck,
                                    JSONArray response){
        // accountNoCheck gathers account numbers the server does not know; nameCheck gathers
        // "account,name" pairs whose name differs from the server's.
        ArrayList<String> accountNoCheck = new ArrayList<>();
        ArrayList<String> nameCheck = new ArrayList<>();
        // Row index in accountDataArray is used as the index into candidateItems, so both lists
        // must hold the same candidates in the same order.
        for (int index = 0; index < accountDataArray.length(); index++) {
            boolean IDMatch = true;
            String accountNo_Check = "",
                    accountNoDB = "",
                    nameDB = "",
                    mismatchName = "";

            try {
                accountNo_Check = accountDataArray.getJSONObject(index).getString("ACCOUNT_NO");
                accountNoDB = accountDataArray.getJSONObject(index).getString("ACCOUNT_NO_DB");
                nameDB = accountDataArray.getJSONObject(index).getString("NAME");

                // ACCOUNT_NO_DB holding the literal text "null" with an empty NAME marks an
                // unknown account; an empty NAME with any other ACCOUNT_NO_DB skips the row
                // without error.
                if(accountNoDB.equals("null") && nameDB.equals("")){
                    accountNoCheck.add(accountNo_Check);
                    continue;
                } else if(nameDB.equals("")) {
                    // The row is skipped here before IDMatch is looked at, so it adds nothing to
                    // nameCheck.
                    continue;
                }

                // With no candidates IDMatch stays true, so only the unknown-account test can fail
                // a row.
                if (candidateItems != null && candidateItems.size() != 0) {
                    if (accountNo_Check.equals(candidateItems.get(index).getACCOUNT_NO())) {

                        // The candidate and every matching entry in the response array take the
                        // server's account number, so later requests send that value.
                        candidateItems.get(index).setACCOUNT_NO(accountNoDB);

                        // Every response entry with the old account number is updated, not just
                        // the first one.
                        for (int k = 0; k < response.length(); k++) {
                            JSONObject subObject = response.getJSONObject(k);
                            if (accountNo_Check.equals(subObject.getString("ACCOUNT_NO"))) {
                                subObject.remove("ACCOUNT_NO");
                                subObject.put("ACCOUNT_NO", accountNoDB);
                            }
                        }

                        // On a name mismatch the name that gets reported is the one typed by the
                        // user, not the server's.
                        if (nameDB.equals(candidateItems.get(index).getNAME())) {
                            IDMatch = true;
                        } else {
                            IDMatch = false;
                            mismatchName = candidateItems.get(index).getNAME();
                        }
                    } else {
                        // When the account numbers differ, the row is accepted only if the
                        // candidate has an ID; otherwise it is reported with an empty name part,
                        // for example "12345,".
                        if (candidateItems.get(index).getID_NO().length() > 0) {
                            IDMatch = true;
                        } else {
                            IDMatch = false;
                        }
                    }
                }
                // A row that threw a JSONException is logged and left out of both lists, so it
                // counts as passing.
                if (IDMatch == false) {
                    nameCheck.add(accountNo_Check + "," + mismatchName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both lists empty goes straight to the ID format check.
        if(accountNoCheck.size() == 0 && nameCheck.size() == 0){
           checkIDStyle(arrayNameCheck);

        } else if(accountNoCheck.size() > 0){
            // Unknown accounts take priority: the name list is not shown and the flow stops at
            // this alert, since there is no continue button.
            StringBuilder sb = new StringBuilder();
            for (int l = 0; l < accountNoCheck.size(); l++) {
                if (l == 0) {
                    sb.append(accountNoCheck.get(l));
                } else {
                    sb.append("，");
                    sb.append(accountNoCheck.get(l));
                }
            }
            // The message template's {0} placeholder is replaced with the joined account numbers,
            // for example "111，222" using a full-width comma.
            String content = ACCInfo.getMessage("ELECVOTE_CHECK_ACCOUNT_NO_ERROR_TEXT");
            content = content.replace("{0}", sb.toString());
            showAlert(content);

        } else if(nameCheck.size() > 0){
            // Name mismatches are joined the same way, each item as "account,name".
            StringBuilder sb = new StringBuilder();
            for (int l = 0; l < nameCheck.size(); l++) {
                if (l == 0) {
                    sb.append(nameCheck.get(l));
                } else {
                    sb.append("，");
                    sb.append(nameCheck.get(l));
                }
            }
            String content = ACCInfo.getMessage("ELECVOTE_CHECK_NAME_ERROR_TEXT");
            content = content.replace("{0}", sb.toString());
            // Name mismatches can be accepted: confirming moves on to the ID format check, and
            // cancelling stops the flow.
            DialogUtility.showTwoButtonAlertDialog(activity5, content, "確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkIDStyle(arrayNameCheck);
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Last check before doNext. It lists every ID that fails its format test and asks the user
     * whether to go on anyway.
     */
    private void checkIDStyle(ArrayList<CandidateItem> arrayNameCheck){
        ArrayList<String> arrayNameCheckFinal = new ArrayList<>();
        // A null or empty list skips all checks and calls doNext directly.
        if (arrayNameCheck != null && arrayNameCheck.size() > 0) {
            for (int a = 0; a < arrayNameCheck.size(); a++) {
                    String id = arrayNameCheck.get(a).getID_NO();
                    String name = arrayNameCheck.get(a).getNAME();
                    String identityType = arrayNameCheck.get(a).getIDENTITY_TYPE();
                    String fnType = arrayNameCheck.get(a).getFN_TYPE();

                    // FN candidates, empty IDs and entries whose FN_TYPE is "Y" are not
                    // format-checked.
                    if(!identityType.equals("FN")){
                        if(!id.equals("")){
                            if(!fnType.equals("Y")){
                                // Eight-character IDs must be all digits, ten-character IDs must
                                // pass checkIDFormat, and any other length is always reported.
                                if(id.length() == 8){
                                    if(!isNumeric(id)){
                                        arrayNameCheckFinal.add(id + " "+ name);
                                    }
                                } else if(id.length() == 10){
                                    // checkIDFormat upper-cases its input, so a lower-case first
                                    // letter passes as well.
                                    if(!checkIDFormat(id)){
                                        arrayNameCheckFinal.add(id + " "+ name);
                                    }
                                } else {
                                    arrayNameCheckFinal.add(id + " "+ name);
                                }
                            }
                        }
                    }

            }

            // Each failing entry reads "ID name" and entries are joined with a full-width comma to
            // fill {0}.
            if (arrayNameCheckFinal.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int l = 0; l < arrayNameCheckFinal.size(); l++) {
                    if (l == 0) {
                        sb.append(arrayNameCheckFinal.get(l));
                    } else {
                        sb.append("，");
                        sb.append(arrayNameCheckFinal.get(l));
                    }
                }

                String content = ACCInfo.getMessage("ELECVOTE_CHECK_ID_ERROR_TEXT");
                content = content.replace("{0}", sb.toString());
                // Confirming goes on to doNext despite the format warnings; cancelling stops
                // there.
                DialogUtility.showTwoButtonAlertDialog(activity5, content, "確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doNext();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            } else {
                // Reached when every ID passes or was skipped.
                doNext();
            }
        } else {
            doNext();
        }
    }

    /**
     * Hook called at the end of the checkAccountInfo and checkIDStyle chain; the base version does
     * nothing.
     */
    protected void doNext(){
        // 由子類別複寫，於證號格式檢查通過後執行
    }

    /**
     * Scans from the last character back to the first and returns at the first non-digit; an empty
     * string returns true because the loop body never runs.
     */
    public boolean isNumeric(String id){
        int i = id.length();
        while(--i>=0){
            if(!Character.isDigit(id.charAt(i))){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only for one letter, a 1 or 2, then eight digits whose check digit matches;
     * null, empty or badly formed input returns false.
     */
    public boolean checkIDFormat(String id) {
        boolean flag = false;

        if (id != null && !"".equals(id)) {
            //按照排序的數字對應大寫英文字母
            char[] chars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
                    'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S','T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

            //轉換後會對應到數字
            int[] ints = {1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11,
                    20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3, 12, 30};

            // Upper-casing happens before the pattern test, so a lower-case letter is accepted.
            id = id.toUpperCase();
            char head[] = id.toCharArray();

            // The pattern guarantees head[0] is A to Z, so the binary search below always finds
            // it; chars is already sorted, which binarySearch needs.
            if (id.matches("[A-Z]{1}[1-2]{1}[0-9]{8}")) {
                int key = 0, end = 0;
                // For example "A123456789": the letter adds ints[0] = 1, the second digit adds 1×8
                // = 8, and digits 2 to 8 weighted 7 down to 1 add 14+18+20+20+18+14+8 = 112, so
                // key is 121.
                key = ints[Arrays.binarySearch(chars, head[0])]; //找尋list對應值
                // The second character has weight 8, and the loop then gives the next seven digits
                // weights 7 down to 1.
                key += Character.digit(head[1], 10) * 8;
                for (int i = 2, j = 7; i < 9; i++, j--) {
                    key += Character.digit(head[i], 10) * j;
                }
                //判斷機碼是否與檢查碼相符
                end = 10 - (key % 10);
                // Continuing the example, 10 - (121 % 10) = 9; a key ending in 0 would give 10,
                // which becomes 0 so it fits in one digit.
                if (end == 10)
                    end = 0;

                // The last digit is compared with the computed value; in the example it is 9, so
                // the ID is accepted.
                if (end == Character.digit(head[9], 10)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Shows a menu of document names when there is no direct URL; picking an item opens its URL
     * and closes the menu.
     */
    protected void showDocumentList() {
        String fileName = "";

        // If infoItems is null and documentUrl is empty, nothing happens.
        if (infoItems != null && documentUrl.equals("")) {
            // Menu entries are taken from infoItems one by one, so the list positions line up
            // with infoItems even when a name contains a comma.
            String[] array = new String[infoItems.size()];
            for (int n = 0; n < infoItems.size(); n++) {
                fileName = infoItems.get(n).getFILE_NAME();
                array[n] = fileName;
            }
            // The menu dialog is stored in currentDialog so the item click handler below can
            // dismiss it.
            currentDialog = DialogUtility.showMenuAlertDialog(activity5, array, "請選擇議事資料", true,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The same index is used in infoItems because the menu array was built
                            // from it in the same order.
                            String fileUrl = infoItems.get(position).getFILE_URE();
                            browseDocument(fileUrl, "瀏覽議事資料", true);
                            currentDialog.dismiss();
                        }
                    });
            currentDialog.show();
        } else if(!documentUrl.equals("")){
            // A direct URL skips the menu even when infoItems is set.
            browseDocument(documentUrl, "瀏覽議事資料", true);
        }
    }

    /**
     * Shortcut for a status dialog with no lottery line.
     */
    protected void showVoteStatus(String title, String status, String code, String buttonText) {
        showVoteStatusDialog(title, status, code, "", buttonText);
    }

    /**
     * Shows the vote result in a dialog that cannot be dismissed by Back or by touching outside
     * it; its only button resets the vote data and returns to VoteMainSelect.
     */
    protected void showVoteStatusDialog(String title, String status, String code, String lotteryStr, String buttonText) {
        final LayoutInflater inflater  = activity5.getLayoutInflater();
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.elec_vote_statu_view, null);

        TextView tv_vote_statu_context = (TextView) view.findViewById(R.id.tv_vote_statu_context);
        TextView tv_vote_statu_msg = (TextView) view.findViewById(R.id.tv_vote_statu_msg);

        // The lottery section stays hidden unless lotteryStr is non-empty.
        if(!lotteryStr.equals("")) {
            LinearLayout layout_vote_lottery_desc = (LinearLayout) view.findViewById(R.id.layout_lottery);
            layout_vote_lottery_desc.setVisibility(View.VISIBLE);
            TextView tv_vote_lottery_desc = (TextView) view.findViewById(R.id.tv_vote_lottery_msg);
            tv_vote_lottery_desc.setText(activity5.getString(R.string.vote_statu_lottery_text) + " " + lotteryStr);
        }

        // Each line is a label string followed by a space and the value passed in.
        tv_vote_statu_context.setText(getString(R.string.vote_statu_option_text) + " " + status);
        tv_vote_statu_msg.setText(getString(R.string.vote_statu_state_text) + " " + code);

        currentDialog = DialogUtility.showOneButtonAlertDialog(activity5,
                title, view, buttonText, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // voteItemUtility is reset before the pop, so the screen shown next starts
                        // from empty vote data.
                        voteItemUtility.init();
                        popToVoteMainSelect();
                    }
                }, false);

        // Both settings make the button the only way to close the dialog, so the reset and
        // navigation cannot be skipped.
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(false);
        currentDialog.show();
    }

    /**
     * Builds "ID,timestamp" for the current user and signs it with the certificate utility; the
     * result goes into the TDCC001 login.
     */
    public String getSignData() {

        // The same user ID is used in the signed text and as the signer's identity.
        String id = UserGroup.getInstance().getMapUserInfo().getID();

        // The pattern uses HH, which is the 24-hour clock.
        String date = PhoneUtility.getSystemDate("yyyyMMddHHmmss");

        // id is a String, so the ',' char is appended as text.
        String signData = id + ',' + date;

        // 簽章驗證
        String p7Str = "";
        // Any exception leaves p7Str empty and is not reported, so the caller receives an empty
        // signature.
        try {
            CertificateUtility cert = new CertificateUtility();
            ACCInfo userInfo = ACCInfo.getInstance();
            p7Str = cert.signInVoteP7(activity5,
                    userInfo.getTPProdID(),
                    UserGroup.getInstance().getMapUserInfo().getID(),
                    signData);

        } catch (Exception e) {
        }
        return p7Str;
    }

    /**
     * Returns the view's text if it has any; otherwise returns prefix, or an empty string when
     * prefix is null. For example, an empty weighted-votes field with prefix "0" gives "0".
     */
    public String getViewText(TextView view, String prefix) {
        String text = "";
        if (prefix != null) {
            text = prefix;
        }

        // A view whose text is empty counts as missing, so prefix also covers a cleared field.
        if (view != null && view.getText() != null && !view.getText().toString().equals("")) {
            text = view.getText().toString();
        }
        return text;
    }

    /**
     * <p/>
     * set property file for translation
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        // Message properties are loaded when the fragment is attached, before onCreate runs.
        super.onAttach(activity);
        messageProperties4 = CommonUtility.getMessageProperties(activity);
        Properties cName = CommonUtility.getConfigProperties(activity);
    }

    /**
     * Must run after onCreateView has inflated actionBarView, since every button is looked up
     * there.
     */
    protected void setupButtons(boolean modeNext, boolean modeCancel) {

        // Back is bound in every mode; only cancel and next depend on the flags.
        backButton = (Button) actionBarView.findViewWithTag("BtnBack");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Cancel asks for confirmation first, and confirming returns to VoteMainSelect.
        cancelButton = (Button) actionBarView.findViewById(R.id.btn_vote_cancel);
        if(modeCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtility.showTwoButtonAlertDialog(activity5, "提示" , ACCInfo.getMessage("ELECVOTE_CANCEL_TEXT"), "確定", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            popToVoteMainSelect();
                        }
                    }, "取消", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        } else {
            cancelButton.setVisibility(View.INVISIBLE);
        }

        // Only visibility is set for next; the click listener is left to the subclass. INVISIBLE
        // keeps the button's space in the action bar.
        nextButton = (Button) actionBarView.findViewWithTag("BtnNext");

        if(modeNext) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same back binding as setupButtons, for screens that manage their other buttons themselves.
     */
    protected void bindBackButton() {
        backButton = (Button) actionBarView.findViewWithTag("BtnBack");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * Utility : 取出 JSONObject 中指定 key 的字串
     *
     * @param objJO jsonObject
     * @param key 欄位名稱
     * @return 欄位字串值，取不到時回傳空字串
     */
    protected String getJsonString(JSONObject objJO, String key) {
        // A missing key or a value that getString cannot return gives an empty string instead of
        // an exception.
        String string = "";
        try {
            string = objJO.getString(key);
        } catch (JSONException e) {
        }
        return string;
    }

    /**
     * Opens with no cookie; the twse flag is passed on to openBrowser2.
     */
    protected void browseDocument(String url, String title, boolean twse) {
        openBrowser2(url, title, twse, "");
    }

    /**
     * Passes the document settings through BrowseIssueData's static setters and then starts it as
     * an activity; the URL and debug flag are set on every call.
     */
    protected void openBrowser2(String docUrl, String title, boolean twse, String cookie) {
        BrowseIssueData.setUrl(docUrl);
        // Title, TWSE/PDF mode and cookie are only set when given; a false twse or an empty value
        // calls no setter.
        if (title != null && !title.equals("")) {
            BrowseIssueData.setTitle(title);
        }
        if (twse) {
            BrowseIssueData.setIsTWSEOrPdf(true);
        }
        if (cookie != null && !cookie.equals("")) {
            BrowseIssueData.setCookie(cookie);
        }

        BrowseIssueData.setDebug(debugMode);
        Intent intent = new Intent();
        intent.setClass(activity5, BrowseIssueData.class);
        // Started through the fragment, so the new activity is launched from activity5.
        startActivity(intent);
    }

    /**
     * Tied to the main looper, so a dialog requested from a network callback is shown on the UI
     * thread.
     */
    private Handler msg_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 picks the dialog kind: 0 is a plain alert, 1 an alert aligned by the gravity in
            // arg2, 2 an HTML page in a WebView; any other value shows nothing.
            if (msg.arg1 == 0) {
                DialogUtility.showSimpleAlertDialog(activity5, msg.obj.toString()).show();
            } else if (msg.arg1 == 1) {
                DialogUtility.showSimpleAlertDialogWithGravity(activity5, msg.obj.toString(), msg.arg2).show();
            } else if (msg.arg1 == 2) {
                // The WebView is built fresh for each message and added to a new layout that
                // becomes the dialog body.
                WebView wv_web_detail = new WebView(activity5);
                StringBuffer sb = new StringBuffer();
                // The message is wrapped as "<html>" + text + "</body></html>", so the closing
                // tags are added here.
                sb.append("<html>").append(msg.obj.toString()).append("</body></html>");
                // The base URL is the app's files directory, so relative references in the HTML
                // resolve against it.
                String urlpath = activity5.getFilesDir().getPath() + "/";
                wv_web_detail.loadDataWithBaseURL("file://" + urlpath, sb.toString(), "text/html", "utf-8", null);

                LinearLayout layout = new LinearLayout(activity5);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));


                layout.addView(wv_web_detail);

                    DratetoDialog.Builder builder = DialogUtility.showCustomAlertDialog(activity5);
                // The dialog cannot be cancelled by Back; only its OK button closes it.
                currentDialog = (DratetoDialog) builder.setView(layout)
                        .setTitle("說明訊息")
                        .setCancelable(false)
                        .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                currentDialog.dismiss();
                            }
                        }).create();
                    currentDialog.show();
            }
            return true;
        }
    });

    /**
     * Always a plain alert; the CENTER gravity in arg2 is not read for type 0.
     */
    protected void showAlert(String message) {
        Message msg = Message.obtain();
        msg.obj = message;
        msg.arg1 = 0;
        // Message.obtain reuses a pooled message instead of allocating a new one.
        msg.arg2 = Gravity.CENTER;
        msg_handler.sendMessage(msg);
    }

    /**
     * 依 type 顯示對應的提示對話框
     *
     * @param type 0: 一般提示, 1: 指定對齊方式提示, 2: 網頁內容提示
     * @param message
     * @param gravity
     */
    protected void sendHandlerMessage(int type, String message, int gravity) {
        // Lets subclasses pick the dialog kind explicitly; see msg_handler for how each type is
        // shown.
        Message msg = Message.obtain();
        msg.obj = message;
        msg.arg1 = type;
        msg.arg2 = gravity;
        msg_handler.sendMessage(msg);
    }

    /**
     * Flag 0 pops everything above the named entry and keeps that entry on top; if the fragment is
     * not attached nothing happens.
     */
    protected void popToVoteMain() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack("VoteMain", 0);
        }
    }

    /**
     * Same as popToVoteMain but for the VoteMainSelect entry.
     */
    protected void popToVoteMainSelect() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack("VoteMainSelect", 0);
        }
    }

    /**
     * Handles the action bar Back button; the hardware Back key goes through onKeyDown instead.
     */
    protected void onBack() {
        // The flag is cleared before popping, so only the first Back after it is set jumps to
        // VoteMainSelect.
        if (isBackFromSub) {
            isBackFromSub = false;
            popToVoteMainSelect();
        } else {
            if (getFragmentManager() != null) {
                // The top entry is checked: if it is VoteWeb, a Menu event is sent to the manager
                // instead of popping.
                int stackCount = getFragmentManager().getBackStackEntryCount();
                if ("VoteWeb".equals(getFragmentManager().getBackStackEntryAt(stackCount - 1).getName())) {
                    Bundle data = new Bundle();
                    sendEventToManager("Menu", data);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * Collects the shared singletons and the version string used in request headers, and disables
     * the bottom menu when the host supports it. A saved state refills ACCInfo from the bundle
     * that onSaveInstanceState stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity5 is set here and used by almost every method, so none of them work before
        // onCreate.
        activity5 = getActivity();
        TPParameters para = TPParameters.getInstance();
        userGroup = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        requestDataMaker = MakeReauestData.getInstance();
        accInfo = ACCInfo.getInstance();
        userInfo = userGroup.getMapUserInfo();
        voteItemUtility = VoteItemUtility.getInstance();
        appVersion = activity5.getResources().getString(R.string.elec_vote_ver);

        try {
            // A host that does not implement IFunction leaves menuFunction null, and every later
            // use checks for that.
            menuFunction = (IFunction) activity5;
            menuFunction.setBottomMenuEnable(false);
        } catch (ClassCastException ex) {
            menuFunction = null;
        }

        if (savedInstanceState != null) {
            // 在此回復ACCInfo的資料
            Bundle bundle = savedInstanceState.getBundle("ACCINFO");
            // The "ACCINFO" key matches the one written in onSaveInstanceState.
            accInfo.restoreData(bundle);
        } else {
            accInfo = ACCInfo.getInstance();
        }
    }

    /**
     * Installs the custom vote action bar on every view creation; the layout itself comes from the
     * parent class.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This call is skipped when menuFunction is null, as when the host activity does not
        // implement IFunction.
        if (menuFunction != null) {
            menuFunction.setBottomMenuEnable(false);
        }
        // setCustomView replaces whatever bar content the previous screen had, so each vote screen
        // shows the same bar with fresh buttons.
        actionBar2 = getActionBarCompat();
        actionBar2.setDisplayShowCustomEnabled(true);
        actionBar2.setDisplayShowHomeEnabled(false);
        actionBar2.setBackgroundDrawable(null);
        // actionBarView is inflated with no attach, and then becomes the action bar's custom view.
        actionBarView = inflater.inflate(R.layout.actionbar_vote_main, container, false);
        actionBar2.setCustomView(actionBarView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is only removed if registerKeyboardListener added it, and rootView must
        // still be set here.
        if (keyboardListenersAttached) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下實體鍵ＢＡＣＫ 回到上一頁
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open right drawer; only when it is closed does Back pop the
            // fragment stack. The key is always consumed.
            if (menuFunction != null && ((SimpleSideDrawer) menuFunction.getSimpleSideDrawer()).isRightSideOpened()) {
                ((SimpleSideDrawer) menuFunction.getSimpleSideDrawer()).closeRightSide();
            } else {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A transport failure shows the callback text and then navigates back as if Back had been
     * pressed.
     */
    @Override
    public void onRSFail(String callback) {
        showAlert(callback);
        onBack();
    }

    /**
     * Called for every finished request. The progress dialog is always stopped; a successful login
     * stores its session ID, and any non-"0000" code shows an alert and goes back.
     */
    @Override
    public void onRSFinish(BaseRSTel request) {
        stopProgressDialog();

        // A failed TDCC001 falls through to the next branch like any other error.
        if (request.getTelName().equals("TDCC001") && request.returnCode.equals("0000")) {
            requestDataMaker.setSessionID(request.sessionID);
            // Only a login started from the timeout dialog returns to VoteMain afterwards.
            if (isReLogin) {
                isReLogin = false;
                popToVoteMain();
            }
        } else if (!request.returnCode.equals("0000")) {
            // The alert reads "message(code)", for example "Error(9999)" for code "9999".
            showAlert(request.returnMsg + "(" + request.returnCode + ")");
            onBack();
        }
    }

    /**
     * Only callbacks containing "8000" open the timeout dialog; any other logout callback is
     * ignored here.
     */
    @Override
    public void onRSLogout(String callback) {
        if (callback.contains("8000")) {
            currentDialog = DialogUtility.showTwoButtonAlertDialog(activity5, ACCInfo.getMessage("ELECVOTE_LOGIN_TIME_LIMIT_TEXT"), "確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    currentDialog.dismiss();
                    // The flag is set before the login is sent, so onRSFinish knows to return to
                    // VoteMain when it succeeds.
                    isReLogin = true;
                    doLoginRequest();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining re-login leaves the vote flow through the menu event.
                    currentDialog.dismiss();
                    goToMenu();
                }
            });
            currentDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the ACCInfo singleton's data so onCreate can restore it after the process is
        // recreated.
        outState.putBundle("ACCINFO", accInfo.createBundle());
    }

    /**
     * Appends one candidate as a JSON object. The ID is upper-cased, names and agency names are
     * converted with FullForm, and ID_NO_SEQ is always "0".
     */
    public void putCandidateItemeToJSONArray(JSONArray arrCandidate,
                                             CandidateItem candidateItem) {
        JSONObject objCandidate = new JSONObject();
        try {
            // Upper-casing matches how saveCandidateItem stores the ID, so the same ID compares
            // equal in both places.
            objCandidate.put("ID_NO", candidateItem.getID_NO().toUpperCase());
            objCandidate .put("ACCOUNT_NO", candidateItem.getACCOUNT_NO());
            objCandidate.put("NAME", FullForm.getFullFormWord(candidateItem.getNAME()));
            objCandidate.put("CANDIDATE_TYPE", candidateItem.getCANDIDATE_TYPE());
            objCandidate.put("IDENTITY_TYPE", candidateItem.getIDENTITY_TYPE());
            objCandidate.put("AGENCY_NAME", FullForm.getFullFormWord(candidateItem.getAGENCY_NAME()));
            objCandidate.put("WEIGHTED_VOTES", candidateItem.getWEIGHTED_VOTES());
            objCandidate.put("ID_NO_SEQ", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is appended even if one of the puts threw, in which case it holds only the
        // fields set before the error.
        arrCandidate.put(objCandidate);
    }

    /**
     * Produces {"requestHeader": header, "requestBody": {"data": requestBody}}; requestBody goes
     * in as a string, not as nested JSON.
     */
    protected String makeRequestJson(final String tdccId,
                                     final String requestBody) {

        // The header is built as a string and parsed back into a JSONObject so it can be nested.
        String headerJson = requestDataMaker.makeHeaderString(tdccId, "",
                appVersion, sessionToken);
        JSONObject objJO = null;
        try {
            objJO = new JSONObject();
            JSONObject bodyJO;
            bodyJO = new JSONObject();
            JSONObject headerJO = new JSONObject(headerJson);

            bodyJO.put("data", requestBody);
            objJO.put("requestHeader", headerJO);
            objJO.put("requestBody", bodyJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objJO.toString();
    }

    /**
     * Copies one row's views into candidateItem: text fields come from getViewText, type codes
     * from view tags, and descriptions from the visible text.
     */
    public void saveCandidateItem(CandidateNominate candidateNominate, CandidateItem candidateItem) {
        String temp = getViewText(candidateNominate.idNoEdit, "").toUpperCase();
        candidateItem.setID_NO(temp);
        // IDs longer than four characters get a mask with the last four replaced, for example
        // "A123456789" becomes "A12345****"; shorter IDs leave the existing mask unchanged.
        if(temp.length() > 4) {
            candidateItem.setID_NO_MASK(temp.substring(0, temp.length() - 4) + "****");
        }

        candidateItem.setACCOUNT_NO(getViewText(candidateNominate.accountNoEdit, ""));
        candidateItem.setNAME(FullForm.getFullFormWord(getViewText(candidateNominate.nameEdit, "")));

        // Type codes live in the views' tags, for example the identity tag set by setIdentityView;
        // a null tag leaves the item's previous type alone.
        if(candidateNominate.candidateTypeView.getTag() != null) {
            candidateItem.setCANDIDATE_TYPE(candidateNominate.candidateTypeView.getTag().toString());
            candidateItem.setCANDIDATE_TYPE_DESC(candidateNominate.candidateTypeView.getText().toString());
        }
        if(candidateNominate.identityTypeView.getTag() != null) {
            candidateItem.setIDENTITY_TYPE(candidateNominate.identityTypeView.getTag().toString());
            candidateItem.setIDENTITY_TYPE_DESC(candidateNominate.identityTypeView.getText().toString());
        }
        // FN_TYPE is read from the ID field's tag and later lets checkIDStyle skip the format
        // check.
        if(candidateNominate.idNoEdit != null && candidateNominate.idNoEdit.getTag() != null) {
            candidateItem.setFN_TYPE(candidateNominate.idNoEdit.getTag().toString());
        }
        candidateItem.setAGENCY_NAME(FullForm.getFullFormWord(getViewText(candidateNominate.agencyNameEdit, "")));
        // An empty vote field is stored as "0", which the duplicate check in checkCandidateItems
        // treats as no votes.
        candidateItem.setWEIGHTED_VOTES(getViewText(candidateNominate.weightedVotesEdit, "0"));
    }

    /**
     * Sends a Menu event with an empty bundle to the fragment manager.
     */
    protected void goToMenu() {
        Bundle data = new Bundle();
        sendEventToManager("Menu", data);
    }

    /**
     * Sends TDCC001 with a signature from getSignData; the reply reaches onRSFinish, which stores
     * the session ID.
     */
    public void doLoginRequest() {
        String signData = getSignData();

        TDCC001 requestPojo  = new TDCC001();
        // CA_TYPE is always "N" for this login.
        requestPojo.setCA_TYPE("N");
        requestPojo.setSIGNATURE(signData);
        requestPojo.setID_NO(userInfo.getID());

        String requestData = requestDataMaker.getTDCC001RequestData(
                requestPojo);
        String completeRequestJSON = requestDataMaker.getAllRequestData("TDCC001",
                requestData);

        // The "001" suffix is appended to the TDCC path in sendRequest.
        sendRequest("001", completeRequestJSON);
    }

    /**
     * Sends TDCC009 with only the user's ID; any reply is handled in onRSFinish like other
     * requests.
     */
    public void doLogoutRequest() {
        TDCC009 objRequest = new TDCC009();
        objRequest.setID_NO(userInfo.getID());

        String requestData = requestDataMaker.getTDCC009RequestData(objRequest);
        String completeRequestJSON = requestDataMaker.getAllRequestData("TDCC009",
                requestData);
        sendRequest("009", completeRequestJSON);
    }

    /**
     * Sets the identity tag and enables or clears the account and agency fields to fit that
     * identity. The first matching branch wins, and no branch matching leaves everything
     * unchanged.
     */
    public void setIdentityView(int mode, String identityType, TextView tv_identity_type, EditText accountNo, EditText agencyName) {
        // && binds tighter than ||, so each branch fires either for its mode with an empty
        // identityType or for its own code in any mode; for example mode 2 with "N" takes the
        // first branch.
        if((mode == 0) && (identityType.equals("")) || identityType.equals("N")) {
            tv_identity_type.setTag("N");
            accountNo.setEnabled(true);
            agencyName.setEnabled(false);
            agencyName.setText("");
        } else if((mode == 1) && (identityType.equals("")) || identityType.equals("L")) {
            tv_identity_type.setTag("L");
            accountNo.setEnabled(false);
            accountNo.setText("");
            agencyName.setEnabled(false);
            agencyName.setText("");
        } else if((mode == 2) && (identityType.equals(""))|| identityType.equals("A")){
            tv_identity_type.setTag("A");
            accountNo.setEnabled(false);
            accountNo.setText("");
            agencyName.setEnabled(true);
        } else if((mode == 3) && (identityType.equals("")) || identityType.equals("FN")) {
            tv_identity_type.setTag("FN");
            accountNo.setEnabled(true);
            agencyName.setEnabled(false);
            agencyName.setText("");
        } else if((mode == 4) && (identityType.equals("")) || identityType.equals("FL")) {
            tv_identity_type.setTag("FL");
            accountNo.setEnabled(false);
            accountNo.setText("");
            agencyName.setEnabled(false);
            agencyName.setText("");
        } else if((mode == 5) && (identityType.equals("")) || identityType.equals("FA")){
            tv_identity_type.setTag("FA");
            accountNo.setEnabled(false);
            accountNo.setText("");
            agencyName.setEnabled(true);
        }




    }

    /**
     * Sends TDCC008 with the non-empty account numbers of the candidates together with the current
     * stock ID and meeting date.
     */
    protected void sendTdcc008(ArrayList<CandidateItem> candidateItems){

        TDCC008 vote_tdcc008 = new TDCC008();
        JSONArray accountArr = new JSONArray();
        int i = 0;
        for(int index = 0; index < candidateItems.size(); index++) {
            String account_no = candidateItems.get(index).getACCOUNT_NO();
            // Candidates with no account number are left out, and i numbers the remaining ones
            // without gaps.
            if (account_no.equals("")) {
                continue;
            }
            try {
                JSONObject accountJson = new JSONObject();
                accountJson.put("ACCOUNT_NO", account_no);
                // put(i, ...) with i counting up in step fills the array in order, the same as
                // appending.
                accountArr.put(i++, accountJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The header uses the session ID stored by the last successful TDCC001.
        vote_tdcc008.setHeader(activity5, "TDCC008", requestDataMaker.getSessionID());
        vote_tdcc008.setData(voteItemUtility.getSTOCK_ID(), voteItemUtility.getMEETING_DATE(), accountArr);
        vote_tdcc008.setAllData();
        String complete_data = vote_tdcc008.jsonObj.toString();
        String tdccStr = "TDCC008";
        // Leaves "008" as the suffix sendRequest expects.
        tdccStr = tdccStr.replace("TDCC", "");
        sendRequest(tdccStr, complete_data);
    }

    /**
     * num is appended directly after the configured TDCC path, so "001" calls that path plus
     * "001".
     */
    protected void sendRequest(String num, String complete_data) {
        ConnectionManager manager = new ConnectionManager();
        // Debug is only switched on here, never off.
        if (debugMode) {
            HttpUtility.getInstance().setDebug(true);
        }
        manager.setUrl(HttpUtility.getInstance().getUrl_Tdcc() + "/" + HttpUtility.getInstance().getTdccStr() + num);
        // This fragment receives the onRS callbacks for every request it sends.
        manager.connListener = this;
        manager.sendRQ(activity5.getApplicationContext(), complete_data);
    }

    protected void setMenuButtonVisible(boolean modeVisible, View view) {
        // Does nothing before onCreateView has built the action bar; the view argument is not
        // read.
        if(actionBarView == null)
            return;

        Button btn_vote_menu = (Button) actionBarView.findViewWithTag("BtnMenu");

        if(!modeVisible) {
            btn_vote_menu.setVisibility(View.INVISIBLE);
        } else {
            btn_vote_menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header views from voteItemUtility; titleView, accountNameView, accountNoView and
     * weightedVotesView must be set, while dateView may be null.
     */
    protected void fillVoteInfo(){
        titleView.setText(voteItemUtility.getTitle());
        if(dateView != null) {
            String meeting_date = voteItemUtility.getMEETING_DATE();
            // Only an 8-character date is converted by transYears; anything else, null included,
            // is shown as given.
            if(meeting_date != null && meeting_date.length() == 8){
                String meet_date = transYears(meeting_date);
                dateView.setText(meet_date);
            } else {
                dateView.setText(voteItemUtility.getMEETING_DATE());
            }
        }
        accountNameView.setText(voteItemUtility.getAccountName());
        accountNoView.setText(voteItemUtility.getACCOUNT_NO());
        weightedVotesView.setText(WeightFormat.getNewFormat(voteItemUtility.getWeightedVotes()));



    }

    /**
     * Turns an 8-character date string into "year/MM/DD", where the year comes from
     * MathUtility.sub applied to the first four characters and "1911".
     */
    public String transYears(String meetingDate) {

        String newYears = "";
        // An empty input returns an empty string, and any length other than 8 also returns an
        // empty string.
        if(meetingDate.equals("")){
            return "";
        }

        if(meetingDate.length() == 8){
            String years = meetingDate.substring(0, 4);
            String month = meetingDate.substring(4, 6);
            String date = meetingDate.substring(6, 8);
            years = MathUtility.sub(years, "1911");
            newYears = years + "/" + month + "/" + date;
        }
        return newYears;
    }

    /**
     * Looks up the view tagged "Text" in the action bar each time, so actionBarView must already
     * be inflated.
     */
    protected void setContentText(String content) {
        contentTextView = (TextView) actionBarView.findViewWithTag("Text");
        contentTextView.setText(content);
    }

    protected void showKeyboardLayout() {
        // Set only when it differs: each set relays the window out and calls the layout listener again
        if (activity5.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            activity5.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Makes the vote selection layout visible again after the keyboard closes.
        rootView.findViewById(R.id.layout_vote_select).setVisibility(View.VISIBLE);
    }

    /**
     * Sets the label and background of a vote button from its hint: "A" reads 贊成 (approve), "O"
     * reads 反對 (oppose), "C" reads 棄權 (abstain), and any hint gets the W00 skin color.
     */
    protected void styleButton(DratetoButton next) {
        if(next!=null && next.getHint()!=null) {
            String hint = next.getHint().toString();
            // Another hint value keeps its current text but still gets the W00 background.
            if(hint.equals("A")) {
                next.setText("贊成");
            } else if(hint.equals("O")) {
                next.setText("反對");
            } else if(hint.equals("C")) {
                next.setText("棄權");
            }

            next.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        } else {
            // With no hint the button gets the W03 color; a null button only looks up the color.
            try {
                int buttonColorResourceId = SkinUtility.getColor(SkinKey.W03);
                if(next != null)
                    next.setBackgroundResource(buttonColorResourceId);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
    }

    /**
     * Each call creates a new dialog and replaces the field, so stopProgressDialog only dismisses
     * the most recent one.
     */
    public void showProgressDialog(String msg){
        progressDialog = new ProgressDialog(activity5);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        // Cancelable, so the user can close it with Back while a request is still running.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void stopProgressDialog(){
        Message msg = new Message();
        // The dismiss is posted to progress_handler rather than done here, so it runs on the
        // handler's thread.
        progress_handler.sendEmptyMessage(STOP_PROGRESS);
    }
    /**
     * Bound to the looper of the thread that creates the fragment, where the dialog is dismissed.
     */
    private Handler progress_handler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what==STOP_PROGRESS){
                if(progressDialog != null)
                    progressDialog.dismiss();
                // Cleared so a later stop request finds nothing to dismiss.
                progressDialog = null;
            }
        }
    };
}
