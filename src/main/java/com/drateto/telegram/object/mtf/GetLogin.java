package com.drateto.telegram.object.mtf;

/**
 * MTF /v2/login 的回覆（由 Gson 從 JSON 轉出），code 為 "00000" 表示成功
 */
public class GetLogin {
    public String code;
}
