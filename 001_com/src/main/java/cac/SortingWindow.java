/*
 * A singleton Swing window runs a batch print in steps. The user picks a directory, and the code
 * collects every .doc/.docx file under it, zips them and uploads the zip to the controller node.
 * It then asks the node to analyze the pack and copies the returned page counts into the
 * DirAnalize view data. Format and printer choices are written to ConfigService under CAC_CONFIG_
 * keys on each edit and read back when the window is built. The print button passes the analysis
 * and the batch uuid returned by the node to PrintProgressFrame.
 */
package cac;

import com.belnonex.webprinter.config.api.ConfigService;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.ui.layout.MainWindow;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.utils.IconUtil;
import com.belnonex.webprinter.utils.TmpFile;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.ControllerNode;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.CacAnalizeFilePackCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.CacQueryLocalPrinterCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DirAnalize;
import com.belnonex.webprinter.wdr.model.v1_0_0.cac.DocAnalize;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * 此类为单例
 *
 */
public class SortingWindow extends JFrame {

	private static final long serialVersionUID = 2127389700565202141L;

	/**
	 * Stays null until getInstance is first called; both static accessors lock on the class.
	 */
	private static SortingWindow instance = null;

	/**
	 * Returns the window without creating it, so callers get null if getInstance has never run.
	 */
	public static synchronized SortingWindow getCurrentInstance() {
		return instance;
	}

	/**
	 * Builds the window lazily, at most once. The constructor runs initUI, which waits on
	 * listPrinters, so the first call can block for as long as that wait lasts.
	 */
	public static synchronized SortingWindow getInstance() {
		if (instance == null) {
			instance = new SortingWindow();
		}

		return instance;
	}

	/**
	 * Field initializers run before the constructor body, so configService is ready when initUI
	 * reads saved settings.
	 */
	private ConfigService configService = BeanContext.newInstance(ConfigService.class);

	private SortingWindow() {
		setSize(420, 480);
		setAlwaysOnTop(true);
		setExtendedState(Frame.NORMAL);
		try {
			setIconImage(IconUtil.getInstance().getTitleIcon().getImage());
		} catch (Exception | Error e) {
			e.printStackTrace();
		}

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// Centers horizontally and places the window a little above vertical center. For example,
		// on a 1920x1080 screen the left edge is (1920-420)/2 = 750 and the top edge is
		// (1080-480)/2*0.8 = 240.
		Double left = (screen.getWidth() - this.getWidth()) / 2.0;
		Double top = (screen.getHeight() - this.getHeight()) / 2.0 * 0.8;

		setAutoRequestFocus(true);

		setResizable(false);
		setTitle("批量打印工具(CAC)");

		// Runtime.halt ends the JVM at once with status 0, without running shutdown hooks.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// 强制停止JVM
				Runtime.getRuntime().halt(0);
			}
		});

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setLocation(left.intValue(), top.intValue());
		MigLayout layout = new MigLayout("", "", "");
		setLayout(layout);

		initUI();

		// Keeps the window on top for about five seconds after creation, then clears the flag on
		// the AWT thread. An interrupt only prints the trace and the flag is still cleared.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						SortingWindow.this.setAlwaysOnTop(false);
					}
				});
			};
		}.start();
	}

	// 私有数据，读写均在awt线程
	private File selectedDir = null;
	/**
	 * These widget fields are assigned in initUI, and syncFileDisplay and onAnalizeFailed rely on
	 * them being non-null.
	 */
	private JLabel pathLabel;
	private JLabel dirSummaryLabel;
	private JButton printButton;
	private JLabel viewLabel;

	/**
	 * Namespaces setting keys; for example, "TITLE_START_LINE" becomes
	 * "CAC_CONFIG_TITLE_START_LINE".
	 */
	private String getKey(String key) {
		return "CAC_CONFIG_" + key;
	}

	private void initUI() {

		// A null layout replaces the MigLayout set in the constructor, so each panel's setBounds
		// decides its place. The panels stack at y = 0, 102, 260 and 400 inside the 420x480 frame.
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.WHITE);
		// 第一步
		JPanel filePanel = new JPanel();
		filePanel.setLayout(new MigLayout("", "", ""));
		filePanel.setBounds(2, 0, 410, 100);
		filePanel.setBackground(Color.WHITE);
		filePanel.setBorder(BorderFactory.createTitledBorder("第一步，选择文件"));

		JPanel row = new JPanel();
		row.setBounds(0, 0, 410, 50);
		row.setBackground(Color.WHITE);
		JLabel l = new JLabel();
		l.setText("待打印目录:");

		JLabel b = new JLabel();
		b.setIcon(IconUtil.getInstance().getIcon("icons/icon-edit.png"));
		b.setBackground(Color.WHITE);
		b.setSize(20, 20);
		b.setText("");
		b.setForeground(Color.BLUE);

		b.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setFileHidingEnabled(false);
				chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
					@Override
					public String getDescription() {
						return "Word文档";
					}

					@Override
					public boolean accept(File f) {
						String lowerCaseName = f.getName().toLowerCase();
						if (lowerCaseName.endsWith(".doc") //
								|| lowerCaseName.endsWith(".docx") //
								|| f.isDirectory()) {
							return true;
						} else {
							return false;
						}
					}
				});
				// The dialog is modal and returns only when closed. Cancel gives a null dir, which
				// keeps the previous selectedDir and only refreshes the display.
				int option = chooser.showOpenDialog(SortingWindow.this);
				chooser.setMultiSelectionEnabled(false);
				File dir = option == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;

				SwingUtilities.invokeLater(() -> {
					if (dir != null) {
						selectedDir = dir;
					}

					syncFileDisplay();

					if (dir != null) {
						// Hides the edit icon and disables printing while the analysis runs. This
						// stops a second directory or a print job from starting with half-filled
						// data. The completion callback shows the icon again.
						b.setVisible(false);
						printButton.setEnabled(false);

						dirSummaryLabel.setText("正在分析目录内容，请耐心等待...");
						// The directory walk, the zipping and the controller lookup all run here
						// on the AWT thread before any network reply arrives. The callback runs on
						// both the success and failure paths, so the edit icon always comes back.
						analizeDir(selectedDir, () -> {
							syncFileDisplay();
							b.setVisible(true);
						});
					}
				});
			}
		});

		row.add(l);
		JLabel label = new JLabel();
		label.setText("");
		pathLabel = label;
		row.add(label);
		row.add(b);
		filePanel.add(row, "wrap,gaptop 2,align left");
		row = new JPanel();
		row.setBounds(0, 0, 410, 50);
		row.setBackground(Color.WHITE);
		label = new JLabel();
		label.setText("请先选择待打印目录");
		row.add(label);
		dirSummaryLabel = label;
		label = new JLabel();
		label.setText("详情");
		label.setBorder(null);
		// The details link opens a FileListFrame for the current dirAnalize, shifted 20 px right
		// and down from the frame's own position. syncFileDisplay shows the link only once
		// dirAnalize is non-null.
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				FileListFrame frame = new FileListFrame(dirAnalize);
				frame.setVisible(true);
				Rectangle rect = frame.getBounds();
				frame.setBounds((int) (rect.getX() + 20), (int) (rect.getY() + 20), (int) (rect.getWidth()),
						(int) (rect.getHeight()));
			}
		});

		label.setForeground(Color.BLUE);
		label.setVisible(false);
		viewLabel = label;

		row.add(label);

		filePanel.add(row, "wrap,gaptop 2,align left");

		add(filePanel);

		// 第二步
		JPanel formatPanel = new JPanel();
		formatPanel.setLayout(new MigLayout("", "", ""));
		formatPanel.setBounds(2, 102, 410, 156);
		formatPanel.setBackground(Color.WHITE);
		formatPanel.setBorder(BorderFactory.createTitledBorder("第二步，设置格式(标题加粗及全文字体修改)"));

		row = new JPanel();
		row.setBackground(Color.WHITE);
		l = new JLabel();
		l.setText("标题起始行:");

		JTextField titleStartLineTextField = new JTextField();
		titleStartLineTextField.setPreferredSize(new Dimension(100, 20));
		titleStartLineTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Every key release stores the raw text; nothing here checks that it is a number.
				configService.set(getKey("TITLE_START_LINE"), titleStartLineTextField.getText(), true);
			}
		});

		String value = configService.get(getKey("TITLE_START_LINE"), true);
		if (StringUtils.isEmpty(value)) {
			// Falls back to 7 when no value has been saved yet or the saved value is empty.
			value = "7";
		}

		titleStartLineTextField.setText(value);
		row.add(l);
		row.add(titleStartLineTextField);
		formatPanel.add(row, "wrap,gaptop 10,align left");
		row = new JPanel();
		row.setBackground(Color.WHITE);
		l = new JLabel();
		l.setText("标题最大行数:");

		JTextField textField = new JTextField();
		textField.setPreferredSize(new Dimension(100, 20));
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				configService.set(getKey("TITLE_MAX_LINES"), textField.getText(), true);
			}
		});

		value = configService.get(getKey("TITLE_MAX_LINES"), true);
		if (StringUtils.isEmpty(value)) {
			// Falls back to 3 when nothing usable is saved.
			value = "3";
		}

		textField.setText(value);
		row.add(l);
		row.add(textField);
		formatPanel.add(row, "wrap,gaptop 10,align left");

		row = new JPanel();
		row.setBackground(Color.WHITE);
		l = new JLabel();
		l.setText("修改字体:");

		JComboBox<String> comboBox = new JComboBox<>();

		comboBox.addItem("不修改字体");
		comboBox.addItem("楷体");

		comboBox.setPreferredSize(new Dimension(100, 20));
		// The listener is added before the saved font is restored, so a selection change at the
		// restore step writes the same value back.
		comboBox.addActionListener(e -> {
			String fontName = (String) comboBox.getSelectedItem();
			configService.set(getKey("MODIFY_FONT"), fontName, true);
		});

		String font = configService.get(getKey("MODIFY_FONT"), true);
		if (!StringUtils.isEmpty(font)) {
			// If the saved name is not one of the two items, a non-editable JComboBox keeps its
			// current selection.
			comboBox.setSelectedItem(font);
		}

		row.add(l);
		row.add(comboBox);
		formatPanel.add(row, "wrap,gaptop 10,align left");

		add(formatPanel);

		// 第三步
		JPanel printerPanel = new JPanel();
		printerPanel.setLayout(new MigLayout("", "", ""));
		printerPanel.setBounds(2, 260, 410, 130);
		printerPanel.setBackground(Color.WHITE);
		printerPanel.setBorder(BorderFactory.createTitledBorder("第三步，设置打印机"));

		add(printerPanel);

		// The printer query runs during construction, so the window appears only after it answers
		// or its wait ends. An empty result leaves both printer lists empty.
		List<String> printerList = listPrinters();

		// 普通打印机
		row = new JPanel();
		row.setBackground(Color.WHITE);
		l = new JLabel();
		l.setText("普通打印机:");
		JComboBox<String> normalPrinterComboBox = new JComboBox<>();
		for (String printer : printerList) {
			normalPrinterComboBox.addItem(printer);
		}

		// The listener is attached after the items are added, so filling the list writes nothing
		// to config. Restoring a saved name that changes the selection does fire it.
		normalPrinterComboBox.addActionListener(e -> {
			String printerName = (String) normalPrinterComboBox.getSelectedItem();
			configService.set(getKey("NORMAL_PRINTER"), printerName, true);
		});

		normalPrinterComboBox.setPreferredSize(new Dimension(260, 20));

		value = configService.get(getKey("NORMAL_PRINTER"), true);
		if (!StringUtils.isEmpty(value)) {
			normalPrinterComboBox.setSelectedItem(value);
		}

		row.add(l);
		row.add(normalPrinterComboBox);
		printerPanel.add(row, "wrap,gaptop 10,align left");

		// 手册打印机
		row = new JPanel();
		row.setBackground(Color.WHITE);
		l = new JLabel();
		l.setText("手册打印机:");
		JComboBox<String> bookletPrinterComboBox = new JComboBox<>();
		bookletPrinterComboBox.setPreferredSize(new Dimension(260, 20));
		row.add(l);
		row.add(bookletPrinterComboBox);

		for (String printer : printerList) {
			bookletPrinterComboBox.addItem(printer);
		}

		bookletPrinterComboBox.addActionListener(e -> {
			String printerName = (String) bookletPrinterComboBox.getSelectedItem();
			configService.set(getKey("BOOKLET_PRINTER"), printerName, true);
		});

		value = configService.get(getKey("BOOKLET_PRINTER"), true);
		if (!StringUtils.isEmpty(value)) {
			bookletPrinterComboBox.setSelectedItem(value);
		}

		printerPanel.add(row, "wrap,gaptop 10,align left");

		// 第四步
		JPanel printPanel = new JPanel();
		printPanel.setLayout(new MigLayout("", "", ""));
		printPanel.setBounds(2, 400, 410, 40);
		printPanel.setBackground(Color.WHITE);

		JPanel subPanel = new JPanel();
		subPanel.setLayout(new GridLayout(1, 4));
		printPanel.add(subPanel, "wrap,gaptop 1,align center");

		JButton button = new JButton();
		button.setPreferredSize(new Dimension(60, 20));
		button.setText("一键打印");
		// Starts disabled; syncFileDisplay enables it only when the analysis holds at least one
		// document.
		button.setEnabled(false);
		printButton = button; // 回写
		// Hides this window rather than disposing it, so the singleton can be shown again later.
		button.addActionListener(e -> {
			PrintProgressFrame frame = new PrintProgressFrame(dirAnalize, batchUUID);
			frame.setVisible(true);
			this.setVisible(false);
		});

		subPanel.add(button);

		button = new JButton();
		button.setPreferredSize(new Dimension(60, 20));
		button.setText("返回");
		button.addActionListener(e -> {
			this.setVisible(false);
			MainWindow.getInstance().setVisible(true);
		});

		subPanel.add(button);

		add(printPanel);
	}

	/**
	 * Accepts directories so the recursion can descend into them, plus files whose lower-cased
	 * name ends in .doc or .docx. For example, "Report.DOCX" passes and "a.pdf" does not.
	 */
	private FileFilter docFilter = new FileFilter() {
		@Override
		public boolean accept(File f) {
			String lowerCaseName = f.getName().toLowerCase();
			if (lowerCaseName.endsWith(".doc") //
					|| lowerCaseName.endsWith(".docx") //
					|| f.isDirectory()) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Depth-first walk that adds only files to the list. A null from listFiles, which happens when
	 * the path is not a readable directory, is skipped, so nothing is added. File order follows
	 * listFiles.
	 */
	private void traverseCollectDocFiles(File dir, List<File> list) {
		File[] files = dir.listFiles(docFilter);
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					traverseCollectDocFiles(file, list);
				} else {
					list.add(file);
				}
			}
		}
	}

	// 视图数据：记录目录和文件列表
	private DirAnalize dirAnalize;
	/**
	 * Set by the analyze reply on the network callback thread and read when the print button is
	 * pressed.
	 */
	private String batchUUID = null;

	/**
	 * Must be called with a non-null directory. The analysis object is published to
	 * this.dirAnalize before the upload starts, and page counts are filled in later by the second
	 * reply.
	 */
	protected void analizeDir(File selectedDir, Runnable callback) {
		List<File> files = new ArrayList<>();

		traverseCollectDocFiles(selectedDir, files);

		String dirPath = selectedDir.getPath();
		DirAnalize dirAnalize = new DirAnalize();
		dirAnalize.setPath(dirPath);
		List<DocAnalize> docAnalizes = new ArrayList<>();
		dirAnalize.setDocs(docAnalizes);

		for (File file : files) {
			String filePath = file.getPath();

			// 截取相对路径
			String relPath = filePath.substring(dirPath.endsWith(File.separator) ? dirPath.length() : dirPath.length() + 1);
			// The regex "\\\\" matches one backslash, so "a\b.doc" becomes "a/b.doc". This same
			// string is later the lookup key into pageCounts.
			relPath = relPath.replaceAll("\\\\", "/");

			DocAnalize docAnalize = new DocAnalize();
			docAnalize.setRelPath(relPath);
			docAnalizes.add(docAnalize);
		}

		// 打包并上传服务器
		// 发送请求获得分析结果
		TmpFile tmpfile = TmpFile.createTmpFile(false, ".zip");
		ZipUtil.zip(selectedDir, docAnalizes, tmpfile.getFile());

		WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);

		// 得到控制器节点，用于后续的操作
		ControllerNode controller = wdrClientService.getController();
		// Without a controller the failure path runs before this.dirAnalize is replaced, and
		// onAnalizeFailed then clears it.
		if (controller == null) {
			onAnalizeFailed(callback);
			return;
		}
		String unimanSn = controller.getControllerSn();

		this.dirAnalize = dirAnalize;

		// Two chained requests go to the same controller serial. The upload reply supplies the
		// stored path and repoId, which feed the analyze command. The analyze reply supplies
		// pageCounts and the batch uuid. An error at either stage goes to onAnalizeFailed.
		wdrClientService.sendFile(unimanSn, tmpfile.getFile(), new WdrResponseCallback() {
			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				ResponseCommand responseCommand = response.getBody();

				Map<String, Object> uploadedFile = responseCommand.getData();
				// 拿上传成功的文件目录
				String path = (String) uploadedFile.get("path");
				String repoId = (String) uploadedFile.get("repoId");

				CacAnalizeFilePackCommand analize = new CacAnalizeFilePackCommand();
				analize.setFilePath(path);
				analize.setRepoId(repoId);

				WdrMessage<Command> cmd = WdrMessage.newRequest();
				cmd.setBody(analize);

				wdrClientService.sendToClient(unimanSn, cmd, new WdrResponseCallback() {
					@Override
					public void onSuccess(WdrMessage<ResponseCommand> response) {
						ResponseCommand responseCommand = response.getBody();

						Map<String, Object> resultMap = responseCommand.getData();
						@SuppressWarnings("unchecked")
						Map<String, Integer> pageCounts = (Map<String, Integer>) resultMap.get("pageCounts"); // 文件与页数的Map
						String uuid = (String) resultMap.get("uuid");
						// Written on the callback thread, not through invokeLater.
						SortingWindow.this.batchUUID = uuid;

						// 设置页数
						List<DocAnalize> docs = dirAnalize.getDocs();
						// Documents whose relPath has no entry in pageCounts are left untouched by
						// this loop.
						for (DocAnalize doc : docs) {
							String relPath = doc.getRelPath();
							Integer count = pageCounts.get(relPath);
							if (count != null) {
								// 赋值页数
								doc.setPageCount(count);
							}
						}

						// Hands the completion back to the AWT thread, where it refreshes the
						// labels and shows the edit icon again.
						if (callback != null) {
							SwingUtilities.invokeLater(callback);
						}

					}

					@Override
					public void onError(Throwable reason) {
						reason.printStackTrace();
						onAnalizeFailed(callback);
					}
				});
			}

			@Override
			public void onError(Throwable reason) {
				reason.printStackTrace();
				onAnalizeFailed(callback);
			}
		});
	}

	/**
	 * Clears the analysis and shows the failure text before running the callback. That callback
	 * calls syncFileDisplay, which with a null dirAnalize only updates the path label, so the
	 * failure text stays and the print button stays disabled.
	 */
	private void onAnalizeFailed(Runnable callback) {
		SwingUtilities.invokeLater(() -> {
			dirAnalize = null;
			viewLabel.setVisible(false);
			dirSummaryLabel.setText("目录分析失败，请重新选择目录");
			if (callback != null) {
				callback.run();
			}
		});
	}

	// 终端查找所有打印的方法
	private List<String> listPrinters() {
		CacQueryLocalPrinterCommand command = new CacQueryLocalPrinterCommand();

		WdrMessage<Command> request = WdrMessage.newRequest();
		request.setBody(command);

		WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);

		// 通过异步调用转回同步调用
		// 等待锁
		List<String> list = new ArrayList<>();
		AsyncLock lock = AsyncLock.newLock();
		// Both callbacks call unlock, so a reply or an error releases the waiting thread. The
		// printers list is filled only on success when the reply contains one.
		wdrClientService.sendToEndpoint(request, new WdrResponseCallback() {
			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				ResponseCommand responseCommand = response.getBody();
				Map<String, Object> resultMap = responseCommand.getData();

				@SuppressWarnings("unchecked")
				List<String> printers = (List<String>) resultMap.get("printers");

				if (printers != null) {
					list.addAll(printers);
				}
				lock.unlock();
			}

			@Override
			public void onError(Throwable reason) {
				reason.printStackTrace();
				lock.unlock();
			}
		});

		// Waits with a 30000 limit. If no reply arrives, the method returns whatever has been
		// added, which may be an empty list.
		lock.lock(30000);
		return list;
	}

	/***************************
	 * 更新UI，awt线程
	 ***************************/
	// 刷新控件内容
	protected void syncFileDisplay() {
		// With no directory, every field is blanked and printing is disabled.
		if (selectedDir == null) {
			pathLabel.setText("");
			dirSummaryLabel.setText("");
			printButton.setEnabled(false);
			viewLabel.setVisible(false);
		} else {
			pathLabel.setText(selectedDir.getPath()); // 显示根目录
			// While analysis is still running, dirAnalize may be null. In that case the summary
			// label keeps its progress text and the button keeps its state.
			if (dirAnalize != null) {
				String summary = dirAnalize.summary();
				viewLabel.setVisible(true);

				dirSummaryLabel.setText(summary);

				int total = dirAnalize.totalDocs();
				// A directory with zero documents shows its summary but keeps printing disabled.
				printButton.setEnabled(total > 0); // 文档为0时，按钮没有意义
			}
		}
	}

	/**
	 * Clears the selection and the analysis so the window opens as fresh. batchUUID is not touched
	 * here.
	 */
	public void reset() {
		selectedDir = null;
		dirAnalize = null;
		syncFileDisplay();
	}
}
