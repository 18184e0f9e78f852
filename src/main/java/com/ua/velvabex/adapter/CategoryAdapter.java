/*
 * Adapter for rows of category balances. Each row shows the category's full name, its total, a pin
 * icon, and two horizontal bars for the balance and the budget. Bar widths are scaled to the
 * parent's width against the larger of the overall balance and budget totals, so every row shares
 * one scale. The colour passed in is applied to each row's total text.
 */
package com.ua.velvabex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ua.velvabex.R;
import com.ua.velvabex.model.category.CategoryBalance;
import com.ua.velvabex.utils.UIHelper;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<CategoryBalance> {

	private final Context context;
	private final List<CategoryBalance> categories;
    private final Resources resources;
	/**
	 * Common scale for both bars: the larger of the two totals given to the constructor.
	 */
	private double chartBarMaxValue;
	private int color;

	public CategoryAdapter(Context context, List<CategoryBalance> categories, int color, double balanceTotal, double budgetTotal) {
		super(context, R.layout.row_category_child, categories);
		this.context = context;
		this.categories = categories;
        resources = context.getResources();
		this.color = color;
		this.chartBarMaxValue = Math.max(balanceTotal, budgetTotal);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		ViewHolder viewHolder;
		if (rowView == null) {
			// With a null root, the attach flag has no effect and the inflated root is returned
			// without parent layout params.
			rowView = LayoutInflater.from(context).inflate(
					R.layout.row_category_child, null, true);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) rowView.findViewById(R.id.name);
			viewHolder.totalTextView = (TextView) rowView
					.findViewById(R.id.total);
			viewHolder.imgView = (ImageView) rowView
					.findViewById(R.id.pinnedImg);
			viewHolder.chartBar = (TextView) rowView
					.findViewById(R.id.chartBar);
			viewHolder.budgetBar = (TextView) rowView
					.findViewById(R.id.budgetBar);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		CategoryBalance categoryBalance = categories
				.get(position);
		double balance = categoryBalance.getBalance();
		// The width is proportional to the parent width. For example, a parent 1000 px wide, a
		// balance of 250 and a max of 500 give 500 px.
		int barWidth = (int) Math.round(parent.getWidth() * balance
				/ chartBarMaxValue);
		int budgetBarWidth = (int) Math.round(parent.getWidth()
				* categoryBalance.getBudgetTotal() / chartBarMaxValue);

		viewHolder.textView.setText(categoryBalance.getFullName());
		viewHolder.totalTextView.setText(UIHelper.formatCurrency(categoryBalance.getBalance(), 0, 0));
		int chartBarColor, budgetBarColor;

		// Within budget, or with no budget (width 0): yellow balance bar and light gray budget
		// bar. Over budget, the widths are swapped and orange and red are used. For example,
		// parent 1000, max 500, balance 400, budget 200: 800 > 400, so chartBar gets 400 and
		// budgetBar gets 800.
		if (barWidth <= budgetBarWidth || budgetBarWidth == 0) {
			chartBarColor = R.color.palette_yellow;
			budgetBarColor = R.color.palette_gray_light;
		} else {
			chartBarColor = R.color.palette_orange_light;
			budgetBarColor = R.color.palette_red_light;
			barWidth = budgetBarWidth;
			// This recomputes the balance width, because barWidth was already overwritten with the
			// budget width on the line above.
			budgetBarWidth = (int) Math.round(parent.getWidth() * balance
					/ chartBarMaxValue);
		}
		viewHolder.chartBar.setWidth(barWidth);
		viewHolder.chartBar.setBackgroundColor(resources
				.getColor(chartBarColor));
		viewHolder.budgetBar.setWidth(budgetBarWidth);
		viewHolder.budgetBar.setBackgroundColor(resources
				.getColor(budgetBarColor));
		viewHolder.totalTextView.setTextColor(resources.getColor(color));
		viewHolder.imgView
				.setVisibility(categoryBalance.isPinned() ? View.VISIBLE : View.INVISIBLE);
		return rowView;
	}

	static class ViewHolder {
		public TextView textView;
		public TextView totalTextView;
		public ImageView imgView;
		public TextView chartBar;
		public TextView budgetBar;
	}
}
