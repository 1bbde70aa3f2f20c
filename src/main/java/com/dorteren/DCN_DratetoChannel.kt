/*
 * Builds the view of a web channel screen. On the first call it inflates a layout and creates a
 * web view whose overrides supply the channel code and, when sendExtraInfo is set, user data as
 * JSON. It then applies any "Features" config, starts the page and adds the web view to fill the
 * content area. rootView is kept, so later calls reuse it and only repeat the action bar and
 * bottom menu steps.
 */
package com.dorteren

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.drateto.finance.sqlite.util.IOUtility
import com.drateto.securities.`object`.UserGroup
import com.drateto.securities.`object`.UserInfo
import com.drateto.securities.utility.Base64
import com.drateto.trade.view.DratetoChannel
import com.drateto.trade.view.DratetoWebViewExtImpl
import org.json.JSONArray
import org.json.JSONObject

class DCN_DratetoChannel : DratetoChannel() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The action bar is set up or hidden on every call, outside the rootView check, so it
        // follows showActionBar even when the old view is reused.
        if (showActionBar)
            setupActionBar(inflater, container)
        else
            actionBarCompat.hide()

        // The web view is built only once; a reused rootView keeps its loaded page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.drateto_channel_webview, null)
            val layout = rootView!!.findViewById<View>(R.id.content) as ViewGroup
            webView = object : DratetoWebViewExtImpl(this, true) {
                override fun getChannel(): String = channelCode

                // Returns an empty string unless sendExtraInfo is set. For "portal" only the first
                // "multi_id" entry is sent, with a "pwd" added, rewrapped as a one-element array;
                // other channels get the whole user group JSON.
                override fun getExtra(): String {
                    var result = ""
                    if (channelCode == "portal") {
                        if (sendExtraInfo) {
                            // org.json throws JSONException here if "multi_id" is absent or has no
                            // element at index 0.
                            val oneUserInfo = UserGroup.getInstance().asJSONObject()
                                .getJSONArray("multi_id").getJSONObject(0)
                            // the password is passed on Base64-encoded so that it can be decoded again
                            oneUserInfo.put("pwd", Base64().encode(IOUtility.readBytes(
                                UserGroup.getInstance().mapUserInfo.getPWD()
                            )))
                            result = JSONObject()
                                .put("multi_id", JSONArray().put(oneUserInfo))
                                .toString()
                        }
                    } else {
                        if (sendExtraInfo)
                            result = UserGroup.getInstance().asJSONObject().toString()
                    }
                    return result
                }

                // Encodes the password from the String's bytes in the platform default charset,
                // not through IOUtility.readBytes as getExtra does.
                override fun getLibGetIdMethodPwd(userInfo: UserInfo): String = Base64().encode(userInfo.getPWD().toByteArray())

                override fun getPrevious(): Any? = null
            }

            // Missing or empty "Features" leaves the web view props untouched.
            configBundle.getString("Features", "").let {
                if (!TextUtils.isEmpty(it))
                    webView.setWvprops(it)
            }
            // Runs after the props are set and before startPage.
            onWebViewCreated()

            // Only the "cloud" channel passes false to startPage; every other channel passes true.
            if (channelCode == "cloud")
                webView.startPage(false)
            else
                webView.startPage(true)
            // Full size plus weight 1 lets the web view take all remaining space in the content
            // layout.
            layout.addView(
                webView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    weight = 1f
                }
            )
        }
        // Runs on every call, so the bottom menu stays disabled even for a reused view.
        function.setBottomMenuEnable(false)
        return rootView
    }

    /**
     * The cast fails if the action bar view has no Button tagged "BtnLeft".
     */
    override fun setupActionBar(inflater: LayoutInflater?, container: ViewGroup?): View {
        return super.setupActionBar(inflater, container).apply {
            mBtnL = findViewWithTag<View>("BtnLeft") as Button
            mBtnL.text = "首頁"
        }
    }
}
