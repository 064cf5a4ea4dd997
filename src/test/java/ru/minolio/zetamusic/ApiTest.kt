/*
 * Runs Api against the test server from ZetaTest, checking how the album library is read and how
 * signed stream URLs are counted and checked.
 */
package ru.minolio.zetamusic

import java.io.IOException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ApiTest : ZetaTest() {
    @Test
    fun fetchAlbumsReadsTheServersLibrary() {
        // Folder names become album ids and title.txt gives the title. The .lrc, .txt and .png
        // files sharing a track's base name set its lyric, text and cover fields.
        serve(library(
            "x/01 - Intro.wav" to "65", "x/01 - Intro.lrc" to "[00:01.00]a", "x/title.txt" to "Икс",
            "x/02 - B.wav" to "1", "x/02 - B.txt" to "t", "x/02 - B.png" to "p", "x/cover.jpg" to "c",
            "y/01 - Y.wav" to "1"))
        Api.fetchAlbums()
        assertEquals(listOf("x", "y"), Repo.albums.map { it.id })
        val x = Repo.albums[0]
        assertEquals("Икс", x.title)
        assertEquals("/cover/x/cover.jpg", x.cover)
        assertEquals(Track("01 - Intro.wav", "Intro", "1:05", lrc = true), x.tracks[0])
        assertEquals(Track("02 - B.wav", "B", "0:01", text = true, textFile = "02 - B.txt", trackCover = "02 - B.png"), x.tracks[1])
        assertEquals("y", Repo.albums[1].title)
        assertNull(Repo.albums[1].cover)
    }

    @Test
    fun aSignedStreamCountsAsAPlayAndATamperedOneIsRefused() {
        serve(library("x/01 - A.wav" to "1"))
        val url = JSONObject(Api.getString("/api/sign?album=x&file=${Api.enc("01 - A.wav")}")).getString("url")
        Api.fetchPlays()
        // Fetching the signed URL is what counts as a play, so before it there are no stats for
        // the album.
        assertNull(Repo.plays["x"])
        assertEquals(44 + 16000, Api.getBytes(url).size)
        Api.fetchPlays()
        assertEquals(PlayStats(1, 1), Repo.plays["x"]!!["01 - A.wav"])
        // Flipping only the last character of the signed URL must make the server answer 403.
        val tampered = url.dropLast(1) + (if (url.last() == '0') '1' else '0')
        assertEquals("HTTP 403 для $tampered", assertThrows(IOException::class.java) { Api.getBytes(tampered) }.message)
    }
}
