/*
 * Holds the app_user_id from the registration reply; PushService only checks that the parsed
 * object is non-null.
 */
package com.bridetra.dev.service;

import java.io.Serializable;

/**
 * APP_USER_REGISTER APIの応答
 */
public class AppUserRegisterResponse implements Serializable {
    public String app_user_id;

    @Override
    public String toString() {
        return "AppUserRegisterResponse {" +
                "app_user_id='" + app_user_id + '\'';
    }
}
