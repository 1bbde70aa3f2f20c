/*
 * Static fields shared process-wide for one alert condition's code, name, type, unit and a flag
 * for showing its value.
 */
package com.drateto.function.object;

public class AlertInfo {
	public static String ConditionCode;
	public static String ConditionName;
	public static String ConditionType;
	public static String ConditionUnit;
	public static boolean ShowConditionValue;
}
