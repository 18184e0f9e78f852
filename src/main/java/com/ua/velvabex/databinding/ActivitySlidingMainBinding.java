/*
 * Gives typed access to the activity_sliding_main layout, whose root is a DrawerLayout holding a
 * FrameLayout content area and a ListView drawer. The inflate methods build the layout and pass
 * its root to bind, which looks up the two children by ID and, if either is missing, throws with
 * the first absent ID's resource name.
 */
package com.ua.velvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ua.velvabex.R;

public final class ActivitySlidingMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout contentDrawer;

  /**
   * Holds the same object as rootView, since bind takes it from the root rather than from a child
   * lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ListView leftDrawer;

  private ActivitySlidingMainBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout contentDrawer, @NonNull DrawerLayout drawerLayout,
      @NonNull ListView leftDrawer) {
    this.rootView = rootView;
    this.contentDrawer = contentDrawer;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySlidingMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySlidingMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sliding_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySlidingMainBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the missing view; for
    // example, if left_drawer is absent, id is R.id.left_drawer when the message is built.
    missingId: {
      id = R.id.content_drawer;
      FrameLayout contentDrawer = ViewBindings.findChildViewById(rootView, id);
      if (contentDrawer == null) {
        break missingId;
      }

      // No lookup happens here, so this step cannot fail, and id still holds content_drawer until
      // the next assignment.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      return new ActivitySlidingMainBinding((DrawerLayout) rootView, contentDrawer, drawerLayout,
          leftDrawer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
