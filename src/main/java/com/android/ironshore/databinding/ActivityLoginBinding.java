/*
 * Gives typed access to the login screen's views: the username and password fields, their wrapping
 * layouts, the login, enroll, forgot and privacy policy controls, the logo and a container. bind
 * checks each of ten child ids in a fixed order and stops at the first one absent, reporting it in
 * a NullPointerException. It builds the binding only when all ten are found. activityLogin and
 * rootView are the same RelativeLayout, the root of activity_login.
 */
package com.android.ironshore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.ironshore.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, exposed publicly under the name of the layout root.
   */
  @NonNull
  public final RelativeLayout activityLogin;

  @NonNull
  public final EditText edittextPassword;

  @NonNull
  public final EditText edittextUsername;

  @NonNull
  public final TextView enrollButton;

  @NonNull
  public final TextView forgotButton;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final LinearLayout llEdittextPassword;

  @NonNull
  public final LinearLayout llEdittextUsername;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ImageView loginLogo;

  @NonNull
  public final TextView privacyPolicyButton;

  private ActivityLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityLogin, @NonNull EditText edittextPassword,
      @NonNull EditText edittextUsername, @NonNull TextView enrollButton,
      @NonNull TextView forgotButton, @NonNull LinearLayout ll,
      @NonNull LinearLayout llEdittextPassword, @NonNull LinearLayout llEdittextUsername,
      @NonNull Button loginButton, @NonNull ImageView loginLogo,
      @NonNull TextView privacyPolicyButton) {
    this.rootView = rootView;
    this.activityLogin = activityLogin;
    this.edittextPassword = edittextPassword;
    this.edittextUsername = edittextUsername;
    this.enrollButton = enrollButton;
    this.forgotButton = forgotButton;
    this.ll = ll;
    this.llEdittextPassword = llEdittextPassword;
    this.llEdittextUsername = llEdittextUsername;
    this.loginButton = loginButton;
    this.loginLogo = loginLogo;
    this.privacyPolicyButton = privacyPolicyButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params until the
    // view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding afterwards keeps the return value as the layout root, which
    // bind expects, rather than the parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing.
    int id;
    missingId: {
      // The root itself is this view, so no lookup is needed. The cast throws ClassCastException
      // if the layout root is not a RelativeLayout.
      RelativeLayout activityLogin = (RelativeLayout) rootView;

      // The lookups run in this order. If both edittext_password and login_button were missing,
      // the error would name edittext_password, because it is checked first.
      id = R.id.edittext_password;
      EditText edittextPassword = ViewBindings.findChildViewById(rootView, id);
      if (edittextPassword == null) {
        break missingId;
      }

      id = R.id.edittext_username;
      EditText edittextUsername = ViewBindings.findChildViewById(rootView, id);
      if (edittextUsername == null) {
        break missingId;
      }

      id = R.id.enroll_button;
      TextView enrollButton = ViewBindings.findChildViewById(rootView, id);
      if (enrollButton == null) {
        break missingId;
      }

      id = R.id.forgot_button;
      TextView forgotButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotButton == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.ll_edittext_password;
      LinearLayout llEdittextPassword = ViewBindings.findChildViewById(rootView, id);
      if (llEdittextPassword == null) {
        break missingId;
      }

      id = R.id.ll_edittext_username;
      LinearLayout llEdittextUsername = ViewBindings.findChildViewById(rootView, id);
      if (llEdittextUsername == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_logo;
      ImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
      if (loginLogo == null) {
        break missingId;
      }

      id = R.id.privacy_policy_button;
      TextView privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      // The same root object is passed twice, as rootView and as activityLogin.
      return new ActivityLoginBinding((RelativeLayout) rootView, activityLogin, edittextPassword,
          edittextUsername, enrollButton, forgotButton, ll, llEdittextPassword, llEdittextUsername,
          loginButton, loginLogo, privacyPolicyButton);
    }
    // getResourceName turns the numeric id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
