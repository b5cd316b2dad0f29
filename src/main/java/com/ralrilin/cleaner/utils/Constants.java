/*
 * Holds constants shared by the cleaner screens. They cover JSON-shaped *_PARAM strings that
 * record a "Clicked" value per feature, the bare feature and group key names, subscription ids,
 * and intervals in milliseconds. Each *_PARAM string spells its *_CLEAN key, and where grouped its
 * *_GROUP key, letter for letter. So a rename of either one has to be made in both places.
 */
package com.ralrilin.cleaner.utils;

public class Constants {
    public static final String BILLING_KEY = "YOUR_BILLING_PUBLIC_KEY";

    /**
     * Each *_PARAM value starts and ends with a literal double-quote character around a JSON
     * object. Grouped entries nest the feature key under the group key, so this one holds
     * Whatsapp_Image_Clean inside Whatsapp_Clean_Group, mapped to "Clicked".
     */
    public static final String WHATSAPP_IMAGE_PARAM = "\"{\"Whatsapp_Clean_Group\":{\"Whatsapp_Image_Clean\":\"Clicked\"}}\"";
    public static final String WHATSAPP_AUDIO_PARAM = "\"{\"Whatsapp_Clean_Group\":{\"Whatsapp_Audio_Clean\":\"Clicked\"}}\"";
    public static final String WHATSAPP_VIDEO_PARAM = "\"{\"Whatsapp_Clean_Group\":{\"Whatsapp_Video_Clean\":\"Clicked\"}}\"";
    public static final String WHATSAPP_BACKGROUNDS_PARAM = "\"{\"Whatsapp_Clean_Group\":{\"Whatsapp_Backgrounds_Clean\":\"Clicked\"}}\"";
    public static final String WHATSAPP_BACKUP_PARAM = "\"{\"Whatsapp_Clean_Group\":{\"Whatsapp_Backup_Clean\":\"Clicked\"}}\"";
    /**
     * The key is Whatsapp_Voice_Msg_CLean, with a capital L, exactly as in
     * WHATSAPP_VOICE_MSG_CLEAN. Matching relies on that exact case.
     */
    public static final String WHATSAPP_VOICE_PARAM = "\"{\"Whatsapp_Clean_Group\":{\"Whatsapp_Voice_Msg_CLean\":\"Clicked\"}}\"";
    public static final String WHATSAPP_PHOTO_PARAM = "\"{\"Whatsapp_Clean_Group\":{\"Whatsapp_Profile_Photo_Clean\":\"Clicked\"}}\"";
    public static final String WHATSAPP_ALL_PARAM = "\"{\"Whatsapp_Clean_Group\":{\"Whatsapp_All_Clean\":\"Clicked\"}}\"";

    /**
     * Ungrouped entries are a flat object with a single feature key.
     */
    public static final String JUNK_CLEANER_PARAM = "\"{\"Junk_Cleaner_Clean\":\"Clicked\"}\"";
    public static final String SPEEDBOOST_PARAM = "\"{\"Speed_Boost_Clean\":\"Clicked\"}\"";
    public static final String DUPLICATED_PHOTO_PARAM = "\"{\"Duplicated_Photo_Clean\":\"Clicked\"}\"";
    /**
     * The key is singular Large_File_Clean, matching LARGE_FILES_CLEAN.
     */
    public static final String LARGE_FILES_PARAM = "\"{\"Large_File_Clean\":\"Clicked\"}\"";
    /**
     * The key is Battery_Saver with no _Clean suffix, matching BATTERY_SAVER_CLEAN.
     */
    public static final String BATTERY_SAVER_PARAM = "\"{\"Battery_Saver\":\"Clicked\"}\"";
    public static final String CPU_COOLER_PARAM = "\"{\"CPU_Cooler_Clean\":\"Clicked\"}\"";
    public static final String APP_MANAGER_PARAM = "\"{\"App_Manager_Clean\":\"Clicked\"}\"";
    public static final String NOTIFICATION_CLEANER_PARAM = "\"{\"Notification_Cleaner_Clean\":\"Clicked\"}\"";

    /**
     * The two clipboard entries nest under Clipboard_Msg_Clean_Group, which is the value of
     * CLIPBOARD_MSG_GROUP.
     */
    public static final String CLIPBOARD_MSG_ALL_PARAM = "\"{\"Clipboard_Msg_Clean_Group\":{\"Clipboard_Msg_All_Clean\":\"Clicked\"}}\"";
    public static final String CLIPBOARD_MSG_ONE_PARAM = "\"{\"Clipboard_Msg_Clean_Group\":{\"Clipboard_Msg_One_Clean\":\"Clicked\"}}\"";

    public static final String WHATSAPP_IMAGE_CLEAN = "Whatsapp_Image_Clean";
    public static final String WHATSAPP_AUDIO_CLEAN = "Whatsapp_Audio_Clean";
    public static final String WHATSAPP_VIDEO_CLEAN = "Whatsapp_Video_Clean";
    public static final String WHATSAPP_BACKUP_CLEAN = "Whatsapp_Backup_Clean";
    public static final String WHATSAPP_BACKGROUNDS_CLEAN = "Whatsapp_Backgrounds_Clean";
    public static final String WHATSAPP_VOICE_MSG_CLEAN = "Whatsapp_Voice_Msg_CLean";
    public static final String WHATSAPP_PHOTO_CLEAN = "Whatsapp_Profile_Photo_Clean";
    public static final String WHATSAPP_ALL_CLEAN = "Whatsapp_All_Clean";

    public static final String CLIPBOARD_MSG_ONE_CLEAN = "Clipboard_Msg_One_Clean";
    public static final String CLIPBOARD_MSG_ALL_CLEAN = "Clipboard_Msg_All_Clean";

    public static final String JUNK_CLEANER_CLEAN = "Junk_Cleaner_Clean";
    public static final String NOTIFICATION_CLEANER_CLEAN = "Notification_Cleaner_Clean";
    public static final String SPEEDBOOST_CLEAN = "Speed_Boost_Clean";
    public static final String CPU_COOLER_CLEAN = "CPU_Cooler_Clean";
    public static final String DUPLICATED_PHOTO_CLEAN = "Duplicated_Photo_Clean";
    public static final String LARGE_FILES_CLEAN = "Large_File_Clean";
    public static final String BATTERY_SAVER_CLEAN = "Battery_Saver";
    public static final String APP_MANAGER_CLEAN = "App_Manager_Clean";

    public static final String WHATSAPP_CLEAN_GROUP = "Whatsapp_Clean_Group";
    public static final String CLIPBOARD_MSG_GROUP = "Clipboard_Msg_Clean_Group";
    public static final String CLEAN_GROUP = "Clean_Group";

    public static final String FREE_SUBSCRIPTION_ID = "tryfree";
    public static final String ONE_MONTH_SUBSCRIPTION_ID = "premium";
    public static final String THREE_MONTH_SUBSCRIPTION_ID = "premium3";
    public static final String ONE_YEAR_SUBSCRIPTION_ID = "premium1";

    /**
     * 5 * 60 * 60 * 1000 = 18,000,000 ms, or 5 hours. The product is computed in int before it
     * widens to long, so a period over about 24.8 days would overflow unless one factor is a long.
     */
    public static final long minPeriodForCheckJunk = 5 * 60 * 60 * 1000;
    public static final long minPeriodForCheckCPU = 5 * 60 * 60 * 1000;
    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, or 3 days, which is still within int range.
     */
    public static final long minPeriodForCheckDuplicates = 3 * 24 * 60 * 60 * 1000;
    public static final long minPeriodForCheckLargeFiles = 3 * 24 * 60 * 60 * 1000;

    /**
     * OptimizerUtils compares elapsed time against these timeouts. 1000 * 60 * 60 = 3,600,000 ms,
     * or 1 hour.
     */
    public static final long JUNK_TIMEOUT = 1000 * 60 * 60;
    public static final long SPEED_BOOSTER_TIMEOUT = 1000 * 60 * 60;
    /**
     * 1000 * 60 * 10 = 600,000 ms, or 10 minutes.
     */
    public static final long NOTIFICATION_CLEANER_TIMEOUT = 1000 * 60 * 10;
    public static final long BATTERY_SAVER_TIMEOUT = 1000 * 60 * 60;
    /**
     * This is the same 259,200,000 ms (3 days) as minPeriodForCheckDuplicates, with the factors in
     * a different order.
     */
    public static final long DUPLICATED_PHOTOS_TIMEOUT = 1000 * 60 * 60 * 24 * 3;
    public static final long LARGE_FILES_TIMEOUT = 1000 * 60 * 60 * 24 * 3;
}
