/*
 * Describes one menu entry by id, title and icon, with the constants supplying the ids 0 to 8.
 */
package com.mivitra.mdispatch.client.core.model;

public class MenuItem {
    private int title, icon, id;

    public static final int PROFILE = 0;
    public static final int N_BOOK = 1;
    public static final int QUEUE = 2;
    public static final int M_BOOK = 3;
    public static final int RECEIPT = 4;
    public static final int REPORT = 5;
    public static final int ABOUT = 6;
    public static final int EXIT = 7;
    public static final int CARD = 8;

    /**
     * The constructor takes the id first, then the title and the icon, which differs from the
     * order in which the fields are declared.
     */
    public MenuItem(int id, int title, int icon) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
