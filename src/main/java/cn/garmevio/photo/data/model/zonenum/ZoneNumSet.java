/*
 * Keeps the list and its letter-to-index map side by side; nothing here checks that each index
 * falls inside the list.
 */
package cn.garmevio.photo.data.model.zonenum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The zone-number list and, per first letter, the index where its section starts.
 */
public class ZoneNumSet implements Serializable {
    /**
     * Fixed so that serialized forms stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private List<ZoneNumItem> zoneNumItemList;
    /**
     * Java serialization also writes the list and map contents, whose types must then be
     * serializable.
     */
    private Map<String, Integer> sectionMap;

    public List<ZoneNumItem> getZoneNumItemList() {
        return zoneNumItemList;
    }

    public void setZoneNumItemList(List<ZoneNumItem> zoneNumItemList) {
        this.zoneNumItemList = zoneNumItemList;
    }

    public Map<String, Integer> getSectionMap() {
        return sectionMap;
    }

    public void setSectionMap(Map<String, Integer> sectionMap) {
        this.sectionMap = sectionMap;
    }
}
