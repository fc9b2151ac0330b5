/*
 * Loads properties from a resource on the context class loader and, on save, writes the current
 * data back to the file that the resource URL names. A missing resource loads as empty, and it
 * makes save print a notice and return. On save, each key passes through OutputOrderProperties
 * with a comment from a definition factory, and write errors come back as a RuntimeException.
 */
package com.belnonex.webprinter.framework.env.loader;

import com.belnonex.webprinter.framework.env.def.DefaultPropertyDefinitionFactory;
import com.belnonex.webprinter.framework.env.def.PropertyDefinition;
import com.belnonex.webprinter.framework.env.def.PropertyDefinitionFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

public class ClassPathResourceLoader extends AbstractPropertiesLoader
{


	/**
	 * Resource name, resolved against the class path roots on each load and save.
	 */
	private String resource="strato_env.properties";
	
	/**
	 * Reported by editable(); false unless setEditable is called.
	 */
	private boolean editable;

	public String getResource()
	{
		return resource;
	}
	
	public void setResource(String resource)
	{
		this.resource=resource;
	}
	@Override
	protected Properties doLoadProperties(String nodeId,Properties initials) throws Exception
	{
		
		Properties p = new Properties();


		InputStream is = null;

		try
		{

			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);

			// getResourceAsStream returns null for a missing resource, which leaves the result
			// empty.
			if (null != is)
			{
				p.load(is);
			}

		} catch (IOException e)
		{
			// A read error is printed, and whatever was loaded up to that point is returned.
			e.printStackTrace();
		} finally
		{
			if (null != is)
			{
				try
				{
					is.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return p;

	}
	
	
	public void 	setEditable(boolean editable)
	{
		this.editable=editable;
	}

	@Override
	public boolean editable()
	{
		
		return this.editable;
	}

	@Override
	public void save()
	{
	
		URL url = Thread.currentThread().getContextClassLoader().getResource(resource);

		if (url == null)
		{
			System.err.println(new StringBuilder("Resource ").append(resource).append(" not found,skip write").toString());

			return;
		}

		// The write target is the file that the resource URL names.
		String path;
		try
		{
			// toURI plus File gives a decoded file path; when either throws, such as for a URL
			// whose scheme is not file, the raw file part of the URL is used instead.
			path = new File(url.toURI()).getPath();
		} catch (Exception e)
		{
			path = url.getFile();
		}

		File file = new File(path);

		PropertyDefinitionFactory factory = new DefaultPropertyDefinitionFactory();

		OutputOrderProperties properties = new OutputOrderProperties();

		BufferedWriter writer = null;

		try
		{
			// Opening the stream truncates the existing file before anything is written.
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
			// Write errors are printed and rethrown unchecked so the caller sees the save failed;
			// the writer is still closed.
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

}
