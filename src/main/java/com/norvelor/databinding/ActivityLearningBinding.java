/*
 * Holds typed references to the six child views of the activity_learning layout plus its
 * FrameLayout root. inflate builds the layout and passes its root to bind. bind finds each child
 * by id in order and either constructs the binding or throws an exception naming the first missing
 * id. All fields are final and set only once, in the constructor.
 */
package com.norvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norvelor.R;

public final class ActivityLearningBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnToggle;

  @NonNull
  public final TextView tvBreakCount;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvSessionTime;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvTodayStudy;

  private ActivityLearningBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnToggle, @NonNull TextView tvBreakCount, @NonNull TextView tvHint,
      @NonNull TextView tvSessionTime, @NonNull TextView tvState, @NonNull TextView tvTodayStudy) {
    this.rootView = rootView;
    this.btnToggle = btnToggle;
    this.tvBreakCount = tvBreakCount;
    this.tvHint = tvHint;
    this.tvSessionTime = tvSessionTime;
    this.tvState = tvState;
    this.tvTodayStudy = tvTodayStudy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLearningBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLearningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root itself; attaching, if asked for,
    // is done by hand afterwards, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_learning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLearningBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so a break leaves it naming the first view that was not
    // found; the views after it are never looked up.
    missingId: {
      id = R.id.btnToggle;
      // The lookup's generic return type casts to MaterialButton, so a view of another type under
      // this id throws ClassCastException here.
      MaterialButton btnToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      id = R.id.tvBreakCount;
      TextView tvBreakCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBreakCount == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvSessionTime;
      TextView tvSessionTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionTime == null) {
        break missingId;
      }

      id = R.id.tvState;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tvTodayStudy;
      TextView tvTodayStudy = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayStudy == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root must be a FrameLayout or the cast
      // fails.
      return new ActivityLearningBinding((FrameLayout) rootView, btnToggle, tvBreakCount, tvHint,
          tvSessionTime, tvState, tvTodayStudy);
    }
    // Builds the exception message from the resource name of the id left by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
