/*
 * Routes link clicks from an account web view to app actions instead of ordinary page loads. In
 * shouldOverrideUrlLoading, scan and EDDA links become telegrams sent through the view's
 * TpCommandAction. Common patterns open intents or forward to stock screens, and "@", "$" and
 * "tel:" links go to command actions. Telegram replies come back in anonymous callbacks and are
 * posted as Messages to webViewClientHandler. That handler then loads returned HTML with a CSS
 * file, opens a URL, or shows a toast or dialog on its own thread.
 */
package com.drateto.securities.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.model.TpCommandAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.PhoneUtility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.widget.DratetoDialog;

public class DratetoWebViewClient extends WebViewClient implements IWebViewClientTelegram{

	/**
	 * Message codes for webViewClientHandler. The telegram callbacks choose one from the reply's
	 * CODE, URL, MSG and MSGACT fields.
	 */
	private static final int LOADHTML = 1;
	private static final int SHOW_URL = 2;
	private static final int SHOW_DIALOG = 3;
	private static final int SHOW_MESSAGE = 4;
	private static final int ALERT_DIALOG_MSG = 5;

	private DratetoWebView webView;
	private Context context;
	private String mBaseFilePath;
	/**
	 * Built with no Looper argument, so it runs messages on the looper of the thread that
	 * constructs this client. Telegram callbacks post here instead of touching views directly.
	 */
	private Handler webViewClientHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADHTML:
				AccountsObject tp = (AccountsObject) msg.obj;
				// An empty HTML reply forwards to the home page rather than loading a blank page.
				if(TextUtils.isEmpty(tp.getHTML())){
					webView.onForward(ForwardId.homePage, null);
				}else{
					String css;
					if(TextUtils.isEmpty(tp.getCSS())){
						css = "ACCOUNTS.css";
					}else{
						css = tp.getCSS();
					}
					String html = tp.getHTML();
					loadHtml(webView, html, css);
				}
				break;
			case SHOW_URL:{
				AccountsObject to = (AccountsObject) msg.obj;
				String URLMode = to.getURLMODE();
				//URLMode   0/1: 系統瀏覽器 (1 另關閉APP), 2/3: 本視窗
				if(URLMode.equals("0") || URLMode.equals("1")){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(to.getURL()));
					context.startActivity(intent);
					if(URLMode.equals("1")){
						if(webView.getTpCommandAction() != null){
							webView.getTpCommandAction().onExitApp();
						}
					}
				}else if(URLMode.equals("2") || URLMode.equals("3")){
					// URLMode values other than 0 to 3 do nothing.
					if(webView != null){
						webView.loadUrl(to.getURL());
					}
				}
			}
				break;
			case SHOW_DIALOG:
				String result = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("通知");
				builder.setMessage(result);
				builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				break;
			case SHOW_MESSAGE:
				result = (String) msg.obj;
				// An empty message shows no toast.
				if(!TextUtils.isEmpty(result)){
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
				}
				break;
			case ALERT_DIALOG_MSG:
				final AlertMsgObj alertMsg = (AlertMsgObj) msg.obj;

				if(alertMsg != null){
					AlertDialog(alertMsg);
				}
				break;
			}
		}
	};

	private void AlertDialog(final AlertMsgObj alertMsg) {
		DratetoDialog.Builder builder = new DratetoDialog.Builder(context);
		builder.setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"));
		builder.setMessage(Html.fromHtml(alertMsg.msg));
		builder.setNegativeButton(ACCInfo.getInstance().getMessage("OK"), new  DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (alertMsg.command.startsWith("$"))
				{
					if (alertMsg.command.startsWith("$URL"))
					{
						String msgcommand = alertMsg.command;
						msgcommand = msgcommand.substring(msgcommand
								.indexOf("(") + 1, msgcommand
								.lastIndexOf(")"));
						String[] pieceUrlString = msgcommand
								.split(",");

						showUrl(webView,
								pieceUrlString, webView.getTpCommandAction());
					}else
					{
						if(webView.getTpCommandAction() != null){
							webView.getTpCommandAction().do$Action(alertMsg.command);
						}
					}
				} else
				{
					if (webView.getTpCommandAction() != null)
					{
						TpCommandAction action = webView.getTpCommandAction();
						AccountWebView.AccountWebViewCallback.TPCommandParameter param = new AccountWebView.AccountWebViewCallback.TPCommandParameter(
								alertMsg.command, "", ACCInfo.getInstance().getTPProdID());
						param.key = alertMsg.commandKey;
						action.sendTelegramCommand(param);
					}
				}
			}
		});
		builder.show();
	}

	public DratetoWebViewClient(DratetoWebView web){
		context = web.getContext();
		this.webView = web;
		mBaseFilePath = context.getFilesDir().getPath() + "/";
	}

	/**
	 * The checks run in a fixed order: scan, EDDA, common patterns, then prefixes. A URL matching
	 * an earlier check is consumed before later ones see it.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("forward == "+url);
		TpCommandAction action = webView.getTpCommandAction();

		if(doScanCommand(view, url))
			return true;

		if(doEDDACommand(view,url))
			return true;

		if(commonUrlAction(webView, url, action))
			return true;


		int baseIndex = url.indexOf(mBaseFilePath);
		String forward = baseIndex < 0 ? url : url.substring(baseIndex + mBaseFilePath.length());
		if(forward.startsWith("@")){
			// The command is re-cut from the first "@" in the full URL rather than from forward.
			forward = url.substring(url.indexOf("@"));
			if(action != null){
				action.doTpCommandAction(forward);
			}
			return true;
		}else if(forward.startsWith("$")){
			forward = url.substring(url.indexOf("$"));
			if(action != null){
				action.do$Action(forward);
			}
			return true;
		}else if(forward.startsWith("tel:")){
			String phone = forward.substring(4);
			if(action != null ){
				action.dialPhone(phone);
			}
			return true;
		}
		// Anything unmatched falls back to the default WebViewClient handling.
		return super.shouldOverrideUrlLoading(view, url);
	}

	private static void onForward(ForwardId id, Object data, TpCommandAction action){
		if(action != null ){
			action.onForward(id,data);
		}
	}

	/**
	 * hasEDDA returns -1 when the URL is not an EDDA link. A matching URL is reported as handled
	 * even when there is no action to send it.
	 */
	private boolean doEDDACommand(WebView view, String url)
	{
		TPParameters parameters = TPParameters.getInstance();
		TpCommandAction action = webView.getTpCommandAction();

		if(parameters.hasEDDA(url) > -1)
		{
			if(action != null ){
				// On success with CODE "0", an empty URL loads the returned HTML and otherwise the
				// URL is shown. Other codes show "失敗:(code)" when MSG is empty, an alert with a
				// command when MSGACT is set, or else MSG alone. An MSGACT starting with "@" is
				// replaced by its Link_Func entry, and the original key is kept.
				action.onSendEddaTelegram(url, new IWebViewClientTelegram() {

					public void callback(TPTelegramData tpTelegramData) {
						if(tpTelegramData.isSuccess()){
							AccountsObject tp = (AccountsObject) tpTelegramData.tp;
							if(tp.getCODE().equals("0")){
								if(TextUtils.isEmpty(tp.getURL())){
									webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(LOADHTML, tp));
								}else{
									webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(SHOW_URL, tp));
								}
							}else{
								if(TextUtils.isEmpty(tp.getMSG())){
									webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(SHOW_DIALOG, "失敗:"+("("+tp.getCODE()+")")));
								}else{
										if(!TextUtils.isEmpty(tp.getMSGACT()))
										{
											String command = null;
											String msgact = tp.getMSGACT();
											if(msgact.startsWith("@")){
												command = tp.getMSGACT();
												msgact = tp.getLink_Func().get(command);
											}
											AlertMsgObj msgObj = new AlertMsgObj(tp.getMSG(), msgact);
											if(!TextUtils.isEmpty(command)){
												msgObj.commandKey = command;
											}
											msgObj.msgAct = tp.getMSGACT();

											webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(ALERT_DIALOG_MSG, msgObj));
										}else{
											webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(SHOW_DIALOG, tp.getMSG()));
										}
								}
							}
						}else{
							// A transport-level failure shows the telegram's own message.
							webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(SHOW_DIALOG, tpTelegramData.message));
						}
					}
				});
			}

			return true;
		}

		return false;
	}

	/**
	 * Same flow as doEDDACommand, but matched by hasScan and sent with onSendScanTelegram.
	 */
	private boolean doScanCommand(WebView view,String url){
		TPParameters tpParameters = TPParameters.getInstance();
		TpCommandAction action = webView.getTpCommandAction();

		if(tpParameters.hasScan(url) > -1){
			if(action != null ){
				action.onSendScanTelegram(url, new IWebViewClientTelegram() {

					public void callback(TPTelegramData tpTelegramData) {
						if(tpTelegramData.isSuccess()){
							AccountsObject tp = (AccountsObject) tpTelegramData.tp;
							if(tp.getCODE().equals("0")){
								if(TextUtils.isEmpty(tp.getURL())){
									webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(LOADHTML, tp));
								}else{
									webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(SHOW_URL, tp));
								}
							}else{
								if(TextUtils.isEmpty(tp.getMSG())){
									webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(SHOW_DIALOG, "失敗:"+("("+tp.getCODE()+")")));
								}else{
										if(!TextUtils.isEmpty(tp.getMSGACT()))
										{
											String command = null;
											String msgact = tp.getMSGACT();
											if(msgact.startsWith("@")){
												command = tp.getMSGACT();
												msgact = tp.getLink_Func().get(command);
											}
											AlertMsgObj msgObj = new AlertMsgObj(tp.getMSG(), msgact);
											if(!TextUtils.isEmpty(command)){
												msgObj.commandKey = command;
											}
											msgObj.msgAct = tp.getMSGACT();

											webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(ALERT_DIALOG_MSG, msgObj));
										}else{
											webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(SHOW_DIALOG, tp.getMSG()));
										}
								}
							}
						}else{
							webViewClientHandler.sendMessage(webViewClientHandler.obtainMessage(SHOW_DIALOG, tpTelegramData.message));
						}
					}
				});
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Puts the CSS file text between "<html>" and the HTML and appends only closing tags, so any
	 * body opening must come from those two strings. Invalidation is posted so the view redraws
	 * after the load is queued.
	 */
	private static void loadHtml(final WebView webView, String html, String styleFileName){
		StringBuffer load = new StringBuffer()
								.append("<html>")
								.append(ReadCSS(webView.getContext(), styleFileName))
								.append(html)
								.append("</body>")
								.append("</html>");
		String mBaseFilePath = webView.getContext().getFilesDir().getPath() + "/";
		webView.loadDataWithBaseURL("file://"+ mBaseFilePath,
				load.toString(), "text/html", "utf-8", null);
		webView.post(new Runnable() {

			public void run() {
				webView.invalidate();
			}
		});
	}

	/**
	 * Required by IWebViewClientTelegram. This client's own callback does nothing; replies are
	 * handled by the anonymous callbacks.
	 */
	public void callback(TPTelegramData tpTelegramData) {
	
	}
	
	public static void dial(Activity activity, String phone)
	{
		PhoneUtility.dialPhone(activity, phone);
	}
	
	/**
	 * An empty name falls back to ACCOUNTS.css. The file bytes are decoded with the platform
	 * default charset.
	 */
	private static String ReadCSS(Context context, String fileName)
	{
		if(TextUtils.isEmpty(fileName))
			fileName = "ACCOUNTS.css";

		return new String(IOUtility.loadFile(context, fileName));
	}
	
	/**
	 * Returns true when the URL was consumed. Market links, URLs containing ".apk" or ".pdf", and
	 * URLs containing any entry of the comma-separated custom download list, such as "zip,doc",
	 * open an external intent. The "$SO", "STOCK(" and "$URL" checks run after these whether or
	 * not a download list is set.
	 */
	public static boolean commonUrlAction(DratetoWebView web, String url, TpCommandAction action)
	{
		String downloadFile = web.getCustomDownloadFileType();
		Context context = web.getContext();
		
		if(url.startsWith("market://"))
		{
			openIntent(context, url);
			return true;
		} else 
			if(url.contains(".apk") || url.contains(".pdf"))
			{
				openIntent(context, url);
				return true;
			} else if(!TextUtils.isEmpty(downloadFile))
				{
					String[] fileArray = downloadFile.split(",");
					for(String type : fileArray)
					{
						if(url.contains(type))
						{
							openIntent(context, url);
							return true;
						}
					}
				}
				if(url.contains("$SO"))
					{
						// "$SO(A,B)" yields ["A","B"] for the stock order screen.
						String param = url.substring(url
								.indexOf("(") + 1,
								url.lastIndexOf(")"));
						String[] params = param.split(",");
						onForward(ForwardId.StockOrder, params, action);
						return true;
					} else if(url.contains("STOCK("))
						{
							// "STOCK(2330)" gives "2330". An empty code is still consumed but
							// forwards nothing.
							String param = url.substring(url
									.lastIndexOf("(") + 1).replace(")",
											"");

							if (!TextUtils.isEmpty(param))
							{
								onForward(ForwardId.StockQuotation, param,action);
							}

							return true;

						} else if(url.contains("$URL"))
							{
								String msgcommand = url;
								msgcommand = msgcommand
										.substring(msgcommand.indexOf("(") + 1,
												msgcommand.lastIndexOf(")"));
								String[] pieceUrlString = msgcommand
										.split(",");

								showUrl(web, pieceUrlString, action);	
								
								return true;
							}
	
		return false;
	}
	
	public static void openIntent(Context context, String url){
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//开启目标应用的任务用于存放开启的Activity
		context.startActivity(intent);
	}
	
	public static void showUrl(DratetoWebView web, String[] params, TpCommandAction action)
	{
		boolean isCloseWeb = params[0].equals("N")?false:true;
		Context context = web.getContext();
		int urlMode = Integer.parseInt(TPUtil.trim(params[1]));
		String opentpye = params[2];
		String openaddress = params[3];

		switch (urlMode)
		{
			case 0:
			case 1:// 系統瀏覽器
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(openaddress));
						context.startActivity(intent);
						if (urlMode == 1)
						{
							if (action != null)
								action.onExitApp();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
			case 2:
			case 3:
				{
					try
					{
						if (isCloseWeb)
						{
							if (action != null)
								action.showNewWebPage(params);
						} else
						{
							web.loadUrl(openaddress);
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
		}
	}
}
