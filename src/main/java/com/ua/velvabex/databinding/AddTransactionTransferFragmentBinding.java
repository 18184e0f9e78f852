/*
 * Gives typed access to the add_transaction_transfer_fragment layout. Its LinearLayout root holds
 * two account text views (account and accountTo), separate amount fields and currency spinners for
 * the from and to sides, a comments auto-complete field, date and save buttons, and a plan
 * checkbox. inflate builds the layout detached, attaches it only on request, and passes the root
 * to bind. bind resolves all ten children by ID in a fixed order and throws on the first absent
 * one, naming its resource, so a returned binding has every field set.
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

public final class AddTransactionTransferFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView account;

  @NonNull
  public final TextView accountTo;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final AutoCompleteTextView comments;

  @NonNull
  public final Button date;

  /**
   * fromAmount with fromCurrency and toAmount with toCurrency are separate view pairs; the binding
   * does not link or compare their values.
   */
  @NonNull
  public final EditText fromAmount;

  @NonNull
  public final Spinner fromCurrency;

  @NonNull
  public final CheckBox plan;

  @NonNull
  public final EditText toAmount;

  @NonNull
  public final Spinner toCurrency;

  /**
   * Private and reached only from bind, after all ten lookups have returned non-null views.
   */
  private AddTransactionTransferFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView account, @NonNull TextView accountTo, @NonNull Button btnSave,
      @NonNull AutoCompleteTextView comments, @NonNull Button date, @NonNull EditText fromAmount,
      @NonNull Spinner fromCurrency, @NonNull CheckBox plan, @NonNull EditText toAmount,
      @NonNull Spinner toCurrency) {
    this.rootView = rootView;
    this.account = account;
    this.accountTo = accountTo;
    this.btnSave = btnSave;
    this.comments = comments;
    this.date = date;
    this.fromAmount = fromAmount;
    this.fromCurrency = fromCurrency;
    this.plan = plan;
    this.toAmount = toAmount;
    this.toCurrency = toCurrency;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddTransactionTransferFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddTransactionTransferFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding afterwards lets bind run on the same root in
    // both cases; a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.add_transaction_transfer_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddTransactionTransferFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a break leaves id at the failing view; if toAmount
    // were absent, the first eight lookups would pass and the message would name toAmount.
    missingId: {
      id = R.id.account;
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.accountTo;
      // accountTo is a distinct ID from account, so both must exist in the layout for bind to
      // succeed.
      TextView accountTo = ViewBindings.findChildViewById(rootView, id);
      if (accountTo == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.comments;
      AutoCompleteTextView comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }

      id = R.id.date;
      Button date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.fromAmount;
      EditText fromAmount = ViewBindings.findChildViewById(rootView, id);
      if (fromAmount == null) {
        break missingId;
      }

      id = R.id.fromCurrency;
      Spinner fromCurrency = ViewBindings.findChildViewById(rootView, id);
      if (fromCurrency == null) {
        break missingId;
      }

      id = R.id.plan;
      CheckBox plan = ViewBindings.findChildViewById(rootView, id);
      if (plan == null) {
        break missingId;
      }

      id = R.id.toAmount;
      EditText toAmount = ViewBindings.findChildViewById(rootView, id);
      if (toAmount == null) {
        break missingId;
      }

      id = R.id.toCurrency;
      Spinner toCurrency = ViewBindings.findChildViewById(rootView, id);
      if (toCurrency == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check and throws ClassCastException if the
      // layout's root is another type.
      return new AddTransactionTransferFragmentBinding((LinearLayout) rootView, account, accountTo,
          btnSave, comments, date, fromAmount, fromCurrency, plan, toAmount, toCurrency);
    }
    // The missing ID is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
