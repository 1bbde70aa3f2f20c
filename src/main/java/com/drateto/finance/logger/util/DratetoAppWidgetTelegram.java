/*
 * Builds the request URLs that the stock widgets send to the quote, chart, news, push-message and
 * log servers. A base host is picked from an environment string ("CHT", "FET" or anything else),
 * and a query string is appended to it. Most builders put their parameters into a HashMap and
 * flatten it with buildUrlQueryString or buildWearChartHostUrlQueryString. They then finish in
 * addAuthorizedParam, which appends a timestamp, the fixed product fields and an SDX token made
 * with DESUtility. The host fields that are not final are shared static state, so reassigning one
 * redirects every URL built afterwards. Builders that take a widget id call
 * Utility.setAppwidgetUsedCount before they build anything.
 */
package com.drateto.finance.logger.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drateto.finance.logger.object.DeviceTypeInfo;
import com.drateto.finance.logger.object.ORGInfo;
import com.drateto.function.util.DESUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

/**
 * 負責產生各Server提供的Command, 如 新聞資訊(資訊套版), 股票資訊(顯示變數)
 */
public class DratetoAppWidgetTelegram {
    public static final String TAG = "DratetoAppWidgetTelegram";
    public static final boolean DEBUG = false;

    /**
     * These hosts are not final, and every builder reads them at call time, so a new value takes
     * effect on the next URL built.
     */
    public static String chartHost = "http://chart.vendor.example/";
    public static String host = "https://sl.vendor.example/";
    public static String chtHost = "http://query.telecom.example/";
    public static String fetHost = "http://query2.vendor.example/";
    /**
     * Only the buildUrlQueryString overload that takes a state uses these: 0 selects uatHost, 1
     * selects testhost1 and 2 selects testhost2.
     */
    public static final String uatHost = "http://10.99.0.89/";
    public static final String testhost1 = "http://192.168.2.126/";
    public static final String testhost2 = "http://test.vendor.example:8080/";
    /**
     * Base for the push-message title and detail URLs, except the CHT branch of the three-argument
     * title builder, which uses chtHost.
     */
    public static final String personalMessageHost = "http://push.vendor.example:8899/";

    public static final String FUNC_CHART = "stkimg_android_mtk.asp";
    public static final String FUNC_STK_INFO = "SpStks_mtk";
    public static final String FUNC_NEWS = "SpPDANewsExport";
    public static final String FUNC_PERSONAL_MESSAGE = "SpPushCatTitle2";
    /**
     * This ends in "SerialNo=", so appending a serial number fills that parameter while UserID
     * stays empty.
     */
    public static final String FUNC_PERSONAL_MESSAGE_DETAIL = "SpPushCatSno?UserID=&SerialNo=";
    /**
     * A complete URL, so buildPnlogin appends its query directly and never picks a host.
     */
    public static final String FUNC_PNLOGIN = "http://log.vendor.example/stockapi/justlog.asp";

    public static final String FUNC_SUBSCRIPTION_PREFECTURE = "http://10.99.0.89/SpPdaApplyStock";
	/**
	 * Substituted for a null compareWid by the widget chart builders, so their C parameter is
	 * always present.
	 */
	public static final String CHART_TYPE_DAYTICK = "DAYTICK";

    /**
     * Field codes sent by buildStockInfoDefaultString, together with "mid" and "v".
     */
    public static final String NAME = "n";
    public static final String D = "d";
    public static final String CHANGE_PERCENT = "chgp";

    /**
     * Upper bounds for widget chart sizes: a width or height outside 1 to the bound is replaced by
     * the bound itself.
     */
    public static final int CHART_WIDGET_MAX_WIDTH = 480;
    public static final int CHART_WIDGET_MAX_HEIGHT = 300;

    /**
     * Values meant for bgColorIndex, which is sent unchanged as the BC parameter.
     */
    public static final int CHART_BG_COLOR_BLACK = 0;
    public static final int CHART_BG_COLOR_WHITE = 1;

    /**
     * Fixed identity written into every signed URL; AUTH_PRODUCT and AUTH_SN are also part of the
     * data encrypted into SDX.
     */
    public static final String AUTH_PRODUCT = "MTKEASY";
    public static final String AUTH_SN = "com.drateto.easy";
    public static final String AUTH_KEY = "YOUR_AUTH_KEY";
    public static final String AUTH_SMX = "EASY";

    /**
     * Picks the base host for env: "CHT" gives chtHost, "FET" gives fetHost, and null or any other
     * value gives host. The match is case-sensitive, so "cht" gets host.
     */
    public static String getHost(String env) {
        if(env != null){
        	if(env.equals("CHT")){
        		return chtHost;
        	}
        	if(env.equals("FET")){
        		return fetHost;
        	}
        }
        return host;
    }

	/**
	 * Returns the fixed subscription URL unchanged, with no authorization fields appended.
	 */
	public static String buildSubscriptionPrefectureString(Context context, String env){
    	return FUNC_SUBSCRIPTION_PREFECTURE;
    }

    /**
     * Delegates with null fields, so the request carries only the stks parameter.
     */
    public static String buildStockInfoAllString(Context context, String env, String[] stockIds) {
        return buildStockInfoAllString(context, env, stockIds, null);
    }
    
    /**
     * Joins the ids with commas, so {"X1","X2"} gives stks=X1,X2. The fields parameter is added
     * only when the array is non-null and non-empty. The Context overload of buildUrlQueryString
     * treats a null env as the default host.
     */
    public static String buildStockInfoAllString(Context context, String env, String[] stockIds, String[] fields) {
    	Map<String, String> param = new HashMap<String, String>();
		param.put("stks", TextUtils.join(",", stockIds));
		if(fields != null && fields.length > 0) {
			param.put("fields", TextUtils.join(",", fields));
		}
		return buildUrlQueryString(context, env, FUNC_STK_INFO, param);
    }

    /**
     * Same as the four-argument form, but the usage count for wid is recorded before the URL is
     * built.
     */
    public static String buildStockInfoAllString(Context context, String env, String[] stockIds, String[] fields, String wid) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, env, wid, "");
        Map<String, String> param = new HashMap<String, String>();
        param.put("stks", TextUtils.join(",", stockIds));
        if(fields != null && fields.length > 0) {
            param.put("fields", TextUtils.join(",", fields));
        }
        return buildUrlQueryString(context, env, FUNC_STK_INFO, param);
    }
    
    /**
     * This Context-free variant goes through the buildUrlQueryString overload that calls
     * env.equals directly, so env must not be null.
     */
    public static String buildStockInfoAllString(String env, String[] stockIds, String[] fields) {
    	Map<String, String> param = new HashMap<String, String>();
		param.put("stks", TextUtils.join(",", stockIds));
		if(fields != null && fields.length > 0) {
			param.put("fields", TextUtils.join(",", fields));
		}
		return buildUrlQueryString(env, FUNC_STK_INFO, param);
    }
    
    /**
     * Delegates with null fields, so only stks is sent.
     */
    public static String buildStockInfoAllString(String env, String[] stockIds) {
        return buildStockInfoAllString(env, stockIds, null);
    }

    /**
     * Asks for the fixed field list mid, n, d, v and chgp for the given ids.
     */
    public static String buildStockInfoDefaultString(Context context, String env, String[] stockIds) {
        String[] fields = new String[]{"mid", NAME, D, "v", CHANGE_PERCENT};
        return buildStockInfoString(context, env, stockIds, fields);
    }

    /**
     * Unlike buildStockInfoAllString, fields is always joined, so it must be non-null. An empty
     * array sends an empty fields value.
     */
    public static String buildStockInfoString(Context context, String env, String[] stockIds, String[] fields) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("stks", TextUtils.join(",", stockIds));
        param.put("fields", TextUtils.join(",", fields));

        return buildUrlQueryString(context, env, FUNC_STK_INFO, param);
    }

    public static String buildStockInfoString(Context context, String env, String[] stockIds, String[] fields, String wid) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, env, wid, "");
        Map<String, String> param = new HashMap<String, String>();
        param.put("stks", TextUtils.join(",", stockIds));
        param.put("fields", TextUtils.join(",", fields));
        return buildUrlQueryString(context, env, FUNC_STK_INFO, param);
    }

    /**
     * Returns a signed path with no host, such as SpStks_mtk?stks=X1&fields=n,d followed by the
     * authorization fields, so the caller must prepend a base host. Here env only reaches the
     * usage count.
     */
    public static String getSTKCommand(Context context, String env, String[] stockIds, String[] fields, String wid) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, env, wid, "");
        return addAuthorizedParam(context, FUNC_STK_INFO + "?stks=" + TextUtils.join(",", stockIds) + "&fields=" + TextUtils.join(",", fields));
    }

    /**
     * Like getSTKCommand, but the parameters go through a HashMap, so stks and fields may appear
     * in either order. The fields parameter is dropped when empty, and the usage count is recorded
     * with an empty env.
     */
    public static String getGroupCommand(Context context, String[] stockIds, String[] fields, String wid) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, "", wid, "");
        StringBuilder urlBuilder = new StringBuilder();
        Map<String, String> param = new HashMap<String, String>();
        param.put("stks", TextUtils.join(",", stockIds));
        if(fields != null && fields.length > 0) {
            param.put("fields", TextUtils.join(",", fields));
        }
        urlBuilder.append(FUNC_STK_INFO);
        List<String> params = new ArrayList<String>();
        for(Entry<String, String> entry : param.entrySet()) {
            params.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
        }
        urlBuilder.append("?").append(TextUtils.join("&", params));
        return addAuthorizedParam(context, urlBuilder.toString());
    }

    /**
     * Signed title query for push category cat. Userid is "CPNO" followed by serialNum, so serial
     * 77 gives Userid=CPNO77.
     */
    public static String buildPersonalMessageString(Context context, String serialNum, String cat, String env) {
        return addAuthorizedParam(personalMessageHost+ "SpPushCatTitle2?Userid=CPNO"+serialNum+"&Cat="+cat);
    }

    /**
     * Produces the same URL as the four-argument form.
     */
    public static String buildPersonalMessageString(String serialNum, String cat) {
        return addAuthorizedParam(personalMessageHost+ "SpPushCatTitle2?Userid=CPNO"+serialNum+"&Cat="+cat);
    }
    
    /**
     * Userid is "G" plus env plus serialNum, so env "CHT" and serial 77 give Userid=GCHT77 on
     * chtHost. Any other env goes to personalMessageHost, and a null env is written as the text
     * "null".
     */
    public static String buildPersonalMessageString(String env, String serialNum, String cat) {
    	if("CHT".equals(env)){
    		return addAuthorizedParam(chtHost+ "SpPushCatTitle2?Userid=G" + env + serialNum + "&Cat=" + cat);
    	}
        return addAuthorizedParam(personalMessageHost+ "SpPushCatTitle2?Userid=G"+env+serialNum+"&Cat="+cat);
    }

    /**
     * Detail URL with serialNum placed after SerialNo=. It carries no authorization fields.
     */
    public static String buildPersonalMessageDetailString(Context context, String serialNum, String env) {
        return personalMessageHost+ FUNC_PERSONAL_MESSAGE_DETAIL+serialNum;
    }
    
    /**
     * Produces the same unsigned detail URL as the three-argument form.
     */
    public static String buildPersonalMessageDetailString(String serialNum) {
        return  personalMessageHost+ FUNC_PERSONAL_MESSAGE_DETAIL+serialNum;
    }

    /**
     * Always uses the default host and adds no authorization fields. With wid "5" the result is
     * host followed by SpPDANewsExport?cid=5&CateCode=NEW. With a null or empty wid only
     * CateCode=NEW remains, because the list keeps cid ahead of CateCode.
     */
    public static String buildNewsInfoAllString(Context context, String env, String wid) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(host);
        urlBuilder.append(FUNC_NEWS);
        urlBuilder.append("?");
        List<String> params = new ArrayList<String>();
        if(wid != null && wid.length() > 0) {
            params.add(String.format("%s=%s", "cid", wid));
        }
        params.add(String.format("%s=%s", "CateCode", "NEW"));
        urlBuilder.append(TextUtils.join("&", params));

        return urlBuilder.toString();
    }

    /**
     * Returns an unsigned path with no host. The cid argument fills the cid parameter, while wid
     * only reaches the usage count.
     */
    public static String getNewsCommand(Context context, String env, String cid, String wid) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, env, wid, "");
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(FUNC_NEWS);
        urlBuilder.append("?");
        if(cid != null && cid.length() > 0) {
            urlBuilder.append("cid=");
            urlBuilder.append(cid);
            urlBuilder.append("&");
        }
        urlBuilder.append("CateCode=NEW");
        return urlBuilder.toString();
    }

    /**
     * Chart query for FUNC_CHART, sent to chtHost when env is "CHT" and to chartHost otherwise. C
     * is added only for a non-null compareWid. ALPHA is added only for 0 to 255, so an alpha of -1
     * omits it. env must not be null here.
     */
    public static String buildChartString(String env, String fix, String ID, int width, int height, String compareWid, int bgColorIndex, int alpha) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("CT", fix);
        params.put("ID", ID);
        params.put("W", String.valueOf(width));
        params.put("H", String.valueOf(height));
        params.put("BC", String.valueOf(bgColorIndex));
        if(compareWid != null) {
            params.put("C", compareWid);
        }
        if(alpha >= 0 && alpha <= 255) {
            params.put("ALPHA", String.valueOf(alpha));
        }
        return buildWearChartHostUrlQueryString(env, FUNC_CHART, params);
    }
    
    /**
     * Same parameters, but the host comes from buildUrlQueryString, so env "FET" gets fetHost here
     * while the Context-free form sends it to chartHost.
     */
    public static String buildChartString(Context context, String env, String fix, String ID, int width, int height, String compareWid, int bgColorIndex, int alpha) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("CT", fix);
        params.put("ID", ID);
        params.put("W", String.valueOf(width));
        params.put("H", String.valueOf(height));
        params.put("BC", String.valueOf(bgColorIndex));
        if(compareWid != null) {
            params.put("C", compareWid);
        }
        if(alpha >= 0 && alpha <= 255) {
            params.put("ALPHA", String.valueOf(alpha));
        }
        return buildUrlQueryString(context, env, FUNC_CHART, params);
    }

    /**
     * Normalizes the size before building, so a width of 0 or 600 becomes 480 while 200 stays. A
     * null compareWid becomes DAYTICK. The chart type is fixed to "widget", and the usage count is
     * recorded first.
     */
    public static String buildWidgetChartString(Context context, String env, String ID, int width, int height, String compareWid, int bgColorIndex, int alpha, String wid) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, env, wid, "");
        if(width < 1 || width > CHART_WIDGET_MAX_WIDTH) {
            width = CHART_WIDGET_MAX_WIDTH;
        }
        if(height < 1 || height > CHART_WIDGET_MAX_HEIGHT) {
            height = CHART_WIDGET_MAX_HEIGHT;
        }
        if (compareWid == null) {
			compareWid = CHART_TYPE_DAYTICK;
		}
        return buildChartString(context, env, "widget", ID, width, height, compareWid, bgColorIndex, alpha);
    }
    
    /**
     * Context-free form of the same normalization, sent to the chart host through
     * buildChartString.
     */
    public static String buildWidgetChartString(String env, String ID, int width, int height, String compareWid, int bgColorIndex, int alpha) {
        if(width < 1 || width > CHART_WIDGET_MAX_WIDTH) {
            width = CHART_WIDGET_MAX_WIDTH;
        }
        if(height < 1 || height > CHART_WIDGET_MAX_HEIGHT) {
            height = CHART_WIDGET_MAX_HEIGHT;
        }
        if (compareWid == null) {
			compareWid = CHART_TYPE_DAYTICK;
		}
        return buildChartString(env, "widget", ID, width, height, compareWid, bgColorIndex, alpha);
    }

    /**
     * Same normalization, but the caller chooses the chart type fix. The parameter order here is
     * ID then fix, the reverse of buildChartString.
     */
    public static String buildWidgetChartString(String env, String ID, String fix, int width, int height, String compareWid, int bgColorIndex, int alpha) {
        if(width < 1 || width > CHART_WIDGET_MAX_WIDTH) {
            width = CHART_WIDGET_MAX_WIDTH;
        }
        if(height < 1 || height > CHART_WIDGET_MAX_HEIGHT) {
            height = CHART_WIDGET_MAX_HEIGHT;
        }
        if (compareWid == null) {
			compareWid = CHART_TYPE_DAYTICK;
		}
        return buildChartString(env, fix, ID, width, height, compareWid, bgColorIndex, alpha);
    }
    
    /**
     * Context form with a caller-chosen fix. It records the widget use and then applies the same
     * size and compareWid normalization.
     */
    public static String buildWidgetChartString(Context context, String env, String ID, String fix, int width, int height, String compareWid, int bgColorIndex, int alpha, String wid) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, env, wid, "");
        if(width < 1 || width > CHART_WIDGET_MAX_WIDTH) {
            width = CHART_WIDGET_MAX_WIDTH;
        }
        if(height < 1 || height > CHART_WIDGET_MAX_HEIGHT) {
            height = CHART_WIDGET_MAX_HEIGHT;
        }
        if (compareWid == null) {
			compareWid = CHART_TYPE_DAYTICK;
		}
        return buildChartString(context, env, fix, ID, width, height, compareWid, bgColorIndex, alpha);
    }

    /**
     * Builds the same query as buildWidgetChartString, but as a signed path with no host. Its
     * parameters come in the fixed order CT, ID, W, H, BC, C, ALPHA instead of HashMap order.
     */
    public static String getChartDiagramCommand(Context context, String env, String ID, int width, int height, String compareWid, int bgColorIndex, int alpha, String wid) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, env, wid, "");
        if(width < 1 || width > CHART_WIDGET_MAX_WIDTH) {
            width = CHART_WIDGET_MAX_WIDTH;
        }
        if(height < 1 || height > CHART_WIDGET_MAX_HEIGHT) {
            height = CHART_WIDGET_MAX_HEIGHT;
        }
        if (compareWid == null) {
			compareWid = CHART_TYPE_DAYTICK;
		}
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(FUNC_CHART);
        urlBuilder.append("?");
        urlBuilder.append("CT=widget");
        urlBuilder.append("&");
        urlBuilder.append("ID=").append(ID);
        urlBuilder.append("&");
        urlBuilder.append("W=").append(String.valueOf(width));
        urlBuilder.append("&");
        urlBuilder.append("H=").append(String.valueOf(height));
        urlBuilder.append("&");
        urlBuilder.append("BC=").append(String.valueOf(bgColorIndex));
        if(compareWid != null) {
            urlBuilder.append("&C=").append(compareWid);
        }
        if(alpha >= 0 && alpha <= 255) {
            urlBuilder.append("&ALPHA=").append(String.valueOf(alpha));
        }
        return addAuthorizedParam(context, urlBuilder.toString());
    }

    /**
     * A null env picks the default host. When param is null no "?" is added, and
     * addAuthorizedParam then opens the query itself. Values are joined without URL encoding, and
     * HashMap order means the parameter order is not fixed.
     */
    public static String buildUrlQueryString(Context context, String env, String apiName, Map<String, String> param) {

        StringBuilder urlBuilder = new StringBuilder();
        if(env != null){
        	if(env.equals("CHT")){
        		urlBuilder.append(chtHost);
        	}else if(env.equals("FET")){
        		urlBuilder.append(fetHost);
        	}else{
        		urlBuilder.append(host);
        	}
        }else{
        	urlBuilder.append(host);
    	}
        
        urlBuilder.append(apiName);
        if(param != null) {
            List<String> params = new ArrayList<String>();
            for(Entry<String, String> entry : param.entrySet()) {
                params.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            urlBuilder.append("?");
            urlBuilder.append(TextUtils.join("&", params));
        }

        return addAuthorizedParam(context, urlBuilder.toString());
    }

    /**
     * Same assembly as the Context form, but env.equals is called directly, so env must be
     * non-null.
     */
    public static String buildUrlQueryString(String env, String apiName, Map<String, String> param) {

        StringBuilder urlBuilder = new StringBuilder();        
        if(env.equals("CHT")){
        	urlBuilder.append(chtHost);
        }else if(env.equals("FET")){
        	urlBuilder.append(fetHost);
        }else{
        	urlBuilder.append(host);
        }
        urlBuilder.append(apiName);
        if(param != null) {
            List<String> params = new ArrayList<String>();
            for(Entry<String, String> entry : param.entrySet()) {
                params.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            urlBuilder.append("?");
            urlBuilder.append(TextUtils.join("&", params));
        }

        return addAuthorizedParam(urlBuilder.toString());
    }

    /**
     * CHT and FET take precedence over state. Otherwise state 0, 1 and 2 select uatHost, testhost1
     * and testhost2, and any other value, such as 3 or -1, selects host.
     */
    public static String buildUrlQueryString(String env, String apiName, Map<String, String> param, int state) {

        StringBuilder urlBuilder = new StringBuilder();        
        if(env.equals("CHT")){
        	urlBuilder.append(chtHost);
        }else if(env.equals("FET")){
        	urlBuilder.append(fetHost);
        }else if (state == 0) {
        	urlBuilder.append(uatHost);
        }else if(state==1){
        	urlBuilder.append(testhost1);
        }else if(state == 2){
        	urlBuilder.append(testhost2);
        }else{
        	urlBuilder.append(host);
        }
        
        urlBuilder.append(apiName);
        if(param != null) {
            List<String> params = new ArrayList<String>();
            for(Entry<String, String> entry : param.entrySet()) {
                params.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            urlBuilder.append("?");
            urlBuilder.append(TextUtils.join("&", params));
        }

        return addAuthorizedParam(urlBuilder.toString());
    }

    /**
     * Only "CHT" is special here; every other env, FET included, goes to chartHost, and a null env
     * throws.
     */
    public static String buildWearChartHostUrlQueryString(String env, String apiName, Map<String, String> param) {

    	StringBuilder urlBuilder = new StringBuilder();
    	if(env.equals("CHT")){
        	urlBuilder.append(chtHost);
        }else{
        	urlBuilder.append(chartHost);
        }
        
        urlBuilder.append(apiName);
        if(param != null) {
            List<String> params = new ArrayList<String>();
            for(Entry<String, String> entry : param.entrySet()) {
                params.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            urlBuilder.append("?");
            urlBuilder.append(TextUtils.join("&", params));
        }

        return addAuthorizedParam(urlBuilder.toString());
    }


    /**
     * Signs the URL with no Context by delegating with null.
     */
    public static String addAuthorizedParam(String url) {
        return addAuthorizedParam(null, url);
    }

    /**
     * Stamps the URL with the current Asia/Taipei time in yyyyMMddHHmmss form, so both the
     * timestamp and SDX differ from one second to the next. If any exception is thrown, the URL is
     * returned unchanged with no authorization fields.
     */
    public static String addAuthorizedParam(Context context, String url) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            TimeZone tz = TimeZone.getTimeZone("Asia/Taipei");
            sdf.setTimeZone(tz);
            Date now = new Date();
            String timestamp = sdf.format(now);

            // DES key: the HHmm part of the timestamp plus a fixed suffix
            String timeICODE = timestamp.substring(10, 14);
            String screteKey = "XXXX";

            // Characters 10 to 13 of the 14-character stamp are the minutes and seconds, so at
            // 09:30:12 timeICODE is "3012". That value, followed by the fixed suffix, is the key
            // passed to encryptDES.
            String icodeBuffer = timeICODE + screteKey;
            // The encrypted data is the full timestamp followed by AUTH_PRODUCT and AUTH_SN.
            String keyBuffer = timestamp + AUTH_PRODUCT + AUTH_SN;

            String encryptData = DESUtility.encryptDES(keyBuffer, icodeBuffer, true);
            String sdx = encryptData;

            StringBuffer urlSb = new StringBuffer(url);
            // Starts the added fields with "?" when the URL has no query yet and with "&"
            // otherwise, so this works for bare paths and for built queries alike.
            if(url.indexOf("?") < 0) {
                urlSb.append("?");
            } else {
                urlSb.append("&");
            }
            // The fields follow in a fixed order; only the last one, charset=utf8, has no trailing
            // "&".
            urlSb.append("old=").append(1)
                    .append("&");

            urlSb.append("timestamp=").append(timestamp)
                    .append("&");

            urlSb.append("product=").append(AUTH_PRODUCT)
                    .append("&");

            urlSb.append("SN=").append(AUTH_SN)
                    .append("&");

            urlSb.append("SDX=").append(sdx)
                    .append("&");

            urlSb.append("SMX=").append(AUTH_SMX)
                    .append("&");

            urlSb.append("KEY=").append(AUTH_KEY)
                    .append("&");

            urlSb.append("charset=").append("utf8");

            return urlSb.toString();
        }catch (Exception e){
            return url;
        }

    }
    
 	/**
 	 * Log URL with 18 values in a fixed order, appended without encoding, so a null argument is
 	 * written as "null". The mapping is positional: systemMode goes to dtype, model to sno and
 	 * lang to appid.
 	 */
 	public static String buildPnlogin(String org, String UID, String systemMode, String os, String hid, String appVer, String cpno, 
 			String lastIP, String mdvpn, String model, String lang, String pushsno, String toll_op, 
 			String toll_uid, String toll_issub, String start_t,
 			String login_t, String wttype) {
 		StringBuilder builder = new StringBuilder();

 		builder.append(FUNC_PNLOGIN).append("?");
 		builder.append("org=").append(org).append("&");
 		builder.append("pid=").append(UID).append("&");
 		builder.append("dtype=").append(systemMode).append("&");
 		builder.append("os=").append(os).append("&");
 		builder.append("hid=").append(hid).append("&");
 		builder.append("ver=").append(appVer).append("&");
 		builder.append("cpno=").append(cpno).append("&");
 		builder.append("cip=").append(lastIP).append("&");
 		builder.append("mdvpn=").append(mdvpn).append("&");
 		builder.append("sno=").append(model).append("&");
 		builder.append("appid=").append(lang).append("&");
            		 builder.append("pushsno=").append(pushsno).append("&");
            		 
            		 builder.append("toll_op=").append(toll_op).append("&");
            		 builder.append("toll_uid=").append(toll_uid).append("&");
            		 builder.append("toll_issub=").append(toll_issub).append("&");
            		 builder.append("start_t=").append(start_t).append("&");
            		 builder.append("login_t=").append(login_t).append("&");
            		 builder.append("wttype=").append(wttype);
 		return builder.toString();
 	}
 	
    /**
     * URL-encodes Build.MODEL and the SDK level as UTF-8 and passes them in the systemMode and os
     * slots, so dtype carries the model and sno is empty. pushsno and toll_issub are sent empty, a
     * null cpno or wttype becomes "", and an encoding failure leaves that value empty.
     */
    public static String buildPnlogin(String org, String UID, String hid, String appVer, String cpno, 
    		String lastIP, String mdvpn, String lang, String toll_op, String toll_uid, String start_t,
    		String login_t, String wttype) {
    	String model = "";
    	try {
    		model = URLEncoder.encode(Build.MODEL, "utf-8");
    	} catch (UnsupportedEncodingException e) {
    		// leave the model empty
    	}
    	String os = "";
    	try {
    		os = URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT).replaceAll(";", "@"), "utf-8");
    	} catch (Exception e) {
    		// leave the os version empty
    	}
    	return buildPnlogin(org, UID, model, os, hid, appVer, cpno == null ? "" : cpno, lastIP, mdvpn, "", lang, "",
    			toll_op, toll_uid, "", start_t, login_t, wttype == null ? "" : wttype);
 	}
}
