package com.evtalor.fcm;

public final class R {

    public static final class color {
        public static int notif_sala = 0x7f04000d;

        private color() {}
    }

    public static final class drawable {
        public static int ic_notif_sala = 0x7f060017;

        private drawable() {}
    }

    public static final class string {
        public static int gcm_defaultSenderId = 0x7f0c001d;
        public static int google_api_key = 0x7f0c001f;
        public static int google_app_id = 0x7f0c0020;
        public static int google_crash_reporting_api_key = 0x7f0c0021;
        public static int google_storage_bucket = 0x7f0c0022;
        public static int project_id = 0x7f0c0023;

        private string() {}
    }

    private R() {}
}
