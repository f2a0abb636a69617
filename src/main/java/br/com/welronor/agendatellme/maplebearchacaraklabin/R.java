package br.com.welronor.agendatellme.maplebearchacaraklabin;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int school_logo = 2131165522;
        public static int ic_launcher = 2131165393;
    }

    public static final class string {
        private string() {
        }

        public static int project_id = 2131886540;
        public static int default_web_client_id = 2131886220;
        public static int firebase_database_url = 2131886292;
        public static int gcm_defaultSenderId = 2131886294;
        public static int google_api_key = 2131886297;
        public static int google_app_id = 2131886298;
        public static int google_crash_reporting_api_key = 2131886299;
        public static int google_storage_bucket = 2131886300;
        public static int app_name = 2131886134;
        public static int new_gcm_message = 2131886504;
    }

}
