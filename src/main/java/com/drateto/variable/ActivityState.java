/*
 * Callback contract reporting an activity lifecycle step as one of seven int codes, numbered 0 to
 * 6.
 */
package com.drateto.variable;

public interface ActivityState
{
	public static final int ACTIVITY_ON_CREATE = 0;
	public static final int ACTIVITY_ON_RESTART = 1;
	public static final int ACTIVITY_ON_START = 2;
	public static final int ACTIVITY_ON_RESUME = 3;
	public static final int ACTIVITY_ON_PAUSE = 4;
	public static final int ACTIVITY_ON_STOP = 5;
	public static final int ACTIVITY_ON_DESTROY = 6;
	
	/**
	 * state is expected to be one of the constants above.
	 */
	public void onActivityStateChange(int state);
}
