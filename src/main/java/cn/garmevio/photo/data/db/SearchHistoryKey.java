/*
 * Holds one search-history value with an id and a list position, tagged with annotations that name
 * "history_record". Equality and hashing use only key_value, so instances that differ in id or
 * position still match.
 */
package cn.garmevio.photo.data.db;

import com.c.a.a.a.b_2;
import com.c.a.a.a.e;
import com.c.a.a.a.h;

@h(a = "history_record")
public class SearchHistoryKey {

    @b_2(a = "id")
    @e
    private int id;

    @b_2(a = "key_value")
    private String key_value;

    /**
     * Public and unannotated, unlike id and key_value, and it plays no part in equals or hashCode.
     */
    public int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey_value() {
        return key_value;
    }

    public void setKey_value(String key_value) {
        this.key_value = key_value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 when key_value is null, otherwise 31 plus its hash, so equal key_values hash
        // alike as equals requires.
        result = prime * result
                + ((key_value == null) ? 0 : key_value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SearchHistoryKey other = (SearchHistoryKey) obj;
        if (key_value == null) {
            if (other.key_value != null)
                return false;
        } else if (!key_value.equals(other.key_value))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "SearchHistoryKey [id=" + id + ", key_value=" + key_value + ", position=" + position + "]";
    }

}
