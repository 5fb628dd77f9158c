/*
 * Response holder with a code and a list that starts as an empty list, not null, when constructed.
 */
package cn.garmevio.photo.data.model.discover;

import java.util.ArrayList;
import java.util.List;

public class BestPocoerGenusWrap {

    public int code;
    public List<BestPocoerGenusBean> lists = new ArrayList<BestPocoerGenusBean>();
}
