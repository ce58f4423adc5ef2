/*
 * Binds the main screen layout, activity_main: its RelativeLayout root, a bottom navigation
 * LinearLayout and a FrameLayout for the main content. inflate builds the layout and passes its
 * root to bind. bind finds bottom_nav and then mainContent, and throws a NullPointerException
 * naming the first one absent. activityMain is the root itself, exposed under its own name.
 */
package com.android.ironshore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.ironshore.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityMain;

  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final FrameLayout mainContent;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout activityMain,
      @NonNull LinearLayout bottomNav, @NonNull FrameLayout mainContent) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.bottomNav = bottomNav;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding afterwards makes inflate return the layout root, not the
    // parent, so bind receives the right view.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // This view is taken from the root by a cast, not looked up, so it cannot be missing. Only
      // the two children can fail the check.
      RelativeLayout activityMain = (RelativeLayout) rootView;

      id = R.id.bottom_nav;
      LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.mainContent;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as activityMain.
      return new ActivityMainBinding((RelativeLayout) rootView, activityMain, bottomNav,
          mainContent);
    }
    // Reports the id of the child that failed, bottom_nav or mainContent, by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
