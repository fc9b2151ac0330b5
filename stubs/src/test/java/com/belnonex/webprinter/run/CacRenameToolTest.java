package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.CacWindows.all;
import static com.belnonex.webprinter.run.CacWindows.answerMessage;
import static com.belnonex.webprinter.run.CacWindows.awaitLabel;
import static com.belnonex.webprinter.run.CacWindows.button;
import static com.belnonex.webprinter.run.CacWindows.chooseFolder;
import static com.belnonex.webprinter.run.CacWindows.shown;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.webprinter.ui.layout.MainWindow;

import cac.RenamingWindow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CAC rename tool in this JVM: the rename tool opened from the client's main window (WinAppRun connected to the
 * endpoint stand-in), on a folder of its own.
 */
public class CacRenameToolTest {

	@BeforeAll
	public static void startTheEndpointInATemporaryHome() throws Exception {
		ClientRuns.saveAddress(ClientRuns.homeOfThisJvm());
		ClientRuns.startEndpoint();
	}

	@AfterAll
	public static void stopTheEndpoint() throws Exception {
		ClientRuns.stopEndpoint();
	}

	@Test
	public void theDocumentsOfTheFolderGetTheTagAndTodaysDateAndPrefixedOnesAreSkipped(@TempDir Path folder) throws Exception {
		String prefix = "附 " + new SimpleDateFormat("yyyyMMdd").format(new Date()) + " ";
		for (String name : List.of("通知.doc", "Report.DOCX", prefix + "旧文件.docx", "notes.txt", ".hidden.doc", "sub/inner.doc")) {
			Files.createDirectories(folder.resolve(name).getParent());
			Files.writeString(folder.resolve(name), name);
		}

		WinAppRun.main(new String[0]);
		ClientRuns.await("the main window", () -> MainWindow.getCurrentInstance() != null, 60);
		JMenu tools = all(MainWindow.getCurrentInstance(), JMenu.class, menu -> "工具".equals(menu.getText())).get(0);
		assertEquals("重命名工具(CAC)", tools.getItem(1).getText());
		SwingUtilities.invokeLater(tools.getItem(1)::doClick);
		RenamingWindow window = shown(RenamingWindow.class);
		chooseFolder(window, folder.toFile());
		awaitLabel(window, "检测到3个文档");
		SwingUtilities.invokeLater(button(window, "批量重命名")::doClick);

		assertArrayEquals(new String[] { "部分成功", "2个文件处理成功，忽略1个已处理文件，" }, answerMessage());
		assertEquals(Set.of(prefix + "通知.doc", prefix + "Report.DOCX", prefix + "旧文件.docx", "notes.txt", ".hidden.doc", "sub"),
				names(folder.toFile()));
		assertEquals(Set.of("inner.doc"), names(folder.resolve("sub").toFile()));
	}

	static Set<String> names(File folder) {
		return new TreeSet<>(List.of(folder.list()));
	}
}
