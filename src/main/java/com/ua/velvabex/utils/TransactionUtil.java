/*
 * Builds the two styled texts of a transaction row from a Transaction and its account or currency,
 * and colours the arrows and amounts by the transaction type. getLeftValue writes the source
 * account's name, then an arrow and the category, or for a transfer the target account looked up
 * through DBAdapter. getRightValue writes the amount with the currency short name, and for a
 * transfer between two currencies also the amount received in the target currency. When an input
 * is missing, both return an empty or partial builder rather than null.
 */
package com.ua.velvabex.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.transaction.Transaction;

/**
 * The two sides of a transaction row: "account -> category" (or "-> target account") on the left,
 * the coloured amount on the right. Same texts as PlanAdapter's rows.
 */
public class TransactionUtil {

	public static CharSequence getLeftValue(Transaction t, AccountInfo account, Context context) {
		// A spannable builder keeps the colour spans that formatText and formatCurrency attach to
		// each piece.
		SpannableStringBuilder builder = new SpannableStringBuilder();

		// With a null account the name is left out, but the arrow and category still follow.
		if (account != null) {
			builder.append(account.getName());
		}

		if (t != null) {
			// A type other than these three adds nothing after the account name.
			switch (t.getType()) {
				case Transaction.TransactionType.EXPENSE:
					// Expenses point from the account to the category; incomes use a left arrow
					// because the money comes from the category into the account.
					builder.append(UIHelper.formatText(" \u2192 ", context.getResources().getColor(R.color.expenseColor)));
					builder.append(t.getCategoryFullName());
					break;
				case Transaction.TransactionType.INCOME:
					builder.append(UIHelper.formatText(" \u2190 ", context.getResources().getColor(R.color.incomeColor)));
					builder.append(t.getCategoryFullName());
					break;
				case Transaction.TransactionType.TRANSFER:
					builder.append(UIHelper.formatText(" \u2192 ", context.getResources().getColor(R.color.transferColor)));
					// The target account is read from the database on each call; if it no longer
					// exists, only the arrow is shown.
					AccountInfo transAccount = DBAdapter.getInstance().getAccountBy(t.getTransAccountId());
					if (transAccount != null) {
						builder.append(transAccount.getName());
					}
					break;
			}
		}
		return builder;
	}

	public static CharSequence getRightValue(Transaction t, CurrencyInfo currency, Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		// A missing currency gives empty text even for a known type.
		if (t != null && currency != null) {
			switch (t.getType()) {
				case Transaction.TransactionType.EXPENSE:
					builder.append(UIHelper.formatCurrency(t.getTotal(), context.getResources().getColor(R.color.expenseColor)));
					builder.append(UIHelper.formatText(" " + currency.getShortname(), context.getResources().getColor(R.color.expenseColor)));
					break;
				case Transaction.TransactionType.INCOME:
					builder.append(UIHelper.formatCurrency(t.getTotal(), context.getResources().getColor(R.color.incomeColor)));
					builder.append(UIHelper.formatText(" " + currency.getShortname(), context.getResources().getColor(R.color.incomeColor)));
					break;
				case Transaction.TransactionType.TRANSFER:
					// Same currency on both sides: one black amount, such as "100 USD".
					if (t.getCurrencyId() == t.getTransCurrencyId()) {
						builder.append(UIHelper.formatCurrency(t.getTotal(), Color.BLACK));
						builder.append(UIHelper.formatText(" " + currency.getShortname(), Color.BLACK));
					} else {
						// The target currency is looked up by the target account and its currency
						// id; if it is not found, the builder is returned still empty. Otherwise
						// 100 USD sent as 90 EUR reads "100 USD → 90 EUR", with the sent part in
						// the expense colour and the received part in the income colour.
						CurrencyInfo transCurrency = DBAdapter.getInstance().getCurrencyBy(t.getTransAccountId(), t.getTransCurrencyId());
						if (transCurrency == null) return builder;
						builder.append(UIHelper.formatCurrency(t.getTotal(), context.getResources().getColor(R.color.expenseColor)));
						builder.append(UIHelper.formatText(" " + currency.getShortname(), context.getResources().getColor(R.color.expenseColor)));
						builder.append(UIHelper.formatText(" \u2192 ", context.getResources().getColor(R.color.transferColor)));
						builder.append(UIHelper.formatCurrency(t.getTransTotal(), context.getResources().getColor(R.color.incomeColor)));
						builder.append(UIHelper.formatText(" " + transCurrency.getShortname(), context.getResources().getColor(R.color.incomeColor)));
					}
					break;
			}
		}
		return builder;
	}
}
