package com.alvatix.dialoglib;

public final class R {
	public static final class anim {
		public static final int popw_close = 0x7f05000d;
		public static final int popw_show = 0x7f05000e;
	}
	public static final class color {
		public static final int blue_text = 0x7f0600ac;
		public static final int defalut_textcolor = 0x7f0600ad;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070000;
		public static final int activity_vertical_margin = 0x7f070001;
	}
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200b3;
		public static final int popupwindow_one_btn_bg = 0x7f020111;
		public static final int popupwindow_sure_bg = 0x7f020112;
		public static final int popupwindow_sure_bottom_bg = 0x7f020113;
		public static final int popupwindow_sure_btnleft_bg = 0x7f020114;
		public static final int popupwindow_sure_btnright_bg = 0x7f020115;
	}
	public static final class id {
		public static final int des = 0x7f0c0101;
		public static final int dialogMsg = 0x7f0c0100;
		public static final int dialog_no = 0x7f0c0103;
		public static final int dialog_yes = 0x7f0c0102;
		public static final int text = 0x7f0c00c2;
	}
	public static final class layout {
		public static final int popupwindow_one_dialog = 0x7f040047;
		public static final int popupwindow_sure_dialog = 0x7f040048;
	}
	public static final class menu {
		public static final int main = 0x7f0e0000;
	}
	public static final class string {
		public static final int action_settings = 0x7f080002;
		public static final int app_name = 0x7f080000;
		public static final int hello_world = 0x7f080001;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
		public static final int myPopupWindow = 0x7f090093;
	}
}
