/*
 * Builds a new zip file from a list of documents inside one folder. Each document is read from
 * disk under that folder and stored under its relative path, in list order. An empty list gives a
 * zip with no entries.
 */
package cac;

import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DocAnalize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Zips the documents of a folder, each under its path relative to the folder ("/" separated).
	 */
	public static void zip(File dir, List<DocAnalize> docs, File zipFile) {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (DocAnalize doc : docs) {
				// Zip entry names use '/', so a Windows path a\b.pdf is stored as a/b.pdf. Two
				// documents with the same relative path make putNextEntry throw a ZipException,
				// which ends up in the catch below.
				zos.putNextEntry(new ZipEntry(doc.getRelPath().replace(File.separatorChar, '/')));
				Files.copy(new File(dir, doc.getRelPath()).toPath(), zos);
				zos.closeEntry();
			}
		} catch (IOException e) {
			// Any read, write or duplicate-entry failure becomes unchecked, so callers need no
			// throws clause. The zip file may already exist, partly written.
			throw new UncheckedIOException("Cannot zip " + dir, e);
		}
	}
}
