package ru.minolio.zetamusic;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_back = 2131230937;

        public static int ic_add = 2131230935;

        public static int ic_delete = 2131230946;

        public static int ic_disc = 2131230947;

        public static int ic_eq = 2131230948;

        public static int ic_next = 2131230957;

        public static int ic_pause = 2131230958;

        public static int ic_play = 2131230959;

        public static int ic_playlist = 2131230960;

        public static int ic_prev = 2131230961;

        public static int ic_repeat = 2131230962;

        public static int ic_repeat_one = 2131230963;

        public static int ic_search = 2131230964;

        public static int ic_shuffle = 2131230966;

        public static int ic_theme = 2131230967;
    }

    public static final class color {

        private color() {
        }

        public static int zetaAccent = 2131100429;

        public static int zetaBackground = 2131100430;

        public static int zetaSurface = 2131100431;

        public static int zetaTextPrimary = 2131100432;

        public static int zetaTextSecondary = 2131100433;
    }

    public static final class id {

        private id() {
        }

        public static int addButton = 2131361865;

        public static int albumList = 2131361866;

        public static int albumSubText = 2131361867;

        public static int albumTitleText = 2131361868;

        public static int albumView = 2131361869;

        public static int backButton = 2131361887;

        public static int countView = 2131361934;

        public static int coverImage = 2131361936;

        public static int discImage = 2131361961;

        public static int durText = 2131361972;

        public static int durView = 2131361973;

        public static int emptyText = 2131361983;

        public static int eqButton = 2131361989;

        public static int errorText = 2131361990;

        public static int hasLyricsView = 2131362073;

        public static int lyricsBox = 2131362109;

        public static int lyricsHint = 2131362110;

        public static int lyricsScroll = 2131362111;

        public static int miniAlbum = 2131362143;

        public static int miniCover = 2131362144;

        public static int miniPlay = 2131362145;

        public static int miniPlayer = 2131362146;

        public static int miniTitle = 2131362147;

        public static int nameView = 2131362179;

        public static int nextButton = 2131362190;

        public static int numView = 2131362199;

        public static int playButton = 2131362233;

        public static int playerHeader = 2131362234;

        public static int playlistList = 2131362235;

        public static int playlistNameText = 2131362236;

        public static int playlistsButton = 2131362237;

        public static int playsView = 2131362238;

        public static int posText = 2131362240;

        public static int prevButton = 2131362244;

        public static int progress = 2131362245;

        public static int removeButton = 2131362251;

        public static int repeatButton = 2131362252;

        public static int searchButton = 2131362271;

        public static int searchInput = 2131362272;

        public static int searchList = 2131362273;

        public static int seekBar = 2131362284;

        public static int shuffleButton = 2131362294;

        public static int statusView = 2131362323;

        public static int subtitleView = 2131362329;

        public static int themeButton = 2131362363;

        public static int titleText = 2131362367;

        public static int titleView = 2131362368;

        public static int trackList = 2131362374;

        public static int trackTitleText = 2131362375;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_main = 2131558428;

        public static int activity_player = 2131558429;

        public static int activity_playlist_tracks = 2131558430;

        public static int activity_playlists = 2131558431;

        public static int activity_search = 2131558432;

        public static int activity_tracks = 2131558433;

        public static int item_album = 2131558462;

        public static int item_playlist = 2131558463;

        public static int item_playlist_track = 2131558464;

        public static int item_search = 2131558465;

        public static int item_track = 2131558466;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131689472;
    }

    public static final class raw {

        private raw() {
        }

        public static int music_cert = 2131820544;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131886108;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_ZetaMusic = 2131952281;
    }
}
