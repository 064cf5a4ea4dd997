/*
 * Binds the activity_player layout to typed fields. The two inflate overloads build the view tree
 * and then call bind, which looks up each of the seventeen required children in a fixed order.
 * bind passes them, with the LinearLayout root, to a private constructor. The fields are public,
 * final and non-null, so callers reach the player controls, seek bar and lyrics views directly
 * without further lookups. If any id is absent, bind throws a NullPointerException naming it
 * instead of returning a binding.
 */
package ru.minolio.zetamusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.minolio.zetamusic.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Returned by getRoot; it holds the same view object that bind was given, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView albumTitleText;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView discImage;

  @NonNull
  public final TextView durText;

  @NonNull
  public final ImageButton eqButton;

  @NonNull
  public final LinearLayout lyricsBox;

  @NonNull
  public final TextView lyricsHint;

  @NonNull
  public final ScrollView lyricsScroll;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final TextView playerHeader;

  @NonNull
  public final TextView posText;

  @NonNull
  public final ImageButton prevButton;

  @NonNull
  public final ImageButton repeatButton;

  /**
   * The SeekBar type comes from the local variable in bind; if the layout declared a different
   * widget under this id, the assignment there would fail with a ClassCastException.
   */
  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageButton shuffleButton;

  @NonNull
  public final TextView trackTitleText;

  /**
   * Private, so the only way to get an instance is through bind, which guarantees none of these
   * arguments is null.
   */
  private ActivityPlayerBinding(@NonNull LinearLayout rootView, @NonNull TextView albumTitleText,
      @NonNull ImageButton backButton, @NonNull ImageView discImage, @NonNull TextView durText,
      @NonNull ImageButton eqButton, @NonNull LinearLayout lyricsBox,
      @NonNull TextView lyricsHint, @NonNull ScrollView lyricsScroll,
      @NonNull ImageButton nextButton, @NonNull ImageButton playButton,
      @NonNull TextView playerHeader, @NonNull TextView posText, @NonNull ImageButton prevButton,
      @NonNull ImageButton repeatButton, @NonNull SeekBar seekBar,
      @NonNull ImageButton shuffleButton, @NonNull TextView trackTitleText) {
    this.rootView = rootView;
    this.albumTitleText = albumTitleText;
    this.backButton = backButton;
    this.discImage = discImage;
    this.durText = durText;
    this.eqButton = eqButton;
    this.lyricsBox = lyricsBox;
    this.lyricsHint = lyricsHint;
    this.lyricsScroll = lyricsScroll;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.playerHeader = playerHeader;
    this.posText = posText;
    this.prevButton = prevButton;
    this.repeatButton = repeatButton;
    this.seekBar = seekBar;
    this.shuffleButton = shuffleButton;
    this.trackTitleText = trackTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. With attach set to true it would return the
    // parent, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // A null parent combined with attachToParent true fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The id variable always holds the id of the lookup in progress, so breaking out of this block
    // leaves it pointing at the first view that was not found.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. If lyricsScroll were absent,
      // the seven lookups before it succeed, id becomes R.id.lyricsScroll, and the remaining nine
      // are never tried.
      id = R.id.albumTitleText;
      TextView albumTitleText = ViewBindings.findChildViewById(rootView, id);
      if (albumTitleText == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.discImage;
      ImageView discImage = ViewBindings.findChildViewById(rootView, id);
      if (discImage == null) {
        break missingId;
      }

      id = R.id.durText;
      TextView durText = ViewBindings.findChildViewById(rootView, id);
      if (durText == null) {
        break missingId;
      }

      id = R.id.eqButton;
      ImageButton eqButton = ViewBindings.findChildViewById(rootView, id);
      if (eqButton == null) {
        break missingId;
      }

      id = R.id.lyricsBox;
      LinearLayout lyricsBox = ViewBindings.findChildViewById(rootView, id);
      if (lyricsBox == null) {
        break missingId;
      }

      id = R.id.lyricsHint;
      TextView lyricsHint = ViewBindings.findChildViewById(rootView, id);
      if (lyricsHint == null) {
        break missingId;
      }

      id = R.id.lyricsScroll;
      ScrollView lyricsScroll = ViewBindings.findChildViewById(rootView, id);
      if (lyricsScroll == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playerHeader;
      TextView playerHeader = ViewBindings.findChildViewById(rootView, id);
      if (playerHeader == null) {
        break missingId;
      }

      id = R.id.posText;
      TextView posText = ViewBindings.findChildViewById(rootView, id);
      if (posText == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.repeatButton;
      ImageButton repeatButton = ViewBindings.findChildViewById(rootView, id);
      if (repeatButton == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.shuffleButton;
      ImageButton shuffleButton = ViewBindings.findChildViewById(rootView, id);
      if (shuffleButton == null) {
        break missingId;
      }

      id = R.id.trackTitleText;
      TextView trackTitleText = ViewBindings.findChildViewById(rootView, id);
      if (trackTitleText == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null. The cast requires the layout
      // root to be a LinearLayout.
      return new ActivityPlayerBinding((LinearLayout) rootView, albumTitleText, backButton,
          discImage, durText, eqButton, lyricsBox, lyricsHint, lyricsScroll, nextButton, playButton,
          playerHeader, posText, prevButton, repeatButton, seekBar, shuffleButton, trackTitleText);
    }
    // The numeric id is turned into its resource name so the exception message is readable. The
    // message names only the first missing view, even if others are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
