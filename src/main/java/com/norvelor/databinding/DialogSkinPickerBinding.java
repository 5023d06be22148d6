/*
 * Binds the dialog_skin_picker layout: a LinearLayout root holding four TextView options. inflate
 * creates the tree from that layout and hands it to bind, which finds each option by id and either
 * returns a binding with all four set or throws NullPointerException naming the first one absent.
 */
package com.norvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvelor.R;

public final class DialogSkinPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Options are bound as plain TextView, and the binding attaches no listeners or state to them.
   */
  @NonNull
  public final TextView skinOptDark;

  @NonNull
  public final TextView skinOptGrape;

  @NonNull
  public final TextView skinOptSakura;

  @NonNull
  public final TextView skinOptSpring;

  private DialogSkinPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView skinOptDark,
      @NonNull TextView skinOptGrape, @NonNull TextView skinOptSakura,
      @NonNull TextView skinOptSpring) {
    this.rootView = rootView;
    this.skinOptDark = skinOptDark;
    this.skinOptGrape = skinOptGrape;
    this.skinOptSakura = skinOptSakura;
    this.skinOptSpring = skinOptSpring;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSkinPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root comes back detached and without layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSkinPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated root itself; attaching happens
    // through addView only when requested, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_skin_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSkinPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run Dark, Grape, Sakura, Spring; if only skinOptSakura is missing, the first two are
    // found, id holds R.id.skinOptSakura, and skinOptSpring is never searched.
    missingId: {
      id = R.id.skinOptDark;
      TextView skinOptDark = ViewBindings.findChildViewById(rootView, id);
      if (skinOptDark == null) {
        break missingId;
      }

      id = R.id.skinOptGrape;
      TextView skinOptGrape = ViewBindings.findChildViewById(rootView, id);
      if (skinOptGrape == null) {
        break missingId;
      }

      id = R.id.skinOptSakura;
      TextView skinOptSakura = ViewBindings.findChildViewById(rootView, id);
      if (skinOptSakura == null) {
        break missingId;
      }

      id = R.id.skinOptSpring;
      TextView skinOptSpring = ViewBindings.findChildViewById(rootView, id);
      if (skinOptSpring == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type fails with ClassCastException
      // instead of the missing-view error.
      return new DialogSkinPickerBinding((LinearLayout) rootView, skinOptDark, skinOptGrape,
          skinOptSakura, skinOptSpring);
    }
    // Resolves the recorded id to its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
