/*
 * Temporary files kept in a .tmpfile directory, each named "." + uuid + suffix, with SECURE_SUFFIX
 * added when the contents are AES-encrypted through the DigitalEnvelop ciphers. The factories
 * build handles for a new random uuid, a known uuid or a parsed path. The file itself appears only
 * when an output stream is opened or content is copied into it. createOutputStream and
 * createInputStream wrap the file in cipher streams for secure files, so callers read and write
 * plain bytes. asSecure and asPlain lazily create the twin in the other form, link the pair
 * through theother, and fill it with a decrypt-then-encrypt copy.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.run.DirectoryUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TmpFile{
	/**
	 * Appended after the caller's suffix; extractSuffixByName, getTmpFileByPath and
	 * duplicate(File) strip it again to recover the plain suffix and the secure flag.
	 */
	public static final String SECURE_SUFFIX = ".$secure$";
	
	
	private static Log logger = LogFactory.getLog(TmpFile.class);
	
	private String uuid;
	private File file;
	private boolean secure;
	
	
	
	/**
	 * Kept without SECURE_SUFFIX, so a twin created from it gets the same extension.
	 */
	private String suffix;
	/**
	 * Links the plain and secure forms of the same content; asSecure and asPlain set it in both
	 * directions.
	 */
	private TmpFile theother;
	
	
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public boolean isSecure() {
		return secure;
	}

	/**
	 * Private because the flag is fixed by the factories, and the file name already encodes it.
	 */
	private void setSecure(boolean secure) {
		this.secure = secure;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	


	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
	/**
	 * Opening the FileOutputStream creates or truncates the file. For a secure file the caller
	 * must close the returned stream, or CipherOutputStream never writes its final block.
	 */
	public OutputStream createOutputStream()throws IOException{
		Cipher cipher = DigitalEnvelop.getInstance().aesenc_cipher();
		
		OutputStream fos = new FileOutputStream(file);
		OutputStream os = null;
		if(secure){
			os = new CipherOutputStream(fos, cipher);
		}else{
			os = fos;
		}
		return os;
	}
	
	public InputStream createInputStream()throws IOException{
		Cipher cipher = DigitalEnvelop.getInstance().aesdec_cipher();
		InputStream fis = new FileInputStream(file);
		InputStream is = null;
		if(secure){
			is = new CipherInputStream(fis, cipher);
		}else{
			is = fis;
		}
		return is;
	}
	
	/**
	 * Builds a handle without touching the disk, using the same naming as createTmpFile; uuid
	 * "abc", suffix ".pdf" and secure true give ".abc.pdf.$secure$" inside getTmpDir().
	 */
	public static TmpFile getTmpFile(String uuid,boolean secure,String suffix){
		
		File pdftmp = getTmpDir();
		
		String fileSuffix = suffix;
		if(secure){
			fileSuffix += SECURE_SUFFIX;
		}
		
		File file = new File(pdftmp,"."+ uuid + fileSuffix);
		
		TmpFile ret = new TmpFile();
		ret.setSecure(secure);
		ret.setUuid(uuid);
		ret.setFile(file);
		ret.setSuffix(suffix);
		
		return ret;
	}
	
	/**
	 * The result of mkdir is not checked, so an existing "tpd_"+uuid directory is returned as it
	 * is.
	 */
	public static File createTmpDir(String uuid){
		File pdftmp = getTmpDir();
		File dir = new File(pdftmp,"tpd_" + uuid);
		dir.mkdir();
		return dir;
	}
	
	public static TmpFile createTmpFile(boolean secure,String suffix){
		
		
		File pdftmp = getTmpDir();
		String uuid = UUID.randomUUID().toString();
		String fileSuffix = suffix;
		if(secure){
			fileSuffix += SECURE_SUFFIX;
		}
		
		File file = new File(pdftmp,"."+ uuid + fileSuffix);
		
		TmpFile ret = new TmpFile();
		ret.setSecure(secure);
		ret.setUuid(uuid);
		ret.setFile(file);
		ret.setSuffix(suffix);
		return ret;
	}
	
	public TmpFile asSecure(){
		if(secure){
			return this;
		}
		
		// On the first conversion this creates an encrypted twin under a new uuid, copies into it
		// and links the pair. If that copy fails, _copyContent deletes the target, so the
		// existence check below copies once more.
		if(theother == null){
			TmpFile as = createTmpFile(true,suffix);
			_copyContent(as);
			
			theother = as;
			as.theother = this;
		}
		if(!theother.file.exists()){
			// 如果密文文件不存在则复制明文文件内容
			_copyContent(theother);
		}
		
		return theother;
	}
	
	/**
	 * Static, so setRoot changes the directory for every TmpFile, including lookups by getTmpFile
	 * and getTmpFileByPath of files made before the change.
	 */
	private static String rootPath = null;
	
	public static void setRoot(String rootPath){
		TmpFile.rootPath = rootPath;
	}
	
	/**
	 * Uses rootPath/.transient once setRoot has been called, otherwise the DirectoryUtils
	 * transient directory, and creates the .tmpfile subdirectory on demand.
	 */
	public static File getTmpDir(){
		File tmpdir = DirectoryUtils.getInstance().getTransientDir();
		if(rootPath != null){
			File rootDir = new File(rootPath);
			tmpdir = new File(rootDir,".transient");
			tmpdir.mkdir();
		}
		
		File pdftmp = new File(tmpdir,".tmpfile");
		
		if(!pdftmp.exists()){
			pdftmp.mkdirs();
		}
		
		return pdftmp;
	}
	
	/**
	 * Reads through this file's decryption and writes through the target's encryption, so one copy
	 * converts between the plain and secure forms. Closing os is what lets a CipherOutputStream
	 * write its final block. IOException is logged and the partial target file is removed.
	 */
	private void _copyContent(TmpFile as){
		InputStream is = null;
		OutputStream os = null;
		try{
			is = new BufferedInputStream(createInputStream());
			os = new BufferedOutputStream(as.createOutputStream());
			com.belnonex.webprinter.utils.FileUtils.copy(is, os);
		}catch(IOException e){
			logger.error("", e);
			// os is closed before the delete so the partial file is released first; closeQuietly
			// in finally then swallows any error from closing it again.
			IOUtils.closeQuietly(os);
			as.file.delete();
		}finally{
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
		
	}
	public TmpFile asPlain(){
		if(!secure){
			return this;
		}
		
		// Unlike asSecure, creating the twin copies nothing yet. The copy below runs only while
		// the plain file is missing and this encrypted file exists, so with no source the returned
		// handle has no file.
		if(theother == null){
			TmpFile as = createTmpFile(false,suffix);
			theother = as;
			as.theother = this;
		}
		
		// 如果密文文件存在则复制密文文件内容
		if(!theother.file.exists() && file != null && file.exists())
			_copyContent(theother);
		
		return theother;
		
	}
	
	/**
	 * For a secure file this deletes the linked plain twin, if one was made; for a plain file it
	 * deletes itself. deleteSecure mirrors this.
	 */
	public void deletePlain(){
		TmpFile plain = secure?theother:this;
		if(plain != null){
			plain.delete();
		}
	}
	
	public void deleteSecure(){
		TmpFile secure = this.secure?this:theother;
		if(secure != null){
			secure.delete();
		}
	}
	
	/**
	 * If the delete fails, for example while a stream still holds the file, removal waits until
	 * JVM exit. Clearing the twin's back link makes that twin create a fresh counterpart on its
	 * next conversion.
	 */
	public void delete(){
		boolean deleted = file.delete();
		if(!deleted)
			file.deleteOnExit();
		if(theother != null){
			theother.theother = null;
		}
	}
	
	/**
	 * "/d/.abc.pdf.$secure$" gives ".pdf", "/d/.abc.pdf" gives ".pdf", and a path with no dot
	 * gives null; the result keeps its leading dot.
	 */
	public static String extractSuffixByName(String path){
		
		int index = path.lastIndexOf(".");
		if(index == -1)
			return null;
		
		String suffix = path.substring(index);
		
		if(SECURE_SUFFIX.equals(suffix)){
			path = path.substring(0,index);
			index = path.lastIndexOf(".");
			if(index == -1)
				return null;
			
			return path.substring(index);
		}else{
			return suffix;
		}
		
	}
	
	public static TmpFile getTmpFileByPath(String path){
		File pdftmp = getTmpDir();
		
		boolean secure = path.endsWith(SECURE_SUFFIX);
		
		
		// Skips the directory path, the separator and the name's leading dot. With tmp dir
		// "/t/.tmpfile" (11 chars), "/t/.tmpfile/.abc.pdf.$secure$" gives prefixLen 13, relPath
		// "abc.pdf.$secure$", uuid "abc", suffix ".pdf" and secure true.
		int prefixLen = pdftmp.getPath().length()+1 + 1;
		
		if(path.length() <= prefixLen)
			return null;
		
		String relPath = path.substring(prefixLen);
		
		int index = relPath.indexOf(".");
		if(index == -1)
			return null;
		
		String uuid = relPath.substring(0, index);
		String suffix = relPath.substring(index);
		
		if(suffix.endsWith(SECURE_SUFFIX)){
			suffix = suffix.substring(0, suffix.length() - SECURE_SUFFIX.length());
		}
		
		TmpFile tmpfile = getTmpFile(uuid, secure, suffix);
		return tmpfile;
	}

	/**
	 * Adds no cleanup, so a discarded TmpFile leaves its file on disk until delete is called.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * No cipher stream is used here; the new handle takes the source's secure flag and suffix
	 * under a fresh uuid.
	 */
	public static TmpFile duplicate(TmpFile source) throws IOException {
		TmpFile targetTmpFile = TmpFile.createTmpFile(source.isSecure(), source.getSuffix());
		FileUtils.copy(source.getFile(), targetTmpFile.getFile());
		return targetTmpFile;
	}
	
	/**
	 * "x.pdf.$secure$" gives secure true and ".pdf", "x.pdf" gives false and ".pdf", and "report"
	 * gives false and "".
	 */
	public static TmpFile duplicate(File source) throws IOException {
		String fileName = source.getName();
		int n = fileName.lastIndexOf(".");
		boolean secure = false;
		String suffix = "";
		if (n > 0) {
			suffix = fileName.substring(n);
			if (StringUtils.equals(suffix, TmpFile.SECURE_SUFFIX)) {
				fileName = fileName.substring(0, n);
				secure = true;
			}
			
			n = fileName.lastIndexOf(".");
			if (n > 0) {
				suffix = fileName.substring(n);
			}
		}
		
		TmpFile targetTmpFile = TmpFile.createTmpFile(secure, suffix);
		FileUtils.copy(source, targetTmpFile.getFile());
		return targetTmpFile;
	}
}
