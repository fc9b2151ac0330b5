/*
 * Content storage keyed by uuid: save reads an InputStream under a uuid, and load writes it to an
 * OutputStream. exists, delete and copy also work by uuid.
 */
package com.belnonex.webprinter.repository.api.v1_0_0;

import java.io.InputStream;
import java.io.OutputStream;

public interface IRepository {
	public static final String TEMPORARY = "TEMP";
	
	public String getId();
	public void save(InputStream is, String uuid) throws Exception;
	public void load(String uuid, OutputStream os) throws Exception;
	public void delete(String uuid);
	public boolean exists(String uuid) throws Exception;
	public void copy(String srcUuid, String destUuid) throws Exception;
}
