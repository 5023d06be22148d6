/*
 * Binds the dialog_privacy_consent layout, whose root is a ScrollView holding a CheckBox and three
 * LinearLayout rows. inflate creates the tree and delegates to bind, which requires all four
 * children and throws NullPointerException naming the first one it cannot find.
 */
package com.norvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvelor.R;

public final class DialogPrivacyConsentBinding implements ViewBinding {
  /**
   * Typed ScrollView because bind casts the given root to that class; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The binding does not read or set the checked state; callers query it through this field.
   */
  @NonNull
  public final CheckBox cbGuardian;

  @NonNull
  public final LinearLayout rowChildRule;

  /**
   * The id name rowPrivacyPolicy also appears in the settings binding; each bind searches only the
   * tree it is given, so the two never mix.
   */
  @NonNull
  public final LinearLayout rowPrivacyPolicy;

  @NonNull
  public final LinearLayout rowUserAgreement;

  private DialogPrivacyConsentBinding(@NonNull ScrollView rootView, @NonNull CheckBox cbGuardian,
      @NonNull LinearLayout rowChildRule, @NonNull LinearLayout rowPrivacyPolicy,
      @NonNull LinearLayout rowUserAgreement) {
    this.rootView = rootView;
    this.cbGuardian = cbGuardian;
    this.rowChildRule = rowChildRule;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.rowUserAgreement = rowUserAgreement;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the layout's ScrollView; a non-null
    // parent is required only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_privacy_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyConsentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // cbGuardian is checked first, then the rows; if cbGuardian is missing, id stays
    // R.id.cbGuardian and no row is looked up.
    missingId: {
      id = R.id.cbGuardian;
      CheckBox cbGuardian = ViewBindings.findChildViewById(rootView, id);
      if (cbGuardian == null) {
        break missingId;
      }

      id = R.id.rowChildRule;
      LinearLayout rowChildRule = ViewBindings.findChildViewById(rootView, id);
      if (rowChildRule == null) {
        break missingId;
      }

      id = R.id.rowPrivacyPolicy;
      LinearLayout rowPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.rowUserAgreement;
      LinearLayout rowUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (rowUserAgreement == null) {
        break missingId;
      }

      // Reached only when all four views were found; the cast fails with ClassCastException if the
      // root is not a ScrollView.
      return new DialogPrivacyConsentBinding((ScrollView) rootView, cbGuardian, rowChildRule,
          rowPrivacyPolicy, rowUserAgreement);
    }
    // Builds the message from the resource name of the first id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
