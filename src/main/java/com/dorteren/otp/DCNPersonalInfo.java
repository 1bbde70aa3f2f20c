/*
 * Overrides the CA section of the personal-info screen so the certificate apply and update buttons
 * both start the standard OTP authentication event. UseOTP packs the requested certificate action
 * into a Config bundle and hands it to the inherited function object.
 */
package com.dorteren.otp;

import android.os.Bundle;
import android.view.View;

import com.drateto.trade.account.PersonalInfo;

public class DCNPersonalInfo extends PersonalInfo {

    @Override
    protected void bindCaViews() {
        // The inherited binding runs first; a View keeps one click listener, so the listeners set
        // below take the place of any set there.
        super.bindCaViews();

        btnCaOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UseOTP("CaApply");
            }
        });

        btnCaUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UseOTP("CaUpdate");
            }
        });

    }

    public void UseOTP(String type) {
        Bundle extra = new Bundle();

        extra.putString("FunctionType", "EventManager");

        //標準型 OTP Event:OTPAuth
        extra.putString("FunctionEvent", "OTPAuth");

        //Config
        Bundle configExtra = new Bundle();
        //type : 使用CA憑證的執行動作
        // CaApply    申請憑證
        // CaUpdate   更新憑證
        configExtra.putString("CaStatus", type);

        extra.putBundle("Config", configExtra);

        function.doFunctionEvent(extra);
    }
}
