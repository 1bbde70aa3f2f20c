/*
 * Dismisses the first-use guide: a click stores NEED_GUIDE_VIEW as false in shared preferences,
 * hides the guide container and clears its background and content image.
 */
package com.drateto.function;

import android.view.View;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.SharePreferenceKey;

class StockDetailFrameSingle$2 implements View.OnClickListener {
    /**
     * onClick reads the activity and both views through this field with no null check, so it must
     * be set before the first click.
     */
    StockDetailFrameSingle frame;

    @Override
    public void onClick(View view) {
        SharePreferenceManager spManager = new SharePreferenceManager(frame.activity);
        spManager.loadPreference();
        spManager.putBoolean(SharePreferenceKey.NEED_GUIDE_VIEW, false);
        frame.guide_view.setVisibility(View.GONE);
        // Resource id 0 removes the drawable, so the overlay holds no images once hidden.
        frame.guide_view.setBackgroundResource(0);
        frame.content_img.setImageResource(0);
    }
}
