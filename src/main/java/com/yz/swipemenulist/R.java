package com.yz.swipemenulist;

public final class R {
    public static final class drawable {
    	public static final int ic_launcher=0x7f02002e;
        public static final int ic_delete=0x7f02002d;
        public static final int xlistview_arrow=0x7f02016e;
    }
    public static final class string {
        public static final int app_name=0x7f060016;
    	public static final int xlistview_header_last_time=0x7f060075;
    	public static final int xlistview_footer_hint_normal=0x7f060070;
        public static final int xlistview_footer_hint_ready=0x7f060071;
        public static final int xlistview_header_hint_loading=0x7f060072;
        public static final int xlistview_header_hint_normal=0x7f060073;
        public static final int xlistview_header_hint_ready=0x7f060074;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070002;
    }
    public static final class id {
        public static final int xlistview_header_text=0x7f0a0152;
        public static final int xlistview_footer_content=0x7f0a014e;
        public static final int xlistview_footer_hint_textview=0x7f0a0150;
        public static final int xlistview_footer_progressbar=0x7f0a014f;
        public static final int xlistview_header_arrow=0x7f0a0155;
        public static final int xlistview_header_content=0x7f0a0151;
        public static final int xlistview_header_hint_textview=0x7f0a0153;
        public static final int xlistview_header_progressbar=0x7f0a0156;
        public static final int xlistview_header_time=0x7f0a0154;
    }
    public static final class layout {
        public static final int xlistview_footer=0x7f030046;
        public static final int xlistview_header=0x7f030047;
    }
}
