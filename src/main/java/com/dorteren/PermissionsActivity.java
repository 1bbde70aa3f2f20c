package com.dorteren;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.drateto.securities.phone.login.AgreeAuthorityActivity;
import com.drateto.variable.object.CommonInfo;

/**
 * Permission screen that asks for the listed permissions and then opens MyDrateto.
 */
public class PermissionsActivity extends AgreeAuthorityActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * 完成授權取得後要進行的動作
     */
    @Override
    protected void onPermissionsGranted() {
        // Once every permission is granted, MyDrateto starts and this screen finishes, so back does
        // not return here.
        Intent intent = new Intent(this, MyDrateto.class);
        startActivity(intent);
        finish();
    }

    /**
     * 要求哪幾項權限
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These fields are set before super.onCreate so the base activity has the permission list
        // and dialog title when it runs.
        requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE};
        dialogTitle = CommonInfo.productName;
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.agree_authority_layout);
    }
}
