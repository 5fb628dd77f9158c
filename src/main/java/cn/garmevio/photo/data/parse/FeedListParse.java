/*
 * Parses a feed response into a FeedSet: header counts and hasMore, then a list whose items are
 * typed by their type field and whose data payload Gson decodes into activity, ad or best-pocoer
 * data.
 */
package cn.garmevio.photo.data.parse;

import android.text.TextUtils;

import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.discover.bestpocoer.BestPocoItem;
import cn.garmevio.photo.data.model.feed.AdData;
import cn.garmevio.photo.data.model.feed.FeedItem;
import cn.garmevio.photo.data.model.feed.FeedSet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListParse {

    public static FeedSet parseJson(String jsonStr) {
        FeedSet set = null;
        // Null or empty input yields null; otherwise a FeedSet is returned even after a
        // JSONException, holding the header values read so far but no list.
        if(TextUtils.isEmpty(jsonStr)) return set;
        set = new FeedSet();
        try {
            // One Gson instance is created per call and shared by all item parsers in the loop.
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Missing header fields default to false and 0.
            set.setHasMore(jsonObject.optBoolean("hasMore"));
            set.setFeedCount(jsonObject.optInt("feedCount"));
            set.setRecommendCount(jsonObject.optInt("recommendCount"));
            List<FeedItem> list = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jo = jsonArray.getJSONObject(i);
                FeedItem item = new FeedItem();
                String type = jo.getString("type");
                item.setType(type);
                // recommend_act and feed_act share the activity parser; any unrecognised type is
                // still added with only its type set.
                if("recommend_act".equals(type) || "feed_act".equals(type)){
                    parseAct(item,jo,gson);
                }else if("ad".equals(type)){
                    parseAd(item,jo,gson);
                }else if ("best_pocoer".equals(type)){
                    parseBestPoco(item,jo,gson);
                }
                list.add(item);
            }
            set.setList(list);
        } catch (JSONException e) {
            e.printStackTrace();
            return set;
        }
        return set;
    }

    /**
     * getString returns the text of data, which Gson reads as a list of BestPocoItem; a Gson
     * syntax error is not a JSONException, so parseJson does not catch it.
     */
    private static void parseBestPoco(FeedItem item, JSONObject jo, Gson gson) throws JSONException {
        String json = jo.getString("data");
        TypeToken<ArrayList<BestPocoItem>> listToken = new TypeToken<ArrayList<BestPocoItem>>() {};
        List<BestPocoItem> list = gson.fromJson(json,listToken.getType());
        item.setBestPocoData(list);
    }

    private static void parseAd(FeedItem item, JSONObject jo, Gson gson) throws JSONException {
        String json = jo.getString("data");
        AdData data = gson.fromJson(json,AdData.class);
        item.setAdData(data);
    }

    private static void parseAct(FeedItem item, JSONObject jo, Gson gson) throws JSONException {
        String json = jo.getString("data");
        ListItem actItem = gson.fromJson(json,ListItem.class);
        item.setActData(actItem);
    }

}
