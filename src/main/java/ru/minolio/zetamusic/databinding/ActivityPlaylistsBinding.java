/*
 * Binds the activity_playlists layout to typed fields. inflate builds the view tree and passes it
 * to bind, which finds the add button, back button, empty text, playlist list and title in that
 * order. bind gives them to a private constructor together with the LinearLayout root. The first
 * id that bind cannot find stops the lookups and makes it throw a NullPointerException naming that
 * id, so a returned binding never holds a null field.
 */
package ru.minolio.zetamusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.minolio.zetamusic.R;

public final class ActivityPlaylistsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton addButton;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView playlistList;

  @NonNull
  public final TextView titleText;

  /**
   * Only bind calls this, after every lookup has returned a non-null view.
   */
  private ActivityPlaylistsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton addButton,
      @NonNull ImageButton backButton, @NonNull TextView emptyText,
      @NonNull RecyclerView playlistList, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.playlistList = playlistList;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaylistsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaylistsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, so the view passed to bind is always the inflated
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_playlists, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaylistsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Before each lookup, id receives the id being searched. A null result jumps past the return
    // with id still set, and the code after the block reports that id.
    missingId: {
      // Example: if only titleText were missing, the first four lookups succeed and the fifth sets
      // id to R.id.titleText and breaks out.
      id = R.id.addButton;
      ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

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

      id = R.id.playlistList;
      RecyclerView playlistList = ViewBindings.findChildViewById(rootView, id);
      if (playlistList == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ActivityPlaylistsBinding((LinearLayout) rootView, addButton, backButton,
          emptyText, playlistList, titleText);
    }
    // Maps the numeric id to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
