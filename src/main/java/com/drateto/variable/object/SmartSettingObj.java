/*
 * Plain record of ten public fields, one of them a String array, with no methods. Each field is
 * null until a caller assigns it.
 */
package com.drateto.variable.object;

public class SmartSettingObj {
	public String childName;
	public String type;
	public String uniqueId;
	public String CorRT;
	public String mainID;
	public String deputyID;
	public String[] otherPrice;
	public String Condition;
	public String HorL;
	public String TorChart;
	
}
