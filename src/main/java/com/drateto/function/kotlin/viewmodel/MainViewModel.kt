/*
 * Asks the sub-brokerage login service which exchanges this device may view quotes for, applies
 * the answers and keeps push registrations in step with server connections. Login replies go
 * through checkSubBrokerageLogin, info replies through checkSubBrokerageLoginInfo and server
 * pushes through pushMessage, and all three feed changeType and the dialog messages. Push tokens
 * gathered in token are registered with PublishTelegram at once if the server is already
 * connected, or later from onNetworkStatusChanged. subBrokerageTable marks which servers are
 * registered. The observer and listener added in init are removed in onCleared, and saveState
 * copies the live data into the saved state handle.
 */
package com.drateto.function.kotlin.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.drateto.function.kotlin.utility.Hash
import com.drateto.network.HttpData
import com.drateto.network.IHttpCallback
import com.drateto.network.INetworkListener
import com.drateto.network.IObserverV2
import com.drateto.network.Logger
import com.drateto.network.NetworkManager
import com.drateto.network.NetworkStatus
import com.drateto.finance.sqlite.util.SharePreferenceManager
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageLogin
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageLoginInfo
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager
import com.drateto.telegram.kotlin.subbrokerage.SubBrokeragePushResponse
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.PhoneInfo

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements IObserverV2 to receive pushMessage and pushAlarm, and INetworkListener to receive
 * onNetworkStatusChanged.
 */
class MainViewModel(application: Application, private val state: SavedStateHandle) : AndroidViewModel(application),IObserverV2,INetworkListener {
    var subBrokerageTimeStamp : MutableLiveData<String>? = null
    var subBrokerageToken :MutableLiveData<Bundle>? = null
    /**
     * Backed by SavedStateHandle keys, so the value comes back after the state is restored. It is
     * also refilled by saveState.
     */
    var subBrokerageReason: MutableLiveData<String?> = state.getLiveData("SubBrokerageReason")
    /**
     * Guards against repeating the delayed follow-up query after the first successful login. It is
     * reset in init.
     */
    var subBrokerageAgainCheck: MutableLiveData<Boolean> = state.getLiveData("SubBrokerageAgainCheck")
    private val context = application
    /**
     * Maps an exchange server name to its push tokens joined with commas. It is read again in
     * onNetworkStatusChanged when a server connects later.
     */
    var token : Bundle? = null
    /**
     * Holds one boolean per push server name ("USP", "HKP", "SSP"). True means the token was
     * already registered there, so registerSubBrokerage is not sent twice.
     */
    var subBrokerageTable :Bundle? = null
    var status = 0
    val dialogMessage = MutableLiveData<Bundle>()
    init {

        subBrokerageTimeStamp = state.getLiveData("SubBrokerageTimeStamp")
        subBrokerageToken = state.getLiveData("SubBrokerageToken") // 存放各市場推送 token
        // Starting at false lets the first 200 reply in checkSubBrokerageLogin schedule exactly
        // one follow-up info request.
        subBrokerageAgainCheck.postValue(false)
        // 註冊 NetworkManager 訊息回傳
        val manager = NetworkManager.getInstance()
        // The check keeps a recreated model from being added twice as an observer, which would
        // deliver each push twice.
        if (!manager.hasObserverV2(this))
            manager.addObserverV2(this)
        // toString() is the listener key. onCleared removes the listener with the same key, so the
        // two calls must keep using the same string.
        manager.appendNetworkListener(toString(),this)
    }

    // 依市場與原因(KICK / EXPIRED / BAN)組出提示訊息並通知畫面
    private fun checkAndShowMessage(exg: String?, reason: String?) {
        // If exg matches none of the three server names, both strings stay empty. A known reason
        // still produces a message, just without a market name.
        var marketName = ""
        var marketCode = ""
        when (exg) {
            SubBrokerageManager.ServerType.US.serverName -> {
                marketName = "美股"
                marketCode = SubBrokerageManager.ServerType.US.name
            }
            SubBrokerageManager.ServerType.HK.serverName -> {
                marketName = "港股"
                marketCode = SubBrokerageManager.ServerType.HK.name
            }
            SubBrokerageManager.ServerType.CN.serverName -> {
                marketName = "陸股"
                marketCode = SubBrokerageManager.ServerType.CN.name
            }
        }
        var msg = ""
        // Any reason other than KICK, EXPIRED or BAN leaves msg empty, so nothing is posted. For
        // example, a null reason shows no dialog.
        when (reason) {
            "KICK" -> {
                msg = "非專業用戶僅能同時間登入單一裝置查看${marketName}即時報價，您已於其他裝置登入，此裝置將登出即時${marketName}報價權限。"
            }
            "EXPIRED" -> {
                msg = "您的即時${marketName}報價觀看權限已過期，請重新申請。"
            }
            "BAN" -> {
                msg = "您的即時${marketName}報價權限已失效, 詳情請洽券商。"
            }
        }
        if (msg.isNotEmpty()){
            val bundle = Bundle()
            bundle.putString("Message",msg)
            bundle.putString("MarketType",marketCode)
            // postValue lets the callbacks, which may run off the main thread, hand the bundle to
            // the observing screen. The bundle carries the text plus the ServerType name as
            // MarketType.
            dialogMessage.postValue(bundle)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // 反註冊 NetworkManager 訊息回傳
        val manager = NetworkManager.getInstance()
        // Mirrors the registration in init so the singleton manager keeps no reference to a
        // cleared view model.
        if (manager.hasObserverV2(this))
            manager.removeObserverV2(this)
        manager.removeNetworkListener(toString())
    }

    /**
     * Every caller passes response.cid as productType and response.auth as connectionType. The
     * auth letter picks cid, and any letter other than N, R or D, including null, falls back to
     * "2".
     */
    fun changeType(productType : String?, connectionType : String?){
        if (subBrokerageTable == null)
            subBrokerageTable = Bundle()
        var cid = "2"
        when (connectionType) {
            "N" -> {
                // 0:嚴格禁止即時報價推送
                cid = "0"
            }
            "R" ->{
                // 1:延遲行情
                cid = "1"
            }
            "D" ->{
                // 2:即時行情
                cid = "2"
            }
            else ->{
                cid = "2"
            }
        }
        // Only productType "NYSE" has an effect. Every other value only allocates
        // subBrokerageTable if it is missing.
        if (productType == "NYSE"){
            // The previous CommonInfo.USType is passed before it is overwritten, so reConnect
            // receives both the new and the old value. Example: auth "R" with USType "2" calls
            // reConnect(US, "1", "2"), then stores "1".
            SubBrokerageManager.reConnect(SubBrokerageManager.ServerType.US,cid, CommonInfo.USType)
            CommonInfo.USType = cid
        }
    }

    fun checkSubBrokerageLogin(){
        // Without the exchange list there is nothing to ask for, so no request is sent and only a
        // log line is written.
        if (CommonInfo.qac.isNullOrEmpty()){
            Logger.L("NoQAC")
            return
        }
        viewModelScope.launch {
            val request = SubBrokerageLogin.Request().also {
                it.exgs = CommonInfo.qac
                it.pid = CommonInfo.prodID
                // Identifiers are hashed through Hash.sha1 before sending.
                // checkSubBrokerageLoginInfo builds the same request fields.
                it.uid = Hash.sha1(CommonInfo.uniqueID)
                it.org = "GPHONE"
                it.hid = Hash.sha1(PhoneInfo.imei)
            }
            SubBrokerageLogin(getApplication()).send(request,object : IHttpCallback {
                override fun callback(httpData: HttpData?) {
                    if (httpData?.code == 200){
                        if (subBrokerageAgainCheck.value == false){ // 首次成功後，延遲一段時間再查詢一次券商參數
                            subBrokerageAgainCheck.postValue(true)
                            viewModelScope.launch {
                                // random() picks a whole number of seconds from 25 to 35
                                // inclusive. For example, 30 gives a 30000 ms delay before the
                                // info request, which passes false so no dialogs appear.
                                val range = (25..35)
                                val delayTime = range.random()*1000L
                                delay(delayTime)
                                checkSubBrokerageLoginInfo(false)
                            }
                        }
                    }
                    // The parsing below runs whatever the HTTP code is. Only the follow-up
                    // scheduling depends on 200.
                    val gson = httpData!!.data
                    val list = SubBrokerageLogin.parser(gson)
                    for (response in list){
                        val sharePreferenceManager = SharePreferenceManager(context)
                        sharePreferenceManager.loadPreference()
                        // Any auth other than "R" publishes the reason. A preference entry keyed
                        // by exchange acts as a shown-once marker, so the dialog appears only the
                        // first time until auth returns to "R" and the marker is removed.
                        if (response.auth != "R"){
                            subBrokerageReason.postValue(response.reason)
                            if (!sharePreferenceManager.contains(response.exg)){
                                sharePreferenceManager.putBoolean(response.exg,true)
                                checkAndShowMessage(response?.exg,response.reason)
                            }
                        }else{
                            if (sharePreferenceManager.contains(response.exg))
                                sharePreferenceManager.remove(response.exg)
                        }
                        changeType(response.cid,response.auth)
                        // CommonInfo.subBrokerageReason gathers the latest non-null reason per
                        // exchange. Null reasons leave earlier entries in place.
                        if(CommonInfo.subBrokerageReason == null)
                            CommonInfo.subBrokerageReason = Bundle()
                        if (response.reason != null)
                            CommonInfo.subBrokerageReason.putString(response.exg,response.reason)
                        if (response.pushtks != null){
                            if (token == null)
                                token = Bundle()
                            // Tokens are joined with commas, for example ["a","b"] becomes "a,b".
                            // An empty list leaves the builder empty, so nothing is stored or
                            // registered.
                            val stringBuilder = StringBuilder()
                            val pushtks = response.pushtks!!
                            for ((index,pushtk) in pushtks.withIndex()){
                                stringBuilder.append(pushtk)
                                if (index != pushtks.size - 1)
                                    stringBuilder.append(",")
                            }
                            if (stringBuilder.isNotEmpty()) {
                                token!!.putString(response.exg, stringBuilder.toString())
                                subBrokerageToken?.postValue(token)
                                val networkManager = NetworkManager.getInstance()
                                when (response.exg) {
                                    SubBrokerageManager.ServerType.US.serverName -> {
                                        if (subBrokerageTable == null)
                                            subBrokerageTable = Bundle()
                                        // Bundle.getBoolean returns false for a missing key, so an
                                        // unregistered server passes. Registering here needs the
                                        // server to be connected already; otherwise
                                        // onNetworkStatusChanged registers it on status 0.
                                        if (subBrokerageTable?.getBoolean("USP") == false && networkManager.isConnect("USP")) {
                                            subBrokerageTable?.putBoolean("USP", true)
                                            Logger.L("RegisterSubBrokerageUS:$stringBuilder")
                                            PublishTelegram.getInstance().registerSubBrokerage("USP", stringBuilder.toString(), CommonInfo.prodID)
                                        }
                                    }
                                    SubBrokerageManager.ServerType.HK.serverName -> {
                                        if (subBrokerageTable == null)
                                            subBrokerageTable = Bundle()
                                        if (subBrokerageTable?.getBoolean("HKP") == false && networkManager.isConnect("HKP")) {
                                            subBrokerageTable?.putBoolean("HKP", true)
                                            Logger.L("RegisterSubBrokerageHK:$stringBuilder")
                                            PublishTelegram.getInstance().registerSubBrokerage("HKP", stringBuilder.toString(), CommonInfo.prodID)
                                        }
                                    }
                                    SubBrokerageManager.ServerType.CN.serverName -> {
                                        if (subBrokerageTable == null)
                                            subBrokerageTable = Bundle()
                                        if (subBrokerageTable?.getBoolean("SSP") == false && networkManager.isConnect("SSP")) {
                                            subBrokerageTable?.putBoolean("SSP", true)
                                            Logger.L("RegisterSubBrokerageCN:$stringBuilder")
                                            PublishTelegram.getInstance().registerSubBrokerage("SSP", stringBuilder.toString(), CommonInfo.prodID)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Called once after every parsed response has been handled.
                    SubBrokerageManager.connectFirst()
                }
                override fun exception(code: Int, message: String?) {

                }
            })
        }

    }

    //請求券商參數
    fun checkSubBrokerageLoginInfo(showMessage : Boolean){
        viewModelScope.launch {
            val request = SubBrokerageLoginInfo.Request().also {
                it.exgs = CommonInfo.qac
                it.pid = CommonInfo.prodID
                it.uid = Hash.sha1(CommonInfo.uniqueID)
                it.org = "GPHONE"
                it.hid = Hash.sha1(PhoneInfo.imei)
            }
            SubBrokerageLoginInfo(getApplication()).send(request,object : IHttpCallback {
                override fun callback(httpData: HttpData?) {
                    val gson = httpData!!.data
                    val list = SubBrokerageLoginInfo.parser(gson)
                    // Starts from CommonInfo.originalMarket and adds market codes for each
                    // exchange whose auth is "R" or "D". As a set, it keeps each code once but not
                    // in any fixed order.
                    val marketTypeList = HashSet<String>()
                    for (item in CommonInfo.originalMarket){
                        marketTypeList.add(item)
                    }
                    for (response in list) {
                        changeType(response.cid,response.auth)
                        if (response.auth == "R" || response.auth == "D"){
                            when (response.exg) {
                                SubBrokerageManager.ServerType.US.serverName -> {
                                    if (!marketTypeList.contains("11"))
                                        marketTypeList.add("11")
                                    if (!marketTypeList.contains("12"))
                                        marketTypeList.add("12")
                                    if (!marketTypeList.contains("13"))
                                        marketTypeList.add("13")
                                }
                                SubBrokerageManager.ServerType.HK.serverName -> {
                                    if (!marketTypeList.contains("09"))
                                        marketTypeList.add("09")
                                }
                                SubBrokerageManager.ServerType.CN.serverName -> {
                                    if (!marketTypeList.contains("07"))
                                        marketTypeList.add("07")
                                    if (!marketTypeList.contains("08"))
                                        marketTypeList.add("08")
                                }
                            }
                        }

                        // Unlike checkSubBrokerageLogin, this path has no shown-once marker:
                        // dialogs depend only on showMessage.
                        if (response.auth != "R") {
                            subBrokerageReason.postValue(response.reason)
                            if (showMessage)
                                checkAndShowMessage(response.exg, response.reason)
                        }
                    }
                    // 將市場整合並設定
                    val iterator = marketTypeList.iterator()

                    // Joins the set with commas, then splits it back into an array for
                    // CommonInfo.setMarket. An empty set yields an array holding one empty string.
                    val stringBuilder = StringBuilder()
                    while (iterator.hasNext()) {
                        val market = iterator.next()
                        stringBuilder.append(market)
                        if (iterator.hasNext())
                            stringBuilder.append(",")
                    }
                    CommonInfo.setMarket(stringBuilder.split(",").toTypedArray())
                }

                override fun exception(code: Int, message: String?) {

                }
            })
        }

    }

    override fun onNetworkStatusChanged(networkStatus: NetworkStatus?) {
        var push : String? = null
        // Each push server name is paired with the token stored under the matching ServerType
        // serverName.
        when (networkStatus?.serverName) {
            "USP" -> {
                when (networkStatus.status){
                    0 -> {
                        push = token?.getString(SubBrokerageManager.ServerType.US.serverName)
                        if (subBrokerageTable == null)
                            subBrokerageTable = Bundle()
                        // On status 0 the stored token is registered once. The flag blocks repeats
                        // until status 1 removes it.
                        if (subBrokerageTable?.getBoolean("USP") == false && push != null){
                            subBrokerageTable?.putBoolean("USP",true)
                            Logger.L("RegisterSubBrokerageUS=$push")
                            PublishTelegram.getInstance().registerSubBrokerage("USP", push, CommonInfo.prodID)
                        }
                    }
                    1 -> {
                        // Removing the key, rather than setting it false, still makes getBoolean
                        // return false, so the next status 0 registers again.
                        if (subBrokerageTable?.getBoolean("USP") == true) {
                            Logger.L("RegisterSubBrokerageRemoveUS")
                            subBrokerageTable?.remove("USP")
                        }
                    }
                }
            }

            "HKP" -> {
                when (networkStatus.status){
                    0 -> {
                        push = token?.getString(SubBrokerageManager.ServerType.HK.serverName)
                        if (subBrokerageTable == null)
                            subBrokerageTable = Bundle()
                        if (subBrokerageTable?.getBoolean("HKP") == false && push != null){
                            subBrokerageTable?.putBoolean("HKP",true)
                            Logger.L("RegisterSubBrokerageHK=$push")
                            PublishTelegram.getInstance().registerSubBrokerage("HKP", push, CommonInfo.prodID)
                        }
                    }
                    1 -> {
                        if (subBrokerageTable?.getBoolean("HKP") == true) {
                            Logger.L("RegisterSubBrokerageRemoveHK")
                            subBrokerageTable?.remove("HKP")
                        }
                    }
                }
            }

            "SSP" -> {
                when (networkStatus.status){
                    0 -> {
                        push = token?.getString(SubBrokerageManager.ServerType.CN.serverName)
                        if (subBrokerageTable == null)
                            subBrokerageTable = Bundle()
                        if (subBrokerageTable?.getBoolean("SSP") == false && push != null){
                            subBrokerageTable?.putBoolean("SSP",true)
                            Logger.L("RegisterSubBrokerageCN=$push")
                            PublishTelegram.getInstance().registerSubBrokerage("SSP", push, CommonInfo.prodID)
                        }
                    }
                    1 -> {
                        if (subBrokerageTable?.getBoolean("SSP") == true) {
                            Logger.L("RegisterSubBrokerageRemoveCN")
                            subBrokerageTable?.remove("SSP")
                        }
                    }
                }
            }
        }
    }

    override fun pushMessage(service: String, serverName: String, message: String) {
        // Only pushes addressed to "@" plus the product id are handled. Others are ignored here.
        if (service == "@${CommonInfo.prodID}") {
            Logger.L("ReceiveSubBrokeragePush=$message")
            val splitList = message.split(";")
            for (split in splitList){
                if (split.startsWith("M=")){
                    // replace strips every "M=" in the piece, not just the prefix. For example,
                    // "A=1;M=xyz" yields "xyz" for the parser.
                    val result = split.replace("M=","")
                    val response = SubBrokeragePushResponse.parser(result)
                    changeType(response.cid,response.auth)
                    if (response.auth != "R") {
                        subBrokerageReason.postValue(response.reason)
                        if(CommonInfo.subBrokerageReason == null)
                            CommonInfo.subBrokerageReason = Bundle()
                        CommonInfo.subBrokerageReason.putString(response.exg, response.reason)
                        // Pushes always publish the reason and show a dialog when auth is not "R",
                        // with no shown-once marker.
                        checkAndShowMessage(response.exg, response.reason)
                    }
                }
            }
        }
    }

    override fun pushAlarm(serverName: String, idCode: String, b: ByteArray) {

    }

    /**
     * The again-check flag is not written here, since init sets it to false on every new instance.
     */
    fun saveState(){
        state.set("SubBrokerageTimeStamp",subBrokerageTimeStamp?.value)
        state.set("SubBrokerageToken",subBrokerageToken?.value)
        state.set("SubBrokerageReason",subBrokerageReason.value)
    }

}
