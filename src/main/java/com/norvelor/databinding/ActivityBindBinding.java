/*
 * Holds typed references to the views of the activity_bind layout so callers can reach them
 * without repeated id lookups. There are two ways to get an instance: inflate builds the layout
 * and hands its root to bind, or bind is called directly on a view tree that already exists. bind
 * looks up thirteen child views by id in a fixed order. It then either passes them all to the
 * private constructor or throws an exception naming the first id it could not find. Every
 * reference is final, so an instance stays tied to the one view tree it was built from.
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

import com.norvelor.R;

public final class ActivityBindBinding implements ViewBinding {
  /**
   * Root of the bound layout, returned by getRoot; each public field below is a view found beneath
   * this root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnCheckStatus;

  @NonNull
  public final TextView btnGenerateCode;

  @NonNull
  public final TextView btnUnbind;

  @NonNull
  public final LinearLayout cardCode;

  @NonNull
  public final LinearLayout cardState;

  @NonNull
  public final LinearLayout cardUnbind;

  @NonNull
  public final TextView tvBindState;

  @NonNull
  public final TextView tvBindStateTitle;

  @NonNull
  public final TextView tvCloudState;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvCodeDesc;

  @NonNull
  public final TextView tvCodeHint;

  /**
   * Private, so the only way to get an instance is bind, which has already checked that each
   * argument is non-null.
   */
  private ActivityBindBinding(@NonNull FrameLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnCheckStatus, @NonNull TextView btnGenerateCode, @NonNull TextView btnUnbind,
      @NonNull LinearLayout cardCode, @NonNull LinearLayout cardState,
      @NonNull LinearLayout cardUnbind, @NonNull TextView tvBindState,
      @NonNull TextView tvBindStateTitle, @NonNull TextView tvCloudState, @NonNull TextView tvCode,
      @NonNull TextView tvCodeDesc, @NonNull TextView tvCodeHint) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCheckStatus = btnCheckStatus;
    this.btnGenerateCode = btnGenerateCode;
    this.btnUnbind = btnUnbind;
    this.cardCode = cardCode;
    this.cardState = cardState;
    this.cardUnbind = cardUnbind;
    this.tvBindState = tvBindState;
    this.tvBindStateTitle = tvBindStateTitle;
    this.tvCloudState = tvCloudState;
    this.tvCode = tvCode;
    this.tvCodeDesc = tvCodeDesc;
    this.tvCodeHint = tvCodeHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root element's layout attributes are not resolved against
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root rather
    // than the parent, so bind receives the right view; the parent, when given, still supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.activity_bind, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null because addView is called on it; the
      // view is attached before bind runs, so it stays attached even if bind then throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup, so a break leaves id holding the first missing
    // view and skips the rest. For example, if btnBack and btnCheckStatus are found but
    // btnGenerateCode is not, id is R.id.btnGenerateCode when control leaves the block.
    missingId: {
      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCheckStatus;
      TextView btnCheckStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckStatus == null) {
        break missingId;
      }

      id = R.id.btnGenerateCode;
      TextView btnGenerateCode = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateCode == null) {
        break missingId;
      }

      id = R.id.btnUnbind;
      TextView btnUnbind = ViewBindings.findChildViewById(rootView, id);
      if (btnUnbind == null) {
        break missingId;
      }

      id = R.id.cardCode;
      LinearLayout cardCode = ViewBindings.findChildViewById(rootView, id);
      if (cardCode == null) {
        break missingId;
      }

      id = R.id.cardState;
      LinearLayout cardState = ViewBindings.findChildViewById(rootView, id);
      if (cardState == null) {
        break missingId;
      }

      id = R.id.cardUnbind;
      LinearLayout cardUnbind = ViewBindings.findChildViewById(rootView, id);
      if (cardUnbind == null) {
        break missingId;
      }

      id = R.id.tvBindState;
      TextView tvBindState = ViewBindings.findChildViewById(rootView, id);
      if (tvBindState == null) {
        break missingId;
      }

      id = R.id.tvBindStateTitle;
      TextView tvBindStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindStateTitle == null) {
        break missingId;
      }

      id = R.id.tvCloudState;
      TextView tvCloudState = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudState == null) {
        break missingId;
      }

      id = R.id.tvCode;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tvCodeDesc;
      TextView tvCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCodeDesc == null) {
        break missingId;
      }

      id = R.id.tvCodeHint;
      TextView tvCodeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvCodeHint == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout, even when
      // every child was found.
      return new ActivityBindBinding((FrameLayout) rootView, btnBack, btnCheckStatus,
          btnGenerateCode, btnUnbind, cardCode, cardState, cardUnbind, tvBindState, tvBindStateTitle,
          tvCloudState, tvCode, tvCodeDesc, tvCodeHint);
    }
    // Reached only through a break; getResourceName turns the int id into its full resource name
    // so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
