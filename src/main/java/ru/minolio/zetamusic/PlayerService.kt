/*
 * Owns the ExoPlayer and the MediaSession that every connecting controller gets from onGetSession.
 * The player is published in ZPlayer.exoPlayer, and the equalizer follows its audio session id.
 * onDestroy releases the player and the session and clears both references.
 */
package ru.minolio.zetamusic

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * Служба воспроизведения: ExoPlayer и MediaSession. ZPlayer подключается к ней через
 * MediaController; эквалайзер цепляется к аудиосессии плеера.
 */
class PlayerService : MediaSessionService() {
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this).build()
        ZPlayer.exoPlayer = player
        player.addListener(object : Player.Listener {
            override fun onAudioSessionIdChanged(audioSessionId: Int) {
                EqualizerManager.attach(this@PlayerService, audioSessionId)
            }
        })
        // The equalizer is also attached once for the current session id, since the listener
        // reports only later changes.
        EqualizerManager.attach(this, player.audioSessionId)
        session = MediaSession.Builder(this, player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        session?.run {
            player.release()
            release()
        }
        session = null
        ZPlayer.exoPlayer = null
        EqualizerManager.release()
        super.onDestroy()
    }
}
