/*
 * Requests the user id and token for the stored phone number, and keeps the per-market push modes
 * and code-suffix rules from the reply. send fills the tables through its callback and then
 * signals ACTION_PARSE_USER_ID. checkConnectionAuth and getAppSource later read those tables to
 * pick one of the PUSH_ modes.
 */
package com.drateto.loginflow;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MariaGetUserId
{
    public static final String PUSH_CLOSE = "C";
    public static final String PUSH_DELAY = "D";
    public static final String PUSH_REALTIME = "R";
    public static String param_uid = "";
    /**
     * Maps a market id to its push mode. The first value seen for an id is kept, including across
     * later send calls.
     */
    private Hashtable<Integer, String> mAppSource = new Hashtable<Integer, String>();
    /**
     * Maps a code suffix such as ".X" to a market id string; the "NA" key instead collects every
     * mid listed for it, joined with commas.
     */
    private Hashtable<String, String> mMarketCodeRule = new Hashtable<String, String>();
    private String mUserId = "";
    private String mToken = "";

    /**
     * A code containing a dot is judged by its last suffix, dot included. "ABC.X" gives ".X",
     * whose mid is parsed as an int and looked up in mAppSource. An unknown suffix gives
     * PUSH_CLOSE, a code without a dot gives PUSH_REALTIME, and the "NA" entry is never matched
     * because the suffix always starts with a dot.
     */
    public String checkConnectionAuth(String code)
    {
        if (code.contains("."))
        {
            String sid = code.substring(code.lastIndexOf("."));
            if (mMarketCodeRule.get(sid) != null)
                return mAppSource.get(Integer.parseInt(mMarketCodeRule.get(sid)));
            else
                return PUSH_CLOSE; // default:close
        }
        else
        {
            return PUSH_REALTIME; // default:realtime
        }


    }

    public String getAppSource(int mid)
    {
        return mAppSource.containsKey(mid) ? mAppSource.get(mid) : PUSH_CLOSE;
    }

    /**
     * Returns the live table, not a copy, so callers see later updates.
     */
    public Hashtable<String, String> getMarketCodeRuleTable()
    {
        return mMarketCodeRule;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public void send()
    {
        // accid is sent empty, and mobile is "" when no phone is stored.
        StringBuilder builder = Maria.getAPIWithBasicParams(Maria.API_GetUserId, FlowManager.getInstance().getSettings());
        builder.append("&uid=").append(param_uid);
        builder.append("&mobile=").append(MobileAuth.getUniquePhone());
        builder.append("&accid=");
        FlowManager.getInstance().getTelegramSender().sendHttpRequest(builder.toString(), false, new FlowAssist.HttpCallback()
        {
            @Override
            public void onHttpCallback(String action, byte[] data)
            {
                try
                {
                    // The reply JSON is read from the first callback argument; the byte data is
                    // not used. A missing uid, token, appsource or sidrule throws and exits the
                    // flow, but by then uid and token may already be replaced and the tables
                    // partly filled.
                    JSONObject appSourceObj = new JSONObject(action);
                    mUserId = appSourceObj.getString("uid");
                    mToken = appSourceObj.getString("token");

                    JSONArray appSourceArray = appSourceObj.getJSONArray("appsource");
                    for (int i = 0; i < appSourceArray.length(); i++)
                    {
                        JSONObject auth = appSourceArray.getJSONObject(i);
                        int mid = auth.getInt("mid");
                        String push = auth.getString("push");

                        if (!mAppSource.containsKey(mid))
                            mAppSource.put(mid, push);
                    }

                    JSONArray marketCodeRule = appSourceObj.getJSONArray("sidrule");
                    for (int i = 0; i < marketCodeRule.length(); i++)
                    {
                        JSONObject m = marketCodeRule.getJSONObject(i);
                        String mid = m.getString("mid");
                        // For example, mid "1" with rule ".A,NA" followed by mid "2" with ".A,NA"
                        // gives ".A"→"1" and "NA"→"1,2".
                        String[] rules = m.getString("rule").split(",");
                        for (String rule : rules)
                        {
                            if (rule.equals("NA"))
                            {
                                if (mMarketCodeRule.containsKey("NA"))
                                    mMarketCodeRule.put("NA", mMarketCodeRule.get("NA") + "," + mid);
                                else
                                    mMarketCodeRule.put("NA", mid);
                            }
                            else
                            {
                                if (!mMarketCodeRule.containsKey(rule))
                                    mMarketCodeRule.put(rule, mid);
                            }
                        }
                    }
                    FlowManager.getInstance().notifyStatusAction(new FlowState(FlowState.ACTION_PARSE_USER_ID));
                }
                catch (JSONException e)
                {
                    FlowManager.getInstance().notifyExit(e.getMessage());
                }
            }

            @Override
            public void onHttpException(String msg, String exception)
            {
                FlowManager.getInstance().notifyExit(exception);
            }
        });
    }
}
