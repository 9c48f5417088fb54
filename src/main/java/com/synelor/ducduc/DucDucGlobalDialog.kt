/*
 * Names each app-wide dialog and gives it a fixed string key. fromValue turns a key back into its
 * entry.
 */
package com.synelor.ducduc

enum class DucDucGlobalDialog(val value: String) {
    TUTORIAL_DIALOG("Tutorial"),
    PRIVACY_DIALOG("Privacy"),
    CHECK_IN_DIALOG("Check_In"),
    CHECK_IN_CONGRATULATION_DIALOG("Check_In_Congratulation"),
    OPPO_MEDIA_PRIVACY_DIALOG("Oppo_Media_Privacy"),
    JOIN_WECHAT_GROUP_DIALOG("Join_Wechat_Group"),
    UPDATE_VERSION_DIALOG("Update_Version"),
    GENERATED_SUCCESS_DIALOG("Generated_Success"),
    GENERATED_FAILED_DIALOG("Generated_Failed"),
    GENERATING_TASK_DIALOG("Generating_Task"),
    INVITATION_GENERATING_TASK_DIALOG("Invitation_Generating_Task"),
    SHARE_ACTIVITY_TASK_DIALOG("Share_Activity_Task"),
    COMPLETE_PROFILE_DIALOG("Complete_Profile"),
    EDIT_PROFILE_NAME_DIALOG("Edit_Profile_Name"),
    EDIT_PROFILE_DESCRIPTION_DIALOG("Edit_Profile_Description"),
    INVITE_CODE_DIALOG("Invite_Code"),
    SYSTEM_MESSAGE_DIALOG("System_Message"),
    ;

    companion object {
        fun fromValue(value: String): DucDucGlobalDialog {
            // The match is exact and case-sensitive, so "Tutorial" gives TUTORIAL_DIALOG. An
            // unknown key such as "tutorial" makes first throw NoSuchElementException.
            return DucDucGlobalDialog.entries.first { e -> e.value == value }
        }
    }
}
