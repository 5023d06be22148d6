/*
 * Wraps the inflated settings screen in one object whose final fields point straight at its rows,
 * its switch and its text views, so callers reach each view through a field instead of a lookup.
 * Both inflate overloads build the tree from R.layout.activity_settings and hand it to bind. bind
 * finds every required child by id and passes them all to the private constructor, and it can also
 * be called alone on a tree inflated elsewhere. Either every field is filled or bind throws before
 * any binding object exists, so a constructed binding never holds a null view.
 */
package com.norvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.norvelor.R;

/**
 * Implements ViewBinding so that code written against that interface can reach the root through
 * getRoot without knowing this layout's fields.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; typed FrameLayout because bind casts the supplied
   * root view to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Rows of the screen, bound as LinearLayout containers; like every field here each one is
   * required by bind, so none can be null once the binding exists.
   */
  @NonNull
  public final LinearLayout rowBeianBar;

  @NonNull
  public final LinearLayout rowBind;

  @NonNull
  public final LinearLayout rowChildPolicy;

  @NonNull
  public final LinearLayout rowGonganBar;

  @NonNull
  public final LinearLayout rowHistory;

  @NonNull
  public final LinearLayout rowLimit;

  @NonNull
  public final LinearLayout rowNotify;

  @NonNull
  public final LinearLayout rowPrivacyPolicy;

  @NonNull
  public final LinearLayout rowRingMode;

  @NonNull
  public final LinearLayout rowSkin;

  @NonNull
  public final LinearLayout rowStudyApps;

  @NonNull
  public final LinearLayout rowTotalLimit;

  @NonNull
  public final LinearLayout rowUsage;

  @NonNull
  public final LinearLayout rowUserAgreement;

  /**
   * The only switch this layout binds; the assignment in bind casts the found view, so a view of
   * another class under this id fails with ClassCastException.
   */
  @NonNull
  public final SwitchMaterial swUsage;

  /**
   * Text views of the layout, bound as plain TextView, so any TextView subclass carrying the id
   * also fits.
   */
  @NonNull
  public final TextView tvBeianStatus;

  @NonNull
  public final TextView tvBindStatus;

  @NonNull
  public final TextView tvCategoryDesc;

  @NonNull
  public final TextView tvGonganCode;

  @NonNull
  public final TextView tvHistoryStatus;

  @NonNull
  public final TextView tvLimitValue;

  @NonNull
  public final TextView tvNotifyStatus;

  @NonNull
  public final TextView tvRingModeValue;

  @NonNull
  public final TextView tvSkinName;

  @NonNull
  public final TextView tvStudyAppsStatus;

  @NonNull
  public final TextView tvTotalLimitValue;

  @NonNull
  public final TextView tvUsageStatus;

  /**
   * Private so instances come only from bind, which has already checked every argument; the
   * constructor just stores references and checks nothing itself.
   */
  private ActivitySettingsBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout rowBeianBar,
      @NonNull LinearLayout rowBind, @NonNull LinearLayout rowChildPolicy,
      @NonNull LinearLayout rowGonganBar, @NonNull LinearLayout rowHistory,
      @NonNull LinearLayout rowLimit, @NonNull LinearLayout rowNotify,
      @NonNull LinearLayout rowPrivacyPolicy, @NonNull LinearLayout rowRingMode,
      @NonNull LinearLayout rowSkin, @NonNull LinearLayout rowStudyApps,
      @NonNull LinearLayout rowTotalLimit, @NonNull LinearLayout rowUsage,
      @NonNull LinearLayout rowUserAgreement, @NonNull SwitchMaterial swUsage,
      @NonNull TextView tvBeianStatus, @NonNull TextView tvBindStatus,
      @NonNull TextView tvCategoryDesc, @NonNull TextView tvGonganCode,
      @NonNull TextView tvHistoryStatus, @NonNull TextView tvLimitValue,
      @NonNull TextView tvNotifyStatus, @NonNull TextView tvRingModeValue,
      @NonNull TextView tvSkinName, @NonNull TextView tvStudyAppsStatus,
      @NonNull TextView tvTotalLimitValue, @NonNull TextView tvUsageStatus) {
    this.rootView = rootView;
    this.rowBeianBar = rowBeianBar;
    this.rowBind = rowBind;
    this.rowChildPolicy = rowChildPolicy;
    this.rowGonganBar = rowGonganBar;
    this.rowHistory = rowHistory;
    this.rowLimit = rowLimit;
    this.rowNotify = rowNotify;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.rowRingMode = rowRingMode;
    this.rowSkin = rowSkin;
    this.rowStudyApps = rowStudyApps;
    this.rowTotalLimit = rowTotalLimit;
    this.rowUsage = rowUsage;
    this.rowUserAgreement = rowUserAgreement;
    this.swUsage = swUsage;
    this.tvBeianStatus = tvBeianStatus;
    this.tvBindStatus = tvBindStatus;
    this.tvCategoryDesc = tvCategoryDesc;
    this.tvGonganCode = tvGonganCode;
    this.tvHistoryStatus = tvHistoryStatus;
    this.tvLimitValue = tvLimitValue;
    this.tvNotifyStatus = tvNotifyStatus;
    this.tvRingModeValue = tvRingModeValue;
    this.tvSkinName = tvSkinName;
    this.tvStudyAppsStatus = tvStudyAppsStatus;
    this.tvTotalLimitValue = tvTotalLimitValue;
    this.tvUsageStatus = tvUsageStatus;
  }

  /**
   * Returns the stored root, the same view that inflate created or that bind received.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params derived from a parent and is
   * attached nowhere; the caller decides where it goes.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot even when a parent is given: the parent then only
    // builds the root's layout params, and attaching is done by hand below so that the view handed
    // to bind is the inflated root, not the parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end in bind, so freshly inflated trees and trees supplied by callers
    // are checked the same way.
    return bind(root);
  }

  /**
   * Looks up each required view in a fixed order, searching the views below rootView, and stops at
   * the first one that is absent; rootView itself must be a FrameLayout because of the cast at the
   * end.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks out of it, skipping the return, so control falls
    // through to the error path with id still naming the view that was not found. For example, if
    // rowBeianBar is found but rowBind is not, id holds R.id.rowBind and none of the later views
    // are searched.
    missingId: {
      id = R.id.rowBeianBar;
      LinearLayout rowBeianBar = ViewBindings.findChildViewById(rootView, id);
      if (rowBeianBar == null) {
        break missingId;
      }

      id = R.id.rowBind;
      LinearLayout rowBind = ViewBindings.findChildViewById(rootView, id);
      if (rowBind == null) {
        break missingId;
      }

      id = R.id.rowChildPolicy;
      LinearLayout rowChildPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rowChildPolicy == null) {
        break missingId;
      }

      id = R.id.rowGonganBar;
      LinearLayout rowGonganBar = ViewBindings.findChildViewById(rootView, id);
      if (rowGonganBar == null) {
        break missingId;
      }

      id = R.id.rowHistory;
      LinearLayout rowHistory = ViewBindings.findChildViewById(rootView, id);
      if (rowHistory == null) {
        break missingId;
      }

      id = R.id.rowLimit;
      LinearLayout rowLimit = ViewBindings.findChildViewById(rootView, id);
      if (rowLimit == null) {
        break missingId;
      }

      id = R.id.rowNotify;
      LinearLayout rowNotify = ViewBindings.findChildViewById(rootView, id);
      if (rowNotify == null) {
        break missingId;
      }

      id = R.id.rowPrivacyPolicy;
      LinearLayout rowPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.rowRingMode;
      LinearLayout rowRingMode = ViewBindings.findChildViewById(rootView, id);
      if (rowRingMode == null) {
        break missingId;
      }

      id = R.id.rowSkin;
      LinearLayout rowSkin = ViewBindings.findChildViewById(rootView, id);
      if (rowSkin == null) {
        break missingId;
      }

      id = R.id.rowStudyApps;
      LinearLayout rowStudyApps = ViewBindings.findChildViewById(rootView, id);
      if (rowStudyApps == null) {
        break missingId;
      }

      id = R.id.rowTotalLimit;
      LinearLayout rowTotalLimit = ViewBindings.findChildViewById(rootView, id);
      if (rowTotalLimit == null) {
        break missingId;
      }

      id = R.id.rowUsage;
      LinearLayout rowUsage = ViewBindings.findChildViewById(rootView, id);
      if (rowUsage == null) {
        break missingId;
      }

      id = R.id.rowUserAgreement;
      LinearLayout rowUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (rowUserAgreement == null) {
        break missingId;
      }

      // The switch sits in the same chain, so when it is missing the error names swUsage even if
      // later text views are absent as well.
      id = R.id.swUsage;
      SwitchMaterial swUsage = ViewBindings.findChildViewById(rootView, id);
      if (swUsage == null) {
        break missingId;
      }

      id = R.id.tvBeianStatus;
      TextView tvBeianStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBeianStatus == null) {
        break missingId;
      }

      id = R.id.tvBindStatus;
      TextView tvBindStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBindStatus == null) {
        break missingId;
      }

      id = R.id.tvCategoryDesc;
      TextView tvCategoryDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryDesc == null) {
        break missingId;
      }

      id = R.id.tvGonganCode;
      TextView tvGonganCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGonganCode == null) {
        break missingId;
      }

      id = R.id.tvHistoryStatus;
      TextView tvHistoryStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryStatus == null) {
        break missingId;
      }

      id = R.id.tvLimitValue;
      TextView tvLimitValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLimitValue == null) {
        break missingId;
      }

      id = R.id.tvNotifyStatus;
      TextView tvNotifyStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNotifyStatus == null) {
        break missingId;
      }

      id = R.id.tvRingModeValue;
      TextView tvRingModeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRingModeValue == null) {
        break missingId;
      }

      id = R.id.tvSkinName;
      TextView tvSkinName = ViewBindings.findChildViewById(rootView, id);
      if (tvSkinName == null) {
        break missingId;
      }

      id = R.id.tvStudyAppsStatus;
      TextView tvStudyAppsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStudyAppsStatus == null) {
        break missingId;
      }

      id = R.id.tvTotalLimitValue;
      TextView tvTotalLimitValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalLimitValue == null) {
        break missingId;
      }

      id = R.id.tvUsageStatus;
      TextView tvUsageStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUsageStatus == null) {
        break missingId;
      }

      // Reached only when all 27 lookups have succeeded; if the root is not a FrameLayout, the
      // cast throws ClassCastException instead of the missing-view error.
      return new ActivitySettingsBinding((FrameLayout) rootView, rowBeianBar, rowBind,
          rowChildPolicy, rowGonganBar, rowHistory, rowLimit, rowNotify, rowPrivacyPolicy,
          rowRingMode, rowSkin, rowStudyApps, rowTotalLimit, rowUsage, rowUserAgreement, swUsage,
          tvBeianStatus, tvBindStatus, tvCategoryDesc, tvGonganCode, tvHistoryStatus, tvLimitValue,
          tvNotifyStatus, tvRingModeValue, tvSkinName, tvStudyAppsStatus, tvTotalLimitValue,
          tvUsageStatus);
    }
    // Turns the numeric id into its resource name in package:id/entry form, so the message ends
    // with something like id/rowBind. The local variable may share the block label's name because
    // Java keeps labels in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view surfaces as NullPointerException from bind and, through it, from
    // both inflate overloads; nothing is returned in that case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
