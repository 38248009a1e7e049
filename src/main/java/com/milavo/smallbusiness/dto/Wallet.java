/*
 * Holds wallet state: an available balance, the String fields hasPwd and hasBankCards, and an int
 * subShow. The no-arg constructor leaves the balance at 0.0, subShow at 0 and both strings null.
 * The four-argument constructor takes the values in declaration order.
 */
package com.milavo.smallbusiness.dto;

import java.io.Serializable;

public class Wallet implements Serializable {
	
	private double balAvailable;
	private String hasPwd;
	private String hasBankCards;
	private int subShow;

	public Wallet() {
		super();
	}
	
	public Wallet(double balAvailable, String hasPwd, String hasBankCards,int subShow) {
		super();
		this.balAvailable = balAvailable;
		this.hasPwd = hasPwd;
		this.hasBankCards = hasBankCards;
		this.subShow = subShow;
	}

	public int getSubShow() {
		return subShow;
	}

	public void setSubShow(int subShow) {
		this.subShow = subShow;
	}

	public double getBalAvailable() {
		return balAvailable;
	}

	public void setBalAvailable(double balAvailable) {
		this.balAvailable = balAvailable;
	}

	public String getHasPwd() {
		return hasPwd;
	}

	public void setHasPwd(String hasPwd) {
		this.hasPwd = hasPwd;
	}

	public String getHasBankCards() {
		return hasBankCards;
	}

	public void setHasBankCards(String hasBankCards) {
		this.hasBankCards = hasBankCards;
	}
			
}
