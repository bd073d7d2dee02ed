/*
 * Holds two shared string constants used as keys; the class has no state or behavior.
 */
package com.belteria.online.radio.pro.component;

import android.support.annotation.Keep;

@Keep
public class CodelabPreferences {
    public static final String INSTANCE_ID_TOKEN_RETRIEVED = "iid_token_retrieved";
    public static final String FRIENDLY_MSG_LENGTH = "friendly_msg_length";
}
