/*
 * Declares a page refresh, a post-download jump to the menu, and publishing a result by filter
 * code hash.
 */
package com.drateto.securities.model;

public interface RefreshPageListener {
	public void doRefreshPage();

	public void BossModeAfterDownloadGoMENU();
	
	public void publishresult(int filter_code_hashcode);
}
