/*
 * Parses the login server's reply into named settings. The reply can arrive either as a delimited
 * string or as a tag-style byte stream. Both parseData overloads fill a Bundle and the three-part
 * encryption key, then call setServerIP. That method splits the "ServerIP" entry into dedicated
 * fields, URL lists and a Hashtable of leftover keys, and it also writes some values into the
 * shared FlowSettings and SharedPreferences. The getters are meant to be read after parseData
 * succeeds, and the Parcelable methods copy the parsed state through a Parcel in one fixed field
 * order.
 */
package com.drateto.loginflow;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.finance.sqlite.util.SharePreferenceManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A new instance is empty, so every field stays null (or false/0) until parseData runs, and any
 * key missing from the reply leaves its field untouched.
 */
public class GetServerBackData implements Parcelable {

    private String mBackData;
    private Bundle mBundle;
    private String guid;
    /**
     * Always three ints taken from the EncryptKey entry; how they are located differs between the
     * string and byte parsers.
     */
    private int[] encryptKey;
    private String cryKeyIndex;
    private String cryKey;
    private String cryFun;
    private String mServerWebUrl;
    private String mServerWebUrlTitle;
    private String mServerMessage;
    private boolean mServerMessageClose;
    private String mLoginWebUrl;
    private String mClientIP;
    private String mProxyIP;
    private String mDebug;
    /**
     * Holds only ServerIP keys that have no dedicated field (plus TLS), each mapped to all its
     * values in arrival order. It is null when ServerIP is absent or "N".
     */
    private Hashtable<String,ArrayList<String>> mServerIP;
    private String mServiceMapping;
    private String mBehaviorUrl;
    private String mAdsUrl;
    private String securitiesWebViewUrl;
    private String mPrivacyPolicyUrl;
    private ArrayList<String> mQuoteDiagramUrls;
    private ArrayList<String> mQuoteDiagramUrls_Real;
    private String mServiceMultiMapping;
    private ArrayList<String> mMtfUrl;
    private String mQacUrl;

    private static final String encryptDESKey = "PLACEHOLDER_KEY";

    public GetServerBackData(){
    }

    public boolean parseData(FlowSettings flow_settings, String backData){

        if (backData != null && backData.length() > 0) {

            mBackData = backData;

            String [] strarr = backData.split("@#%%");
            mBundle = new Bundle();
            for (int i=0; i < strarr.length; i++) {
                String [] arr = strarr[i].split("@#~");
                if (arr[0].equals("EncryptKey")) {
                    String value = arr[1];
                    // The GUID is the last three characters of IMEI, so "123456789" gives "789".
                    // An IMEI of three characters or fewer, or a null one, gives "999".
                    if (flow_settings.IMEI != null && flow_settings.IMEI.length() > 3) {
                        setGUID(flow_settings.IMEI.substring(flow_settings.IMEI.length() - 3, flow_settings.IMEI.length()));
                    } else {
                        setGUID("999");
                    }
                    // Element 0 of the "@@" split is ignored and elements 1 to 3 become the key; a
                    // non-numeric part throws NumberFormatException out of parseData.
                    String [] subStrarr = value.split("@@");
                    int [] Engryptkey = {Integer.parseInt (subStrarr[1]),
                            Integer.parseInt (subStrarr[2]),
                            Integer.parseInt (subStrarr[3])};
                    setEncryptKey(Engryptkey) ;
                } else {
                    // A record without "@#~" splits into one element and is dropped; a repeated
                    // name overwrites the earlier value in the Bundle.
                    if (arr.length > 1) {
                        mBundle.putString(arr[0], arr[1]);
                    }
                }
            }

            return setServerIP(mBundle);
        }else{
            return false;
        }
    }

    /**
     * Reads a tag-style stream such as "<A>xy</A>". At i=0 the '<' sets qStart=1; the '>' at i=2
     * gives qName="A" and qStart=3; the '<' at i=5 is followed by '/', so "xy" is stored under A.
     * Null or empty input returns false.
     */
    public boolean parseData(FlowSettings flow_settings, byte[] rbyte){

        if (rbyte != null && rbyte.length > 0) {

            // 先將回傳值字串化
            mBackData = DBUtility.readString(rbyte);

            mBundle = new Bundle();
            int qStart = 0;
            String qName = null;

            for (int i = 0; i < rbyte.length; ++i) {

                if (rbyte[i] == '<') {
                    if (rbyte[i + 1] == '/' && qName != null) {
                        String qValue;
                        if (qName.equals("EncryptKey")) {
                            // The first two bytes of the EncryptKey text are skipped. Each number
                            // that follows must be terminated by "@@", so "xx12@@34@@56@@" yields
                            // {12,34,56}. Text after the last "@@" is ignored, and fewer than
                            // three numbers leave trailing zeros.
                            String value = DBUtility.readString(rbyte, qStart + 2, i - qStart - 2);
                            if (flow_settings.IMEI != null && flow_settings.IMEI.length() > 3) {
                                setGUID(flow_settings.IMEI.substring(flow_settings.IMEI.length() - 3, flow_settings.IMEI.length()));
                            } else {
                                setGUID("999");
                            }

                            int [] Engryptkey = new int[3];
                            int qIndexEngryptkey = 0;
                            while (value.indexOf("@@") > -1) {
                                qValue = value.substring(0, value.indexOf("@@"));
                                Engryptkey[qIndexEngryptkey] = Integer.parseInt (qValue);
                                value = value.substring(value.indexOf("@@") + 2, value.length());
                                qIndexEngryptkey ++;
                            }
                            setEncryptKey(Engryptkey) ;
                        } else {
                            qValue = DBUtility.readString(rbyte, qStart, i - qStart);
                            mBundle.putString(qName, qValue);
                        }
                        // Clearing qName ensures that only the first closing tag after a name
                        // stores a value.
                        qName = null;
                        continue;
                    }
                    // Any other '<' opens a tag name, which starts on the next byte.
                    qStart = i + 1;

                } else if(rbyte[i] == '>') {
                    // A '>' that is the last byte, or that is directly followed by '<', closes a
                    // tag with no text, such as a closing or container tag, so no name is
                    // captured.
                    if (i + 1 == rbyte.length || rbyte[i + 1] == '<') {
                        continue;
                    }

                    // The name is the text between the last '<' and this '>', and the value begins
                    // right after it.
                    qName = DBUtility.readString(rbyte, qStart, i - qStart);
                    qStart = i + 1;
                }
            }

            return setServerIP(mBundle);
        } else {
            return false;
        }
    }

    public Bundle getBundle(){
        return mBundle;
    }

    /**
     * The array is stored as given rather than copied, so later changes made by the caller show
     * through getEncryptKey.
     */
    public void setEncryptKey(int[] key) {
        encryptKey = key;
    }

    public void setGUID(String id) {
        guid = id;
    }

    public String getGUID() {
        return guid;
    }

    public int[] getEncryptKey() {
        return encryptKey;
    }

    public String getCryKeyIndex() {
        return cryKeyIndex;
    }

    public String getCryKey() {
        return cryKey;
    }

    public String getCryFun() {
        return cryFun;
    }

    public String getServerWebUrl() {
        return mServerWebUrl;
    }

    public String getServerWebUrlTitle(){
        return mServerWebUrlTitle;
    }

    public String getServerMessage(){
        return mServerMessage;
    }

    /**
     * True only when an MCLOSE entry had exactly the value "Y".
     */
    public boolean getServerMessageClose(){
        return mServerMessageClose;
    }

    public String getLoginWebUrl() {
        return mLoginWebUrl;
    }

    public String getClientIP() {
        return mClientIP;
    }

    public String getProxyIP() {
        return mProxyIP;
    }

    public Hashtable<String, ArrayList<String>> getServerIP() {
        return mServerIP;
    }

    public String getDebug() {
        return mDebug;
    }


    public String getServiceMapping() {
        return mServiceMapping;
    }

    public String getBehaviorUrl() {
        return mBehaviorUrl;
    }

    public String getAdsUrl() {
        return mAdsUrl;
    }

    public String getSecuritiesWebViewUrl() {
        return securitiesWebViewUrl;
    }

    public String getPrivacyPolicyUrl() {
        return mPrivacyPolicyUrl;
    }

    //產生圖表報價
    public ArrayList<String> getQuoteDiagramUrls() {
        return mQuoteDiagramUrls;
    }

    //產生圖表報價(完全報價)
    public ArrayList<String> getmQuoteDiagramUrls_Real() {
        return mQuoteDiagramUrls_Real;
    }

    /**
     * Reads ClientIP, ProxyIP and Debug, then walks ServerIP as a run of "key$value@#$" entries.
     * Every path returns true. When ServerIP is missing or "N" it returns early, so mServerIP
     * stays null, hasTLS is false, and the "tls" preference and the stored ads URL are not
     * touched.
     */
    private boolean setServerIP(Bundle bundle){

        mClientIP = bundle.getString("ClientIP");
        mProxyIP = bundle.getString("ProxyIP");
        mDebug = bundle.getString("Debug");

        String ServerIPStr = bundle.getString("ServerIP");

        if(ServerIPStr == null || ServerIPStr.equals("N")){
            return true;
        }

        mServerIP = new Hashtable<>();
        String key = "";
        String value;
        StringBuilder qacBuilder = null;

        // Each pass consumes one entry, and text after the final "@#$" is ignored. For example,
        // "M$hi@#$BCD$u1@#$BCD$u2@#$" sets mServerMessage="hi" and mQuoteDiagramUrls=[u1,u2].
        while(ServerIPStr.indexOf("@#$") > -1){
            if(ServerIPStr.substring(0, ServerIPStr.indexOf("@#$")) != null &&
                    ServerIPStr.substring(0, ServerIPStr.indexOf("@#$")).trim().length(  ) > 0){
                // The key ends at the first '$' of the remaining text. Some branches compare it
                // as-is and others after trim(), while mServerIP stores it untrimmed.
                key = ServerIPStr.substring(0, ServerIPStr.indexOf("$"));
                value = ServerIPStr.substring(ServerIPStr.indexOf("$") + 1, ServerIPStr.indexOf("@#$"));
                ServerIPStr = ServerIPStr.substring(ServerIPStr.indexOf("@#$") + 3);

                // Each recognised key goes to its own field and continues, which keeps it out of
                // mServerIP.
                if(key.equals("MHTML")){
                    mServerWebUrl = value;
                    continue;
                } else if(key.equals("MHTMLT")){
                    mServerWebUrlTitle = value;
                    continue;
                } else if(key.equals("HHTML")){
                    mLoginWebUrl = value;
                    continue;
                } else if(key.equals("M")){
                    mServerMessage = value;
                    continue;
                } else if(key.equals("MCLOSE")){
                    mServerMessageClose = value != null && value.equals("Y");
                    continue;
                } else if(key.equals("CRYKEYIDX")){
                    cryKeyIndex = value;
                    continue;
                } else if(key.equals("CRYKEY")){
                    cryKey = value;
                    continue;
                } else if(key.equals("CRYFUN")){
                    cryFun = value;
                    continue;
                } else if (key.equals("F")) {
                    // Writes straight into the process-wide FlowSettings rather than this object.
                    FlowManager.getInstance().getSettings().F_URL = value;
                    continue;
                } else if(key.equals("SMAP")){
                    mServiceMapping = value;
                    continue;
                } else if(key.trim().equals("AALOG_ENC")){
                    mBehaviorUrl = value;
                    continue;
                } else if(key.trim().equals("AALOG_SEC") || key.trim().equals("AALOG_PKG")){
                    //空白，避免寫入mServerIP
                    continue;
                } else if(key.trim().equals("ad")){
                    mAdsUrl = value;
                    continue;
                }else if(key.trim().equals("WVURL")){
                    securitiesWebViewUrl = value;
                    continue;
                }else if(key.trim().equals("cdn")){
                    // The comma-split list replaces GETFILES_URLs, and the raw string is also
                    // saved under the "cdn" preference.
                    String [] strarr = value.split(",");
                    FlowManager.getInstance().getSettings().GETFILES_URLs = strarr;
                    FlowSettings flow_settings = FlowManager.getInstance().getSettings();
                    SharePreferenceManager settingManager = new SharePreferenceManager(flow_settings.context);
                    settingManager.loadPreference();
                    settingManager.putString("cdn", value);
                    continue;

                }else if(key.trim().equals("pd")){
                    mPrivacyPolicyUrl = value;
                    continue;
                }else if(key.trim().equals("BC")){
                    // BC values are dropped.
                    continue;
                }else if(key.trim().equals("BCD")){
                    // The list is created on first use and keeps arrival order. It is not reset
                    // between parseData calls on the same object, so a second parse appends to it.
                    if(mQuoteDiagramUrls == null){
                        mQuoteDiagramUrls = new ArrayList<>();
                    }
                    mQuoteDiagramUrls.add(value);
                    continue;
                }else if(key.trim().equals("BCR")){
                    if(mQuoteDiagramUrls_Real == null){
                        mQuoteDiagramUrls_Real = new ArrayList<>();
                    }
                    mQuoteDiagramUrls_Real.add(value);
                    continue;
                }else if(key.trim().equals("GS")){

                    FlowSettings flow_settings = FlowManager.getInstance().getSettings();
                    SharePreferenceManager sm = new SharePreferenceManager(flow_settings.context);
                    sm.loadPreference();
                    // The server list is saved under a key that ends with TeleCharge.getCharge(),
                    // and GS_SameIpCount is reset to 0 each time.
                    sm.putString("GS_ServerList_" + TeleCharge.getCharge(), value);
                    sm.putInt("GS_SameIpCount", 0);
                    continue;

                }
                else if (key.equals("SMAP1")){
                    mServiceMultiMapping = value;
                    continue;
                }else if (key.trim().equals("mtf")){
                    if (mMtfUrl == null){
                        mMtfUrl = new ArrayList< >();
                    }
                    mMtfUrl.add(value);
                    continue;
                }else if (key.trim().equals("qac")){
                    // Repeated qac values are joined with commas, so "qac$a@#$qac$b@#$" gives
                    // "a,b".
                    if (qacBuilder == null) {
                        qacBuilder = new StringBuilder();
                        qacBuilder.append(value);
                    } else {
                        qacBuilder.append(",");
                        qacBuilder.append(value);
                    }
                    continue;
                }else if(key.trim().equals("TLS")){
                    // This branch has no continue, so TLS also falls through into mServerIP, which
                    // hasTLS and the check after the loop depend on.
                    FlowSettings flow_settings = FlowManager.getInstance().getSettings();
                    SharePreferenceManager settingManager = new SharePreferenceManager(flow_settings.context);
                    settingManager.loadPreference();
                    if(settingManager.getInt("tls", 0) == 0){
                        settingManager.putInt("tls", 1);
                    }

                }
                // 未處理的鍵(以及TLS)存入mServerIP
                if(!mServerIP.containsKey(key)){
                    mServerIP.put(key, new ArrayList< >());
                }
                mServerIP.get(key).add(value);
            } else {
                // 略過空白項目
                ServerIPStr = ServerIPStr.substring(ServerIPStr.indexOf("@#$") + 3);
            }
        }

        FlowSettings flow_settings = FlowManager.getInstance().getSettings();
        SharePreferenceManager settingManager = new SharePreferenceManager(flow_settings.context);
        settingManager.loadPreference();

        // The preference is raised to 1 only from 0, so an existing non-zero value is kept.
        // Without a TLS entry in this reply the preference is removed.
        if(mServerIP.containsKey("TLS")){
            if(settingManager.getInt("tls", 0) == 0){
                settingManager.putInt("tls", 1);
            }
        }else{
            settingManager.remove("tls");
        }

        if (qacBuilder != null) {
            // Set only when at least one qac entry arrived; otherwise the previous value stays.
            mQacUrl = String.valueOf(qacBuilder);
        }

        // 資料庫中有廣告網址時以其為準
        String adserverip = null;
        // The stored value is looked up by prodID plus "_ADSERVER_IP". An empty or missing record
        // keeps the "ad" value from the reply.
        byte[] adSeverIPByte = DBUtility.loadDataFromSQLlite(flow_settings.context, flow_settings.prodID + "_ADSERVER_IP");
        if(adSeverIPByte != null){
            adserverip = DBUtility.readString(adSeverIPByte);
        }
        if(adserverip != null && !adserverip.equals("")) {
            mAdsUrl = adserverip;
        }


        return true;
    }
    public String getServiceMultiMapping() {
        return mServiceMultiMapping;
    }

    /**
     * Returns the raw reply; for byte input this is the decoded string.
     */
    public String getString(){
        return mBackData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. mMtfUrl and mQacUrl are
        // written last.
        dest.writeString(this.mBackData);
        dest.writeBundle(this.mBundle);
        dest.writeString(this.guid);
        dest.writeIntArray(this.encryptKey);
        dest.writeString(this.cryKeyIndex);
        dest.writeString(this.cryKey);
        dest.writeString(this.cryFun);
        dest.writeString(this.mServerWebUrl);
        dest.writeString(this.mServerWebUrlTitle);
        dest.writeString(this.mServerMessage);
        // The boolean is written as one byte because it is read back with readByte() != 0.
        dest.writeByte(this.mServerMessageClose ? (byte) 1 : (byte) 0);
        dest.writeString(this.mLoginWebUrl);
        dest.writeString(this.mClientIP);
        dest.writeString(this.mProxyIP);
        // The Hashtable and its nested ArrayLists go through Java serialization, and a null table
        // is written as null.
        dest.writeSerializable(this.mServerIP);
        dest.writeString(this.mDebug);
        dest.writeString(this.mServiceMapping);
        dest.writeString(this.mBehaviorUrl);
        dest.writeString(this.mAdsUrl);
        dest.writeString(this.securitiesWebViewUrl);
        dest.writeString(this.mPrivacyPolicyUrl);
        // Null lists are preserved: writeStringList records null and createStringArrayList returns
        // null.
        dest.writeStringList(this.mQuoteDiagramUrls);
        dest.writeStringList(this.mQuoteDiagramUrls_Real);
        dest.writeString(this.mServiceMultiMapping);
        dest.writeStringList(this.mMtfUrl);
        dest.writeString(this.mQacUrl);
    }

    /**
     * Must read in exactly the order writeToParcel writes, since a Parcel has no field names.
     */
    protected GetServerBackData(Parcel in) {
        this.mBackData = in.readString();
        this.mBundle = in.readBundle();
        this.guid = in.readString();
        this.encryptKey = in.createIntArray();
        this.cryKeyIndex = in.readString();
        this.cryKey = in.readString();
        this.cryFun = in.readString();
        this.mServerWebUrl = in.readString();
        this.mServerWebUrlTitle = in.readString();
        this.mServerMessage = in.readString();
        this.mServerMessageClose = in.readByte() != 0;
        this.mLoginWebUrl = in.readString();
        this.mClientIP = in.readString();
        this.mProxyIP = in.readString();
        // The unchecked cast relies on writeToParcel having written this Hashtable.
        this.mServerIP = (Hashtable<String,ArrayList<String>>) in.readSerializable();
        this.mDebug = in.readString();
        this.mServiceMapping = in.readString();
        this.mBehaviorUrl = in.readString();
        this.mAdsUrl = in.readString();
        this.securitiesWebViewUrl = in.readString();
        this.mPrivacyPolicyUrl = in.readString();
        this.mQuoteDiagramUrls = in.createStringArrayList();
        this.mQuoteDiagramUrls_Real = in.createStringArrayList();
        this.mServiceMultiMapping = in.readString();
        this.mMtfUrl = in.createStringArrayList();
        this.mQacUrl = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<GetServerBackData> CREATOR = new Parcelable.Creator<GetServerBackData>() {
        @Override
        public GetServerBackData createFromParcel(Parcel source) {
            return new GetServerBackData(source);
        }

        @Override
        public GetServerBackData[] newArray(int size) {
            return new GetServerBackData[size];
        }
    };

    /**
     * True only when this parse stored a leftover key exactly "TLS"; a trimmed-only match does not
     * count.
     */
    public boolean hasTLS() {
        if(mServerIP != null && !mServerIP.isEmpty() && mServerIP.containsKey("TLS")) {
            return true;
        }else
            return false;
    }

    /**
     * The mtf values in arrival order, or null if none arrived.
     */
    public ArrayList<String> getMtfUrl() { return mMtfUrl; }

    public String getQacUrl() {
        return mQacUrl;
    }
}
