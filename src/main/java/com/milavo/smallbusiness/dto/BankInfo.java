/*
 * A bank card or withdrawal record: card number, card type and bank name, plus the withdrawal
 * amount as a double and the creation time as text. All values can only be read, and the class can
 * be written with Java serialization.
 */
package com.milavo.smallbusiness.dto;

import java.io.Serializable;

/**
 * 银行卡 / 提现记录
 */
public class BankInfo implements Serializable {
	private String infoId;
	/** 卡号 */
	private String bankCardNo;
	/** 卡类型 */
	private String cardType;
	/** 开户行 */
	private String depositBankName;
	/** 提现金额 */
	private double cashAmount;
	private String createTime;

	public String getInfoId() {
		return infoId;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public String getCardType() {
		return cardType;
	}

	public String getDepositBankName() {
		return depositBankName;
	}

	public double getCashAmount() {
		return cashAmount;
	}

	public String getCreateTime() {
		return createTime;
	}
}
