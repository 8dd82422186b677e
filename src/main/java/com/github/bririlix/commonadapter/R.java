package com.github.bririlix.commonadapter;

public final class R {
    public static final class id{
        public static final int loading_progress = 2131296881;
        public static final int loading_text = 2131296882;
    }
    public static final class layout{
        public static final int adapter_view_footer_layout = 2131427422;
        public static final int adapter_view_header_layout = 2131427423;
        public static final int adapter_view_load_layout = 2131427424;
        public static final int loading_layout = 2131427598;
    }
    public static final class string{
        public static final int app_name = 2131689655;
        public static final int load_more_error = 2131689854;
        public static final int load_more_loading = 2131689855;
    }
}
