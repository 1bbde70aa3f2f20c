/*
 * Finds the quote and trading server addresses for the login flow. It either parses a reply string
 * handed to the constructor or sends an HTTP GET to a host picked from a list that depends on the
 * carrier value. run() chooses between those two paths. On a network failure, httpGet's callback
 * starts run() again on a new thread, which moves to the next host until the try count passes the
 * list length. parseData reads tagged fields and "key$value@#$" records into BackData when version
 * is "V1" and into TPBackData otherwise. It then applies manual overrides and reports every
 * outcome through the listener, so setFlowGetServerListener must be called before run().
 */
package com.drateto.loginflow;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class GetTPServer implements Runnable {
    private String[] serverDomains;
    private IGetTPServerListener getServerListener;
    /**
     * SQLite key holding the saved starting position used to pick the first host; read in
     * getServerDomains.
     */
    private String domainIndexSQLLiteName = "InternetDomainIndex";
    /**
     * -1 makes the first getTPServerUrl call use index 0.
     */
    private int domainIndex = -1;
    /**
     * Incremented once per getTPServerUrl call; onHttpException compares it with
     * serverDomains.length to stop retrying.
     */
    private int domainConnectTryCount = 0;
    private IGSHelper GSHelper;
    private Context context;
    private FlowSettings mSettings;
    /**
     * When non-empty, run() parses this text and makes no network request.
     */
    private String GetServerBackString;
    /**
     * "V1" fills mBackData; any other value fills data, though the comma-separated proxy list is
     * read only for "V2".
     */
    private String version;
    private TPBackData data;
    private BackData mBackData;


    public GetTPServer(Context context, String GetServerBackString,
                       IGSHelper GSHelper) {
        this.context = context;
        this.GetServerBackString = GetServerBackString;
        this.GSHelper = GSHelper;
        this.data = new TPBackData();
        this.mBackData = new BackData();
        // Settings must be loaded before getServerDomains, which reads mSettings.context and
        // mSettings.prodID.
        mSettings = FlowManager.getInstance().getSettings();
        serverDomains = getServerDomains();
        SharePreferenceManager sp = new SharePreferenceManager(context);
        sp.loadPreference();
        version = sp.getString("version", "V2");
    }

    /**
     * Empties lists in data.ip but keeps their keys, and returns the same object. matches() must
     * match the whole key, so the IP pattern fits only three-character keys such as "IPA" or
     * "IPB". When type has that shape, every key of that shape is emptied, not just type itself.
     * An empty map is returned unchanged because the outer loop does not run.
     */
    private TPBackData clearForType(TPBackData data, String type) {
        Hashtable<String,ArrayList<String>> ip=data.ip;
        for(int i=0;i<ip.size();i++){
            if(type.matches("^IP[A-Za-z0-9]")){
                Iterator iter = ip.keySet().iterator();
                while(iter.hasNext()){
                    Object key=iter.next();
                    if(ip.containsKey(key) && key.toString().matches("^IP[A-Za-z0-9]")){
                        ip.get(key).clear();
                    }
                }
            }
            else if(ip.containsKey(type))
                ip.get(type).clear();
        }
        return data;
    }

    /**
     * Builds the candidate URL list from TeleCharge.getCharge(). For charges 0, 1, 2 and 4, a
     * non-empty host saved under prodID+"_GETSERVER_IP" replaces the built-in hosts with a single
     * URL. Charge 5 always uses its fixed host, and any other charge returns null. The method also
     * loads the saved starting index as a side effect.
     */
    private String[] getServerDomains() {
        String firstDomain=null;
        String[] domains=null;
        int telecoms = TeleCharge.getCharge();
        byte[] backData=DBUtility.loadDataFromSQLlite(mSettings.context, mSettings.prodID+"_GETSERVER_IP");
        if(backData !=null)
            firstDomain=DBUtility.readString(backData);
        if(telecoms==0){
            if(firstDomain!=null && !firstDomain.equals("")){
                domains = new String[] {
                        "https://" + firstDomain + "/M/s2.asp"
                };
            }
            // 測試模式 (enableHttpGetFileDebugMode)：與啟動流程同一份伺服器清單 (GS_ServerList_0 或 GSGroup 的測試主機)
            else if ("Y".equalsIgnoreCase(context.getString(R.string.enableHttpGetFileDebugMode)))
                domains = FlowManager.getInstance().getServerDomains();
            else
                domains = new String[]{
                        "https://pda.quotes.example/M/s2.asp",
                        "https://pdasl.quotes.example/M/s2.asp"
                };

        }
        else if(telecoms==1){
            if(firstDomain!=null && !firstDomain.equals("")){
                domains = new String[] {
                        "https://" + firstDomain + "/GetTPServer2.asp"
                };
            }else
                domains = new String[]{
                        "https://stockking.quotes.example/GetTPServer2.asp"
                };
        }
        else if(telecoms==2){
            if(firstDomain!=null && !firstDomain.equals("")){
                domains = new String[] {
                        "https://" + firstDomain + "/istyle/svc1/GetTPServer.asp"
                };
            }
            else{
                domains = new String[]{
                        "https://waps.quotes.example/istyle/svc1/GetTPServer.asp"
                };
            }

        }
        else if(telecoms==5){
            domains = new String[]{
                    "https://java.quotes.example/M/GetTPServer.asp"
            };
        }
        else if(telecoms==4){
            if(firstDomain!=null && !firstDomain.equals("")){
                domains = new String[] {
                        "https://" + firstDomain + "/APB/GetTPServer2.asp"
                };
            }else{
                domains = new String[]{
                        "https://waps.quotes.example/APB/GetTPServer2.asp"
                };
            }

        }
        // The saved value minus one is pre-incremented by getTPServerUrl. A saved "1" gives
        // domainIndex 0, so the first URL tried is index 1 % length; with two hosts that is the
        // second one. A non-numeric saved value makes parseInt throw.
        backData=DBUtility.loadDataFromSQLlite(mSettings.context, domainIndexSQLLiteName);
        if(backData !=null)
            domainIndex=Integer.parseInt(DBUtility.readString(backData))-1;
        else
            domainIndex=-1;

        return domains;
    }

    /**
     * Round-robin over serverDomains. Storing the modulus back keeps domainIndex in the range 0 to
     * length-1. From -1 with two hosts, successive calls return indexes 0, 1, 0.
     */
    private String getTPServerUrl() {
        String host = null;
        domainConnectTryCount++;
        int index = 0;
        int max = serverDomains.length;
        domainIndex++;
        index = domainIndex % max;
        host = serverDomains[index];
        domainIndex = index;
        return host;
    }

    /**
     * Each tagged field is taken from the first open tag up to the first matching close tag, so a
     * close tag is expected after any open tag that is present.
     */
    private void parseData(String GetServerBackString) {
        // "N" is the value kept when no ServerIP tag exists, and it is handled the same as a
        // server reply of "N" or an empty one.
        String serverIP="N";
        boolean isManual=GSHelper.isManualServerIP();
        if(GetServerBackString.contains("<ServerIP>")){
            int begin = GetServerBackString.indexOf("<ServerIP>");
            begin += "<ServerIP>".length();
            int end = GetServerBackString.indexOf("</ServerIP>");
            serverIP = GetServerBackString.substring(begin, end);
        }


        // V1 proxy flag: charge 4 always uses the proxy, and charges 1 or 2 use it only when not
        // on Wi-Fi. Other charges leave hasProxy false.
        if(GetServerBackString.contains("<TP>") && version.equals("V1")){
            if(TeleCharge.getCharge() == 4){
                mBackData.hasProxy = true;
            }else if(TeleCharge.getCharge() == 1 || TeleCharge.getCharge() == 2){
                if(true == FlowAssist.checkNetworkInfoTypeIsWifi(context))
                    mBackData.hasProxy = false;
                else
                    mBackData.hasProxy = true;
            }
            if(GetServerBackString.contains("<ProxyIP>")){
                int begin = GetServerBackString.indexOf("<ProxyIP>");
                begin += "<ProxyIP>".length();
                int end = GetServerBackString.indexOf("</ProxyIP>");
                mBackData.tpProxyIP = GetServerBackString.substring(begin, end);
            }
        }

        // Splits on commas and drops empty pieces, so "a,,b," is stored under "proxy" as [a, b].
        if(version.equals("V2") && GetServerBackString.contains("<ProxyIP>")){
            int begin = GetServerBackString.indexOf("<ProxyIP>");
            begin += "<ProxyIP>".length();
            int end = GetServerBackString.indexOf("</ProxyIP>");
            String proxyCom = GetServerBackString.substring(begin, end);
            String proxys[]=proxyCom.split(",");
            ArrayList<String> vector=new ArrayList<String>();
            for(int i=0;i<proxys.length;i++){
                if(proxys[i].length()>0)
                    vector.add(proxys[i]);
            }
            data.ip.put("proxy", vector);
        }

        if(GetServerBackString.contains("<ClientIP>")){
            int begin = GetServerBackString.indexOf("<ClientIP>");
            begin+="<ClientIP>".length();
            int end = GetServerBackString.indexOf("</ClientIP>");
            GSHelper.setClientIP(GetServerBackString.substring(begin, end));
        }

        // Status 6 ends parsing before any records are read, and the error message goes into the
        // object that matches version.
        if(serverIP.equals("N") || serverIP.length()==0){
            int errorCode=6;
            if(version.equals("V1")){
                mBackData.errorMessage=mSettings.getMessage("SERVER_NO_RETURN_ANY_IP");
                getServerListener.onGetServerNotify(errorCode, mBackData);
            }
            else{
                data.errorMessage=mSettings.getMessage("SERVER_NO_RETURN_ANY_IP");
                getServerListener.onGetServerNotify(errorCode, data);
            }
            return;
        }
        int notifyState=5;
        // Each record is key$value@#$. For "p$hostA@#$M$hi@#$", the first pass gives key "p" and
        // value "hostA" and leaves "M$hi@#$". A key cannot contain '$', and any text after the
        // last "@#$" is ignored.
        while(serverIP.contains("@#$")){
            int begin=0 ;
            int end=serverIP.indexOf("$");
            String key=serverIP.substring(begin, end);
            String value=serverIP.substring(serverIP.indexOf("$")+1, serverIP.indexOf("@#$"));
            serverIP=serverIP.substring(serverIP.indexOf("@#$")+3);
            // The HTTPS URL is sent at once with status 7, ahead of the final notification.
            if(key.equals("HS")){
                if(version.equals("V1")){
                    mBackData.httpsUrl=value;
                    getServerListener.onGetServerNotify(7, mBackData);
                }
                else{
                    data.httpsUrl=value;
                    getServerListener.onGetServerNotify(7, data);
                }
                continue;
            }
            else if(key.equals("M")){
                if(version.equals("V1"))
                    mBackData.serverMessage=value;
                else
                    data.serverMessage=value;
            }
            else if(key.equals("p") || key.matches("^IP[A-Za-z0-9]")){
                // V1 puts "p" values in tpServerIPs and IP-prefixed values in ipbServerIPs.
                // Otherwise each key gets its own list, appended in arrival order with duplicates
                // kept.
                if(version.equals("V1")){
                    if(!key.matches("^IP[A-Za-z0-9]"))
                        mBackData.tpServerIPs.add(value);
                    else
                        mBackData.ipbServerIPs.add(value);
                }
                else{
                    if(data.ip.containsKey(key))
                        data.ip.get(key).add(value);
                    else{
                        ArrayList<String> list=new ArrayList<String>();
                        list.add(value);
                        data.ip.put(key, list);
                    }
                }
            }
            else if(key.matches("^IP[A-Za-z0-9]")){
                if(version.equals("V1"))
                    mBackData.ipbServerIPs.add(value);
            }
        }
        // Non-empty ExtendManualIp values replace the server's lists. A manual TP with
        // multi-securities changes the final status from 5 to 8.
        if(isManual){
            if(!TextUtils.isEmpty(ExtendManualIp.TP)){
                if(GSHelper.isMultiSecurities())
                    notifyState=8;
                if(version.equals("V1")){
                    mBackData.tpServerIPs.clear();
                    mBackData.tpServerIPs.add(ExtendManualIp.TP);
                }
                else{
                    data=clearForType(data, "p");
                    ArrayList<String> ftmp=new ArrayList<String>();
                    ftmp.add(ExtendManualIp.TP);
                    data.ip.put("p", ftmp);
                }
            }

            // Written to data.ip whatever the version, so only the non-V1 notification carries it.
            if(!TextUtils.isEmpty(ExtendManualIp.TLS)){
                ArrayList<String> ftmp=new ArrayList<String>();
                ftmp.add(ExtendManualIp.TLS);
                data.ip.put("TLS", ftmp);
            }

            if(!TextUtils.isEmpty(ExtendManualIp.IPB)){
                if(version.equals("V1")){
                    mBackData.ipbServerIPs.clear();
                    mBackData.ipbServerIPs.add(ExtendManualIp.IPB);
                }
                else{
                    // Clearing by "IPB" also empties the other IP-prefixed lists, such as "IPA";
                    // only IPB then gets the manual value.
                    data=clearForType(data, "IPB");
                    ArrayList<String> ftmp=new ArrayList<String>();
                    ftmp.add(ExtendManualIp.IPB);
                    data.ip.put("IPB", ftmp);
                }
            }
        }
        // Final report: status 5, or 8 as set above.
        if(version.equals("V1"))
            getServerListener.onGetServerNotify(notifyState,mBackData);
        else
            getServerListener.onGetServerNotify(notifyState,data);
        // product-specific: remember the received TP and IPA addresses
        if(mSettings.prodID.equals("ESUN")){
            SharePreferenceManager sp = new SharePreferenceManager(context);
            sp.loadPreference();
            // Both lists are saved in ArrayList.toString form, for example "[hostA, hostB]", and
            // only when both keys exist.
            if(data.ip.containsKey("p") && data.ip.containsKey("IPA")){
                sp.putString("notTPvIP", data.ip.get("p").toString());
                sp.putString("notIPAvIP", data.ip.get("IPA").toString());
            }
        }
    }

    /**
     * Builds the GET URL from the next host and the current settings. TPPID is used for p when it
     * is non-empty, otherwise PID. Settings are fetched again here so that values changed after
     * construction are used.
     */
    public void httpGet(){
        StringBuilder builder = new StringBuilder();
        builder.append(getTPServerUrl());
        mSettings=FlowManager.getInstance().getSettings();
        if (null != mSettings.TPPID
                && mSettings.TPPID.length() > 0) {
            builder.append("?p=")
                    .append(URLEncoder.encode(mSettings.TPPID));
        } else {
            builder.append("?p=")
                    .append(URLEncoder.encode(mSettings.PID));
        }
        builder.append("&h=").append(URLEncoder.encode(mSettings.IMEI));
        builder.append("&u=").append(URLEncoder.encode(mSettings.OS));
        builder.append("&v=").append(URLEncoder.encode(mSettings.SN));
        builder.append("&dev=phone");
        builder.append("&single=").append(mSettings.SecuritySingle);
        builder.append("&s=1");
        if(TeleCharge.getCharge()==1){
            builder.append("&a=").append("Android");
        }else{
            builder.append("&a=").append("Android2");
        }
        if(FlowAssist.checkNetworkInfoTypeIsWifi(context)){
            if(TeleCharge.getCharge()==2 || TeleCharge.getCharge()==1)
                builder.append("&mitakeweb=Y");
        }
        FlowAssist.Logger.debug(builder.toString());

        FlowManager.getInstance().getTelegramSender()
                .sendHttpRequest(builder.toString(),false,new FlowAssist.HttpCallback() {
                    @Override
                    public void onHttpCallback(String result, byte[] data) {
                        FlowAssist.Logger.debug("Response == " + result);
                        parseData(result);
                    }

                    @Override
                    public void onHttpException(String exception, String reason) {
                        // The retry thread runs run() again, which calls httpGet with the next
                        // host. With two hosts, the calls at counts 1 and 2 retry and the third
                        // failure reports status 6, so length+1 attempts are made in all.
                        if (domainConnectTryCount <= serverDomains.length) {
                            Thread thread = new Thread(GetTPServer.this);
                            thread.start();
                        } else {
                            int status = 6;
                            if(version.equals("V1")){
                                mBackData.errorMessage = "(" + exception + ")" + reason;
                                getServerListener.onGetServerNotify(status, mBackData);
                            }
                            else{
                                data.errorMessage = "(" + exception + ")" + reason;
                                getServerListener.onGetServerNotify(status, data);
                            }
                        }
                    }
                });
    }

    @Override
    public void run() {
        // Null or empty reply text means fetch from the network.
        if(GetServerBackString!=null && GetServerBackString.length()>0){
            parseData(GetServerBackString);
        }
        else
            httpGet();
    }

    public void setFlowGetServerListener(IGetTPServerListener getServerListener) {
        this.getServerListener = getServerListener;
    }


    /**
     * Only one overload fires for a given version: BackData for "V1" and TPBackData otherwise. The
     * statuses sent are 5 or 8 on success, 6 on failure and 7 for an HTTPS URL.
     */
    public interface IGetTPServerListener {
        public void onGetServerNotify(int status, BackData data);

        public void onGetServerNotify(int status, TPBackData data);
    }

    public static class TPBackData{
        /**
         * Keys are record keys such as "p" and "IPA", plus "proxy" and "TLS".
         */
        public Hashtable<String,ArrayList<String>> ip;
        public String errorMessage,serverMessage,httpsUrl;
        public TPBackData(){
            ip=new Hashtable<String, ArrayList<String>>();
        }
    }

    public static class BackData {
        public ArrayList<String> tpServerIPs=null,ipbServerIPs;
        public boolean hasProxy=false;
        public String errorMessage,tpProxyIP,serverMessage,httpsUrl;
        public BackData(){
            tpServerIPs=new ArrayList<String>();
            ipbServerIPs=new ArrayList<String>();
        }
    }
    
    /**
     * Supplies the manual-IP and multi-securities switches read by parseData, and receives the
     * client IP taken from the reply.
     */
    public interface IGSHelper{
        public void setClientIP(String clientIP);

        public boolean isMultiSecurities();

        public boolean isManualServerIP();
    }
}
