/*
 * Holds the Maria service settings as mutable static fields and builds request URLs from them, so
 * changing Server or Platform affects every URL built later.
 */
package com.drateto.loginflow;

public class Maria {
	
	public static String Platform = "ANDROID";
	public static String Device = "PHONE";
	public static String Server = "http://203.0.113.10:8082";
	public static String Params[] = { "Main", "POW00EST",
		"OTC00EST" ,"soundmap"};
	public static String Files[] = { "ALERT" , "BASIC" , "LST" , "MENU"};
	
	public static String API_GetFileAndParams = "/GetFileAndParams";
	public static String API_GetUserId = "/GetUserId";
	public static String API_GetWav = "/GetWav";
	public static String API_GetMaria = "/GetMaria";
	
	/**
	 * fileName is not URL-encoded, and ".wav" is appended, so "alert" gives the GetWav path with
	 * "?file_name=alert.wav".
	 */
	public static String getAPI_GetWav( String fileName ){
		return Server + API_GetWav + "?file_name=" + fileName + ".wav";
	}

    /**
     * Returns the builder still open after the hid value, so callers can append further
     * "&name=value" parameters.
     */
    public static StringBuilder getAPIWithBasicParams(String apiName,
            FlowSettings settings) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(Maria.Server + apiName + "?");
        urlBuilder.append("pid=").append(
                FlowAssist.getURLEncode(settings.prodID));
        urlBuilder.append("&name=").append(
                FlowAssist.getURLEncode(settings.packageName));
        urlBuilder.append("&ver=").append(
                FlowAssist.getURLEncode(settings.versionName));
        urlBuilder.append("&platform=").append(Maria.Platform);
        urlBuilder.append("&device=").append(Maria.Device);
        urlBuilder.append("&hid=")
                .append(FlowAssist.getURLEncode(settings.IMEI));

        return urlBuilder;
    }
}
