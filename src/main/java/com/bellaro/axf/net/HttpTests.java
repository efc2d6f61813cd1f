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

    /**
     * The server address, user and password come from the arguments or the system properties
     * axf.server, axf.username and axf.password; the given ones stay the defaults.
     */
    public static void main(String[] args) {
        String server = setting(args, 0, "axf.server", "https://192.168.1.136:7444");
        HttpClient httpclient = HttpUtil.getClient(true);
        // The client comes from HttpUtil.getClient(true), which also serves https addresses.
        HttpPost httpPost = new HttpPost(server + "/control/login");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("USERNAME", setting(args, 1, "axf.username", "admin")));
        nvps.add(new BasicNameValuePair("PASSWORD", setting(args, 2, "axf.password", "<password>")));
        try {
            // UrlEncodedFormEntity without a charset uses the HttpClient default encoding, hence
            // the UnsupportedEncodingException catch.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            HttpResponse response = httpclient.execute(httpPost);
            // Reading the whole entity consumes it, releasing the connection before shutdown; the
            // server's answer is printed.
            System.out.println(EntityUtils.toString(response.getEntity()));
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

    private static String setting(String[] args, int i, String property, String def) {
        return args.length > i ? args[i] : System.getProperty(property, def);
    }

}
