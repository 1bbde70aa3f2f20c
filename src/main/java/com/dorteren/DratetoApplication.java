/*
 * The application entry point fills the process-wide CommonInfo and ACCInfo settings from
 * resources before any screen runs. It also loads the native library through RunMain and applies
 * the database encryption flag. MultiDex is installed in attachBaseContext so that classes in
 * secondary dex files can load.
 */
package com.dorteren;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.jni.RunMain;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.variable.object.CommonInfo;

public class DratetoApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

	@Override
	public void onCreate() {
		super.onCreate();

		CommonInfo.prodID = getString(R.string.app_pid);
		CommonInfo.productName = getString(R.string.app_name);
        CommonInfo.settingDirectory = getString(R.string.setting_directory);

        // product_type must be an integer string, because parseInt throws otherwise and startup
        // stops.
        CommonInfo.productType = Integer.parseInt(getString(R.string.product_type));
        CommonInfo.setSN(getString(R.string.app_sn));
        CommonInfo.developShowMode = getString(R.string.develop_show_mode);
        CommonInfo.showModeDefault = 2; //UI強制為淺色

        CommonInfo.isUsingOrderScreenV2 = true;

        Properties.getInstance().connectTPFirst = true;

        // Trading and FO_STOP are turned on only for securities products.
        if (CommonInfo.productType == CommonInfo.VERSION_SECURITIES) {
            CommonInfo.isTrade = true;
            ACCInfo.getInstance().setFO_STOP(true);
        }

		ACCInfo.getInstance().setTPProdID(CommonInfo.prodID);
		ACCInfo.getInstance().isCGIgnoreBase64 = true;
		ACCInfo.getInstance().setActivity(this);

		try {
			RunMain.Load(this);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError error) {
			throw new RuntimeException("Load JNI ERROR");
		}

        boolean openEncrypt = getResources().getBoolean(R.bool.encrypt);
        PhoneDatabaseUtil.checkDelayTransferEncrypt(this, openEncrypt);

        CommonInfo.isCertificatePinning = true; //所有Request皆啟用憑證綁定
	}
}
