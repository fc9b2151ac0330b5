/*
 * Fetches web pages over HTTP or HTTPS, normalizes the returned HTML with jsoup and pulls elements
 * or their text out by CSS selector. Each extract variant calls sendHttpsGet, passes the body
 * through cleanAndNormalizeHtml (jsoup reserialization, then regex self-closing of void tags),
 * parses the result again and queries each selector. The only shared state is the static socket
 * factory and host-name verifier built once in the static initializer. applyTrustAllConfig
 * attaches them to each HTTPS connection individually, so JVM-wide HTTPS defaults are left as they
 * are. sendHttpsPost sends a JSON body the same way, and overloads without a cookie argument pass
 * null, which selects the default language cookie.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

/**
 * HTTPS提取器：
 * <p>功能：发送HTTPS GET请求，获取网页内容并根据传入的多个CSS选择器提取元素；支持自动清洗脏HTML为标准格式；支持批量提取元素集合、文本列表或单个元素文本；支持跳过SSL证书验证，适配内网IP/自签名证书等所有HTTPS场景；支持指定Cookie的EPSON_COOKIE_LANG值
 * <p>依赖：需要在 pom.xml 中添加jsoup依赖，例如
 * <div>
 *     <dependency>
 *         <groupId>org.jsoup</groupId>
 *         <artifactId>jsoup</artifactId>
 *     </dependency>
 * </div>
 * */
public class HttpExtractUtil {

    /**
     * Shared by the three extract methods, which log the URL, both HTML stages and any failure
     * through it.
     */
    private static Log logger = LogFactory.getLog(HttpExtractUtil.class);
    // Epson默认Cookie语言值
    private static final String DEFAULT_EPSON_COOKIE_LANG = "lang_b&1/lang_a&1";
    // 忽略证书验证的SSL工厂与主机名验证器（仅用于本类发起的HTTPS连接）
    private static SSLSocketFactory trustAllSocketFactory;
    /**
     * Set exactly once by the static initializer below; never reassigned afterwards, so concurrent
     * callers read the same instances.
     */
    private static HostnameVerifier allowAllHosts;

    /**
     * 1. 静态代码块：初始化SSL验证忽略配置（类加载时仅执行1次，仅应用于本类发起的连接）
     * 作用：解决自签名证书、内网IP、无域名等证书验证异常，跳过所有证书校验
     */
    static {
        // If the "SSL" protocol or context initialization is unavailable, the RuntimeException
        // aborts class initialization, so the first use of this class fails instead of later
        // requests.
        try {
            // 1.1 创建"信任所有证书"的TrustManager（仅用于内网/开发环境，生产环境谨慎使用）
            TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        // No issuer list is advertised; combined with the empty check methods
                        // below, any server certificate chain is accepted.
                        @Override public X509Certificate[] getAcceptedIssuers() { return null; }
                        // Empty body means no exception is ever thrown, which is how a certificate
                        // chain is accepted.
                        @Override public void checkClientTrusted(X509Certificate[] certs, String authType) {}
                        // Empty body: any server chain, including self-signed or expired ones,
                        // passes without an exception.
                        @Override public void checkServerTrusted(X509Certificate[] certs, String authType) {}
                    }
            };

            // 1.2 初始化SSL上下文
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered; the single trust manager
            // above replaces default trust checking.
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            // 1.3 保存SSL工厂（仅本类发起的HttpsURLConnection连接会应用该配置）
            trustAllSocketFactory = sslContext.getSocketFactory();

            // 1.4 设置主机名验证器：允许所有主机名（解决IP地址、自定义域名验证失败）
            allowAllHosts = (hostname, session) -> true;

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // 初始化失败直接抛运行时异常
            throw new RuntimeException("SSL证书验证忽略配置初始化失败", e);
        }
    }

    /**
     * Only HttpsURLConnection instances receive the shared factory and verifier, and only for that
     * one connection; a plain http URL passes through unchanged.
     */
    private static void applyTrustAllConfig(HttpURLConnection conn) {
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(trustAllSocketFactory);
            ((HttpsURLConnection) conn).setHostnameVerifier(allowAllHosts);
        }
    }

    /**
     * Passing null makes sendHttpsGet fall back to the default language cookie value.
     */
    public static String sendHttpsGet(String targetUrl) throws IOException {
        return sendHttpsGet(targetUrl, null);
    }

    /**
     * 2. 核心方法：发送HTTPS GET请求（原生HttpURLConnection，无依赖）
     * 作用：访问HTTPS地址，返回网页的原始HTML字符串
     * @param targetUrl 请求的HTTPS完整地址（如：https://192.168.66.139/xxx）
     * @param cookieLang Cookie语言参数值（EPSON_COOKIE_LANG），如果为空则使用Epson默认值：lang_b&1/lang_a&1
     * @return String 网页原始HTML字符串
     * @throws IOException HTTP请求IO异常（地址无效、端口未开、网络不通）
     */
    public static String sendHttpsGet(String targetUrl, String cookieLang) throws IOException {
        // 1. 初始化HTTPS连接（对本连接应用忽略SSL验证配置）
        URL url = new URL(targetUrl);
        // openConnection does not contact the server yet, so every setting below must be applied
        // before getInputStream triggers the request.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        applyTrustAllConfig(conn);
        conn.setRequestMethod("GET");                // 设置GET请求
        conn.setConnectTimeout(6000);                // 连接超时：6秒
        conn.setReadTimeout(15000);                  // 读取超时：15秒
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
        conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,*/*");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Pragma", "no-cache");
        // 优先使用传入的Cookie语言，无则用Epson默认值
        String finalCookieLang = (cookieLang != null && !"".equals(cookieLang.trim())) ? cookieLang.trim() : DEFAULT_EPSON_COOKIE_LANG;
        // This is the only Cookie header sent; any cookie the server set earlier is not replayed.
        conn.setRequestProperty("Cookie", "EPSON_COOKIE_LANG=" + finalCookieLang);

        // 2. 读取网页内容
        StringBuilder response = new StringBuilder();
        // getInputStream sends the request; for an error status HttpURLConnection throws
        // IOException here, which reaches the caller after the finally block disconnects.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops the original line ending and each line gets the platform
                // separator, so a body "a\nb" becomes "a" + sep + "b" + sep with a trailing
                // separator.
                response.append(line).append(System.lineSeparator());
            }
        } finally {
            // Runs on success and on read failure alike.
            conn.disconnect(); // 强制关闭连接
        }
        return response.toString();
    }

    /**
     * 3. 核心方法：HTML脏数据清洗+标准化
     * 作用：把"脏HTML"（单标签不闭合、实体错乱）→ 标准HTML
     * @param dirtyHtml 原始脏HTML字符串
     * @return String 标准、规整、可解析的HTML字符串
     */
    public static String cleanAndNormalizeHtml(String dirtyHtml) {
        // Null or whitespace-only input returns "" without parsing; extract then parses "" into an
        // empty document in which no selector matches.
        if (dirtyHtml == null || "".equals(dirtyHtml.trim())) {
            return "";
        }

        // 1. JSoup解析脏HTML
        Document jsoupDoc = Jsoup.parse(dirtyHtml);

        // 2. 配置标准HTML输出规则
        jsoupDoc.outputSettings()
                .syntax(Document.OutputSettings.Syntax.html)  // 正常输出标准HTML
                .prettyPrint(false)                           // 不格式化（减少空格/换行）
                .escapeMode(Entities.EscapeMode.base)         // 基础HTML实体转义
                .charset(StandardCharsets.UTF_8);             // 输出编码UTF-8

        // 3. 输出清洗后的标准HTML
        String cleanHtml = jsoupDoc.html();

        // 4. 补充：修复单标签（如<link><meta>）不闭合问题
        cleanHtml = fixSingleTags(cleanHtml);

        // With pretty printing off, jsoup keeps the source whitespace and writes void elements
        // without a slash, e.g. <meta charset="UTF-8">, which fixSingleTags has turned into <meta
        // charset="UTF-8"/>.
        return cleanHtml;
    }

    /**
     * 4. 辅助方法：修复HTML中单标签不闭合的问题
     * 作用：把<link href="...">、<meta>、<img>等标签补上/
     */
    private static String fixSingleTags(String html) {
        // link, meta, img and input need at least one character after the tag name, so a bare
        // "<link>" is left as is, while br and hr accept none, so "<br>" becomes "<br/>"; the
        // captured group carries the attributes over unchanged.
        if (html == null || "".equals(html.trim())) {
            return "";
        }
        // 正则匹配常见单标签，自动补上/
        html = html.replaceAll("<link([^>]+)>", "<link$1/>")
                .replaceAll("<meta([^>]+)>", "<meta$1/>")
                .replaceAll("<img([^>]+)>", "<img$1/>")
                .replaceAll("<br([^>]*)>", "<br$1/>")
                .replaceAll("<hr([^>]*)>", "<hr$1/>")
                .replaceAll("<input([^>]+)>", "<input$1/>");
        return html;
    }

    /**
     * 5. 核心方法：发送HTTPS POST请求（原生HttpsURLConnection，无依赖）
     * 作用：向HTTPS地址提交JSON格式参数，返回服务端响应内容
     * @param targetUrl 请求的HTTPS完整地址（如：https://192.168.66.139/xxx）
     * @param params 提交的JSON格式字符串（如：{"name":"test","age":18}）
     * @return String 服务端返回的响应内容（JSON字符串/HTML字符串）
     * @throws IOException HTTP请求IO异常（地址无效、端口未开、网络不通）
     */
    public static String sendHttpsPost(String targetUrl, String params) throws IOException {
        // 1. 校验入参
        if (targetUrl == null || "".equals(targetUrl.trim())) {
            // Blank URLs are rejected before any connection is opened; sendHttpsGet has no such
            // check and leaves it to new URL.
            throw new IllegalArgumentException("请求URL不能为空！");
        }

        // 2. 初始化HTTPS连接（对本连接应用忽略SSL验证配置）
        URL url = new URL(targetUrl);
        // The cast requires an https URL; an http URL yields a plain HttpURLConnection and the
        // cast throws ClassCastException.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        applyTrustAllConfig(conn);

        // 3. 配置POST请求核心参数
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(6000);                // 连接超时：6秒
        conn.setReadTimeout(15000);                  // 读取超时：15秒
        // Must be set before getOutputStream, otherwise the connection refuses to hand out an
        // output stream.
        conn.setDoOutput(true);                      // 必须开启：允许输出请求体（POST核心）
        // 请求头：设置JSON格式 + UTF-8编码
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");

        // 4. 发送POST请求体（将params写入输出流）
        try (OutputStream os = conn.getOutputStream()) {
            // params must not be null; the bytes are UTF-8 to match the Content-Type header, and
            // no Cookie header is sent for POST.
            os.write(params.getBytes(StandardCharsets.UTF_8));
            // Closing the stream at the end of this try block completes the request body before
            // the response is read.
            os.flush(); // 强制刷新输出流，确保数据全部发送
        }

        // 5. 读取服务端响应内容（同GET方法）
        StringBuilder response = new StringBuilder();
        // Same reading as in sendHttpsGet: an error status throws IOException, and every line gets
        // a trailing platform separator.
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                response.append(line).append(System.lineSeparator());
            }
        } finally {
            conn.disconnect(); // 强制关闭连接
        }
        return response.toString();
    }

    public static Map<String, String> extract(String url, List<String> cssSelectors) {
        // Null cookie selects the default language cookie inside sendHttpsGet.
        return extract(url, cssSelectors, null);
    }

    /**
     * 6. 主方法：提取器核心入口
     * @param url 请求地址
     * @param cssSelectors css选择器列表(描述参数)：用于选择控制元素，就是选择指定元素
     * @param cookieLang Cookie语言参数值（EPSON_COOKIE_LANG），如果为空则使用Epson默认值：lang_b&1/lang_a&1
     * @return 提取器结果：Map(selector:text)
     * */
    public static Map<String, String> extract(String url, List<String> cssSelectors, String cookieLang) {

        // 合并所有步骤
        try {
            // The full raw and cleaned HTML are also logged at info level below, so large pages
            // produce large log entries.
            logger.info("===== 正在请求目标地址：" + url + " =====");

            // 第1步：发送HTTPS GET请求，获取原始脏HTML
            String dirtyHtml = sendHttpsGet(url, cookieLang);
            logger.info("\n===== 1. 原始响应HTML内容 =====");
            logger.info(dirtyHtml);

            // 第2步：清洗+标准化HTML
            String cleanHtml = cleanAndNormalizeHtml(dirtyHtml);
            logger.info("\n===== 2. 净化修复后的标准HTML =====");
            logger.info(cleanHtml);

            // Keyed by the selector string itself; a HashMap, so iteration order does not follow
            // cssSelectors.
            Map<String/* 控制元素选择器 */, String/* 控制元素文本值 */> map = new HashMap<>();
            // 第3步：加载HTML文档，解析DOM树
            try {
                Document doc = Jsoup.parse(cleanHtml);

                // A null cssSelectors throws NullPointerException here, which the inner catch
                // turns into an empty map rather than null.
                for(String selector:cssSelectors){
                    //根据css选择器选择元素
                    Elements elements = doc.select(selector);
                    //发现元素后取第一个匹配元素
                    if (elements != null && elements.size() > 0) {
                        // Only the first match in document order is kept, e.g. a selector matching
                        // three spans stores the trimmed text of the first; selectors without a
                        // match get no key, and duplicates write the same value twice.
                        Element element = elements.get(0);

                        // 获取控件文本（将要提取的数据）
                        String text = element.text().trim();

                        // 存储到Map中
                        map.put(selector, text);
                    }
                }

                return map;

            } catch (Exception e) {
                // An invalid selector makes select throw; entries from earlier selectors stay, so
                // for ["a", "[[", "b"] the map can hold only "a".
                logger.error("DOM Query(CSS选择器)提取失败：" + e.getMessage());
                return map;
            }
        } catch (IOException e) {
            logger.error("\n❌ HTTPS请求异常：" + e.getMessage());
            logger.error("⚠️  排查建议：1.检查目标IP端口是否开放 2.检查服务是否启动 3.检查网络连通性");
        } catch (Exception e) {
            logger.error("\n❌ 程序执行异常：" + e.getMessage());
        }

        // Null signals that fetching or cleaning failed, as opposed to an empty map when the page
        // loaded but nothing matched.
        return null;
    }

    public static Map<String, List<Element>> extractAllElements(String url, List<String> cssSelectors) {
        // Null cookie selects the default language cookie.
        return extractAllElements(url, cssSelectors, null);
    }

    /**
     * 7. 主方法：提取器核心入口（提取所有cssSelectors匹配的元素）
     * @param url 请求地址
     * @param cssSelectors css选择器列表(描述参数)：用于选择控制元素，就是选择指定元素
     * @param cookieLang Cookie语言参数值（EPSON_COOKIE_LANG），如果为空则使用Epson默认值：lang_b&1/lang_a&1
     * @return 提取器结果：Map(selector:List<Element>)
     * */
    public static Map<String, List<Element>> extractAllElements(String url, List<String> cssSelectors, String cookieLang) {

        // 合并所有步骤
        try {
            logger.info("===== 正在请求目标地址：" + url + " =====");

            // 第1步：发送HTTPS GET请求，获取原始脏HTML
            String dirtyHtml = sendHttpsGet(url, cookieLang);
            logger.info("\n===== 1. 原始响应HTML内容 =====");
            logger.info(dirtyHtml);

            // 第2步：清洗+标准化HTML
            String cleanHtml = cleanAndNormalizeHtml(dirtyHtml);
            logger.info("\n===== 2. 净化修复后的标准HTML =====");
            logger.info(cleanHtml);

            // Each list holds matches in document order; the list is created on the first match
            // only.
            Map<String/* 控制元素选择器 */, List<Element>/* 控制元素集合 */> map = new HashMap<>();
            // 第3步：加载HTML文档，解析DOM树
            try {
                Document doc = Jsoup.parse(cleanHtml);

                for(String selector:cssSelectors){
                    //根据css选择器选择元素
                    Elements elements = doc.select(selector);

                    //遍历所有匹配的元素
                    for(Element element:elements){
                        // 将目标Element对象(HTML控件元素)写入map
                        List<Element> values = map.get(selector);
                        // Selectors with no match never get a key, so callers see null from get
                        // instead of an empty list.
                        if(values==null){
                            values = new ArrayList<>();
                            map.put(selector, values);
                        }
                        // Duplicate selectors share one list, so ["p", "p"] on a page with two p
                        // elements yields four entries under "p".
                        values.add(element);
                    }

                }

                return map;

            } catch (Exception e) {
                logger.error("DOM Query(CSS选择器)提取失败：" + e.getMessage());
                // Partial result: lists for selectors processed before the failing one are kept.
                return map;
            }
        } catch (IOException e) {
            logger.error("\n❌ HTTPS请求异常：" + e.getMessage());
            logger.error("⚠️  排查建议：1.检查目标IP端口是否开放 2.检查服务是否启动 3.检查网络连通性");
        } catch (Exception e) {
            logger.error("\n❌ 程序执行异常：" + e.getMessage());
        }

        // Null means the request or cleaning failed; an empty map means no selector matched.
        return null;
    }

    public static Map<String, List<String>> extractAll(String url, List<String> cssSelectors) {
        // Null cookie selects the default language cookie.
        return extractAll(url, cssSelectors, null);
    }

    /**
     * 8. 主方法：提取器核心入口（提取所有cssSelectors匹配元素的text）
     * @param url 请求地址
     * @param cssSelectors css选择器列表(描述参数)：用于选择控制元素，就是选择指定元素
     * @param cookieLang Cookie语言参数值（EPSON_COOKIE_LANG），如果为空则使用Epson默认值：lang_b&1/lang_a&1
     * @return 提取器结果：Map(selector:List<values>)
     * */
    public static Map<String, List<String>> extractAll(String url, List<String> cssSelectors, String cookieLang) {

        // 合并所有步骤
        try {
            logger.info("===== 正在请求目标地址：" + url + " =====");

            // 第1步：发送HTTPS GET请求，获取原始脏HTML
            String dirtyHtml = sendHttpsGet(url, cookieLang);
            logger.info("\n===== 1. 原始响应HTML内容 =====");
            logger.info(dirtyHtml);

            // 第2步：清洗+标准化HTML
            String cleanHtml = cleanAndNormalizeHtml(dirtyHtml);
            logger.info("\n===== 2. 净化修复后的标准HTML =====");
            logger.info(cleanHtml);

            Map<String/* 控制元素选择器 */, List<String>/* 控制元素文本值集合 */> map = new HashMap<>();
            // 第3步：加载HTML文档，解析DOM树
            try {
                Document doc = Jsoup.parse(cleanHtml);

                for(String selector:cssSelectors){
                    //根据css选择器选择元素
                    Elements elements = doc.select(selector);

                    //遍历所有匹配的元素
                    for(Element element:elements){
                        // 获取控件文本（将要提取的数据）
                        String text = element.text().trim();

                        // 将目标text写入map
                        List<String> values = map.get(selector);
                        if(values==null){
                            values = new ArrayList<>();
                            map.put(selector, values);
                        }
                        // As in extractAllElements, a repeated selector appends its texts again to
                        // the same list.
                        values.add(text);
                    }

                }

                return map;

            } catch (Exception e) {
                logger.error("DOM Query(CSS选择器)提取失败：" + e.getMessage());
                // Lists for selectors processed before the failing one are returned.
                return map;
            }
        } catch (IOException e) {
            logger.error("\n❌ HTTPS请求异常：" + e.getMessage());
            logger.error("⚠️  排查建议：1.检查目标IP端口是否开放 2.检查服务是否启动 3.检查网络连通性");
        } catch (Exception e) {
            logger.error("\n❌ 程序执行异常：" + e.getMessage());
        }

        // Null distinguishes a failed request or cleaning step from an empty result.
        return null;
    }

    /**
     * Manual run that prints name=value pairs taken from two parallel selector lists.
     */
    public static void main(String[] args) {
        // The target URL can be overridden with the system property; otherwise the built-in
        // default is used.
        String url = System.getProperty("opm.epson.info.url", "https://192.168.66.139/PRESENTATION/ADVANCED/INFO_MENTINFO/TOP");

        // 选择器列表（名称选择器与值选择器）
        List<String> cssSelectors = Arrays.asList("fieldset dt span","fieldset dd div");

        // No cookie argument, so the default language cookie is sent.
        Map<String,List<Element>> map = extractAllElements(url,cssSelectors);
        if(map!=null){
            List<Element> elementsList1 = map.get(cssSelectors.get(0)/* 选择器1为【名称】 */);
            List<Element> elementsList2 = map.get(cssSelectors.get(1)/* 选择器2为【值】 */);

            // If either selector matched nothing its key is absent, and nothing is printed.
            if(elementsList1!=null && elementsList2!=null){
                // Pairs are matched by index and stop at the shorter list, e.g. 5 names and 4
                // values print 4 lines; this relies on both selectors matching in the same
                // document order.
                for(int i=0,len=Math.min(elementsList1.size(),elementsList2.size());i<len;i++){
                    Element element1 = elementsList1.get(i);
                    Element element2 = elementsList2.get(i);

                    String value1 = element1.text().trim();
                    String value2 = element2.text().trim();
                    System.out.println(value1+"="+value2);
                }
            }
        }
    }

}
