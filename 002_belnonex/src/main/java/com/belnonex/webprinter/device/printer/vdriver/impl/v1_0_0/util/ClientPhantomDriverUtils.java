/*
 * Builds a driver identity from a capability object and uses it to name, locate and install that
 * driver. getMd5 serializes the object to JSON with Gson, hashes it and adds a "000" prefix;
 * getDriverName and getCloudPath both build on that hash. hasCloudDriver and getCloudUrl each look
 * up the repository chosen for "CLOUD" through BeanContext and then use getCloudPath. Positive
 * existence checks are kept in a static cache for 60 seconds, so a removed file can still be
 * reported present until its entry expires. tryInstall runs a local installer and treats exit code
 * zero as success.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.util;

import com.google.gson.Gson;
import com.belnonex.webprinter.cache.SimpleCache;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.repository.api.v1_0_0.IFileViewURL;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepositoryProviderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 获取phantom驱动信息工具类
 */
public class ClientPhantomDriverUtils {

	/**
	 * 获取驱动名称
	 * @param md5 驱动的md5值
	 * @return 驱动名称
	 */
	public static String getDriverName(String md5){
		return "Webprinter-"+md5;
	}

	/**
	 * 获取驱动的md5
	 * @param capability 用于计算md5的数据
	 * @return 驱动的md5值
	 */
	public static String getMd5(Object capability) {
		// Objects that serialize to the same JSON text get the same hash, so the JSON form alone
		// decides the driver identity.
		Gson gson=new Gson();
		String json=gson.toJson(capability);
		String md5 = DigestUtils.md5Hex(json);
		// md5Hex yields 32 hex characters, so the returned value is 35 characters long and always
		// starts with "000".
		md5="000"+md5;
		return md5;
	}

	/**
	 * 安装打印驱动程序
	 * @param exe 可执行本地安装包
	 *
	 * @return 如果成功为true, 否则为false
	 */
	public static boolean tryInstall(File exe){
		List<String> envList = new ArrayList<String>();
		Map<String,String> env = System.getenv();
		for (Map.Entry<String, String> entry : env.entrySet()) {
			envList.add(entry.getKey() + "=" + entry.getValue());
		}
		// Copies every environment variable of this JVM as NAME=value strings and hands them to
		// the installer process.
		String[] envp = envList.toArray(new String[envList.size()]);

		try {
			String[] command = {exe.getAbsolutePath(), "/verysilent"};
			// The installer gets "/verysilent" as its only argument and runs in its own folder;
			// waitFor blocks until it exits.
			Process process = Runtime.getRuntime().exec(command,envp,exe.getParentFile());
			process.waitFor();
			System.out.println("Executed install driver Webprinter-"+exe);
			if(process.exitValue()==0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			// Any exception, including an interrupt while waiting, is printed and the method
			// returns false.
			e.printStackTrace();
		}
		return false;
	}



	public static boolean hasCloudDriver(String md5) {

		IRepositoryProviderFactory repoProviderFactory = BeanContext.newInstance(IRepositoryProviderFactory.class);
		// With no factory bean available, the answer is false and no repository is contacted.
		if (repoProviderFactory == null) {
			return false;
		}

		String repoId = repoProviderFactory.selectRepository("CLOUD");
		IRepository repo = repoProviderFactory.getRepository(repoId);
		if (repo == null) {
			return false;
		}

		String path = getCloudPath(md5);
		boolean exist = cloudExists(repo, path);

		return exist;
	}

	/**
	 * Only presence of a key matters, so values are empty strings; the TTL is 60*1000 ms, which is
	 * 60 seconds.
	 */
	private static SimpleCache<String, String> existCache=new SimpleCache<String, String>().setCacheTTL(60*1000L);

	private static boolean cloudExists(IRepository repo, String path) {

		String cached=existCache.get(path);

		if(cached!=null){
			return true;
		}

		try{
			// Only a positive answer is cached, so a missing file is looked up in the repository
			// again on every call.
			boolean exists = repo.exists(path);
			if(exists){
				existCache.put(path,"");
			}
			 return exists;
		}catch (Exception e){
			// A failing lookup counts as absent and is not cached.
			e.printStackTrace();
			return false;
		}
	}

	public final static String getCloudUrl(String md5) {
		String path = getCloudPath(md5);

		// The repository chosen for "CLOUD" has to implement IFileViewURL for the cast below to
		// succeed.
		IRepositoryProviderFactory repoProviderFactory = BeanContext.newInstance(IRepositoryProviderFactory.class);
		String repoId = repoProviderFactory.selectRepository("CLOUD");
		IRepository repo = repoProviderFactory.getRepository(repoId);
		IFileViewURL viewUrl = (IFileViewURL)repo;
		String url = viewUrl.getFileViewURL(path);
		return url;
	}

	public final static String getCloudPath(String md5){
		// For example, md5 "000abc" gives the path "phantom/000/drv_000abc.exe".
		String filename = "drv_" + md5 + ".exe";
		String path = "phantom/000/"+filename;
		return path;
	}
}
