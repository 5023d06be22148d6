/*
 * Holds direct references to the views of the dialog_parent_messages layout: a title, a scroll
 * view, a LinearLayout list and a button, all under a LinearLayout root. inflate builds the tree
 * and calls bind, which finds the four required children by id and throws on the first one absent.
 */
package com.norvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norvelor.R;

public final class DialogParentMessagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only this container is bound; any children it gets later are not reachable through the
   * binding's fields.
   */
  @NonNull
  public final LinearLayout dlgMsgList;

  @NonNull
  public final MaterialButton dlgMsgOk;

  @NonNull
  public final ScrollView dlgMsgScroll;

  @NonNull
  public final TextView dlgMsgTitle;

  private DialogParentMessagesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dlgMsgList, @NonNull MaterialButton dlgMsgOk,
      @NonNull ScrollView dlgMsgScroll, @NonNull TextView dlgMsgTitle) {
    this.rootView = rootView;
    this.dlgMsgList = dlgMsgList;
    this.dlgMsgOk = dlgMsgOk;
    this.dlgMsgScroll = dlgMsgScroll;
    this.dlgMsgTitle = dlgMsgTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogParentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogParentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching, when requested, is done by addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_parent_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogParentMessagesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in field order; if dlgMsgOk is absent, id keeps R.id.dlgMsgOk, dlgMsgScroll and
    // dlgMsgTitle are never searched, and the error names dlgMsgOk.
    missingId: {
      id = R.id.dlgMsgList;
      LinearLayout dlgMsgList = ViewBindings.findChildViewById(rootView, id);
      if (dlgMsgList == null) {
        break missingId;
      }

      id = R.id.dlgMsgOk;
      MaterialButton dlgMsgOk = ViewBindings.findChildViewById(rootView, id);
      if (dlgMsgOk == null) {
        break missingId;
      }

      id = R.id.dlgMsgScroll;
      ScrollView dlgMsgScroll = ViewBindings.findChildViewById(rootView, id);
      if (dlgMsgScroll == null) {
        break missingId;
      }

      id = R.id.dlgMsgTitle;
      TextView dlgMsgTitle = ViewBindings.findChildViewById(rootView, id);
      if (dlgMsgTitle == null) {
        break missingId;
      }

      // The cast requires the tree's root to be a LinearLayout; a root of another type fails with
      // ClassCastException rather than the missing-view error.
      return new DialogParentMessagesBinding((LinearLayout) rootView, dlgMsgList, dlgMsgOk,
          dlgMsgScroll, dlgMsgTitle);
    }
    // Turns the recorded id into its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
