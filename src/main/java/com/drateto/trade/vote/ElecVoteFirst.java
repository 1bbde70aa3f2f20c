/*
 * Runs the first screen of the electronic voting flow as a fragment. When the view is created it
 * checks the Android SDK level, may warn about extra data charges, and sends a TDCC000
 * version-check telegram if a certificate exists for the user. Tapping the confirm area checks the
 * server time and then sends a signed TDCC001 login telegram. onRSFinish handles both replies. A
 * successful TDCC001 stores session values and static BaseElecVote flags, then moves on to the
 * main, web or rule fragment.
 */
package com.drateto.trade.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.vote.requestdata.TDCC000;
import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.responsedata.TDCC000Data;
import com.drateto.securities.vote.responsedata.TDCC001Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.trade.R;
import com.drateto.trade.vote.web.VoteWeb;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.widget.utility.DialogUtility;

public class ElecVoteFirst extends BaseElecVote {

    /**
     * Used as the telegram name, and with "TDCC" stripped ("001") as the code passed to
     * sendRequest, matching the "000" used for TDCC000.
     */
    String telegramName = "TDCC001";

    TextView voteFirstText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is inflated here, before the base onCreateView runs, so every later
        // findViewById on it reaches either the web or the native layout.
        if (accInfo.isVoteWeb) {
            rootView = activity.getLayoutInflater().inflate(R.layout.elec_vote_first_web, null);
        } else {
            rootView = activity.getLayoutInflater().inflate(R.layout.elec_vote_first, null);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        setupButtons(false, false);
        setContentText(ACCInfo.getMessage("ELECVOTE_TITLE_TEXT"));
        setMenuButtonVisible(false, null);

        voteFirstText = (TextView) rootView.findViewById(R.id.tv_vote_first);
        voteFirstText.setText(ACCInfo.getMessage("ELECVOTE_FIRST_CONTEXT_TEXT").trim());
        final LinearLayout confirmLayout = (LinearLayout) rootView.findViewById(R.id.layout_vote_first_confirm);

        //點下去後馬上將此物件設為不可按
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the time check so a second tap cannot start another TDCC001
                // request. It is enabled again when the time limit rejects the tap or the login
                // returns an error code.
                confirmLayout.setEnabled(false);
                checkRunTime();
            }
        });

        // The charge warning and the TDCC000 request run only when the SDK check passes; otherwise
        // the alert's button leaves the screen.
        if (checkPhoneVersion()) {
            checkChargeDialog();
        }
        return rootView;
    }

    private  boolean checkPhoneVersion() {
        // SDK levels below 19 get a blocking alert, and false stops checkChargeDialog from
        // running.
        if (PhoneInfo.sdkVersionCode < 19) {
            com.drateto.widget.utility.DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("ELECVOTE_ANDROID_ALERT_TEXT"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBack();
                }
            }).show();

            return false;
        } else {
            return true;
        }
    }

    private void checkChargeDialog() {

        int ret = TeleCharge.getCharge();
        // A charge code of 0 or 5, or an active Wi-Fi connection, goes straight to the version
        // check; any other code shows a two-button dialog where OK continues to checkVersion and
        // Cancel leaves the screen.
        if (ret == 0 || ret == 5 || isWifi()) {
            checkVersion();
        } else {
            DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                                                    messageProperties.getProperty("MSG_NOTIFICATION"),
                                                    "電子投票功能會產生額外的資費費用,您是否確定要繼續使用?",
                                                    messageProperties.getProperty("OK"),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            checkVersion();
                                                        }
                                                    },
                                                    messageProperties.getProperty("CANCEL"),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            onBack();
                                                        }
                                                    },
                                                    true).show();
        }
    }

    /**
     * Returns true only when there is an active network and its type is Wi-Fi; with no active
     * network (null) it returns false.
     */
    private boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
            return true;
        } else {
            return false;
        }
    }

    private void checkVersion() {
        // The resource flag "Y" turns debug on, and accInfo.isVoteDebug can force it on as well,
        // but not off.
        debugMode = activity.getResources().getString(R.string.elec_vote_debug).equals("Y") ? true : false;
        if (accInfo.isVoteDebug) {
            debugMode = true;
        }
        // TDCC000 is sent only when a certificate serial is stored for this product and user ID;
        // otherwise the user is alerted and the screen is left.
        if (DB_Utility.checkCertSerialExit(activity, ACCInfo.getInstance().getTPProdID(), userInfo.getID())) {
            TDCC000 request = new TDCC000();
            // The same version selection as in doRequest: in web mode the rwd version string
            // replaces the native one.
            String version = activity.getResources().getString(R.string.elec_vote_ver);
            if (accInfo.isVoteWeb) {
                version = activity.getResources().getString(R.string.elec_vote_rwd_ver);
            }
            request.setNOW_VERSION(version);
            request.setOS_TYPE(activity.getResources().getString(R.string.elec_vote_os_type));

            // Unlike TDCC001, this request is wrapped with makeRequestJson and does not set the
            // request version on requestDataMaker.
            String jsonStr = makeRequestJson("TDCC000", requestDataMaker.getTDCC000RequestData(request));
            sendRequest("000", jsonStr);
        } else {
            showAlert(ACCInfo.getMessage("CA_NOT_EXIT2"));
            onBack();
        }
    }

    private void checkRunTime() {

        String serverTime = NetworkManager.getInstance().getServerDateTime();
        // The server date-time string needs at least 12 characters with digits at positions 8 to
        // 11, which are compared with 700 as a number; for example "0645" gives 645 and is
        // rejected, while "1230" gives 1230 and continues.
        int time = Integer.parseInt(serverTime.substring(8, 12));
        if (time < 700) {
            sendHandlerMessage(1, ACCInfo.getMessage("ELECVOTE_TIME_LIMIT_TEXT").replace('@', '\n'), Gravity.CENTER);
            // Re-enables the confirm area that the click listener disabled, because no request was
            // sent.
            rootView.findViewById(R.id.layout_vote_first_confirm).setEnabled(true);
        } else {
            doRequest();
        }
    }

    private void doNext(TDCC001Data data) {

        // isTwseFlag is checked first. goToMain still routes to the web view when isVoteWeb is
        // set, so only non-TWSE, non-web logins reach the rule screen with the law text and
        // version from TDCC001.
        if (BaseElecVote.isTwseFlag) {
            goToMain();
        } else {
            if (ACCInfo.getInstance().isVoteWeb) {
                goToVoteWeb();
            } else {
                goToRule(data.getLAW_CONTENT(), data.getLAW_VERSION());
            }
        }
    }

    private void doRequest() {

        // An empty signature means no certificate data, so the user is alerted and leaves instead
        // of getting a request.
        String cerSerial = getSignData();
        if (!cerSerial.equals("")) {
            TDCC001 request = new TDCC001();
            request.setCA_TYPE("N");
            request.setSIGNATURE(cerSerial);
            request.setID_NO(userInfo.getID());

            String version = activity.getResources().getString(R.string.elec_vote_ver);
            if(accInfo.isVoteWeb) {
                version = activity.getResources().getString(R.string.elec_vote_rwd_ver);
            }
            // The version must be set on requestDataMaker before getAllRequestData builds the
            // TDCC001 body.
            requestDataMaker.setRequestVersion(version);

            String jsonContent = requestDataMaker.getTDCC001RequestData(request);
            String jsonStr = requestDataMaker.getAllRequestData(telegramName, jsonContent);

            // "TDCC001" with "TDCC" removed gives the code "001".
            sendRequest(telegramName.replace("TDCC", ""), jsonStr);
        } else {
            showAlert(ACCInfo.getMessage("ELECVOTE_CA_NO_DATA_TEXT"));
            onBack();
        }
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        super.onRSFinish(rs);
        // TDCC001 is the login telegram sent after the confirm tap. TDCC000 is the version check
        // sent when the screen opens. A non-"0000" TDCC001 return code re-enables the confirm
        // button; for TDCC000 it does nothing here beyond what the base class does.
        if (rs.getTelName().equals("TDCC001")) {
            // On success the session ID is first stored on requestDataMaker; then the static flags
            // and the HTTP session are set before doNext moves away from this screen.
            if(rs.returnCode.equals("0000")) {
                requestDataMaker.setSessionID(rs.sessionID);
                TDCC001Data resData = new TDCC001Data(rs.jsonObj.toString());
                // isVoteOpen is only ever set to true here, never back to false.
                if (resData.getID_DUPLICATE().equals("Y")) {
                    BaseElecVote.isVoteOpen = true;
                }

                String sessionID = getWebSession(rs);
                HttpUtility.getInstance().setSession(sessionID);
                // The contact-data status from the login reply becomes the shared default document
                // type.
                BaseElecVote.defaultDocType = resData.getCONTACT_DATA_STATUS();
                doNext(resData);
            } else {
                rootView.findViewById(R.id.layout_vote_first_confirm).setEnabled(true);
            }
        } else if (rs.getTelName().equals("TDCC000")) {
            if (rs.returnCode.equals("0000")) {
                TDCC000Data resData = new TDCC000Data(rs.jsonObj.toString());
                // Only an UPDATE_FLAG of "F" forces an update alert and a return. Other flags, or
                // a non-"0000" code, leave the screen open.
                if(resData.getUPDATE_FLAG().equals("F")) {
                    showAlert(ACCInfo.getMessage("ELECVOTE_VERSION_UPDATE_TEXT"));
                    onBack();
                }
            }
        }
    }

    /**
     * Starts from rs.sessionID and scans every cookie header. Any cookie containing that ID is cut
     * at the first ';', so "SID=abc; Path=/" becomes "SID=abc". When several cookies match, the
     * last one wins, and with no cookies the bare session ID is returned.
     */
    private String getWebSession(BaseRSTel rs) {
        String retSession = rs.sessionID;
        if (rs.cookiesHeader != null) {
            for (int i = 0; i < rs.cookiesHeader.size(); i++) {
                String cookie = rs.cookiesHeader.get(i);
                if (cookie.contains(rs.sessionID)) {
                    retSession = cookie.split(";")[0];
                }
            }
        }

        return retSession;
    }

    private void goToMain() {

        if (ACCInfo.getInstance().isVoteWeb) {
            goToVoteWeb();
        } else {
            ElecVoteMainV3 elecVoteMain = new ElecVoteMainV3();
            // Replaces this fragment in its own container and adds the change to the back stack,
            // so back navigation returns to this screen.
            getFragmentManager().beginTransaction().replace(getId(), elecVoteMain, "VoteMain").addToBackStack("VoteMain").commit();
        }
    }

    private void goToRule(String content, String version) {

        Bundle bundle = new Bundle();
        bundle.putString("CONTEXT", content);
        bundle.putString("VERSION", version);

        // The law content and version go to ElecVoteRule under the keys "CONTEXT" and "VERSION".
        ElecVoteRule elecVoteRule = new ElecVoteRule();
        elecVoteRule.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(getId(), elecVoteRule, "VoteRule").addToBackStack("VoteRule").commit();
    }

    private void goToVoteWeb() {

        VoteWeb voteWeb = new VoteWeb();
        // The transaction is skipped when the fragment manager is null, for example once the
        // fragment is no longer attached.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().replace(getId(), voteWeb, "VoteWeb").addToBackStack("VoteWeb").commit();
        }
    }
}
