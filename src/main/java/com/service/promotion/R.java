package com.service.promotion;

public final class R {
    public static final class anim {
        public static final int promotion_topapp_decelerate_interpolator = 2130968576;
        public static final int promotion_topapp_grow_fade_in = 2130968577;
        public static final int promotion_topapp_grow_fade_out = 2130968578;
    }

    public static final class color {
        public static final int dialog_list_item_click = 2131099656;
        public static final int menu_item_bg_normal = 2131099649;
        public static final int menu_item_bg_selected_black = 2131099653;
        public static final int menu_item_bg_selected_blue = 2131099651;
        public static final int menu_item_bg_selected_green = 2131099652;
        public static final int menu_item_bg_selected_red = 2131099650;
        public static final int menu_item_divide = 2131099654;
        public static final int menu_item_title = 2131099648;
        public static final int transparent = 2131099655;
    }

    public static final class drawable {
        public static final int check_box_bg_normal = 2130837584;
        public static final int check_box_bg_selected_theme_black = 2130837585;
        public static final int check_box_bg_selected_theme_blue = 2130837586;
        public static final int check_box_bg_selected_theme_green = 2130837587;
        public static final int check_box_bg_selected_theme_red = 2130837588;
        public static final int default_ads = 2130837601;
        public static final int dialog_bg_promotion_context = 2130837602;
        public static final int dialog_bg_promotion_custom_dialog = 2130837603;
        public static final int dialog_bg_promotion_menu = 2130837604;
        public static final int ic_promotion_context_dialog_icon = 2130837629;
        public static final int ic_promotion_topapp = 2130837630;
        public static final int selector_promotion_topapp_menu_item = 2130837716;
        public static final int selector_promotion_topapp_menu_item_bg_black = 2130837717;
        public static final int selector_promotion_topapp_menu_item_bg_blue = 2130837718;
        public static final int selector_promotion_topapp_menu_item_bg_green = 2130837719;
        public static final int selector_promotion_topapp_menu_item_bg_red = 2130837720;
        public static final int selector_promotion_topapp_toggle_theme_black = 2130837721;
        public static final int selector_promotion_topapp_toggle_theme_blue = 2130837722;
        public static final int selector_promotion_topapp_toggle_theme_green = 2130837723;
        public static final int selector_promotion_topapp_toggle_theme_red = 2130837724;
    }

    public static final class id {
        public static final int PromotionToggleDialogCheckBox = 2131427442;
        public static final int PromotionToggleDialogContentLayout = 2131427440;
        public static final int PromotionToggleDialogMessageTextView = 2131427441;
        public static final int PromotionToggleDialogTitleTextView = 2131427439;
        public static final int SplashWindowAdGifView = 2131427437;
        public static final int SplashWindowAdLayout = 2131427435;
        public static final int SplashWindowBgAdImageView = 2131427436;
        public static final int SplashWindowSkipImageView = 2131427438;
        public static final int TopAppsWebView = 2131427329;
        public static final int dialog_full_screen = 2131427443;
        public static final int quit_dialog_content = 2131427444;
        public static final int quit_dialog_content_panel = 2131427445;
        public static final int quit_dialog_head_logo = 2131427452;
        public static final int quit_promote_ads_gif_iamge = 2131427447;
        public static final int quit_promote_ads_static_iamge = 2131427446;
        public static final int quit_promote_bottom_layout = 2131427448;
        public static final int quit_promote_dialog_icon_imageview = 2131427454;
        public static final int quit_promote_dialog_title_textview = 2131427455;
        public static final int quit_promote_head_layout = 2131427453;
        public static final int quit_promote_left_btn = 2131427449;
        public static final int quit_promote_middle_btn = 2131427450;
        public static final int quit_promote_middle_layout = 2131427456;
        public static final int quit_promote_right_btn = 2131427451;
    }

    public static final class layout {
        public static final int activity_promotion_topapp = 2130903041;
        public static final int layout_promotion_splash_window_bottom_ad = 2130903071;
        public static final int layout_promotion_splash_window_center_ad = 2130903072;
        public static final int layout_promotion_splash_window_full_screen_ad = 2130903073;
        public static final int layout_promotion_topapp_toggle_dialog = 2130903074;
        public static final int layout_quit_promote_dialog_game = 2130903075;
        public static final int layout_quit_promote_dialog_normal = 2130903076;
    }

    public static final class string {
        public static final int notification_service = 2131165190;
        public static final int promotion_menu_back = 2131165191;
        public static final int promotion_menu_exit = 2131165192;
        public static final int promotion_menu_setting = 2131165193;
        public static final int promotion_notification_tip_dailog_message = 2131165195;
        public static final int promotion_notification_tip_dailog_title = 2131165194;
        public static final int promotion_notification_title = 2131165196;
        public static final int quit_promote_btn_about = 2131165187;
        public static final int quit_promote_btn_install = 2131165185;
        public static final int quit_promote_btn_more = 2131165186;
        public static final int quit_promote_btn_quit = 2131165184;
        public static final int quit_promote_btn_share = 2131165188;
        public static final int quit_promote_btn_topapps = 2131165189;
    }

    public static final class style {
        public static final int BasicDialog = 2131230722;
        public static final int FullScreenDialog = 2131230723;
        public static final int MenuDialog = 2131230720;
        public static final int PopupAnimation = 2131230721;
    }
}
