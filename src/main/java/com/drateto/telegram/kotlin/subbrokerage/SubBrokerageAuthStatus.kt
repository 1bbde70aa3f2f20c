/*
 * Maps each auth state to its one-letter status code.
 */
package com.drateto.telegram.kotlin.subbrokerage

enum class SubBrokerageAuthStatus(val status:String) {
    REAL_TIME("R"),
    DELAY_TIME("D"),
    NO_CONNECTION("N")
}
