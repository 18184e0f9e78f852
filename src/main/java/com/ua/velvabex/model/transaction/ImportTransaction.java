/*
 * A Transaction that also carries a bank name. It always passes an empty category full name to the
 * parent and leaves every other field to the Transaction constructor.
 */
package com.ua.velvabex.model.transaction;

public class ImportTransaction extends Transaction {

	private String BankName;

	public String getBankName() {
		return BankName;
	}

	public ImportTransaction(long transactionId, long dateUnix, long categoryId, String description,
							 boolean isPlan, int type, double total, long accountId, long currrencyId, double transTotal,
							 long transAccountId, long transCurrencyId, String guid, String bankName) {
		super(transactionId, dateUnix, categoryId, "", description, isPlan, type, total, accountId, currrencyId,
				transTotal, transAccountId, transCurrencyId, guid);

		BankName = bankName;
	}
}
