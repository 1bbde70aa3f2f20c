/*
 * Callback contract for flow progress: state changes, actions that leave the state unchanged, and
 * exit notices with a reason.
 */
package com.drateto.loginflow;

public interface OnFlowStatusListener
{
    /**
     * 狀態改變
     */
    void onFlowStatusChanged(FlowState state);
    
    /**
     * 流程通知結束
     * @param message 結束原因
     */
    void onFlowNotifyExit(String message);
    
    /**
     * 流程中的動作開始，狀態沒有改變
     */
    void onFlowStatusAction(FlowState state);
}
