/*
 * Holds int constants with resource-style names, in an abc_ block, a fingerprint_ block and two
 * final entries, with values rising in declaration order. Each field is a static final int with a
 * constant initializer, so the Java compiler copies its value into every class that reads it, and
 * a changed number only reaches those readers once they are recompiled. Every name that also
 * appears in GovBrResourceIds has the same value there.
 */
package app.ids;

public final class FingerprintResourceIds {
    /**
     * The 39 abc_ entries run one apart, from 2131689477 here to 2131689515 at
     * abc_toolbar_collapse_description, and match GovBrResourceIds name for name and value for
     * value.
     */
    public static final int abc_action_bar_home_description = 2131689477;
    public static final int abc_action_bar_up_description = 2131689478;
    public static final int abc_action_menu_overflow_description = 2131689479;
    public static final int abc_action_mode_done = 2131689480;
    public static final int abc_activity_chooser_view_see_all = 2131689481;
    public static final int abc_activitychooserview_choose_application = 2131689482;
    public static final int abc_capital_off = 2131689483;
    public static final int abc_capital_on = 2131689484;
    public static final int abc_font_family_body_1_material = 2131689485;
    public static final int abc_font_family_body_2_material = 2131689486;
    public static final int abc_font_family_button_material = 2131689487;
    public static final int abc_font_family_caption_material = 2131689488;
    public static final int abc_font_family_display_1_material = 2131689489;
    public static final int abc_font_family_display_2_material = 2131689490;
    public static final int abc_font_family_display_3_material = 2131689491;
    public static final int abc_font_family_display_4_material = 2131689492;
    public static final int abc_font_family_headline_material = 2131689493;
    public static final int abc_font_family_menu_material = 2131689494;
    public static final int abc_font_family_subhead_material = 2131689495;
    public static final int abc_font_family_title_material = 2131689496;
    public static final int abc_menu_alt_shortcut_label = 2131689497;
    public static final int abc_menu_ctrl_shortcut_label = 2131689498;
    public static final int abc_menu_delete_shortcut_label = 2131689499;
    public static final int abc_menu_enter_shortcut_label = 2131689500;
    public static final int abc_menu_function_shortcut_label = 2131689501;
    public static final int abc_menu_meta_shortcut_label = 2131689502;
    public static final int abc_menu_shift_shortcut_label = 2131689503;
    public static final int abc_menu_space_shortcut_label = 2131689504;
    public static final int abc_menu_sym_shortcut_label = 2131689505;
    public static final int abc_prepend_shortcut_label = 2131689506;
    public static final int abc_search_hint = 2131689507;
    public static final int abc_searchview_description_clear = 2131689508;
    public static final int abc_searchview_description_query = 2131689509;
    public static final int abc_searchview_description_search = 2131689510;
    public static final int abc_searchview_description_submit = 2131689511;
    public static final int abc_searchview_description_voice = 2131689512;
    public static final int abc_shareactionprovider_share_with = 2131689513;
    public static final int abc_shareactionprovider_share_with_application = 2131689514;
    public static final int abc_toolbar_collapse_description = 2131689515;
    /**
     * The fingerprint_ values jump past 2131689515 to 2131689619 and are not contiguous:
     * 2131689624, 2131689627, 2131689629 and 2131689633 have no name in this class, so a value in
     * this range can't be inferred from its neighbours.
     */
    public static final int fingerprint_acquired_imager_dirty = 2131689619;
    public static final int fingerprint_acquired_insufficient = 2131689620;
    public static final int fingerprint_acquired_partial = 2131689621;
    public static final int fingerprint_acquired_too_fast = 2131689622;
    public static final int fingerprint_acquired_too_slow = 2131689623;
    public static final int fingerprint_error_canceled = 2131689625;
    public static final int fingerprint_error_hw_not_available = 2131689626;
    public static final int fingerprint_error_lockout = 2131689628;
    public static final int fingerprint_error_no_space = 2131689630;
    public static final int fingerprint_error_timeout = 2131689631;
    public static final int fingerprint_error_unable_to_process = 2131689632;
    public static final int fingerprint_not_recognized = 2131689634;
    public static final int fingerprints = 2131689635;
    /**
     * search_menu_title and status_bar_notification_info_overflow are three apart, 2131689724 and
     * 2131689727, and equal the same-named fields of GovBrResourceIds.
     */
    public static final int search_menu_title = 2131689724;
    public static final int status_bar_notification_info_overflow = 2131689727;
}
