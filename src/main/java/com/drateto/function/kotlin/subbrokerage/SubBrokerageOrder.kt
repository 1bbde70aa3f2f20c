/*
 * Hosts a WebView form page. onViewCreated picks one base URL at random from the "qac" preference
 * and loads its form path. Each finished page is then given device and account values through
 * setPreFormData. Page script calls notify on the "external" object, which parses key/value pairs
 * into the shared table Bundle and acts on its "cmd" entry, either going back or opening a URL in
 * another app.
 */
package com.drateto.function.kotlin.subbrokerage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.drateto.finance.sqlite.util.SharePreferenceManager
import com.drateto.function.BaseFragment
import com.drateto.function.R
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.PhoneInfo
import com.drateto.variable.`object`.trade.TradeImpl
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.random.Random
import kotlinx.coroutines.launch

open class SubBrokerageOrder : BaseFragment(){
    private lateinit var layout : View
    protected lateinit var webView : WebView
    private val table : Bundle = Bundle()

    /**
     * goBack() 為返回上頁處理函式
     */
    fun goBack() {
        // With an empty parent back stack, it opens "Menu" with Back set to false instead of
        // popping.
        if(parentFragmentManager.backStackEntryCount == 0) {
            val bd = Bundle()
            bd.putBoolean("Back", false)
            openFunction("Menu", bd)
        }else {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Hands subclasses the same Bundle that notify fills, not a copy.
     */
    protected val getTable : Bundle
        get() = table

    /**
     * WebView calls JavascriptInterface methods off the main thread, so UI work is launched in
     * viewLifecycleOwner.lifecycleScope.
     */
    @JavascriptInterface
    open fun notify(str : String?) {
        if(str != null) {
            // "cmd=back&flag" stores cmd="back" and flag=""; "a=b=c" stores a="b". Values are not
            // decoded here, and the table is never cleared between calls.
            for (param in str.split("&")) {
                val keyValue = param.split("=")
                if (keyValue.size > 1)
                    table.putString(keyValue[0], keyValue[1])
                else
                    table.putString(keyValue[0], "")
            }
            // Any other or missing cmd does nothing beyond storing the parsed pairs.
            when(table.getString("cmd", "")) {
                "back" -> {
                    viewLifecycleOwner.lifecycleScope.launch {
                        goBack()
                    }
                }
                "openNewPage" -> {
                    viewLifecycleOwner.lifecycleScope.launch{
                        // The url value arrives URL-encoded from the page, so it is decoded before
                        // parsing.
                        val uri = Uri.parse(URLDecoder.decode(table.getString("url")))
                        val it = Intent(Intent.ACTION_VIEW, uri)
                        hostActivity.startActivity(it)
                    }
                }
            }
        }
    }

    override fun softKeyBoardLockScreen(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layout = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_sub_brokerage_order, container, false)
        webView = layout.findViewById<WebView>(R.id.webView)!!
        // Page script reaches notify as external.notify(...).
        webView.addJavascriptInterface(this,"external")
        webView.settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }
        webView.webViewClient = object : WebViewClient(){
            override fun onPageFinished(view : WebView?, url : String?) {
                super.onPageFinished(view, url)
                // A null account name is sent as an empty string.
                val client = TradeImpl.account.getAccountName(2)
                val historyQuery = if(TradeImpl.account.hasAccount(2)) "Y" else "N"
                // Each of the nine values is URL-encoded before quoting, so quotes and spaces
                // become %27 and + and cannot break the JavaScript string literals.
                val jsArgs = String.format("'%s','%s','%s','%s','%s','%s','%s','%s','%s'",
                    URLEncoder.encode(CommonInfo.prodID),
                    URLEncoder.encode(CommonInfo.uniqueID),
                    URLEncoder.encode(client ?: ""),
                    URLEncoder.encode(PhoneInfo.imei),
                    URLEncoder.encode("GPHONE"),
                    URLEncoder.encode(Build.VERSION.SDK_INT.toString()),
                    URLEncoder.encode(PhoneInfo.model),
                    URLEncoder.encode(historyQuery),
                    URLEncoder.encode(getConfig().getString("wvprops", ""))
                )
                // Runs after every finished page load, including navigation inside the WebView.
                view?.loadUrl("javascript:setPreFormData(${jsArgs})")
            }
        }
        host.setBottomMenuEnable(false)
        return layout
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Hides the action bar on every resume.
        if (actionBarCompat.isShowing)
            actionBarCompat.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val shared = SharePreferenceManager(context)
        shared.loadPreference()
        if (shared.contains("qac")) {
            // With entries A and B, nextInt(0, 2) picks index 0 or 1, and "public/v1/uss/form" is
            // appended directly, so each entry must end where that path can follow.
            val apiURLList = shared.getString("qac", "").split(",")
            if(apiURLList.isNotEmpty()) {
                val ranVal = Random.nextInt(0, apiURLList.size)
                webView.loadUrl("${apiURLList[ranVal]}public/v1/uss/form")
            }
        }
    }
}
