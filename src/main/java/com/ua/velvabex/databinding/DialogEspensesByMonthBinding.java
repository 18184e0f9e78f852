/*
 * Binds the dialog_espenses_by_month layout, whose only required child is the button with ID
 * open_btn. The inflate overloads inflate that layout and call bind, which returns the binding
 * when open_btn is found and otherwise throws a NullPointerException naming R.id.open_btn.
 */
package com.ua.velvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ua.velvabex.R;

public final class DialogEspensesByMonthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button openBtn;

  private DialogEspensesByMonthBinding(@NonNull LinearLayout rootView, @NonNull Button openBtn) {
    this.rootView = rootView;
    this.openBtn = openBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEspensesByMonthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEspensesByMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the layout root; it is added to parent
    // afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_espenses_by_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEspensesByMonthBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.open_btn;
      Button openBtn = ViewBindings.findChildViewById(rootView, id);
      if (openBtn == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of any other type throws ClassCastException.
      return new DialogEspensesByMonthBinding((LinearLayout) rootView, openBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
