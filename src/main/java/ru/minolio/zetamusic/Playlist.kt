package ru.minolio.zetamusic

/** Плейлист пользователя (хранится в playlists.json). */
data class Playlist(val name: String, val tracks: MutableList<PlaylistItem>)

/** Трек в плейлисте: ссылка на альбом и файл. */
data class PlaylistItem(val albumId: String, val albumTitle: String, val file: String, val title: String)
