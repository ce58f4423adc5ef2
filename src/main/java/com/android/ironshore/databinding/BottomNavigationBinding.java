/*
 * Binds the bottom_navigation layout, which has four tabs (history, home, info, settings), each a
 * RelativeLayout paired with an ImageView icon. bind looks up the eight ids in a fixed order and
 * throws a NullPointerException on the first one absent. Callers reach the tabs and icons through
 * the public fields, and the LinearLayout root through getRoot. inflate with a parent and
 * attachToParent true also adds the root to that parent.
 */
package com.android.ironshore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.ironshore.R;

public final class BottomNavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout history;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final RelativeLayout home;

  @NonNull
  public final ImageView homeIcon;

  @NonNull
  public final RelativeLayout info;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final RelativeLayout settings;

  @NonNull
  public final ImageView settingsIcon;

  private BottomNavigationBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout history,
      @NonNull ImageView historyIcon, @NonNull RelativeLayout home, @NonNull ImageView homeIcon,
      @NonNull RelativeLayout info, @NonNull ImageView infoIcon, @NonNull RelativeLayout settings,
      @NonNull ImageView settingsIcon) {
    this.rootView = rootView;
    this.history = history;
    this.historyIcon = historyIcon;
    this.home = home;
    this.homeIcon = homeIcon;
    this.info = info;
    this.infoIcon = infoIcon;
    this.settings = settings;
    this.settingsIcon = settingsIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding afterwards makes inflate return the layout root, not the
    // parent, which is what bind expects.
    View root = inflater.inflate(R.layout.bottom_navigation, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavigationBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // The root is not exposed as a field here, so only the eight children are looked up, in the
      // order history, history_icon, home, home_icon, info, info_icon, settings, settings_icon.
      id = R.id.history;
      RelativeLayout history = ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      id = R.id.history_icon;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      id = R.id.home;
      RelativeLayout home = ViewBindings.findChildViewById(rootView, id);
      if (home == null) {
        break missingId;
      }

      id = R.id.home_icon;
      ImageView homeIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeIcon == null) {
        break missingId;
      }

      // Because of this order, a layout missing both home_icon and info would report home_icon.
      id = R.id.info;
      RelativeLayout info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.info_icon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.settings;
      RelativeLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root throws
      // ClassCastException.
      return new BottomNavigationBinding((LinearLayout) rootView, history, historyIcon, home,
          homeIcon, info, infoIcon, settings, settingsIcon);
    }
    // id holds the id that failed the lookup, which is turned into its package:type/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
