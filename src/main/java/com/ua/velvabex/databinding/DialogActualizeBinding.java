/*
 * Binds six child views of the dialog_actualize layout: two buttons, two spinners, an EditText and
 * a TextView. inflate builds the layout and hands its root to bind, which finds each child by ID
 * and returns the binding only if all six are present. A missing child stops bind at that point
 * with a NullPointerException that names its ID.
 */
package com.ua.velvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ua.velvabex.R;

public final class DialogActualizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Spinner category;

  @NonNull
  public final Spinner currency;

  @NonNull
  public final EditText editNewBalance;

  @NonNull
  public final TextView txtActualizeNewBalance;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private DialogActualizeBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button btnOk, @NonNull Spinner category, @NonNull Spinner currency,
      @NonNull EditText editNewBalance, @NonNull TextView txtActualizeNewBalance) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.category = category;
    this.currency = currency;
    this.editNewBalance = editNewBalance;
    this.txtActualizeNewBalance = txtActualizeNewBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActualizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActualizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attaching is done below so that the root, not the
    // parent, reaches bind.
    View root = inflater.inflate(R.layout.dialog_actualize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActualizeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it names the missing view; with btn_close
    // and btn_ok present but no R.id.category, the message names category.
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.category;
      Spinner category = ViewBindings.findChildViewById(rootView, id);
      if (category == null) {
        break missingId;
      }

      id = R.id.currency;
      Spinner currency = ViewBindings.findChildViewById(rootView, id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.edit_new_balance;
      EditText editNewBalance = ViewBindings.findChildViewById(rootView, id);
      if (editNewBalance == null) {
        break missingId;
      }

      id = R.id.txt_actualize_new_balance;
      TextView txtActualizeNewBalance = ViewBindings.findChildViewById(rootView, id);
      if (txtActualizeNewBalance == null) {
        break missingId;
      }

      // All six were found; the cast to LinearLayout throws ClassCastException if the layout root
      // is another type.
      return new DialogActualizeBinding((LinearLayout) rootView, btnClose, btnOk, category,
          currency, editNewBalance, txtActualizeNewBalance);
    }
    // Builds the message from the resource name of the ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
