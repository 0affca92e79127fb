/** Stand-in for Minecraft's TextRenderer (intermediary class_327). */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Measures plainly: every character is {@link #CHAR_WIDTH} pixels wide. Wraps at spaces. */
public class class_327 {
    /** Stand-in only. */
    public static final int CHAR_WIDTH = 6;

    /** getWidth */
    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** getWidth */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** getWidth */
    public int method_30880(class_5481 text) {
        return method_1727(text.getString());
    }

    /** trimToWidth: the longest start of the text that fits. */
    public class_5348 method_1714(class_5348 text, int width) {
        String string = text.getString();
        int chars = Math.min(string.length(), Math.max(0, width) / CHAR_WIDTH);
        return class_5348.method_29430(string.substring(0, chars));
    }

    /** wrapLines: breaks at spaces and newlines; a word longer than a line is split. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (!line.isEmpty()) {
                    if (line.length() + 1 + word.length() <= max) {
                        line.append(' ').append(word);
                        continue;
                    }
                    lines.add(ordered(line.toString()));
                    line.setLength(0);
                }
                while (word.length() > max) {
                    lines.add(ordered(word.substring(0, max)));
                    word = word.substring(max);
                }
                line.append(word);
            }
            lines.add(ordered(line.toString()));
        }
        return lines;
    }

    private static class_5481 ordered(String line) {
        return () -> line;
    }
}
