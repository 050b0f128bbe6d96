package util;

public class StringHelper {

    /**
     * True for a non-empty string of the digits 0 to 9.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
