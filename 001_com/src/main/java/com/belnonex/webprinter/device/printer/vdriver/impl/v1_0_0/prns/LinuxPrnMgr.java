package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns;

import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgr;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.Exec;
import com.belnonex.webprinter.utils.RequestMeta;
import com.belnonex.webprinter.utils.RequestParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LinuxPrnMgr extends AbstractPrnMgr implements PrnMgr {
    /**
     * Suffix that marks a managed printer name. isZimCloudPrinter matches it either bare or inside
     * ASCII parentheses, and detachLocalName matches it only inside parentheses.
     */
    public static final String CN_NAME = "智睦云打印";
    
    @Override
    public String getVirtualPrinterName(String localName) {
        try {
            // Decoding first turns %XX escapes and + into characters before the mapping; a
            // malformed % sequence makes URLDecoder throw IllegalArgumentException, which is not
            // caught here. Example: "Desk (A)" becomes "Desk_（A）". replaceAll takes regexes, hence
            // the escaped brackets.
            localName = URLDecoder.decode(localName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return localName.replaceAll(" ", "_").replaceAll("\\(", "（").replaceAll("\\)", "）");
    }

    @Override
    boolean isZimCloudPrinter(String printerName) {
        String[] prefixes = new String[] {
            CN_NAME
        };
        
        for (String name : prefixes) {
            // A name ending in "(" + CN_NAME + ")" passes the first test and one ending in CN_NAME
            // itself passes the second; the parenthesized form ends in a bracket, so the bare test
            // alone would miss it.
            String key = "(" + name + ")";
            
            if (printerName.endsWith(key) || printerName.endsWith(name)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public void uninstallPrinter(String localName) {
        // The name is mapped to the queue name first, so callers pass the local name; clear
        // instead passes lpstat queue names straight to _uninstallPrinter.
        String installPrinterName = getVirtualPrinterName(localName);
        _uninstallPrinter(installPrinterName);
    }

    protected void _uninstallPrinter(String printerName) {
        // If lpadmin is at none of the three listed paths, the bare command name is left for the
        // system to find on PATH.
        File lpadmin = searchLpadmin();
        String exec = "lpadmin";
        if (lpadmin != null) {
            exec = lpadmin.getPath();
        }
        // Output is only logged; nothing tells the caller whether the removal succeeded.
        _execWithReturn(new String[] { exec, "-x", printerName });
    }

    protected File searchLpadmin() {
        String [] paths = {"/usr/sbin/lpadmin","/usr/bin/lpadmin","/bin/lpadmin"};
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
    
    private File searchLpstat() {
        String [] paths = {"/usr/sbin/lpstat","/usr/bin/lpstat","/bin/lpstat"};
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        // Names from lpstat are already queue names and match the keys of infos, so they go to
        // _uninstallPrinter without remapping.
        List<String> list = listPrinters();
        Map<String, Map<String, Object>> infos = listPrinterInfos();
        for (String name : list) {
            if (!isZimCloudPrinter(name) && !_matchZimPrinterPort(name, infos)) {
                continue;
            }
            _uninstallPrinter(name);
        }
    }

    @Override
    public void installPrinter(String printerName, String queueName, PrinterCapability cap) {
        String printerQueueName = queueName;
        String printerNameV = getVirtualPrinterName(printerName);
        
        File lpadmin = searchLpadmin();
        String exec = "lpadmin";
        if (lpadmin != null) {
            exec = lpadmin.getPath();
        }
        
        File installDir = DirectoryUtils.getInstance().getInstallDir();
        File confDir = new File(installDir, "conf");
        String[] command = new String[] {
            exec, "-p", printerNameV, "-E",
            "-v", "lpd://localhost:39915/" + printerQueueName,
            "-P", confDir.getPath() + "/VPrinter.ppd",
            "-o", "port-monitor=none",
            "-o", "job-quota-period=86400000",
            "-o", "cupsIPPSupplies=false",
            "-o", "cupsSNMPSupplies=false"
        };
        _execWithReturn(command);
    }

    @Override
    public List<String> listPrinters() {
        return listPrintersWithLpstat();
    }
    
    protected List<String> listPrintersWithLpstat() {
        File lpstat = searchLpstat();
        
        // Without lpstat, the Java print listing is used, and it keeps only names that
        // isZimCloudPrinter accepts; the lpstat branch returns every queue.
        if (lpstat == null) {
            return listPrintersWithJavaPrinting();
        }

        String path = lpstat.getPath();
        String command = String.format("%s -v", path);
        List<String> printers = new ArrayList<String>();
        String result = _execWithReturn(command);
        // Null output from a failed exec and empty output both give an empty list.
        if (result == null || "".equals(result)) {
            return printers;
        }

        String[] lines = result.split("\n");
        for (String line : lines) {
            // Parses lpstat -v lines: the name is the text between "用于" and "的设备", or in
            // English-locale output between "device for " and ": ". Other lines are skipped.
            String key1 = "用于";
            String key2 = "的设备";
            if (line.startsWith("device for ")) {
                key1 = "device for ";
                key2 = ": ";
            }
            int i1 = line.indexOf(key1);
            if (i1 != -1) {
                String name = line.substring(i1 + key1.length()).trim();
                int i2 = name.indexOf(key2);
                if (i2 != -1) {
                    name = name.substring(0, i2).trim();
                }
                
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                printers.add(name);
            }
        }
        return printers;
    }

    @Override
    public String detachLocalName(String printerFullName) {
        String[] prefixes = new String[] {
            CN_NAME
        };
        
        for (String name : prefixes) {
            String key = "(" + name + ")";
            
            // Only the parenthesized suffix is stripped: "Desk(" + CN_NAME + ")" yields "Desk",
            // while a bare CN_NAME suffix or any other name yields null.
            if (printerFullName.endsWith(key )) {
                int index = printerFullName.lastIndexOf(key);
                return printerFullName.substring(0, index);
            }
        }
        
        return null;
    }

    @Override
    public void reinstallDriver() {}

    @Override
    public boolean isDriverInstalled() {
        // Reported as installed without any check; reinstallDriver above does nothing.
        return true;
    }

    @Override
    public List<String> listInstalledDrivers() {
        return new ArrayList<String>();
    }

    @Override
    public List<String> listZimPrinters() {
        // Unlike listPrinters, the result holds names mapped by getVirtualPrinterName and keeps
        // only queues with the suffix or the lpd port.
        List<String> printers = listPrinters();
        List<String> ret = new ArrayList<String>();
        
        Map<String, Map<String, Object>> infos = listPrinterInfos();
        
        for (String p : printers) {
            if (!isZimCloudPrinter(p) && !_matchZimPrinterPort(p, infos)) {
                continue;
            }
            
            p = getVirtualPrinterName(p);
            ret.add(p);
        }
        
        return ret;
    }

    private boolean _matchZimPrinterPort(String name, Map<String, Map<String, Object>> infos) {
        Map<String, Object> info = infos.get(name);
        if (info == null) {
            return false;
        }
        
        String url = (String) info.get("port");
        
        try {
            // The port text from listPrinterInfos can begin with a space. Any parse exception is
            // printed and counts as no match. A match needs both port 39915 and a protocol
            // containing lpd.
            RequestMeta meta = RequestParser.parse(url, "");
            if (meta.getPort() == 39915 && meta.getProtocol().indexOf("lpd") != -1) {
                return true;
            }
        } catch (Exception e) { // parse error
            e.printStackTrace();
        }
        
        return false;
    }
    
    @Override
    public void cancelJob(String deviceName, String jobName) { }

    @Override
    public boolean installLitePrinter(String printerName, String queueName, String host, PrinterCapability cap, boolean enablePhantom) {
        String printerQueueName = queueName;
        String printerNameV = getVirtualPrinterName(printerName);
        
        File lpadmin = searchLpadmin();
        String exec = "lpadmin";
        if (lpadmin != null) {
            exec = lpadmin.getPath();
        }
        
        File installDir = DirectoryUtils.getInstance().getInstallDir();
        File confDir = new File(installDir, "conf");
        // Same command as installPrinter, except the URI host comes from the caller and
        // port-monitor=none is not set; the method returns true whatever lpadmin does.
        String[] command = new String[] {
            exec, "-p", printerNameV, "-E",
            "-v", "lpd://" + host + ":39915/" + printerQueueName,
            "-P", confDir.getPath() + "/VPrinter.ppd",
            "-o", "job-quota-period=86400000",
            "-o", "cupsIPPSupplies=false",
            "-o", "cupsSNMPSupplies=false"
        };
        _execWithReturn(command);
        return true;
    }

    @Override
    public void updateLitePrinter(String printerName, String queueName, String host, PrinterCapability cap, boolean enablePhantom) {
        // The mapped name is the lookup key into listPrinterInfos and is also what goes to
        // _uninstallPrinter and installLitePrinter, which maps it once more.
        printerName = getVirtualPrinterName(printerName);
        
        Map<String, Map<String, Object>> infos = listPrinterInfos();
        Map<String, Object> info = infos.get(printerName);
        boolean match = true;
        idle:
        while (true) {
            if (info == null) {
                match = false;
                break idle;
            }
            
            String url = (String) info.get("port");
            RequestMeta meta = RequestParser.parse(url, "");
            if (!StringUtils.equals(host, meta.getDomain()) || !StringUtils.equals(queueName, meta.getPath())) {
                match = false;
            }
            break;
        }
        
        if (!match) {
            _uninstallPrinter(printerName);
            installLitePrinter(printerName, queueName, host, cap, enablePhantom);
        }
    }

    @Override
    public Map<String, Map<String, Object>> listPrinterInfos() {
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        File lpstat = searchLpstat();
        if (lpstat == null) {
            return map;
        }
        String path = lpstat.getPath();
        String command = String.format("%s -v", path);
        String result = _execWithReturn(command);
        // Null output gives an empty map, and output without matching lines gives one too.
        if (result == null) {
            return map;
        }
        String[] lines = result.split("\n");

        for (String line : lines) {
            String enKey = "device for ";
            String key1 = "用于";
            String key2 = "的设备";
            int e1 = line.indexOf(enKey);
            
            if (e1 != -1) {
                String s = line.substring(enKey.length());
                int index = s.indexOf(": ");
                String name = s.substring(0, index);
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String port = s.substring(index + 1);
                
                Map<String, Object> info = new HashMap<String, Object>();
                // A repeated name overwrites the earlier entry, since the map is keyed by the
                // decoded name.
                map.put(name, info);
                info.put("name", name);
                info.put("port", port);
                
                continue;
            }
            
            int i1 = line.indexOf(key1);
            if (i1 != -1) {
                String name = line.substring(i1 + key1.length()).trim();
                int i2 = name.indexOf(key2);
                if (i2 != -1) {
                    name = name.substring(0, i2).trim();
                }
                
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
                // The port is the text after the 的设备 marker, skipping one separator character and
                // then trimmed.
                String port = line.substring(line.indexOf(key2) + key2.length() + 1).trim();
                
                Map<String, Object> info = new HashMap<String, Object>();
                map.put(name, info);
                info.put("name", name);
                info.put("port", port);
            }
        }
        return map;
    }
}
