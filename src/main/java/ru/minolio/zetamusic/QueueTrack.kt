package ru.minolio.zetamusic

/** Трек со ссылкой на альбом — как единица в очереди плеера. */
data class QueueTrack(
    val albumId: String,
    val albumTitle: String,
    val track: Track,
    val streamUrl: String,
    val artworkUrl: String?,
)
