/*
 * Requests the nyse form endpoint with a GET that has no body, through the base class's failover
 * send, and leaves reply parsing to the caller's callback.
 */
package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.drateto.network.IHttpCallback
import com.drateto.network.DratetoHttpParams

class SubBrokerageNyseForm(context: Context) : SubBrokerageBase(context) {

    val API = "public/v1/nyse/form"

    fun send(callback: IHttpCallback?) {

        var d = DratetoHttpParams()
        d.method = "GET"
        d.C2SDataType = 1
        d.S2CDataType = 2
        sendHttp(d, API, callback)

    }

}
