/*
 * Lets a class receive an activity's request code, result code and returned Intent.
 */
package com.drateto.function.object;

import android.content.Intent;

public interface ActivityResultCallBack {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
