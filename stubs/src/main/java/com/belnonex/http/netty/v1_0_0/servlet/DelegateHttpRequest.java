/*
 * Stand-in for the platform host's HTTP request (the host is not part of this product): the request
 * that a route receives, with the files of a multipart form.
 */
package com.belnonex.http.netty.v1_0_0.servlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

public class DelegateHttpRequest extends HttpServletRequestWrapper {

	public DelegateHttpRequest(HttpServletRequest request) {
		super(request);
	}

	/**
	 * The file sent in the form field, under its own name in a new temporary folder; null when the
	 * request is no multipart form or has no file in that field.
	 */
	public File getUploadFile(String name) {
		try {
			Part part = getPart(name);
			if (part == null || part.getSubmittedFileName() == null) {
				return null;
			}
			File file = new File(Files.createTempDirectory("upload").toFile(), new File(part.getSubmittedFileName()).getName());
			try (InputStream in = part.getInputStream()) {
				Files.copy(in, file.toPath());
			}
			return file;
		} catch (IOException | ServletException e) {
			return null;
		}
	}
}
