package com.dravaria.link.net;

import android.text.TextUtils;

import com.dravaria.link.IESException;
import com.dravaria.link.IESSDK;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
* 提供安全的Http接口。
* <p>
* 在进行Http通信前，应用程序需要先初始化iES SDK，并且需要保证iES帐号已成功登录。<br>
*/
public class IESHttpClient {

    /**
     * Returns the shared parameters of the single underlying client, so changes affect every later
     * request.
     */
    public HttpParams getParams()
    {
        return client.getParams();
    }

    public ClientConnectionManager getConnectionManager()
    {
        return client.getConnectionManager();
    }

    /**
    * 执行Http请求。
    * <p>
    * 若Inode不在线(onlineType为0)，则抛出IESException(9)。<br>
    * 若处于SSLVPN代理网络下(onlineType为2)，请求的URL会被改写为经SSLVPN访问的地址。
    * 
    * @param request
    * @return HttpResponse 由服务端返回的Http响应
    * @throws IOException
    * @throws ClientProtocolException
    * @throws IESException Inode不在线或URL不合法
    */
    public HttpResponse execute(HttpRequestBase request)
            throws IOException, ClientProtocolException, IESException
    {
        // prepareRequest changes the request in place. Executing the same object twice prepares it
        // twice and adds a second Cookie header.
        prepareRequest(request);
        return client.execute(request);
    }

    /**
    * 执行Http请求。
    * <p>
    * 若Inode不在线(onlineType为0)，则抛出IESException(9)。<br>
    * 若处于SSLVPN代理网络下(onlineType为2)，请求的URL会被改写为经SSLVPN访问的地址。
    * 
    * @param request
    * @param context
    * @return HttpResponse 由服务端返回的Http响应
    * @throws IOException
    * @throws ClientProtocolException
    * @throws IESException Inode不在线或URL不合法
    */
    public HttpResponse execute(HttpRequestBase request, HttpContext context)
            throws IOException, ClientProtocolException, IESException
    {
        prepareRequest(request);
        return client.execute(request, context);
    }

    /**
    * 执行Http请求。
    * <p>
    * 若Inode不在线(onlineType为0)，则抛出IESException(9)。<br>
    * 若处于SSLVPN代理网络下(onlineType为2)，请求的URL会被改写为经SSLVPN访问的地址。
    * 
    * @param request
    * @param responseHandler
    * @return Object 由服务端返回的Http响应
    * @throws IOException
    * @throws ClientProtocolException
    * @throws IESException Inode不在线或URL不合法
    */
    public Object execute(HttpRequestBase request, ResponseHandler responseHandler)
            throws IOException, ClientProtocolException, IESException
    {
        prepareRequest(request);
        return client.execute(request, responseHandler);
    }

    /**
    * 执行Http请求。
    * <p>
    * 若Inode不在线(onlineType为0)，则抛出IESException(9)。<br>
    * 若处于SSLVPN代理网络下(onlineType为2)，请求的URL会被改写为经SSLVPN访问的地址。
    * 
    * @param request
    * @param responseHandler
    * @param context
    * @return Object 由服务端返回的Http响应
    * @throws IOException
    * @throws ClientProtocolException
    * @throws IESException Inode不在线或URL不合法
    */
    public Object execute(HttpRequestBase request, ResponseHandler responseHandler, HttpContext context)
            throws IOException, ClientProtocolException, IESException
    {
        prepareRequest(request);
        return client.execute(request, responseHandler, context);
    }

    /**
    * 初始化方法。
    * <p>
    * 若iES SDK没有初始化，则抛出IESException(51)。<br>
    * 若Inode不在线(onlineType为0)，则请求Inode登录并抛出IESException(9)。<br>
    * 否则为443和8443端口注册https方案。
    * 
    * @throws IESException iES SDK没有初始化或Inode不在线
    */
    public IESHttpClient()
            throws IESException
    {
        client = null;
        if(!IESSDK.isIesInit())
            throw new IESException(51);
        client = new DefaultHttpClient();
        int onlineType = IESSDK.getOnlineType();
        // Login is only requested; the constructor still fails, so callers must construct again
        // after login succeeds.
        if(onlineType == 0)
        {
            IESSDK.requestInodeLogin();
            throw new IESException(9);
        }
        SchemeRegistry schemeRegistry = client.getConnectionManager().getSchemeRegistry();
        // Schemes are kept by name, so the later registration wins: 443 stays the default port of
        // an https URL without one. A URL that names a port, such as 8443, uses that port.
        schemeRegistry.register(new Scheme("https", new TlsSocketFactory(this, (byte)0), 8443));
        schemeRegistry.register(new Scheme("https", new TlsSocketFactory(this, (byte)0), 443));
    }

    private void prepareRequest(HttpRequestBase request)
            throws IESException
    {
        String url = request.getURI().toString();
        try
        {
            if(TextUtils.isEmpty(url))
                throw new IESException(9003);
            if(IESSDK.getOnlineType() == 0)
                throw new IESException(9);
            if(IESSDK.getOnlineType() == 2)
                if(!SslvpnHelper.isV3Disabled())
                {
                    if(!url.toLowerCase(Locale.getDefault()).startsWith("http://"))
                        throw new IESException(9003);
                    url = SslvpnHelper.rewriteUrl(url);
                } else
                {
                    if(!url.toLowerCase(Locale.getDefault()).startsWith("http://") && !url.toLowerCase(Locale.getDefault()).startsWith("https://"))
                        throw new IESException(9003);
                    url = SslvpnHelper.rewriteUrl(url);
                }
            // If new URI throws URISyntaxException it is swallowed: the request keeps its old URI
            // and gets no Cookie header. Otherwise the Cookie from getUid is added for every
            // online type, not only SSLVPN.
            request.setURI(new URI(url));
            request.addHeader("Cookie", SslvpnHelper.getUid());
        }
        catch(URISyntaxException ignored) { }
    }

    private HttpClient client;
}
