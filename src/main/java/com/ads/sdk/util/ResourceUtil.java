/*
 * Looks up resources named by strings of the form "R.type.name" and turns them into ids with
 * Resources.getIdentifier. It then reads string resources, or raw resources as Properties, through
 * those ids.
 */
package com.ads.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceUtil {

    //取得资源string
    public static String getString(Context context,String resourceName){
        return context.getResources().getString(getResourceId(context,resourceName));
    }
    //根据"R.类型.名称"形式的字符串取得资源id
    public static int getResourceId(Context context,String resourceName) {
        if (resourceName != null) {
            try {
                // For example, "R.raw.a_params" splits into R, raw and a_params, and is looked up
                // as the name a_params of type raw in the app's package. getIdentifier returns 0
                // when nothing matches.
                String[] parts = resourceName.split("\\.",3);
                if(parts.length==3){
                    return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // A null resourceName, or one with fewer than three parts, yields 0.
        return 0;
    }

    public static Properties loadProperties(Context context,String resourceName) throws IOException {
        // An unresolved name gives id 0, and openRawResource then throws
        // Resources.NotFoundException. Try-with-resources closes the stream whether or not load
        // succeeds.
        int resourceId = getResourceId(context,resourceName);
        Properties properties=new Properties();
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            properties.load(in);
        }
        return properties;
    }
}
