/*
 * Holds a charge, a discount and two tax values as decimal strings with preset defaults, read and
 * replaced through plain getters and setters. No parsing or arithmetic happens here, so callers
 * must convert the strings themselves.
 */
package com.drateto.finance.sqlite.record;

public class InvestProductChargeInfo {

    private String charge = "0.001425";
    private String discount = "10.0";
    private String transactionTax = "0.003";
    private String loanTax = "0.0008";

    public String getCharge() {
        return charge;
    }

    public String getDiscount() {
        return discount;
    }

    public String getLoanTax() {
        return loanTax;
    }

    public String getTransactionTax() {
        return transactionTax;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setLoanTax(String loanTax) {
        this.loanTax = loanTax;
    }

    public void setTransactionTax(String transactionTax) {
        this.transactionTax = transactionTax;
    }
}
