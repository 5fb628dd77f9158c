/*
 * Builds the country and area code list for phone entry from a bundled asset and hands it to a
 * Handler. loadZoneNumbers reads the JSON array synchronously on the calling thread.
 * parseZoneNumbers turns each object into a ZoneNumItem, marks where each run of equal
 * AreaChinaFirstEn values starts, and records that index per letter. The finished ZoneNumSet
 * arrives as what 100; a read or JSON failure sends an empty 101 and no partial list.
 */
package cn.garmevio.photo.ui.login.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.photo.analytics.config.loader.FileUtils;
import cn.garmevio.photo.data.model.zonenum.ZoneNumItem;
import cn.garmevio.photo.data.model.zonenum.ZoneNumSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ZoneNumLoader {
    private Handler handler;
    private Context context;

    public ZoneNumLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void loadZoneNumbers() {
        try {
            String jsonString = FileUtils.readAssetFile(context, "loginCountryAndAreaCode.json");
            parseZoneNumbers(jsonString);
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(101);
        }
    }

    private void parseZoneNumbers(String json) throws JSONException {
        ZoneNumSet zoneNumSet = new ZoneNumSet();
        Map<String, Integer> sectionMap = new HashMap<>();
        List<ZoneNumItem> items = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            String areaEnName = jsonArray.getJSONObject(i).getString("AreaEnName");
            String areaCode = jsonArray.getJSONObject(i).getString("AreaCode");
            String areaChinaPin = jsonArray.getJSONObject(i).getString("AreaChinaPin");
            String areaChinaFirstEn = jsonArray.getJSONObject(i).getString("AreaChinaFirstEn");
            String areaChinaName = jsonArray.getJSONObject(i).getString("AreaChinaName");

            ZoneNumItem propertyItem = new ZoneNumItem();
            propertyItem.setAreaEnName(areaEnName);
            propertyItem.setAreaCode(areaCode);
            propertyItem.setAreaChinaPin(areaChinaPin);
            propertyItem.setAreaChinaFirstEn(areaChinaFirstEn);
            propertyItem.setAreaChinaName(areaChinaName);

            // The first item of each initial-letter group starts a section.
            if(i == 0) {
                propertyItem.setSectionFisrt(true);
                sectionMap.put(areaChinaFirstEn, i);
            }
            else if(!jsonArray.getJSONObject(i - 1).getString("AreaChinaFirstEn").equals(areaChinaFirstEn)) {
                propertyItem.setSectionFisrt(true);
                sectionMap.put(areaChinaFirstEn, i);
            }
            items.add(propertyItem);
        }

        zoneNumSet.setZoneNumItemList(items);
        zoneNumSet.setSectionMap(sectionMap);
        Message message = new Message();
        message.what = 100;
        message.obj = zoneNumSet;
        handler.sendMessage(message);
    }
}
