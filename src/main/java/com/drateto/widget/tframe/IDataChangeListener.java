/*
 * Receives a fresh OptionData set; the right-hand detail grid implements it.
 */
package com.drateto.widget.tframe;

import com.drateto.variable.object.OptionData;

public interface IDataChangeListener {

	public void setData(OptionData data);

}
