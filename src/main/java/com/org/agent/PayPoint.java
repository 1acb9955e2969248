/*
 * Loads the asset paypoint.json, a flat JSON object from product key to billing point code, into a
 * static map that readPayPoint returns. The file is read fully as bytes, decoded to text, parsed,
 * and each value is stored as a string.
 */
package com.org.agent;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPoint {
    private static final String TAG = "PayPoint";
    //商品id -> 计费点代码
    private static Map<String, String> pointMap;

    /**
     * Returns null when the asset cannot be opened or is empty. A parse failure leaves pointMap as
     * it was before, or partly filled, and that map is returned.
     */
    public static Map<String, String> readPayPoint(Context context) {
        String str = null;
        try{
            str=readInputStream(context.getResources().getAssets().open("paypoint.json"));
            if(!IsEmpty.isEmpty(str)) {
                parseJSON(str);
                return pointMap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void parseJSON(String json) {
        try{
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            pointMap = new HashMap<String, String>();
            while(keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values into text, e.g. 6 becomes "6".
                String value = jsonObject.getString(key);
                pointMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String readInputStream(InputStream inStream){
        if(inStream==null) return "";
        String result="";
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while( (len=inStream.read(buffer))!=-1){
                outStream.write(buffer, 0, len);
            }
            // Decodes with the platform default charset, which on Android is UTF-8.
            result=new String(outStream.toByteArray());
        } catch (IOException e) {
            Log.i(TAG,"readInputStream excetion: "+e);
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not the read succeeded.
            closeIO(inStream, outStream);
        }
        return result;
    }

    private static void closeIO(InputStream is, OutputStream out) {
        try {
            if (null != out) {
                out.flush();
                out.close();
            }
            if (null != is) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
