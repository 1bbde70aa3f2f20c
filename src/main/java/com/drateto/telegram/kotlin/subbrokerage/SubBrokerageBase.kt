/*
 * Sends HTTP requests to base URLs read from shared preferences and retries a failed request on
 * each URL of the list in turn. The URL list is held in the companion, so all instances share it.
 * The start and current indices belong to each instance.
 */
package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.drateto.finance.sqlite.util.SharePreferenceManager
import com.drateto.network.HttpData
import com.drateto.network.IHttpCallback
import com.drateto.network.Logger
import com.drateto.network.DratetoHttp
import com.drateto.network.DratetoHttpParams
import kotlin.random.Random

open class SubBrokerageBase(var context: Context) {

    var lastSendTime: Long = 0
    /**
     * Three seconds: a retry waits until this much time has passed since lastSendTime.
     */
    private val SEND_TIME_INTERVEL = (1 * 3 * 1000).toLong()
    var tryCount = 3

    private var firstSendIndex:Int = -1
    private var nowSendIndex:Int = -1

    /**
     * Splits the stored comma-separated value into url; if the key is missing, url stays null.
     */
    fun initUrl() {

        val manager = SharePreferenceManager(context)
        manager.loadPreference()
        if (manager.contains("qac")) {
            val str = manager.getString("qac", "")
            url = str.split(",")
        }

    }

    companion object {
        var url: List<String>? = null
    }

    fun sendHttp(d: DratetoHttpParams, api: String, b: IHttpCallback?) {

        if (url == null) {
            initUrl()
            // If url is still null, nothing is sent and no callback fires.
            if (url == null)
                return
        }

        // -1 means no request chain is in progress, so a random start index is picked.
        if (firstSendIndex == -1) {
            val randomIndex = Random.nextInt(0, url!!.size)
            firstSendIndex = randomIndex
            nowSendIndex = firstSendIndex
        }

        d.url = url!![nowSendIndex] + api

        val c = DratetoHttp()
        d.connectTimeout = 5000
        d.callback = object : IHttpCallback {
            override fun callback(httpData: HttpData?) {
                // Success ends the chain, so the next call picks a new random start.
                firstSendIndex = -1
                Logger.L("(${httpData?.code})${httpData?.data}")
                b?.callback(httpData)
            }

            override fun exception(code: Int, exceptionMessage: String?) {

                // Busy-wait until the minimum interval since the last send has passed
                while (true) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastSendTime < SEND_TIME_INTERVEL) {
                        continue
                    } else {
                        break
                    }
                }

                nowSendIndex += 1
                if (nowSendIndex >= url!!.size)
                    nowSendIndex = 0

                // Coming back to the start means every URL has failed. Example: with three URLs
                // and a start of 1, retries go to 2, then 0, then reach 1 again and report the
                // last error.
                if (nowSendIndex == firstSendIndex) {
                    firstSendIndex = -1
                    nowSendIndex = -1
                    b?.exception(code, exceptionMessage)
                } else {
                    d.url = url!![nowSendIndex] + api
                    Thread { c.send(d) }.start()
                }
            }
        }
        Thread { c.send(d) }.start()
        // This is set only for the first send; retries leave it unchanged.
        lastSendTime = System.currentTimeMillis()
    }
}
