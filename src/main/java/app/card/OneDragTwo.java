/*
 * Wraps a list of CardItems built directly from a JSON array. Every array position produces a list
 * element, so the list mirrors the array one to one.
 */
package app.card;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @description 一拖二
 */
public class OneDragTwo implements Serializable {
    public static final long serialVersionUID = 1L;
    public List<CardItem> items;

    /**
     * Unlike CardGroup, the input is the array itself. A null or empty array gives null rather
     * than an empty list.
     */
    public static OneDragTwo fromJson(JSONArray array) {
        OneDragTwo groupOneDragTwo = null;
        if (array!=null&&array.length()>0){
            groupOneDragTwo = new OneDragTwo();
            groupOneDragTwo.items = new ArrayList<>();
            for (int i=0;i<array.length();i++){
                CardItem item =  CardItem.fromJson(array.optJSONObject(i));
                // Null items are kept: a non-object entry becomes a null element. The list size
                // therefore equals array.length(), and callers must null-check each item.
                groupOneDragTwo.items.add(item);
            }
        }
        return groupOneDragTwo;
    }

    public List<CardItem> getItems() {
        return items;
    }

    public void setItems(List<CardItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "OneDragTwo{" +
                "items=" + items +
                '}';
    }
}
