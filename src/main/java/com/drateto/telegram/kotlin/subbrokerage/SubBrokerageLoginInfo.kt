/*
 * Requests login info with a GET that carries the login fields in its query string. The reply is
 * parsed as a JSON array of responses that have no push tokens.
 */
package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.google.gson.Gson
import com.drateto.network.IHttpCallback
import com.drateto.network.DratetoHttpParams

class SubBrokerageLoginInfo(context: Context) : SubBrokerageBase(context) {

    val API = "public/v1/logininfo?pid=%s&uid=%s&org=%s&hid=%s&exgs=%s"

    fun send(r:Request, callback: IHttpCallback?) {

        var d = DratetoHttpParams()
        d.method = "GET"
        d.C2SDataType = 1
        d.S2CDataType = 2
        // An unset optional field is sent as an empty value, and every value is URL-encoded.
        var api = String.format(API, enc(r.pid), enc(r.uid), enc(r.org), enc(r.hid), enc(r.exgs))
        sendHttp(d, api, callback)

    }

    /**
     * Example: null becomes an empty value, and 'a b' becomes 'a+b'.
     */
    private fun enc(v: String?): String = java.net.URLEncoder.encode(v ?: "", "UTF-8")

    class Request {

        // Both must be assigned before send, because send reads them and throws if they are unset.
        lateinit var pid:String
        lateinit var uid:String
        var org:String? = null
        var hid:String? = null
        var exgs:String? = null

    }

    class Response {

        var auth:String? = null
        var cid:String? = null
        var reason:String? = null
        var exg:String? = null
        var isprof:String? = null

    }

    companion object {

        fun parser(data:String): List<Response> {

            var gson = Gson()
            // As in the login parser, the reply must be a JSON array.
            val r = gson.fromJson(data, Array<Response>::class.java)

            return r.toList()

        }

    }


}
