/*
 * Holds typed references to the twenty-five child views of the activity_main layout, including a
 * DonutProgressView, plus the FrameLayout root. A caller gets an instance either from inflate,
 * which builds the layout and passes its root to bind, or from bind on an existing view tree. bind
 * checks the ids one at a time in declaration order and stops at the first missing one, which it
 * reports through a NullPointerException. Because the constructor is private and every field is
 * final, an instance exists only after all twenty-five lookups have succeeded, and its references
 * never change.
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

import com.google.android.material.button.MaterialButton;
import com.norvelor.R;
import com.norvelor.ui.DonutProgressView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the layout; getRoot returns it, and the twenty-five public fields are views found
   * beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is final and was checked non-null in bind, so callers can use it without
   * null checks.
   */
  @NonNull
  public final MaterialButton btnGrantUsage;

  @NonNull
  public final MaterialButton btnSettings;

  @NonNull
  public final MaterialButton btnStudy;

  @NonNull
  public final LinearLayout cardFunStats;

  @NonNull
  public final LinearLayout cardTotalStats;

  /**
   * Typed as the project's own DonutProgressView; the lookup in bind casts to this type, so the
   * layout must use that class under this id.
   */
  @NonNull
  public final DonutProgressView donutView;

  @NonNull
  public final LinearLayout parentMsgBanner;

  @NonNull
  public final TextView parentMsgBannerText;

  @NonNull
  public final LinearLayout permissionBanner;

  @NonNull
  public final TextView tvCurrentApp;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvFunCardTitle;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvMsgBannerAction;

  @NonNull
  public final TextView tvMsgBannerTag;

  @NonNull
  public final TextView tvNowIcon;

  @NonNull
  public final TextView tvNowState;

  @NonNull
  public final TextView tvNowSub;

  @NonNull
  public final TextView tvRingLeftSub;

  @NonNull
  public final TextView tvRingLeftTitle;

  @NonNull
  public final TextView tvStudyCardTitle;

  @NonNull
  public final TextView tvTodayFun;

  @NonNull
  public final TextView tvTodayStudy;

  @NonNull
  public final TextView tvTodayTotal;

  @NonNull
  public final TextView tvTotalCardTitle;

  /**
   * Takes the root plus twenty-five views, twenty-six arguments in all, in the same order bind
   * finds them; private, so bind is the only caller.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnGrantUsage,
      @NonNull MaterialButton btnSettings, @NonNull MaterialButton btnStudy,
      @NonNull LinearLayout cardFunStats, @NonNull LinearLayout cardTotalStats,
      @NonNull DonutProgressView donutView, @NonNull LinearLayout parentMsgBanner,
      @NonNull TextView parentMsgBannerText, @NonNull LinearLayout permissionBanner,
      @NonNull TextView tvCurrentApp, @NonNull TextView tvDate, @NonNull TextView tvFunCardTitle,
      @NonNull TextView tvGreeting, @NonNull TextView tvMsgBannerAction,
      @NonNull TextView tvMsgBannerTag, @NonNull TextView tvNowIcon, @NonNull TextView tvNowState,
      @NonNull TextView tvNowSub, @NonNull TextView tvRingLeftSub,
      @NonNull TextView tvRingLeftTitle, @NonNull TextView tvStudyCardTitle,
      @NonNull TextView tvTodayFun, @NonNull TextView tvTodayStudy, @NonNull TextView tvTodayTotal,
      @NonNull TextView tvTotalCardTitle) {
    this.rootView = rootView;
    this.btnGrantUsage = btnGrantUsage;
    this.btnSettings = btnSettings;
    this.btnStudy = btnStudy;
    this.cardFunStats = cardFunStats;
    this.cardTotalStats = cardTotalStats;
    this.donutView = donutView;
    this.parentMsgBanner = parentMsgBanner;
    this.parentMsgBannerText = parentMsgBannerText;
    this.permissionBanner = permissionBanner;
    this.tvCurrentApp = tvCurrentApp;
    this.tvDate = tvDate;
    this.tvFunCardTitle = tvFunCardTitle;
    this.tvGreeting = tvGreeting;
    this.tvMsgBannerAction = tvMsgBannerAction;
    this.tvMsgBannerTag = tvMsgBannerTag;
    this.tvNowIcon = tvNowIcon;
    this.tvNowState = tvNowState;
    this.tvNowSub = tvNowSub;
    this.tvRingLeftSub = tvRingLeftSub;
    this.tvRingLeftTitle = tvRingLeftTitle;
    this.tvStudyCardTitle = tvStudyCardTitle;
    this.tvTodayFun = tvTodayFun;
    this.tvTodayStudy = tvTodayStudy;
    this.tvTodayTotal = tvTodayTotal;
    this.tvTotalCardTitle = tvTotalCardTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's layout attributes are not
    // resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root rather than the parent, which
    // is the view bind expects; the parent, if non-null, still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; the view is added before binding,
      // so it remains attached even if bind then throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each block stores its id in id before the lookup, so breaking out leaves id holding the
    // first missing view. For example, if the first five views are found but donutView is not, id
    // ends as R.id.donutView and the remaining nineteen ids are never checked.
    missingId: {
      id = R.id.btnGrantUsage;
      MaterialButton btnGrantUsage = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantUsage == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      MaterialButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnStudy;
      MaterialButton btnStudy = ViewBindings.findChildViewById(rootView, id);
      if (btnStudy == null) {
        break missingId;
      }

      id = R.id.cardFunStats;
      LinearLayout cardFunStats = ViewBindings.findChildViewById(rootView, id);
      if (cardFunStats == null) {
        break missingId;
      }

      id = R.id.cardTotalStats;
      LinearLayout cardTotalStats = ViewBindings.findChildViewById(rootView, id);
      if (cardTotalStats == null) {
        break missingId;
      }

      id = R.id.donutView;
      // The generic lookup casts to DonutProgressView on assignment; a view of a different class
      // under this id throws ClassCastException instead of breaking out.
      DonutProgressView donutView = ViewBindings.findChildViewById(rootView, id);
      if (donutView == null) {
        break missingId;
      }

      id = R.id.parentMsgBanner;
      LinearLayout parentMsgBanner = ViewBindings.findChildViewById(rootView, id);
      if (parentMsgBanner == null) {
        break missingId;
      }

      id = R.id.parentMsgBannerText;
      TextView parentMsgBannerText = ViewBindings.findChildViewById(rootView, id);
      if (parentMsgBannerText == null) {
        break missingId;
      }

      id = R.id.permissionBanner;
      LinearLayout permissionBanner = ViewBindings.findChildViewById(rootView, id);
      if (permissionBanner == null) {
        break missingId;
      }

      id = R.id.tvCurrentApp;
      TextView tvCurrentApp = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentApp == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvFunCardTitle;
      TextView tvFunCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFunCardTitle == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvMsgBannerAction;
      TextView tvMsgBannerAction = ViewBindings.findChildViewById(rootView, id);
      if (tvMsgBannerAction == null) {
        break missingId;
      }

      id = R.id.tvMsgBannerTag;
      TextView tvMsgBannerTag = ViewBindings.findChildViewById(rootView, id);
      if (tvMsgBannerTag == null) {
        break missingId;
      }

      id = R.id.tvNowIcon;
      TextView tvNowIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvNowIcon == null) {
        break missingId;
      }

      id = R.id.tvNowState;
      TextView tvNowState = ViewBindings.findChildViewById(rootView, id);
      if (tvNowState == null) {
        break missingId;
      }

      id = R.id.tvNowSub;
      TextView tvNowSub = ViewBindings.findChildViewById(rootView, id);
      if (tvNowSub == null) {
        break missingId;
      }

      id = R.id.tvRingLeftSub;
      TextView tvRingLeftSub = ViewBindings.findChildViewById(rootView, id);
      if (tvRingLeftSub == null) {
        break missingId;
      }

      id = R.id.tvRingLeftTitle;
      TextView tvRingLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRingLeftTitle == null) {
        break missingId;
      }

      id = R.id.tvStudyCardTitle;
      TextView tvStudyCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStudyCardTitle == null) {
        break missingId;
      }

      id = R.id.tvTodayFun;
      TextView tvTodayFun = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayFun == null) {
        break missingId;
      }

      id = R.id.tvTodayStudy;
      TextView tvTodayStudy = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayStudy == null) {
        break missingId;
      }

      id = R.id.tvTodayTotal;
      TextView tvTodayTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayTotal == null) {
        break missingId;
      }

      id = R.id.tvTotalCardTitle;
      TextView tvTotalCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCardTitle == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups return non-null; the FrameLayout cast still
      // fails with ClassCastException if the layout root is another type.
      return new ActivityMainBinding((FrameLayout) rootView, btnGrantUsage, btnSettings, btnStudy,
          cardFunStats, cardTotalStats, donutView, parentMsgBanner, parentMsgBannerText,
          permissionBanner, tvCurrentApp, tvDate, tvFunCardTitle, tvGreeting, tvMsgBannerAction,
          tvMsgBannerTag, tvNowIcon, tvNowState, tvNowSub, tvRingLeftSub, tvRingLeftTitle,
          tvStudyCardTitle, tvTodayFun, tvTodayStudy, tvTodayTotal, tvTotalCardTitle);
    }
    // Runs only after a break; getResourceName turns the int id into its full resource name so the
    // message shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
