/*
 * Shows batch print progress for an analyzed directory. The constructor builds a status table,
 * sends one start-batch command tagged with the batch UUID, then polls the endpoint for per-file
 * status. Each poll response maps relative paths to status strings, and matching rows are updated
 * on the Swing event thread. Once every row reads "完成打印", the timer stops and the close button is
 * enabled. That button disposes the frame and shows the reset sorting window, while the title-bar
 * close exits the application.
 */
package cac;

import com.belnonex.webprinter.config.api.ConfigService;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.utils.IconUtil;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.CacQueryBatchPrintStatusCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.CacStartBatchPrintCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DirAnalize;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DocAnalize;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class PrintProgressFrame extends JFrame{
	
	private static final long serialVersionUID = 5272906259347842840L;
	private DirAnalize analize;
	private String uuid;
	private JButton closeButton;
	
	public PrintProgressFrame (DirAnalize analize, String batchUUID) {
		this.analize = analize;
		this.uuid = batchUUID;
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
		Double top = (screen.getHeight() - getHeight()) / 2 * 0.8;
		setAutoRequestFocus(true);
        setResizable(false);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("批量打印进度");
        setLocation(left.intValue(), top.intValue());
        setLayout(new BorderLayout());
        initUI();
        // Field initializers run before this body, so timer already exists here. If sending the
        // start command throws, for example a NumberFormatException from a non-numeric line
        // setting, the timer is cancelled so its thread does not linger, and the exception
        // propagates before polling begins.
        try {
            startPrint();
        } catch (RuntimeException e) {
            timer.cancel();
            throw e;
        }
        startTime();
	}
	
	private Timer timer = new Timer();
	private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
	
	private JTable table;
	
	private String[][] datas;
	
	private void startTime () {
		// Polls start 1000 ms after scheduling and repeat every 2000 ms. A failed request is only
		// printed, and the next tick tries again.
		timer.schedule(new TimerTask () {
			@Override
			public void run() {
				CacQueryBatchPrintStatusCommand command = new CacQueryBatchPrintStatusCommand();
				command.setUuid(uuid);
				WdrMessage<Command> request = WdrMessage.newRequest();
				request.setBody(command);
				wdrClientService.sendToEndpoint(request, new WdrResponseCallback() {

					@Override
					public void onSuccess(WdrMessage<ResponseCommand> response) {
						Map<String, Object> statusMap = (Map<String, Object>)response.getBody().getData().get("statusMap");
						// A response without statusMap leaves the table unchanged for this tick.
						if(statusMap == null) return;
						// Table cells are changed only on the event dispatch thread, not on the
						// timer thread that receives the response.
						SwingUtilities.invokeLater(() -> {
						int finishCount = 0;
						for(int row = 0; row < datas.length; row++) {
							String [] data = datas[row];
							String relPath = data[0];
							String status = data[3];
							String newStatus = (String) statusMap.get(relPath);
							// Rows the map does not mention keep their current status and do not
							// count as finished.
							if(newStatus == null) continue;
							if(!newStatus.equals(status)) {
								table.setValueAt(newStatus, row, 3);
							}
							if("完成打印".equals(newStatus)) {
								finishCount++;
							}
						}
						// With no documents, datas.length is 0, so the first response that carries
						// a statusMap already counts as finished.
						if(finishCount == datas.length) {
							onFinish();
						}
						});
					}

					@Override
					public void onError(Throwable reason) {
						reason.printStackTrace();
					}
					
				});
			}
			
		}, 1000, 2000);
	}
	
	/**
	 * Stops polling and turns the button from its waiting text into an enabled "关闭". A cancelled
	 * Timer rejects new tasks, so startTime cannot run again on this frame.
	 */
	private void onFinish () {
		timer.purge();
		timer.cancel();
		closeButton.setText("关闭");
		closeButton.setEnabled(true);
	}

	private void startPrint () {
		ConfigService configService = BeanContext.newInstance(ConfigService.class);
		String maxLines = configService.get(getKey("TITLE_MAX_LINES"), true);
		if(StringUtils.isEmpty(maxLines)) maxLines = "3";
		String startLine = configService.get(getKey("TITLE_START_LINE"), true);
		if(StringUtils.isEmpty(startLine)) startLine = "7";
		String font = configService.get(getKey("MODIFY_FONT"), true);
		if(font == null) {
			font = "楷体";
		}
		CacStartBatchPrintCommand command = new CacStartBatchPrintCommand();
		command.setAnalize(analize);
		command.setUuid(uuid);
		command.setFont(font);
		command.setTitleStartLine(Integer.valueOf(startLine));
		command.setTitleMaxLines(Integer.valueOf(maxLines));
		String normalPrinter = configService.get(getKey("NORMAL_PRINTER"), true);
		command.setNormalPrinter(normalPrinter);
		String bookletPrinter = configService.get(getKey("BOOKLET_PRINTER"), true);
		command.setBookletPrinter(bookletPrinter);
		WdrMessage<Command> request = WdrMessage.newRequest();
		request.setBody(command);
		wdrClientService.sendToEndpoint(request, null);
	}
	
	private String getKey (String key) {
		return new StringBuilder ("CAC_CONFIG_").append(key).toString();
	}
	
	private void initUI() {
		List<DocAnalize> docs = analize.getDocs();
		String [][] datas = new String[docs.size()][4];
		int len = docs.size();
		for(int i = 0; i < len; i++) {
			DocAnalize doc = docs.get(i);
			String [] data = datas[i];
			data[0] = doc.getRelPath();
			int cnt = doc.getPageCount();
	        data[1] = new StringBuilder().append(cnt).toString();
	        if(cnt == 0) {
	        	data[2] = "-";
	        } else if(cnt == 1) {
	        	data[2] = "单面";
	        } else if (cnt == 2) {
	        	data[2] = "双面";
	        } else {
	        	data[2] = "手册";
	        }
	        // Every row starts as waiting; polling later replaces column 3 with the status
	        // reported for that row's path.
	        data[3] = "等待打印";
		}
		String[] headers = new String[] {"文件名","页数","模式", "状态"};
		JTable t = new JTable(datas, headers);
		// The polling callback reads these fields, so they must be set before startTime runs,
		// which the constructor's order ensures.
		this.datas = datas;
		this.table = t;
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
	    cm.getColumn(3).setPreferredWidth(40);
	    JPanel footPanel = new JPanel();
	    footPanel.setLayout(new MigLayout());
	    JButton closeButton = new JButton();
	    closeButton.setText("请等待打印完成");
	    
	    // Stays disabled until onFinish, so the button cannot end the wait early.
	    closeButton.setEnabled(false);
	    closeButton.addActionListener(e -> {
	    	dispose();
	    	SortingWindow.getInstance().reset();
	    	SortingWindow.getInstance().setVisible(true);
	    });
	    this.closeButton = closeButton;
	    footPanel.add(closeButton);
	    add(footPanel, BorderLayout.SOUTH);
	}
	
}
