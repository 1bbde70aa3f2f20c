/*
 * Sends a device-recognition request and keeps the outcome for later lookup. CHTRecognize builds
 * form fields (service id, app id, OS, device), reads the subscriber id from TelephonyManager,
 * DES-encrypts it with a key from resources and hex-encodes it, then hands everything to httpPost.
 * The response body is read by parseResult, which picks out the result, subNo and message tags
 * into a ChtLiteApiObject. That object lives in the apiObject field, so getRecognizeResult is
 * meaningful only after a request method has run. httpGet sends the same kind of pairs as a query
 * string instead of a form body.
 */
package com.drateto.loginflow.chtlite.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.drateto.loginflow.FlowAssist;
import com.drateto.loginflow.R;
import com.drateto.loginflow.chtlite.object.ChtLiteApiObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Recognize
{
	private static final String URL = "https://hamifans.emome.net/HamiPass/AuthCS";
	private ChtLiteApiObject apiObject;

	/**
	 * Encrypts the UTF-8 bytes of value under a DES key built from the UTF-8 bytes of key. Mode
	 * and padding are whatever the provider uses for the plain "DES" transformation. The
	 * ciphertext is returned as lowercase hex, two characters per byte, so an 8-byte block becomes
	 * 16 characters.
	 */
	public static String encryptDES(String value, String key, boolean isUrlEncode) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{

		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF8"), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] ciphertext = cipher.doFinal(value.getBytes("UTF8"));
		String tmpString = Recognize.toHexString(ciphertext);

		if (isUrlEncode)
			tmpString = URLEncoder.encode(tmpString, "UTF-8");

		return tmpString;
	}

	/**
	 * Joins the pairs as name=value, with "?" before the first pair and "&" between the others, so
	 * [a=1, b=2] gives URL?a=1&b=2. Values are appended as given, with no encoding. An empty list
	 * returns false and leaves apiObject untouched.
	 */
	private boolean httpGet(List<NameValuePair> nvps)
	{
		if (nvps.size() > 0)
		{
			// A fresh object is created before the request so that the status and catch branches
			// below always have something to mark as failed.
			apiObject = new ChtLiteApiObject();
			StringBuffer getUrl = new StringBuffer(URL);
			for (int i = 0; i < nvps.size(); i++)
			{
				if (i == 0)
				{
					getUrl.append("?");
				}
				getUrl.append(nvps.get(i).getName());
				getUrl.append("=");
				getUrl.append(nvps.get(i).getValue());

				if (i != nvps.size() - 1)
				{
					getUrl.append("&");
				}
			}

			HttpGet getRequest = new HttpGet(getUrl.toString());
			FlowAssist.Logger.debug("LITE httpGetUrl: " + getUrl.toString());
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(getRequest);
				FlowAssist.Logger.debug("LITE httpGet getStatusCode : " + response.getStatusLine().getStatusCode());
				// A non-200 reply stores the reason phrase and code, for example "Not Found :
				// 404", and returns before the body is read.
				if (response.getStatusLine().getStatusCode() != 200)
				{
					apiObject.setSuccess(false);
					String errMsg = response.getStatusLine().getReasonPhrase() + " : "
							+ response.getStatusLine().getStatusCode();
					apiObject.setMessage(errMsg);
					return false;
				}
				String result = null;
				result = EntityUtils.toString(response.getEntity());

				FlowAssist.Logger.debug("LITE result : " + result);
				if (result != null)
				{
					// Replaces apiObject with the parsed reply, so the boolean returned below
					// comes from the reply's result tag.
					apiObject = parseResult(result);
				}

			}
			catch (Exception e)
			{
				apiObject.setSuccess(false);
				e.printStackTrace();
			}
			return apiObject.isSuccess();
		}
		else
			return false;
	}

	/**
	 * Returns true whenever the server answers 200, even if the parsed result tag says otherwise.
	 * Callers must read getRecognizeResult to learn the real outcome. The IMSI header is added
	 * only for a non-empty value.
	 */
	private boolean httpPost(List<NameValuePair> nvps, String imsi)
	{
		String result = null;
		FlowAssist.Logger.debug("LITE httpPost : URL" + URL);
		HttpPost postRequest = new HttpPost(URL);
		apiObject = new ChtLiteApiObject();
		try
		{
			if (imsi != null && imsi.length() > 0)
				postRequest.addHeader("IMSI", imsi);
			
			postRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.

			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(postRequest);

			FlowAssist.Logger.debug("LITE httpPost : " + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200)
			{
				result = EntityUtils.toString(response.getEntity());
				apiObject = parseResult(result);
			}
			else
			{
				apiObject.setSuccess(false);
				apiObject.setMessage(response.getStatusLine().getReasonPhrase() + " : "
						+ response.getStatusLine().getStatusCode());
				return false;
			}
		}
		catch (Exception e)
		{
			apiObject.setSuccess(false);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Each value is the text between the first opening tag and the first closing tag. The offsets
	 * 8, 7 and 9 are the lengths of "<result>", "<subNo>" and "<message>", so
	 * "<result>success</result>" yields "success". The result tag is handled before subNo, so a
	 * subNo ending in "*" still overrides success through setsubNo. If an opening tag has no
	 * matching closing tag, indexOf gives -1 and substring throws, which the callers' catch blocks
	 * turn into failure.
	 */
	private ChtLiteApiObject parseChtLiteApiObject(String xml)
	{
		ChtLiteApiObject ob = new ChtLiteApiObject();
		String tmp = null;
		if (xml.contains("<result>"))
		{
			tmp = xml.substring(xml.indexOf("<result>") + 8, xml.indexOf("</result>"));
			// The match is exact and case-sensitive, with no trimming.
			ob.setSuccess(tmp.equals("success") ? true : false);
		}
		if (xml.contains("<subNo>"))
		{
			tmp = xml.substring(xml.indexOf("<subNo>") + 7, xml.indexOf("</subNo>"));
			ob.setsubNo(tmp);
		}
		if (xml.contains("<message>"))
		{
			tmp = xml.substring(xml.indexOf("<message>") + 9, xml.indexOf("</message>"));
			ob.setMessage(tmp);
		}
		return ob;
	}

	/**
	 * SAX handler that fills a ChtLiteApiObject from the same three tags. startDocument creates
	 * the item, and each endElement copies the most recent character text into it. Tags are
	 * matched on localName.
	 */
	private class ResultParser extends DefaultHandler
	{

		private static final String TAG_RESULT = "result";
		private static final String TAG_SUBNO = "subNo";
		private static final String TAG_MESSAGE = "message";

		private ChtLiteApiObject resultItem;
		private String content;

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			super.characters(ch, start, length);
			// Holds only the text from the most recent characters call, which endElement then
			// reads.
			content = new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			super.endElement(uri, localName, qName);

			if (localName.equals(TAG_RESULT))
			{
				if (content.equals("success"))
					resultItem.setSuccess(true);
				else
					resultItem.setSuccess(false);
			}
			else if (localName.equals(TAG_SUBNO))
			{
				resultItem.setsubNo(content);
			}
			else if (localName.equals(TAG_MESSAGE))
			{
				resultItem.setMessage(content);
			}
		}

		public ChtLiteApiObject getResult()
		{
			return this.resultItem;
		}

		@Override
		public void startDocument() throws SAXException
		{
			super.startDocument();
			resultItem = new ChtLiteApiObject();
		}
	}
	
	private ChtLiteApiObject parseResult(String xml){
		ChtLiteApiObject ob = new ChtLiteApiObject();
		ob = parseChtLiteApiObject(xml);
		return ob;
	}
	
	/**
	 * Masking with 0xFF treats each byte as unsigned, and single digits get a leading zero. For
	 * example, byte -1 becomes "ff" and byte 10 becomes "0a".
	 */
	public static String toHexString(byte[] ba)
	{

		StringBuilder str = new StringBuilder();

		for (int i = 0; i < ba.length; i++)
		{

			String inputStr = Integer.toHexString(ba[i] & 0xFF);
			if (inputStr.length() == 1)
				str.append('0');

			str.append(inputStr);

		}

		return str.toString();
	}

	/**
	 * If reading or encrypting the subscriber id throws, the IMSI field is left out and des_imsi
	 * stays empty, so httpPost also skips the header. The request is still sent. The return value
	 * is httpPost's, meaning true on any 200 reply.
	 */
	public boolean CHTRecognize(String os, String device, Context ctx)
	{
		boolean re = false;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("serviceId", "Z014"));
		nameValuePairs.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		nameValuePairs.add(new BasicNameValuePair("os", os));
		nameValuePairs.add(new BasicNameValuePair("device", device));
		String des_imsi = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			des_imsi = encryptDES(imsi, ctx.getResources().getString(R.string.chtRecognizeDesKey),
					false);
			// The same encrypted value is also passed to httpPost below as the IMSI header.
			nameValuePairs.add(new BasicNameValuePair("IMSI", des_imsi));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		re = httpPost(nameValuePairs,des_imsi);
		return re;
	}
	
	/**
	 * Returns null until a request method has run; after that it returns the object for the last
	 * request.
	 */
	public ChtLiteApiObject getRecognizeResult(){
		return apiObject;
	}
}
