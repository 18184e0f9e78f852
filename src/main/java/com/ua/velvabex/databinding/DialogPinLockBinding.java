/*
 * Binds the dialog_pin_lock layout: an ImageView del, ten digit buttons dialogPinLock0 to
 * dialogPinLock9, an EditText and an OK button. Callers inflate the layout through either inflate
 * overload, which hands the root to bind, or pass an existing root to bind themselves. bind checks
 * the thirteen children one by one in field order and throws a NullPointerException naming the
 * first missing ID, so a returned binding always holds all thirteen. Unlike the bindings with a
 * LinearLayout root, this root is kept as a plain View with no cast, so any root view type is
 * accepted.
 */
package com.ua.velvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ua.velvabex.R;

public final class DialogPinLockBinding implements ViewBinding {
  /**
   * Stored as View, so getRoot returns View rather than a specific layout class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView del;

  /**
   * Each digit field is bound to the ID with the same trailing digit, e.g. dialogPinLock7 to
   * R.id.dialog_pin_lock_7.
   */
  @NonNull
  public final Button dialogPinLock0;

  @NonNull
  public final Button dialogPinLock1;

  @NonNull
  public final Button dialogPinLock2;

  @NonNull
  public final Button dialogPinLock3;

  @NonNull
  public final Button dialogPinLock4;

  @NonNull
  public final Button dialogPinLock5;

  @NonNull
  public final Button dialogPinLock6;

  @NonNull
  public final Button dialogPinLock7;

  @NonNull
  public final Button dialogPinLock8;

  @NonNull
  public final Button dialogPinLock9;

  @NonNull
  public final EditText dialogPinLockEdit;

  @NonNull
  public final Button dialogPinLockOkButton;

  /**
   * Private; only bind constructs it, after all thirteen lookups have returned non-null views.
   */
  private DialogPinLockBinding(@NonNull View rootView, @NonNull ImageView del,
      @NonNull Button dialogPinLock0, @NonNull Button dialogPinLock1, @NonNull Button dialogPinLock2,
      @NonNull Button dialogPinLock3, @NonNull Button dialogPinLock4,
      @NonNull Button dialogPinLock5, @NonNull Button dialogPinLock6,
      @NonNull Button dialogPinLock7, @NonNull Button dialogPinLock8,
      @NonNull Button dialogPinLock9, @NonNull EditText dialogPinLockEdit,
      @NonNull Button dialogPinLockOkButton) {
    this.rootView = rootView;
    this.del = del;
    this.dialogPinLock0 = dialogPinLock0;
    this.dialogPinLock1 = dialogPinLock1;
    this.dialogPinLock2 = dialogPinLock2;
    this.dialogPinLock3 = dialogPinLock3;
    this.dialogPinLock4 = dialogPinLock4;
    this.dialogPinLock5 = dialogPinLock5;
    this.dialogPinLock6 = dialogPinLock6;
    this.dialogPinLock7 = dialogPinLock7;
    this.dialogPinLock8 = dialogPinLock8;
    this.dialogPinLock9 = dialogPinLock9;
    this.dialogPinLockEdit = dialogPinLockEdit;
    this.dialogPinLockOkButton = dialogPinLockOkButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinLockBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the root's layout_* attributes are not applied; a
    // container that adds it later supplies its own default params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the dialog root itself; attaching happens
    // below, and only with a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pin_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinLockBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and each assigns id first, so a break leaves id at the first
    // absent view; for a layout missing dialog_pin_lock_5 and every later ID, the message names
    // dialog_pin_lock_5 even though dialog_pin_lock_ok_button is also absent.
    missingId: {
      id = R.id.del;
      ImageView del = ViewBindings.findChildViewById(rootView, id);
      if (del == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_0;
      Button dialogPinLock0 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock0 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_1;
      Button dialogPinLock1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock1 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_2;
      Button dialogPinLock2 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock2 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_3;
      Button dialogPinLock3 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock3 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_4;
      Button dialogPinLock4 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock4 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_5;
      Button dialogPinLock5 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock5 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_6;
      Button dialogPinLock6 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock6 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_7;
      Button dialogPinLock7 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock7 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_8;
      Button dialogPinLock8 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock8 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_9;
      Button dialogPinLock9 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLock9 == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_edit;
      EditText dialogPinLockEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLockEdit == null) {
        break missingId;
      }

      id = R.id.dialog_pin_lock_ok_button;
      Button dialogPinLockOkButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogPinLockOkButton == null) {
        break missingId;
      }

      // rootView is passed through uncast, since the field is typed View.
      return new DialogPinLockBinding(rootView, del, dialogPinLock0, dialogPinLock1,
          dialogPinLock2, dialogPinLock3, dialogPinLock4, dialogPinLock5, dialogPinLock6,
          dialogPinLock7, dialogPinLock8, dialogPinLock9, dialogPinLockEdit, dialogPinLockOkButton);
    }
    // Reached only through a break; getResourceName converts the integer id into the name shown in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
