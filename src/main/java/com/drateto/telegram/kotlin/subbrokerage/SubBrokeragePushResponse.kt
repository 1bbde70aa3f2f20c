package com.drateto.telegram.kotlin.subbrokerage

import com.google.gson.Gson

/**
 * One "M=" segment of a sub-brokerage push: the JSON object of a market's new authority, with the
 * same fields as a login reply's element (cid, auth as a SubBrokerageAuthStatus letter, reason, exg).
 */
class SubBrokeragePushResponse {

    var auth: String? = null
    var cid: String? = null
    var reason: String? = null
    var exg: String? = null

    companion object {

        fun parser(data: String): SubBrokeragePushResponse {
            return Gson().fromJson(data, SubBrokeragePushResponse::class.java)
        }

    }

}
