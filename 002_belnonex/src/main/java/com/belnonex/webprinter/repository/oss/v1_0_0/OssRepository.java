/*
 * Repository that keeps files as objects in one OSS bucket through the OSS SDK client. Setters
 * take the credentials, bucket name and domains, then init() must run to build the client used by
 * save, delete, exists, copy and both URL generators. Downloads go another way: load fetches over
 * plain HTTP from the bucket domain, and getFileViewURL only formats a link. Most methods strip
 * one leading slash so keys stay relative to the bucket.
 */
package com.belnonex.webprinter.repository.oss.v1_0_0;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.common.comm.ResponseMessage;
import com.aliyun.oss.common.utils.BinaryUtil;
import com.aliyun.oss.model.CopyObjectRequest;
import com.aliyun.oss.model.CopyObjectResult;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.aliyun.oss.model.MatchMode;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PolicyConditions;
import com.aliyun.oss.model.PutObjectResult;
import com.belnonex.webprinter.repository.api.v1_0_0.IFileViewURL;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;
import com.belnonex.webprinter.utils.EnvUtils;
import com.belnonex.webprinter.utils.GmInitializer;
import com.belnonex.webprinter.utils.OSUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OssRepository implements IRepository, IFileViewURL {

	static {
		// Runs once when the class is first loaded, before any repository instance exists.
		GmInitializer.initialize();
	}

	private String id;

	private String accessKey;

	private String accessSecret;

	private String bucketName;

	private String bucketDomain;

	private String endpointDomain;

	private String uploadDomain;

	/**
	 * Stays null until init() runs; client-based methods called before then fail with a
	 * NullPointerException.
	 */
	private OSS oss;

	public String getUploadDomain() {
		return uploadDomain;
	}

	public void setUploadDomain(String uploadDomain) {
		this.uploadDomain = uploadDomain;
	}

	public String getEndpointDomain() {
		return endpointDomain;
	}

	public void setEndpointDomain(String endpointDomain) {
		this.endpointDomain = endpointDomain;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketDomain() {
		return bucketDomain;
	}

	public void setBucketDomain(String bucketDomain) {
		this.bucketDomain = bucketDomain;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

    @Override
	public void save(InputStream input, String path) throws Exception {
		// Object keys are relative to the bucket, so one leading slash is dropped: "/docs/a.pdf"
		// becomes "docs/a.pdf".
		if (path.startsWith("/"))
			path = path.substring(1);
		PutObjectResult result = oss.putObject(bucketName, path, input);
        // Status, URI and error text of the upload response are only printed to standard output;
        // nothing from them is returned or thrown.
        if(null != result){
            ResponseMessage response = result.getResponse();
            if(null != response){
                System.out.println(":::" + response.getStatusCode());
                System.out.println(":::" + response.getUri());
                System.out.println(":::" + response.getErrorResponseAsString());
            }

        }

	}

	@Override
	public void load(String path, OutputStream out) throws Exception {
		if (path.startsWith("/"))
			path = path.substring(1);
		String url = new StringBuilder("http://").append(bucketDomain).append("/").append(path).toString();

		// The connection must open within 60000 ms, and each read may wait three times that,
		// 180000 ms.
		int timeout = 60000;
		URL u = new URL(url);
		URLConnection conn = u.openConnection();
		conn.setReadTimeout(timeout * 3);
		conn.setConnectTimeout(timeout);
		conn.connect();
		InputStream is = null;
		try {
			is = new BufferedInputStream(conn.getInputStream());
			int i = -1;
			// Bytes are copied one at a time until read returns -1; out is flushed but left open
			// for the caller.
			while ((i = is.read()) != -1) {
				out.write(i);
			}
			out.flush();
		} finally {
			if (is != null) {
				is.close();
			}
		}

	}

	@Override
	public void delete(String path) {
		if (path.startsWith("/"))
			path = path.substring(1);
		oss.deleteObject(bucketName, path);
	}

	@Override
	public boolean exists(String path) throws Exception {
		if (path.startsWith("/"))
			path = path.substring(1);
		return oss.doesObjectExist(bucketName, path);
	}

	public void init() {
		// Needs endpointDomain, accessKey and accessSecret set beforehand; the endpoint always
		// uses plain http.
		String endpoint = new StringBuilder("http://").append(endpointDomain).toString();
		OSSClientBuilder builder = new OSSClientBuilder();

		ClientBuilderConfiguration config = new ClientBuilderConfiguration();
		// Connection-request and connection timeouts are 30000 ms, request and socket timeouts
		// five times that (150000 ms), with up to 5 retries on error.
		int timeout = 30000;
		config.setConnectionRequestTimeout(timeout);
		config.setConnectionTimeout(timeout);
		config.setMaxErrorRetry(5);
		config.setRequestTimeout(timeout * 5);
		config.setRequestTimeoutEnabled(true);
		config.setSocketTimeout(timeout * 5);
		try {
			oss = builder.build(endpoint, accessKey, accessSecret, config);
		} catch (Exception e) {
			// Both exceptions and errors from the builder are printed and rethrown as
			// RuntimeException, so init never returns normally without a client.
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Error e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the form fields for a browser POST upload: the policy expires 30 days from now,
	 * allows 0 to 200 * 1024 * 1024 = 209715200 bytes, and accepts only keys starting with the
	 * part of key before its first slash, e.g. "u1/a.png" limits uploads to keys beginning "u1".
	 */
	public Map<String, String> generatePostUrl(String key) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 30);
			PolicyConditions policyCondition = new PolicyConditions();
			int index = key.indexOf("/");
			// A key without "/" makes substring throw, which is rethrown unchecked.
			String prefix = key.substring(0, index);
			policyCondition.addConditionItem(PolicyConditions.COND_CONTENT_LENGTH_RANGE, 0, 200 * 1024 * 1024);
			policyCondition.addConditionItem(MatchMode.StartWith, PolicyConditions.COND_KEY, prefix);
			String postPolicy = oss.generatePostPolicy(c.getTime(), policyCondition);
			// The form carries the policy as Base64 of its UTF-8 bytes, while the signature is
			// computed over the plain policy text.
			byte[] binaryData = postPolicy.getBytes("utf-8");
			String encodedPolicy = BinaryUtil.toBase64String(binaryData);
			String postSignature = oss.calculatePostSignature(postPolicy);

			// An empty or null uploadDomain falls back to bucketDomain; the upload URL always uses
			// https.
			String domain = uploadDomain;
			if (StringUtils.isEmpty(domain)) {
				domain = bucketDomain;
			}

			map.put("uploadUrl", new StringBuilder("https://").append(domain).toString());

			map.put("accessid", accessKey);
			map.put("policy", encodedPolicy);
			map.put("signature", postSignature);
			map.put("key", key);

			return map;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a signed URL that lets a client PUT the object directly; key is used as given,
	 * without leading-slash stripping.
	 */
	public String generatePutUrl(String key) {
		try {
			HttpMethod hm = HttpMethod.PUT;
			GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(bucketName, key, hm);
			Calendar c = Calendar.getInstance();
			// The signed PUT URL expires 30 minutes from now; any failure is rethrown unchecked.
			c.add(Calendar.MINUTE, 30);
			Date expire = c.getTime();
			req.setExpiration(expire);

			URL url = oss.generatePresignedUrl(req);
			return url.toExternalForm();

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String getFileViewURL(String path) {
		String protocol = "https://";
		if(!EnvUtils.isOnline() && OSUtil.isLinux()) {
			protocol = "http://";
		}
		if (path.startsWith("/"))
			path = path.substring(1);
		return new StringBuilder(protocol).append(bucketDomain).append("/").append(path).toString();
	}
	
	@Override
	public void copy(String source, String target) throws Exception {
        // Source and target are keys in the same bucket, used unchanged; the copy's ETag and
        // last-modified time are printed.
        CopyObjectRequest request = new CopyObjectRequest(bucketName,source, bucketName, target);
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("application/octet-stream");
        CopyObjectResult result = oss.copyObject(request);
        System.out.println("Oss copy ==> " + "ETag: " + result.getETag() + " LastModified: " + result.getLastModified());
	}

}
