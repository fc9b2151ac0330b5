package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.CacWindows.all;
import static com.belnonex.webprinter.run.CacWindows.awaitLabel;
import static com.belnonex.webprinter.run.CacWindows.button;
import static com.belnonex.webprinter.run.CacWindows.chooseFolder;
import static com.belnonex.webprinter.run.CacWindows.click;
import static com.belnonex.webprinter.run.CacWindows.label;
import static com.belnonex.webprinter.run.CacWindows.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;

import cac.FileListFrame;
import cac.PrintProgressFrame;
import cac.SortingWindow;
import cac.WinCacRun;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CAC batch print in this JVM: WinCacRun against the endpoint stand-in, a folder of Word documents chosen, its
 * split and details read, the printers picked, the batch printed to two CUPS queues of its own.
 */
public class CacBatchPrintTest {

	static final String NORMAL = "cac-test-normal", BOOKLET = "cac-test-booklet";

	@BeforeAll
	public static void startTheEndpointAndTheQueuesInATemporaryHome() throws Exception {
		for (String queue : List.of(NORMAL, BOOKLET)) {
			run("lpadmin", "-x", queue);
			assertEquals(0, run("lpadmin", "-p", queue, "-E", "-v", "file:///dev/null", "-m", "raw").waitFor());
		}
		ClientRuns.homeOfThisJvm();
		System.setProperty("webprinter.lite.serverip", "127.0.0.1");
		ClientRuns.startEndpoint();
	}

	@AfterAll
	public static void stopTheEndpointAndRemoveTheQueues() throws Exception {
		ClientRuns.stopEndpoint();
		for (String queue : List.of(NORMAL, BOOKLET)) {
			run("lpadmin", "-x", queue).waitFor();
		}
	}

	@Test
	public void aFolderOfDocumentsIsAnalysedSplitAndPrintedToThePickedQueues() throws Exception {
		Path folder = Files.createTempDirectory("to-print");
		docx(folder.resolve("notice.docx"), 1);
		docx(folder.resolve("sub/minutes.docx"), 2);
		docx(folder.resolve("sub/deeper/report.docx"), 5);
		doc(folder.resolve("letter.doc"), 1);
		Files.writeString(folder.resolve("readme.txt"), "not a document");

		WinCacRun.main(new String[0]);
		// The batch's controller is the one of the bound user: a user that a login saved.
		PlatformUser alice = ClientRuns.endpoint.getData().users.get(0).toPlatformUser();
		alice.setLeader(false);
		BeanContext.newInstance(PlatformClientDataService.class).insert(alice);

		SortingWindow window = shown(SortingWindow.class);
		// A folder the endpoint cannot analyse gives the window back, to choose another folder.
		Path broken = Files.createTempDirectory("not-to-print");
		Files.writeString(broken.resolve("broken.docx"), "not a Word document");
		chooseFolder(window, broken.toFile());
		awaitLabel(window, "目录分析失败，请重新选择目录");
		chooseFolder(window, folder.toFile());
		awaitLabel(window, "共4个文件，其中单页2个，双面1个，小册子1个");

		click(label(window, "详情"));
		JTable details = all(shown(FileListFrame.class), JTable.class, t -> true).get(0);
		assertEquals(List.of("letter.doc 1 单面", "notice.docx 1 单面", "sub/deeper/report.docx 5 手册", "sub/minutes.docx 2 双面"),
				rows(details, 3));

		// The normal and the booklet printer's lists: this machine's queues.
		@SuppressWarnings("rawtypes")
		List<JComboBox> printers = all(window, JComboBox.class, c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf(NORMAL) >= 0);
		SwingUtilities.invokeAndWait(() -> {
			printers.get(0).setSelectedItem(NORMAL);
			printers.get(1).setSelectedItem(BOOKLET);
			button(window, "一键打印").doClick();
		});

		PrintProgressFrame progress = shown(PrintProgressFrame.class);
		ClientRuns.await("every row printed", () -> !all(progress, JButton.class, b -> b.isEnabled() && "关闭".equals(b.getText())).isEmpty(), 90);
		assertEquals(List.of("letter.doc 1 单面 完成打印", "notice.docx 1 单面 完成打印", "sub/deeper/report.docx 5 手册 完成打印",
				"sub/minutes.docx 2 双面 完成打印"), rows(all(progress, JTable.class, t -> true).get(0), 4));
		assertEquals(3, completedJobs(NORMAL));
		assertEquals(1, completedJobs(BOOKLET));
	}

	static List<String> rows(JTable table, int columns) {
		List<String> rows = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			List<String> cells = new ArrayList<>();
			for (int column = 0; column < columns; column++) {
				cells.add(String.valueOf(table.getValueAt(row, column)));
			}
			rows.add(String.join(" ", cells));
		}
		Collections.sort(rows);
		return rows;
	}

	static int completedJobs(String queue) throws Exception {
		Process lpstat = run("lpstat", "-W", "completed", "-o", queue);
		String output = new String(lpstat.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		lpstat.waitFor();
		return output.isBlank() ? 0 : output.trim().split("\\R").length;
	}

	static Process run(String... command) throws Exception {
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** A .docx whose document properties say it has these pages. */
	static void docx(Path file, int pages) throws Exception {
		Files.createDirectories(file.getParent());
		try (XWPFDocument document = new XWPFDocument(); OutputStream out = Files.newOutputStream(file)) {
			document.createParagraph().createRun().setText(file.getFileName().toString());
			document.getProperties().getExtendedProperties().getUnderlyingProperties().setPages(pages);
			document.write(out);
		}
	}

	/** A .doc (an OLE2 file) whose summary information says it has these pages. */
	static void doc(Path file, int pages) throws Exception {
		try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = Files.newOutputStream(file)) {
			SummaryInformation summary = PropertySetFactory.newSummaryInformation();
			summary.setPageCount(pages);
			summary.write(fs.getRoot(), SummaryInformation.DEFAULT_STREAM_NAME);
			fs.writeFilesystem(out);
		}
	}
}
