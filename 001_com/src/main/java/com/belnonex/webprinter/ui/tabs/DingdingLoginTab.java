/*
 * Builds a login tab that shows a QR code for binding this client from a mobile app. _getFormBody
 * stacks centred rows of a title, a hint, the QR image, a scan prompt and a hidden "scanned" row.
 * refreshQrcode fills a map with the bind route, this client's serial number, client type "pc", a
 * new request id and a package id. It encrypts the map with RandomCipher, appends it to the HTTPS
 * base URL and renders the URL as a 235×235 QR image. Clicking the QR label runs the refresh
 * again, which gives a new request id and hides the scanned row.
 */
package com.belnonex.webprinter.ui.tabs;

import com.belnonex.webprinter.ui.layout.AbstractLoginTab;
import com.belnonex.webprinter.utils.EnvUtils;
import com.belnonex.webprinter.utils.IconUtil;
import com.belnonex.webprinter.utils.RandomCipher;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.utils.ZXingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DingdingLoginTab extends AbstractLoginTab {

	@Override
	public String getTitle() {
		return "钉钉";
	}

	@Override
	public Icon getIcon() {
		return IconUtil.getInstance().getDingdingIcon();
	}
	
	/**
	 * Hidden when built and again on each refresh.
	 */
	private JPanel scannedRow;
	private JLabel qrcodeLabel;
	/**
	 * New on each refresh: a Snowflake id in base 36, so an id of 1295 (35·36+35) becomes "zz".
	 */
	private String reqId;

	@Override
	public JComponent _getFormBody() {
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		MigLayout l = new MigLayout("", "", "");
		panel.setLayout(l);
		panel.setBounds(0, 0, 280, 400);
		int width = getWidth();
		
		JPanel row = new JPanel();
		row.setBackground(Color.WHITE);
		row.setPreferredSize(new Dimension(width, 16));
		JLabel label = new JLabel("扫码绑定客户端", JLabel.CENTER);
		label.setFont(new Font("", Font.BOLD, 16));
		label.setPreferredSize(new Dimension(width, 16));
		row.add(label);
		panel.add(row, "wrap,gaptop 20,align center");
		
		JPanel row1 = new JPanel();
		row1.setPreferredSize(new Dimension(width, 16));
		row1.setBackground(Color.WHITE);
		JLabel label1 = new JLabel("绑定后，您可以在移动端管理云打印机", JLabel.CENTER);
		label1.setFont(new Font("", Font.PLAIN, 12));
		label1.setPreferredSize(new Dimension(width, 14));
		row1.add(label1);
		panel.add(row1, "wrap,gaptop 0,align center");
		
		JPanel row2 = new JPanel();
		row2.setPreferredSize(new Dimension(width, 22));
		row2.setBackground(Color.WHITE);
		JLabel label2 = new JLabel("", JLabel.CENTER);
		// Must be assigned before refreshQrcode, which sets its icon.
		qrcodeLabel = label2;
		// First call runs while scannedRow is still null; refreshQrcode guards that case.
		refreshQrcode();
		label2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				refreshQrcode();
			}
		});
		row2.add(label2);
		panel.add(row2, "wrap,gaptop 0,align center");
		
		JPanel row3 = new JPanel();
		row3.setPreferredSize(new Dimension(width, 16));
		row3.setBackground(Color.WHITE);
		String text = "请使用手机钉钉APP扫描二维码";
		JLabel label3 = new JLabel(text, JLabel.CENTER);
		label3.setFont(new Font("", Font.PLAIN, 12));
		label3.setPreferredSize(new Dimension(width, 14));
		row3.add(label3);
		panel.add(row3, "wrap,gaptop 0,align center");
		
		JPanel row4 = new JPanel();
		row4.setPreferredSize(new Dimension(width, 16));
		row4.setBackground(Color.WHITE);
		JLabel label4 = new JLabel("已扫描", JLabel.CENTER);
		// Loads ok.png next to this class; on an IOException the trace is printed and the label
		// shows only its text.
		try (InputStream is = new BufferedInputStream(getClass().getResourceAsStream("ok.png"))) {
			BufferedImage bi = ImageIO.read(is);
			ImageIcon icon = new ImageIcon(bi);
			label4.setIcon(icon);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		label4.setFont(new Font("", Font.PLAIN, 12));
		label4.setPreferredSize(new Dimension(width, 14));
		row4.add(label4);
		panel.add(row4, "wrap,gaptop 0,align center");
		
		row4.setVisible(false);
		this.scannedRow = row4;
		
		return panel;
	}

	private int getWidth() {
		return 400;
	}

	/**
	 * Synchronized so that a click and the first build cannot interleave the update of reqId and
	 * the QR icon.
	 */
	private synchronized void refreshQrcode() {
		Map<String, Object> map = new HashMap<>();
		map.put("_route", "packageA/pages/remoteman/bind");
		reqId = Long.toString(SnowflakeIdWorker.getInstance(0L, 0L).nextId(), 36);
		String sn = WebprinterIdentity.get().getSn();
		map.put("cid", sn);
		map.put("ctp", "pc");
		map.put("r", reqId);
		map.put("packageId", "1");
		// Null only during the first call from _getFormBody, because row4 is built after the QR
		// row.
		if(scannedRow != null) {
			scannedRow.setVisible(false);
		}
		try {
			// Any failure in encryption, URL building or QR rendering is printed, and the label
			// keeps its previous icon, or none on the first call.
			String s = RandomCipher.enc(map);
			String baseurl = EnvUtils.getHttpsBaseUrl();
			String url = baseurl + "/_app/?packageId=bind&_gw=" + s;
			System.out.println(url);
			BufferedImage image = ZXingUtils.generate(url, null, 235, 235);
			ImageIcon icon = new ImageIcon(image);
			qrcodeLabel.setIcon(icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<String> getSupportedPlatformCodes() {
		// Platform codes under which this tab applies.
		return Arrays.asList("DINGDING", "DINGDINGSELF");
	}

}
