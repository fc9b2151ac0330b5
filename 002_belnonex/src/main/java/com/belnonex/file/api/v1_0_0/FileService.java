/*
 * Storage contract keyed by relative path strings: callers push content in with save, stream it
 * out with load, and get a viewing location from getViewUrl.
 */
package com.belnonex.file.api.v1_0_0;

import java.io.InputStream;
import java.io.OutputStream;

public interface FileService {
    public void save(final InputStream input, final String path) throws Exception;

    public void copy(final String src, final String target) throws Exception;

    public void delete(final String path);

    public void load(final String src, final OutputStream output) throws Exception;

    public boolean exists(String path) throws Exception;

    public String getViewUrl(String path);
}
