package com.tg.chainstore.json.searchstore;

/**
 * A store in the store search reply's recordList, with its favourite state.
 */
public class RecordList {
    private String orgnName;
    private boolean favChecked;

    public String getOrgnName() {
        return orgnName;
    }

    public boolean isFavChecked() {
        return favChecked;
    }
}
