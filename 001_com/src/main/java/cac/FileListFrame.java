/*
 * Shows a fixed-size, read-only window that lists each analyzed document. Each row gives the
 * document's relative path, its page count and a mode label derived from that count. A single
 * button disposes the window. The frame is centered horizontally and placed a little above the
 * vertical center.
 */
package cac;

import com.belnonex.webprinter.utils.IconUtil;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DirAnalize;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DocAnalize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class FileListFrame  extends JFrame{
	
	private static final long serialVersionUID = -4653016763686747686L;
	private DirAnalize analize;
	
	public FileListFrame (DirAnalize analize) {
		this.analize = analize;
		setSize(420, 480);
        this.setAlwaysOnTop(true);
        setExtendedState(JFrame.NORMAL);
		try{
        	setIconImage(IconUtil.getInstance().getTitleIcon().getImage());
        }catch(Exception | Error e){
        	e.printStackTrace();
        }
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Double left = (screen.getWidth() - getWidth()) / 2;
		// Half the free vertical space, scaled by 0.8: on a 1080-pixel-high screen, (1080 - 480) /
		// 2 * 0.8 = 240.
		Double top = (screen.getHeight() - getHeight()) / 2 * 0.8;
		setAutoRequestFocus(true);
        setResizable(false);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("文件列表");
        setLocation(left.intValue(), top.intValue());
        setLayout(new BorderLayout());
        initUI();
	}

	private void initUI() {
		List<DocAnalize> docs = analize.getDocs();
		String [][] datas = new String[docs.size()][3];
		int len = docs.size();
		for(int i = 0; i < len; i++) {
			DocAnalize doc = docs.get(i);
			String [] data = datas[i];
			data[0] = doc.getRelPath();
			int cnt = doc.getPageCount();
	        data[1] = new StringBuilder().append(cnt).toString();
	        // The mode follows the page count: 0 gives "-", 1 gives "单面", 2 gives "双面", and
	        // anything else, including 5 or a negative count, gives "手册".
	        if(cnt == 0) {
	        	data[2] = "-";
	        } else if(cnt == 1) {
	        	data[2] = "单面";
	        } else if (cnt == 2) {
	        	data[2] = "双面";
	        } else {
	        	data[2] = "手册";
	        }
		}
		String[] headers = new String[] {"文件名","页数","模式"};
		JTable t = new JTable(datas, headers);
		// Disabling the table blocks cell editing and selection, so the list stays read-only.
		t.setEnabled(false);
		t.setFillsViewportHeight(true);
	    t.setBackground(Color.WHITE);
	    JScrollPane sp = new JScrollPane(t);
	    sp.setBackground(Color.WHITE);
	    add(sp, BorderLayout.CENTER);
	    TableColumnModel cm = t.getColumnModel();
	    cm.getColumn(0).setPreferredWidth(200);
	    cm.getColumn(1).setPreferredWidth(10);
	    cm.getColumn(2).setPreferredWidth(20);
	    JButton closeButton = new JButton("关闭");
	    closeButton.addActionListener(e -> {
	    	dispose();
	    });
	    add(closeButton, BorderLayout.SOUTH);
	}
	
}
