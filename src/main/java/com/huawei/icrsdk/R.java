package com.huawei.icrsdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131099753;

        public static final int emui_color_gray_10 = 2131099754;

        public static final int emui_color_gray_7 = 2131099755;

        private color() {
        }
    }

    public static final class id {
        public static final int enable_service_text = 2131296668;

        public static final int mlkit_camera_auto_focus = 2131296981;

        public static final int mlkit_camera_ha_quit = 2131296982;

        public static final int mlkit_camera_picture_ha_begin = 2131296983;

        public static final int mlkit_camera_picture_ha_end = 2131296984;

        public static final int mlkit_camera_preview_ha_begin = 2131296985;

        public static final int mlkit_camera_preview_ha_end = 2131296986;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492922;

        private layout() {
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 2131951859;

        public static final int hms_bindfaildlg_message = 2131951860;

        public static final int hms_bindfaildlg_title = 2131951861;

        public static final int hms_confirm = 2131951862;

        public static final int hms_is_spoof = 2131951863;

        public static final int hms_spoof_hints = 2131951867;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2132017441;

        private style() {
        }
    }
}
