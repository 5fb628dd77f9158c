/*
 * Holds the camera JSON in a static field shared by the shooting-tool screens. requestCameraJson
 * loads camera.json through AssetJsonCache, posts it to the given handler under the caller's what
 * code and then stores it. The list getters parse the stored JSON into SortModel lists on every
 * call, so they depend on a load having completed.
 */
package cn.garmevio.photo.ui.send;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.AssetJsonCache;
import cn.garmevio.photo.data.parse.ShottingToolParser;
import cn.garmevio.photo.ui.send.search.SortModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShottingToolCache {
    private static JSONObject cachedJson;

    public static JSONObject getCachedJson() {
        return cachedJson;
    }

    public static void requestCameraJson(final Context context, final Handler handler, final int what) {
        AssetJsonCache cache = new AssetJsonCache(context, "camera_share", "Camera", "camera.json");
        cache.load(new AssetJsonCache.ResultCallback() {
            @Override
            public void onLoaded(JSONObject resultJson) {
                final Message msg = handler.obtainMessage();
                msg.obj = resultJson;
                msg.what = what;
                handler.sendMessage(msg);
                // Stored only after the message is sent, so the receiver should take the JSON from
                // msg.obj rather than from getCachedJson.
                cachedJson = resultJson;
            }
        });
    }

    public static ArrayList<SortModel> getCameraList() {
        return ShottingToolParser.paramsSortModel(cachedJson);
    }

    public static ArrayList<SortModel> getCameraListByBrand(String brandName) {
        if (brandName != null) {
            return ShottingToolParser.paramsSortModel(cachedJson, brandName);
        }
        // A null brand returns null rather than the full list.
        return null;
    }
}
