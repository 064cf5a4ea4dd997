package ru.minolio.zetamusic

/** Альбом с сервера. */
data class Album(
    val id: String,
    val title: String,
    val cover: String?,
    val tracks: List<Track>
)
