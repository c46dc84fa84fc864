/*
 * Reads an OkHttp response body into a UTF-8 string, and separately appends text lines to a file.
 * convertResponse passes the body's byte stream to readFromInputStream. That method returns null
 * for a null stream or any read or decoding failure, and it logs the failure instead of throwing
 * it.
 */
package com.aldelin.lib.http.convert;

import com.lzy.okgo.convert.Converter;
import com.aldelin.lib.util.TQLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class StringConvert implements Converter<String> {

    @Override
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        // A missing body yields null, not an empty string.
        if (body == null) return null;
        InputStream inputStream = body.byteStream();
        return readFromInputStream(inputStream);
    }

    public static String readFromInputStream(InputStream inputStream) {
        String resultString = null;
        StringBuilder sb = null;
        try {
            if (inputStream != null) {
                sb = new StringBuilder();
                String line;
                InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader buffer = new BufferedReader(inputReader);
                // The body is copied in chunks so line terminators are kept as received.
                char[] chunk = new char[4096];
                int count;
                while ((count = buffer.read(chunk)) != -1) {
                    sb.append(chunk, 0, count);
                }
                // resultString is set only after the loop ends, so a failure partway through
                // returns null rather than a partial body.
                resultString = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            TQLog.e("HttpClient", "readFromInputStream "+e.toString());
        }
        return resultString;

    }




    /**
     * Appends the text plus a newline to the named file in UTF-8, creating the file if needed. A
     * null name or null text writes nothing, and errors are only printed.
     */
    public static void writeLogZH(String fileName, String string) {
        if (string == null || fileName == null)
            return;
        String strContent = string + "\n";
        try {
            File file = new File(fileName);
            if (!file.exists()){
                file.createNewFile();
            }

            // The true flag opens the file in append mode, so earlier lines are kept.
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(file, true),"UTF-8");
            BufferedWriter writer = new BufferedWriter(write);
            writer.write(strContent);
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
