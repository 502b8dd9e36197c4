package com.lanmetra.rpg.scecce;

public final class R {
    private R() {}
    public static final class color {
        public static int ic_launcher_background = 2131099767;
        private color() {}
    }
    public static final class drawable {
        public static int ic_launcher_background = 2131231071;
        public static int ic_launcher_foreground = 2131231072;
        public static int ic_stat_app = 2131231076;
        public static int splash = 2131231485;
        public static int splash_transparent = 2131231486;
        private drawable() {}
    }
    public static final class id {
        public static int splash_flipper = 2131297394;
        private id() {}
    }
    public static final class layout {
        public static int activity_main = 2131492892;
        public static int activity_splash = 2131492893;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        private mipmap() {}
    }
    public static final class string {
        public static int title_activity_main = 2131755442;
        public static int app_name = 2131755039;
        public static int custom_url_scheme = 2131755131;
        public static int default_web_client_id = 2131755132;
        public static int gcm_defaultSenderId = 2131755155;
        public static int google_api_key = 2131755156;
        public static int google_app_id = 2131755157;
        public static int google_crash_reporting_api_key = 2131755158;
        public static int google_storage_bucket = 2131755159;
        public static int package_name = 2131755221;
        public static int project_id = 2131755222;
        private string() {}
    }
    public static final class style {
        public static int AppTheme = 2131820550;
        public static int AppTheme_Launcher = 2131820551;
        public static int AppTheme_NoActionBar = 2131820552;
        public static int AppTheme_NoActionBarLaunch = 2131820553;
        public static int AppTheme_Splash = 2131820554;
        private style() {}
    }
    public static final class xml {
        public static int config = 2131951618;
        public static int file_paths = 2131951619;
        private xml() {}
    }
}
