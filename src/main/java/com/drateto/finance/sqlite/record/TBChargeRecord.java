/*
 * Holds one charge row, made of an integer id, four string values and three boolean marks, and
 * converts it between a stored form and a readable form through CryptUtil. encrypt builds a new
 * record: each of the four strings goes through CryptUtil.encString, while the id and the marks
 * are copied unchanged, so this object keeps its plain values. decrypt works the other way in
 * place, rewriting this object's four strings with CryptUtil.decString and returning the same
 * object.
 */
package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;

public class TBChargeRecord implements DataCrypt<TBChargeRecord>
{
    private int id;

    private String charge;
    private String charge_discount;
    private String charge_loan_rate;
    private String charge_trade_rate;

    /**
     * The three marks start false; encrypt and decrypt never set them, and encrypt only copies
     * them onto its result.
     */
    private boolean delete = false;
    private boolean insert = false;
    private boolean update = false;

    public String getCharge()
    {
        return charge;
    }

    public String getDiscount()
    {
        return charge_discount;
    }

    public int getId()
    {
        return id;
    }

    public String getLoanRate()
    {
        return charge_loan_rate;
    }

    public String getTradeRate()
    {
        return charge_trade_rate;
    }

    public boolean isDelete()
    {
        return delete;
    }

    public boolean isInsert()
    {
        return insert;
    }

    public boolean isUpdate()
    {
        return update;
    }

    public void setCharge(String charge)
    {
        this.charge = charge;
    }

    public void setDelete(boolean delete)
    {
        this.delete = delete;
    }

    public void setDiscount(String discount)
    {
        this.charge_discount = discount;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setInsert(boolean insert)
    {
        this.insert = insert;
    }

    public void setLoanRate(String loanRate)
    {
        this.charge_loan_rate = loanRate;
    }

    public void setTradeRate(String tradeRate)
    {
        this.charge_trade_rate = tradeRate;
    }

    public void setUpdate(boolean update)
    {
        this.update = update;
    }

	@Override
	public TBChargeRecord decrypt() {
		this.setCharge(CryptUtil.decString(charge));
		this.setDiscount(CryptUtil.decString(charge_discount));
		this.setLoanRate(CryptUtil.decString(charge_loan_rate));
		this.setTradeRate(CryptUtil.decString(charge_trade_rate));

		return this;
	}

	@Override
	public TBChargeRecord encrypt() {
		// A fresh object leaves the caller's plain values intact, so a record can be encrypted for
		// writing and still be used in plain form afterwards.
		TBChargeRecord record = new TBChargeRecord();
		record.id = id;
		record.delete = delete;
		record.insert = insert;
		record.update = update;
		record.setCharge(CryptUtil.encString(charge));
		record.setDiscount(CryptUtil.encString(charge_discount));
		record.setLoanRate(CryptUtil.encString(charge_loan_rate));
		record.setTradeRate(CryptUtil.encString(charge_trade_rate));
		
		return record;
	}
}
