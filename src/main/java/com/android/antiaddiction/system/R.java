package com.android.antiaddiction.system;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int galrovel_anti_dialog_enter = 0x7f010029;
        public static final int galrovel_anti_dialog_exit = 0x7f01002a;
        public static final int galrovel_anti_window_enter = 0x7f01002b;
        public static final int galrovel_anti_window_exit = 0x7f01002c;
    }

    public static final class color {
        private color() {
        }

        public static final int antiaddiction_hint_text_note = 0x7f060029;
        public static final int antiaddiction_red_txt_bc1717 = 0x7f06002a;
        public static final int antiaddiction_system_black = 0x7f06002b;
        public static final int antiaddiction_system_black1 = 0x7f06002c;
        public static final int antiaddiction_system_white = 0x7f06002d;
        public static final int antiaddiction_text_note = 0x7f06002e;
        public static final int antiaddiction_transparent = 0x7f06002f;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int antiaddiction_button_ok = 0x7f080096;
        public static final int antiaddiction_continue_the_game_button = 0x7f080097;
        public static final int antiaddiction_continue_the_game_button1 = 0x7f080098;
        public static final int antiaddiction_exit_game_button1 = 0x7f080099;
        public static final int antiaddiction_idcard_close = 0x7f08009a;
        public static final int antiaddiction_idcard_ok = 0x7f08009b;
        public static final int antiaddiction_real_name_bg = 0x7f08009c;
        public static final int antiaddiction_real_name_input = 0x7f08009d;
        public static final int antiaddiction_real_name_reward = 0x7f08009e;
        public static final int antiaddiction_system_tips_bg = 0x7f08009f;
        public static final int antiaddiction_time_tips_dialog_ok = 0x7f0800a0;
        public static final int galrovel_antiaddiction_idcard_exit_game = 0x7f0802bd;
    }

    public static final class id {
        private id() {
        }

        public static final int anti_check_pay_note = 0x7f0a008d;
        public static final int anti_game_timeout_note = 0x7f0a008e;
        public static final int anti_nonage_mode_prompt = 0x7f0a008f;
        public static final int anti_real_name_adult_note = 0x7f0a0090;
        public static final int anti_real_name_nonage_note = 0x7f0a0091;
        public static final int anti_real_name_note = 0x7f0a0092;
        public static final int anti_tourists_mode_prompt = 0x7f0a0093;
        public static final int antiaddiction_idcard_close = 0x7f0a0094;
        public static final int antiaddiction_idcard_ok = 0x7f0a0095;
        public static final int antiaddiction_idcard_toast = 0x7f0a0096;
        public static final int antiaddiction_nonage_ok = 0x7f0a0097;
        public static final int antiaddiction_real_name_idcard = 0x7f0a0098;
        public static final int antiaddiction_real_name_idcard_title = 0x7f0a0099;
        public static final int antiaddiction_real_name_username = 0x7f0a009a;
        public static final int antiaddiction_real_name_username_title = 0x7f0a009b;
        public static final int antiaddiction_time_tips_button = 0x7f0a009c;
        public static final int antiaddiction_time_tips_webview = 0x7f0a009d;
        public static final int antiaddiction_tourists_mode_ok = 0x7f0a009e;
        public static final int galrovel_toast_tipsView = 0x7f0a0470;
    }

    public static final class layout {
        private layout() {
        }

        public static final int antiaddiction_check_pay_dialog = 0x7f0d0020;
        public static final int antiaddiction_game_timeout_dialog = 0x7f0d0021;
        public static final int antiaddiction_nonage_mode_prompt = 0x7f0d0022;
        public static final int antiaddiction_real_name_adult_dialog = 0x7f0d0023;
        public static final int antiaddiction_real_name_dialog = 0x7f0d0024;
        public static final int antiaddiction_real_name_nonage_dialog = 0x7f0d0025;
        public static final int antiaddiction_system_toast = 0x7f0d0026;
        public static final int antiaddiction_time_tips_dialog = 0x7f0d0027;
        public static final int antiaddiction_tourists_mode_prompt = 0x7f0d0028;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int antiaddiction_real_name_nonage_note = 0x7f0f0000;
        public static final int antiaddiction_real_name_success_note = 0x7f0f0001;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f12006a;
        public static final int galrovel_anti_real_name_nonage_note = 0x7f1201e3;
        public static final int galrovel_anti_real_name_note_click = 0x7f1201e4;
        public static final int galrovel_anti_real_name_note_timeout = 0x7f1201e5;
    }

    public static final class style {
        private style() {
        }

        public static final int AntiSystemDialogWindow = 0x7f130008;
        public static final int AntiSystemWindowAnim = 0x7f130009;
    }

}
