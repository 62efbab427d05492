package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Utils {

    public static Random random = new Random();

    /**
     * max must be positive; zero throws ArithmeticException.
     */
    public static int randomInt(int max) {
        return Math.abs(random.nextInt() % max);
    }

    // Splits text into lines no wider than width; '|' forces a line break.
    public static final String[] wrapText(String text, int width, Font font) {

        // text must not be empty. A trailing '|' is dropped so it does not produce an empty last
        // line.
        if (text.charAt(text.length() - 1) == '|') {
            text = text.substring(0, text.length() - 1);
        }

        // Text that already fits and has no '|' is returned as one line.
        if (font.stringWidth(text) < width && text.indexOf('|') < 0) {
            String[] singleLine = { text };
            return singleLine;
        }

        Vector lines = new Vector();
        int start = 0;
        int end = 1;
        boolean forceBreak = false;

        int length = text.length();

        while (true) {

            forceBreak = false;

            // Grows end one character at a time until the slice reaches width, the text ends or a
            // '|' is met.
            do {

                if (text.charAt(end) == '|') {

                    forceBreak = true;

                    break;

                }

                end++;
            } while (font.stringWidth(text.substring(start, end)) < width
                    && end < length);

            while (font.stringWidth(text.substring(start, end)) > width) {
                end--;
            }

            // Moves back to the last space, '-' or '/' so words are not split. That character
            // starts the next line, where a leading space is trimmed away. A word with none of
            // them that is wider than the line is cut where the line is full.
            if ((forceBreak == false) && (end != length)
                    && (text.charAt(end) != ' ')) {

                int fullEnd = end;
                while (end > start && text.charAt(end) != ' ' && text.charAt(end) != '-'
                        && text.charAt(end) != '/') {
                    end--;
                }
                if (end == start) {
                    end = fullEnd;
                }
            }

            String substring = text.substring(start, end).trim();

            if (substring.length() > 0) {
                lines.addElement(substring);
            }

            if (end == length) {
                break;
            }

            if (forceBreak == true) {
                // Skips the '|' itself.
                start = end + 1;
            } else {
                start = end;
            }

            // The slice grows from start itself, so one character left after a break is read
            // within the text.
            end = start;

        }

        String[] textLines = new String[lines.size()];

        lines.copyInto(textLines);

        return textLines;

    }
}
