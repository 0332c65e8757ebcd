package com.ads.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceUtil {

    //取得资源string
    public static String getString2(Context context,String id){
        // A name that does not resolve gives id 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getResourceId(context,id));
    }
    //根据"R.类型.名称"形式的字符串取得资源id
    public static int getResourceId(Context context,String id) {
        if (id != null) {
            try {
                // The limit of 3 keeps later dots in the name. "R.raw.a_params" gives type "raw"
                // and name "a_params", while "R.raw.x.y" gives name "x.y".
                String[] namespace = id.split("\\.",3);
                if(namespace.length==3){
                    id=namespace[2];
                    return context.getResources().getIdentifier(id, namespace[1], context.getPackageName());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // A null id, or one with fewer than three parts, yields 0.
        return 0;
    }

    public static Properties loadProperties(Context context,String id) throws IOException {
        int resourceId = getResourceId(context,id);
        Properties properties=new Properties();
        // An id of 0 makes openRawResource throw Resources.NotFoundException, which is unchecked.
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            properties.load(in);
        }
        return properties;
    }
}
