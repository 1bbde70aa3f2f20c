/*
 * Wraps the code and msg strings with a list of SpJs3dIdxWaveItem rows. The list is null until
 * assigned.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * 目前为气势代码，主要是 为了存放JS3D_IDX_WAVE解析数据。
 *
 */
public class SpJs3dIdxWave {

	public String code;
	public String msg;
	public ArrayList<SpJs3dIdxWaveItem> item;
}
