package com.alvatix.selecttimelib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int bar_text=0x7f060002;
        public static final int default_text=0x7f060004;
        public static final int hint_color=0x7f060001;
        public static final int no_color=0x7f060000;
        public static final int normal_color=0x7f060005;
        public static final int province_line_border=0x7f060003;
        public static final int white=0x7f060006;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int btn_blue_selector=0x7f0200a4;
        public static final int btn_green_selector=0x7f0200a5;
        public static final int green_select=0x7f0200aa;
        public static final int ic_launcher=0x7f0200b3;
        public static final int wheel_bg=0x7f02015e;
        public static final int wheel_val=0x7f02015f;
        public static final int wirte_bg_selector=0x7f020160;
    }
    public static final class id {
        public static final int no=0x7f0c0105;
        public static final int wheel1=0x7f0c0107;
        public static final int wheel2=0x7f0c0108;
        public static final int wheel3=0x7f0c0109;
        public static final int wheel4=0x7f0c010a;
        public static final int wheel5=0x7f0c010b;
        public static final int yes=0x7f0c0106;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001c;
        public static final int popw_select=0x7f04004a;
        public static final int popw_select_time=0x7f04004d;
        public static final int popw_select_two=0x7f04004e;
    }
    public static final class menu {
        public static final int main=0x7f0e0000;
    }
    public static final class string {
        public static final int action_settings=0x7f080002;
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
