/*
 * Loads and saves properties in a named file under the kernel file system's conf directory,
 * reading and writing UTF-8 text. A missing file loads as empty, while save creates or overwrites
 * the file from the current data, passing each key and its definition comment to
 * OutputOrderProperties. setFilename must be called before either, since File rejects a null child
 * name with NullPointerException.
 */
package com.belnonex.webprinter.framework.env.loader;

import com.belnonex.webprinter.framework.env.def.DefaultPropertyDefinitionFactory;
import com.belnonex.webprinter.framework.env.def.PropertyDefinition;
import com.belnonex.webprinter.framework.env.def.PropertyDefinitionFactory;
import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Iterator;
import java.util.Properties;

public class ConfigFilePropertiesLoader extends AbstractPropertiesLoader
{

	/**
	 * Resolved against the conf directory on every load and save.
	 */
	private String	filename;

	/**
	 * Returned by editable(); false unless set.
	 */
	private boolean	editable;

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	@Override
	public boolean editable()
	{
		return this.editable;
	}

	@Override
	public void save()
	{

		File confDir = KernelFileSystem.getDefault().getConfDir();

		File file = new File(confDir, this.filename);

		PropertyDefinitionFactory factory = new DefaultPropertyDefinitionFactory();

		OutputOrderProperties properties = new OutputOrderProperties();

		BufferedWriter writer = null;

		try
		{
			// FileOutputStream truncates the file first, so a failed write can leave it partly
			// written.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

			writer.write("#");

			Iterator<java.util.Map.Entry<String, Value>> iter = getData().entrySet().iterator();

			while (iter.hasNext())
			{
				java.util.Map.Entry<String, Value> entry = iter.next();

				String key = entry.getKey();
				Value value = entry.getValue();

				// Stays empty unless the factory has a definition for this key.
				String comment = "";
				if (factory != null)
				{
					PropertyDefinition pd = factory.getDefinition(key);
					if (pd != null)
					{
						comment = pd.getComment();
					}
				}

				properties.setP(key, value.getValue(), comment);
			}

			properties.orderStore(writer, "#");

			writer.flush();

		} catch (IOException e)
		{
			// Write errors are printed and rethrown unchecked so the caller sees the save failed.
			e.printStackTrace();
			throw new RuntimeException("Failed to save properties to " + file, e);
		} finally
		{
			if (null != writer)
			{

				try
				{
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected Properties doLoadProperties(String nodeId, Properties initials) throws Exception
	{
		Properties p = new Properties();

		File confDir = KernelFileSystem.getDefault().getConfDir();

		File file = new File(confDir, this.filename);

		// A missing file returns an empty set without opening a stream, so the next swap leaves
		// the loader with no data.
		if (file.exists())
		{

			Reader reader = null;

			try
			{

				reader = new InputStreamReader(new FileInputStream(file), "UTF-8");

				p.load(reader);

			} catch (IOException e)
			{
				// Read errors are printed, and the entries loaded up to that point are returned.
				e.printStackTrace();
			} finally
			{

				if (null != reader)
				{
					try
					{
						reader.close();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}

		}

		return p;
	}

}
