package solvitix.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The program's texts, from the bundle solvitix/util/Language.properties (UTF-8, MessageFormat patterns).
 */
public final class Language {
    /**
     * The bundle is loaded once, when the class is loaded, for the default locale.
     */
    private static final ResourceBundle texts = ResourceBundle.getBundle("solvitix.util.Language");

    /** The text of the key with {0}, {1}... replaced by the arguments. */
    public static String getText(String key, Object... args) {
        // MessageFormat treats single quotes as escapes, so an apostrophe in a text must be
        // written as ''.
        return MessageFormat.format(texts.getString(key), args);
    }
}
