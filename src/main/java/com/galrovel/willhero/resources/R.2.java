package com.galrovel.willhero.resources;

public final class R {

    private R() {
    }

    public static final class raw {

        private raw() {
        }

        public static final int people_cheer = 2131820545;
    }

    public static final class xml {

        private xml() {
        }

        public static final int network_security_config = 2132082690;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int ic_launcher = 2131231058;
        public static final int notification_small_icon = 2131231228;
    }

    public static final class string {

        private string() {
        }

        public static final int app_id = 2131886185;
        public static final int app_name = 2131886186;

        public static final int leaderboard_will_hero_high_scores = 2131886282;
        public static final int package_name = 2131886391;
    }
}
