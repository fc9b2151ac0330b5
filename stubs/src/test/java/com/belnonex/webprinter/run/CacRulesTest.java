package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.CacWindows.all;
import static com.belnonex.webprinter.run.CacWindows.answerMessage;
import static com.belnonex.webprinter.run.CacWindows.awaitLabel;
import static com.belnonex.webprinter.run.CacWindows.button;
import static com.belnonex.webprinter.run.CacWindows.chooseFolder;
import static com.belnonex.webprinter.run.CacWindows.shown;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DirAnalize;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DocAnalize;

import cac.CacBootstrap;
import cac.FileListFrame;
import cac.RenamingWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the CAC tools rest on: the split of a batch by page count, and the rename prefix that
 * is added once.
 */
public class CacRulesTest {

	@Test
	public void onePageIsSingleTwoAreDuplexThreeAndMoreABookletAndNoPagesNone() throws Exception {
		DirAnalize analize = new DirAnalize();
		analize.setDocs(new ArrayList<>());
		for (int pages : new int[] { 0, 1, 2, 3, 9 }) {
			DocAnalize doc = new DocAnalize();
			doc.setRelPath(pages + ".docx");
			doc.setPageCount(pages);
			analize.getDocs().add(doc);
		}
		assertEquals("共5个文件，其中单页1个，双面1个，小册子2个", analize.summary());
		JTable details = all(new FileListFrame(analize), JTable.class, t -> true).get(0);
		assertEquals(List.of("0.docx 0 -", "1.docx 1 单面", "2.docx 2 双面", "3.docx 3 手册", "9.docx 9 手册"), CacBatchPrintTest.rows(details, 3));
	}

	@Test
	public void theTagAndDateArePrefixedOnceWhateverTheNameStartsWith(@TempDir Path folder) throws Exception {
		for (String name : List.of("a.doc", "T 20240101 b.doc", "T 20240102c.doc")) {
			Files.writeString(folder.resolve(name), name);
		}
		SwingUtilities.invokeAndWait(CacBootstrap.RENAMING_UI_CALLBACK);
		RenamingWindow window = shown(RenamingWindow.class);
		List<JTextField> fields = all(window, JTextField.class, f -> true);
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText("T");
			fields.get(1).setText("20240102");
		});

		assertArrayEquals(new String[] { "处理成功", "成功重命名3个文件" }, rename(window, folder));
		// Again on the renamed files: each already has the prefix.
		assertArrayEquals(new String[] { "部分成功", "0个文件处理成功，忽略3个已处理文件，" }, rename(window, folder));
		assertEquals(Set.of("T 20240102 a.doc", "T 20240102 T 20240101 b.doc", "T 20240102 T 20240102c.doc"),
				CacRenameToolTest.names(folder.toFile()));
	}

	static String[] rename(RenamingWindow window, Path folder) throws Exception {
		chooseFolder(window, folder.toFile());
		awaitLabel(window, "检测到3个文档");
		SwingUtilities.invokeLater(button(window, "批量重命名")::doClick);
		return answerMessage();
	}
}
