/*
 * Holds four fee and tax rates as decimal strings with preset defaults, exposed through plain
 * getters and setters. It is Serializable, so it can be passed or stored as a single object.
 */
package com.drateto.widget.object;

import java.io.Serializable;

public class InvestProductChargeInfo implements Serializable {

    /**
     * Rates stay as text. Setters store any string, null included, without parsing or range
     * checks, so whoever does the arithmetic must convert and validate them.
     */
    private String charge = "0.001425" ;    //手續費
    private String discount = "10.0" ;      //手續費優惠折數
    private String transactionTax = "0.003" ;   //交易稅
    private String loanTax = "0.0008" ;     //借券費率

    public String getCharge(){
        return this.charge ;
    }

    public String getDiscount(){
        return this.discount ;
    }

    public String getLoanTax(){
        return this.loanTax ;
    }

    public String getTransactionTax(){
        return this.transactionTax ;
    }

    public void setCharge(String charge){
        this.charge = charge ;
    }

    public void setDiscount(String discount){
        this.discount = discount ;
    }

    public void setLoanTax(String loanTax){
        this.loanTax = loanTax ;
    }

    public void setTransactionTax(String transactionTax){
        this.transactionTax = transactionTax ;
    }

}
