package app.phonetic;

/**
 * The phonetic as the word book stores it (column yinbiao, sent on sync as "phonetic"): the
 * symbols in one pair of square brackets.
 */
public class PhoneticUtils {

    /**
     * "hɑːt", "/hɑːt/" and " [hɑːt] " all give "[hɑːt]". A value already in stored form is
     * returned unchanged, so converting twice changes nothing.
     */
    public static String toPhonetic(String phonetic) {
        if (phonetic == null) {
            return null;
        }
        String symbols = phonetic.trim();
        if (symbols.length() >= 2 && ((symbols.startsWith("[") && symbols.endsWith("]"))
                || (symbols.startsWith("/") && symbols.endsWith("/")))) {
            symbols = symbols.substring(1, symbols.length() - 1).trim();
        }
        if (symbols.length() == 0) {
            return "";
        }
        return "[" + symbols + "]";
    }
}
