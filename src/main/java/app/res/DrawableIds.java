/*
 * Gives each drawable name a fixed int identifier through public static final int fields, so
 * callers can use a symbolic name instead of a raw number. The class has no methods and no
 * instance state. Every member is a compile-time constant, so the Java compiler copies each value
 * into any code that reads it; a changed number here only takes effect in those callers after they
 * are recompiled. Values rise strictly from 2131165220 at the top to 2131165594 at the bottom with
 * no repeats, so every name maps to its own distinct id. Many consecutive names are not
 * consecutive numbers, so each id must be read from its own field.
 */
package app.res;

/**
 * The annotation stops tools from flagging constants that no code reads and changes nothing at run
 * time. Declaring the class final blocks subclassing, since it holds only static constants.
 */
@SuppressWarnings("unused")
public final class DrawableIds {

    /**
     * The opening run, from here through abc_vector_test, is unbroken: it starts at 2131165220 and
     * adds one per line, reaching 2131165298 after 79 names. Neighbours inside this run differ by
     * exactly 1, but that does not hold for the table as a whole, because later steps are larger.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165220;
    public static final int abc_action_bar_item_background_material = 2131165221;
    public static final int abc_btn_borderless_material = 2131165222;
    public static final int abc_btn_check_material = 2131165223;
    public static final int abc_btn_check_material_anim = 2131165224;
    /**
     * The _000 and _015 pairs here, and the _00001 and _00012 pair below, are separate ids one
     * apart, for example 2131165225 and 2131165226. Look up each name on its own field rather than
     * adding to or subtracting from its partner.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165225;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165226;
    public static final int abc_btn_colored_material = 2131165227;
    public static final int abc_btn_default_mtrl_shape = 2131165228;
    public static final int abc_btn_radio_material = 2131165229;
    public static final int abc_btn_radio_material_anim = 2131165230;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165231;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165232;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165233;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165234;
    public static final int abc_cab_background_internal_bg = 2131165235;
    public static final int abc_cab_background_top_material = 2131165236;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165237;
    public static final int abc_control_background_material = 2131165238;
    public static final int abc_dialog_material_background = 2131165239;
    public static final int abc_edit_text_material = 2131165240;
    public static final int abc_ic_ab_back_material = 2131165241;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165242;
    public static final int abc_ic_clear_material = 2131165243;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165244;
    public static final int abc_ic_go_search_api_material = 2131165245;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165246;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165247;
    public static final int abc_ic_menu_overflow_material = 2131165248;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165249;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165250;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165251;
    public static final int abc_ic_search_api_material = 2131165252;
    public static final int abc_ic_voice_search_api_material = 2131165253;
    public static final int abc_item_background_holo_dark = 2131165254;
    public static final int abc_item_background_holo_light = 2131165255;
    public static final int abc_list_divider_material = 2131165256;
    public static final int abc_list_divider_mtrl_alpha = 2131165257;
    public static final int abc_list_focused_holo = 2131165258;
    public static final int abc_list_longpressed_holo = 2131165259;
    public static final int abc_list_pressed_holo_dark = 2131165260;
    public static final int abc_list_pressed_holo_light = 2131165261;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165262;
    public static final int abc_list_selector_background_transition_holo_light = 2131165263;
    public static final int abc_list_selector_disabled_holo_dark = 2131165264;
    public static final int abc_list_selector_disabled_holo_light = 2131165265;
    public static final int abc_list_selector_holo_dark = 2131165266;
    public static final int abc_list_selector_holo_light = 2131165267;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165268;
    public static final int abc_popup_background_mtrl_mult = 2131165269;
    public static final int abc_ratingbar_indicator_material = 2131165270;
    public static final int abc_ratingbar_material = 2131165271;
    public static final int abc_ratingbar_small_material = 2131165272;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165273;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165274;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165275;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165276;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165277;
    public static final int abc_seekbar_thumb_material = 2131165278;
    public static final int abc_seekbar_tick_mark_material = 2131165279;
    public static final int abc_seekbar_track_material = 2131165280;
    public static final int abc_spinner_mtrl_am_alpha = 2131165281;
    public static final int abc_spinner_textfield_background_material = 2131165282;
    public static final int abc_star_black_48dp = 2131165283;
    public static final int abc_star_half_black_48dp = 2131165284;
    public static final int abc_switch_thumb_material = 2131165285;
    public static final int abc_switch_track_mtrl_alpha = 2131165286;
    public static final int abc_tab_indicator_material = 2131165287;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165288;
    public static final int abc_text_cursor_material = 2131165289;
    public static final int abc_text_select_handle_left_mtrl = 2131165290;
    public static final int abc_text_select_handle_middle_mtrl = 2131165291;
    public static final int abc_text_select_handle_right_mtrl = 2131165292;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165293;
    public static final int abc_textfield_default_mtrl_alpha = 2131165294;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165295;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165296;
    public static final int abc_textfield_search_material = 2131165297;
    public static final int abc_vector_test = 2131165298;
    /**
     * The two avd_ entries close the unbroken opening run at 2131165299 and 2131165300.
     */
    public static final int avd_hide_password = 2131165299;
    public static final int avd_show_password = 2131165300;
    /**
     * The sequence jumps by 10 here, from 2131165300 to 2131165310, so adding 1 to
     * avd_show_password does not give btn_checkbox_checked_mtrl. The eight btn_ entries then run
     * unbroken up to 2131165317.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165310;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165311;
    public static final int btn_checkbox_unchecked_mtrl = 2131165312;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165313;
    public static final int btn_radio_off_mtrl = 2131165314;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165315;
    public static final int btn_radio_on_mtrl = 2131165316;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165317;
    /**
     * From 2131165323 the common_ entries run unbroken for 19 names up to 2131165341. The ct_
     * entries below continue straight on from 2131165342 to 2131165352, so the two prefixes share
     * one unbroken stretch of 30 ids.
     */
    public static final int common_full_open_on_phone = 2131165323;
    public static final int common_google_signin_btn_icon_dark = 2131165324;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165325;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165326;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165327;
    public static final int common_google_signin_btn_icon_disabled = 2131165328;
    public static final int common_google_signin_btn_icon_light = 2131165329;
    public static final int common_google_signin_btn_icon_light_focused = 2131165330;
    public static final int common_google_signin_btn_icon_light_normal = 2131165331;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165332;
    public static final int common_google_signin_btn_text_dark = 2131165333;
    public static final int common_google_signin_btn_text_dark_focused = 2131165334;
    public static final int common_google_signin_btn_text_dark_normal = 2131165335;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165336;
    public static final int common_google_signin_btn_text_disabled = 2131165337;
    public static final int common_google_signin_btn_text_light = 2131165338;
    public static final int common_google_signin_btn_text_light_focused = 2131165339;
    public static final int common_google_signin_btn_text_light_normal = 2131165340;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165341;
    public static final int ct_audio = 2131165342;
    public static final int ct_close = 2131165343;
    public static final int ct_ic_arrow_back_white_24dp = 2131165344;
    public static final int ct_ic_fullscreen_expand = 2131165345;
    public static final int ct_image = 2131165346;
    public static final int ct_read_circle = 2131165347;
    public static final int ct_selected_dot = 2131165348;
    public static final int ct_unselected_dot = 2131165349;
    public static final int ct_video_1 = 2131165350;
    public static final int ct_volume_off = 2131165351;
    public static final int ct_volume_on = 2131165352;
    /**
     * After ct_volume_on at 2131165352 the value skips 2131165353, so design_fab_background is
     * 2131165354 rather than one more. The five design_ entries are then unbroken up to
     * 2131165358.
     */
    public static final int design_fab_background = 2131165354;
    public static final int design_ic_visibility = 2131165355;
    public static final int design_ic_visibility_off = 2131165356;
    public static final int design_password_eye = 2131165357;
    public static final int design_snackbar_background = 2131165358;
    /**
     * The two googleg_ ids, 2131165364 and 2131165365, sit six above design_snackbar_background.
     */
    public static final int googleg_disabled_color_18 = 2131165364;
    public static final int googleg_standard_color_18 = 2131165365;
    /**
     * The widest steps in the table come here. ic_clock_black_24dp is 2131165389, the next entry
     * is 31 higher at 2131165420, and ic_mtrl_checked_circle is another 15 higher at 2131165435.
     */
    public static final int ic_clock_black_24dp = 2131165389;
    public static final int ic_keyboard_black_24dp = 2131165420;
    /**
     * The four ic_mtrl_ entries are unbroken, from 2131165435 to 2131165438.
     */
    public static final int ic_mtrl_checked_circle = 2131165435;
    public static final int ic_mtrl_chip_checked_black = 2131165436;
    public static final int ic_mtrl_chip_checked_circle = 2131165437;
    public static final int ic_mtrl_chip_close_circle = 2131165438;
    /**
     * The ten material_ entries run unbroken from 2131165503 to 2131165512. The step into this
     * group from ic_mtrl_chip_close_circle at 2131165438 is 65, the largest in the table.
     */
    public static final int material_cursor_drawable = 2131165503;
    public static final int material_ic_calendar_black_24dp = 2131165504;
    public static final int material_ic_clear_black_24dp = 2131165505;
    public static final int material_ic_edit_black_24dp = 2131165506;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165507;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165508;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165509;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165510;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165511;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165512;
    /**
     * The mtrl_ entries are not unbroken. They run 2131165524 to 2131165528, then 2131165532, then
     * 2131165534 and 2131165535, then 2131165549. Each one must therefore be read from its own
     * field.
     */
    public static final int mtrl_dialog_background = 2131165524;
    public static final int mtrl_dropdown_arrow = 2131165525;
    public static final int mtrl_ic_arrow_drop_down = 2131165526;
    public static final int mtrl_ic_arrow_drop_up = 2131165527;
    public static final int mtrl_ic_cancel = 2131165528;
    public static final int mtrl_ic_error = 2131165532;
    public static final int mtrl_navigation_bar_item_background = 2131165534;
    public static final int mtrl_popupmenu_background = 2131165535;
    public static final int mtrl_tabs_default_indicator = 2131165549;
    /**
     * From navigation_empty_icon at 2131165550, the next 13 names are unbroken up to
     * notify_panel_notification_icon_bg at 2131165562.
     */
    public static final int navigation_empty_icon = 2131165550;
    public static final int notification_action_background = 2131165551;
    public static final int notification_bg = 2131165552;
    public static final int notification_bg_low = 2131165553;
    public static final int notification_bg_low_normal = 2131165554;
    public static final int notification_bg_low_pressed = 2131165555;
    public static final int notification_bg_normal = 2131165556;
    public static final int notification_bg_normal_pressed = 2131165557;
    public static final int notification_icon_background = 2131165558;
    public static final int notification_template_icon_bg = 2131165559;
    public static final int notification_template_icon_low_bg = 2131165560;
    public static final int notification_tile_bg = 2131165561;
    public static final int notify_panel_notification_icon_bg = 2131165562;
    /**
     * The last three values, 2131165592 to 2131165594, are the highest ids here. All of them stay
     * below Integer.MAX_VALUE (2147483647), so every literal in this class fits in an int without
     * overflow. None of them reaches the string table's lowest id, 2131886081.
     */
    public static final int test_level_drawable = 2131165592;
    public static final int tooltip_frame_dark = 2131165593;
    public static final int tooltip_frame_light = 2131165594;
    
}
