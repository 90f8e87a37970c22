/*
 * Holds a flat table of named int constants, one per name, so other code can refer to a value by
 * name instead of by raw number. Every field is public static final. Most get their value inline,
 * but seven are declared blank and assigned in the static initializer at the end. The inline ones
 * are compile-time constants that the Java compiler copies into classes that use them, while the
 * seven blank ones are read from this class at run time once it has initialized. There are no
 * methods, so the only ordering is class initialization.
 */
package app.ui.drawable;

/**
 * Declared final so no subclass can extend or shadow this table. Every member is static, so
 * callers read values as DrawableIds.name and never need an instance.
 */
public final class DrawableIds {

    /**
     * Values rise strictly in declaration order and no two fields share a value. For example, this
     * field is 2131230733 and the next is 2131230734. A new entry keeps the table sorted only if
     * it is placed by its value.
     */
    static final public int abc_ab_share_pack_mtrl_alpha = 2131230733;

    static final public int abc_action_bar_item_background_material = 2131230734;

    static final public int abc_btn_borderless_material = 2131230735;

    static final public int abc_btn_check_material = 2131230736;

    static final public int abc_btn_check_material_anim = 2131230737;

    static final public int abc_btn_check_to_on_mtrl_000 = 2131230738;

    static final public int abc_btn_check_to_on_mtrl_015 = 2131230739;

    static final public int abc_btn_colored_material = 2131230740;

    static final public int abc_btn_default_mtrl_shape = 2131230741;

    static final public int abc_btn_radio_material = 2131230742;

    static final public int abc_btn_radio_material_anim = 2131230743;

    static final public int abc_btn_radio_to_on_mtrl_000 = 2131230744;

    static final public int abc_btn_radio_to_on_mtrl_015 = 2131230745;

    static final public int abc_btn_switch_to_on_mtrl_00001 = 2131230746;

    static final public int abc_btn_switch_to_on_mtrl_00012 = 2131230747;

    static final public int abc_cab_background_internal_bg = 2131230748;

    static final public int abc_cab_background_top_material = 2131230749;

    static final public int abc_cab_background_top_mtrl_alpha = 2131230750;

    static final public int abc_control_background_material = 2131230751;

    static final public int abc_dialog_material_background = 2131230752;

    static final public int abc_edit_text_material = 2131230753;

    static final public int abc_ic_ab_back_material = 2131230754;

    static final public int abc_ic_arrow_drop_right_black_24dp = 2131230755;

    static final public int abc_ic_clear_material = 2131230756;

    static final public int abc_ic_commit_search_api_mtrl_alpha = 2131230757;

    static final public int abc_ic_go_search_api_material = 2131230758;

    static final public int abc_ic_menu_copy_mtrl_am_alpha = 2131230759;

    static final public int abc_ic_menu_cut_mtrl_alpha = 2131230760;

    static final public int abc_ic_menu_overflow_material = 2131230761;

    static final public int abc_ic_menu_paste_mtrl_am_alpha = 2131230762;

    static final public int abc_ic_menu_selectall_mtrl_alpha = 2131230763;

    static final public int abc_ic_menu_share_mtrl_alpha = 2131230764;

    static final public int abc_ic_search_api_material = 2131230765;

    static final public int abc_ic_voice_search_api_material = 2131230766;

    static final public int abc_item_background_holo_dark = 2131230767;

    static final public int abc_item_background_holo_light = 2131230768;

    static final public int abc_list_divider_material = 2131230769;

    static final public int abc_list_divider_mtrl_alpha = 2131230770;

    static final public int abc_list_focused_holo = 2131230771;

    static final public int abc_list_longpressed_holo = 2131230772;

    static final public int abc_list_pressed_holo_dark = 2131230773;

    static final public int abc_list_pressed_holo_light = 2131230774;

    static final public int abc_list_selector_background_transition_holo_dark = 2131230775;

    static final public int abc_list_selector_background_transition_holo_light = 2131230776;

    static final public int abc_list_selector_disabled_holo_dark = 2131230777;

    static final public int abc_list_selector_disabled_holo_light = 2131230778;

    static final public int abc_list_selector_holo_dark = 2131230779;

    static final public int abc_list_selector_holo_light = 2131230780;

    static final public int abc_menu_hardkey_panel_mtrl_mult = 2131230781;

    static final public int abc_popup_background_mtrl_mult = 2131230782;

    static final public int abc_ratingbar_indicator_material = 2131230783;

    static final public int abc_ratingbar_material = 2131230784;

    static final public int abc_ratingbar_small_material = 2131230785;

    static final public int abc_scrubber_control_off_mtrl_alpha = 2131230786;

    static final public int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;

    static final public int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;

    static final public int abc_scrubber_primary_mtrl_alpha = 2131230789;

    static final public int abc_scrubber_track_mtrl_alpha = 2131230790;

    static final public int abc_seekbar_thumb_material = 2131230791;

    static final public int abc_seekbar_tick_mark_material = 2131230792;

    static final public int abc_seekbar_track_material = 2131230793;

    static final public int abc_spinner_mtrl_am_alpha = 2131230794;

    static final public int abc_spinner_textfield_background_material = 2131230795;

    /**
     * The value steps from 2131230795 to 2131230798 here, skipping two numbers. Nothing in this
     * class uses the skipped values, so the table is not one contiguous range.
     */
    static final public int abc_switch_thumb_material = 2131230798;

    static final public int abc_switch_track_mtrl_alpha = 2131230799;

    static final public int abc_tab_indicator_material = 2131230800;

    static final public int abc_tab_indicator_mtrl_alpha = 2131230801;

    static final public int abc_text_cursor_material = 2131230802;

    /**
     * A second gap: the previous field is 2131230802 and this one is 2131230806.
     */
    static final public int abc_textfield_activated_mtrl_alpha = 2131230806;

    static final public int abc_textfield_default_mtrl_alpha = 2131230807;

    static final public int abc_textfield_search_activated_mtrl_alpha = 2131230808;

    static final public int abc_textfield_search_default_mtrl_alpha = 2131230809;

    static final public int abc_textfield_search_material = 2131230810;

    static final public int abc_vector_test = 2131230811;

    /**
     * Jumps from 2131230811 to 2131230818, then the btn_ entries below spread out further
     * (2131230860, 2131230862, 2131230867, 2131230869).
     */
    static final public int avd_hide_password = 2131230818;

    static final public int avd_show_password = 2131230819;

    static final public int btn_checkbox_checked_mtrl = 2131230840;

    static final public int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230841;

    static final public int btn_checkbox_unchecked_mtrl = 2131230842;

    static final public int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230843;

    static final public int btn_radio_off_mtrl = 2131230860;

    static final public int btn_radio_off_to_on_mtrl_animation = 2131230862;

    static final public int btn_radio_on_mtrl = 2131230867;

    static final public int btn_radio_on_to_off_mtrl_animation = 2131230869;

    static final public int design_fab_background = 2131230946;

    static final public int design_ic_visibility = 2131230947;

    static final public int design_ic_visibility_off = 2131230948;

    /**
     * Declared without an initializer, so Java requires exactly one assignment in the static block
     * below. Its value 2131230949 fills the slot between design_ic_visibility_off (2131230948) and
     * design_snackbar_background (2131230950), keeping the ascending order intact.
     */
    static final public int design_password_eye;

    static final public int design_snackbar_background = 2131230950;

    static final public int ic_clock_black_24dp = 2131231038;

    static final public int ic_keyboard_black_24dp = 2131231050;

    static final public int ic_mtrl_checked_circle = 2131231054;

    static final public int ic_mtrl_chip_checked_black = 2131231055;

    static final public int ic_mtrl_chip_checked_circle = 2131231056;

    static final public int ic_mtrl_chip_close_circle = 2131231057;

    static final public int material_cursor_drawable = 2131231101;

    /**
     * A blank final that is set to 2131231102 in the static block. Because it is not a
     * compile-time constant, it cannot be used as a switch case label, unlike its
     * inline-initialized neighbours.
     */
    static final public int material_ic_calendar_black_24dp;

    static final public int material_ic_clear_black_24dp = 2131231103;

    /**
     * Also a blank final (2131231104). Reading it from another class goes through this class and
     * triggers its initialization, whereas reading an inline constant such as
     * material_ic_clear_black_24dp does not.
     */
    static final public int material_ic_edit_black_24dp;

    static final public int material_ic_keyboard_arrow_left_black_24dp = 2131231105;

    static final public int material_ic_keyboard_arrow_next_black_24dp = 2131231106;

    static final public int material_ic_keyboard_arrow_previous_black_24dp = 2131231107;

    static final public int material_ic_keyboard_arrow_right_black_24dp = 2131231108;

    static final public int material_ic_menu_arrow_down_black_24dp = 2131231109;

    static final public int material_ic_menu_arrow_up_black_24dp = 2131231110;

    static final public int mtrl_dialog_background = 2131231127;

    /**
     * One of a pair of blank finals with the next field. The static block assigns 2131231128 and
     * 2131231129 in turn, which places both just below mtrl_ic_arrow_drop_up at 2131231130.
     */
    static final public int mtrl_dropdown_arrow;

    static final public int mtrl_ic_arrow_drop_down;

    static final public int mtrl_ic_arrow_drop_up = 2131231130;

    /**
     * Assigned 2131231131 in the static block, sitting between mtrl_ic_arrow_drop_up (2131231130)
     * and mtrl_ic_error (2131231132).
     */
    static final public int mtrl_ic_cancel;

    static final public int mtrl_ic_error = 2131231132;

    static final public int mtrl_navigation_bar_item_background = 2131231133;

    static final public int mtrl_popupmenu_background = 2131231134;

    static final public int mtrl_popupmenu_background_dark = 2131231135;

    static final public int mtrl_tabs_default_indicator = 2131231136;

    /**
     * Assigned 2131231162 in the static block, one below notification_action_background. From
     * there the notification entries climb by one per field up to 2131231174.
     */
    static final public int navigation_empty_icon;

    static final public int notification_action_background = 2131231163;

    static final public int notification_bg = 2131231164;

    static final public int notification_bg_low = 2131231165;

    static final public int notification_bg_low_normal = 2131231166;

    static final public int notification_bg_low_pressed = 2131231167;

    static final public int notification_bg_normal = 2131231168;

    static final public int notification_bg_normal_pressed = 2131231169;

    static final public int notification_icon_background = 2131231170;

    static final public int notification_template_icon_bg = 2131231171;

    static final public int notification_template_icon_low_bg = 2131231172;

    static final public int notification_tile_bg = 2131231173;

    static final public int notify_panel_notification_icon_bg = 2131231174;

    /**
     * After notify_panel_notification_icon_bg, the values jump from 2131231174 to 2131231561, the
     * widest gap in the table.
     */
    static final public int test_custom_background = 2131231561;

    static final public int tooltip_frame_dark = 2131231572;

    static final public int tooltip_frame_light = 2131231573;

    static {
        // Runs once when the class is initialized. Each of the seven blank finals must be assigned
        // exactly once here: dropping a line leaves that field unassigned, and assigning the same
        // field twice is a compile error.
        design_password_eye = 2131230949;
        material_ic_calendar_black_24dp = 2131231102;
        material_ic_edit_black_24dp = 2131231104;
        mtrl_dropdown_arrow = 2131231128;
        mtrl_ic_arrow_drop_down = 2131231129;
        mtrl_ic_cancel = 2131231131;
        navigation_empty_icon = 2131231162;
    }
}
