/*
 * Sends HTTP requests for the app and signs text with HMAC-SHA1. Form POSTs go through
 * HttpURLConnection and save the server's set-cookie header in TgApplication, while GETs go
 * through Apache DefaultHttpClient. Multipart uploads are built by writeFormFields and then
 * writeFileParts over one chunked connection, and readStreamToString decodes the reply. Every
 * multipart part shares the boundary and endline fixed at class initialization, when the IMEI
 * fields are also read from the application context. sign, postForm, getText and uploadFile each
 * delegate in one line to a longer method.
 */
package com.tg.chainstore.net;

import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

    protected static final String OWNER = "tgandroid";
    protected final static String charset = "UTF-8";     //设置编码
    protected final static String lineend = "\n";
    protected final static String prefix = "--";
    /**
     * Generated once per process, so every multipart request sends this same value in its
     * Content-Type header and in its part separators.
     */
    protected static String boundary = UUID.randomUUID().toString();            //数据分隔线
    /**
     * Built from boundary when the class initializes, so it stays tied to that first value even if
     * boundary is later reassigned.
     */
    protected final static String endline = prefix + boundary + prefix + lineend;
    /**
     * Read at class initialization, so TgApplication must already hold a context the first time
     * HttpHelper is touched.
     */
    protected final static String clientId = ToolUtils.getImei(TgApplication.getContext());
    protected final static String imei = clientId;


    protected static String algorithm = "HmacSHA1";
    protected static String HEX_KEY = "YOUR_HMAC_KEY";

    /**
     * Keys HMAC-SHA1 with the UTF-8 bytes of HEX_KEY and returns the 20-byte digest as 40
     * lowercase hex characters.
     */
    public static String HmacSHA1Encrypt(String encryptText) throws Exception {
        byte[] keyBytes = HEX_KEY.getBytes(charset);
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(encryptText.getBytes(charset));

        return new String(org.apache.commons.codec.binary.Hex.encodeHex(rawHmac));
    }


    /**
     * Returns the response body, or null when the status is not 200 or any exception occurs.
     * parameterdatas is written exactly as given, so the caller must already have form-encoded it.
     */
    public static String requestPOSTWebService(String httpUrl, String parameterdatas) {
        InputStreamReader ins = null;
        BufferedReader reader = null;
        String result = null;
        PrintWriter printWriter = null;

        try {
            URL url = new URL(httpUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置连接方法为post
            conn.setRequestMethod("POST");
            //使用输出流
            conn.setDoOutput(true);
            //使用输入流
            conn.setDoInput(true);
            //不使用缓存
            conn.setUseCaches(false);
            //设置请求内容类型
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //设置连接延迟时间
            conn.setConnectTimeout(10000);
            //设置读数据时间
            conn.setReadTimeout(10000);
            printWriter = new PrintWriter(conn.getOutputStream());
            printWriter.print(parameterdatas);
            printWriter.flush();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Stored on every 200 response, even when the header is absent and getHeaderField
                // yields null.
                String cookieVal = conn.getHeaderField("set-cookie");
                TgApplication.setCookie(cookieVal);
                ins = new InputStreamReader(conn.getInputStream());
                reader = new BufferedReader(ins);
                StringBuilder b = new StringBuilder();
                String tmpStr = null;
                // readLine strips line breaks, so a reply with lines "a" and "b" comes back as
                // "ab".
                while ((tmpStr = reader.readLine()) != null) {
                    b.append(tmpStr);
                }
                result = b.toString();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (printWriter != null) {
                    printWriter.close();
                }

                if (reader != null)
                    reader.close();
                if (ins != null)
                    ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike the POST path, this returns an empty string on a non-200 status or an I/O failure. A
     * null strParams throws before the try block is reached.
     */
    public static String requestGETWebService(String httpUrl, String strParams) {
        String result = "";

        // Only spaces are escaped, so "q=a b" becomes "q=a%20b" while other reserved characters
        // pass through unchanged.
        strParams = strParams.replaceAll(" ", "%20");

        try {
            HttpGet httpRequest = new HttpGet(httpUrl + "?" + strParams);
            httpRequest.getParams().setParameter("http.connection.timeout",
                    Integer.valueOf(9000));
            httpRequest.getParams().setParameter("http.socket.timeout",
                    Integer.valueOf(9000));

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                // 获取响应内容
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }else {
                result = "";
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * For example, "a/b:c%d" becomes "abcd".
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[/\\\\:*?<>|\"\n\t%]"; //要过滤掉的字符 /  \ : * ? < > | " % 换行 制表符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * Removes at most one trailing backslash, so a string ending in two backslashes keeps one of
     * them.
     */
    public static String stringCut(String str) throws PatternSyntaxException {
        if (str.endsWith("\\")) {
            str = (str.substring(0, str.length() - 1));
        }
        return str;
    }

    /**
     * Each entry becomes a part made of a separator line, a Content-Disposition line carrying the
     * key, a blank line and the value. Lines end with a single newline rather than CRLF.
     */
    private static void writeFormFields(Map<String, String> params, OutputStream outputStream) throws IOException {
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            buffer.append(prefix + boundary).append(lineend);
            buffer.append("Content-Disposition:form-data;name=\"").append(entry.getKey()).append("\"");
            buffer.append(lineend).append(lineend).append(entry.getValue()).append(lineend);
        }

        PrintWriter printWriter = new PrintWriter(outputStream);
        // This writes the map's toString() ahead of the first boundary, so it lands in the
        // multipart preamble; the line end lets the first boundary start its own line.
        printWriter.print(params);
        printWriter.print(lineend);
        printWriter.flush();

        if (buffer.length() > 0) {
            // String.getBytes() here encodes with the platform default charset, not with the
            // charset constant.
            outputStream.write(buffer.toString().getBytes());
            outputStream.flush();
        }
    }

    /**
     * Each file part takes its form field name from minetype and its filename from the file. When
     * real is false, only the part headers are written, followed by an empty body.
     */
    private static void writeFileParts(String minetype, List<File> files, OutputStream outputStream, boolean real) throws IOException {
        for (File file : files) {
            StringBuilder fileBuffer = new StringBuilder();
            fileBuffer.append(prefix + boundary).append(lineend);
            fileBuffer.append("Content-Disposition: form-data;name=\"").append(minetype);
            fileBuffer.append("\"; filename=\"").append(file.getName()).append("\"");
            fileBuffer.append(lineend).append("Content-Type: application/octet-stream; charset=").append(charset).append(lineend);
            fileBuffer.append(lineend);
            outputStream.write(fileBuffer.toString().getBytes());
            if (real) {
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedInputStream buf = new BufferedInputStream(fileInputStream);
                // Copies the file in 1024-byte chunks so that the whole file is never held in
                // memory.
                byte[] cache = new byte[1024];
                int len = 0;
                while (-1 != (len = buf.read(cache, 0, 1024))) {
                    outputStream.write(cache, 0, len);
                }
                fileInputStream.close();
                buf.close();
            }
            outputStream.write(lineend.getBytes());

        }
        // Writes the closing delimiter after the last file part.
        outputStream.write(endline.getBytes());
        outputStream.flush();
    }

    // 读取输入流
    private static String readStreamToString(InputStream inputStream) throws IOException {
        // Returns an empty string for a null stream. Otherwise it reads to the end, closes the
        // stream and decodes the bytes as UTF-8.
        ByteArrayOutputStream bos = null;
        if (inputStream != null) {
            bos = new ByteArrayOutputStream();
            byte[] bt = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(bt)) != -1)
                bos.write(bt, 0, len);
            bos.close();
            inputStream.close();
        }
        return inputStream == null ? "" : new String(bos.toByteArray(), HttpHelper.charset);
    }

    /**
     * Wraps the single file in a list so that both overloads share one upload path.
     */
    public static String requestUploadFile(String minetype, String actionUrl, File file, Map<String, String> params, boolean real) {
        List<File> files = new ArrayList<>();
        files.add(file);
        return requestUploadFile(minetype, actionUrl, files, params, real);
    }


    /**
     * Returns the response body, or null on a non-200 status or any exception. Form fields are
     * written before the file parts, on the same buffered stream.
     */
    public static String requestUploadFile(String minetype, String actionUrl, List<File> files, Map<String, String> params, boolean real) {
        String result = null;
        try {
            URL uri = new URL(actionUrl);
            //http协议的连接对象
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            //准备连接
            conn.setReadTimeout(1000 * 60);        // 读取超时
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Zero selects the default chunk size, so the body streams out without a known
            // Content-Length.
            conn.setChunkedStreamingMode(0);
            conn.setUseCaches(false);
            //请求方式
            conn.setRequestMethod("POST");
            //设置请求头
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Charset", charset);
            // Must carry the same boundary that writeFormFields and writeFileParts use in their
            // separators.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream outStream = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
            writeFormFields(params, outStream);
            writeFileParts(minetype, files, outStream, real);
            outStream.write(endline.getBytes());
            outStream.flush();
            // 得到响应码
            int res = conn.getResponseCode();
            if (res == 200) {
                InputStream in = conn.getInputStream();
                result = readStreamToString(in);
            }
            //例行清理
            outStream.close();
            conn.disconnect();
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    public static String sign(String plain) throws Exception {
        return HmacSHA1Encrypt(plain);
    }

    /**
     * Passes body through unchanged, so null comes back on any failure.
     */
    public static String postForm(String url, String body) {
        return requestPOSTWebService(url, body);
    }

    /**
     * Returns an empty string rather than null when the request fails.
     */
    public static String getText(String url, String query) {
        return requestGETWebService(url, query);
    }

    /**
     * Always streams the file contents, because real is passed as true.
     */
    public static String uploadFile(String field, String url, File file, Map<String, String> params) {
        return requestUploadFile(field, url, file, params, true);
    }
}
