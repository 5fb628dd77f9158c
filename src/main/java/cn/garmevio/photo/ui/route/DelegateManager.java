/*
 * Maps objects to integer view types by their exact runtime class. The first instance seen of each
 * class is stored, and its list position becomes its type. getDelegate turns that type back into
 * the stored instance.
 */
package cn.garmevio.photo.ui.route;

import java.util.LinkedList;
import java.util.List;

public class DelegateManager<T> {

    private List<T> items;

    public DelegateManager() {
        items = new LinkedList<T>();
    }

    public int indexOfType(T t) {
        Class clazz = t.getClass();
        // Subclasses count as separate classes because the match is ==, not isInstance.
        for (int i = items.size() - 1; i > -1; i--) {
            T item = items.get(i);
            if (item.getClass() == clazz) return i;
        }
        items.add(t);
        return items.size() - 1;
    }
    public T get(int index){
        return items.get(index);
    }

    public int getViewType(T t) {
        return indexOfType(t);
    }

    public T getDelegate(int viewType) {
        return get(viewType);
    }

}
