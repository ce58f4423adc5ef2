/*
 * Holds typed references to the views of the actionbar_custom layout: its RelativeLayout root and
 * the hamburger icon. inflate builds the layout and hands its root to bind. bind looks up the icon
 * by id and throws a NullPointerException naming that id if the icon is absent. Callers use
 * getRoot for the view to show and hamburgerIcon to attach handlers.
 */
package com.android.ironshore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.ironshore.R;
import com.mikepenz.iconics.view.IconicsTextView;

public final class ActionbarCustomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconicsTextView hamburgerIcon;

  private ActionbarCustomBinding(@NonNull RelativeLayout rootView,
      @NonNull IconicsTextView hamburgerIcon) {
    this.rootView = rootView;
    this.hamburgerIcon = hamburgerIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with false and added to the parent afterwards. This still gives the
    // root layout params from the parent, and it means inflate returns the layout root rather than
    // the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.actionbar_custom, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCustomBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.hamburger_icon;
      IconicsTextView hamburgerIcon = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerIcon == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ActionbarCustomBinding((RelativeLayout) rootView, hamburgerIcon);
    }
    // id still holds the last id that was tried, so the message names the view that was missing,
    // in its full resource-name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
