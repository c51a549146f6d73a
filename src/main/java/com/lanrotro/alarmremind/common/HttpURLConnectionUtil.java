/*
 * Runs HTTP exchanges against a fixed server and hands each result back through the CallBack
 * interface. post and postUploadFile build an HTTPS URL from rootUrl, the caller's path and the
 * token query string. They send either a JSON body or a multipart body with a Base64 Authorization
 * header, and read the reply as text. getDownloadFile and okDownloadFile fetch a full URL into an
 * existing local file and report percentage progress. Each method returns at once, because the
 * work runs on a new Thread or on OkHttp's dispatcher, so CallBack methods are invoked off the
 * main thread; timeouts and I/O failures reach the callback as the string "timeOut".
 */
package com.lanrotro.alarmremind.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功　　能：发起网络请求，获取返回消息。
 */
public class HttpURLConnectionUtil {

    /**
     * Base for the HTTPS calls in post and postUploadFile. It is joined directly with path and
     * dTokenParmStr, and it ends at the port with no slash, so path must begin with "/"; for
     * example "/a" gives rootUrl + "/a" + dTokenParmStr.
     */
    private static String rootUrl ="https://www.server.example:8081";
    /**
     * Plain-HTTP base. Only getHttpRootUrl exposes it, and none of the request methods in this
     * class use it.
     */
    private static String httpRootUrl ="http://www.server.example:8082";
    private static final String connectPrefix = "https://";
    private static final String httpConnectPrefix = "http://";
    private static final String serverIp ="www.server.example";
    private static final String serverPort =":8081";
    private static final String serverHttpPort =":8082";
    private static final String dToken="www.token.example";
    /**
     * Appended to every URL built from rootUrl. It starts with "?", so a path that already carries
     * a query string would end up with two "?" in the URL.
     */
    private static final String dTokenParmStr="?dToken=" + dToken;
    private static final String TAG = "callOut";

    /**
     * 发送POST请求，请求参数和数据以JSON放在请求体中
     * @param path 请求地址
     * @param params 封装 请求参数 post求情携带参数
     * @param data 封装 请求数据 post请求携带数据
     */
    public static void post(final Context c, final String path, final Map<String, Object> params, final JSONArray data, final CallBack callBack){

        // Declared outside the thread so the anonymous Thread can capture it. Only the worker
        // thread appends to it.
        final StringBuilder result = new StringBuilder();
        // The exchange runs on a new thread because Android forbids network I/O on the main
        // thread. post returns before the request is even sent.
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpsURLConnection conn = null;
                InputStream is = null;
                try {
                    JSONObject jsonObj = new JSONObject();
                    // Null or empty params and data are left out. With neither present, jsonObj
                    // stays empty and the length check below sends no body at all.
                    if (params!=null&&!params.isEmpty()) {
                        JSONObject paramsObj = new JSONObject(params);
                        jsonObj.put("params",paramsObj);
                    }
                    if (data!=null&&data.length()>0) {
                        jsonObj.put("data",data);
                    }

                    // For example, path "/x" gives rootUrl + "/x" + dTokenParmStr. The
                    // HttpsURLConnection cast below depends on rootUrl being https.
                    String strUrl = rootUrl + path + dTokenParmStr;
                    //创建url资源
                    URL url = new URL(strUrl);
                    //使用ssl
                    SSLConnection.trustServerCert(c);
                    //建立http连接
                    conn= (HttpsURLConnection) url.openConnection();

                    // The method and the headers have to be set before the output stream is
                    // requested, because a connected HttpURLConnection rejects such changes.
                    conn.setRequestMethod("POST");
                    //设置该请求的消息头
                    conn.setRequestProperty("Accept","application/json");
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    //设置请求的头
                    String accountName = Base64.encodeToString(("YOUR_USERNAME"+":"+"YOUR_PASSWORD").getBytes(),Base64.NO_WRAP);
                    // The header value is the Base64 of the name and password joined by a colon,
                    // with no scheme word in front. NO_WRAP keeps it free of line breaks, which a
                    // header value cannot contain.
                    conn.setRequestProperty("Authorization",accountName);
                    conn.setDoInput(true);
                    // setDoOutput(true) has to precede getOutputStream() below, or
                    // HttpURLConnection refuses to hand out an output stream.
                    conn.setDoOutput(true);
                    // Post 请求不能使用缓存
                    conn.setUseCaches(false);
                    //设置连接超时时间 毫秒
                    conn.setConnectTimeout(4000);
                    //发送请求数据(非请求参数)
                    if (jsonObj.length()>0) {
                        // Only a non-empty JSON object is serialized. Otherwise the POST goes out
                        // with an empty body.
                        String reqText=jsonObj.toString();

                        // Encodes as UTF-8 to match the charset declared in Content-Type. Flushing
                        // and closing completes the body before getResponseCode reads the reply.
                        BufferedWriter bufWriter=new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),"UTF-8"));
                        bufWriter.write(reqText);
                        bufWriter.flush();
                        //关闭bufWriter流
                        bufWriter.close();
                    }

                    //获取服务器返回的状态码
                    int responseCode = conn.getResponseCode();
                    // Only exactly 200 counts as success. Any other code, other 2xx codes
                    // included, becomes an IOException and follows the same "timeOut" path as a
                    // network error.
                    if (responseCode==200) {
                        is = conn.getInputStream();
                        BufferedReader   reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        String   tempStr   =   "";
                        // readLine strips line breaks, so a multi-line reply reaches the callback
                        // as a single line; for example "a\nb" arrives as "ab".
                        while   ((tempStr   =   reader.readLine())   !=   null)   {
                            result.append(tempStr);
                        }
                        // The callback runs on this worker thread, so UI work inside it has to be
                        // posted to the main thread.
                        callBack.onRequestComplete(result.toString());
                    } else {
                        throw new IOException("HTTP POST Request Failed with Error code : " + conn.getResponseCode());
                    }
                } catch (SocketTimeoutException e){
                    // SocketTimeoutException extends IOException, so this catch must stay ahead of
                    // the IOException catch. Both send the same "timeOut" string, so callers
                    // cannot tell a timeout apart from other I/O or JSON failures.
                    MyLogUtil.log(MyLogUtil.INFO, "run: timeOut" + e.toString());
                    callBack.onRequestComplete("timeOut");
                } catch (IOException | JSONException e) {
                    callBack.onRequestComplete("timeOut");
                    MyLogUtil.log(MyLogUtil.INFO, "run: timeOut" + e.toString());

                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs on every outcome. It closes the response stream, then
                    // disconnect releases the connection.
                    if (conn != null) {
                        try {
                            conn.getInputStream().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        conn.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 以GET请求下载文件并写入已存在的本地文件
     * @param path 下载地址
     */
    public static void getDownloadFile(final Activity activity, final Context context, final String path, final File file, final CallBack callBack){
        // Precondition: the target file must already exist. If it does not, the method returns
        // without starting a thread or calling back.
        if (!file.exists()) {
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    //创建url资源
                    URL url=new URL(path);
                    //建立http连接
                    conn= (HttpURLConnection) url.openConnection();
                    //设置请求方法为get
                    conn.setRequestMethod("GET");
                    //设置连接超时时间 毫秒
                    conn.setConnectTimeout(4000);
                    // Returns -1 when the server gives no length. The progress check below relies
                    // on that value to skip reporting.
                    int conLength = conn.getContentLength();
                    //连接url
                    conn.connect();
                    //获取服务器返回的状态码
                    int responseCode = conn.getResponseCode();
                    if (responseCode==200) {
                        is = conn.getInputStream();
                        // Opening a FileOutputStream truncates the existing file, so the download
                        // replaces the old contents instead of appending to them.
                        FileOutputStream oss = new FileOutputStream(file);
                        byte[] bis = new byte[1024];
                        int len = 0;
                        int current = 0;
                        while ((len = is.read(bis)) != -1) {
                            // Progress is current*100/conLength, computed in long so that
                            // current*100 cannot overflow int once more than about 21 MB has
                            // arrived. For example, after 1024 of 2048 bytes it reports 50. One
                            // report is made per chunk read.
                            current = current + len;
                            //长度未知时不报进度
                            if (conLength > 0)
                                callBack.onProgress((int) (((long) current * 100) / conLength));
                            oss.write(bis, 0, len);
                        }
                        oss.close();
                        // Callers must compare against this exact string to detect success.
                        callBack.onRequestComplete("sucess");
                    } else {
                        throw new IOException("HTTP GET Request Failed with Error code : " + conn.getResponseCode());
                    }
                } catch (SocketTimeoutException e) {
                    MyLogUtil.log(MyLogUtil.INFO, "run: timeOut" + e.toString());
                    // Besides the callback, timeouts and I/O failures go to common.sendErrInfo,
                    // along with common.getDeviceSign for the activity and context.
                    common.sendErrInfo(context, common.getDeviceSign(activity, context), "getDownloadFile:SocketTimeoutException" + e.getMessage());

                    callBack.onRequestComplete("timeOut");

                } catch (IOException e) {
                    callBack.onRequestComplete("timeOut");
                    common.sendErrInfo(context, common.getDeviceSign(activity, context), "getDownloadFile:IOException  e" + e.getMessage());

                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        try {
                            conn.getInputStream().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        conn.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 发送post请求之上传文件
     * @param path 请求地址
     * @param params 请求参数
     * @param file 文件
     */
    public static void postUploadFile(final Context c, final String path, final Map<String, Object> params, final File file , final CallBack callBack){
        // Same precondition as the downloads: with no existing file, nothing is uploaded and no
        // callback is made.
        if (!file.exists()) {
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Each part opens with PREFIX + BOUNDARY + LINEND, and the body closes with "--" +
                // BOUNDARY + "--". The Content-Type header below has to name this same BOUNDARY.
                final String BOUNDARY = "#";
                String  PREFIX = "--", LINEND = "\r\n";
                String  MULTIPART_FROM_DATA = "multipart/form-data";
                HttpsURLConnection conn = null;
                DataOutputStream dos;
                try {
                    {
                        // 发送数据到服务端
                        StringBuilder stringBuilder = new StringBuilder();
                        // Each entry becomes one form field: a boundary line, a
                        // Content-Disposition line naming the key, a blank line, then the value's
                        // string form and CRLF. For example {"id":5} yields a part named id whose
                        // content is "5".
                        if (params!=null) {
                            for (String s : params.keySet()) {
                                stringBuilder.append(PREFIX)
                                        .append(BOUNDARY)
                                        .append(LINEND);
                                stringBuilder.append("Content-Disposition: form-data; name=\"")
                                        .append(s)
                                        .append("\"")
                                        .append(LINEND);
                                stringBuilder.append(LINEND);
                                stringBuilder.append(params.get(s))
                                        .append(LINEND);
                            }
                        }

                        // The file part comes last, with fixed field and file names. head ends
                        // with a blank line, so the raw file bytes follow it directly.
                        stringBuilder.append(PREFIX).append(BOUNDARY).append(LINEND);
                        stringBuilder.append("Content-Disposition: form-data; name=\"fileFormName\"; filename=\"newFileName\"")
                                .append(LINEND);
                        stringBuilder.append(LINEND);
                        // head and end are encoded ahead of time because their byte lengths feed
                        // the Content-Length header.
                        byte[] head = stringBuilder.toString().getBytes("UTF-8");
                        byte[] end = ("\r\n" + "--" + BOUNDARY + "--" + "\r\n").getBytes("UTF-8");
                        String strUrl = rootUrl + path + dTokenParmStr;
                        //创建url资源
                        URL url=new URL(strUrl);
                        //使用ssl
                        SSLConnection.trustServerCert(c);
                        //建立http连接
                        conn=(HttpsURLConnection) url.openConnection();

                        //允许输入输出
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        // Post 请求不能使用缓存
                        conn.setUseCaches(false);

                        //设置请求连接超时时间毫秒
                        conn.setConnectTimeout(4000);

                        // 设置http请求参数信息
                        conn.setRequestProperty("Accept", "*/*");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Charset", "UTF-8");
                        //设置请求头参数
                        String accountName = Base64.encodeToString(("YOUR_USERNAME"+":"+"YOUR_PASSWORD").getBytes(),Base64.NO_WRAP);
                        conn.setRequestProperty("Authorization",accountName);
                        conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + "; boundary=" + BOUNDARY);
                        // Content-Length is head bytes plus file size plus end bytes, and it must
                        // equal what is actually written. For example, a 120-byte head and a
                        // 5000-byte file give 5120 plus end.length.
                        conn.setRequestProperty("Content-Length", String.valueOf(head.length + file.length()
                                + end.length));
                        OutputStream outputStream = conn.getOutputStream();
                        dos = new DataOutputStream(outputStream);
                        FileInputStream fis = new FileInputStream(file);
                        // Write order is head, then the file in 1 KB chunks, then end, which
                        // matches the declared Content-Length.
                        dos.write(head);

                        //读取文件
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = fis.read(buffer)) != -1) {
                            dos.write(buffer, 0, len);
                        }
                        fis.close();
                        dos.write(end);
                        dos.flush();
                        // Closing the streams finishes the request body before getResponseCode
                        // waits for the reply.
                        dos.close();
                        outputStream.close();
                    }
                    int res = conn.getResponseCode();
                    // Only 200 is success. Other codes throw a plain Exception, which the
                    // catch-all below also reports as "timeOut".
                    if (res==200) {
                        byte[] buffer;
                        InputStream is = conn.getInputStream();
                        buffer = new byte[1024];
                        int len = 0;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Chunks are collected as raw bytes and decoded as UTF-8 in one step. That
                        // way a multibyte character split across two reads is not broken.
                        while ((len = is.read(buffer)) > 0) {
                            bos.write(buffer, 0, len);
                        }
                        String result = new String(bos.toByteArray(), "utf-8");
                        callBack.onRequestComplete(result);
                    }else{
                        throw new Exception("HTTP POST Request Failed with Error code : " + conn.getResponseCode());
                    }
                } catch (SocketTimeoutException e) {
                    MyLogUtil.log(MyLogUtil.INFO, "run: timeOut" + e.toString());
                    callBack.onRequestComplete("timeOut");

                } catch (Exception e) {
                    // Any exception other than a socket timeout ends up here, the non-200 one
                    // thrown above included.
                    callBack.onRequestComplete("timeOut");
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        try {
                            conn.getInputStream().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        conn.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 使用okhttp3下载文件并写入已存在的本地文件
     * path 下载地址
     */
    public static void okDownloadFile(final Activity activity, final Context context, final String path, final File file, final CallBack callBack) throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // With no existing file, the method only logs and returns, and no callback is made.
        if (!file.exists()) {
            Log.i(TAG, "getDownloadFile: 文件不存在");
            return;
        }
        // A new client is built on each call. The "Connection: close" header asks the server not
        // to keep the connection open.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .addHeader("Connection", "close")
                .url(path)
                .build();
        Call call = okHttpClient.newCall(request);
        // 添加回调函数
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: okDownloadFile下载失败！");
                // Network-level failures are both reported through common.sendErrInfo and passed
                // to the callback as "timeOut".
                common.sendErrInfo(context, common.getDeviceSign(activity, context), "okDownloadFile:onFailure Exception e" + e.getMessage());

                callBack.onRequestComplete("timeOut");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                if (body != null) {
                    try {
                        //服务器的错误页不作为下载的文件
                        if (!response.isSuccessful()) throw new IOException("HTTP GET Request Failed with Error code : " + response.code());
                        is = body.byteStream();
                        // contentLength is -1 when unknown, which turns progress reports off.
                        // total is a long, so total*100 cannot overflow; for example 512 of 1024
                        // bytes gives 50.
                        long caseLength = body.contentLength();
                        // Truncates the existing file, so a failed copy leaves it partly
                        // overwritten.
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len ;
                        long total = 0;
                        while ( (len = is.read(buffer) )!= -1) {
                            total += len;
                            //长度未知时不报进度
                            if (caseLength > 0)
                                callBack.onProgress((int) (total * 100 / caseLength));
                            fileOutputStream.write(buffer, 0, len);
                        }
                        callBack.onRequestComplete("sucess");
                    } catch (Exception e) {
                        // A Toast needs a Looper thread, so it is posted to the main looper. This
                        // callback thread goes on to report "timeOut" right away.
                        Log.i(TAG, "onResponse: okDownloadFile fail"+e.getMessage());
                        //提示交给主线程，本线程接着回调
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "下载失败！",Toast.LENGTH_SHORT).show();
                            }
                        });
                        callBack.onRequestComplete("timeOut");
                    } finally {
                        // Both streams are closed here whether or not the copy succeeded. Because
                        // they are still null when the non-success check throws, nothing is opened
                        // in that case.
                        if (is != null) {
                            is.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                    }

                }
            }
        });
    }

    /**
     * Returns the plain-HTTP base, which no method in this class uses itself.
     */
    public static String getHttpRootUrl() {
        return httpRootUrl;
    }
    /**
     * URL请求的参数部份
     */
    public static String getdTokenParmStr() {
        // Lets code that builds its own URLs append the same token query string these requests
        // use.
        return dTokenParmStr;
    }
    /**
     * 回调接口
     */
    public interface CallBack{
        /**
         * In this class result is always a String: the reply text, "sucess" or "timeOut".
         */
        public void onRequestComplete(Object result);
        /**
         * Called only by the two download methods, with a percentage up to 100, and only when the
         * server states a length.
         */
        public void onProgress(int progress);
    }
}
