/*
 * Part of the endpoint server's stand-in (see EndpointStandIn); it is not part of the product. The
 * server's part of the CAC batch print that the client's SortingWindow and PrintProgressFrame drive:
 * - the upload of the documents' zip (WDR_REQUEST_SEND_FILE_PATH names where the file service stores
 *   it, WDR_REQ_PASS_THROUGH_FILE hands it on to the controller, which is this endpoint);
 * - CAC_ANALIZE_FILE_PACK unpacks the zip into a batch folder and answers each document's page count,
 *   read from the file itself with Apache POI (a .docx's docProps/app.xml Pages, a .doc's summary
 *   information), and the batch's id;
 * - CAC_QUERY_LOCAL_PRINTER lists this machine's CUPS queues (lpstat -e);
 * - CAC_START_BATCH_PRINT formats each .docx (the title lines bold, every run in the chosen font; a
 *   .doc is printed as it came) and sends the documents one by one with lp: 1 and 2 pages to the
 *   normal printer (one-sided, two-sided), 3 and more to the booklet printer (two-sided on the short
 *   edge); no printer named means CUPS's default destination;
 * - CAC_QUERY_BATCH_PRINT_STATUS answers each document's state: 等待打印, 正在打印 (sent, not yet
 *   completed in CUPS), 完成打印, or 打印失败 with lp's reason.
 */
package stubs.endpoint;

import static stubs.endpoint.EndpointCommands.answer;

import com.belnonex.webprinter.wdr.model.v1_0_0.cac.CacAnalizeFilePackCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.CacQueryBatchPrintStatusCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.CacQueryLocalPrinterCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.CacStartBatchPrintCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DocAnalize;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.RequestPassThroughFileCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.RequestSendFilePathCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hpsf.HPSFPropertiesOnlyDocument;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

final class CacCommands {

	static final String WAITING = "等待打印", PRINTING = "正在打印", DONE = "完成打印", FAILED = "打印失败";

	/** The font choice that leaves the documents' fonts as they are. */
	static final String KEEP_FONT = "不修改字体";

	/** An analysed batch: the folder its documents were unpacked to, each one's state by its relative path. */
	static final class Batch {
		final Path dir;
		final Map<String, String> status = new ConcurrentHashMap<>();

		Batch(Path dir) {
			this.dir = dir;
		}
	}

	private CacCommands() {
	}

	static void register(EndpointStandIn endpoint) {
		Map<String, Batch> batches = new ConcurrentHashMap<>();

		endpoint.handle(RequestSendFilePathCommand.COMMAND, (from, command) -> {
			String suffix = ((RequestSendFilePathCommand) command).getSuffix();
			return answer("path", "upload/" + UUID.randomUUID() + (suffix == null ? "" : suffix));
		});

		// The route's last hop, the controller, is this endpoint: the file is already where it goes.
		endpoint.handle(RequestPassThroughFileCommand.COMMAND, (from, command) -> {
			String path = ((RequestPassThroughFileCommand) command).getPath();
			if (!Files.isRegularFile(endpoint.getFiles().resolve(path))) {
				throw new IOException("no uploaded file " + path);
			}
			return answer("path", path, "repoId", "ENDPOINT");
		});

		endpoint.handle(CacAnalizeFilePackCommand.COMMAND, (from, command) -> {
			Path zip = endpoint.getFiles().resolve(((CacAnalizeFilePackCommand) command).getFilePath());
			String uuid = UUID.randomUUID().toString();
			Batch batch = new Batch(endpoint.getFiles().resolve("batches").resolve(uuid));
			HashMap<String, Integer> pageCounts = new HashMap<>();
			try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip), StandardCharsets.UTF_8)) {
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					Path doc = batch.dir.resolve(entry.getName());
					Files.createDirectories(doc.getParent());
					Files.copy(in, doc);
					pageCounts.put(entry.getName(), pages(doc));
				}
			}
			batches.put(uuid, batch);
			return answer("pageCounts", pageCounts, "uuid", uuid);
		});

		endpoint.handle(CacQueryLocalPrinterCommand.COMMAND, (from, command) -> answer("printers", new ArrayList<>(run("lpstat", "-e"))));

		endpoint.handle(CacStartBatchPrintCommand.COMMAND, (from, command) -> {
			CacStartBatchPrintCommand start = (CacStartBatchPrintCommand) command;
			Batch batch = batch(batches, start.getUuid());
			List<DocAnalize> docs = start.getAnalize().getDocs();
			for (DocAnalize doc : docs) {
				batch.status.put(doc.getRelPath(), WAITING);
			}
			Thread printing = new Thread(() -> {
				for (DocAnalize doc : docs) {
					batch.status.put(doc.getRelPath(), PRINTING);
					batch.status.put(doc.getRelPath(), print(batch.dir.resolve(doc.getRelPath()), doc, start));
				}
			}, "batch " + start.getUuid());
			printing.setDaemon(true);
			printing.start();
			return answer("success", Boolean.TRUE);
		});

		endpoint.handle(CacQueryBatchPrintStatusCommand.COMMAND, (from, command) -> answer("statusMap",
				new HashMap<>(batch(batches, ((CacQueryBatchPrintStatusCommand) command).getUuid()).status)));
	}

	static Batch batch(Map<String, Batch> batches, String uuid) {
		Batch batch = uuid == null ? null : batches.get(uuid);
		if (batch == null) {
			throw new IllegalArgumentException("no batch " + uuid);
		}
		return batch;
	}

	/** The page count that the document's own properties hold. */
	static int pages(Path doc) throws IOException {
		if (doc.getFileName().toString().toLowerCase().endsWith(".docx")) {
			try (OPCPackage pack = OPCPackage.open(doc.toFile(), PackageAccess.READ)) {
				return new POIXMLProperties(pack).getExtendedProperties().getPages();
			} catch (Exception e) {
				throw new IOException("not a Word document: " + doc.getFileName(), e);
			}
		}
		try (POIFSFileSystem fs = new POIFSFileSystem(doc.toFile(), true)) {
			return new HPSFPropertiesOnlyDocument(fs).getSummaryInformation().getPageCount();
		}
	}

	/** Formats and prints one document, waits until CUPS has completed its job; its new state. */
	static String print(Path file, DocAnalize doc, CacStartBatchPrintCommand options) {
		boolean booklet = doc.getPageCount() >= 3;
		String printer = booklet ? options.getBookletPrinter() : options.getNormalPrinter();
		List<String> lp = new ArrayList<>(List.of("lp", "-t", doc.getRelPath(), "-o",
				"sides=" + (booklet ? "two-sided-short-edge" : doc.getPageCount() == 2 ? "two-sided-long-edge" : "one-sided")));
		if (printer != null && !printer.isEmpty()) {
			lp.addAll(List.of("-d", printer));
		}
		lp.add(file.toString());
		try {
			if (file.getFileName().toString().toLowerCase().endsWith(".docx")) {
				format(file, options.getTitleStartLine(), options.getTitleMaxLines(), options.getFont());
			}
			String job = run(lp.toArray(new String[0])).stream().filter(line -> line.startsWith("request id is ")).findFirst()
					.orElseThrow(() -> new IOException("lp gave no request id")).split(" ")[3];
			while (run("lpstat", "-W", "completed", "-o").stream().noneMatch(line -> line.startsWith(job + " "))) {
				Thread.sleep(300);
			}
			return DONE;
		} catch (Exception e) {
			return FAILED + ": " + e.getMessage();
		}
	}

	/** Sets the title in bold (from the line titleStartLine, up to titleMaxLines lines, ending at an empty line) and the font of every run. */
	static void format(Path file, int titleStartLine, int titleMaxLines, String font) throws IOException {
		try (InputStream in = Files.newInputStream(file); XWPFDocument document = new XWPFDocument(in)) {
			List<XWPFParagraph> paragraphs = document.getParagraphs();
			for (int i = titleStartLine - 1; i >= 0 && i < paragraphs.size() && i < titleStartLine - 1 + titleMaxLines; i++) {
				if (paragraphs.get(i).getText().isBlank()) {
					break;
				}
				for (XWPFRun run : paragraphs.get(i).getRuns()) {
					run.setBold(true);
				}
			}
			if (font != null && !font.isEmpty() && !KEEP_FONT.equals(font)) {
				for (XWPFParagraph paragraph : paragraphs) {
					for (XWPFRun run : paragraph.getRuns()) {
						run.setFontFamily(font);
					}
				}
			}
			try (OutputStream out = Files.newOutputStream(file)) {
				document.write(out);
			}
		}
	}

	/** Runs a command; its output's lines. A failing command throws with its output. */
	static List<String> run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException(String.join(" ", command) + ": " + output.trim());
		}
		return output.isBlank() ? List.of() : List.of(output.trim().split("\\R"));
	}
}
