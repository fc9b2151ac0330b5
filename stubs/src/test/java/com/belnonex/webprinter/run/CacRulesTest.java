package com.belnonex.webprinter.run;

import static com.belnonex.webprinter.run.CacWindows.all;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DirAnalize;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DocAnalize;

import cac.FileListFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The split of a batch by page count at the edges that the batch-print test's files do not reach:
 * three pages (the first booklet) and none.
 */
public class CacRulesTest {

	@Test
	public void threePagesAreABookletAndNoPagesNone() throws Exception {
		DirAnalize analize = new DirAnalize();
		analize.setDocs(new ArrayList<>());
		for (int pages : new int[] { 0, 3 }) {
			DocAnalize doc = new DocAnalize();
			doc.setRelPath(pages + ".docx");
			doc.setPageCount(pages);
			analize.getDocs().add(doc);
		}
		assertEquals("共2个文件，其中单页0个，双面0个，小册子1个", analize.summary());
		JTable details = all(new FileListFrame(analize), JTable.class, t -> true).get(0);
		assertEquals(List.of("0.docx 0 -", "3.docx 3 手册"), CacBatchPrintTest.rows(details, 3));
	}
}
