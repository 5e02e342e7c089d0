/*
 * Maps layout names to int identifiers in the same two forms: literal initializers that are
 * compile-time constants inlined into callers, and blank finals assigned in the static block and
 * read at run time. Values fall between 2131492864 and 2131493095, a range that overlaps neither
 * the drawable nor the string identifiers, so each number names only one entry across these
 * classes.
 */
package ui.resources;

public final class LayoutIds {

    /**
     * Blank final that gets 2131492864 in the static block. As the lowest value in this class it
     * opens the abc_ run, which climbs by one per name up to abc_tooltip at 2131492891.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip;
    /**
     * After the abc_ run the numbers skip ahead and are no longer consecutive: custom_dialog is
     * 2131492931, and the notification_template_ layouts jump from 2131493079 to 2131493083.
     */
    public static final int custom_dialog = 2131492931;
    public static final int notification_action = 2131493070;
    public static final int notification_action_tombstone = 2131493071;
    public static final int notification_template_custom_big = 2131493078;
    public static final int notification_template_icon_group = 2131493079;
    public static final int notification_template_part_chronometer = 2131493083;
    public static final int notification_template_part_time = 2131493084;
    public static final int select_dialog_item_material = 2131493091;
    public static final int select_dialog_multichoice_material = 2131493092;
    public static final int select_dialog_singlechoice_material = 2131493093;
    /**
     * The only non-abc_ blank final here; its static-block value 2131493095 is the highest in the
     * class, two past select_dialog_singlechoice_material at 2131493093.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Each of the 20 blank finals above gets its single assignment here. Leaving one out stops
        // compilation, and none of them can serve as a switch case label.
        abc_action_bar_title_item = 2131492864;
        abc_action_menu_item_layout = 2131492866;
        abc_action_menu_layout = 2131492867;
        abc_action_mode_close_item_material = 2131492869;
        abc_cascading_menu_item_layout = 2131492875;
        abc_dialog_title_material = 2131492876;
        abc_expanded_menu_layout = 2131492877;
        abc_list_menu_item_checkbox = 2131492878;
        abc_list_menu_item_icon = 2131492879;
        abc_list_menu_item_layout = 2131492880;
        abc_list_menu_item_radio = 2131492881;
        abc_popup_menu_header_item_layout = 2131492882;
        abc_popup_menu_item_layout = 2131492883;
        abc_screen_simple = 2131492885;
        abc_screen_simple_overlay_action_mode = 2131492886;
        abc_screen_toolbar = 2131492887;
        abc_search_dropdown_item_icons_2line = 2131492888;
        abc_search_view = 2131492889;
        abc_tooltip = 2131492891;
        support_simple_spinner_dropdown_item = 2131493095;
    }

}
