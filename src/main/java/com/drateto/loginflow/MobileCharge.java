/*
 * Builds a login request from device, network and toll details, sends it through the flow
 * manager's telegram sender, and turns the JSON reply into auth, auth-message and bulletin records
 * plus the static connection serial number. The callback's url argument is the text that parse
 * reads as JSON. Only after parse succeeds does the callback set the status to THREAD_INIT and
 * start a worker thread that runs eventFlow through the shared runnable. A JSONException instead
 * ends the flow through FlowManager.notifyExit. The public static fields are program-wide: the two
 * timestamps are read into the request and programConnectionSNO is written by parse.
 */
package com.drateto.loginflow;

import android.os.Build;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileCharge
{
    /**
     * Status codes for eventFlowStatus; in this class only THREAD_INIT is ever assigned.
     */
    private final static int THREAD_END = 0;
    private final static int THREAD_WAIT = 1;
    private final static int THREAD_INIT = 2;
    private final static int THREAD_AUTHORIZE = 3;
    private final static int THREAD_AUTHORIZE_COMMAND = 4;
    private final static int THREAD_BULLETIN_MULTI = 5;
    private final static int THREAD_BULLETIN_SINGLE = 6;
    private final static int THREAD_BULLETIN_COMMAND = 7;
    private final static int THREAD_SETTING_SERVER_IP = 8;
    
    /**
     * Set by parse from the reply's "sno", or 0 when that is missing or not a number.
     */
    public static long programConnectionSNO = 0;
    /**
     * Sent as start_t and login_t; a null value is sent as an empty string.
     */
    public static String programStartDateTime = null;
    public static String programLoginDateTime = null;
    public static boolean hasSubscribeProgram = false;
    public static boolean openChargeFlow = false;
    
    private Thread thread;
    private FlowSettings settings;
	/**
	 * Assigned before thread.start, so the Java memory model makes the value visible to the new
	 * thread.
	 */
	private int eventFlowStatus;
	private BulletinInfo bulletinInfo;
	private AuthInfo authInfo;
	private AuthMessageInfo authMessageInfo;
	private CmdInfo cmdInfo;
    
    /**
     * Each thread made by startThread runs this same instance.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
        	eventFlow();
        }
    };
	
    /**
     * Each field is filled from the reply's "auth" object; a missing key becomes "" because
     * optString is used.
     */
    private class AuthInfo
    {
    	public String status;
    	public String paytype;
    	public String op;
    	public String svcid;
    	public String uid;
    	public String etime;
    }
    
    /**
     * Filled from "auth"."authmsg"; cmdInfo has one entry per inner array of "cmds" and is empty,
     * never null, when "cmds" is absent.
     */
    private class AuthMessageInfo
    {
    	public int defcmd;
    	public String html;
    	public CmdInfo[] cmdInfo;
    }
    
    /**
     * name and param are parallel arrays of the same length, where entry n comes from one command
     * object; index starts at 0 and nothing here changes it.
     */
    private class CmdInfo
    {
    	public String[] name;
    	public String[] param;
    	public int index = 0;
    }
    
    /**
     * Unlike AuthMessageInfo, cmdInfo stays null when the bulletin has no "cmds" array.
     */
    private class BulletinInfo
    {
    	public String mainurl;
    	public String hisurl;
    	public int defcmd;
    	public String html;
    	public CmdInfo[] cmdInfo;
    }
    
    /**
     * The settings come from the FlowManager singleton; settings.context is later used for file
     * and asset reads.
     */
    public MobileCharge() {
    	settings = FlowManager.getInstance().getSettings();
	}
    
    /**
     * A zero sno is sent as an empty value, and tollOp is turned into the operator code through
     * TeleCharge.getTelecomType.
     */
    public void login(long sno, int tollOp, final String tollUID, final String issub) 
    {
    	String op = TeleCharge.getTelecomType(tollOp);
    	Bundle bundle = null;
    	
    	// A saved copy of networktype.txt is preferred; the bundled asset of the same name is read
    	// only when loadFile returns null.
    	byte[] b = DBUtility.loadFile(settings.context, "networktype.txt");
    	String networkTypeStr = null;
    	if (b == null) {
    		InputStream inputStream;
    		try {
    			inputStream = settings.context.getAssets().open("networktype.txt");
    			// The buffer is sized from available() and filled by a single read; an IOException
    			// leaves networkTypeStr null.
    			b = new byte[inputStream.available()];
    			inputStream.read(b);
    			networkTypeStr = DBUtility.readString(b);
    			inputStream.close();
    		} catch (IOException e) {
    		}
    	} else {
    		networkTypeStr = DBUtility.readString(b);
    	}

		// Expects "key=value" pairs separated by commas. All pairs go into one Bundle that reaches
		// getNetworkConnectionTypeName. Example: "a=1,b=2" gives a bundle holding a=1 and
		// b=2. If both reads fail, networkTypeStr is null and split throws.
		bundle = new Bundle();
		for (String type : networkTypeStr.split(",")) {
			String[] subtype = type.split("=");
			// Every pair needs an '=', because a lone "a" has no subtype[1]; "a=b=c" stores a=b
			// and drops c.
			bundle.putString(subtype[0], subtype[1]);
		}
    	
		String serviceID = FlowAssist.getNetworkConnectionTypeName(settings.context, bundle);
		String clientIP = FlowAssist.getClientIP();
		StringBuilder str = new StringBuilder();
		
		String os = "";
		try {
			// Semicolons become '@' before URL-encoding, so "4.4;x" is sent as "4.4%40x"; "utf-8"
			// is always supported, so os keeps "" only if encoding fails.
			os = URLEncoder.encode(getString(Build.VERSION.RELEASE).replaceAll(";", "@"), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			
		}
		
		String dtype = "";
		try {
			// dtype ==> Android手機型號
			dtype = URLEncoder.encode(getString(settings.Model), "utf-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		// Only dtype and os are URL-encoded; the other values are appended raw, and those not
		// wrapped in getString (prodID, NOPIDSN, op, issub) show up as "null" when null.
		String urls = str
				.append("https://waps.stockinfo.example/stockapi/pnlogin_getinfo.asp?")
				.append("org=GPHONE").append("&").append("pid=")
				.append(settings.prodID).append("&").append("dtype=")
				.append(dtype).append("&")	
				.append("os=")			
				.append(os).append("&")
				.append("hid=").append(getString(settings.IMEI)).append("&")
				.append("ver=")
				.append(settings.NOPIDSN).append("&")
				.append("cpno=")
				.append(MobileAuth.getUniquePhone()).append("&")
				.append("cip=")							//clientIP
				.append(getString(clientIP)).append("&")
				.append("mdvpn=")
				.append(getString(serviceID)).append("&")
				.append("sno=")
				.append(sno != 0 ? sno : "").append("&")
				.append("toll_op=")
				.append(op).append("&")				//電信商代號
				.append("toll_uid=")
				.append(getString(tollUID)).append("&")
				.append("toll_issub=")
				.append(issub).append("&")
				.append("start_t=")
				.append(getString(programStartDateTime)).append("&")
				.append("login_t=")
				.append(getString(programLoginDateTime))
				.toString();
        FlowManager.getInstance().getTelegramSender().sendHttpRequest(urls, false, new FlowAssist.HttpCallback()
        {
            @Override
            public void onHttpCallback(String url, byte[] src)
            {
                try {
                    // The order matters: the parsed records must exist before the status is set
                    // and the thread is started.
                    MobileCharge.this.parse(url);
                    MobileCharge.this.eventFlowStatus = THREAD_INIT;
                    MobileCharge.this.startThread();
                } catch (JSONException e) {
                	FlowManager.getInstance().notifyExit("回傳資料剖析有誤!");
                }
            }

            @Override
            public void onHttpException(String url, String caption)
            {
            }
        });
	}
    /**
     * "auth" is required, and getJSONObject throws JSONException when it is missing, which the
     * login callback turns into an exit. authInfo is replaced on every call, but authMessageInfo
     * and bulletinInfo are replaced only when their blocks are present, so older values stay
     * otherwise.
     */
    private void parse(String context) throws JSONException 
    {
    	JSONObject jsonObject = null;
    	jsonObject = new JSONObject(context);
    	try {
    		// optString gives "" for a missing key, so parseLong throws and the serial number
    		// falls back to 0.
    		programConnectionSNO = Long.parseLong(jsonObject.optString("sno"));
    	} catch (NumberFormatException e) {
    		programConnectionSNO = 0;
    	}
    	
    	JSONObject jsonObjectAuth = null;
    	JSONObject jsonObjectBulletin = null;
    	
    	authInfo = new AuthInfo();
    	jsonObjectAuth = jsonObject.getJSONObject("auth");
    	authInfo.status = jsonObjectAuth.optString("status"); 
    	authInfo.paytype = jsonObjectAuth.optString("paytype");
    	authInfo.op = jsonObjectAuth.optString("op");
    	authInfo.svcid = jsonObjectAuth.optString("svcid");
    	authInfo.uid = jsonObjectAuth.optString("uid");
    	authInfo.etime = jsonObjectAuth.optString("etime");
    	
    	// isNull is true both for a missing key and for a JSON null, so either one skips the
    	// message block.
    	if (jsonObjectAuth.isNull("authmsg") == false) {
    		JSONObject jsonObjectAuthMsg = jsonObjectAuth.getJSONObject("authmsg");
    		
    		// The message block is filled whenever "authmsg" is present; a missing "defcmd"
    		// reads as 0.
    		if (jsonObjectAuthMsg != null) {
    			authMessageInfo = new AuthMessageInfo();
    			authMessageInfo.defcmd = jsonObjectAuthMsg.optInt("defcmd");
    			authMessageInfo.html = jsonObjectAuthMsg.optString("html");
    			
    			JSONArray cmd = jsonObjectAuthMsg.optJSONArray("cmds");
    			// A missing "cmds" or inner array is read as an empty array.
    			if (cmd == null)
    				cmd = new JSONArray();
    			authMessageInfo.cmdInfo = new CmdInfo[cmd.length()];
    			for (int m=0; m<cmd.length(); m++)
    			{
    				authMessageInfo.cmdInfo[m] = new CmdInfo();
    				JSONArray cmd2 = cmd.optJSONArray(m);
    				if (cmd2 == null)
    					cmd2 = new JSONArray();
    				
    				authMessageInfo.cmdInfo[m].name = new String [cmd2.length()];
        			authMessageInfo.cmdInfo[m].param = new String [cmd2.length()];
    				
    				for (int n=0; n<cmd2.length(); n++)
    				{
    					JSONObject jsonObjectCmd = cmd2.optJSONObject(n);
    					authMessageInfo.cmdInfo[m].name[n] = jsonObjectCmd.optString("name");
    					authMessageInfo.cmdInfo[m].param[n] = jsonObjectCmd.optString("param");
    				}
    			}
    		}
    		
    		
    	}
    	
    	// Same rule as for "authmsg": a missing or null "bulletin" leaves bulletinInfo untouched.
    	if (jsonObject.isNull("bulletin") == false) {
    		jsonObjectBulletin = jsonObject.getJSONObject("bulletin");
    		bulletinInfo = new BulletinInfo();
    		
    		bulletinInfo.mainurl = jsonObjectBulletin.optString("mainurl");
    		bulletinInfo.hisurl = jsonObjectBulletin.optString("hisurl");
    		bulletinInfo.defcmd = jsonObjectBulletin.optInt("defcmd");
    		bulletinInfo.html = jsonObjectBulletin.optString("html");
    		
    		JSONArray cmd = jsonObjectBulletin.optJSONArray("cmds");
    		if (cmd != null) {
    		bulletinInfo.cmdInfo = new CmdInfo[cmd.length()];
    		for (int m=0; m<cmd.length(); m++)
    		{
    			bulletinInfo.cmdInfo[m] = new CmdInfo();
    			JSONArray cmd2 = cmd.optJSONArray(m);
    			
    			bulletinInfo.cmdInfo[m].name = new String [cmd2.length()];
    			bulletinInfo.cmdInfo[m].param = new String [cmd2.length()];
    			
    			for (int n=0; n<cmd2.length(); n++)
    			{
    				JSONObject jsonObjectCmd = cmd2.optJSONObject(n);
    				bulletinInfo.cmdInfo[m].name[n] = jsonObjectCmd.optString("name");
    				bulletinInfo.cmdInfo[m].param[n] = jsonObjectCmd.optString("param");
    			}
    			
    		}
    		}
    	}
    	
       	// Called last, with the whole reply object.
       	parseServersJSON(jsonObject);
    }
	private void parseServersJSON(JSONObject jsonSets)
    {
    }
	
	private void startThread()
	{
		thread = null;
		thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Maps null to "" so request parameters never read "null".
	 */
	private String getString(String str)
	{
		if (str == null)
			return "";
		else
			return str;
	}
    
	/**
	 * Runs on the worker thread that startThread creates through the runnable.
	 */
	private void eventFlow() {
		
	}
}
