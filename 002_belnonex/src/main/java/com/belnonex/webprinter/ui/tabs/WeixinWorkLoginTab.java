/*
 * Builds a Swing login tab that binds this client by QR code for the platform codes listed at the
 * end. _getFormBody lays out five centered rows, stores the QR label and a hidden "scanned" row in
 * fields, and draws the first code. refreshQrcode puts a route, the device serial, a fresh request
 * id and an optional configured app id into a map. It encodes that map into a URL and renders it
 * as the label's icon. Clicking the code repeats the refresh, so _getFormBody must run before any
 * refresh can reach qrcodeLabel.
 */
package com.belnonex.webprinter.ui.tabs;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;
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

import org.apache.commons.lang.StringUtils;

public class WeixinWorkLoginTab extends AbstractLoginTab{

	
	/**
	 * Row with the scanned marker; it is null until _getFormBody finishes and is hidden again on
	 * every refresh.
	 */
	private JPanel scannedRow;
	private JLabel qrcodeLabel;
	
	/**
	 * Request id of the latest code, regenerated per refresh and sent under "r".
	 */
	private String reqId;
	
	@Override
	public String getTitle() {
		
		return "企业微信";
	}

	@Override
	public Icon getIcon() {
		return IconUtil.getInstance().getWxworkIcon();
	}

	@Override
	public JComponent _getFormBody() {
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		MigLayout l = new MigLayout("", "", "");
		panel.setLayout(l);
		panel.setBounds(0,0, 280,400);
		
		int width = getWidth();
		
		JPanel row = new JPanel();
		row.setBackground(Color.WHITE);
		row.setPreferredSize(new Dimension(width,16));
		JLabel label = new JLabel("扫码绑定客户端", JLabel.CENTER);
		label.setFont(new Font("", Font.BOLD, 16));
		label.setPreferredSize(new Dimension(width,16));
		row.add(label);
		// Rows are added with wrap, so each one sits on its own line, centered.
		panel.add(row, "wrap,gaptop 20,align center");
		
		JPanel row1 = new JPanel();
		row1.setPreferredSize(new Dimension(width,16));
		row1.setBackground(Color.WHITE);
		
		JLabel plabel = new JLabel("绑定后，您可以在移动端管理云打印机", JLabel.CENTER);
		plabel.setFont(new Font("", Font.PLAIN, 12));
		plabel.setPreferredSize(new Dimension(width,14));
		row1.add(plabel);
		panel.add(row1, "wrap,gaptop 0,align center");
		
		
		JPanel row2 = new JPanel();
		row2.setPreferredSize(new Dimension(width,22));
		row2.setBackground(Color.WHITE);
		
		JLabel qrcodeLabel = new JLabel("", JLabel.CENTER);
		
		// Assigned before refreshQrcode runs, since that method writes the icon through this
		// field.
		this.qrcodeLabel = qrcodeLabel;
		
		// The first draw happens while scannedRow is still null, so the hide step inside is
		// skipped.
		refreshQrcode();
		
		// Clicking the code produces a new request id and a new image.
		qrcodeLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				WeixinWorkLoginTab.this.refreshQrcode();
			}
		});
		row2.add(qrcodeLabel);
		panel.add(row2,"wrap,gaptop 0,align center");
		JPanel row3 = new JPanel();
		row3.setPreferredSize(new Dimension(width,16));
		row3.setBackground(Color.WHITE);
		String text = "请使用企微微信APP扫描二维码";
		JLabel label2 = new JLabel(text, JLabel.CENTER);
		label2.setFont(new Font("", Font.PLAIN, 12));
		label2.setPreferredSize(new Dimension(width,14));
		row3.add(label2);
		panel.add(row3, "wrap,gaptop 0,align center");
		
		JPanel row4 = new JPanel();
		row4.setPreferredSize(new Dimension(width,16));
		row4.setBackground(Color.WHITE);
		JLabel label3 = new JLabel("已扫描", JLabel.CENTER);
		// ok.png is resolved next to this class; an IOException is printed and the row shows text
		// only.
		try(InputStream is2 = new BufferedInputStream(getClass().getResourceAsStream("ok.png"))){
			BufferedImage image = ImageIO.read(is2);
			ImageIcon icon = new ImageIcon(image);
			label3.setIcon(icon);
			
		}catch (IOException e1) {
			e1.printStackTrace();
		}
		
		label3.setFont(new Font("", Font.PLAIN, 12));
		label3.setPreferredSize(new Dimension(width,14));
		row4.add(label3);
		panel.add(row4, "wrap,gaptop 0,align center");
		
		row4.setVisible(false);
		scannedRow = row4;
		
		
		return panel;
	}

	private int getWidth() {
		return 400;
	}
	
	/**
	 * Synchronized so that concurrent calls cannot interleave the reqId update with the icon
	 * update.
	 */
	private synchronized void refreshQrcode() {
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("_route", "packageA/pages/remoteman/bind");
		
		// Base-36 form of a snowflake id, e.g. 35 gives "z" and 36 gives "10".
		reqId = Long.toString(SnowflakeIdWorker.getInstance(0L, 0L).nextId(),36);
		String sn = WebprinterIdentity.get().getSn();
		
		map.put("cid",sn);
		map.put("ctp", "pc");
		map.put("r",reqId );
		map.put("packageId","1");
		
		// Read from the global environment on every refresh, so a changed setting shows up in the
		// next code.
		String fsApp = GlobalEnvironment.getInstance().get("webprinter.client.custom.feishu.appid");
		// StringUtils.isEmpty treats null and "" alike; without a value the map keeps five
		// entries, and with one it has six.
		if(!StringUtils.isEmpty(fsApp)) {
			map.put("fsApp", fsApp);
		}
		
		if(scannedRow != null) {
			scannedRow.setVisible(false);
		}
		
		
		
		try {
			// Every map entry is encoded into a single string passed as the _gw query parameter.
			String s = RandomCipher.enc(map);
			
			String baseurl = EnvUtils.getHttpsBaseUrl();
			String url = baseurl + "/_app/?packageId=bind&_gw=" + s;
			
			System.out.println(url);
			
			// Renders a 235x235 image; a failure while encoding or rendering is printed and the
			// label keeps its old icon, which is none at first.
			BufferedImage image = ZXingUtils.generate(url, null, 235,235);
			
			ImageIcon icon = new ImageIcon(image);
			qrcodeLabel.setIcon(icon);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	public List<String> getSupportedPlatformCodes() {
	    // Fixed-size two-element list of the platform codes this tab handles.
	    return Arrays.asList("WEIXINWORK","THIRDWEIXINWORK");
	}
	
}
