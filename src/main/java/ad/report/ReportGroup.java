package ad.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The report records of one priority level (its code), serialized with fastjson.
 */
public class ReportGroup {

    public List<ReportItem> items;
    public int priority;
    public int groupId;

    private int code;

    public List<ReportItem> getItems() {
        return items;
    }

    public void add(ReportItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public void addItem(ReportItem item) {
        add(item);
    }

    public void addItems(List<ReportItem> list) {
        if (list == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(list);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
