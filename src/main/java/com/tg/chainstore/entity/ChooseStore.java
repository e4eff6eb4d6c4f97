package com.tg.chainstore.entity;

/**
 * The store an account has chosen, as kept in the choose_store table.
 */
public class ChooseStore {
    /**
     * The store's id, with its name kept alongside.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
