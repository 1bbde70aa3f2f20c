/*
 * Fragment screen that lets the user turn fingerprint recognition on or off. onCreateView builds
 * the action bar and the dialog layout, shows a masked branch-account or personal ID, and sets the
 * switch from stored touch data. Toggling the switch writes an encrypted key and password with a
 * "1"/"0" flag, toasts the new status and leaves through intoMenu. The ignore button leaves at
 * once; the no-more-show button first saves FINGER_TOUCH_SHOW as false.
 */
package com.drateto.trade.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import java.util.List;

public class FingerTouch extends BaseFragment
{

	private SwitchButton switchButton;
	private DratetoButton buttonIgnore;
	private DratetoButton buttonNoMoreShow;
	/**
	 * Both singletons are read once when the fragment is constructed and are not refreshed
	 * afterwards.
	 */
	protected ACCInfo accInfo = ACCInfo.getInstance();
	protected UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
	private View actionBar;
    private View layout_2;
    
    protected TextView idText;
	
    /**
     * Rebuilds, for each logged-in user in turn, the encrypted key the switch listener writes, and
     * returns "1" when that key's touch data exists and is marked used. The last user with
     * existing data decides; users without data keep the earlier answer, and an empty list gives
     * "0".
     */
    private String getSwitchStatus()
    {
    	FinanceDatabase database = new FinanceDatabase(activity);

        List<UserInfo> list = UserGroup.getInstance().getLoginUserList();

        String switchStatus = "0";

        for (int k = 0; k < list.size(); k++)
        {

            String[] keyInfo = new String[3];

            if (list.get(k).isAccountLogin()) {
                // Shadows the field with a fresh getInstance() read.
                ACCInfo accInfo = ACCInfo.getInstance();
                String str = accInfo.getKeyInBID() + "-" + accInfo.getKeyInAC();
                keyInfo[0] = CryptUtil.encryptString(str);
            } else {
                // Falls back to the plain ID when the personal ID is null or empty; e.g. personal
                // ID "" and ID "A1" encrypts "A1".
                String str = list.get(k).getPersonalID();
                if (str == null || str.length() == 0)
                    str = list.get(k).getID();

                // In multi-finger mode the key becomes branch ID plus user ID, overriding the
                // fallback, matching the form the switch listener stores.
                if (accInfo.getMuitiFinger()) {
                    str = accInfo.getKeyInBID() + "-" + list.get(k).getID();
                }
                keyInfo[0] = CryptUtil.encryptString(str);
            }

            boolean isExist = database.isTouchDataExist(keyInfo[0], CommonInfo.prodID);
            if (isExist) {
                switchStatus = database.isTouchDataForUsed(keyInfo[0], CommonInfo.prodID) ? "1" : "0";
            }
        }
        
        return switchStatus;
    }

    /**
     * Leaves this screen by sending a menu event through function, always with Back=false: TV and
     * new-easy products get their own menus, and any other product gets the standard menu unless a
     * custom first-login view is configured.
     */
    private void intoMenu()
    {
        CommonInfo.setStatus(3);
        if (CommonInfo.productType == CommonInfo.VERSION_ANDROID_TV) {
            Bundle intent = new Bundle();
            intent.putString("FunctionType", "EventManager");
            intent.putString("FunctionEvent", "TVMainMenu");
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            intent.putBundle("Config", config);
            function.doFunctionEvent(intent);
        } else if (CommonInfo.productType == CommonInfo.VERSION_NEW_EASY) {
            Bundle intent = new Bundle();
            intent.putString("FunctionType", "EventManager");
            intent.putString("FunctionEvent", "NewEasyMenu");
            Bundle config = new Bundle();
            config.putBoolean("Back", false);
            intent.putBundle("Config", config);
            function.doFunctionEvent(intent);
        } else {
            // With a custom first-login view no menu event is sent from here.
            if (!TradeImpl.login.getCustomFirstLoginView())
            {
                Bundle intent = new Bundle();
                intent.putString("FunctionType", "EventManager");
                intent.putString("FunctionEvent", "Menu");
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                intent.putBundle("Config", config);
                function.doFunctionEvent(intent);
            }

            // On login, or always on the MTK product, the first-entry flag is read with the
            // SYSTEM_SETTING_IS_FIRST_GO_TO property as its default, and a true value sends
            // ShowMode.
            if (TradeImpl.login.isLogin() || CommonInfo.productType == CommonInfo.VERSION_MTK) {
            	SharePreferenceManager sp = new SharePreferenceManager(activity);
                sp.loadPreference();
                boolean isGoToSystemSetting = sp.getBoolean(SharePreferenceKey.IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING, Boolean.parseBoolean(configProperties.getProperty("SYSTEM_SETTING_IS_FIRST_GO_TO", "false")));
                if(isGoToSystemSetting) {
                	sendEventToManager("ShowMode", new Bundle());
                }
                // Cleared afterwards whatever its value, so ShowMode fires at most once while the
                // preference persists.
                sp.putBoolean(SharePreferenceKey.IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING, false);
            }
        }
    }

    
    /**
     * Needs idText already assigned, so onCreateView calls it only after finding that view.
     */
    protected void updateIdText()
    {
        StringBuilder sb = new StringBuilder();


        if (userInfo.isAccountLogin() == true)
        {
            String ac = accInfo.getKeyInAC();
            int acLen = ac.length();
            sb.append(accInfo.getKeyInBID());
            sb.append("-");

            // Keeps the first two and last two characters; e.g. account "1234567" shows as
            // "12***67", and accounts of four characters or fewer show whole.
            for (int index = 0; index < acLen; index++)
            {
                if (index > 1 && index < acLen - 2)
                    sb.append("*");
                else
                    sb.append(ac.substring(index, index + 1));
            }

            idText.setText(String.format("分公司+帳號 %s", sb));
        }
        else
        {
            // Re-reads the mapped user instead of using the field, and shows an empty ID when
            // there is none.
            UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
            String personalUID;
            if (userInfo == null) {
                personalUID = "";
            } else {
                personalUID = TPUtil.getShowPersonalUID(userInfo.getPersonalID());
            }
            idText.setText(String.format(messageProperties.getProperty("FINGER_TOUCH_DIALOG_ID") + " %s", personalUID));
        }
    }
    
    /**
     * Builds the toast text: the same masked branch-account as updateIdText, or the display
     * personal ID, then a newline and an enabled or disabled line. Any isUsed other than "1" reads
     * as disabled.
     */
    protected String buildStatusText(String isUsed){
		StringBuilder sb = new StringBuilder();
		if (userInfo.isAccountLogin() == true)
		{
			String ac = accInfo.getKeyInAC();
			sb.append("分公司+帳號  ");
			sb.append(accInfo.getKeyInBID());
			sb.append("-");
			
			for (int index = 0; index < ac.length(); index++)
			{
				if (index > 1 && index < ac.length() - 2)
					sb.append("*");
				else
					sb.append(ac.substring(index, index + 1));
			}
		}
		else
		{
			String pid = TradeImpl.account.getPersonalID();
			sb.append("身分證號  ");
			sb.append(TradeImpl.account.getDisplayPersonalID(pid));
		}
		
		sb.append("\n");
		if(isUsed.equals("1")){
			sb.append("已啟動指紋辨識功能");
		}else{
			sb.append("已關閉指紋辨識功能");
		}
		
		return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Bottom menu is disabled and message properties loaded before any of the text lookups
    	// below.
    	function.setBottomMenuEnable(false);
        messageProperties = CommonUtility.getMessageProperties(activity);
        
        actionBar =
			inflater.inflate(R.layout.actionbar_style_simple, container, false);
		actionBar.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
		// INVISIBLE rather than GONE, so the left slot still keeps its space.
		actionBar.findViewById(R.id.actionbar_left).setVisibility(View.INVISIBLE);

		DratetoTextView title =
			(DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
		title.setTextSize(UICalculator.getRatioWidth(activity,20));
		title.setGravity(Gravity.CENTER);
		title.setText(messageProperties.getProperty("FINGER_TOUCH_DIALOG_TITLE"));

		// 16: show custom view
		getActionBarCompat().setDisplayOptions(16);
		getActionBarCompat().setCustomView(actionBar);
		getActionBarCompat().show();
        
        layout_2 = inflater.inflate(R.layout.dialog_finger_touch, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        TextView idDesText = (TextView) layout_2.findViewById(R.id.dialog_finger_touch_description);
        idDesText.setText(messageProperties.getProperty("FINGER_TOUCH_DIALOG_DESCRIPTION"));
        
        idText = (TextView) layout_2.findViewById(R.id.dialog_finger_touch_id);
        idText.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
        View layout = layout_2.findViewById(R.id.dialog_finger_touch_layout_switch);
        layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
        // Runs only after idText is assigned just above.
        updateIdText();
        
        TextView textView = (TextView) layout_2.findViewById(R.id.dialog_finger_touch_switch_on);
        textView.setText(messageProperties.getProperty("FINGER_TOUCH_DIALOG_SWITCH"));
        
        buttonIgnore = (DratetoButton) layout_2.findViewById(R.id.dialog_finger_touch_button_ignore);
        buttonNoMoreShow = (DratetoButton) layout_2.findViewById(R.id.dialog_finger_touch_button_no_more_show);
        
        buttonIgnore.setText(messageProperties.getProperty("FINGER_TOUCH_DIALOG_IGNORE"));
        buttonNoMoreShow.setText(messageProperties.getProperty("FINGER_TOUCH_DIALOG_NO_MORE_SHOW"));
        
        buttonIgnore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intoMenu();
			}
		});

        // The preference is written before intoMenu, so the choice is saved even though the screen
        // is left.
        buttonNoMoreShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	SharePreferenceManager sp = new SharePreferenceManager(activity);
            	sp.loadPreference();
            	
            	sp.putBoolean(SharePreferenceKey.FINGER_TOUCH_SHOW, false);

                ToastUtility.showNormalToast(activity,messageProperties.getProperty("FINGER_TOUCH_TOAST_NO_MORE_SHOW"),1).show();

                intoMenu();
            }
        });
        
        switchButton = (SwitchButton) layout_2.findViewById(R.id.dialog_finger_touch_switch_button);
        
        // The listener is attached only afterwards, so setting the initial state cannot write to
        // the database.
        if(getSwitchStatus().equals("1")){
        	switchButton.switchON();
        }else{
        	switchButton.switchOFF();
        }

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
			
			@Override
			public void onSwitchChanged(boolean isChecked) {

				// Key derivation mirrors getSwitchStatus but reads TradeImpl.account instead of
				// the login user list.
				FinanceDatabase database = new FinanceDatabase(activity);
			     String key = "";
				if (userInfo.isAccountLogin()) {
		            String str = accInfo.getKeyInBID() + "-" + accInfo.getKeyInAC();
		            key = CryptUtil.encryptString(str);
		        } else {
		        	String str = TradeImpl.account.getPersonalID();
		        	key =
		        	        CryptUtil.encryptString(TextUtils.isEmpty(str) ? TradeImpl.account.getID() : str);
		            if (accInfo.getMuitiFinger()) {
		                str = accInfo.getKeyInBID() + "-" + TradeImpl.account.getID();
		                key = CryptUtil.encryptString(str);
		            }
		        }
		        // Both positions write a row with the encrypted password, differing only in the
		        // flag.
		        String pass = TradeImpl.account.getPWD();
		        String pwd = CryptUtil.encryptString(pass);

		        SharePreferenceManager sp = new SharePreferenceManager(activity);
	            sp.loadPreference();
		        
		        String status = "1";
		        // Switching on also stops the screen being offered again; switching off leaves
		        // FINGER_TOUCH_SHOW as it was.
		        if(isChecked){
		        	database.addTouchData(key, pwd, accInfo.getTPProdID(), "1");
		        	sp.putBoolean(SharePreferenceKey.FINGER_TOUCH_SHOW, false);
		        }else{
		        	status = "0";
		        	database.addTouchData(key, pwd, accInfo.getTPProdID(), "0");
		        }
				// Every toggle shows the resulting status and then leaves the screen.
				Toast.makeText(activity, buildStatusText(status), Toast.LENGTH_SHORT).show();
				
				intoMenu();
			}
		});

        // layout_2 is the fragment's root; the action bar was installed separately through
        // getActionBarCompat.
        return layout_2;
    }
}
