/*
 * Hooks for setting an action bar back target and for reporting a file save error.
 */
package com.drateto.variable.object;

public interface IVariableFunction {
    public void setActionbarBack(Object object);
    public void fileSave_Error(Exception e, String fileName);
}
