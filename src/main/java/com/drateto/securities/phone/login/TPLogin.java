/*
 * Runs a securities login as a step machine on the main looper. A Handler receives step codes for
 * server lookup, an optional notice dialog, storing proxy and server addresses, connecting,
 * sending the login telegram, changing the password and the system-login result, and most steps
 * post the next one. UI effects go out through the helper's doTPLoginUI. Before the lookup,
 * loadSystemSettingInfo loads per-product text files into the helper and into the ACCInfo,
 * Properties, TPParameters and TickInfoUtil singletons, then setupSecuritiesInfo copies the
 * finance items into them. The current step is a static field, so every instance of the class
 * shares it, and notification() re-enters the machine from the login dialog or other callers.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.R;
import com.drateto.securities.model.TPLoginWrapper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.RegularEx;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.WebSiteUriList;
import com.drateto.securities.tpparser.MapAddressXMLParser;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.vote.util.HttpUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 登入功能控管
 * 
 */
public class TPLogin implements ITPNotification, TPLoginWrapper {
	/**
	 * Step codes used as flowHandler's msg.what. The handler first copies each one into status and
	 * then picks a branch by it. The values are not in flow order: DELAY (6) runs after
	 * SERVER_MESSAGE (2) and before TP_CONN (1), so compare against the names and never rely on
	 * numeric order.
	 */
	public static final int GET_SERVER = 0;
	public static final int TP_CONN = 1;
	public static final int SERVER_MESSAGE = 2;
	public static final int TP_DIALOG = 3;
	public static final int TP_LOGIN = 4;
	public static final int TP_NEWPASSWORD = 5;
	public static final int RE_TP_DIALOG = 8;
	public static final int SECURITIES_INTO_SYSTEM = 12;
	public static final int MULTI_SERURITIES_MANUAL_MODE = 10;
	public static final int DELAY = 6;
	public static final int TP_SETTING = 9;
	public static final int TP_RE_CONN = 13;

	/**
	 * Codes that onNotify puts in Message.what for itlHelper.doTPLoginUI. TP_NOTIFY_CHANGE_FLOW
	 * carries another TP_NOTIFY code in obj, such as TP_NOTIFY_INTO_PROGRAM or
	 * TP_NOTIFY_STOP_PROGRESS. DIALOG_MESSAGE and DIALOG_EXIT carry the text to display, and
	 * SHOW_PROGRESS carries the progress message.
	 */
	public final static int TP_NOTIFY_CHANGE_FLOW = 0;
	public final static int TP_NOTIFY_DIALOG_MESSAGE = 1;
	public final static int TP_NOTIFY_CHANGE_VIEW = 2;
	public final static int TP_NOTIFY_DIALOG_EXIT = 3;
	public final static int TP_NOTIFY_SHOW_PROGRESS = 4;
	public final static int TP_NOTIFY_STOP_PROGRESS = 5;
	public final static int TP_NOTIFY_INTO_PROGRAM = 6;

	/**
	 * Record separator for every text file parsed in this class. Lines that end in a bare "\n" are
	 * not split by it, so a file saved with Unix line endings is read as a single line.
	 */
	public final static String NEW_LINE = "\r\n";

	/**
	 * Codes that arrive through ITPNotification and IGetServerListener. notification() handles
	 * MAIN_LOGIN, VIP_MAIN_LOGIN, TRY_LOGIN and NEWPASSWORD. The GetTPServer listener handles
	 * GET_TP_SERVER_IP, ERROR_EXIT, ADD_HTTPS_IP and MULTI_SERURITIES_MANUAL_MODE. When onNotify
	 * sends NOTIFICATION_NEWPASSWORD to doTPLoginUI, the UI sees the value 2, the same number as
	 * TP_NOTIFY_CHANGE_VIEW.
	 */
	public final static int NOTIFICATION_MAIN_LOGIN = 0;
	public final static int VIP_NOTIFICATION_MAIN_LOGIN = 9;
	public final static int NOTIFICATION_TRY_LOGIN = 1;
	public final static int NOTIFICATION_NEWPASSWORD = 2;
	public final static int NOTIFICATION_RE_TP_DIALOG = 3;
	public final static int NOTIFICATION_TP_LOGIN = 4;
	public static final int NOTIFICATION_GET_TP_SERVER_IP = 5;
	public static final int NOTIFICATION_ERROR_EXIT = 6;
	public final static int NOTIFICATION_ADD_HTTPS_IP = 7;
	public final static int NOTIFICATION_MULTI_SERURITIES_MANUAL_MODE = 8;
	/**
	 * Last step code the handler received. It is static, so getTPLoginStatus can report it without
	 * an instance. notification() reads it to choose between going through DELAY and logging in
	 * directly. It changes only when a message is handled, not when one is posted.
	 */
	private static int status = GET_SERVER;

	/** 登入類別 */
	private int loginMode = -1;

	/**
	 * Filled only on the "V1" lookup path. DELAY appends each tpServerIPs entry to the helper and
	 * saves the list comma-joined under prodID + "WearTPServerIP". ipbServerIPs is assigned only
	 * for the PSC and CBS products.
	 */
	public String tpServerIPs[], ipbServerIPs[];
	private String tpProxyIP[];
	/**
	 * V1 only. It is handed to itlHelper.setProxyStatus in DELAY, before the server addresses are
	 * appended.
	 */
	private boolean hasProxy;
	/**
	 * Optional preset account. Each TP_DIALOG pushes it into the login dialog before showing it,
	 * but only when it is non-null.
	 */
	private UserInfo loginUserInfo;
	/** 登入相關介面 */
	private ITPLoginHelper itlHelper;
	/**
	 * Whole lookup result, kept for the non-V1 path. Its ip table drives the manual-mode text, the
	 * notice dialog and the DELAY storage, so GET_SERVER must have completed before those steps
	 * run.
	 */
	private GetServerBackData getServerBackData;
	/**
	 * Taken from the helper in the constructor. It is the Context for every SQLite, file,
	 * preference and dialog call made by the step machine.
	 */
	private Activity activity;
	/**
	 * Supplies GetServerBackString to the server lookup and is passed on to each ChangePWD.
	 */
	private TPLoginInfo tpLogininfo;
	/**
	 * May be null, because the two-argument constructor passes null. It is forwarded as-is to the
	 * helper's login view, the login dialog and ChangePWD.
	 */
	public IFingerTouchHelper fingerTouchHelper;

	/** 登入元件UI */
	public ITPView callerView;
	/**
	 * ACCInfo singleton captured at construction. The handler also calls ACCInfo.getInstance()
	 * directly, so both references must name the same instance.
	 */
	private ACCInfo accInfo;
	/**
	 * Product id read from ACCInfo at construction. TP_DIALOG re-reads it in multi-securities
	 * mode. It prefixes the SQLite keys written in DELAY and read in notification(), so a change
	 * between those steps moves the keys.
	 */
	private String prodID;
	/**
	 * V1 server notice text, taken from data.serverMessage.
	 */
	private String message;
	/**
	 * Created lazily on the first TP_DIALOG that the helper does not handle with its own view,
	 * then reused. run() closes it but keeps the reference, so later steps reuse the same dialog
	 * object.
	 */
	private TPLoginDialog tpLoginDialog;
	/**
	 * Non-null while a server notice is showing. SERVER_MESSAGE creates no second dialog while one
	 * exists. run() and TP_DIALOG dismiss it and set the field back to null.
	 */
	private AlertDialog messageDialog;
	/**
	 * Preference value that defaults to "V2". "V1" selects the flat tpServerIPs, tpProxyIP and
	 * message fields; any other value uses the ip table in getServerBackData.
	 */
	private String version;
	/**
	 * When set, the login dialog reports to this notification target instead of to this TPLogin.
	 * It takes effect only when the dialog is first created.
	 */
	private ITPNotification accountReLoginNotification;

	/** 登入流程控制用Handler */
	private Handler flowHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Status is stored before dispatch, so getTPLoginStatus already reports this step
			// while it is running.
			status = msg.what;
			Logger.debug("flowHandler --> " + status);
			// Result of the system login posted from notification(). obj is a two-element String
			// array. A first item of "ERROR" (in any letter case) means the second item is the
			// message to show; success arrives as {"", null}.
			if(status == SECURITIES_INTO_SYSTEM){
				String[] error = (String[]) msg.obj;
				if(error[0].equalsIgnoreCase("ERROR")){
					onNotify(TP_NOTIFY_DIALOG_MESSAGE, error[1]);
					return true;
				}else{
					// First tells the UI to enter the program, then decides whether a
					// password-change view must follow.
					onNotify(TP_NOTIFY_CHANGE_FLOW, TP_NOTIFY_INTO_PROGRAM);
					UserGroup user = UserGroup.getInstance();
					ACCInfo acc = ACCInfo.getInstance();
					// Set only when the user group has ACO HTML and SQLite holds no
					// LOGIN_VAR_CHECK entry. When set, it takes priority over both the first-login
					// case and the last-view case.
					boolean needPwdCgAgree = false;
					if (user.getACO() != null
							&& user.getACO().getHTML() != null
							&& TPUtil.loadDataFromSQLlite(TPLogin.this.activity, "LOGIN_VAR_CHECK") == null) {
						// SQL lite 查無變更密碼註記
						needPwdCgAgree = true;
					}
					// A null or empty user list counts as a first login, which always requests a
					// new-password view: 100081 in the agreement case, otherwise 100002.
					List<UserInfo> userInfo = user.getAllUserList();
					if (userInfo == null || userInfo.size() == 0) {
						// 第一次登入
						if (needPwdCgAgree) {
							onNotify(NOTIFICATION_NEWPASSWORD, 100081);
						} else {
							onNotify(NOTIFICATION_NEWPASSWORD, 100002);
						}
					} else {
						// 非第一次登入
						if (needPwdCgAgree) {
							onNotify(NOTIFICATION_NEWPASSWORD, 100081);
						} else {
							// A returning user without the agreement case gets a view only when
							// the last view was 100089. Otherwise nothing more is sent after the
							// program is entered.
							if (acc.getLASTMYVIEW() == 100089) {
								onNotify(NOTIFICATION_NEWPASSWORD, 100089);
							}
						}
					}
				}
			}else if (status == GET_SERVER) {
				// A loading progress is shown only in multi-securities mode or for the CBS
				// product. The listener's server-IP branch stops it with TP_NOTIFY_STOP_PROGRESS.
				if (accInfo.isMultiSecurities() || prodID.equals("CBS")) {
					onNotify(TP_NOTIFY_SHOW_PROGRESS, accInfo.getMessage("DATA_LOAD"));
				}

				// Settings and messages are loaded before the lookup starts, so the finance items,
				// the HTTP URL state and the messages that the listener reads are already in
				// place.
				loadSystemSettingInfo(activity, itlHelper);
				itlHelper.GetTPServer(tpLogininfo.GetServerBackString, new IGetServerListener() {

					@Override
					public void onGetServerNotify(int type, GetServerBackData data) {
						// ERROR_EXIT shows data.errorMessage in an exit dialog and posts no
						// further step.
						if (type == TPLogin.NOTIFICATION_ERROR_EXIT) {
							onNotify(TP_NOTIFY_DIALOG_EXIT, data.errorMessage);
						} else if (type == TPLogin.NOTIFICATION_ADD_HTTPS_IP) {
							// An ADD_HTTPS_IP call only flags HTTPS mode and appends the URL; it
							// posts nothing. Only GET_TP_SERVER_IP or MULTI_SERURITIES_MANUAL_MODE
							// advance the flow or exit.
							accInfo.setTPHttpsProtocol(true);
							itlHelper.appendHttpUrl(data.httpsUrl);
						} else if (type == NOTIFICATION_GET_TP_SERVER_IP || type == NOTIFICATION_MULTI_SERURITIES_MANUAL_MODE) {
							onNotify(TP_NOTIFY_STOP_PROGRESS, null);
							// The V1 path reads the flat fields. data.tpServerIPs must be non-null
							// here, because it is converted to an array before any check.
							if (version.equals("V1")) {
								if (data.tpProxyIP != null) {
									tpProxyIP = data.tpProxyIP.split("@@");
								}
								message = data.serverMessage;
								tpServerIPs = data.tpServerIPs.toArray(new String[0]);
								// ipb addresses are kept only for the PSC and CBS products, and
								// only when the lookup sent them.
								if (ACCInfo.getInstance().getTPProdID().equals("PSC")
										|| ACCInfo.getInstance().getTPProdID().equals("CBS")) {
									if (data.ipbServerIPs != null)
										ipbServerIPs = data.ipbServerIPs.toArray(new String[0]);
								}
								hasProxy = data.hasProxy;
								// The flow continues only with at least one server address and no
								// HTTP URL already given to the helper in HTTPS mode. For example,
								// two addresses plus a URL from an earlier ADD_HTTPS_IP call still
								// lead to the CAN_NOT_GET_TP_SERVER_IP exit dialog.
								boolean canGetServer = tpServerIPs.length >= 1;
								if (canGetServer && accInfo.isTPHttpsProtocol() && itlHelper.hasHttpUrl())
									canGetServer = false;
								if (canGetServer) {
									// Manual mode first shows the test-environment address dialog;
									// its OK button then posts SERVER_MESSAGE.
									if (type == NOTIFICATION_MULTI_SERURITIES_MANUAL_MODE) {
										flowHandler.sendEmptyMessage(TPLogin.MULTI_SERURITIES_MANUAL_MODE);
									} else
										flowHandler.sendEmptyMessage(TPLogin.SERVER_MESSAGE);
								} else {
									onNotify(TP_NOTIFY_DIALOG_EXIT, accInfo.getMessage("CAN_NOT_GET_TP_SERVER_IP"));
								}
							} else {
								// Non-V1 versions keep the whole result. The checks below require
								// a non-empty "p" list in its ip table.
								TPLogin.this.getServerBackData = data;
								boolean canGetServer = TPLogin.this.getServerBackData.ip.size() >= 1;
								if (canGetServer) {
									// This line is reached only when the map is non-empty. A map
									// with other keys but no "p" key counts as having no server
									// IPs.
									canGetServer = TPLogin.this.getServerBackData.ip.containsKey("p")
											&& TPLogin.this.getServerBackData.ip.get("p").size() >= 1;
								}
								if (canGetServer) {
									// Same HTTPS rule as the V1 branch: an HTTP URL already
									// present in HTTPS mode ends the flow with the exit dialog.
									if (accInfo.isTPHttpsProtocol() && itlHelper.hasHttpUrl())
										canGetServer = false;
								}
								if (canGetServer) {
									if (type == NOTIFICATION_MULTI_SERURITIES_MANUAL_MODE) {
										flowHandler.sendEmptyMessage(TPLogin.MULTI_SERURITIES_MANUAL_MODE);
									} else
										flowHandler.sendEmptyMessage(TPLogin.SERVER_MESSAGE);
								} else {
									onNotify(TP_NOTIFY_DIALOG_EXIT, accInfo.getMessage("CAN_NOT_GET_TP_SERVER_IP"));
								}
							}
						}
					}
				});

			} else if (status == MULTI_SERURITIES_MANUAL_MODE) {
				// Shows the first server address in a non-cancelable dialog, so the flow waits for
				// OK. It relies on GET_SERVER having confirmed at least one entry, either in
				// tpServerIPs or in the "p" list.
				String appMessage = "";
				if (version.equals("V1")) {
					appMessage = "目前連結為測試環境，IP資訊如下\nTpIP:      " + tpServerIPs[0];
				} else {
					appMessage = "目前連結為測試環境，IP資訊如下\nTpIP:      " + getServerBackData.ip.get("p").get(0);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(accInfo.getMessage("MSG_NOTIFICATION")).setMessage(appMessage).setCancelable(false)
						.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								flowHandler.sendEmptyMessage(TPLogin.SERVER_MESSAGE);
							}
						}).show();
			} else if (status == SERVER_MESSAGE) {
				// Chooses the step after the notice, with DELAY as the default. When
				// connectTPFirst is off, the product is neither ESUN nor TSS, and the mode is
				// multi-securities or the product is not CTY, the step becomes TP_DIALOG, or
				// TP_SETTING if the test-mode file holds "Y". For example, CTY without
				// multi-securities goes straight to DELAY.
				int nextStatus = TPLogin.DELAY;

				// The flag is raised while the notice step runs. It is lowered right away when no
				// dialog is shown, or later from the dialog's OK or cancel callback.
				itlHelper.setShowServerMessageStatus(true);
				if (!Properties.getInstance().connectTPFirst) {
					if (!(prodID.equals("ESUN") || prodID.equals("TSS")) && (accInfo.isMultiSecurities() || !prodID.equals("CTY"))) {
						// securitiestestmode is read without a product prefix. Its text must be
						// exactly "Y"; any other content or a missing file selects TP_DIALOG.
						byte[] data = IOUtility.loadFile(TPLogin.this.activity, "securitiestestmode");
						if (data != null && IOUtility.readString(data).equals("Y")) {
							nextStatus = TPLogin.TP_SETTING;
						} else {
							nextStatus = TPLogin.TP_DIALOG;
						}
					}
				}
				// Copied to a final local so the dialog callbacks can capture the chosen step.
				final int dialogNextStatus = nextStatus;
				// The V1 path shows no notice here. It posts the next step and lowers the flag at
				// once.
				if (version.equals("V1")) {
					flowHandler.sendEmptyMessage(nextStatus);

					itlHelper.setShowServerMessageStatus(false);
				} else {
					// A notice dialog appears only outside V1, in multi-securities mode, when
					// serverMessage is non-null. If a dialog already exists, nothing is posted
					// here, and the existing dialog's callbacks continue the flow.
					if (getServerBackData.serverMessage == null || !accInfo.isMultiSecurities()) {
						flowHandler.sendEmptyMessage(nextStatus);
						itlHelper.setShowServerMessageStatus(false);
					} else if (messageDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
								.setMessage(version.equals("V1") ? message : getServerBackData.serverMessage)
								.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										// OK continues the flow with the step chosen above.
										flowHandler.sendEmptyMessage(dialogNextStatus);
										itlHelper.setShowServerMessageStatus(false);
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										// AlertDialog.Builder makes the dialog cancelable by
										// default, so back or an outside tap continues the flow
										// the same way as OK.
										flowHandler.sendEmptyMessage(dialogNextStatus);
										itlHelper.setShowServerMessageStatus(false);
									}
								});
						// Kept so TP_DIALOG or run() can dismiss it later, and so SERVER_MESSAGE
						// can see that a notice is already up.
						messageDialog = builder.show();
					}
				}
			} else if (status == TP_DIALOG || status == RE_TP_DIALOG) {
				// In multi-securities mode, prodID is re-read from ACCInfo and that product's
				// files are requested before the login UI opens. This keeps the later SQLite keys
				// in line with the current product.
				if (accInfo.isMultiSecurities()) {
					prodID = ACCInfo.getInstance().getTPProdID();

					itlHelper.GetTPFilesWithPid(prodID);
				}
				// Closes a notice that is still on screen so it does not sit over the login UI.
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.dismiss();
					messageDialog = null;
				}

				// If the helper shows its own login view, nothing else happens here. Otherwise the
				// shared TPLoginDialog is built once, then refreshed on every entry with the
				// preset user, the login mode and the SQLite-stored account before it is shown.
				if (itlHelper.showSecuritiesLoginView(loginMode, TPLogin.this, fingerTouchHelper)) {
				} else {
					if (tpLoginDialog == null) {
						// Dialog results go to accountReLoginNotification when it is set,
						// otherwise back to this object's notification().
						ITPNotification notification = accountReLoginNotification == null ? TPLogin.this : accountReLoginNotification;
						tpLoginDialog = itlHelper.getTPLoginDialog(TPLogin.this.callerView, notification, fingerTouchHelper);
					}
					if (loginUserInfo != null) {
						tpLoginDialog.setLoginUserInfo(loginUserInfo);
					}
					tpLoginDialog.setLoginMode(loginMode);
					tpLoginDialog.setAccountInfoIntoDialogFromSQLLite();

					tpLoginDialog.showTPLoginDialog();
				}
			} else if (status == TP_LOGIN) {
				// The helper sends the login telegram itself when it can. Otherwise the dialog
				// sends it, and with no dialog nothing is sent.
				if (!itlHelper.sendSecuritiesLoginTelegram()) {
					if (tpLoginDialog != null) {
						tpLoginDialog.sendTelegram();
					}
				}
			} else if (status == TP_NEWPASSWORD) {
				// obj is the UserInfo forwarded from a NOTIFICATION_NEWPASSWORD notification. A
				// new ChangePWD is built for each request, so no dialog state carries over between
				// requests.
				UserInfo userInfo = (UserInfo) msg.obj;
				ChangePWD changePWD = new ChangePWD(itlHelper, tpLogininfo, userInfo, fingerTouchHelper);
				changePWD.setFuncID(100102);
				changePWD.showDialog();
			} else if (status == DELAY) {
				try {
					// Pauses the main-looper thread for 100 ms before the addresses are registered
					// and the connection starts. An interruption is ignored and the step goes on.
					Thread.sleep(100L);
				} catch (Exception e) {
				}
				if (version.equals("V1")) {
					// The stored proxy entry is replaced by the current list or deleted, so the
					// saved key always matches the proxy state being handed to the helper.
					if (tpProxyIP != null) {
						itlHelper.setProxyIP(tpProxyIP);
						PhoneDatabaseUtil.saveDataToSQLlite(activity, prodID + "WearTPProxyIP",
								IOUtility.readBytes(TPUtil.mergeString(tpProxyIP, ",")));
					} else {
						PhoneDatabaseUtil.deleteDataToSQLlite(activity, prodID + "WearTPProxyIP");
					}
					itlHelper.setProxyStatus(hasProxy);
					for (int i = 0; i < tpServerIPs.length; i++) {
						if (tpServerIPs[i].length() > 1) {
							itlHelper.appendIP(tpServerIPs[i]);
						}
					}
					PhoneDatabaseUtil.saveDataToSQLlite(activity, prodID + "WearTPServerIP",
							IOUtility.readBytes(TPUtil.mergeString(tpServerIPs, ",")));
				} else {

					// save proxy ip first. if not found the Key, clean saved proxy ip
					if (getServerBackData.ip.containsKey("proxy")) {
						ArrayList<String> proxy = getServerBackData.ip.get("proxy");
						PhoneDatabaseUtil.saveDataToSQLlite(activity, prodID + "WearTPProxyIP",
								IOUtility.readBytes(TPUtil.mergeString(proxy.toArray(new String[0]), ",")));
					} else {
						PhoneDatabaseUtil.deleteDataToSQLlite(activity, prodID + "WearTPProxyIP");
					}

					// Every key except "proxy" is passed to the helper together with each of its
					// addresses. For example, {p:[a,b], proxy:[c]} appends (p,a) and (p,b) only.
					// Hashtable iteration order is not defined, so groups may be appended in any
					// order.
					for (Map.Entry<String, ArrayList<String>> e : getServerBackData.ip.entrySet()) {
						String key = e.getKey();
						if (!key.equals("proxy")) {
							for (String nIP : e.getValue()) {
								itlHelper.appendIP(key, nIP);
							}
						}
					}

					// Only the "p" list is saved as the server list. GET_SERVER has already
					// checked that it exists and is non-empty.
					ArrayList<String> ipArr = getServerBackData.ip.get("p");
					PhoneDatabaseUtil.saveDataToSQLlite(activity, prodID + "WearTPServerIP",
							IOUtility.readBytes(TPUtil.mergeString(ipArr.toArray(new String[0]), ",")));
				}
				// The connection starts only after the addresses are registered and saved.
				flowHandler.sendEmptyMessage(TP_CONN);
			} else if (status == TP_CONN) {

				// The network listener maps TP_NOTIFY_DIALOG_EXIT to RE_TP_DIALOG, which shows the
				// login again, and what 4 to TP_LOGIN. It ignores every other code.
				itlHelper.startConnect(new INetworkListener() {

					@Override
					public void onNetworkNotify(Message msg) {
						if (msg.what == TP_NOTIFY_DIALOG_EXIT) {
							flowHandler.sendEmptyMessage(RE_TP_DIALOG);
						} else if (msg.what == 4) {
							flowHandler.sendEmptyMessage(TP_LOGIN);
						}
					}
				});
			} else if (status == TP_RE_CONN) {
				// Unlike TP_CONN, any network callback here leads to TP_LOGIN, whatever its what
				// code.
				itlHelper.startConnect(new INetworkListener() {

					@Override
					public void onNetworkNotify(Message msg) {
						flowHandler.sendEmptyMessage(TP_LOGIN);
					}
				});
			}
			return true;
		}
	});

	/**
	 * Wraps a UI code and its payload in a pooled Message and hands it to the helper in the same
	 * call. The message does not go through flowHandler, so status is not changed.
	 */
	private void onNotify(int sendStatus, Object msg) {
		Message message = Message.obtain();
		message.what = sendStatus;
		message.obj = msg;
		itlHelper.doTPLoginUI(message);
	}

	/**
	 * 基本建構子
	 * 
	 * @param itlHelper
	 *            各登入元件需透過 ITPLoginHelper 元件與主體溝通
	 * @param tpLogininfo
	 *            TPLoginInfo 各登入元件的資料儲存於一個實體中，參閱 TPLoginInfo
	 */
	public TPLogin(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo) {
		// Delegates with no fingerprint helper. Through the next constructor this also fixes the
		// login mode at 0.
		this(itlHelper, tpLogininfo, null);
	}

	/**
	 * 含指紋辨識元件的建構子
	 * 
	 * @param itlHelper
	 *            各登入元件需透過 ITPLoginHelper 元件與主體溝通
	 * @param tpLogininfo
	 *            TPLoginInfo 各登入元件的資料儲存於一個實體中, 參閱 TPLoginInfo
	 * @param fingerTouchHelper
	 *            指紋辨識元件
	 */
	public TPLogin(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo, IFingerTouchHelper fingerTouchHelper) {
		// Fixes the login mode at 0.
		this(itlHelper, tpLogininfo, fingerTouchHelper, 0);
	}

	/**
	 * 含指紋辨識元件與登入類別的建構子
	 * 
	 * @param itlHelper
	 *            各登入元件需透過 ITPLoginHelper 元件與主體溝通
	 * @param tpLogininfo
	 *            TPLoginInfo 各登入元件的資料儲存於一個實體中, 參閱 TPLoginInfo
	 * @param fingerTouchHelper
	 *            指紋辨識元件
	 * @param loginMode
	 *            證券登入類別
	 */
	public TPLogin(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo, IFingerTouchHelper fingerTouchHelper, int loginMode) {

		// The activity must come from the helper before SharePreferenceManager and the IP lookup
		// use it as a Context.
		this.itlHelper = itlHelper;
		activity = itlHelper.getMyActivity();
		this.tpLogininfo = tpLogininfo;
		this.fingerTouchHelper = fingerTouchHelper;
		accInfo = ACCInfo.getInstance();
		this.prodID = accInfo.getTPProdID();
		this.loginMode = loginMode;
		// Starts null and is passed as-is to getTPLoginDialog. Callers that need a parent view set
		// the public field before TP_DIALOG.
		callerView = null;
		SharePreferenceManager manager = new SharePreferenceManager(activity);
		manager.loadPreference();
		// A missing preference yields "V2", which takes the ip-table path in every step.
		version = manager.getString("version", "V2");
		SharePreferenceManager sharedPreference = new SharePreferenceManager(activity);
		sharedPreference.loadPreference();

		// Resolution order: keep an existing ACCInfo value; otherwise use the saved ClientIP
		// preference; otherwise use a live interface address. An empty string counts as missing at
		// each stage.
		if (TextUtils.isEmpty(accInfo.getPhoneIP())) {
			accInfo.setPhoneIP(sharedPreference.getString("ClientIP", ""));
			if (TextUtils.isEmpty(accInfo.getPhoneIP())) {
				// For TBS an IPv4 address is preferred. A fallback address longer than 15
				// characters is cut to its first 15, for example "fe80::1234:5678:9abc" becomes
				// "fe80::1234:5678".
				if (accInfo.getTPProdID().equals("TBS")) {
					if (getLocalIpV4Address().length() > 0) {
						accInfo.setPhoneIP(getLocalIpV4Address());
					} else {
						if (getLocalIpAddress().length() > 15) {
							accInfo.setPhoneIP(getLocalIpAddress().substring(0, 15));
						} else {
							accInfo.setPhoneIP(getLocalIpAddress());
						}
					}
				} else {
					// Other products take the first non-loopback address of either family, without
					// cutting it.
					accInfo.setPhoneIP(getLocalIpAddress());
				}
			}
		}
	}

	/**
	 * Static read of the shared status, usable before any instance exists.
	 */
	public static int getTPLoginStatus() {
		return status;
	}

	/**
	 * Restarts the flow at the given step. It clears the progress UI, closes any notice and login
	 * dialog, then posts the step, which runs after the current main-thread work. The parameter
	 * shadows the static status field, so the field changes only when the handler receives the
	 * message.
	 */
	public void run(int status) {
		onNotify(TP_NOTIFY_CHANGE_FLOW, TP_NOTIFY_STOP_PROGRESS);
		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}
		if (tpLoginDialog != null) {
			tpLoginDialog.closeDialog();
		}
		flowHandler.sendEmptyMessage(status);
	}

	/**
	 * Instance accessor for the same static value that getTPLoginStatus returns.
	 */
	public int getLoginStatus() {
		return status;
	}

	@Override
	public void notification(Message msg) {
		// MAIN_LOGIN continues the flow. Outside TP_LOGIN and RE_TP_DIALOG it goes through DELAY,
		// which stores the addresses, connects and then logs in. Already at those steps, it sends
		// the login telegram again directly.
		if (msg.what == NOTIFICATION_MAIN_LOGIN) {
			if (status != TP_LOGIN && status != RE_TP_DIALOG) {
				flowHandler.sendEmptyMessage(DELAY);
			} else {
				flowHandler.sendEmptyMessage(TP_LOGIN);
			}
		} else if (msg.what == VIP_NOTIFICATION_MAIN_LOGIN) {
			// The VIP variant behaves the same way, except that at TP_LOGIN or RE_TP_DIALOG it
			// goes through TP_RE_CONN, which connects before logging in.
			if (status != TP_LOGIN && status != RE_TP_DIALOG) {
				flowHandler.sendEmptyMessage(DELAY);
			} else {
				flowHandler.sendEmptyMessage(TP_RE_CONN);
			}
		} else if (msg.what == NOTIFICATION_TRY_LOGIN) {
			// Extra connections are opened first: the overseas one when the account check and
			// overseas accounts both hold, and the multi connection when any redirect command is
			// configured.
			if (accInfo.checkOverseasConnectionWithAccount() && accInfo.hasOverseasAccounts()) {
				itlHelper.openOSFConnect();
			}
			if (TPParameters.getInstance().getRedirectCommandMap().size() > 0) {
				itlHelper.openMultiTPConnect();
			}
			// A stored action string wins. Without one, order notifications are switched off when
			// either ACTIVE_MSG_ORDER or ACTIVE_MSG_DEAL is false.
			byte[] action = TPUtil.loadDataFromSQLlite(activity, prodID + "action");
			if (action != null) {
				accInfo.setActionCallbackStatus(IOUtility.readString(action));
			} else {
				if (!accInfo.getACTIVE_MSG_ORDER()) {
					accInfo.setOrderTurnOn(false);
				}
				if (!accInfo.getACTIVE_MSG_DEAL()) {
					accInfo.setOrderTurnOn(false);
				}
			}
			// A stored order-setup string, if any, is applied under the current prodID prefix.
			byte[] orderSetup = TPUtil.loadDataFromSQLlite(activity, prodID + "ordersetup");
			if (orderSetup != null) {
				accInfo.setOrderSetupStatus(IOUtility.readString(orderSetup));
			}
			if (accInfo.isMultiSecurities()) {
				// Every outcome, whether a reply, a timeout or a publish failure, is turned into
				// one SECURITIES_INTO_SYSTEM message, so the handler shows errors and enters the
				// program the same way in each case.
				itlHelper.sendSysLoginCommand(new ITPLoginCallBack() {
					@Override
					public void callback(TPTelegramData data) {
						// Success needs gatewayCode and peterCode of 0 and a loginCode of 0 or
						// 888. For example, loginCode 5 posts {"ERROR", loginMsg}, and a non-zero
						// gatewayCode posts {"ERROR", message}.
						if (data.gatewayCode == 0 && data.peterCode == 0) {
							int loginCode = data.loginCode;
							if (loginCode != 0 && loginCode != 888) {
								flowHandler.sendMessage(flowHandler.obtainMessage(SECURITIES_INTO_SYSTEM,
										new String[]{"ERROR", data.loginMsg}));
							} else {
								flowHandler.sendMessage(flowHandler.obtainMessage(SECURITIES_INTO_SYSTEM,
										new String[]{"", null}));
							}
						} else {
							flowHandler.sendMessage(flowHandler.obtainMessage(SECURITIES_INTO_SYSTEM,
									new String[]{"ERROR", data.message}));
						}
					}

					@Override
					public void callbackTimeout(String command, String detail) {
						flowHandler.sendMessage(flowHandler.obtainMessage(SECURITIES_INTO_SYSTEM,
								new String[]{"ERROR", accInfo.getMessage("ERROR_PUBLISH_TIMEOUT")}));
					}

					@Override
					public void onPublishCommandFail(String command, String detail, int code, boolean state) {
						flowHandler.sendMessage(flowHandler.obtainMessage(SECURITIES_INTO_SYSTEM,
								new String[]{"ERROR", accInfo.getMessage("ERROR_SYSLOGIN_FAILED2")}));
					}
				}, 1, "99999999999999", "", prodID);
			} else {
				// Single-securities mode skips the system login and tells the UI to enter the
				// program at once.
				Message uiMessage = Message.obtain();
				uiMessage.what = TP_NOTIFY_INTO_PROGRAM;
				itlHelper.doTPLoginUI(uiMessage);
			}
		} else if (msg.what == NOTIFICATION_NEWPASSWORD) {
			// The UserInfo in obj is forwarded unchanged to the TP_NEWPASSWORD step.
			flowHandler.sendMessage(flowHandler.obtainMessage(TP_NEWPASSWORD, msg.obj));
		}
	}

	/**
	 * Returns the first non-loopback address in interface enumeration order, IPv4 or IPv6. It
	 * returns "" when there is none or when enumeration throws SocketException.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Same scan as getLocalIpAddress, but only addresses whose text InetAddressUtils accepts as
	 * IPv4 count. It returns "" when none qualify.
	 */
	private String getLocalIpV4Address() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
							return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Must be set before the first TP_DIALOG that builds the login dialog, because an existing
	 * dialog keeps the notification target it was created with.
	 */
	public void setAccountReLoginNotification(ITPNotification notification) {
		this.accountReLoginNotification = notification;
	}

	public ITPNotification getAccountReLoginNotification() {
		return accountReLoginNotification;
	}

	/**
	 * Read on each TP_DIALOG. Setting null later does not clear a user already pushed into the
	 * existing dialog, because only non-null values are passed on.
	 */
	public void setLoginUserInfo(UserInfo loginUserInfo) {
		this.loginUserInfo = loginUserInfo;
	}

	public UserInfo getLoginUserInfo() {
		return loginUserInfo;
	}

	/**
	 * Result of the server lookup. V1 reads tpServerIPs, ipbServerIPs, hasProxy, tpProxyIP and
	 * serverMessage. Other versions read serverMessage and the ip table, where "p" must hold at
	 * least one entry and "proxy" is saved separately. httpsUrl and errorMessage come with
	 * ADD_HTTPS_IP and ERROR_EXIT.
	 */
	public static class GetServerBackData {
		public Hashtable<String, ArrayList<String>> ip = new Hashtable<String, ArrayList<String>>();
		public ArrayList<String> tpServerIPs;
		public ArrayList<String> ipbServerIPs;
		public boolean hasProxy;
		public String tpProxyIP;
		public String serverMessage;
		public String httpsUrl;
		public String errorMessage;
	}

	/**
	 * Callback for itlHelper.GetTPServer. messageCode is one of the NOTIFICATION_* lookup codes
	 * handled in GET_SERVER.
	 */
	public static interface IGetServerListener {
		public void onGetServerNotify(int messageCode, GetServerBackData getServerBackData);
	}

	/**
	 * Callback for itlHelper.startConnect. TP_CONN reads message.what, while TP_RE_CONN ignores
	 * it.
	 */
	public static interface INetworkListener {
		public void onNetworkNotify(Message message);
	}

	/**
	 * 取得分公司 id 與名稱
	 * 
	 * @param fileName
	 *            url
	 */
	public static void getBranchesFromXML(String fileName) {
		// The parser gets a callback that rebuilds the branch list from the branches it reports,
		// placing the 9999 placeholder entry first.
		MapAddressXMLParser mapAddressXMLParser = new MapAddressXMLParser(fileName, MapAddressXMLParser.BranchType.BRANCH);

		mapAddressXMLParser.setPassBranchesInterface(new MapAddressXMLParser.PassBranchesInterface() {
			@Override
			public void assignBranches(List<MapAddressXMLParser.Branch> branches) {
				String strBID = "";
				// Branches are joined as "id,name;" text and then split back into pairs. For
				// example, branches A/North and B/South give "9999,請選擇分公司;A,North;B,South" and a
				// 3x2 array.
				StringBuilder builder = new StringBuilder();
				builder.append("9999,請選擇分公司").append(";");
				for (final MapAddressXMLParser.Branch branch : branches) {
					builder.append(branch.bid).append(",").append(branch.bnm).append(";");
				}
				// The builder is never empty because of the placeholder, so the trailing ';' is
				// always removed before splitting.
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1); // remove last semicolon
					strBID = builder.toString();
				}
				// 轉成 setBIDList 可讀格式
				String[] branchTemp = strBID.split(";");
				String[][] bidArray = new String[branchTemp.length][2];
				for (int i = 0; i < branchTemp.length; i++) {
					// Each pair keeps only its first two comma-separated fields as id and name.
					String temp[] = branchTemp[i].split(",");
					bidArray[i][0] = temp[0];
					bidArray[i][1] = temp[1];
				}
				ACCInfo acc = ACCInfo.getInstance();
				final String prodID = acc.getTPProdID();

				// The new table holds one entry keyed by the current product id. It replaces the
				// list set from BRANCH.txt.
				Hashtable<String, String[][]> bidList = new Hashtable<String, String[][]>();
				bidList.put(prodID, bidArray);

				if (bidList.size() > 0) {
					acc.setBIDList(null);
					acc.setBIDList(bidList);
				}
			}
		});
	}

	/**
	 * Loads per-product text files into the shared singletons in a fixed order: INFO.txt items
	 * into the helper, messages, login type and mode, branch and area tables, strategy and futures
	 * data, the branch map, price-tick tables, security codes, the optional remote branch list and
	 * trusted web domains. It then calls setupSecuritiesInfo, which reads the helper items loaded
	 * first. Each file is looked up as prodID_name before name, through loadFile.
	 */
	public static void loadSystemSettingInfo(Context context, ITPLoginHelper helper) {
		final ACCInfo acc = ACCInfo.getInstance();

		// 系統登入時決定資訊設定預設值
		String branch = acc.getTPProdID();

		// INFO.txt holds one item per CRLF line, skips '#' lines and splits key from value at ';'.
		// For example, "LoginType;2;x" stores key LoginType with value "2"; later fields are
		// dropped, and lines with no ';' are ignored. Only the key is trimmed.
		String data = loadFile(context, "INFO.txt");
		if (data != null) {
			String[] s = data.split(NEW_LINE);
			for (int i = 0; i < s.length; i++) {
				if (!s[i].startsWith("#")) {
					String[] sl = s[i].split(";");
					if (sl.length > 1) {
						helper.putFinanceItem(sl[0].trim(), sl[1]);
					}
				}
			}
		}

		// Messages are cleared and reloaded from acc_message.properties, and the MSG.txt lines
		// below then override them by key.
		acc.clearMessage();
		acc.loadMessage("acc_message.properties");

		// In multi-securities mode the plain MSG.txt is applied first. The loadFile pass below
		// then applies the product-prefixed MSG.txt when it exists, so product overrides win. A
		// line without ';' sets its key to an empty message.
		if (acc.isMultiSecurities()) {
			byte[] data1 = IOUtility.loadFile(context, "MSG.txt");
			String data2 = null;
			if (data1 != null)
				data2 = IOUtility.readString(data1);
			if (data2 != null) {
				String[] s = data2.split(NEW_LINE);
				for (int i = 0; i < s.length; i++) {
					if (!s[i].startsWith("#")) {
						String[] sl = s[i].split(";");
						if (sl.length > 1)
							acc.replaceMessage(sl[0], sl[1]);
						else
							acc.replaceMessage(sl[0], "");
					}
				}
			}
		}
		String data11 = loadFile(context, "MSG.txt");
		if (data11 != null) {
			String[] s1 = data11.split(NEW_LINE);
			for (int i = 0; i < s1.length; i++) {
				if (!s1[i].startsWith("#")) {
					String[] slt = s1[i].split(";");
					if (slt.length > 1)
						acc.replaceMessage(slt[0], slt[1]);
					else
						acc.replaceMessage(slt[0], "");
				}
			}
		}

		// Unless ACCInfo enforces the login type, the LoginType and LoginMode items set it. Empty
		// values are skipped, and a non-numeric value makes Integer.parseInt throw and stops the
		// load.
		if (!acc.getEnforceLoginType()) {
			String[] item = (String[]) helper.getFinanceItem("LoginType");
			if (item != null && item.length > 0 && item[0] != null && !item[0].equals(""))
				acc.setLoginType(Integer.parseInt(item[0]));
			item = (String[]) helper.getFinanceItem("LoginMode");
			if (item != null && item.length > 0 && item[0] != null && !item[0].equals(""))
				acc.setLoginMode(Integer.parseInt(item[0]));
		}

		// BRANCH.txt uses the format "id,name;id,name", split at ';' only, not at line breaks. A
		// missing file clears the branch list. For example, "001,Main;002,East" gives
		// {{001,Main},{002,East}} under the product id. Every record needs both fields.
		String mid = loadFile(context, "BRANCH.txt");

		if (mid == null) {
			acc.setBIDList(null);
		} else {
			String bidArray[][];
			String bidData[] = mid.split(";");
			bidArray = new String[bidData.length][2];
			for (int i = 0; i < bidData.length; i++) {
				String records[] = bidData[i].split(",");
				bidArray[i][0] = records[0];
				bidArray[i][1] = records[1];
			}

			Hashtable<String, String[][]> midList = new Hashtable<String, String[][]>();
			midList.put(branch, bidArray);

			acc.setBIDList(midList);
		}

		// AREA_CODE.txt uses the same "key,value;" format and fills a hash table; a duplicate key
		// keeps its last value. A missing file clears the area list.
		String zip = loadFile(context, "AREA_CODE.txt");
		if (zip == null) {
			acc.setAreaList(null);
		} else {
			String temp[] = zip.split(";");

			Hashtable<String, String> zipList = new Hashtable<String, String>();
			for (String aTemp : temp) {
				String entry[] = aTemp.split(",");
				zipList.put(entry[0], entry[1]);
			}
			acc.setAreaList(zipList);
		}

		// load strategy list
		StrategyInfo.clear();

		String strategy;
		// In multi-securities mode a product strategy file is preferred. loadFile first tries it
		// with a second prefix, prodID_prodID_strategy.txt, and then tries prodID_strategy.txt.
		// Otherwise strategy.txt is used, still tried with the product prefix first.
		if (acc.isMultiSecurities() && loadFile(context, acc.getTPProdID() + "_strategy.txt") != null)
			strategy = loadFile(context, acc.getTPProdID() + "_strategy.txt");
		else
			strategy = loadFile(context, "strategy.txt");

		if (strategy != null) {
			TPUtil.setupStrategy(strategy.split(NEW_LINE), StrategyInfo.getInstance());
		}

		String stratDetail;
		if (acc.isMultiSecurities() && loadFile(context, acc.getTPProdID() + "_strat_detail.txt") != null)
			stratDetail = loadFile(context, acc.getTPProdID() + "_strat_detail.txt");
		else
			stratDetail = loadFile(context, "strat_detail.txt");

		if (stratDetail != null) {
			TPUtil.setupStrategyDetail(stratDetail.split(NEW_LINE), StrategyInfo.getInstance());
		}

		String future;
		if (acc.isMultiSecurities() && loadFile(context, acc.getTPProdID() + "_future.txt") != null)
			future = loadFile(context, acc.getTPProdID() + "_future.txt");
		else
			future = loadFile(context, "future.txt");

		if (future != null) {
			TPUtil.setupFOIDTRAN(future);
		}

		// load securities branch info
		String branchInfoMap;
		if (acc.isMultiSecurities() && loadFile(context, acc.getTPProdID() + "_Branch_Map.txt") != null)
			branchInfoMap = loadFile(context, acc.getTPProdID() + "_Branch_Map.txt");
		else
			branchInfoMap = loadFile(context, "Branch_Map.txt");
		// Branch_Map first row: city entries separated by '$', each split at ';'. Each later row
		// holds a key followed by '$'-separated entries split at ';'. For example,
		// "TPE$001;Main$002;East" stores key TPE with {{001,Main},{002,East}}. Each split result
		// replaces the preset inner size of 2, so entries can have any length.
		if (branchInfoMap != null) {
			String[] rows = branchInfoMap.split(NEW_LINE);
			// Map -> City Table
			String[] attrs = rows[0].split("[$]");
			String[][] cities = new String[attrs.length][2];
			for (int i = 0; i < attrs.length; i++) {
				cities[i] = attrs[i].split(";");
			}
			acc.setSecuritiesBranchCity(cities);

			// Map -> Branch Table
			for (int i = 1; i < rows.length; i++) {
				String[] cols = rows[i].split("[$]");
				String key = cols[0];
				String[][] value = new String[cols.length - 1][];
				for (int j = 0; j < value.length; j++) {
					value[j] = cols[j + 1].split(";");
				}
				acc.setSecuritiesBranchInfo(key, value);
			}
		}

		// for price scale 2 (stocks)
		String priceScale2Stocks = loadFile(context, "PriceScale.txt");
		if (TextUtils.isEmpty(priceScale2Stocks)) {
			priceScale2Stocks = loadRawFile(context, R.raw.price_scale2_stocks);
		}
		// loadRawFile returns "" instead of null on failure. An unreadable resource therefore
		// reaches addParameters or addTickInfo as empty text and adds nothing.
		if (priceScale2Stocks != null) {
			addParameters(priceScale2Stocks, ACCInfo.PriceScale, NEW_LINE, "=");
		}

		// for internal price scale info. (stock)
		String priceScaleStock = loadFile(context, "PriceScaleStock.txt");
		if (TextUtils.isEmpty(priceScaleStock)) {
			priceScaleStock = loadRawFile(context, R.raw.price_scale_stock);
		}
		if (priceScaleStock != null) {
			// The stock, regex, futures and options tick files go to TickInfoUtil under the tick
			// type strings "01", "REGEX", "03" and "04", in that order.
			addTickInfo(priceScaleStock, "01");
		}

		// for internal price scale info. (stock: REGEX)
		String priceRegexScaleStock = loadFile(context, "PriceRegexScaleStock.txt");
		if (TextUtils.isEmpty(priceRegexScaleStock)) {
			priceRegexScaleStock = loadRawFile(context, R.raw.price_regex_scale_stock);
		}
		if (priceRegexScaleStock != null) {
			addTickInfo(priceRegexScaleStock, "REGEX");
		}

		// for internal price scale info. (futures)
		String priceScaleFutures = loadFile(context, "PriceScaleFutures.txt");
		if (TextUtils.isEmpty(priceScaleFutures)) {
			priceScaleFutures = loadRawFile(context, R.raw.price_scale_futures);
		}
		if (priceScaleFutures != null) {
			addTickInfo(priceScaleFutures, "03");
		}

		// for internal price scale info.(options)
		String priceScaleOptions = loadFile(context, "PriceScaleOptions.txt");
		if (TextUtils.isEmpty(priceScaleOptions)) {
			priceScaleOptions = loadRawFile(context, R.raw.price_scale_options);
		}
		if (priceScaleOptions != null) {
			addTickInfo(priceScaleOptions, "04");
		}

		String rowsOfSecCode = loadFile(context, "SECCODE.txt");
		if (TextUtils.isEmpty(rowsOfSecCode)) {
			rowsOfSecCode = loadRawFile(context, R.raw.securities_code);
		}
		if (rowsOfSecCode != null) {
			// Security-code rows are handed whole to TPUtil.setSecCode, split only at CRLF.
			String[] rows = rowsOfSecCode.split(NEW_LINE);
			TPUtil.setSecCode(rows);
		}
		// When BRANCHES_URL is configured, the parser callback overwrites the branch list from
		// BRANCH.txt with the XML one.
		if (helper.containsFinanceItemKey("BRANCHES_URL")) {
			getBranchesFromXML(((String[]) helper.getFinanceItem("BRANCHES_URL"))[0]);
		}
		// Trusted domains and investor settings load last, because setupSecuritiesInfo reads the
		// finance items and messages loaded above.
		loadWebViewTrustDomain(context);
		// 投資人設定 data
		setupSecuritiesInfo(context, helper);

		WebSiteUriList.getInstance(context);
	}

	/**
	 * Reads WebViewTrustDomain.lst without a product prefix, one entry per CRLF line, and replaces
	 * Properties.trustedWVURL. String.split drops trailing empty lines, and a missing file leaves
	 * the previous list in place.
	 */
	private static void loadWebViewTrustDomain(Context context) {
		byte[] trustedWVURLContent = IOUtility.loadFile(context, "WebViewTrustDomain.lst");
		if (trustedWVURLContent != null) {
			String[] trustedWVURL = IOUtility.readString(trustedWVURLContent).split(NEW_LINE);
			ArrayList<String> trustedUrlList = new ArrayList<String>();
			if (trustedWVURL != null && trustedWVURL.length > 0) {
				for (String s : trustedWVURL)
					trustedUrlList.add(s);
			}
			Properties.getInstance().trustedWVURL = trustedUrlList;
		}
	}

	/**
	 * Prefers the product-specific file prodID_fileName, for example "TBS_INFO.txt" over
	 * "INFO.txt". It returns null when neither file loads.
	 */
	public static String loadFile(Context context, String fileName) {
		ACCInfo acc = ACCInfo.getInstance();
		String prodID = acc.getTPProdID();
		byte[] file = IOUtility.loadFile(context, prodID + "_" + fileName);

		if (file == null) {
			file = IOUtility.loadFile(context, fileName);
		}
		if (file != null) {
			return IOUtility.readString(file);
		}
		return null;
	}

	/**
	 * Reads the whole raw resource in 1 KB chunks and decodes it as UTF-8. It returns "" on a read
	 * or decode error and closes the stream in every case.
	 */
	public static String loadRawFile(Context context, int resourceID) {
		InputStream is = context.getResources().openRawResource(resourceID);
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;

			try {
				while ((length = is.read(buffer)) != -1) {
					baos.write(buffer, 0, length);
				}
				return baos.toString("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			} finally {
				try { is.close(); } catch (Exception e) { }
			}
		}
		return "";
	}

	/**
	 * Copies the finance items into ACCInfo, Properties, TPParameters and HttpUtility. Most items
	 * use only their first value, with "Y" meaning true. Many flags reset to a default when their
	 * key is absent, while others keep whatever a previous load left. A present key with an empty
	 * array makes item[0] throw and stops the remaining settings.
	 */
	private static void setupSecuritiesInfo(Context context, ITPLoginHelper helper) {
		// 投資人個人化設定初始化
		ACCInfo acc = ACCInfo.getInstance();
		String branch = acc.getTPProdID();

		// Two-valued pattern: a present key lets item[0] decide and an absent key applies the
		// default. Either way, a value from a previous load is overwritten.
		if (helper.containsFinanceItemKey("MAM")) {
			String[] item = (String[]) helper.getFinanceItem("MAM");
			acc.setMAM(item[0].equals("Y"));
		} else
			acc.setMAM(false);

		if (helper.containsFinanceItemKey("OGETCA")) {
			String[] item = (String[]) helper.getFinanceItem("OGETCA");
			acc.setGetCAStatus(item[0].equals("Y"));
		} else
			acc.setGetCAStatus(false);

		// Telegram check ids are passed as the full array, while the seconds value is taken from
		// the first entry only.
		if (helper.containsFinanceItemKey("CHECK_TELEGRAM_ID")) {
			helper.setCheckTelegramIDs((String[]) helper.getFinanceItem("CHECK_TELEGRAM_ID"));
		}
		if (helper.containsFinanceItemKey("CHECK_TELEGRAM_SECOND")) {
			String[] item = (String[]) helper.getFinanceItem("CHECK_TELEGRAM_SECOND");
			helper.setCheckTelegramIDSecond(item[0]);
		}
		if (helper.containsFinanceItemKey("OPEN_RELOGIN")) {
			String[] item = (String[]) helper.getFinanceItem("OPEN_RELOGIN");
			acc.setRelogin(item[0].equals("Y"));
		} else
			acc.setRelogin(false);

		// CA_JAR_SOURCE is compared to "TWCA" rather than "Y"; any other value turns TWCA mode
		// off.
		if (helper.containsFinanceItemKey("CA_JAR_SOURCE")) {
			String[] item = (String[]) helper.getFinanceItem("CA_JAR_SOURCE");
			acc.setTWCAMode(item[0].equals("TWCA"));
		} else
			acc.setTWCAMode(false);

		if (helper.containsFinanceItemKey("VAR")) {
			String[] item = (String[]) helper.getFinanceItem("VAR");
			acc.setVAR(item[0]);
		}

		// BSMODE defaults to the string "0" when absent, while VAR, W9904 and W9905 keep earlier
		// values.
		if (helper.containsFinanceItemKey("BSMODE")) {
			String[] item = (String[]) helper.getFinanceItem("BSMODE");
			acc.setBSMODE(item[0]);
		} else
			acc.setBSMODE("0");

		if (helper.containsFinanceItemKey("W9904")) {
			String[] item = (String[]) helper.getFinanceItem("W9904");
			acc.setW9904(item[0]);
		}
		if (helper.containsFinanceItemKey("W9905")) {
			String[] item = (String[]) helper.getFinanceItem("W9905");
			acc.setW9905(item[0]);
		}

		if (helper.containsFinanceItemKey("SHOW_STOCK_MSG")) {
			String[] item = (String[]) helper.getFinanceItem("SHOW_STOCK_MSG");
			if (item[0].equals("Y"))
				acc.setSMFLAG(false);
		}
		if (helper.containsFinanceItemKey("SMFLAG")) {
			String[] item = (String[]) helper.getFinanceItem("SMFLAG");
			acc.setSMFLAG(item[0].equals("Y"));
		} else
			acc.setSMFLAG(false);

		// ACTIVE defaults to true when absent, unlike most flags here.
		if (helper.containsFinanceItemKey("ACTIVE")) {
			String[] item = (String[]) helper.getFinanceItem("ACTIVE");
			acc.setACTIVE(item[0].equals("Y"));
		} else
			acc.setACTIVE(true);

		if (helper.containsFinanceItemKey("OVERDAY")) {
			String[] item = (String[]) helper.getFinanceItem("OVERDAY");
			acc.setOVERDAY(item[0].equals("Y"));
		} else
			acc.setOVERDAY(false);

		if (helper.containsFinanceItemKey("EMORDER")) {
			String[] item = (String[]) helper.getFinanceItem("EMORDER");
			acc.setEMSTATE(item[0].equals("Y"));
		} else
			acc.setEMSTATE(false);

		if (helper.containsFinanceItemKey("EMORDER_ESTIMATE")) {
			String[] item = (String[]) helper.getFinanceItem("EMORDER_ESTIMATE");
			acc.setEMORDER_ESTIMATE(item[0].equals("Y"));
		} else
			acc.setEMORDER_ESTIMATE(false);

		if (helper.containsFinanceItemKey("SECOPTION")) {
			String[] option = (String[]) helper.getFinanceItem("SECOPTION");
			acc.setSECOPTION(option[0].equals("Y"));
		} else
			acc.setSECOPTION(false);

		// For ShowBranchName, ShowAccName and CostPrice, only a missing key sets false. A present
		// value other than "Y" leaves the current setting unchanged.
		if (helper.containsFinanceItemKey("ShowBranchName")) {
			String[] item = (String[]) helper.getFinanceItem("ShowBranchName");
			if (item[0].equals("Y"))
				acc.setShowBranchName(true);
		} else
			acc.setShowBranchName(false);

		if (helper.containsFinanceItemKey("ShowAccName")) {
			String[] item = (String[]) helper.getFinanceItem("ShowAccName");
			if (item[0].equals("Y"))
				acc.setShowAccName(true);
		} else
			acc.setShowAccName(false);

		if (helper.containsFinanceItemKey("CostPrice")) {
			String[] item = (String[]) helper.getFinanceItem("CostPrice");
			if (item[0].equals("Y"))
				acc.setCostPrice(true);
		} else
			acc.setCostPrice(false);

		if (helper.containsFinanceItemKey("HIDEID")) {
			String[] hideid = (String[]) helper.getFinanceItem("HIDEID");
			acc.setHIDEID((hideid[0].equals("Y")));
		}
		// HIDEID_COUNT is raised to at least 4: a configured 2 becomes 4, and 6 stays 6.
		if (helper.containsFinanceItemKey("HIDEID_COUNT")) {
			String[] hideidCount = (String[]) helper.getFinanceItem("HIDEID_COUNT");
			acc.HIDEID_COUNT = Integer.valueOf(hideidCount[0]);
			if (acc.HIDEID_COUNT < 4) {
				acc.HIDEID_COUNT = 4;
			}
		}
		if (helper.containsFinanceItemKey("HIDEID_REMOVE_ALL")) {
			String[] hideidRemoveAll = (String[]) helper.getFinanceItem("HIDEID_REMOVE_ALL");
			acc.HIDEID_REMOVE_ALL = (hideidRemoveAll[0].equals("Y"));
		}
		if (helper.containsFinanceItemKey("HIDE_PERSONAL_ID")) {
			String[] hidePersonalID = (String[]) helper.getFinanceItem("HIDE_PERSONAL_ID");
			acc.setHIDE_PERSONAL_ID(hidePersonalID[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("PW_KEY_LIMIT")) {
			String[] item = (String[]) helper.getFinanceItem("PW_KEY_LIMIT");
			acc.setPW_KEY_LIMIT(item[0].equals("Y"));
		} else
			acc.setPW_KEY_LIMIT(false);

		if (helper.containsFinanceItemKey("PW_KEY_UNLIMIT_OLD")) {
			String[] item = (String[]) helper.getFinanceItem("PW_KEY_UNLIMIT_OLD");
			acc.setPW_KEY_UNLIMIT_OLD(item[0].equals("Y"));
		} else
			acc.setPW_KEY_UNLIMIT_OLD(false);

		if (helper.containsFinanceItemKey("PW_RULE_BTN_GONE")) {
			String[] item = (String[]) helper.getFinanceItem("PW_RULE_BTN_GONE");
			acc.setPW_RULE_BTN_GONE(item[0].equals("Y"));
		} else
			acc.setPW_RULE_BTN_GONE(false);

		if (helper.containsFinanceItemKey("PW_LIMIT")) {
			String[] item = (String[]) helper.getFinanceItem("PW_LIMIT");
			acc.setPW_LIMIT(item[0].equals("Y"));
		} else
			acc.setPW_LIMIT(false);

		// Numeric items go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException and the remaining settings are not applied.
		if (helper.containsFinanceItemKey("PW_LIMIT_MIN")) {
			String[] item = (String[]) helper.getFinanceItem("PW_LIMIT_MIN");
			acc.setPW_LIMIT_MIN(Integer.parseInt(item[0]));
		}
		if (helper.containsFinanceItemKey("PW_LIMIT_MAX")) {
			String[] item = (String[]) helper.getFinanceItem("PW_LIMIT_MAX");
			acc.setPW_LIMIT_MAX(Integer.parseInt(item[0]));
		}
		if (helper.containsFinanceItemKey("CA_PW_LIMIT")) {
			String[] item = (String[]) helper.getFinanceItem("CA_PW_LIMIT");
			acc.setCA_PW_LIMIT(item[0].equals("Y"));
		} else
			acc.setCA_PW_LIMIT(false);

		if (helper.containsFinanceItemKey("CA_PW_LIMIT_MIN")) {
			String[] item = (String[]) helper.getFinanceItem("CA_PW_LIMIT_MIN");
			acc.setCA_PW_LIMIT_MIN(Integer.parseInt(item[0]));
		}
		if (helper.containsFinanceItemKey("CA_PW_LIMIT_MAX")) {
			String[] item = (String[]) helper.getFinanceItem("CA_PW_LIMIT_MAX");
			acc.setCA_PW_LIMIT_MAX(Integer.parseInt(item[0]));
		}

		if (helper.containsFinanceItemKey("FOSTOP")) {
			String[] item = (String[]) helper.getFinanceItem("FOSTOP");
			acc.setFO_STOP(item[0].equals("Y"));
		} else
			acc.setFO_STOP(false);

		// MARKET is parsed by putTable, which skips '#' entries and splits each "key:value" at
		// ':'. For example, "X:Y" maps X to Y. ORDERPRICE, BSSHOW and STYPE use the same split
		// inline but do not skip '#' entries.
		if (helper.containsFinanceItemKey("MARKET")) {
			String[] item = (String[]) helper.getFinanceItem("MARKET");
			Hashtable<String, String> marketTable = new Hashtable<String, String>();
			marketTable = putTable(item, marketTable, ":");
			TPParameters.getInstance().setMARKET(marketTable);
		}

		if (helper.containsFinanceItemKey("ORDERPRICE")) {
			String[] item = (String[]) helper.getFinanceItem("ORDERPRICE");
			Hashtable<String, String> orderpriceTable = new Hashtable<String, String>();
			for (int i = 0; i < item.length; i++) {
				String[] findItem = item[i].split(":");
				if (findItem.length > 1) {
					orderpriceTable.put(findItem[0], findItem[1]);
				}
			}
			TPParameters.getInstance().setORDERPRICE(orderpriceTable);
		}

		if (helper.containsFinanceItemKey("BSSHOW")) {
			String[] item = (String[]) helper.getFinanceItem("BSSHOW");
			Hashtable<String, String> bsshowTable = new Hashtable<String, String>();
			for (int i = 0; i < item.length; i++) {
				String[] findItem = item[i].split(":");
				if (findItem.length > 1) {
					bsshowTable.put(findItem[0], findItem[1]);
				}
			}
			TPParameters.getInstance().setBSSHOW(bsshowTable);
		}

		if (helper.containsFinanceItemKey("STYPE")) {
			String[] item = (String[]) helper.getFinanceItem("STYPE");
			Hashtable<String, String> styleTable = new Hashtable<String, String>();
			for (int i = 0; i < item.length; i++) {
				String[] findItem = item[i].split(":");
				if (findItem.length > 1) {
					styleTable.put(findItem[0], findItem[1]);
				}
			}
			TPParameters.getInstance().setSTYPE(styleTable);
		}

		if (helper.containsFinanceItemKey("CAEX")) {
			String[] item = (String[]) helper.getFinanceItem("CAEX");
			acc.setCAEX(item[0].equals("Y"));
		} else
			acc.setCAEX(false);

		if (helper.containsFinanceItemKey("TWGETCA")) {
			String[] item = (String[]) helper.getFinanceItem("TWGETCA");
			acc.setTWGETCA(item[0].equals("Y"));
		} else
			acc.setTWGETCA(false);

		if (helper.containsFinanceItemKey("OPENCA")) {
			String[] item = (String[]) helper.getFinanceItem("OPENCA");
			acc.setOPENCA(item[0].equals("Y"));
		} else
			acc.setOPENCA(false);

		// Absent means mail center page "01".
		if (helper.containsFinanceItemKey("MAIL_CENTER_DEFAULT")) { // mail 中心預設頁
			String[] item = (String[]) helper.getFinanceItem("MAIL_CENTER_DEFAULT");
			acc.set_MCDefault(item[0]);
		} else
			acc.set_MCDefault("01");

		// Absent means action callback mode 2; a non-numeric value throws.
		if (helper.containsFinanceItemKey("ACTION_CALLBACK_MODE")) {
			String[] item = (String[]) helper.getFinanceItem("ACTION_CALLBACK_MODE");
			acc.AC_Mode = Integer.parseInt(item[0]);
		} else
			acc.AC_Mode = 2;

		if (helper.containsFinanceItemKey("CAPW")) {
			String[] item = (String[]) helper.getFinanceItem("CAPW");
			acc.setCAPW(item[0].equals("Y"));
		} else
			acc.setCAPW(false);

		if (helper.containsFinanceItemKey("MAM_CAP")) {
			String[] item = (String[]) helper.getFinanceItem("MAM_CAP");
			acc.setMAM_CAP(item[0].equals("Y"));
		} else
			acc.setMAM_CAP(false);

		if (helper.containsFinanceItemKey("PWDMD5")) {
			String[] item = (String[]) helper.getFinanceItem("PWDMD5");
			acc.setPWDMD5(item[0].equals("Y"));
		} else
			acc.setPWDMD5(false);

		if (helper.containsFinanceItemKey("RE_QUERY")) {
			String[] item = (String[]) helper.getFinanceItem("RE_QUERY");
			acc.setRE_QUERY(item[0]);
		}

		if (helper.containsFinanceItemKey("activeDefault")) {
			String[] item = (String[]) helper.getFinanceItem("activeDefault");
			acc.setActionCallbackStatus1(item);
		}

		if (helper.containsFinanceItemKey("CATYPE")) {
			String[] item = (String[]) helper.getFinanceItem("CATYPE");
			acc.setCATYPE(item[0]);
		}

		if (helper.containsFinanceItemKey("LOGIN_7005")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_7005");
			acc.setLogin_7005(item[0].equals("Y"));
		} else
			acc.setLogin_7005(false);

		if (helper.containsFinanceItemKey("LOGIN_7005_MODE")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_7005_MODE");
			acc.Login_7005_Mode = Integer.parseInt(item[0]);
		}

		if (helper.containsFinanceItemKey("FO_POPULAR")) {
			String[] item = (String[]) helper.getFinanceItem("FO_POPULAR");
			acc.setFO_POPULAR(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("FO_TOUCH")) {
			String[] item = (String[]) helper.getFinanceItem("FO_TOUCH");
			acc.setFO_TOUCH(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("PNUM")) {
			String[] item = (String[]) helper.getFinanceItem("PNUM");
			acc.setPNUM(item[0].equals("Y"));
		} else
			acc.setPNUM(false);

		if (helper.containsFinanceItemKey("SIGNSPACE")) {
			String[] item = (String[]) helper.getFinanceItem("SIGNSPACE");
			acc.setSIGNSPACE(item[0].equals("Y"));
		} else
			acc.setSIGNSPACE(false);

		if (helper.containsFinanceItemKey("NewCGGK")) {
			String[] newcggk = (String[]) helper.getFinanceItem("NewCGGK");
			acc.setNEWCG(newcggk[0].equals("Y"));
		} else
			acc.setNEWCG(false);

		// The SUN product sets KPTPWD to 1 regardless of any item.
		if (branch.equals("SUN"))
			TPParameters.getInstance().setKPTPWD(1);

		if (helper.containsFinanceItemKey("TWCA_GENKEY")) {
			String[] item = (String[]) helper.getFinanceItem("TWCA_GENKEY");
			acc.setTWCA_GENKEY(item[0].equals("Y"));
		} else {
			acc.setTWCA_GENKEY(false);
		}

		if (helper.containsFinanceItemKey("TWCA_REG")) {
			String[] item = (String[]) helper.getFinanceItem("TWCA_REG");
			acc.setTWCA_REG(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("KEEP_LOGIN_PW")) {
			String[] item = (String[]) helper.getFinanceItem("KEEP_LOGIN_PW");
			acc.setSAVEPW(item[0].equals("Y"));
		}
		if (helper.containsFinanceItemKey("CA_ACTIVE_MSG")) {
			String[] item = (String[]) helper.getFinanceItem("CA_ACTIVE_MSG");
			acc.setCA_ACTIVE_MSG(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("VOICE_ORDER_NAME")) {
			String[] item = (String[]) helper.getFinanceItem("VOICE_ORDER_NAME");
			acc.setVOICE_ORDER_NAME(item);
		}

		if (helper.containsFinanceItemKey("VOICE_ORDER_TEL")) {
			String[] item = (String[]) helper.getFinanceItem("VOICE_ORDER_TEL");
			acc.setVOICE_ORDER_TEL(item);
		}

		if (helper.containsFinanceItemKey("SERVICE_SETUP_TEL")) {
			String[] item = (String[]) helper.getFinanceItem("SERVICE_SETUP_TEL");
			acc.setSERVICE_SETUP_TEL(item[0]);
		}

		if (helper.containsFinanceItemKey("LOGIN_OPTION_DATA")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_OPTION_DATA");
			acc.setLOGIN_OPTION_DATA(item);
		}
		if (helper.containsFinanceItemKey("HIDE_ACC_QUERY")) {
			String[] item = (String[]) helper.getFinanceItem("HIDE_ACC_QUERY");
			acc.setHIDE_ACC_QUERY(item);
		}
		if (helper.containsFinanceItemKey("ACCOUNT_AUTO_REQUERY")) {
			String[] item = (String[]) helper.getFinanceItem("ACCOUNT_AUTO_REQUERY");
			acc.setACCOUNT_AUTO_REQUERY(item);
		}

		if (helper.containsFinanceItemKey("KEEP_ORDER")) {
			String[] item = (String[]) helper.getFinanceItem("KEEP_ORDER");
			acc.setKEEP_ORDER(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("TWCA_SINGLE")) {
			String[] item = (String[]) helper.getFinanceItem("TWCA_SINGLE");
			acc.setTWCA_SINGLE(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("ACTIVE_MSG_ORDER")) {
			String[] item = (String[]) helper.getFinanceItem("ACTIVE_MSG_ORDER");
			acc.setACTIVE_MSG_ORDER(item[0].equals("Y"));
		}
		if (helper.containsFinanceItemKey("ACTIVE_MSG_DEAL")) {
			String[] item = (String[]) helper.getFinanceItem("ACTIVE_MSG_DEAL");
			acc.setACTIVE_MSG_DEAL(item[0].equals("Y"));
		}
		if (helper.containsFinanceItemKey("AC_SEQUENCE")) {
			String[] item = (String[]) helper.getFinanceItem("AC_SEQUENCE");
			acc.setAC_SEQUENCE(item[0].equals("Y"));
		}
		if (helper.containsFinanceItemKey("ACC_QUERY_SAVE")) {
			String[] ACC_QUERY_SAVE = (String[]) helper.getFinanceItem("ACC_QUERY_SAVE");
			acc.setACC_QUERY_SAVE(ACC_QUERY_SAVE);
		}
		if (helper.containsFinanceItemKey("ORDER_STOP_MARKETTYPE")) {
			String[] ORDER_STOP_MARKETTYPE = (String[]) helper.getFinanceItem("ORDER_STOP_MARKETTYPE");
			acc.setORDER_STOP_MARKETTYPE(ORDER_STOP_MARKETTYPE);
		}

		if (helper.containsFinanceItemKey("PW_RULE")) {
			String[] PW_RULE = (String[]) helper.getFinanceItem("PW_RULE");
			acc.setPW_RULE(PW_RULE[0]);
		}

		if (helper.containsFinanceItemKey("STOCK_HIDE_INPUT")) {
			String[] STOCK_HIDE_INPUT = (String[]) helper.getFinanceItem("STOCK_HIDE_INPUT");
			acc.setSTOCK_HIDE_INPUT(STOCK_HIDE_INPUT[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("EOORDER_USE_TPPW")) {
			String[] EOORDER_USE_TPPW = (String[]) helper.getFinanceItem("EOORDER_USE_TPPW");
			acc.setEOUseTPWD(EOORDER_USE_TPPW[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("ORDER_SETUP_ENABLE")) {
			String[] item = (String[]) helper.getFinanceItem("ORDER_SETUP_ENABLE");
			acc.setORDER_SETUP_ENABLE(item);
		}
		if (helper.containsFinanceItemKey("ORDER_SETUP_PARAM")) {
			String[] item = (String[]) helper.getFinanceItem("ORDER_SETUP_PARAM");
			acc.setORDER_SETUP_PARAM(item);
		}
		if (helper.containsFinanceItemKey("MARGIN_TYPE_ENABLE")) {
			String[] item = (String[]) helper.getFinanceItem("MARGIN_TYPE_ENABLE");
			acc.setMARGIN_TYPE_ENABLE(item);
		}
		if (helper.containsFinanceItemKey("MARGIN_TYPE_PARAM")) {
			String[] item = (String[]) helper.getFinanceItem("MARGIN_TYPE_PARAM");
			acc.setMARGIN_TYPE_PARAM(item);
		}

		if (helper.containsFinanceItemKey("ACCOUNT_TRADEMENU")) {
			String[] item = (String[]) helper.getFinanceItem("ACCOUNT_TRADEMENU");
			acc.setAccount_TradeMenu(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("CA_GENKEY_INPUT_MODE")) {
			String[] item = (String[]) helper.getFinanceItem("CA_GENKEY_INPUT_MODE");
			acc.setCA_GENKEY_INPUT_MODE(Integer.parseInt(item[0]));
		}

		if (helper.containsFinanceItemKey("CA_PW_INPUT_TYPE")) {
			String[] item = (String[]) helper.getFinanceItem("CA_PW_INPUT_TYPE");
			acc.setCA_PW_INPUT_TYPE(Integer.parseInt(item[0]));
		}

		if (helper.containsFinanceItemKey("LOGIN_TRY_URL")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_TRY_URL");
			acc.setLOGIN_TRY_URL(item[0]);
		}

		if (helper.containsFinanceItemKey("LOGIN_TRY_SHOW")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_TRY_SHOW");
			acc.setLOGIN_TRY_SHOW(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("DAY_TRADE_MSG_BY_SYMB")) {
			String[] item = (String[]) helper.getFinanceItem("DAY_TRADE_MSG_BY_SYMB");
			acc.setShowMsgBySymbol(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("FSCA_GENKEY_MODE")) {
			String[] item = (String[]) helper.getFinanceItem("FSCA_GENKEY_MODE");
			int gkMode = Integer.parseInt(item[0]);
			acc.setFSCA_GENKEY_MODE(gkMode);
			// FSCA_GENKEY_MODE 3 turns the CA upload button on. A BTN_CAUPLOAD_STATE item read
			// later overrides this.
			if (gkMode == 3)
				acc.BTN_CAUPLOAD_STATE = true;
		}

		if (helper.containsFinanceItemKey("FSCA_GENKEY_HASH")) {
			String[] item = (String[]) helper.getFinanceItem("FSCA_GENKEY_HASH");
			acc.setFSCA_GENKEY_HASH(Integer.parseInt(item[0]));
		}

		if (helper.containsFinanceItemKey("SHOW_DAYTRADE_IN_CONFIRM")) {
			String[] item = (String[]) helper.getFinanceItem("SHOW_DAYTRADE_IN_CONFIRM");
			acc.setShowDayTradeInConfirm(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("DAYTRADE_MSG_IN_CONFIRM")) {
			String[] item = (String[]) helper.getFinanceItem("DAYTRADE_MSG_IN_CONFIRM");
			acc.setDayTradeMsgInConfirm(item[0]);
		}

		if (helper.containsFinanceItemKey("CA_BIRTHDAY")) {
			String[] item = (String[]) helper.getFinanceItem("CA_BIRTHDAY");
			acc.setCA_BIRTHDAY(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("CERT")) {
			String[] item = (String[]) helper.getFinanceItem("CERT");
			TPParameters.getInstance().setCERT64(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("setCA_KEY_SIZE_2048")) {
			String[] item = (String[]) helper.getFinanceItem("setCA_KEY_SIZE_2048");
			// Any value other than "Y" selects a 1024 key size.
			int key_size = item[0].equals("Y") ? 2048 : 1024;
			acc.setCA_KEY_SIZE(key_size);
		}

		if (helper.containsFinanceItemKey("set_MLS_KPPARAM")) {
			String[] item = (String[]) helper.getFinanceItem("set_MLS_KPPARAM");
			// Stored as 1 for "Y" and 0 otherwise.
			int newCache = item[0].equals("Y") ? 1 : 0;
			TPParameters.getInstance().setKPPARAM(newCache);
		}

		if (helper.containsFinanceItemKey("set_SUN_IntoInputOrderMode")) {
			String[] item = (String[]) helper.getFinanceItem("set_SUN_IntoInputOrderMode");
			acc.setIntoInputOrderMode(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("HNS_FC_URL")) {
			String[] item = (String[]) helper.getFinanceItem("HNS_FC_URL");
			acc.setHNS_FC_URL(item[0]);
		}

		if (helper.containsFinanceItemKey("HNS_ECounter_URL")) {
			String[] item = (String[]) helper.getFinanceItem("HNS_ECounter_URL");
			acc.setHNS_ECounter_URL(item[0]);
		}

		if (helper.containsFinanceItemKey("TWCA_GENKEY_LOGINPW")) {
			String[] item = (String[]) helper.getFinanceItem("TWCA_GENKEY_LOGINPW");
			acc.setTWCA_GENKEY_LOGINPW(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("TWCA_GENKEY_LOGINPW_BIRTHDAY")) {
			String[] item = (String[]) helper.getFinanceItem("TWCA_GENKEY_LOGINPW_BIRTHDAY");
			acc.setTWCA_GENKEY_LOGINPW_BIRTHDAY(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("AutoGetCA")) {
			String[] item = (String[]) helper.getFinanceItem("AutoGetCA");
			acc.setAutoGetCA(item[0].equals("Y"));
		}

		//CA相關設定
		if (helper.containsFinanceItemKey("BTN_CADEL_STATE")) {
			String[] item = (String[]) helper.getFinanceItem("BTN_CADEL_STATE");
			acc.setBTN_CADEL_STATE(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("BTN_CAUPLOAD_STATE")) {
			String[] item = (String[]) helper.getFinanceItem("BTN_CAUPLOAD_STATE");
			acc.BTN_CAUPLOAD_STATE = item[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("FSCA_UPLOAD_PassLengthLimit")) {
			String[] item = (String[]) helper.getFinanceItem("FSCA_UPLOAD_PassLengthLimit");
			acc.FSCA_UPLOAD_PassLengthLimit = Integer.parseInt(item[0]);
		}

		if (helper.containsFinanceItemKey("BTN_CADOWNLOAD_STATE")) {
			String[] item = (String[]) helper.getFinanceItem("BTN_CADOWNLOAD_STATE");
			acc.BTN_CADOWNLOAD_STATE = item[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("CA_CHANGE_PWD_ENABLE")) {
			String[] item = (String[]) helper.getFinanceItem("CA_CHANGE_PWD_ENABLE");
			acc.setBTN_CAPW_STATE(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("USE_NEW_FSCA_DB")) {
			String[] item = (String[]) helper.getFinanceItem("USE_NEW_FSCA_DB");
			acc.setUseNewFSCADB(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("FIRST_SELL_FLAG")) {
			String[] item = (String[]) helper.getFinanceItem("FIRST_SELL_FLAG");
			acc.setFirstSellFlag(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("FIRST_BUY_FLAG")) {
			String[] item = (String[]) helper.getFinanceItem("FIRST_BUY_FLAG");
			acc.setFirstBuyFlag(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("LOGIN_OPEN_APP")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_OPEN_APP");
			acc.setLoginOpenAPP(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("FORCE_FIRST_SELL_FLAG")) {
			String[] item = (String[]) helper.getFinanceItem("FORCE_FIRST_SELL_FLAG");
			acc.setForceFirstSellFlag(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("DAY_TRADE_FIRSTSELL_PIC")) {
			String[] item = (String[]) helper.getFinanceItem("DAY_TRADE_FIRSTSELL_PIC");
			acc.setDayTradeFirstSellPic(item[0]);
		}

		if (helper.containsFinanceItemKey("DAY_TRADE_PIC")) {
			String[] item = (String[]) helper.getFinanceItem("DAY_TRADE_PIC");
			acc.setDayTradePic(item[0]);
		}

		if (helper.containsFinanceItemKey("DAY_TRADE_ANOTHER_TEXT")) {
			String[] item = (String[]) helper.getFinanceItem("DAY_TRADE_ANOTHER_TEXT");
			acc.setDayTradeAnotherTextFlag(item[0].equals("Y"));
		}

		//首次賣出提示
		if (helper.containsFinanceItemKey("SHOW_FIRST_SELL_ALERT")) {
			String[] item = (String[]) helper.getFinanceItem("SHOW_FIRST_SELL_ALERT");
			acc.setFirstSellAlertFlag(item[0].equals("Y"));
		}

		//首次買進提示
		if (helper.containsFinanceItemKey("SHOW_FIRST_BUY_ALERT")) {
			String[] item = (String[]) helper.getFinanceItem("SHOW_FIRST_BUY_ALERT");
			acc.setFirstBuyAlertFlag(item[0].equals("Y"));
		}

		//NewCGNoGK
		if (helper.containsFinanceItemKey("NewCGNoGK")) {
			// The presence of NewCGNoGK alone switches UseNewFSCADB on, whatever its value.
			// Because this comes after USE_NEW_FSCA_DB, it overrides that item.
			String[] item = (String[]) helper.getFinanceItem("NewCGNoGK");
			acc.setNEWCGNoGK(item[0].equals("Y"));
			acc.setUseNewFSCADB(true);
		}

		// 中華憑證產生憑證
		if (helper.containsFinanceItemKey("CHT_CA_GK")) {
			String[] item = (String[]) helper.getFinanceItem("CHT_CA_GK");
			acc.setCHTCAGenKey(item[0].equals("Y"));
		}

		//中華憑證
		if (helper.containsFinanceItemKey("CHT_CA_NOGK")) {
			String[] item = (String[]) helper.getFinanceItem("CHT_CA_NOGK");
			acc.isCHTCANOGK = item[0].equals("Y");
		}

		//TW_GENKEY_ACCOUNT_HIDE
		if (helper.containsFinanceItemKey("TW_GENKEY_ACCOUNT_HIDE")) {
			String[] item = (String[]) helper.getFinanceItem("TW_GENKEY_ACCOUNT_HIDE");
			acc.setTW_GENKEY_ACCOUNT_HIDE(item[0].equals("Y"));
		} else {
			acc.setTW_GENKEY_ACCOUNT_HIDE(false);
		}

		//GO_SAVE_TEMP
		if (helper.containsFinanceItemKey("GO_SAVE_TEMP")) {
			String[] item = (String[]) helper.getFinanceItem("GO_SAVE_TEMP");
			acc.setGO_SAVE_TEMP(item[0].equals("Y"));
		} else {
			acc.setGO_SAVE_TEMP(false);
		}

		// When absent, at most 5 accounts are allowed.
		if (helper.containsFinanceItemKey("MULTI_ACCOUNTS_MAX")) {
			String[] item = (String[]) helper.getFinanceItem("MULTI_ACCOUNTS_MAX");
			acc.setMULTI_ACCOUNTS_MAX(Integer.valueOf(item[0]));
		} else {
			acc.setMULTI_ACCOUNTS_MAX(5); // 設定最多預設為五個
		}

		if (helper.containsFinanceItemKey("DELETE_OVER_MAX_ACCOUNTS")) {
			String[] item = (String[]) helper.getFinanceItem("DELETE_OVER_MAX_ACCOUNTS");
			acc.setDELETE_OVER_MAX_ACCOUNTS(item[0].equals("Y"));
		} else {
			acc.setDELETE_OVER_MAX_ACCOUNTS(false);
		}

		if (helper.containsFinanceItemKey("MAP_VERSION_V3")) {
			String[] item = (String[]) helper.getFinanceItem("MAP_VERSION_V3");
			acc.isV3Map = item[0].equals("Y");
		} else {
			acc.isV3Map = false;
		}

		if (helper.containsFinanceItemKey("SUBSCRIPTION_CAAPPLY")) {
			String[] item = (String[]) helper.getFinanceItem("SUBSCRIPTION_CAAPPLY");
			acc.subscription_caaply = item[0].equals("Y");
		} else {
			acc.subscription_caaply = false;
		}

		if (helper.containsFinanceItemKey("GOtrim")) {
			String[] item = (String[]) helper.getFinanceItem("GOtrim");
			acc.isTrimZero = item[0].equals("Y");
		} else {
			acc.isTrimZero = false;
		}

		if (helper.containsFinanceItemKey("SHOW_LOGIN_PW")) {
			String[] item = (String[]) helper.getFinanceItem("SHOW_LOGIN_PW");
			acc.isPwShow = item[0].equals("Y");
		} else {
			acc.isPwShow = false;
		}

		if (helper.containsFinanceItemKey("SHOW_ORDER_PW")) {
			String[] item = (String[]) helper.getFinanceItem("SHOW_ORDER_PW");
			acc.isOrderPwShow = item[0].equals("Y");
		} else {
			acc.isOrderPwShow = false;
		}

		if (helper.containsFinanceItemKey("ESTIMATEDCOST")) {
			String[] item = (String[]) helper.getFinanceItem("ESTIMATEDCOST");
			acc.isEstimateCost = item[0].equals("Y");
		} else {
			acc.isEstimateCost = false;
		}

		if (helper.containsFinanceItemKey("LOGIN_PW_LIMIT")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_PW_LIMIT");
			acc.LOGIN_PW_LIMIT = item[0].equals("Y");
		} else {
			acc.LOGIN_PW_LIMIT = false;
		}

		if (helper.containsFinanceItemKey("LOGIN_PW_LIMIT_MIN")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_PW_LIMIT_MIN");
			acc.LOGIN_PW_LIMIT_MIN = Integer.valueOf(item[0]);
		} else {
			acc.LOGIN_PW_LIMIT_MIN = 6; // 預設 6碼
		}

		if (helper.containsFinanceItemKey("LOGIN_PW_LIMIT_MAX")) {
			String[] item = (String[]) helper.getFinanceItem("LOGIN_PW_LIMIT_MAX");
			acc.LOGIN_PW_LIMIT_MAX = Integer.valueOf(item[0]);
		} else {
			acc.LOGIN_PW_LIMIT_MAX = 12; // 預設 12碼
		}

		if (helper.containsFinanceItemKey("isW7006")) {
			String[] item = (String[]) helper.getFinanceItem("isW7006");
			acc.isW7006 = item[0].equals("Y");
		} else {
			acc.isW7006 = false;
		}

		if (helper.containsFinanceItemKey("FUNTINVEST_ENABLE")) {
			String[] item = (String[]) helper.getFinanceItem("FUNTINVEST_ENABLE");
			acc.FUNTINVEST_ENABLE = item[0].equals("Y");
		} else {
			acc.FUNTINVEST_ENABLE = false;
		}

		if (helper.containsFinanceItemKey("PAY_EXPLAIN")) {
			String[] item = (String[]) helper.getFinanceItem("PAY_EXPLAIN");
			acc.isPayExplain = item[0].equals("Y");
		} else {
			acc.isPayExplain = false;
		}

		if (helper.containsFinanceItemKey("USE_W9907_SYNC")) {
			String[] hideidCount = (String[]) helper.getFinanceItem("USE_W9907_SYNC");
			acc.isUSE_W9907_SYNC = hideidCount[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("USE_W9907_AUTOSYNC")) {
			String[] hideidCount = (String[]) helper.getFinanceItem("USE_W9907_AUTOSYNC");
			acc.isUSE_W9907_AUTOSYNC = hideidCount[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("IS_ETF_GROUP")) {
			String[] item = (String[]) helper.getFinanceItem("IS_ETF_GROUP");
			acc.is_ETF_Goup = item[0].equals("Y");
		} else {
			acc.is_ETF_Goup = false;
		}

		if (helper.containsFinanceItemKey("isShowMPMsg")) {
			String[] item = (String[]) helper.getFinanceItem("isShowMPMsg");
			acc.isShowMPMsg = item[0].equals("Y");
		} else {
			acc.isShowMPMsg = false;
		}

		if (helper.containsFinanceItemKey("SCREEN_ON")) {
			String[] item = (String[]) helper.getFinanceItem("SCREEN_ON");
			acc.SCREEN_ON = item[0].equals("Y");
		} else
			acc.SCREEN_ON = true;

		if (helper.containsFinanceItemKey("CTY_SIGN_ONLINE_URL")) {
			String[] item = (String[]) helper.getFinanceItem("CTY_SIGN_ONLINE_URL");
			acc.setCTY_SignOnlineUrl(item[0]);
		}

		if (helper.containsFinanceItemKey("CTY_EDIT_PROFILE_URL")) {
			String[] item = (String[]) helper.getFinanceItem("CTY_EDIT_PROFILE_URL");
			acc.setCTY_EditProfileUrl(item[0]);
		}

		if (helper.containsFinanceItemKey("CTY_ORDER_SERVICE_URL")) {
			String[] item = (String[]) helper.getFinanceItem("CTY_ORDER_SERVICE_URL");
			acc.setCTY_OrderServiceUrl(item[0]);
		}

		if (helper.containsFinanceItemKey("ESUN_NewsUrl")) {
			String[] item = (String[]) helper.getFinanceItem("ESUN_NewsUrl");
			acc.setESUN_NewsUrl(item[0]);
		}

		if (helper.containsFinanceItemKey("ESUN_forgetMPUrl")) {
			String[] item = (String[]) helper.getFinanceItem("ESUN_forgetMPUrl");
			acc.setESUN_forgetMPUrl(item[0]);
		}

		if (helper.containsFinanceItemKey("ESTIMATEDSETTING")) {
			String[] item = (String[]) helper.getFinanceItem("ESTIMATEDSETTING");
			// ESTIMATEDSETTING needs at least 10 values: item[0] is the charge as a double,
			// item[1] is MinCharge, and item[2] to item[9] fill estimateSetting[0] to [7]. Fewer
			// values throw ArrayIndexOutOfBoundsException.
			acc.charge = Double.parseDouble(item[0]);
			acc.MinCharge = Integer.parseInt(item[1]);
			for (int j = 2; j < 10; j++)
				acc.estimateSetting[j - 2] = Integer.parseInt(item[j]);
		}

		if (helper.containsFinanceItemKey("FORCECLEANGOFAULT")) {
			String[] hideidCount = (String[]) helper.getFinanceItem("FORCECLEANGOFAULT");
			acc.forceCleanGOFault = hideidCount[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("ORDER_PASSWORD_STATUS_CHANGE")) {
			String[] hideidCount = (String[]) helper.getFinanceItem("ORDER_PASSWORD_STATUS_CHANGE");
			acc.isORDER_PASSWORD_STATUS_CHANGE = hideidCount[0].equals("Y");
		} else
			acc.isORDER_PASSWORD_STATUS_CHANGE = false;

		if (helper.containsFinanceItemKey("ROC_CA_BIRTHDAY")) {
			String[] item = (String[]) helper.getFinanceItem("ROC_CA_BIRTHDAY");
			acc.isROC_CA_BIRTHDAY = item[0].equals("Y");
		} else
			acc.isROC_CA_BIRTHDAY = false;

		if (helper.containsFinanceItemKey("GET_NEWS_COUNT")) {
			String[] item = (String[]) helper.getFinanceItem("GET_NEWS_COUNT");
			acc.getNewsCount = Integer.valueOf(item[0]);
		}

		if (helper.containsFinanceItemKey("FBS_INFO")) {
			String[] item = (String[]) helper.getFinanceItem("FBS_INFO");
			acc.setFBSInfo(item[0].equals("Y"));
		} else
			acc.setFBSInfo(false);

		if (helper.containsFinanceItemKey("PRS_INFO")) {
			String[] item = (String[]) helper.getFinanceItem("PRS_INFO");
			acc.setPRSInfo(item[0].equals("Y"));
		} else
			acc.setPRSInfo(false);

		if (helper.containsFinanceItemKey("FSCA_STATE")) {
			String[] item = (String[]) helper.getFinanceItem("FSCA_STATE");
			acc.isFSCAState = item[0].equals("Y");
		} else
			acc.isFSCAState = false;

		if (helper.containsFinanceItemKey("LONG_TOUCH_SHOW_PW")) {
			String[] item = (String[]) helper.getFinanceItem("LONG_TOUCH_SHOW_PW");
			acc.isLongTouchShowPw = item[0].equals("Y");
		} else
			acc.isLongTouchShowPw = false;

		if (helper.containsFinanceItemKey("showPersonalInfo")) {
			String[] showPersonalInfo = (String[]) helper.getFinanceItem("showPersonalInfo");
			acc.showPersonalInfo = showPersonalInfo[0].equals("Y");
		} else {
			acc.showPersonalInfo = false;
		}

		if (helper.containsFinanceItemKey("isOnlyShowPersonalInfo")) {
			String[] isOnlyShowPersonalInfo = (String[]) helper.getFinanceItem("isOnlyShowPersonalInfo");
			acc.isOnlyShowPersonalInfo = isOnlyShowPersonalInfo[0].equals("Y");
		} else {
			acc.isOnlyShowPersonalInfo = false;
		}

		if (helper.containsFinanceItemKey("hideUnusePersonalList")) {
			String[] hideUnusePersonalList = (String[]) helper.getFinanceItem("hideUnusePersonalList");
			acc.hideUnusePersonalList = hideUnusePersonalList[0].equals("Y");
		} else {
			acc.hideUnusePersonalList = false;
		}

		if (helper.containsFinanceItemKey("isUpdateGenkeyBirthday")) {
			String[] isUpdateGenkeyBirthday = (String[]) helper.getFinanceItem("isUpdateGenkeyBirthday");
			acc.isUpdateGenkeyBirthday = isUpdateGenkeyBirthday[0].equals("Y");
		} else {
			acc.isUpdateGenkeyBirthday = false;
		}

		if (helper.containsFinanceItemKey("isFirst_ETF_limit")) {
			String[] isFirst_ETF_limit = (String[]) helper.getFinanceItem("isFirst_ETF_limit");
			acc.isFirst_ETF_limit = isFirst_ETF_limit[0].equals("Y");
		} else {
			acc.isFirst_ETF_limit = false;
		}

		if (helper.containsFinanceItemKey("isMessageAddAccount")) {
			String[] isMessageAddAccount = (String[]) helper.getFinanceItem("isMessageAddAccount");
			acc.isMessageAddAccount = isMessageAddAccount[0].equals("Y");
		} else {
			acc.isMessageAddAccount = false;
		}

		if (helper.containsFinanceItemKey("isActiveBackNew")) {
			String[] isActiveBackNew = (String[]) helper.getFinanceItem("isActiveBackNew");
			acc.isActiveBackNew = isActiveBackNew[0].equals("Y");
		} else {
			acc.isActiveBackNew = false;
		}
		if (helper.containsFinanceItemKey("showWarrantOrderAlert")) {
			String[] showWarrantOrderAlert = (String[]) helper.getFinanceItem("showWarrantOrderAlert");
			Properties.getInstance().showWarrantOrderAlert = showWarrantOrderAlert[0].equals("Y");
		}
		if (helper.containsFinanceItemKey("warrantProductTypeCode")) {
			Properties.getInstance().warrantTypeCodeGroup = (String[]) helper.getFinanceItem("warrantProductTypeCode");
		}

		if (helper.containsFinanceItemKey("OPEN_SUBBROKAGER_BEST_BIDASK")) {
			String[] openSubBrokagerBestBidAsk = (String[]) helper.getFinanceItem("OPEN_SUBBROKAGER_BEST_BIDASK");
			Properties.getInstance().openSubBrokerageBestBidAsk = openSubBrokagerBestBidAsk[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("RELOAD_ACTIVEMSG_PAGE_FUNCID")) {
			String[] reloadFuncIds = (String[]) helper.getFinanceItem("RELOAD_ACTIVEMSG_PAGE_FUNCID");
			// Applied only when non-empty, so an empty list keeps the previous function ids.
			if (reloadFuncIds != null && reloadFuncIds.length > 0)
				Properties.getInstance().setReloadActivePageFuncId(reloadFuncIds);
		}
		if (helper.containsFinanceItemKey("isXOREncrypt")) {
			if (((String[]) helper.getFinanceItem("isXOREncrypt"))[0].equals("Y"))
				ACCInfo.getInstance().setXOREncrypt(context);
		}

		if (helper.containsFinanceItemKey("isPassMothed")) {
			if (((String[]) helper.getFinanceItem("isPassMothed"))[0].equals("Y"))
				ACCInfo.getInstance().setPassMothed(true);
		}

		// Matched case-insensitively, so "y" also counts. An empty value or a missing key gives
		// false.
		if (helper.containsFinanceItemKey("MergeOMark2EMark")) {
			String getEMarkValue = ((String[]) helper.getFinanceItem("MergeOMark2EMark"))[0];
			if (!TextUtils.isEmpty(getEMarkValue)) {
				ACCInfo.getInstance().isMergeOverseasFutureAndOptionList = getEMarkValue.equalsIgnoreCase("Y");
			} else {
				ACCInfo.getInstance().isMergeOverseasFutureAndOptionList = false;
			}

		} else {
			ACCInfo.getInstance().isMergeOverseasFutureAndOptionList = false;
		}

		// An empty value falls back to 1000, while a missing key leaves the previous interval.
		if (helper.containsFinanceItemKey("PREVENT_FAST_CLICK_INTERVAL")) {
			String preventFastClickInterval = ((String[]) helper.getFinanceItem("PREVENT_FAST_CLICK_INTERVAL"))[0];
			if (preventFastClickInterval != null && !preventFastClickInterval.equals("")) {
				ACCInfo.getInstance().setPreventFastClickInterval(Integer.parseInt(preventFastClickInterval));
			} else {
				ACCInfo.getInstance().setPreventFastClickInterval(1000);
			}
		}

		// For isVoteDebug, a present value other than "Y" leaves the flag unchanged, while a
		// missing key sets false.
		if (helper.containsFinanceItemKey("isVoteDebug")) {
			if (((String[]) helper.getFinanceItem("isVoteDebug"))[0].equals("Y"))
				ACCInfo.getInstance().setIsVoteDebug(true);
		} else {
			ACCInfo.getInstance().setIsVoteDebug(false);
		}

		// These display flags are only switched by the stated value ("N" off, or "Y" on) and are
		// never reset here.
		if (helper.containsFinanceItemKey("isShowCustomList")) {//是否显示市场区域自选股
			if (((String[]) helper.getFinanceItem("isShowCustomList"))[0].equals("N"))
				ACCInfo.getInstance().isShowCustomList = false;
		}

		if (helper.containsFinanceItemKey("dateShowMode")) {//设置市场区域内某些列日期的展示内容，是否同时展示年份
			ACCInfo.getInstance().dateShowMode = Integer.valueOf((((String[]) helper.getFinanceItem("dateShowMode"))[0]));
		}

		if (helper.containsFinanceItemKey("isShowSOTradeLoanInfo")) {//是否显示证券交易-融资融券信息
			if (((String[]) helper.getFinanceItem("isShowSOTradeLoanInfo"))[0].equals("N"))
				ACCInfo.getInstance().isShowSOTradeLoanInfo = false;
		}

		if (helper.containsFinanceItemKey("isAccountsToPersonalInfo")) {//是否展示同一证券号对应的期、权账户
			if (((String[]) helper.getFinanceItem("isAccountsToPersonalInfo"))[0].equals("Y"))
				ACCInfo.getInstance().isAccountsToPersonalInfo = true;
		}

		if (helper.containsFinanceItemKey("ORDER_TEL")) {
			Properties.getInstance().ORDER_TEL = ((String[]) helper.getFinanceItem("ORDER_TEL"))[0];
		}

		if (helper.containsFinanceItemKey("StockDog_Declaration_Mode")) {
			Properties.getInstance().stockDogDeclarationMode = ((String[]) helper.getFinanceItem("StockDog_Declaration_Mode"))[0];
		}
		if (helper.containsFinanceItemKey("SHOW_STOCK_MSG")) {
			Properties.getInstance().isShowStockMSMessage = ((String[]) helper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y");
		}
		if (helper.containsFinanceItemKey("FINGER_TOUCH")) {
			ACCInfo.getInstance().setFINGER_TOUCH(((String[]) helper.getFinanceItem("FINGER_TOUCH"))[0].equals("Y"));
		}
		if (helper.containsFinanceItemKey("FINGER_TOUCH_Samsung")) {
			ACCInfo.getInstance().setFINGER_TOUCH_Samsung(((String[]) helper.getFinanceItem("FINGER_TOUCH_Samsung"))[0].equals("Y"));
		}
		if (helper.containsFinanceItemKey("PRODUCT_NAME")) {
			ACCInfo.getInstance().setProductName(((String[]) helper.getFinanceItem("PRODUCT_NAME"))[0]);
		}

		if (helper.containsFinanceItemKey("ORDER_VOICE")) {
			ACCInfo.getInstance().setORDER_VOICE(((String[]) helper.getFinanceItem("ORDER_VOICE"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("MOVE_OLD_CATALBE_TO_NEW_CATABLE")) {
			ACCInfo.getInstance().setMOVE_OLD_CATALBE_TO_NEW_CATABLE(((String[]) helper.getFinanceItem("MOVE_OLD_CATALBE_TO_NEW_CATABLE"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("SYNC_ACCOUNTS_DATE_PERIOD")) {
			ACCInfo.getInstance().setAccountSaveDatePeriod(((String[]) helper.getFinanceItem("SYNC_ACCOUNTS_DATE_PERIOD"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("STOCK_ORDER_BUTTONS")) {
			ACCInfo.getInstance().setSTOCK_ORDER_BUTTONS(((String[]) helper.getFinanceItem("STOCK_ORDER_BUTTONS"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("STOCK_FO_FUTURE_ORDER_BUTTONS")) {
			ACCInfo.getInstance().setSTOCK_FO_FUTURE_ORDER_BUTTONS(((String[]) helper.getFinanceItem("STOCK_FO_FUTURE_ORDER_BUTTONS"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("STOCK_FO_OPTION_ORDER_BUTTONS")) {
			ACCInfo.getInstance().setSTOCK_FO_OPTION_ORDER_BUTTONS(((String[]) helper.getFinanceItem("STOCK_FO_OPTION_ORDER_BUTTONS"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("STOCK_EO_ORDER_BUTTONS")) {
			ACCInfo.getInstance().setSTOCK_EO_ORDER_BUTTONS(((String[]) helper.getFinanceItem("STOCK_EO_ORDER_BUTTONS"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("STOCK_GO_ORDER_BUTTONS")) {
			ACCInfo.getInstance().setSTOCK_GO_ORDER_BUTTONS(((String[]) helper.getFinanceItem("STOCK_GO_ORDER_BUTTONS"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("LOGIN_COMBINE_ACCOUNT_ID")) {
			ACCInfo.getInstance().setLOGIN_COMBINE_ACCOUNT_ID(((String[]) helper.getFinanceItem("LOGIN_COMBINE_ACCOUNT_ID"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("ACTIVE_POP_MSG")) {
			ACCInfo.getInstance().setACTIVE_POP_MSG(((String[]) helper.getFinanceItem("ACTIVE_POP_MSG"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("ACTIVE_POP_MSG_DURATION")) {
			ACCInfo.getInstance().setACTIVE_POP_MSG_DURATION(Integer.valueOf(((String[]) helper.getFinanceItem("ACTIVE_POP_MSG_DURATION"))[0]));
		}

		if (helper.containsFinanceItemKey("IS_SHOW_ALERT_ROOT_MSG")) {
			ACCInfo.getInstance().setIS_SHOW_ALERT_ROOT_MSG(((String[]) helper.getFinanceItem("IS_SHOW_ALERT_ROOT_MSG"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("DEFAULT_AUTO_LOGOUT_INDEX")) {
			ACCInfo.getInstance().setDEFAULT_AUTO_LOGOUT_INDEX(Integer.valueOf(((String[]) helper.getFinanceItem("DEFAULT_AUTO_LOGOUT_INDEX"))[0]));
		}

		if (helper.containsFinanceItemKey("AutoLogoutItem")) {
			ACCInfo.getInstance().setAutoLogoutItem((String[]) helper.getFinanceItem("AutoLogoutItem"));
		}

		// Every entry is parsed as a long; for example, {"300","600"} gives [300, 600]. A bad
		// entry throws and stops the load.
		if (helper.containsFinanceItemKey("AutoLogoutTime")) {
			String[] autoLogoutTimeStr = (String[]) helper.getFinanceItem("AutoLogoutTime");
			long[] temp = new long[autoLogoutTimeStr.length];
			for (int i = 0; i < autoLogoutTimeStr.length; i++) {
				temp[i] = Long.parseLong(autoLogoutTimeStr[i]);
			}
			ACCInfo.getInstance().setAutoLogoutTime(temp);
		}

		if (helper.containsFinanceItemKey("VOTE_WEB")) {
			ACCInfo.getInstance().setIsVoteWeb(((String[]) helper.getFinanceItem("VOTE_WEB"))[0].equals("Y"));
		}

		// These items overwrite static URL fields of HttpUtility for the whole process.
		if (helper.containsFinanceItemKey("VOTE_WEB_URL")) {
			HttpUtility.Url_Tdcc_Web = ((String[]) helper.getFinanceItem("VOTE_WEB_URL"))[0];
		}

		if (helper.containsFinanceItemKey("VOTE_WEB_API")) {
			HttpUtility.Url_Tdcc = ((String[]) helper.getFinanceItem("VOTE_WEB_API"))[0];
		}

		if (helper.containsFinanceItemKey("SellStockForRepayment")) {
			ACCInfo.getInstance().setHasSellStockForRepayment(((String[]) helper.getFinanceItem("SellStockForRepayment"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("FBS_robot_url")) {
			ACCInfo.getInstance().setFBS_robot_url(((String[]) helper.getFinanceItem("FBS_robot_url"))[0]);
		}

		if (helper.containsFinanceItemKey("SEC_ACCOUNT_LEN")) {
			ACCInfo.getInstance().setSecuritiesAccountLength(Integer.valueOf(((String[]) helper.getFinanceItem("SEC_ACCOUNT_LEN"))[0]));
		}

		if (helper.containsFinanceItemKey("NewActiveMessage")) {
			ACCInfo.getInstance().setNewActiveMessage(((String[]) helper.getFinanceItem("NewActiveMessage"))[0].equals("Y"));
		}
		if (helper.containsFinanceItemKey("HIDEBIRTHDAY")) {
			ACCInfo.getInstance().setHideBirthday(((String[]) helper.getFinanceItem("HIDEBIRTHDAY"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("OpenStockMatching")) {
			ACCInfo.getInstance().setOpenStockMatching(((String[]) helper.getFinanceItem("OpenStockMatching"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("USE_OPEN_STATUS")) {
			ACCInfo.getInstance().setPwdCenterStatus(((String[]) helper.getFinanceItem("USE_OPEN_STATUS"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("isUsingAccountsV2")) {
			if (((String[]) helper.getFinanceItem("isUsingAccountsV2"))[0].equals("Y"))
				ACCInfo.getInstance().isUsingAccountsV2 = true;
			else
				ACCInfo.getInstance().isUsingAccountsV2 = false;
		}

		if (helper.containsFinanceItemKey("ENABLE_SPEED_ORDER")) {
			Properties.getInstance().enableSpeedOrder = ((String[]) helper.getFinanceItem("ENABLE_SPEED_ORDER"))[0].equals("Y");
		}

		// An unparseable market value falls back to 1 instead of stopping the load.
		if (helper.containsFinanceItemKey("SpeedOrderMarket")) {
			String market = ((String[]) helper.getFinanceItem("SpeedOrderMarket"))[0];

			try {
				Properties.getInstance().speedOrderMarket = Integer.parseInt(market);
			} catch (Exception ex) {
				ex.printStackTrace();
				//default
				Properties.getInstance().speedOrderMarket = 1;
			}
		}

		if (helper.containsFinanceItemKey("SpeedOrderQueryInterval")) {
			String queryInterval = ((String[]) helper.getFinanceItem("SpeedOrderQueryInterval"))[0];

			// An unparseable interval leaves the earlier value in place.
			try {
				Properties.getInstance().speedOrderQueryInterval = Integer.parseInt(queryInterval);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (helper.containsFinanceItemKey("OpenOddLotTrading")) {
			ACCInfo.getInstance().setOpenOddLotTrading(((String[]) helper.getFinanceItem("OpenOddLotTrading"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("SEND_COST_EXPLANATION_LOG")) {
			ACCInfo.getInstance().setSendCostExplanationLog(((String[]) helper.getFinanceItem("SEND_COST_EXPLANATION_LOG"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("IPX_MAP")) {
			String[] IPXConnectMap = (String[]) helper.getFinanceItem("IPX_MAP");
			ACCInfo.getInstance().setIPXConnectMap(IPXConnectMap);
		}

		// Order-price regular expressions in RegularEx are replaced only by non-empty message
		// values. Missing or blank messages keep the current patterns.
		com.drateto.securities.object.Message messages = com.drateto.securities.object.Message.getInstance();
		if (messages.containMessageKey("FUTURES_OPTION_ORDER_PRICE_RESTRICT")) {
			String strReg = messages.getMessage("FUTURES_OPTION_ORDER_PRICE_RESTRICT");
			if (!TextUtils.isEmpty(strReg))
				RegularEx.FUTURES_OPTION_ORDER_PRICE_RESTRICT = strReg;
		}

		if (messages.containMessageKey("US_ORDER_PRICE_RESTRICT")) {
			String strReg = messages.getMessage("US_ORDER_PRICE_RESTRICT");
			if (!TextUtils.isEmpty(strReg))
				RegularEx.US_ORDER_PRICE_RESTRICT = strReg;
		}

		if (messages.containMessageKey("HK_ORDER_PRICE_RESTRICT")) {
			String strReg = messages.getMessage("HK_ORDER_PRICE_RESTRICT");
			if (!TextUtils.isEmpty(strReg))
				RegularEx.HK_ORDER_PRICE_RESTRICT = strReg;
		}

		if (messages.containMessageKey("STOCK_ORDER_PRICE_RESTRICT")) {
			String strReg = messages.getMessage("STOCK_ORDER_PRICE_RESTRICT");
			if (!TextUtils.isEmpty(strReg))
				RegularEx.STOCK_ORDER_PRICE_RESTRICT = strReg;
		}

		if (messages.containMessageKey("OSF_ORDER_PRICE_RESTRICT1")) {
			String strReg = messages.getMessage("OSF_ORDER_PRICE_RESTRICT1");
			if (!TextUtils.isEmpty(strReg))
				RegularEx.OSF_ORDER_PRICE_RESTRICT1 = strReg;
		}

		if (messages.containMessageKey("OSF_ORDER_PRICE_RESTRICT2")) {
			String strReg = messages.getMessage("OSF_ORDER_PRICE_RESTRICT2");
			if (!TextUtils.isEmpty(strReg))
				RegularEx.OSF_ORDER_PRICE_RESTRICT2 = strReg;
		}
		if (helper.containsFinanceItemKey("EnableOfficialIdMaskPolicy")) {
			Properties.getInstance().enableOfficialIdMaskPolicy = ((String[]) helper.getFinanceItem("EnableOfficialIdMaskPolicy"))[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("SHOW_WARNING_US")) {
			ACCInfo.getInstance().setWarning_US(((String[]) helper.getFinanceItem("SHOW_WARNING_US"))[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("EnableOfficialIdMaskPolicy")) {
			Properties.getInstance().enableOfficialIdMaskPolicy = ((String[]) helper.getFinanceItem("EnableOfficialIdMaskPolicy"))[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("ESTIMATEDSETTING")) {
			String[] item = (String[]) helper.getFinanceItem("ESTIMATEDSETTING");
			ACCInfo.getInstance().charge = Double.parseDouble(item[0]);
			ACCInfo.getInstance().MinCharge = Integer.parseInt(item[1]);
			for (int j = 2; j < 10; j++)
				ACCInfo.getInstance().estimateSetting[j - 2] = Integer.parseInt(item[j]);
		}

		if (helper.containsFinanceItemKey("ENABLE_VIP")) {
			String[] item = (String[]) helper.getFinanceItem("ENABLE_VIP");
			acc.setEnableVIP(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("EnableOfficialIdMaskPolicy")) {
			Properties.getInstance().enableOfficialIdMaskPolicy = ((String[]) helper.getFinanceItem("EnableOfficialIdMaskPolicy"))[0].equals("Y");
		}

		if (helper.containsFinanceItemKey("OPEN_OTP")) {
			String[] item = (String[]) helper.getFinanceItem("OPEN_OTP");
			acc.setHNSOTP(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("ACCOUNTS_SO_SMARTORDER")) {
			String[] item = (String[]) helper.getFinanceItem("ACCOUNTS_SO_SMARTORDER");
			acc.setSoOpenAccountSmartorder(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("ACCOUNTS_FO_SMARTORDER")) {
			String[] item = (String[]) helper.getFinanceItem("ACCOUNTS_FO_SMARTORDER");
			acc.setFoOpenAccountSmartorder(item[0].equals("Y"));
		}

		if (helper.containsFinanceItemKey("ENABLE_VIP")) {
			String[] item = (String[]) helper.getFinanceItem("ENABLE_VIP");
			acc.setEnableVIP(item[0].equals("Y"));
		}

		// The portal mode takes the raw first value without any "Y" comparison.
		if (helper.containsFinanceItemKey("FBS_LOGIN_MODE")) {
			ACCInfo.getInstance().setPortalMode(((String[]) helper.getFinanceItem("FBS_LOGIN_MODE"))[0]);
		}
	}

	/**
	 * Adds each non-'#' entry split at sign, using only its first two parts; entries without a
	 * separator are skipped, and later duplicates overwrite earlier ones. sign is a regular
	 * expression, as in String.split, so "a=b=c" maps a to b.
	 */
	private static Hashtable putTable(String[] item, Hashtable table, String sign) {
		for (int i = 0; i < item.length; i++) {
			if (!item[i].startsWith("#")) {
				String findItem[] = item[i].split(sign);
				if (findItem.length > 1) {
					table.put(findItem[0], findItem[1]);
				}
			}
		}
		return table;
	}

	/**
	 * Splits the text into entries at split1 and passes them to putTable. For example,
	 * "A=1\r\nB=2" with CRLF and "=" puts A→1 and B→2 into the given table, which is also
	 * returned.
	 */
	public static Hashtable addParameters(String stringToSplit, Hashtable table, String split1, String split2) {
		String[] item = stringToSplit.split(split1);

		return putTable(item, table, split2);
	}

	/**
	 * Empty input adds nothing. Otherwise each non-'#' CRLF line of the form "key=value" is
	 * registered with TickInfoUtil under the tick type parsed from tickType, and lines without '='
	 * are skipped.
	 */
	private static void addTickInfo(String input, String tickType) {
		if (TextUtils.isEmpty(input)) {
			return;
		}
		ACCInfo.getInstance();
		String[] priceArray = input.split(NEW_LINE);
		TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
		for (int i = 0; i < priceArray.length; i++) {
			if (!priceArray[i].startsWith("#")) {
				String[] p = priceArray[i].split("=");
				if (p.length > 1) {
					tickInfoUtil.addTickInfo(p[0], p[1], TickType.asTickType(tickType));
				}
			}
		}
	}
}
