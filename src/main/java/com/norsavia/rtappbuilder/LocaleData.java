package com.norsavia.rtappbuilder;

import java.util.ResourceBundle;

/**
 * Support class for messages in different languages.
 * Loads properties file messages_{language-code} from rtappbuilder directory
 */
class LocaleData {

    /**
     * Stays null if the bundle failed to load; getMessage then falls back to the key.
     */
    static ResourceBundle messages;

    static {
        try {
            messages = ResourceBundle.getBundle("com.norsavia.rtappbuilder.messages");
        } catch (Exception ex) {
            // A load failure is only logged, so the class still initializes.
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Get the localized message for the given key
     * @param key
     * @return message for the given key; uppercase of key if some exception or it wasn't found
     */
    public static String getMessage(String key) {
        try {
            return messages.getString(key);
        } catch (Exception ex) {
            // A missing key, or a bundle that never loaded, gives the key in upper case, e.g.
            // "save" gives "SAVE". A null key throws here.
            return key.toUpperCase();
        }
    }
}
