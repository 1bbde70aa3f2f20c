/*
 * Builds MyDrateto and puts one user with a known birthday at the front of UserGroup. It then
 * starts OTP through the activity's certificate-order callback with the CaApply kind, and expects
 * DCN_OTPAuth to become the current fragment. The test types a wrong birthday into the first step,
 * then the matching one. A mismatch leaves the input editable, while the match locks both the
 * input and its check button.
 */
package com.dorteren.otp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.dorteren.MyDrateto;
import com.dorteren.R;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A certificate application starts the OTP screen; its first step lets the user on only with the
 * birthday on record.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpAuthTest {

    @Test
    public void certificateApplyOpensOtpWhoseBirthdayStepChecksTheRecord() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        UserInfo user = new UserInfo();
        user.setID("A100000001");
        user.setBIRTHDAY("19800101");
        user.setPWD("pass1234");
        // Inserted at index 0, ahead of any users the singleton already holds.
        UserGroup.getInstance().add(0, user);

        ((DoubleAuthHelper) activity.getCaOrderCallback()).UseOTP("CaApply");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getCurrentFragment() instanceof DCN_OTPAuth);
        TextView birthday = activity.findViewById(R.id.birthday_input);
        Button check = activity.findViewById(R.id.birthday_btn);

        // Differs from the stored birthday only in the last digit, so the check fails and the
        // field stays enabled.
        birthday.setText("19800102");
        check.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(birthday.isEnabled());

        birthday.setText("19800101");
        check.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A passed step disables both controls, which is how this test tells success from the
        // failed attempt above.
        assertFalse(birthday.isEnabled());
        assertFalse(check.isEnabled());
    }
}
