/*
 * Provides a Swing window that prefixes the names of the Word documents in a chosen folder. The
 * user picks a folder with the edit icon, and the window shows how many .doc/.docx files it holds.
 * The batch button then renames each one to "tag date originalName". The shared selectedDir field
 * drives every step: the chooser sets it, syncFileDisplay reads it to refresh labels and the
 * button, doRename lists files from it, and reset clears it after each run.
 */
package cac;

import com.belnonex.webprinter.utils.IconUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

public class RenamingWindow extends JFrame {

	private static final long serialVersionUID = 1379814648503068775L;

	private static RenamingWindow instance = null;
	
	/**
	 * Builds the frame on the first call and returns that same frame on every later call, so
	 * reopening keeps one window alive; closing only hides it.
	 */
	public static RenamingWindow getInstance() {
		if (instance == null) {
			instance = new RenamingWindow();
		}
		return instance;
	}
	
	/**
	 * Create the frame.
	 */
	private RenamingWindow() {
		setSize(420, 320);
		setAlwaysOnTop(true);
		setExtendedState(JFrame.NORMAL);
		try {
			setIconImage(IconUtil.getInstance().getTitleIcon().getImage());
		} catch (Exception | Error e) {
			e.printStackTrace();
		}

		// 设置窗口居中
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window horizontally and puts it at 80% of the vertical centring offset, so
		// it sits slightly high. On a 1920x1080 screen: left = (1920-420)/2 = 750, top =
		// (1080-320)/2*0.8 = 304, then both shift by -15 to give (735, 289).
		Double left = ((screen.getWidth() - this.getWidth()) / 2);
		Double top = ((screen.getHeight() - this.getHeight()) / 2) * 0.8;

		this.setAutoRequestFocus(true);

		// 设置不能调整大小
		this.setResizable(false);

		// 设置窗口标题
		this.setTitle("重命名工具(CAC)");

		// 设置窗口退出行为
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);

		// 设置窗口位置
		this.setLocation(left.intValue() - 15, top.intValue() - 15);

		MigLayout layout = new MigLayout("", "", "");
		this.setLayout(layout);

		initUI();
		
		// 5秒后取消窗口置顶
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000 * 5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setAlwaysOnTop(false);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Stays null until a folder is chosen and goes back to null after each rename run, which
	 * disables the rename button.
	 */
	private File selectedDir = null;
	
	private JLabel pathLabel;

	private JLabel dirSummaryLabel;
	
	private JButton printButton;
	
	private JTextField tagText;
	
	private JTextField dateText;
	
	/**
	 * 初始化视图元素
	 */
	private void initUI() {
		// A null content-pane layout replaces the MigLayout set in the constructor, so the three
		// panels are placed by their setBounds rectangles at y = 0, 102 and 240.
		getContentPane().setLayout(null);
		getContentPane().setBackground(Color.WHITE);
		
		// 目录选择栏
		JPanel filePanel = new JPanel();
		filePanel.setLayout(new MigLayout("", "", ""));
		filePanel.setBounds(2, 0, 410, 100);
		filePanel.setBackground(Color.WHITE);
		filePanel.setBorder(BorderFactory.createTitledBorder("第一步，选择文件夹"));

		// 第一行，选择目录
		JPanel pathRow = new JPanel();
		pathRow.setBounds(0, 0, 410, 50);
		pathRow.setBackground(Color.WHITE);
		
		JLabel label = new JLabel();
		label.setText("文件目录:");

		JLabel editLabel = new JLabel();
		editLabel.setIcon(IconUtil.getInstance().getIcon("icons/icon-edit.png"));
		editLabel.setBackground(Color.WHITE);
		editLabel.setSize(20, 20);
		editLabel.setText("");
		editLabel.setForeground(Color.BLUE);
		editLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// 创建一个选择目录的弹框
				final JFileChooser chooser = new JFileChooser();
				// Only folders can be returned; the filter below just controls which entries are
				// listed while browsing.
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setFileHidingEnabled(false);

				FileFilter filter = new javax.swing.filechooser.FileFilter() {

					@Override
					public String getDescription() {
						return "Word文档";
					}

					@Override
					public boolean accept(File f) {
						// 隐藏文件被跳过
						if (f.isHidden()) {
							return false;
						}

						// 只显示目录和后缀为 doc/docx 的文件
						String name = f.getName().toLowerCase();
						if (name.endsWith(".doc") || name.endsWith(".docx") || f.isDirectory()) {
							return true;
						}
						return false;
					}
				};
				chooser.setFileFilter(filter);
				
				int result = chooser.showOpenDialog(RenamingWindow.this);
				chooser.setMultiSelectionEnabled(false);
				// Cancelling or closing the dialog gives null, and the block below then keeps any
				// previously selected folder.
				File dir = result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
				
				SwingUtilities.invokeLater(()->{
					if(dir != null) {
						selectedDir = dir;
					}
					// Refreshes the path, the document count and the button state for the current
					// selectedDir.
					syncFileDisplay();		
					if(dir != null) {
						printButton.setEnabled(false);
						dirSummaryLabel.setText("正在分析目录内容，请耐心等待...");
					}
					syncFileDisplay();		
				});
			}
		});
		
		pathRow.add(label);
		
		JLabel pathLabel = new JLabel();
		pathLabel.setText("");
		this.pathLabel = pathLabel;
		
		pathRow.add(pathLabel);
		pathRow.add(editLabel);
		filePanel.add(pathRow, "wrap,gaptop 2,align left");
		
		// 第二行，目录内容概要
		JPanel summaryRow = new JPanel();
		summaryRow.setBounds(0, 0, 410, 50);
		summaryRow.setBackground(Color.WHITE);
		
		JLabel summaryLabel = new JLabel();
		summaryLabel.setText("请先选择文档所在目录");
		
		summaryRow.add(summaryLabel);
		
		dirSummaryLabel = summaryLabel;
		
		filePanel.add(summaryRow, "wrap,gaptop 2,align left");
		
		add(filePanel);
			
		
		
		// 新文件名格式
		JPanel formatPanel = new JPanel();
		formatPanel.setLayout(new MigLayout("", "", ""));
		formatPanel.setBounds(2, 102, 410, 126);
		formatPanel.setBackground(Color.WHITE);
		formatPanel.setBorder(BorderFactory.createTitledBorder("第二步，设置新文件名格式"));

		// 第一行，设置文件名前缀
		JPanel formatRow = new JPanel();
		formatRow.setBackground(Color.WHITE);
		
		JTextField tagField = new JTextField();
		tagField.setPreferredSize(new Dimension(24,24));
		tagField.setText("附");
		this.tagText = tagField;
		// Selecting all text on focus lets a typed value replace the default tag instead of being
		// appended to it.
		tagField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				tagField.selectAll();
			}
		});
		formatRow.add(tagField);
		
		JLabel spacerLabel = new JLabel();
		spacerLabel.setText("     ");
		formatRow.add(spacerLabel);
		
		JTextField dateField = new JTextField();
		dateField.setPreferredSize(new Dimension(80,24));
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		// Defaults to today as eight digits in yyyyMMdd form; the text is used as typed, with no
		// check that it is a date.
		dateField.setText(df.format(new Date()));
		this.dateText = dateField;
		formatRow.add(dateField);
		dateField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				dateField.selectAll();
			}
		});
		
		JLabel originalNameLabel = new JLabel();
		// A static hint that shows the pattern of the new name: tag, date, then the old file name.
		originalNameLabel.setText("     原文件名.doc");
		formatRow.add(originalNameLabel);
		
		formatPanel.add(formatRow, "wrap,gaptop 2,align left");
		
		add(formatPanel);
		
		// 批量重命名按钮
		JPanel printPanel = new JPanel();
		printPanel.setLayout(new MigLayout("", "", ""));
		printPanel.setBounds(2, 240, 410, 40);
		printPanel.setBackground(Color.WHITE);

		JButton renameButton = new JButton();
		renameButton.setPreferredSize(new Dimension(60,20));
		renameButton.setText("批量重命名");
		renameButton.setEnabled(false);
		printButton = renameButton;
		renameButton.addActionListener(e->{
			doRename();
		});
		printPanel.add(renameButton, "wrap,gaptop 1,align center");

		add(printPanel);
	}
	
	// 批量重命名
	private void doRename() {
		File[] files = selectedDir.listFiles(new java.io.FileFilter() {
			@Override
			public boolean accept(File file) {
				if(file.isDirectory()) {
					return false;
				}
				if (file.isHidden()) {
					return false;
				}
				String name = file.getName().toLowerCase();
				if(name.endsWith(".doc") || name.endsWith(".docx")) {
					return true;
				}
				
				return false;
			}
		});
		// listFiles returns null when the folder was removed or cannot be read; an empty array
		// turns this into a run with zero files.
		if(files == null) {
			files = new File[0];
		}
		
		int successCount = 0;
		List<String> failFiles = new ArrayList<>();
		List<String> ignoreFiles = new ArrayList<>();
		
		// Tag and date are each followed by a space. With tag "附" and date text "X", "report.doc"
		// becomes "附 X report.doc".
		final String prefix = tagText.getText() + " " + dateText.getText() + " ";
		for(File file : files) {
			final String name = file.getName();
			// A file that already starts with the exact prefix is counted as ignored rather than
			// renamed again, so running twice with the same tag and date does not stack prefixes.
			if(name.startsWith(prefix)) {
				ignoreFiles.add(name);
				continue;
			}
			File dir = file.getParentFile();
			final String newName = prefix + name;
			
			File newFile = new File(dir, newName);
			// renameTo reports failure by returning false, not by throwing. Those names are
			// collected for the warning message.
			boolean success = file.renameTo(newFile);
			if(success) {
				successCount++;
			}else {
				failFiles.add(name);
			}
		}
		
		String title = null;
		int type = JOptionPane.INFORMATION_MESSAGE;
		String message = null;
		// Only a run with no failures and no skipped files counts as full success. Otherwise a
		// warning shows the success count, any ignored count, and the first failed name with the
		// failure total.
		if(failFiles.isEmpty() && ignoreFiles.isEmpty()) {
			title = "处理成功";
			message = "成功重命名"+successCount+"个文件";
		}else {
			title = "部分成功";
			type = JOptionPane.WARNING_MESSAGE;
			StringBuffer buf = new StringBuffer();
			buf.append(successCount + "个文件处理成功，");
			if(!ignoreFiles.isEmpty()) {
				buf.append("忽略" + ignoreFiles.size() + "个已处理文件，");
			}
			if(!failFiles.isEmpty()) {
				buf.append(failFiles.get(0) + "等" + failFiles.size() + "个文件处理失败（请检查文件是否被占用）");
			}
			message = buf.toString();
		}
		
		JOptionPane.showMessageDialog(RenamingWindow.this, message, 
				title,
				type);
		
		// Clears the selection after every run, so the user must pick the folder again before
		// renaming more files.
		reset();
	}
	
	/**
	 * Groups the same three outcomes that doRename tracks in local variables. The two lists start
	 * empty and can only be filled through their getters, since they have no setters.
	 */
	class RenameResult {
		private int successCount;
		private List<String> failFiles = new ArrayList<>();
		private List<String> ignoreFiles = new ArrayList<>();
		
		public int getSuccessCount() {
			return successCount;
		}
		public void setSuccessCount(int successCount) {
			this.successCount = successCount;
		}
		public List<String> getFailFiles() {
			return failFiles;
		}
		public List<String> getIgnoreFiles() {
			return ignoreFiles;
		}
	}
	
	/**
	 * 刷新窗口显示
	 */
	public void syncFileDisplay() {
		// With no folder, both labels are blanked and the button is disabled. Otherwise the button
		// is enabled only when the folder holds at least one document.
		if(selectedDir == null) {
			pathLabel.setText("");
			dirSummaryLabel.setText("");
			printButton.setEnabled(false);
		}else {
			pathLabel.setText(selectedDir.getPath());
			if(selectedDir != null) {
				int total = getFileCount();
				dirSummaryLabel.setText("检测到"+total+"个文档");
				printButton.setEnabled(total > 0);
			}
		}
	}
	
	private int getFileCount() {
		// Uses the same filter as doRename (non-hidden, non-directory, .doc or .docx in any letter
		// case), so the count shown matches the files a run will process. A missing folder or a
		// null listing counts as 0.
		if(selectedDir != null && selectedDir.exists()){
			File[] files = selectedDir.listFiles(new java.io.FileFilter() {
				@Override
				public boolean accept(File file) {
					if(file.isDirectory()) {
						return false;
					}
					if (file.isHidden()) {
						return false;
					}
					String name = file.getName().toLowerCase();
					if(name.endsWith(".doc") || name.endsWith(".docx")) {
						return true;
					}
					
					return false;
				}
			});
			if(files == null) {
				return 0;
			}
			return files.length;
		}
		
		return 0;
	}
	
	
	/**
	 * 重置表单
	 */
	public void reset() {
		selectedDir = null;
		syncFileDisplay();
	}
}
