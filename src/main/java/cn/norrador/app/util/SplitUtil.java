package cn.norrador.app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SplitUtil {

    /**
     * Splits text at each literal separator, keeping empty pieces: "" gives [""], null gives [].
     */
    public static List<String> split(String text, String separator) {
        if (text == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(Pattern.quote(separator), -1)));
    }
}
