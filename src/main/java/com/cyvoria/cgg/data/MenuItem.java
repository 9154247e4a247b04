package com.cyvoria.cgg.data;

/**
 * One row of the drawer menu: an icon drawable and a title.
 */
public class MenuItem {

    private final int icon;
    private final String title;

    public MenuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
