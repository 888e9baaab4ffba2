package com.evranix.consent;

public final class R {

    public static final class style {
        public static final int DialogAnimation = 2131755127;
        public static final int FullScreenDialog = 2131755128;
    }

    public static final class string {
        public static final int app_name = 2131689490;

        public static final int text_non_personalized = 2131689714;

        public static final int text_personalized = 2131689715;
    }

    public static final class raw {
        public static final int gdpr = 2131623936;
    }

    public static final class layout {
        public static final int gdpr_consent_dialog_layout = 2131427379;
    }

    public static final class id {
        public static final int gdpr_non_personalized = 2131296421;

        public static final int gdpr_personalized = 2131296422;

        public static final int gdpr_personalized_parent = 2131296423;

        public static final int gdpr_webview = 2131296424;
    }

    public static final class anim {
        public static final int fade_in_anim = 2130771979;

        public static final int fade_out_anim = 2130771980;
    }
}
