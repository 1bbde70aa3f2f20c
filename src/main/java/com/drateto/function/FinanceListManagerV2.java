package com.drateto.function;

/**
 * 報價清單 (FINANCE_LIST_MANAGERV2)。The list screen and its shared sync-button and custom-group
 * flags (showSyncBTN, customSyncBtn, CustomFlag) stand in OddFinanceListManager, whose tag is
 * "FinanceListManagerV2".
 */
public class FinanceListManagerV2 extends OddFinanceListManager {
}
