package app.network;

/**
 * Text helpers for the request bodies.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Writes every character outside ASCII as a \\uXXXX escape, so a JSON body keeps its meaning
     * whatever charset the entity is sent in.
     */
    public static String encode(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
