/*
 * Looks up this package's messages, returning the key in upper case when lookup fails, so "error"
 * becomes "ERROR".
 */
package com.norsavia.versioning;

import java.util.ResourceBundle;

class LocaleData {
    static ResourceBundle messages = ResourceBundle.getBundle("com.norsavia.versioning.messages");
    public static String getMessage(String key) {
        try { 
            return messages.getString(key);   
        } catch(Exception ex) {
            return key.toUpperCase();
        }
    }
}
