/*
 * Binds the activity_search layout to typed fields. inflate builds the view tree and calls bind,
 * which finds the back button, empty-state text, search input and result list in that order. bind
 * then hands them, with the LinearLayout root, to a private constructor. If any id is absent, bind
 * throws a NullPointerException with that id's resource name instead of returning a binding.
 */
package ru.minolio.zetamusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.minolio.zetamusic.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final RecyclerView searchList;

  /**
   * Private; bind is the only caller, and it has already checked each view for null.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull TextView emptyText, @NonNull EditText searchInput,
      @NonNull RecyclerView searchList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.searchInput = searchInput;
    this.searchList = searchList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, so the root is neither given layout params from a container nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only shapes layout params and the layout
    // root, not the parent, is bound.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // A null parent with attachToParent true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first records its id. A miss breaks out with id naming it; for example, a
    // missing searchInput stops the lookups before searchList is tried.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.searchInput;
      // The result is assigned to an EditText variable, so a view of another class under this id
      // would raise a ClassCastException here.
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchList;
      RecyclerView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      return new ActivitySearchBinding((LinearLayout) rootView, backButton, emptyText, searchInput,
          searchList);
    }
    // Looks up the resource name of the first missing id to build the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
