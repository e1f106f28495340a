/*
 * Pairs eleven permission ids with the platform's manifest permission strings; each public static
 * field carries its id in a runtime-retained annotation, so code that walks the declared fields by
 * reflection can look up the string for an id.
 */
package com.cmcm.wrapper;

import android.Manifest;

/**
 * The runtime permission behind each CMPermissionIDs id (read by reflection).
 */
public class RuntimePermissionNames {
    /**
     * A new entry needs a field, its permission string and this annotation with the id, in the
     * same form as the others.
     */
    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_CALL_PHONE)
    public static String CALL_PHONE = Manifest.permission.CALL_PHONE;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_READ_PHONE_STATE)
    public static String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_READ_EXTERNAL_STORAGE)
    public static String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_WRITE_EXTERNAL_STORAGE)
    public static String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_READ_CONTACTS)
    public static String READ_CONTACTS = Manifest.permission.READ_CONTACTS;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_ANSWER_PHONE_CALLS)
    public static String ANSWER_PHONE_CALLS = Manifest.permission.ANSWER_PHONE_CALLS;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_CAMERA)
    public static String CAMERA = Manifest.permission.CAMERA;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_READ_CALL_LOG)
    public static String READ_CALL_LOG = Manifest.permission.READ_CALL_LOG;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_WRITE_CALL_LOG)
    public static String WRITE_CALL_LOG = Manifest.permission.WRITE_CALL_LOG;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_WRITE_CONTACTS)
    public static String WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS;

    @CMPermissionIDsTarget(CMPermissionIDs.PERMISSION_RECORD_AUDIO)
    public static String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
}
