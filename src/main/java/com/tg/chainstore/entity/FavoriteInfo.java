package com.tg.chainstore.entity;

/**
 * A favourite store of the account, with its favourite flag as shown in the list.
 */
public class FavoriteInfo {
    private int id;
    private String orgnName;
    /**
     * Only a setter is shown for the phone in this class.
     */
    private String contactPhone;
    /** A store read from the favourite list is a favourite until it is unstarred. */
    private boolean favorite = true;

    public int getId() {
        return id;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * Passing false marks the store as unstarred; every new instance starts as true, whatever the
     * source.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }
}
