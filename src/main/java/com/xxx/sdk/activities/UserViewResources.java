/*
 * Holds the same animation and view resource names as LoginViewResources, as name strings in
 * "R.<type>.<name>" form, under different field names such as registerView, realNameView and
 * findPwdView.
 */
package com.xxx.sdk.activities;

/**
 * Fields are static and not final, so code in this package can reassign them at run time.
 */
class UserViewResources {

    // anim
    static String appearToLeftAnim = "R.anim.x_appear_to_left";
    static String appearToRightAnim = "R.anim.x_appear_to_right";
    static String disappearToLeftAnim = "R.anim.x_disappear_to_left";
    static String disappearToRightAnim = "R.anim.x_disappear_to_right";

    // view
    static String loginView = "R.id.x_login_view";
    /**
     * Names the same view id as registerUserView in LoginViewResources.
     */
    static String registerView = "R.id.x_register_user_view";
    static String registerPhoneView = "R.id.x_register_phone_view";
    static String realNameView = "R.id.x_realname_auth";
    static String findPwdView = "R.id.x_findpwd_select_view";
    static String findPwdHelpView = "R.id.x_findpwd_help_view";
    static String findPwdPhoneOneView = "R.id.x_findpwd_phone_viewone";
    static String findPwdPhoneTwoView = "R.id.x_findpwd_phone_viewtwo";
    static String bindPhoneView = "R.id.x_bindphone_view";
}
