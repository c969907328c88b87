/*
 * String constants shared across the app. FullImageFragment compares its type argument with
 * FRAGMENT_TYPE_STATUS, passes TYPE_IMAGE when saving, and returns a deleted item's position under
 * DELETED_ITEM_ADAPTER_POSITION.
 */
package com.bellador.whatsappstatus.app;

public class Constants {

    public static final String TYPE_IMAGE = "type_image";
    public static final String TYPE_VIDEO = "type_video";
    /**
     * Unlike SAVED_STATUS_DIR, this path has no leading slash, so the two are not joined to a base
     * path the same way.
     */
    public static final String WHATSPP_STATUS_DIR = "Whatsapp/Media/.Statuses";
    public static final String SAVED_STATUS_DIR = "/WhatsAppStatuses";
    public static final String GENRERAL_LOG = "generallog";
    public static final String LOG_ADMOB = "admob";
    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String FRAGMENT_TYPE_STATUS = "type_status";
    public static final String FRAGMENT_TYPE_SAVED = "type_saved";
    public static final String SP_STATUS_LIST = "sp_status_list";
    public static final String SP_KEY_IS_ALLOW_PERMISSIOM_SENT = "sp_is_allow_permission_sent";
    public static final String IS_PERMISSION_DENIED_ONCE = "permission_denied_once";
    public static final String ITEM_ID = "item_id";
    public static final String DELETED_ITEM_ADAPTER_POSITION = "deleted_item_adapter_position";
}
