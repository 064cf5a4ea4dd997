/*
 * Binds the activity_playlist_tracks layout to typed fields. inflate builds the view tree and
 * calls bind, which looks up the back button, the empty-state text, the playlist name and the
 * track list in that order. bind then hands them, with the LinearLayout root, to a private
 * constructor, or throws a NullPointerException naming the first id it cannot find.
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

public final class ActivityPlaylistTracksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView playlistNameText;

  @NonNull
  public final RecyclerView trackList;

  /**
   * Private, and only called from bind after all four lookups have succeeded.
   */
  private ActivityPlaylistTracksBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView emptyText,
      @NonNull TextView playlistNameText, @NonNull RecyclerView trackList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.playlistNameText = playlistNameText;
    this.trackList = trackList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaylistTracksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaylistTracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so that the value handed to bind is always the layout root
    // and never the parent.
    View root = inflater.inflate(R.layout.activity_playlist_tracks, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaylistTracksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before each lookup, so a break leaves it at the failing view. For example, a
    // missing playlistNameText leaves id equal to R.id.playlistNameText, and trackList is never
    // searched.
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

      id = R.id.playlistNameText;
      TextView playlistNameText = ViewBindings.findChildViewById(rootView, id);
      if (playlistNameText == null) {
        break missingId;
      }

      id = R.id.trackList;
      RecyclerView trackList = ViewBindings.findChildViewById(rootView, id);
      if (trackList == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ActivityPlaylistTracksBinding((LinearLayout) rootView, backButton, emptyText,
          playlistNameText, trackList);
    }
    // Converts the numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
