package com.ellarel.youwangame;

public final class R {
    public static final class anim {
        public static final int anim_none=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_close=0x7f020000;
        public static final int gl_btn_gray=0x7f020001;
        public static final int gl_btn_gray_click=0x7f020002;
        public static final int gl_btn_gray_normal=0x7f020003;
        public static final int gl_btn_green=0x7f020004;
        public static final int gl_btn_green_click=0x7f020005;
        public static final int gl_btn_green_normal=0x7f020006;
        public static final int gl_indicator_autocrop=0x7f020007;
        public static final int gl_indicator_autocrop2=0x7f020008;
        public static final int gl_rotate_left=0x7f020009;
        public static final int gl_rotate_left_click=0x7f02000a;
        public static final int gl_rotate_left_normal=0x7f02000b;
        public static final int gl_rotate_right=0x7f02000c;
        public static final int gl_rotate_right_click=0x7f02000d;
        public static final int gl_rotate_right_normal=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int ui_ad=0x7f020010;
        public static final int zs_loading_logo=0x7f020011;
    }
    public static final class id {
        public static final int gl_modify_avatar_bottom=0x7f060001;
        public static final int gl_modify_avatar_cancel=0x7f060003;
        public static final int gl_modify_avatar_image=0x7f060000;
        public static final int gl_modify_avatar_rotate_left=0x7f060002;
        public static final int gl_modify_avatar_rotate_right=0x7f060005;
        public static final int gl_modify_avatar_save=0x7f060004;
        public static final int image_ad=0x7f060006;
        public static final int image_close=0x7f060007;
        public static final int logo=0x7f06000f;
        public static final int password=0x7f06000a;
        public static final int textView1=0x7f060013;
        public static final int tips=0x7f06000c;
        public static final int txt_password=0x7f06000b;
        public static final int txt_username=0x7f060009;
        public static final int username=0x7f060008;
        public static final int view1=0x7f06000d;
        public static final int view2=0x7f060011;
        public static final int view3=0x7f060015;
        public static final int view4=0x7f06000e;
        public static final int view5=0x7f060010;
        public static final int view6=0x7f060012;
        public static final int view7=0x7f060014;
    }
    public static final class layout {
        public static final int gl_modify_avatar=0x7f030000;
        public static final int plugin_ads=0x7f030001;
        public static final int plugin_login=0x7f030002;
        public static final int static_logo=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050015;
        public static final int logo_txt=0x7f050016;
        public static final int plugin_accountSwitch=0x7f050011;
        public static final int plugin_achievement=0x7f050008;
        public static final int plugin_antiAddictionQuery=0x7f05000d;
        public static final int plugin_cancel=0x7f050004;
        public static final int plugin_center=0x7f050009;
        public static final int plugin_exit=0x7f05000e;
        public static final int plugin_hideTool=0x7f05000b;
        public static final int plugin_login=0x7f050003;
        public static final int plugin_login_account=0x7f050001;
        public static final int plugin_login_password=0x7f050002;
        public static final int plugin_login_title=0x7f050000;
        public static final int plugin_logout=0x7f050012;
        public static final int plugin_pause=0x7f05000f;
        public static final int plugin_pay=0x7f050006;
        public static final int plugin_pay_content=0x7f050005;
        public static final int plugin_rank=0x7f050007;
        public static final int plugin_realNameRegister=0x7f05000c;
        public static final int plugin_showTool=0x7f05000a;
        public static final int plugin_submitLoginGameRole=0x7f050013;
        public static final int plugin_sure=0x7f050010;
        public static final int plugin_tips=0x7f050014;
    }
}
