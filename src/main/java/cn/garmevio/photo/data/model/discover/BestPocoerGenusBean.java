/*
 * Plain id and name pair; Gson binds its public fields by their names.
 */
package cn.garmevio.photo.data.model.discover;

public class BestPocoerGenusBean {
    public int type_id;
    public String type_name;
}
