/*
 * Part of the endpoint server's stand-in (see EndpointStandIn); it is not part of the product. The
 * file service's upload, /strato.file.remote/ENDPOINT/put2, as RemoteFileService sends it: the body is
 * one part of a file, the headers name its path (URL-encoded), its number (from 0) and whether it is
 * the last. Part 0 starts the file, the others are appended; the file lands at that path under the
 * stand-in's folder.
 */
package stubs.endpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilePutServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final Path root;

	public FilePutServlet(Path root) {
		this.root = root.toAbsolutePath().normalize();
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getHeader("path");
		Path target = path == null ? null : root.resolve(URLDecoder.decode(path, StandardCharsets.UTF_8).replaceFirst("^/+", "")).normalize();
		if (target == null || !target.startsWith(root) || target.equals(root)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "no path under the file service");
			return;
		}
		Files.createDirectories(target.getParent());
		boolean first = "0".equals(request.getHeader("part"));
		try (InputStream in = request.getInputStream();
				OutputStream out = Files.newOutputStream(target, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
						first ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND)) {
			in.transferTo(out);
		}
		response.setContentType("text/plain");
		response.getWriter().print("OK");
	}
}
