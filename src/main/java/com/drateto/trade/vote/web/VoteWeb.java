/*
 * Hosts a DratetoWebViewVote that shows the electronic voting web page while reusing the app's
 * existing HTTP session. onCreate builds a CaInfo once from the product ID and user ID.
 * onCreateView wipes the WebView's cache, form data, history and cookies, writes the session
 * cookie, then loads or restores the page. The page calls back through IWebViewVote to open links,
 * pop this fragment, log out or request signing. loadSignP7 signs with ca_info and returns the
 * result to a page JavaScript function through loadJavaFunction.
 */
package com.drateto.trade.vote.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewVote;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.securities.voteweb.DratetoWebViewVote;
import com.drateto.trade.R;
import com.drateto.trade.vote.BaseElecVote;

public class VoteWeb extends BaseElecVote implements IWebViewVote {
    private DratetoWebViewVote mWebView;
    private CaInfo ca_info;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Only built when absent, so a fragment instance reuses one CaInfo for all later signing.
    	if (null == ca_info) {
    		ca_info = CaInfo.createInstance(activity, 
    				ACCInfo.getInstance().getTPProdID(), 
    				UserGroup.getInstance().getMapUserInfo().getID());
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.elec_vote_web, container,false);
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	// disable button
    	setupButtons(false, false);
    	
    	setContentText(ACCInfo.getMessage("ELECVOTE_TITLE_TEXT"));
		//開啟 or 關閉自選股及功能menu按鈕
		setMenuButtonVisible(false, null);
		
		actionBar = getActionBarCompat();
		actionBar.hide();
		
    	mWebView = (DratetoWebViewVote) rootView.findViewById(R.id.wv_vote);
    	// Registers this fragment as the target for the WebView's vote callbacks.
    	mWebView.iWebViewVote = this;
    	mWebView.clearCache(true);
    	mWebView.clearFormData();
    	mWebView.clearHistory();

    	// Every cookie is removed and synced first, so the session cookie set below is the only
    	// one present.
    	CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieSyncMngr.sync();
    	
        // The suffix is appended to the device's default user agent rather than replacing it.
        String userAgent = mWebView.getSettings().getUserAgentString() + "/ON_TDCC_APP_SEC";

        mWebView.getSettings().setUserAgentString(userAgent);
        cookieManager.setAcceptCookie(true);
        // resume cookie
        String cookieString = "JSESSIONID=" + HttpUtility.getInstance().getSession();
        // A stored session that already contains "JSESSIONID" is used as is; otherwise the bare ID
        // is prefixed, e.g. "abc" becomes "JSESSIONID=abc".
        if (HttpUtility.getInstance().getSession().contains("JSESSIONID")) {
        	cookieString = HttpUtility.getInstance().getSession();
        }
        // The cookie is set for getUrl_Tdcc_Web(false), while loadUrl loads getUrl_Tdcc_Web(true).
        cookieManager.setCookie(
        		HttpUtility.getInstance().getUrl_Tdcc_Web(false),
        		cookieString);
        cookieSyncMngr.sync();

    	// On recreation the saved WebView state is restored instead of reloading the start URL.
    	if (null != savedInstanceState)
    		mWebView.restoreState(savedInstanceState);
    	else
    		loadUrl();
    	
    	return rootView;
    }
    
    /**
     * Only the WebView state goes into the bundle, which onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the state of the WebView
    	mWebView.saveState(outState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// the back key is consumed here
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true swallows the back key, so leaving the page goes through backVoteMain
			// instead.
			return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private void loadUrl() {
    	String url = HttpUtility.getInstance().getUrl_Tdcc_Web(true);
    	mWebView.loadUrl(url);
    }
    
    /**
     * Builds "javascript:webKey('0','',DATA)"; e.g. webKey "cb" and DATA "'x'" give
     * javascript:cb('0','','x'). DATA is inserted unquoted, so it must already be a valid
     * JavaScript expression.
     */
    private String getLoadJavaStr(String DATA, String webKey) {
    	StringBuilder sBuid = new StringBuilder();
    	sBuid.append("javascript:");
    	sBuid.append(webKey);
    	sBuid.append("('0','',");
    	sBuid.append(DATA);
    	sBuid.append(")");
    	return sBuid.toString();
	}
    
    @Override
    public void openBrowser(String link) {
        // Any failure to start the view intent is printed and otherwise ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the linked document with a title chosen from the link.
     * 
     * @param link  the link of the document
     */
    @Override
    public void openPdf(String link) {
        // Links matching none of the markers are ignored; only the user manual is opened with an
        // empty session.
        if(link.contains("-F05")){
        	openBrowser2(link, "瀏覽議事資料", true, HttpUtility.getInstance().getSession());
        }
        else if(link.contains("UserManual")){
        	openBrowser2(link, "操作手冊", true, "");
        }
        else if(link.contains("-F09") || link.contains("-F10")){
        	openBrowser2(link, "候選人經歷", true, HttpUtility.getInstance().getSession());
        }
    }
    
    /**
     * 從上層FragmentManager 強制出pop 此VoteWeb
     */
    @Override
	public void backVoteMain() {
		if (getFragmentManager() != null)
			getFragmentManager().popBackStack();
	}
    
    /**
     * Loads the given javascript URL on the WebView's thread.
     * @param string
     */
    @Override
	public void loadJavaFunction(final String string) {
		// post queues the load on the WebView's own thread, so callers on other threads can use
		// this.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl(string);
			}
		});
	}

	@Override
	public void logout() {
		doLogoutRequest();
	}

    @Override
    public void loadSignP7(String p7, String url) {
    	// Signs p7 with the certificate from ca_info and hands the result to the page function
    	// named by url.
    	String datastrP7 = mWebView.getDataStrP7(activity, ca_info, p7);
    	loadJavaFunction(getLoadJavaStr(datastrP7, url));
    }
}
