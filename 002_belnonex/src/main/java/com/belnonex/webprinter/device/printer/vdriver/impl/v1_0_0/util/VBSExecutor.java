/*
 * Runs printer management VBScript files bundled as classpath resources through CScript.exe and
 * returns what they print to standard output. The single instance is built lazily; its constructor
 * copies four scripts from resources under "vbs/" into a ".helper" folder inside the webprinter
 * directory and renames each with hashFile. execute works out the same file name from the script
 * name, so it can only run scripts that were copied there. Output lines are read in the platform
 * file-name encoding, and a nonzero exit code turns into a RuntimeException.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.util;

import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VBSExecutor {

	private Log logger = LogFactory.getLog(this.getClass());

	private static VBSExecutor instance=null;
	/**
	 * Synchronized lazy creation means the first caller does the extraction and every later caller
	 * gets the same instance.
	 */
	public static synchronized VBSExecutor getInstance() {
		if(instance==null) instance =  new VBSExecutor();
		return instance;
	}

	private String hashFile(String cpath){
		String suffix = ".hpr";
		// For example, a hashCode of -12345 gives "_12345.hpr"; the same script name always maps
		// to the same file.
		String filename = (cpath.hashCode()+"").replaceAll("-", "_");
		filename+=suffix;
		return filename;
	}

	private File extractCscriptExe(File dir,String cpath){
		String fullname = hashFile(cpath);

		File file = new File(dir, fullname);

		InputStream inputStream = null;
		BufferedOutputStream outputStream = null;

		try {
			// The resource path is relative to this class's package.
			inputStream = getClass().getResourceAsStream("vbs/" + cpath);

			// An existing file of the same name is overwritten each time an instance is built.
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			FileUtils.copy(inputStream, outputStream);
		}catch (IOException e){
			logger.error("",e);
		}finally{
			try {
				if(inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
				logger.error("",e);
			}
			try {
				if( outputStream != null){
					outputStream.close();
				}
			} catch (IOException e) {
				logger.error("",e);
			}
		}
		return  file;
	}

	private File helperdir;

	private VBSExecutor(){

		File workdir= DirectoryUtils.getInstance().getWebprinterDir();
		helperdir=new File(workdir,".helper");
		// mkdir creates just the last folder level, so the webprinter directory must already
		// exist.
		if(!helperdir.exists()){
			helperdir.mkdir();
		}

		extractCscriptExe(helperdir,"prnjobs.vbs");
		extractCscriptExe(helperdir,"prnmngr.vbs");
		extractCscriptExe(helperdir,"prnqctl.vbs");
		extractCscriptExe(helperdir,"prnport.vbs");
	}

	/**
	 * 执行脚本
	 * @param vbs 脚本名称
	 * @param args 脚本执行参数
	 * @return 脚本返回结果
	 */
	public String[] execute(String vbs, String[] args){
		String fullname = hashFile(vbs);
		File file = new File(helperdir, fullname);
		String path= file.getAbsolutePath();

		List<String> command = new ArrayList<String>();
		command.add("CScript.exe");
		// "//E:vbs" makes CScript use the VBScript engine even though the file ends in ".hpr".
		command.add("//E:vbs");
		command.add(path);
		// Each argument is split on whitespace, so "-d -p Office" becomes three tokens; a null
		// element becomes the token "null".
		if(args != null) {
			for(String arg : args) {
				// 参数按空白拆分，脚本路径保持为一个整体
				StringTokenizer tokenizer = new StringTokenizer(String.valueOf(arg));
				while(tokenizer.hasMoreTokens()) command.add(tokenizer.nextToken());
			}

		}

		List<String> lines = new ArrayList<String>();

		BufferedReader reader = null;
		try{
			String[] cmd = command.toArray(new String[command.size()]);
			Process process = Runtime.getRuntime().exec(cmd);

			// 按系统本地编码读取脚本输出，缺省为UTF-8
			String encoding=System.getProperty("sun.jnu.encoding");
			if(encoding==null){
				encoding="UTF-8";
			}
			reader = new BufferedReader(new InputStreamReader(process.getInputStream(), encoding));
			String line = null;
			while((line = reader.readLine()) !=null) lines.add(line);
			process.waitFor();
			int exitValue = process.exitValue();
			if(exitValue != 0){
				// This RuntimeException is not caught by the handler below, so it reaches the
				// caller directly; the reader is still closed in finally and the collected lines
				// are lost.
				throw new RuntimeException("Wrong exit value "+exitValue);
			}
			reader.close();
		}catch (IOException | InterruptedException e){
			// I/O or interrupt failures are logged and passed to the caller; an interrupt is
			// re-asserted on the current thread.
			logger.warn(e);
			if(e instanceof InterruptedException){
				Thread.currentThread().interrupt();
			}
			throw new RuntimeException(e);
		}finally{
			try {
				if(reader != null){
					reader.close();
				}
			} catch (IOException e) {
				logger.error("",e);
			}
		}
		// The array includes any CScript banner lines, which VBSResultInterpreter skips.
		return lines.toArray(new String[lines.size()]);
	}

}
