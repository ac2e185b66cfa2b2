/*
 * Text helpers that split on a character and wrap text to pixel widths with a Font. wrap keeps
 * newline-separated segments apart and hands long ones to wrapLine, which estimates a character
 * count per line from the average character width.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class StringUtil
{

	/**
	 * Empty tokens are dropped: "a,,b," gives [a, b] and "," gives an empty array. A string with
	 * no delimiter, even an empty one, comes back as the only element.
	 */
	public static String[] split(String s, char delimiter)
	{
		final char[] chars = s.toCharArray();
		char ch;
		int i = 0;
		int lastStart = 0;
		ItemList itemList = null;
		while (true)
		{
			if (i < chars.length)
			{
				ch = chars[i];
				if (ch == delimiter)
				{
					if (itemList == null)
					{
						itemList = new ItemList();
					}
					String str = new String(chars, lastStart, i - lastStart);
					if (!str.equals(""))
					{
						itemList.add(str);
					}
					lastStart = i + 1;
				}
				i++;
			}
			else
			{
				if (itemList != null)
				{
					String str = new String(chars, lastStart, chars.length - lastStart);
					if (!str.equals(""))
					{
						itemList.add(str);
					}
					return (String[]) itemList.toArray(new String[itemList.size]);
				}
				return new String[]
				{
					s
				};
			}
		}
	}

	public static String[] wrap(String text, Font font, int width, int firstLineWidth)
	{
		// A width of zero or less skips wrapping and returns the text whole.
		if (width <= 0 || firstLineWidth <= 0)
		{
			return new String[]
			{
				text
			};
		}

		boolean multiline = text.indexOf('\n') != -1 ? true : false;
		int strWidth = font.stringWidth(text);

		// Text that fits is only split on newlines, which also drops blank lines.
		if (strWidth <= width)
		{
			if (multiline)
			{
				return split(text, '\n');
			}
			else
			{
				return new String[]
				{
					text
				};
			}
		}

		ItemList lines = new ItemList();
		if (multiline)
		{
			char[] chars = text.toCharArray();
			int segmentStart = 0;
			int i = 0;
			while (i < chars.length)
			{
				if (chars[i] == '\n' || i == chars.length - 1)
				{
					String line;
					if (i == chars.length - 1)
					{
						line = new String(chars, segmentStart, i + 1 - segmentStart);
					}
					else
					{
						line = new String(chars, segmentStart, i - segmentStart);
					}
					int count = font.stringWidth(line);
					if (count <= width)
					{
						lines.add(line);
					}
					else
					{
						wrapLine(line, count, width, firstLineWidth, lines);
					}
					segmentStart = i + 1;
					// width applies only to the first line; each later segment and wrapped line
					// uses firstLineWidth.
					width = firstLineWidth;
				}
				i++;
			}
		}
		else
		{
			wrapLine(text, strWidth, width, firstLineWidth, lines);
		}

		return (String[]) lines.toArray(new String[lines.size]);
	}

	private static void wrapLine(String text, int strWidth, int width, int firstLineWidth, ItemList lines)
	{

		try
		{

			char[] chars = text.toCharArray();

			int scale = 100;
			int charWidth;

			// Scaling by 100 keeps integer precision: 300 pixels over 60 characters gives 500, so
			// a 100-pixel line holds 100*100/500 = 20 characters.
			charWidth = strWidth * scale / chars.length;

			int offset = 0;

			while (true)
			{
				int charCount = width * scale / charWidth;
				int idx = offset + charCount;

				if (idx >= chars.length)
				{
					lines.add(new String(chars, offset, chars.length - offset));
					break;
				}

				// Backs up to the nearest space; if there is none in range, it breaks at the
				// estimated count, splitting the word.
				while (true)
				{
					char c = chars[idx];
					if (c == ' ')
					{
						break;
					}
					idx--;
					if (idx < offset)
					{
						idx = offset + charCount;
						break;
					}
				}

				lines.add(new String(chars, offset, idx - offset));
				offset = idx;

				// One leading space or tab is skipped on the next line.
				if (chars[offset] == ' ' || chars[offset] == '\t')
				{
					offset++;
				}

				width = firstLineWidth;
			}

		}

		catch (ArithmeticException arithmeticException)
		{
			// Empty text or a zero total width makes a divisor zero; the error is printed and the
			// lines gathered so far are kept.
			arithmeticException.printStackTrace();
		}

	}

}
