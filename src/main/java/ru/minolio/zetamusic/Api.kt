/*
 * Handles HTTP access to one music server. init builds the shared OkHttpClient once. getString and
 * getBytes resolve relative paths against BASE and throw IOException on a non-success status or a
 * missing body. fetchAlbums and fetchPlays parse the server's JSON into Album, Track and PlayStats
 * objects and publish the results by assigning Repo fields. init must run before any request,
 * because client is lateinit and reading it earlier throws.
 */
package ru.minolio.zetamusic

import android.content.Context
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.tls.OkHostnameVerifier
import org.json.JSONObject

/**
 * Доступ к серверу музыки.
 */
object Api {
    const val BASE = "https://audio-server.example"
    const val HOST = "audio-server.example"

    lateinit var client: OkHttpClient
        private set

    fun init(ctx: Context) {
        // Repeated calls return early, so the first client built stays in use.
        if (::client.isInitialized) return
        // The verifier accepts only HOST with a matching certificate, so requests from this client
        // to any other host are refused at TLS verification, even when given as absolute URLs.
        client = OkHttpClient.Builder()
            // Принимаем только целевой хост, с сертификатом на него.
            .hostnameVerifier { hostname, session -> hostname == HOST && OkHostnameVerifier.verify(hostname, session) }
            .dns(object : Dns {
                // Резервный адрес, если системный DNS не разрешил хост.
                private val fallback = "203.0.113.30"

                override fun lookup(hostname: String): List<InetAddress> {
                    return try {
                        Dns.SYSTEM.lookup(hostname)
                    } catch (e: Exception) {
                        // The fallback address is used only for HOST and only when the system
                        // lookup throws; for other hostnames the original exception is rethrown.
                        if (hostname == HOST) listOf(InetAddress.getByName(fallback)) else throw e
                    }
                }
            })
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** encodeURIComponent-эквивалент: + → %20. */
    fun enc(s: String): String =
        java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    /**
     * Any string starting with "http" is used as given; anything else is appended to BASE, so
     * relative paths need a leading "/".
     */
    fun full(path: String): String = if (path.startsWith("http")) path else BASE + path

    fun getString(path: String): String {
        val req = Request.Builder().url(full(path)).build()
        // use closes the response on every exit, including the two throwing ones.
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code} для $path")
            return resp.body?.string() ?: throw IOException("Пустой ответ $path")
        }
    }

    fun getBytes(path: String): ByteArray {
        val req = Request.Builder().url(full(path)).build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code} для $path")
            return resp.body?.bytes() ?: throw IOException("Пустой ответ $path")
        }
    }

    /** Путь от корня сервера → полный URL, иначе null. */
    fun imageUrl(path: String?): String? =
        if (path != null && path.startsWith("/")) BASE + path else null

    /** Загрузка /api/albums.json в Repo. Бросает исключение при ошибке. */
    fun fetchAlbums() {
        val root = JSONObject(getString("/api/albums.json"))
        val arr = root.getJSONArray("albums")
        val list = ArrayList<Album>(arr.length())
        for (i in 0 until arr.length()) {
            val a = arr.getJSONObject(i)
            // Albums without a "tracks" array are skipped entirely rather than added with an empty
            // list.
            val tracksArr = a.optJSONArray("tracks") ?: continue
            val tracks = ArrayList<Track>(tracksArr.length())
            for (j in 0 until tracksArr.length()) {
                val t = tracksArr.getJSONObject(j)
                // The title falls back to the file name. "dur" becomes null only when absent,
                // while "textFile" and "cover" also become null when they hold explicit JSON null.
                tracks.add(
                    Track(
                        file = t.getString("file"),
                        title = t.optString("title", t.getString("file")),
                        dur = if (t.has("dur")) t.getString("dur") else null,
                        text = t.optBoolean("text", false),
                        textFile = if (t.has("textFile") && !t.isNull("textFile")) t.getString("textFile") else null,
                        lrc = t.optBoolean("lrc", false),
                        trackCover = if (t.has("cover") && !t.isNull("cover")) t.getString("cover") else null
                    )
                )
            }
            // "id" is required, and a missing one throws out of fetchAlbums; the title falls back
            // to the id, and "cover" is null only when absent.
            list.add(Album(a.getString("id"), a.optString("title", a.getString("id")),
                if (a.has("cover")) a.getString("cover") else null, tracks))
        }
        // Repo is assigned only after every album has parsed, so any exception above leaves the
        // previous list and error untouched.
        Repo.albums = list
        Repo.error = null
    }

    /** Загрузка /api/plays.json в Repo.plays. */
    fun fetchPlays() {
        val root = JSONObject(getString("/api/plays.json"))
        // A response without a "plays" object returns without changing Repo.plays.
        val plays = root.optJSONObject("plays") ?: return
        val map = HashMap<String, HashMap<String, PlayStats>>()
        for (albumId in plays.keys()) {
            val files = plays.optJSONObject(albumId) ?: continue
            val fm = HashMap<String, PlayStats>()
            for (f in files.keys()) {
                val o = files.optJSONObject(f) ?: continue
                // The map is keyed by album id, then file name; non-object entries are skipped and
                // missing counters default to 0.
                fm[f] = PlayStats(o.optInt("total", 0), o.optInt("online", 0))
            }
            map[albumId] = fm
        }
        Repo.plays = map
    }
}
