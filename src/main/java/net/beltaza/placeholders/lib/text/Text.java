/*
 * Text helpers for everything shown to players: &-color codes become the section-sign codes that
 * Minecraft draws, and {key} markers in a message are filled with their values.
 */
package net.beltaza.placeholders.lib.text;

import java.util.Map;

public final class Text {

    /** The characters that may follow '&' as a color or format code, in either case. */
    private static final String CODES = "0123456789abcdefklmnorx";

    private Text() {}

    /** {@code "&aOK"} into {@code "§aOK"}; an '&' before any other character stays as typed. */
    public static String chat(String text) {
        char[] zeichen = text.toCharArray();
        // The last character cannot start a code, so the loop stops one short of it.
        for (int i = 0; i < zeichen.length - 1; i++) {
            char code = Character.toLowerCase(zeichen[i + 1]);
            if (zeichen[i] == '&' && CODES.indexOf(code) >= 0) {
                zeichen[i] = '\u00A7';
                zeichen[i + 1] = code;
            }
        }
        return new String(zeichen);
    }

    /** Puts each value in place of its {@code {key}}; markers without a value stay as written. */
    public static String apply(String text, Map<String, String> values) {
        String ergebnis = text;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            ergebnis = ergebnis.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return ergebnis;
    }
}
