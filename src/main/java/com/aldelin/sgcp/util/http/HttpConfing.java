/*
 * Resolves the server host, port, timeouts and page size once, when the class is first loaded.
 * Host and port come from the "LoginActivity" shared preferences. They fall back to string
 * resources when the stored host is empty or the stored port is 0, with the is_debug resource
 * choosing between the debug and release values. HttpFactory reads HOST and PORT when it builds
 * its connection pool.
 */
package com.aldelin.sgcp.util.http;

import android.content.Context;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;

/**
 * PORT mixes a String branch and an int branch in one conditional, so the int is boxed and then
 * turned into text with toString. A stored 8080 gives "8080", and a stored 0 falls back to the
 * resource string.
 */
public class HttpConfing {
	//host
	public static String HOST = GlobalApplication
			.getInstance()
			.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE)
			.getString("host", "").equals("") ? GlobalApplication.getInstance().
					getString(GlobalApplication.getInstance().getString(R.string.is_debug).equals("true")?R.string.host_d:R.string.host)
					: GlobalApplication.getInstance()
					.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("host", "");
	
    //端口
	public static String PORT = (GlobalApplication
			.getInstance()
			.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE)
			.getInt("port", 0) == 0  ?
			GlobalApplication.getInstance().
			getString(GlobalApplication.getInstance().getString(R.string.is_debug).equals("true")?R.string.port_d:R.string.port):
			GlobalApplication.getInstance()
			.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getInt("port", 0)).toString();
    /**
     * 连接超时参数
     */
    public static final int CONNECT_TIME_OUT = Integer.valueOf(Utils.getString(R.string.conncetion_time_out));
    /**
     * 数据包传输超时参数
     */
    public static final int SO_TIME_OUT = Integer.valueOf(Utils.getString(R.string.so_time_out));
    /**
     * 页面显示的数据条数
     */
    public static String rowsInPage = Utils.getString(R.string.rows_in_page);
}
