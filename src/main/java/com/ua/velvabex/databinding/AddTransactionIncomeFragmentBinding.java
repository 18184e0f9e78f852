/*
 * Gives typed access to the add_transaction_income_fragment layout, with the same eight child
 * views and field types as the expense binding: account and category text, an amount field, a
 * comments auto-complete field, a currency spinner, date and save buttons, and a plan checkbox.
 * inflate builds the layout detached, attaches it to parent only when attachToParent is true, then
 * hands the root to bind. bind resolves the children by ID in a fixed order and stops at the first
 * absent one, throwing with its resource name, so every field of a returned binding is set.
 */
package com.ua.velvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ua.velvabex.R;

public final class AddTransactionIncomeFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView account;

  @NonNull
  public final EditText amount;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final TextView category;

  @NonNull
  public final AutoCompleteTextView comments;

  @NonNull
  public final Spinner currency;

  @NonNull
  public final Button date;

  @NonNull
  public final CheckBox plan;

  /**
   * Reached only from bind once all eight views are found; the root is cast to LinearLayout at
   * that call.
   */
  private AddTransactionIncomeFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView account, @NonNull EditText amount, @NonNull Button btnSave,
      @NonNull TextView category, @NonNull AutoCompleteTextView comments,
      @NonNull Spinner currency, @NonNull Button date, @NonNull CheckBox plan) {
    this.rootView = rootView;
    this.account = account;
    this.amount = amount;
    this.btnSave = btnSave;
    this.category = category;
    this.comments = comments;
    this.currency = currency;
    this.date = date;
    this.plan = plan;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddTransactionIncomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddTransactionIncomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Setting attachToParent with a null parent fails at addView with NullPointerException,
    // because nothing checks parent first.
    View root = inflater.inflate(R.layout.add_transaction_income_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddTransactionIncomeFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id still set to its ID; for instance, a layout
    // lacking plan gets through the first seven lookups and reports plan.
    missingId: {
      id = R.id.account;
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.amount;
      EditText amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.category;
      TextView category = ViewBindings.findChildViewById(rootView, id);
      if (category == null) {
        break missingId;
      }

      id = R.id.comments;
      AutoCompleteTextView comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }

      id = R.id.currency;
      Spinner currency = ViewBindings.findChildViewById(rootView, id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.date;
      Button date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.plan;
      CheckBox plan = ViewBindings.findChildViewById(rootView, id);
      if (plan == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new AddTransactionIncomeFragmentBinding((LinearLayout) rootView, account, amount,
          btnSave, category, comments, currency, date, plan);
    }
    // The resource name, not the raw integer, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
