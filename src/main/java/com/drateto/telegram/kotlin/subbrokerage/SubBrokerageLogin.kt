/*
 * Builds a login request, posts it as a JSON body through the base class's failover send, and
 * parses the reply as a JSON array of responses.
 */
package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.google.gson.Gson
import com.drateto.finance.sqlite.util.IOUtility
import com.drateto.network.IHttpCallback
import com.drateto.network.Logger
import com.drateto.network.DratetoHttpParams

class SubBrokerageLogin(context: Context):SubBrokerageBase(context) {

    val API = "public/v1/login"

    fun send(r:Request, callback: IHttpCallback?) {

        var gson = Gson()

        var d = DratetoHttpParams()
        d.method = "POST"
        d.C2SDataType = 1
        d.S2CDataType = 2
        var json = gson.toJson(r)
        Logger.L(json)
        d.b = IOUtility.readBytes(json)

        sendHttp(d, API, callback)

    }

    class Request {

        /**
         * pid and uid have no default. The nullable fields are left out of the JSON when null,
         * because Gson skips nulls by default.
         */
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
        var pushtks:List<String>? = null
        var isprof:String? = null

    }

    companion object {

        fun parser(data:String): List<Response> {

            var gson = Gson()
            // The reply must be a JSON array; a single object makes Gson throw.
            val r = gson.fromJson(data, Array<Response>::class.java)

            return r.toList()

        }

    }


}
