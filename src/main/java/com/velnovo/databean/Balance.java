/*
 * Holds one double amount with a plain getter and setter.
 */
package com.velnovo.databean;

public class Balance {
	double amount;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

}
