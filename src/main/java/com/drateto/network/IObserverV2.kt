/*
 * Callbacks for pushed text messages and byte-array alarms, each tagged with a server name.
 */
package com.drateto.network

interface IObserverV2 {
    fun pushMessage(service: String, serverName: String, message: String)
    fun pushAlarm(serverName: String, idCode: String, b: ByteArray)
}
