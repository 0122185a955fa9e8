/*
 * Gives each string name a fixed int identifier through public static final int fields, so callers
 * can use a symbolic name wherever a string id is expected instead of a raw number. As in the
 * drawable table, every member is a compile-time constant, so values are inlined into callers at
 * compile time and a changed number needs those callers rebuilt. Values rise strictly from
 * 2131886081 to 2131886277 without repeats. The whole range sits above the drawable range, which
 * ends at 2131165594, so a string id here never equals a drawable id.
 */
package app.res;

/**
 * The annotation keeps tools from flagging constants that no code reads and has no run-time
 * effect. The final modifier blocks subclassing of this constants-only class.
 */
@SuppressWarnings("unused")
public final class StringIds {

    /**
     * The first 27 entries are unbroken, from 2131886081 through 2131886107, one apart per line
     * and ending at abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131886081;
    public static final int abc_action_bar_up_description = 2131886082;
    public static final int abc_action_menu_overflow_description = 2131886083;
    public static final int abc_action_mode_done = 2131886084;
    public static final int abc_activity_chooser_view_see_all = 2131886085;
    public static final int abc_activitychooserview_choose_application = 2131886086;
    public static final int abc_capital_off = 2131886087;
    public static final int abc_capital_on = 2131886088;
    public static final int abc_menu_alt_shortcut_label = 2131886089;
    public static final int abc_menu_ctrl_shortcut_label = 2131886090;
    public static final int abc_menu_delete_shortcut_label = 2131886091;
    public static final int abc_menu_enter_shortcut_label = 2131886092;
    public static final int abc_menu_function_shortcut_label = 2131886093;
    public static final int abc_menu_meta_shortcut_label = 2131886094;
    public static final int abc_menu_shift_shortcut_label = 2131886095;
    public static final int abc_menu_space_shortcut_label = 2131886096;
    public static final int abc_menu_sym_shortcut_label = 2131886097;
    public static final int abc_prepend_shortcut_label = 2131886098;
    public static final int abc_search_hint = 2131886099;
    public static final int abc_searchview_description_clear = 2131886100;
    public static final int abc_searchview_description_query = 2131886101;
    public static final int abc_searchview_description_search = 2131886102;
    public static final int abc_searchview_description_submit = 2131886103;
    public static final int abc_searchview_description_voice = 2131886104;
    public static final int abc_shareactionprovider_share_with = 2131886105;
    public static final int abc_shareactionprovider_share_with_application = 2131886106;
    public static final int abc_toolbar_collapse_description = 2131886107;
    /**
     * The run breaks here, as 2131886107 jumps to 2131886111, a step of 4. Ids therefore cannot be
     * computed by counting lines from the top of the class.
     */
    public static final int appbar_scrolling_view_behavior = 2131886111;
    public static final int bottom_sheet_behavior = 2131886112;
    /**
     * bottomsheet_action_expand_halfway is 2131886115, three above bottom_sheet_behavior. The two
     * names differ only by an underscore, so check which field is meant before using one.
     */
    public static final int bottomsheet_action_expand_halfway = 2131886115;
    /**
     * The four entries from here to clear_text_end_icon_content_description are unbroken,
     * 2131886120 to 2131886123.
     */
    public static final int character_counter_content_description = 2131886120;
    public static final int character_counter_overflowed_content_description = 2131886121;
    public static final int character_counter_pattern = 2131886122;
    public static final int clear_text_end_icon_content_description = 2131886123;
    /**
     * The 22 names from here through ct_txt_cancel run unbroken from 2131886126 to 2131886147. The
     * common_ and ct_ prefixes share this stretch without a gap between them.
     */
    public static final int common_google_play_services_enable_button = 2131886126;
    public static final int common_google_play_services_enable_text = 2131886127;
    public static final int common_google_play_services_enable_title = 2131886128;
    public static final int common_google_play_services_install_button = 2131886129;
    public static final int common_google_play_services_install_text = 2131886130;
    public static final int common_google_play_services_install_title = 2131886131;
    public static final int common_google_play_services_notification_channel_name = 2131886132;
    public static final int common_google_play_services_notification_ticker = 2131886133;
    public static final int common_google_play_services_unknown_issue = 2131886134;
    public static final int common_google_play_services_unsupported_text = 2131886135;
    public static final int common_google_play_services_update_button = 2131886136;
    public static final int common_google_play_services_update_text = 2131886137;
    public static final int common_google_play_services_update_title = 2131886138;
    public static final int common_google_play_services_updating_text = 2131886139;
    public static final int common_google_play_services_wear_update_text = 2131886140;
    public static final int common_open_on_phone = 2131886141;
    public static final int common_signin_button_text = 2131886142;
    public static final int common_signin_button_text_long = 2131886143;
    public static final int ct_permission_not_available_message = 2131886144;
    public static final int ct_permission_not_available_open_settings_option = 2131886145;
    public static final int ct_permission_not_available_title = 2131886146;
    public static final int ct_txt_cancel = 2131886147;
    /**
     * After ct_txt_cancel the value skips two, so error_icon_content_description is 2131886150.
     * The next four names are then unbroken up to 2131886154.
     */
    public static final int error_icon_content_description = 2131886150;
    public static final int exposed_dropdown_menu_content_description = 2131886151;
    public static final int fab_transformation_scrim_behavior = 2131886152;
    public static final int fab_transformation_sheet_behavior = 2131886153;
    public static final int fcm_fallback_notification_channel_label = 2131886154;
    /**
     * hide_bottom_view_on_scroll_behavior jumps from 2131886154 to 2131886163, a step of 9. The
     * two entries after it follow at 2131886166 and 2131886167.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131886163;
    public static final int icon_content_description = 2131886166;
    public static final int item_view_role_description = 2131886167;
    /**
     * The material_ entries are unbroken for 20 names, from 2131886179 to 2131886198, ending at
     * material_timepicker_text_input_mode_description.
     */
    public static final int material_clock_display_divider = 2131886179;
    public static final int material_clock_toggle_content_description = 2131886180;
    public static final int material_hour_selection = 2131886181;
    public static final int material_hour_suffix = 2131886182;
    public static final int material_minute_selection = 2131886183;
    public static final int material_minute_suffix = 2131886184;
    public static final int material_motion_easing_accelerated = 2131886185;
    public static final int material_motion_easing_decelerated = 2131886186;
    public static final int material_motion_easing_emphasized = 2131886187;
    public static final int material_motion_easing_linear = 2131886188;
    public static final int material_motion_easing_standard = 2131886189;
    public static final int material_slider_range_end = 2131886190;
    public static final int material_slider_range_start = 2131886191;
    public static final int material_timepicker_am = 2131886192;
    public static final int material_timepicker_clock_mode_description = 2131886193;
    public static final int material_timepicker_hour = 2131886194;
    public static final int material_timepicker_minute = 2131886195;
    public static final int material_timepicker_pm = 2131886196;
    public static final int material_timepicker_select_time = 2131886197;
    public static final int material_timepicker_text_input_mode_description = 2131886198;
    /**
     * mtrl_badge_numberless_content_description is 2131886200, and the next entry is 12 higher, at
     * 2131886212.
     */
    public static final int mtrl_badge_numberless_content_description = 2131886200;
    /**
     * The 34 names from here through mtrl_picker_toggle_to_year_selection are unbroken, 2131886212
     * to 2131886245. This is the longest run in this table.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131886212;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886213;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886214;
    public static final int mtrl_picker_a11y_next_month = 2131886215;
    public static final int mtrl_picker_a11y_prev_month = 2131886216;
    public static final int mtrl_picker_announce_current_selection = 2131886217;
    public static final int mtrl_picker_cancel = 2131886218;
    public static final int mtrl_picker_confirm = 2131886219;
    public static final int mtrl_picker_date_header_selected = 2131886220;
    public static final int mtrl_picker_date_header_title = 2131886221;
    public static final int mtrl_picker_date_header_unselected = 2131886222;
    public static final int mtrl_picker_day_of_week_column_header = 2131886223;
    public static final int mtrl_picker_invalid_format = 2131886224;
    public static final int mtrl_picker_invalid_format_example = 2131886225;
    public static final int mtrl_picker_invalid_format_use = 2131886226;
    public static final int mtrl_picker_invalid_range = 2131886227;
    public static final int mtrl_picker_navigate_to_year_description = 2131886228;
    public static final int mtrl_picker_out_of_range = 2131886229;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886230;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886231;
    public static final int mtrl_picker_range_header_selected = 2131886232;
    public static final int mtrl_picker_range_header_title = 2131886233;
    public static final int mtrl_picker_range_header_unselected = 2131886234;
    public static final int mtrl_picker_save = 2131886235;
    public static final int mtrl_picker_text_input_date_hint = 2131886236;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886237;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886238;
    public static final int mtrl_picker_text_input_day_abbr = 2131886239;
    public static final int mtrl_picker_text_input_month_abbr = 2131886240;
    public static final int mtrl_picker_text_input_year_abbr = 2131886241;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886242;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886243;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886244;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886245;
    /**
     * The notification_permission_ pair sits at 2131886256 and 2131886257, eleven above
     * mtrl_picker_toggle_to_year_selection.
     */
    public static final int notification_permission_name_for_title = 2131886256;
    public static final int notification_permission_settings_message = 2131886257;
    /**
     * The five password_ and path_ entries run unbroken from 2131886260 to 2131886264.
     */
    public static final int password_toggle_content_description = 2131886260;
    public static final int path_password_eye = 2131886261;
    public static final int path_password_eye_mask_strike_through = 2131886262;
    public static final int path_password_eye_mask_visible = 2131886263;
    public static final int path_password_strike_through = 2131886264;
    /**
     * The final pair, 2131886276 and 2131886277, holds the highest string ids. Both are far below
     * Integer.MAX_VALUE (2147483647), so every literal in this class fits in an int.
     */
    public static final int search_menu_title = 2131886276;
    public static final int status_bar_notification_info_overflow = 2131886277;
}
