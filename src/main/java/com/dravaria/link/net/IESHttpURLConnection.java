package com.dravaria.link.net;

import android.util.Log;

import com.dravaria.link.IESException;
import com.dravaria.link.IESSDK;
import com.dravaria.link.FileLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 提供安全的http接口。
 * <p>
    * 在进行 http通信前，需要保证iES 帐号已成功登录。
 * 
 */
public class IESHttpURLConnection{
    /**
     * 初始化方法。
     * <p>
     * 若Inode不在线(onlineType为0)，则请求Inode登录并抛出IESException(9)。<br>
     * 若处于SSLVPN代理网络下(onlineType为2)，则URL会被改写为经SSLVPN访问的地址。<br>
     * 
     * @param url 需要向服务器请求的地址
     * @throws IOException 参考{@link HttpsURLConnection}
     * @throws IESException Inode不处于在线状态。<br>
     * @see HttpsURLConnection
     */
    public IESHttpURLConnection(URL url) throws IOException, IESException {
        // There is no isIesInit check and no scheme check here. Under type 2 any URL is rewritten;
        // otherwise it is used unchanged.
        int onlineType = IESSDK.getOnlineType();
        String requestUrl = url.toString();
        if (onlineType == 0) {
            //客户端未在线，需要客户端登录
            IESSDK.requestInodeLogin();
            throw new IESException(9);
        }
        if (onlineType == 2) {
            requestUrl = SslvpnHelper.rewriteUrl(url.toString());
        }
        // The final, possibly rewritten, URL is written to the debug log.
        Log.d("iES_http","dstUrl "+requestUrl);
        // The cast means a URL whose connection is not an HttpURLConnection, such as a file: URL,
        // fails with ClassCastException.
        connection = (HttpURLConnection) (new URL(requestUrl)).openConnection();
    }

    /**
     * 断开连接。
     */
    public void disconnect() {
        connection.disconnect();
    }
    
    /**
     * 建立连接，并在请求中附带SSLVPN的Cookie。
     * 
     * @throws IOException 参考{@link HttpsURLConnection}
     * @see HttpsURLConnection
     */
    public void connect() throws IOException {
        // The Cookie is attached only here. getInputStream and getOutputStream connect implicitly,
        // so skipping connect() sends no Cookie. Once connected, addRequestProperty throws
        // IllegalStateException.
        connection.addRequestProperty("Cookie", SslvpnHelper.getUid());
        connection.connect();
    }
    
    /**
     * 判断本链接是否可输入。
     * 
     * @return true：可输入。<br>false：不可输入。<br>
     */
    public boolean getDoInput() {
        return connection.getDoInput();
    }
    
    /**
     * 判断本链接是否可输出。
     * 
     * @return true：可输出。<br>false：不可输出。<br>
     */
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    /**
     * 获取接收流。
     * 
     * @return InputStream 参考{@link HttpsURLConnection#getInputStream()}
     * @throws IOException 参考{@link HttpsURLConnection#getInputStream()}
     * @see HttpsURLConnection#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }
    
    /**
     * 获得数据内容的长度。
     * 
     * @return int 参考{@link HttpsURLConnection#getContentLength()}
     * @see HttpsURLConnection#getContentLength()
     */
    public int getContentLength() {
        return connection.getContentLength();
    }
    
    /**
     * 获取发送流。
     * 
     * @return OutputStream 参考{@link HttpsURLConnection#getOutputStream()}
     * @throws IOException 参考{@link HttpsURLConnection#getOutputStream()}
     * @see HttpsURLConnection#getOutputStream()
     */
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }
    
    /**
     * 获取URL。
     * 
     * @return URL 参考{@link HttpsURLConnection#getURL()}
     * @see HttpsURLConnection#getURL()
     */
    public URL getURL() {
        return connection.getURL();
    }
    
    /**
     * 设置本链接是否可输入。
     * 
     * @param newValue true：设置为可输入状态。<br>false：设置为不可输入状态。<br>
     */
    public void setDoInput(boolean newValue) {
        connection.setDoInput(newValue);
    }
    
    /**
     * 设置本链接是否可输出。
     * 
     * @param newValue true：设置为可输出状态。<br>false：设置为不可输出状态。<br>
     */
    public void setDoOutput(boolean newValue) {
        connection.setDoOutput(newValue);
    }
    
    /**
     * 设置连接超时时间。
     * <p>
     * 
     * @param timeoutMillis 超时时间（毫秒）
     * @see HttpURLConnection#setConnectTimeout(int)
     */
    public void setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    /**
     * 获取连接超时时间。
     * <p>
     * @return int 超时时间（毫秒）
     */
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    /**
     * 设置读取超时时间。
     * <p>
     * 
     * @param timeoutMillis 超时时间（毫秒）
     * @see HttpURLConnection#setReadTimeout(int)
     */
    public void setReadTimeout(int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
    }
    
    /**
     * 获取读取超时时间。
     * <p>
     * @return int 超时时间（毫秒）
     */
    public int getReadTimeout() {
        return connection.getReadTimeout();
    }

    /**
     * Set once in the constructor and never replaced.
     */
    private HttpURLConnection connection;
}
