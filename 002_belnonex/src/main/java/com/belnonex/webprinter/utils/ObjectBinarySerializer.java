/*
 * Implements ObjectSerializer with Java object serialization carried as text. serialize writes the
 * object to a byte array, passes it to BU.toBase64 and writes the string, and deserialize reverses
 * these steps. The stream overloads wrap their argument in a reader or writer using the platform
 * default charset and delegate.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.desktop.prelude.v1_0_0.util.BU;
import com.belnonex.webprinter.framework.serialize.ObjectSerializer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class ObjectBinarySerializer implements ObjectSerializer {
	private static ObjectBinarySerializer instance = null;

	public synchronized static ObjectBinarySerializer getInstance() {
		if (instance == null) {
			// The constructor stores itself in instance, so this discarded new expression is what
			// sets the value returned here; any later public construction replaces it.
			new ObjectBinarySerializer();
		}
		
		return instance;
	}
	
	public ObjectBinarySerializer() {
		instance = this;
	}
	
	@Override
	public Object deserialize(InputStream inputStream) throws IOException {
		Reader r = new InputStreamReader(inputStream);
		return deserialize(r);
	}

	@Override
	public Object deserialize(Reader reader) throws IOException {
		BufferedReader bf = new BufferedReader(reader);
		String line = null;
		StringBuffer buf = new StringBuffer();
		// Lines are joined without separators, so text split across lines decodes the same as a
		// single line.
		while ((line = bf.readLine()) != null){
			buf.append(line);
		}
		
		byte[] bytes = BU.fromBase64(buf.toString());

		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			// Both failure types are printed and rethrown as RuntimeException, and the
			// ObjectInputStream is closed either way.
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			System.out.println(buf.toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			ois.close();
		}
	}

	@Override
	public void serialize(Object object, OutputStream outputStream) throws IOException {
		Writer w = new OutputStreamWriter(outputStream);
		serialize(object, w);
	}

	@Override
	public void serialize(Object object, Writer writer) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		oos.flush();
		baos.close();
		
		String base64 = BU.toBase64(baos.toByteArray());
		
		writer.write(base64);
		
		// The writer is flushed but not closed, so the caller's writer or stream stays usable.
		writer.flush();
	}
}
