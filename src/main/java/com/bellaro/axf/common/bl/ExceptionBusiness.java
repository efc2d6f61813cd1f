/*
 * Reports device details and errors to a server as URL-encoded form posts. recordOperation starts
 * a new thread that posts the model, SDK level, release and a given request address to the
 * insertMobelInfo path. If that post fails, the failure is passed to commitException on the same
 * thread. commitException cuts an exception's stack trace down to a short string with
 * getErrorInfoFromException, then posts it with the same device fields to the mobileService path
 * on the caller's thread. It then logs the string. Both posts build their address from
 * ViewContent.http and get a client from HttpUtil.getClient(false).
 */
package com.bellaro.axf.common.bl;

import android.util.Log;

import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.net.HttpUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ExceptionBusiness {

    /**
     * 提交机型信息与请求地址的后台任务
     */
    protected static class NewRunnable implements Runnable {
        /**
         * Address reported in the REQUESTURL field; it is fixed when the task is built.
         */
        private String requestUrl;

        public NewRunnable(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        /**
         * 执行程序逻辑
         */
        @Override
        public void run() {
            // 从连接池中获取Client
            HttpClient client = HttpUtil.getClient(false);

            // 请求url
            StringBuffer url = new StringBuffer();

            url.append(ViewContent.http);
            url.append("/control/insertMobelInfo");

            HttpPost post = new HttpPost(url.toString());

            // 添加请求信息
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            nvps.add(new BasicNameValuePair("MODEL", android.os.Build.MODEL));
            nvps.add(new BasicNameValuePair("SDK", android.os.Build.VERSION.SDK));
            nvps.add(new BasicNameValuePair("RELEASE",
                    android.os.Build.VERSION.RELEASE));
            nvps.add(new BasicNameValuePair("OTHER",""));
            nvps.add(new BasicNameValuePair("REQUESTURL",
                    requestUrl));

            try {
                post.setEntity(new UrlEncodedFormEntity(nvps));

                // 发送请求
                client.execute(post);

            }
            catch (Exception e) {
                // The report runs on this background thread, so a failed post never reaches the
                // thread that called recordOperation.
                commitException(e);
            }
        }

    }

    /**
     * 
     * 方法名: recordOperation 
     * 描述: 在新线程中提交机型信息与请求地址
     */
    public static void recordOperation(String requestUrl) {
        NewRunnable nr = new NewRunnable(requestUrl);

        Thread t = new Thread(nr);

        // Returns at once without joining the thread, so callers never wait for or see the outcome
        // of the post.
        t.start();

    }
    
    /**
     * 
     * 方法名: getErrorInfoFromException 
     * 描述: 根据exception返回截断后的错误信息
     * @param e
     * @return
     * String 
     */
    public static String getErrorInfoFromException(Exception e) {
        String s = "";

        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            s = sw.toString();

            // Traces of 100 characters or fewer are kept whole. Longer ones are cut to at most
            // 119: a 110-character trace stays 110, and a 250-character trace becomes 119.
            if (s.length() > 100) {
                s = s.substring(0, Math.min(s.length(), 119));
            }

        }
        catch (Exception e1) {
            // Fallback text so that callers always get a non-empty string, even when writing the
            // trace fails.
            s = "bad getErrorInfoFromException";
        }

        return s;
    }
    
    /**
     * 
     * 方法名: commitException 
     * 描述: 全局异常提交信息
     * @param e
     * void 
     */
    public static void commitException(Exception e) {
        String error_message ="";
        
        // The message is built before any network work, so it is still logged below if the post
        // fails.
        error_message =getErrorInfoFromException(e);
        
        // 从连接池中获取Client
        HttpClient client = HttpUtil.getClient(false);

        // 请求url
        StringBuffer url = new StringBuffer();

        url.append(ViewContent.http);
        url.append("/control/mobileService");

        // 添加请求信息
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        
        nvps.add(new BasicNameValuePair("MODEL", android.os.Build.MODEL));
        nvps.add(new BasicNameValuePair("SDK", android.os.Build.VERSION.SDK));
        nvps.add(new BasicNameValuePair("RELEASE", android.os.Build.VERSION.RELEASE));
        nvps.add(new BasicNameValuePair("EXCEPTION",error_message));
        nvps.add(new BasicNameValuePair("OTHER",""));

        HttpPost post = new HttpPost(url.toString());

        try {
            post.setEntity(new UrlEncodedFormEntity(nvps));
            
            // 发送请求
            HttpResponse response = client.execute(post);
            
            // 获取返回Entity
            EntityUtils.toString(response.getEntity());
        }
        catch (Exception e1) {
            
        }
       
        Log.e("Error Message:" ,error_message);
    }

}
