package com.tg.chainstore.json.searchstore;

/**
 * A store in the store search reply's recordList, with its favourite state.
 */
public class RecordList {
    private int id;
    private String orgnName;
    private String contactPhone;
    /**
     * The only field with a setter, so the favourite state can be flipped after parsing.
     */
    private boolean favChecked;

    public int getId() {
        return id;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public boolean isFavChecked() {
        return favChecked;
    }

    public void setFavChecked(boolean favChecked) {
        this.favChecked = favChecked;
    }
}
