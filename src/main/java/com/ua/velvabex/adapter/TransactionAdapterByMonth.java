/*
 * Binds each transaction to a row of a month list: recycled rows keep their views in a holder
 * stored as the view tag, and each bind looks up the transaction's account and currency through
 * the DBAdapter singleton. It fills the left and right texts, the description and the date, and
 * draws planned transactions at half opacity.
 */
package com.ua.velvabex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.ua.velvabex.R;
import com.ua.velvabex.database.DBAdapter;
import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.transaction.Transaction;
import com.ua.velvabex.utils.TransactionUtil;
import com.ua.velvabex.utils.UIHelper;

import java.util.Date;
import java.util.List;

public class TransactionAdapterByMonth extends BaseListAdapter<Transaction> {
    private Context context;
    private LayoutInflater inflater;
    private List<Transaction> transactionList;

    /**
     * The row layout id goes to the base adapter; getView relies on the base's getLayout for new
     * rows and getItem for the transaction at a position.
     */
    public TransactionAdapterByMonth(Context context, List<Transaction> transactions) {
        super(context, transactions, R.layout.item_transaction_month);
        this.context = context;
        inflater = LayoutInflater.from(context);
        transactionList = transactions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayout();
        }

        ViewHolder holder;
        // A fresh row has no tag, so it gets a new holder once; a recycled row reuses its holder
        // and skips the findViewById calls.
        if (convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        Transaction transaction = getItem(position);
        AccountInfo accountInfo = DBAdapter.getInstance().getAccountBy(transaction.getAccountId());
        // The currency lookup is keyed by both the account id and the currency id. Both lookups
        // run on every bind.
        CurrencyInfo currencyInfo = DBAdapter.getInstance().getCurrencyBy(transaction.getAccountId(),transaction.getCurrencyId());

        holder.right.setText(TransactionUtil.getRightValue(transaction,currencyInfo,context));
        holder.left.setText(TransactionUtil.getLeftValue(transaction,accountInfo,context));

        // TextUtils.isEmpty covers null as well as "". The text is cleared explicitly so a
        // recycled row does not keep the previous transaction's comment.
        if (TextUtils.isEmpty(transaction.getDescription())) {
            holder.comments.setText("");
        } else {
            holder.comments.setText(transaction.getDescription());
        }
        holder.txtTransactionDate.setText
                (UIHelper.getFormatedDate2(context,new Date(transaction.getDateUnix())));
        if (transaction.isPlan()) {
            // Start and end alpha are both 0.5, so the animation just holds a constant alpha. With
            // zero duration and fillAfter, the row stays at half opacity.
            AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            convertView.startAnimation(alpha);
        } else {
            // A recycled row may still carry the fade of a planned transaction
            convertView.clearAnimation();
        }
        return convertView;
    }

    /**
     * Caches the four text views of one row. Each id must exist in the row layout, or findViewById
     * gives null and setText fails in getView.
     */
    class ViewHolder {
        TextView left;
        TextView right;

        TextView comments;
        TextView txtTransactionDate;

        ViewHolder(View v) {
            left = v.findViewById(R.id.left);
            right = v.findViewById(R.id.right);

            comments = v.findViewById(R.id.comments);
            txtTransactionDate = v.findViewById(R.id.txt_transaction_date);
        }

    }
}
