/*
 * Extends the shared person record with card data. It holds a top-up amount for each of four
 * channels, a money figure, a note and an operation type. It also holds references to a CardInfo,
 * an NFCCardInfo and a TransactionSummary. Every member is a plain getter or setter with no
 * computation.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.plugin.substitute.common.NFCCardInfo;

public class PeopleCard extends PeopleBase {
	//***   字段定义	
	private double alipay_top_up_amount;
	/**
	 * The four top-up amounts and money are stored independently. No method adds the channels up
	 * or checks them against money.
	 */
	private double card_top_up_amount;
	private double cash_top_up_amount;
	private double money;
	private String note;
	/**
	 * opt_type and the three references have package access, so classes in this package can set
	 * them without the setters.
	 */
	int opt_type;
	
	/**
	 * The references start as null. A setter stores the object it is given, not a copy, so later
	 * changes to that object show through here.
	 */
	CardInfo ppl_card;
	NFCCardInfo ppl_nfccard;
	TransactionSummary ppl_trans_summary;
	private double wechat_top_up_amount;
	
	public PeopleCard() {
	}	

	//***   公用方法定义

	public double getAlipay_top_up_amount() {
		return alipay_top_up_amount;
	}

	public double getCard_top_up_amount() {
		return card_top_up_amount;
	}

	public double getCash_top_up_amount() {
		return cash_top_up_amount;
	}

	public double getMoney() {
		return money;
	}

	public String getNote() {
		return note;
	}

	public int getOpt_type() {
		return opt_type;
	}

	public CardInfo getPpl_card() {
		return ppl_card;
	}

	public NFCCardInfo getPpl_nfccard() {
		return ppl_nfccard;
	}

	public TransactionSummary getPpl_trans_summary() {
		return ppl_trans_summary;
	}

	public double getWechat_top_up_amount() {
		return wechat_top_up_amount;
	}

	public void setAlipay_top_up_amount(double alipay_top_up_amount) {
		this.alipay_top_up_amount = alipay_top_up_amount;
	}

	public void setCard_top_up_amount(double card_top_up_amount) {
		this.card_top_up_amount = card_top_up_amount;
	}

	public void setCash_top_up_amount(double cash_top_up_amount) {
		this.cash_top_up_amount = cash_top_up_amount;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOpt_type(int opt_type) {
		this.opt_type = opt_type;
	}

	public void setPpl_card(CardInfo ppl_card) {
		this.ppl_card = ppl_card;
	}

	public void setPpl_nfccard(NFCCardInfo ppl_nfccard) {
		this.ppl_nfccard = ppl_nfccard;
	}

	public void setPpl_trans_summary(TransactionSummary ppl_trans_summary) {
		this.ppl_trans_summary = ppl_trans_summary;
	}

	public void setWechat_top_up_amount(double wechat_top_up_amount) {
		this.wechat_top_up_amount = wechat_top_up_amount;
	}


}
