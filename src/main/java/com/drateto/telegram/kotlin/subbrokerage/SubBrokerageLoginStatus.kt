/*
 * Pairs each login result HTTP status code with a description in Chinese.
 */
package com.drateto.telegram.kotlin.subbrokerage

enum class SubBrokerageLoginStatus(val code: Int, val description: String) {

    SUCCESS(200, "OK"),
    LOST_PARAMS(400, "必填參數未填寫"),
    NO_USER_OR_PERMISSION(404, "無此使用者或使用者權限已關閉"),
    SERVER_ERROR(500, "Server 發生錯誤 (請洽 RD)")

}
