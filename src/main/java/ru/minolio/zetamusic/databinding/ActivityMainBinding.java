/*
 * Binds the activity_main layout to typed fields. inflate builds the view tree from the layout
 * resource, and bind then looks up each of the twelve required children by id. It passes them,
 * with the LinearLayout root, to the private constructor. Instances come only from inflate or
 * bind, so every public field is set once and is non-null afterwards. A layout that lacks any of
 * the ids makes bind throw rather than return a partial binding.
 */
package ru.minolio.zetamusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.minolio.zetamusic.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is typed LinearLayout because bind casts the
   * root it receives to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView albumList;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView miniAlbum;

  @NonNull
  public final ImageView miniCover;

  @NonNull
  public final ImageButton miniPlay;

  @NonNull
  public final LinearLayout miniPlayer;

  @NonNull
  public final TextView miniTitle;

  @NonNull
  public final ImageButton playlistsButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final ImageButton themeButton;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the views without checking them, because bind has already rejected any null lookup
   * before it calls this.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView albumList,
      @NonNull TextView errorText, @NonNull TextView miniAlbum, @NonNull ImageView miniCover,
      @NonNull ImageButton miniPlay, @NonNull LinearLayout miniPlayer,
      @NonNull TextView miniTitle, @NonNull ImageButton playlistsButton,
      @NonNull ProgressBar progress, @NonNull ImageButton searchButton,
      @NonNull ImageButton themeButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.albumList = albumList;
    this.errorText = errorText;
    this.miniAlbum = miniAlbum;
    this.miniCover = miniCover;
    this.miniPlay = miniPlay;
    this.miniPlayer = miniPlayer;
    this.miniTitle = miniTitle;
    this.playlistsButton = playlistsButton;
    this.progress = progress;
    this.searchButton = searchButton;
    this.themeButton = themeButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout params. With
    // attach set to true, the inflater would return the parent instead of the layout root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // The parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs on the inflated root whether or not it was attached, so both paths yield the
    // same lookups.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step writes the id it is about to search into id before the lookup. A null result
    // breaks out of this block with id still naming that view, and reaching the return means all
    // twelve were found.
    missingId: {
      // Example: if the layout had no miniCover, the albumList, errorText and miniAlbum lookups
      // succeed, then id is set to R.id.miniCover, the lookup returns null, and control jumps to
      // the throw below.
      id = R.id.albumList;
      RecyclerView albumList = ViewBindings.findChildViewById(rootView, id);
      if (albumList == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.miniAlbum;
      TextView miniAlbum = ViewBindings.findChildViewById(rootView, id);
      if (miniAlbum == null) {
        break missingId;
      }

      id = R.id.miniCover;
      ImageView miniCover = ViewBindings.findChildViewById(rootView, id);
      if (miniCover == null) {
        break missingId;
      }

      id = R.id.miniPlay;
      ImageButton miniPlay = ViewBindings.findChildViewById(rootView, id);
      if (miniPlay == null) {
        break missingId;
      }

      id = R.id.miniPlayer;
      LinearLayout miniPlayer = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayer == null) {
        break missingId;
      }

      id = R.id.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
        break missingId;
      }

      id = R.id.playlistsButton;
      ImageButton playlistsButton = ViewBindings.findChildViewById(rootView, id);
      if (playlistsButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.searchButton;
      ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.themeButton;
      ImageButton themeButton = ViewBindings.findChildViewById(rootView, id);
      if (themeButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root class
      // fails here with a ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, albumList, errorText, miniAlbum,
          miniCover, miniPlay, miniPlayer, miniTitle, playlistsButton, progress, searchButton,
          themeButton, titleText);
    }
    // Turns the numeric id into its resource name, a package:type/entry string ending in
    // id/miniCover in the example above, so the message names the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
