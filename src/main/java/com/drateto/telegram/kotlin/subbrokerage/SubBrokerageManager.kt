/*
 * Opens and switches paired socket connections for the HK, US and CN markets through
 * NetworkManager. The arrays serverType, realtime and delay line up by index: 0 is HK, 1 is US and
 * 2 is CN, and each realtime and delay entry is a pair of names. A type value of "1" selects the
 * realtime pair and "2" selects the delay pair.
 */
package com.drateto.telegram.kotlin.subbrokerage

import com.drateto.network.NetworkManager
import com.drateto.variable.`object`.CommonInfo

object SubBrokerageManager {

    enum class ServerType(val serverName:String) {
        US("USS"),
        CN("SDJ"),
        HK("HKS")
    }

    private val serverType = arrayOf(CommonInfo.HKType, CommonInfo.USType, CommonInfo.CNType)
    private val realtime = arrayOf(arrayOf("HKQ", "HKP"), arrayOf("USQ", "USP"), arrayOf("SSQ", "SSP"))
    private val delay = arrayOf(arrayOf("DHKQ", "DHKP"), arrayOf("DUSQ", "DUSP"), arrayOf("DSSQ", "DSSP"))

    fun connectFirst() {

        var networkManager = NetworkManager.getInstance()
        for ( i in serverType.indices) {
            // Any other value connects neither pair; the comparison ignores case.
            if (serverType[i].equals("1", true)) {
                networkManager.connect(realtime[i][0])
                networkManager.connect(realtime[i][1])
            }
            else if (serverType[i].equals("2", true)) {
                networkManager.connect(delay[i][0])
                networkManager.connect(delay[i][1])
            }
        }
    }

    /**
     * Only US switches connections. The HK and CN branches are empty, and equal new and old values
     * do nothing.
     */
    fun reConnect(serverType: ServerType, new:String, old:String) {

        var networkManager = NetworkManager.getInstance()

        if (new != old) {
            when (serverType) {
                ServerType.HK ->  {

                }
                ServerType.US ->  {
                    // 關閉
                    if (old.equals("2")) {
                        if (networkManager.hasSocket(delay[1][0]))
                            networkManager.removeSocket("DUSQ")
                        if (networkManager.hasSocket(delay[1][1]))
                            networkManager.removeSocket("DUSP")
                    }
                    else if (old.equals("1")) {
                        if (networkManager.hasSocket(realtime[1][0]))
                            networkManager.removeSocket("USQ")
                        if (networkManager.hasSocket(realtime[1][1]))
                            networkManager.removeSocket("USP")
                    }
                    // 開啟
                    if (new.equals("1")) {
                        networkManager.connect("USQ")
                        networkManager.connect("USP")
                    }
                    else if (new.equals("2")) {
                        networkManager.connect("DUSQ")
                        networkManager.connect("DUSP")
                    }
                }
                ServerType.CN ->  {

                }
            }
        }

    }

}
