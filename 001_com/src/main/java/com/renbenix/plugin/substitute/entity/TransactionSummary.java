/*
 * Holds a money summary for one people_id: a balance, top-up and bonus totals with their remaining
 * amounts, a top-up count and a validity date. Every field has a plain getter and setter, with no
 * checks and no derived values.
 */
package com.renbenix.plugin.substitute.entity;

public class TransactionSummary {
	private long id;
	
	private long people_id;
	
	private double balance;
	
	private double topup_total_amount;
	
	/**
	 * The remaining amounts are stored apart from their totals, and no setter keeps a remaining
	 * amount at or below its total.
	 */
	private double topup_residue_amount;
	
	private double bonus_total_amount;
	
	private double bonus_residue_amount;
	
	private int topup_times;
	
	/**
	 * validity_date is kept as a String, so its format is whatever the caller set; nothing here
	 * parses or checks it.
	 */
	private String validity_date;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPeople_id() {
		return people_id;
	}

	public void setPeople_id(long people_id) {
		this.people_id = people_id;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getTopup_total_amount() {
		return topup_total_amount;
	}

	public void setTopup_total_amount(double topup_total_amount) {
		this.topup_total_amount = topup_total_amount;
	}

	public double getTopup_residue_amount() {
		return topup_residue_amount;
	}

	public void setTopup_residue_amount(double topup_residue_amount) {
		this.topup_residue_amount = topup_residue_amount;
	}

	public double getBonus_total_amount() {
		return bonus_total_amount;
	}

	public void setBonus_total_amount(double bonus_total_amount) {
		this.bonus_total_amount = bonus_total_amount;
	}

	public double getBonus_residue_amount() {
		return bonus_residue_amount;
	}

	public void setBonus_residue_amount(double bonus_residue_amount) {
		this.bonus_residue_amount = bonus_residue_amount;
	}

	public int getTopup_times() {
		return topup_times;
	}

	public void setTopup_times(int topup_times) {
		this.topup_times = topup_times;
	}

	public String getValidity_date() {
		return validity_date;
	}

	public void setValidity_date(String validity_date) {
		this.validity_date = validity_date;
	}
	
	
}
