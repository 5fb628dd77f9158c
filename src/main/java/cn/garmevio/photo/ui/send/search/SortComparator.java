/*
 * Orders SortModel entries by sortLetter first and, when those are equal, by spell, both with
 * case-sensitive String.compareTo, so both fields must be non-null.
 */
package cn.garmevio.photo.ui.send.search;

import java.util.Comparator;

public class SortComparator implements Comparator{
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareModels((SortModel)lhs, (SortModel)rhs);
    }

    public int compareModels(SortModel model1, SortModel model2){
        if(model1.sortLetter.equals(model2.sortLetter)){
            return model1.spell.compareTo(model2.spell);
        }else{
            return model1.sortLetter.compareTo(model2.sortLetter);
        }
    }
}
