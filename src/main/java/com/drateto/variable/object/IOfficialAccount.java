/*
 * Contract for an official-account module: it reports whether it runs inside the interactive SDK,
 * registers with a callback that hears success or failure, opens its main and channel chat
 * fragments by replacing the view with the given id, and keeps and restores its data through a
 * saved-state Bundle with the activity.
 */
package com.drateto.variable.object;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public interface IOfficialAccount {
    boolean isInInteractiveSdk();

    void register(Context context, IOfficialAccountCallback callback);

    Fragment openMainFragmentByReplace(FragmentActivity fragmentActivity, int id, boolean isLoginFlow, boolean addToBackStack);

    void openChannelChatFragmentByReplace(FragmentActivity fragmentActivity, Bundle data, int id, String title);

    String getRegisterFragmentClassName();

    void keepData(Bundle outState, FragmentActivity fragmentActivity);

    void restoreData(Bundle savedInstanceState, FragmentActivity fragmentActivity);
}
