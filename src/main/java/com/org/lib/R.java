package com.org.lib;

/**
 * Wrapper class for application resources/IDs.
 */
public final class R {

    private R() {}

    /**
     * R.string replacement.
     */
    public static final class string {

        public static final int
        alert_dialog_title = 2131492898,
        confirm = 2131492914,
        cancle = 2131492912,
        game_exit = 2131492936;

        private string() {}
    }

    /**
     * R.id replacement.
     */
    public static final class id {

        public static final int
        fy = 2131165339,
        web = 2131165553,
        close = 2131165289;

        private id() {}
    }


    public static final class layout {
        public static final int qile_webview = 2131361861;

        private layout() {}
    }

    public static final class style {

        public static final int
        AppBaseTheme = 2131558405,
        qileDialog = 2131558761,
        qileDialog2 = 2131558762,
        qileBlackTheme = 2131558760,
        qileLightTheme = 2131558763,
        qileTranslucentTheme = 2131558764;



        private style() {}
    }

    public static final class xml {
        public static final int file_paths = 2131689472;

        private xml() {}
    }
}
