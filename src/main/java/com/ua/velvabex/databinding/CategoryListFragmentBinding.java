/*
 * Holds typed references to ten child views of the category_list_fragment layout, found once when
 * the binding is created. The inflate overloads inflate that layout and pass the root to bind, and
 * bind can also wrap an already inflated root. Lookups run in the order balance, comments,
 * currency, helpView, left, linearBotton, listView, monthName, right, txt_transaction_date, and
 * the first one not found aborts with a NullPointerException naming its ID.
 */
package com.ua.velvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ua.velvabex.R;

public final class CategoryListFragmentBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; the cast in bind means it is always a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView balance;

  @NonNull
  public final TextView comments;

  @NonNull
  public final TextView currency;

  @NonNull
  public final TextView helpView;

  @NonNull
  public final TextView left;

  @NonNull
  public final LinearLayout linearBotton;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView monthName;

  @NonNull
  public final TextView right;

  @NonNull
  public final TextView txtTransactionDate;

  /**
   * Only bind calls this, after every lookup has returned a view, so no field is ever null.
   */
  private CategoryListFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView balance,
      @NonNull TextView comments, @NonNull TextView currency, @NonNull TextView helpView,
      @NonNull TextView left, @NonNull LinearLayout linearBotton, @NonNull ListView listView,
      @NonNull TextView monthName, @NonNull TextView right, @NonNull TextView txtTransactionDate) {
    this.rootView = rootView;
    this.balance = balance;
    this.comments = comments;
    this.currency = currency;
    this.helpView = helpView;
    this.left = left;
    this.linearBotton = linearBotton;
    this.listView = listView;
    this.monthName = monthName;
    this.right = right;
    this.txtTransactionDate = txtTransactionDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_* attributes from the layout file are not used; a
    // container that adds it later applies its own default params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens below, not in the inflater,
    // so root stays the inflated view handed to bind.
    View root = inflater.inflate(R.layout.category_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryListFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still set
    // to the failing ID; e.g. a root lacking R.id.helpView breaks after three finds with id equal
    // to R.id.helpView.
    missingId: {
      id = R.id.balance;
      TextView balance = ViewBindings.findChildViewById(rootView, id);
      if (balance == null) {
        break missingId;
      }

      id = R.id.comments;
      TextView comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }

      id = R.id.currency;
      TextView currency = ViewBindings.findChildViewById(rootView, id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.helpView;
      TextView helpView = ViewBindings.findChildViewById(rootView, id);
      if (helpView == null) {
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

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.monthName;
      TextView monthName = ViewBindings.findChildViewById(rootView, id);
      if (monthName == null) {
        break missingId;
      }

      id = R.id.right;
      TextView right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.txt_transaction_date;
      TextView txtTransactionDate = ViewBindings.findChildViewById(rootView, id);
      if (txtTransactionDate == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root cast throws ClassCastException for a
      // non-LinearLayout root.
      return new CategoryListFragmentBinding((LinearLayout) rootView, balance, comments, currency,
          helpView, left, linearBotton, listView, monthName, right, txtTransactionDate);
    }
    // Reached only by a break, so getResourceName turns the failing id into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
