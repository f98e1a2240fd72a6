import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text for the shop and prompt pages: the font they draw with, placeholder replacement and the
 * wrapped lines of the prompt page.
 */
public final class TextUtil
{
  public static Font font;
  public static int lineHeight;
  /** The prompt page's lines, of which lineOffset is the first shown. */
  public static Vector lines;
  public static int lineOffset = 0;

  /**
   * Must run before paint or wrapText uses font or lines.
   */
  public static void init()
  {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    lineHeight = font.getHeight();
    lines = new Vector();
  }

  /** Every occurrence of from in text replaced by to. */
  public static String replace(String text, String from, String to)
  {
    StringBuffer out = new StringBuffer();
    int start = 0;
    int at;
    // from must not be empty: indexOf would keep finding it at start, and the loop would never
    // end.
    while ((at = text.indexOf(from, start)) >= 0)
    {
      out.append(text.substring(start, at)).append(to);
      start = at + from.length();
    }
    return out.append(text.substring(start)).toString();
  }

  /** Fills lines with the parts of text between separators, each broken to fit width. */
  public static void wrapText(String text, Font font, int width, String separator)
  {
    lines.removeAllElements();
    // A new text is always shown from its first line.
    lineOffset = 0;
    int start = 0;
    while (true)
    {
      int end = text.indexOf(separator, start);
      String part = end < 0 ? text.substring(start) : text.substring(start, end);
      int from = 0;
      for (int i = 1; i <= part.length(); i++)
      {
        // The character that makes a line too wide starts the next line, and a single character
        // wider than width still gets a line of its own. With room for three characters, "abcd"
        // gives "abc" and "d".
        if ((i - from > 1) && (font.substringWidth(part, from, i - from) > width))
        {
          lines.addElement(part.substring(from, i - 1));
          from = i - 1;
        }
      }
      // Empty text, or two separators in a row, gives an empty line; separator must not be empty,
      // for the same reason as in replace.
      lines.addElement(part.substring(from));
      if (end < 0) {
        return;
      }
      start = end + separator.length();
    }
  }
}
