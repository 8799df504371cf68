/*
 * Maps numeric error codes from the web service to enum constants, each carrying the string
 * resource of the message to show. The codes run without gaps from 1000 to 1031, with UNKNOWN at
 * -1. findByCode does a linear search over values() and returns null when no constant matches, so
 * a caller that needs a message for an unrecognised code must pick its own fallback, such as
 * UNKNOWN.
 */
package com.welrovik.android.utilities;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.welrovik.android.R;

public enum ServiceError {
    /**
     * UNKNOWN uses -1, outside the service's range, so findByCode returns it only for an explicit
     * -1.
     */
    UNKNOWN(-1, R.string.dialog_message_service_error_unknown),
    FAILED_CREATE_USER(1000, R.string.dialog_message_service_error_1000),
    USER_ALREADY_EXISTS(1001, R.string.dialog_message_service_error_1001),
    EMPTY_LOGIN_DATA(1002, R.string.dialog_message_service_error_1002),
    INCORRECT_CREDENTIALS(1003, R.string.dialog_message_service_error_1003),
    EMPTY_REGISTER_DATA(1004, R.string.dialog_message_service_error_1004),
    EMAIL_NOT_VALID(1005, R.string.dialog_message_service_error_1005),
    EMPTY_EVENT(1006, R.string.dialog_message_service_error_1006),
    FAILED_CREATE_EVENT(1007, R.string.dialog_message_service_error_1007),
    INVALID_EVENT_CATEGORY(1008, R.string.dialog_message_service_error_1008),
    INVALID_ACCESS_TOKEN(1009, R.string.dialog_message_service_error_1009),
    EVENT_NOT_FOUND(1010, R.string.dialog_message_service_error_1010),
    INVALID_EVENT_DATA(1011, R.string.dialog_message_service_error_1011),
    ALREADY_FOLLOWING_USER(1012, R.string.dialog_message_service_error_1012),
    NOT_FOLLOWING_USER(1013, R.string.dialog_message_service_error_1013),
    ALREADY_INVITED(1014, R.string.dialog_message_service_error_1014),
    BAD_COMMENT_TYPE(1015, R.string.dialog_message_service_error_1015),
    ALREADY_GOING(1016, R.string.dialog_message_service_error_1016),
    ALREADY_INTERESTED(1017, R.string.dialog_message_service_error_1017),
    UPLOAD_FAILED(1018, R.string.dialog_message_service_error_1018),
    EMPTY_COMMENT_TEXT(1019, R.string.dialog_message_service_error_1019),
    EMPTY_MESSAGE(1020, R.string.dialog_message_service_error_1020),
    NOT_GOING(1021, R.string.dialog_message_service_error_1021),
    NOT_INTERESTED(1022, R.string.dialog_message_service_error_1022),
    EVENT_FORBIDDEN(1023, R.string.dialog_message_service_error_1023),
    EMPTY_FILE(1024, R.string.dialog_message_service_error_1024),
    EMPTY_PHOTO_NUMBER(1025, R.string.dialog_message_service_error_1025),
    FAILED_TO_MOVE_FILE(1026, R.string.dialog_message_service_error_1026),
    USER_NOT_FOUND(1027, R.string.dialog_message_service_error_1027),
    INVALID_USER_DATA(1028, R.string.dialog_message_service_error_1028),
    FAILED_DELETE_PHOTO(1029, R.string.dialog_message_service_error_1029),
    USER_NOT_CONFIRMED(1030, R.string.dialog_message_service_error_1030),
    INVALID_CODE(1031, R.string.dialog_message_service_error_1031)
    ;

    /**
     * Public final fields, set once by the constructor, so callers read them directly like
     * constants.
     */
    public final int code;
    @StringRes
    public final int messageId;

    @Nullable
    public static ServiceError findByCode(int code) {
        for (ServiceError serviceError : values()) {
            if (serviceError.code == code) {
                return serviceError;
            }
        }
        return null;
    }

    ServiceError(int code, @StringRes int messageId) {
        this.code = code;
        this.messageId = messageId;
    }
}
