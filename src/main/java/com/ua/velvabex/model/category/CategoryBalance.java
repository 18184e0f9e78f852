package com.ua.velvabex.model.category;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/** A category with its figure of the current month (TotalFact) and its budget. */
public class CategoryBalance extends Category implements Comparable<CategoryBalance> {
	private double totalFact;
	private double balance;
	private double budgetTotal;

	public static final String TABLE_NAME = "CategoryBalance";
	public static final String KEY_TOTAL_FACT = "TotalFact";
	public static final String KEY_BUDGET = "Budget";

	public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " (" + COLUMNS + ", "
			+ KEY_TOTAL_FACT + " real);";

	public CategoryBalance(Category category, double totalFact, double budgetTotal) {
		super(category);
		this.totalFact = totalFact;
		this.balance = totalFact;
		this.budgetTotal = budgetTotal;
	}

	/** Reads a row of the CategoryBalance table; the Budget column is read when the query has it. */
	public CategoryBalance(Cursor cursor) {
		super(cursor);
		totalFact = cursor.getDouble(cursor.getColumnIndex(KEY_TOTAL_FACT));
		balance = totalFact;
		int budgetIndex = cursor.getColumnIndex(KEY_BUDGET);
		budgetTotal = budgetIndex < 0 || cursor.isNull(budgetIndex) ? 0 : cursor.getDouble(budgetIndex);
	}

	CategoryBalance(int type) {
		super(type);
	}

	/** The category's own total of the month. */
	public double getTotalFact() {
		return totalFact;
	}

	/** The total shown: own total plus what was added from child categories. */
	public double getBalance() {
		return balance;
	}

	public double getBudgetTotal() {
		return budgetTotal;
	}

	/**
	 * @param sum         amount to add or take away
	 * @param isAdd       true adds the sum, false takes it away
	 * @param onlyBalance true changes only the shown balance (a child's total carried to its parent),
	 *                    false changes the category's own total too
	 */
	public void correctBalance(double sum, boolean isAdd, boolean onlyBalance) {
		double value = isAdd ? sum : -sum;
		balance += value;
		if (!onlyBalance) {
			totalFact += value;
		}
	}

	@Override
	protected boolean readField(String key, JsonReader reader) throws IOException {
		if (key.equals(KEY_TOTAL_FACT)) {
			totalFact = reader.nextDouble();
			balance = totalFact;
			return true;
		}
		return super.readField(key, reader);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put(KEY_TOTAL_FACT, totalFact);
		return values;
	}

	@Override
	public int compareTo(CategoryBalance another) {
		return Double.compare(another.balance, balance);
	}
}
