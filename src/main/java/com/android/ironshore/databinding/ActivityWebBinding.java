/*
 * Binds activity_web, a LinearLayout root that holds one WebView. inflate creates the layout and
 * hands it to bind. bind finds generic_webview or throws a NullPointerException carrying its
 * resource name. The root is reachable both through getRoot and as activityWeb.
 */
package com.android.ironshore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.ironshore.R;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout activityWeb;

  /**
   * The only child view this binding checks for.
   */
  @NonNull
  public final WebView genericWebview;

  private ActivityWebBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityWeb,
      @NonNull WebView genericWebview) {
    this.rootView = rootView;
    this.activityWeb = activityWeb;
    this.genericWebview = genericWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view as the layout root even when a parent is given,
    // so bind gets the right view.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // This is a cast, not a lookup. A root that is not a LinearLayout throws ClassCastException
      // here, before any id is checked.
      LinearLayout activityWeb = (LinearLayout) rootView;

      id = R.id.generic_webview;
      WebView genericWebview = ViewBindings.findChildViewById(rootView, id);
      if (genericWebview == null) {
        break missingId;
      }

      return new ActivityWebBinding((LinearLayout) rootView, activityWeb, genericWebview);
    }
    // This is reached only when generic_webview is absent, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
