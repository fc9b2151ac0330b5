/*
 * A contract for writing an object to, and reading one back from, either a byte stream or a
 * character stream.
 */
package com.belnonex.webprinter.framework.serialize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface ObjectSerializer {

	void serialize(Object object, OutputStream os)throws IOException;

	void serialize(Object object, Writer writer)throws IOException;

	Object deserialize(InputStream is)throws IOException;

	Object deserialize(Reader reader)throws IOException;
}
