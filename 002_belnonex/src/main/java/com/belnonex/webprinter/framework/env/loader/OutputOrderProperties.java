package com.belnonex.webprinter.framework.env.loader;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Properties that are written in the order they were set, each key with its comment on the line
 * above it.
 */
public class OutputOrderProperties
{
	private Map<String, String[]>	entries	= new LinkedHashMap<String, String[]>();

	public void setP(String key, String value, String comment)
	{
		this.entries.put(key, new String[] { value, comment });
	}

	/**
	 * Writes "key=value" lines escaped as {@link Properties#load(java.io.Reader)} reads them; a
	 * non-empty comment goes on the line above, behind the comment prefix.
	 */
	public void orderStore(Writer writer, String commentPrefix) throws IOException
	{
		String newline = System.lineSeparator();
		writer.write(newline);
		for (Map.Entry<String, String[]> entry : this.entries.entrySet())
		{
			String comment = entry.getValue()[1];
			if (comment != null && comment.length() > 0)
			{
				writer.write(commentPrefix + comment.replace("\n", newline + commentPrefix) + newline);
			}
			writer.write(escape(entry.getKey(), true) + "=" + escape(entry.getValue()[0], false) + newline);
		}
	}

	private static String escape(String s, boolean key)
	{
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '\\': buf.append("\\\\"); break;
			case '\n': buf.append("\\n"); break;
			case '\r': buf.append("\\r"); break;
			case '\t': buf.append("\\t"); break;
			case '=': case ':': case '#': case '!': buf.append('\\').append(c); break;
			case ' ':
				buf.append(key || i == 0 ? "\\ " : " ");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
