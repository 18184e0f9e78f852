/*
 * Binds nine child views of the balance_fragment layout to typed final fields, so callers reach
 * them without repeated lookups. Either inflate overload inflates the layout and passes its root
 * to bind, or a caller hands an existing root to bind directly. bind finds each child by ID in a
 * fixed order and builds the instance only when all nine are present; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package com.ua.velvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ua.velvabex.R;

public final class BalanceFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView comments;

  @NonNull
  public final TextView currentBalanceTextView;

  @NonNull
  public final TextView currentCurrencyTextView;

  @NonNull
  public final ExpandableListView expandListView;

  @NonNull
  public final TextView left;

  @NonNull
  public final LinearLayout linearBotton;

  @NonNull
  public final TextView right;

  @NonNull
  public final RelativeLayout top;

  @NonNull
  public final TextView txtTransactionDate;

  /**
   * Private so that instances come only from bind, which passes views it has already checked for
   * null.
   */
  private BalanceFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView comments,
      @NonNull TextView currentBalanceTextView, @NonNull TextView currentCurrencyTextView,
      @NonNull ExpandableListView expandListView, @NonNull TextView left,
      @NonNull LinearLayout linearBotton, @NonNull TextView right, @NonNull RelativeLayout top,
      @NonNull TextView txtTransactionDate) {
    this.rootView = rootView;
    this.comments = comments;
    this.currentBalanceTextView = currentBalanceTextView;
    this.currentCurrencyTextView = currentCurrencyTextView;
    this.expandListView = expandListView;
    this.left = left;
    this.linearBotton = linearBotton;
    this.right = right;
    this.top = top;
    this.txtTransactionDate = txtTransactionDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BalanceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BalanceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because LayoutInflater would then return the
    // parent instead of the new root; passing parent still lets the root's layout params be built
    // for that container.
    View root = inflater.inflate(R.layout.balance_fragment, parent, false);
    // Attaching by hand keeps root as the inflated view that bind receives; attachToParent true
    // needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BalanceFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID before the lookup, so a break leaves id at the first missing view in
    // this order; e.g. if comments is found but current_balance_text_view is absent, id is
    // R.id.current_balance_text_view.
    missingId: {
      id = R.id.comments;
      TextView comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }

      id = R.id.current_balance_text_view;
      TextView currentBalanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentBalanceTextView == null) {
        break missingId;
      }

      id = R.id.current_currency_text_view;
      TextView currentCurrencyTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentCurrencyTextView == null) {
        break missingId;
      }

      id = R.id.expand_list_view;
      ExpandableListView expandListView = ViewBindings.findChildViewById(rootView, id);
      if (expandListView == null) {
        break missingId;
      }

      id = R.id.left;
      TextView left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.linearBotton;
      LinearLayout linearBotton = ViewBindings.findChildViewById(rootView, id);
      if (linearBotton == null) {
        break missingId;
      }

      id = R.id.right;
      TextView right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.top;
      RelativeLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.txt_transaction_date;
      TextView txtTransactionDate = ViewBindings.findChildViewById(rootView, id);
      if (txtTransactionDate == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new BalanceFragmentBinding((LinearLayout) rootView, comments, currentBalanceTextView,
          currentCurrencyTextView, expandListView, left, linearBotton, right, top,
          txtTransactionDate);
    }
    // Turns the integer ID left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
