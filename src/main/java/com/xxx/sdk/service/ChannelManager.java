/*
 * Manages login and binding channels, each created by reflection from its ChannelType's class name
 * and cached in a map and a list. The manager routes token loading and activity results to those
 * channels. It also keeps, in memory, the channel ids bound to each user: setUserId2BindChannelIds
 * loads them and a successful server bind appends to them. init must run first because it creates
 * the list, the map and the Facebook AppEventsLogger that submit uses for analytics events.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IChannelBindListener;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.service.channel.BaseChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelManager
{
    private static ChannelManager instance;
    /**
     * The '#'-separated keys passed to init, kept in their given order.
     */
    private String[] channelTypeKeys;
    /**
     * Used to broadcast activity results; it holds channels created by init, followed by any
     * created lazily later.
     */
    private ArrayList<BaseChannel> channels;
    /**
     * Maps a user id to a JSONArray of integer channel ids. Appends are not de-duplicated.
     */
    private Map<String, JSONArray> userId2BindChannelId = new HashMap<>();
    private Map<ChannelType, BaseChannel> channelMap;
    /**
     * Created in init; submit returns silently while it is null.
     */
    private AppEventsLogger logger;

    /**
     * Creates the channel on first request. If creation fails, the map has no entry and null is
     * returned, so the next call retries.
     */
    private BaseChannel getChannel(ChannelType channelType)
    {
        if (channelMap.get(channelType) == null)
        {
            initChannel(channelType);
        }
        return channelMap.get(channelType);
    }

    /**
     * The key must be a ChannelType constant name; the same lazy creation applies.
     */
    private BaseChannel getChannel(String channelKey)
    {
        ChannelType channelType = ChannelType.valueOf(channelKey);
        if (channelMap.get(channelType) == null)
        {
            initChannel(channelType);
        }
        return channelMap.get(channelType);
    }

    public static ChannelManager getInstance()
    {
        if (instance == null)
        {
            instance = new ChannelManager();
        }
        return instance;
    }

    /**
     * Needs a public no-arg constructor. A failure is logged and leaves the channel out of both
     * the list and the map.
     */
    private void initChannel(ChannelType channelType)
    {
        try
        {
            Class channelClass = Class.forName(channelType.getChannelClassName());
            BaseChannel channel = (BaseChannel) channelClass.newInstance();
            channel.init();
            channels.add(channel);
            channelMap.put(channelType, channel);
        }
        catch (Exception e)
        {
            Log.e("XSDK", "init channel error:", e);
            e.printStackTrace();
        }
    }

    /**
     * Appends the channel id to the user's array, creating the array on first bind.
     */
    private void setBindChannel(ChannelType channelType, String uid, String token)
    {
        JSONArray channelIdArray = userId2BindChannelId.get(uid);
        if (channelIdArray == null)
        {
            channelIdArray = new JSONArray();
            userId2BindChannelId.put(uid, channelIdArray);
        }
        channelIdArray.put(channelType.getChannelId());
    }

    /**
     * Failure codes passed to the listener: 1 when no user is logged in, and 5 when the request
     * fails. The request is sent from a worker thread, so the listener runs on whichever thread
     * HttpClient calls back on.
     */
    public void bindChannel(String channelTypeKey, final String authToken, final IChannelBindListener
            listener)
    {
        final SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        if (user == null)
        {
            Log.e("XSDK", "user not login. bindChannel failed");
            listener.onFailed(1, "");
            return;
        }
        final ChannelType channelType = ChannelType.valueOf(channelTypeKey);
        if (channelType == null)
        {
            Log.e("XSDK", "channel type key not define : " + channelTypeKey);
            return;
        }
        final String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

        final Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", Integer.toString(channelType.getChannelId()));
        params.put("gameAppId", appId);
        params.put("userId", user.getId());
        params.put("verifyData", authToken);
        // The signature is computed over the four entries before it is added, so it does not cover
        // itself.
        params.put("sign", GUtils.md5Sign(params, appKey));

        GUtils.runInThread(new Runnable()
        {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL("/user/bindSDKAccount"), params, new
                        IHttpClientListener()
                        {
                            @Override
                            public void onFail()
                            {
                                listener.onFailed(5, "");
                            }

                            @Override
                            public void onSuccess(String data)
                            {
                                try
                                {
                                    Log.d("XSDK", "bind channel result json:" + data);
                                    JSONObject obj = new JSONObject(data);
                                    int code = obj.getInt("code");
                                    if (code == 0)
                                    {
                                        // Only code 0 records the bind locally, so isBindChannel
                                        // reflects it without reloading from the server.
                                        setBindChannel(channelType, user.getId(), authToken);
                                        listener.onSuccess();
                                    }
                                    else
                                    {
                                        Log.e("XSDK", "bind channel failed. reason:" + obj.optString("reason"));
                                        listener.onFailed(StateCode.BindStateCode.BIND_RESULT_FAILED, obj.optString("reason"));
                                    }

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    Log.e("XSDK", "bind channel:",e);
                                    listener.onFailed(StateCode.BindStateCode.FUNC_ERROR, "");
                                }
                            }
                        });
            }
        });
    }

    public String[] getChannelKeys()
    {
        return channelTypeKeys;
    }

    /**
     * An empty string gives no keys; "A#B" gives two keys, each of which must name a ChannelType
     * constant. Calling init again discards all previously created channels.
     */
    public void init(String channelTypeKeys)
    {
        channels = new ArrayList<>();
        channelMap = new HashMap<>();
        this.channelTypeKeys = channelTypeKeys.length() > 0 ? channelTypeKeys.split
                ("#") :
                new String[0];
        for (int i = 0; i < this.channelTypeKeys.length; i++)
        {
            ChannelType channelType = ChannelType.valueOf(this.channelTypeKeys[i]);
            if (channelType != null)
            {
                initChannel(channelType);
            }
        }
        logger = AppEventsLogger.newLogger(SdkManager.getInstance().getActivity());
    }

    /**
     * Compares stored ids with the channel's integer id; an entry that cannot be read as an int
     * ends the search with false.
     */
    public Boolean isBindChannel(String channelTypeKey)
    {
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        if (user == null)
        {
            return false;
        }

        ChannelType channelType = ChannelType.valueOf(channelTypeKey);
        if (channelType == null)
        {
            return false;
        }
        JSONArray channelIds = userId2BindChannelId.get(user.getId());
        if (channelIds == null || channelIds.length() <= 0)
        {
            return false;
        }

        for (int i = 0; i < channelIds.length(); i++)
        {
            try
            {
                if (channelIds.getInt(i) == channelType.getChannelId())
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                return false;
            }
        }
        return false;
    }

    public void loadToken(Activity activity, String channelTypeKey, IChannelLoginListener
            listener)
    {
        BaseChannel channel = getChannel(channelTypeKey);
        if (channel == null)
        {
            // Code 4 signals that the channel could not be created.
            listener.onFailed(4);
            return;
        }
        channel.getToken(activity, listener);
    }

    /**
     * Only channels created so far receive the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (BaseChannel channel : channels)
        {
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the user's whole array, discarding earlier appends.
     */
    public void setUserId2BindChannelIds(String id, JSONArray channelIds)
    {
        userId2BindChannelId.put(id, channelIds);
    }

    /**
     * Only Facebook events are sent. keys, types and values are parallel arrays indexed together.
     * A non-numeric value for type "2" throws, which reports onFailed(2).
     */
    public void submit(ChannelType channelType, final ISDKListener listener, final String
            eventName, final JSONArray keys, final JSONArray values, final JSONArray types)
    {
        if (logger == null||channelType != ChannelType.FACEBOOK)
        {
            return;
        }
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Bundle parameters = null;
                    // With no keys the bundle stays null, so the event is logged without
                    // parameters.
                    if (keys.length() > 0)
                    {
                        parameters = new Bundle();
                        for (int i = 0; i < keys.length(); i++)
                        {
                            String key = keys.optString(i);
                            String type = types.optString(i);
                            String value = values.optString(i);
                            // type "2" marks an integer parameter
                            if (type != null && type.equals("2"))
                            {
                                parameters.putInt(key,Integer.parseInt(value));
                            }
                            else
                            {
                                parameters.putString(key, value);
                            }
                        }
                    }
                    logger.logEvent(eventName,parameters);
                    listener.onSuccess();
                }
                catch (Exception e)
                {
                    Log.e("XSDK",e.getMessage());
                    listener.onFailed(2);
                }
            }
        });
    }
    /**
     * Shorthand for submit with ChannelType.FACEBOOK.
     */
    public void submitByFacebook(final ISDKListener listener, final String
            eventName, final JSONArray keys, final JSONArray values, final JSONArray types)
    {
        submit(ChannelType.FACEBOOK,listener,eventName,keys,values,types);
    }
}
