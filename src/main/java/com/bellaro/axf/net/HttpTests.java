package com.bellaro.axf.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpTests{

    public static void main(String[] args) {
        HttpClient httpclient = HttpUtil.getClient(true);
        // Fixed LAN address over HTTPS; the client comes from HttpUtil.getClient(true).
        HttpPost httpPost = new HttpPost("https://192.168.1.136:7444/control/login");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("USERNAME", "admin"));
        nvps.add(new BasicNameValuePair("PASSWORD", "<password>"));
        try {
            // UrlEncodedFormEntity without a charset uses the HttpClient default encoding, hence
            // the UnsupportedEncodingException catch.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            HttpResponse response = httpclient.execute(httpPost);
            // Reading the whole entity consumes it, releasing the connection before shutdown; the
            // text is discarded.
            EntityUtils.toString(response.getEntity());
            // Shutdown runs only on success; on an exception the connection manager stays open.
            httpclient.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
