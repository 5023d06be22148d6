/*
 * Holds typed references to the three child views of the activity_policy layout, whose root is a
 * LinearLayout. inflate builds the layout and passes its root to bind. bind looks up a TextView, a
 * second TextView and a WebView by id in order, and throws an exception naming the first one it
 * cannot find.
 */
package com.norvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvelor.R;

public final class ActivityPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView tvPolicyTitle;

  @NonNull
  public final WebView webPolicy;

  private ActivityPolicyBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView tvPolicyTitle, @NonNull WebView webPolicy) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.tvPolicyTitle = tvPolicyTitle;
    this.webPolicy = webPolicy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root, not the parent, is returned; attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPolicyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is set before each lookup, a break leaves it naming the first missing view; if
    // btnBack is absent, tvPolicyTitle and webPolicy are never looked up.
    missingId: {
      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.tvPolicyTitle;
      TextView tvPolicyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyTitle == null) {
        break missingId;
      }

      id = R.id.webPolicy;
      WebView webPolicy = ViewBindings.findChildViewById(rootView, id);
      if (webPolicy == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityPolicyBinding((LinearLayout) rootView, btnBack, tvPolicyTitle, webPolicy);
    }
    // Runs only after a break; turns the missing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
