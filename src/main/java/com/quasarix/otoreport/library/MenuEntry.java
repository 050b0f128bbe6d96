package com.quasarix.otoreport.library;

import android.view.View;

/**
 * A menu code and the view that opens it, so the view can be hidden for member levels that may
 * not use the menu.
 */
public class MenuEntry {
    private final String code;
    private final View view;

    public MenuEntry(String code, String title, View view) {
        this.code = code;
        this.view = view;
    }

    public String getCode() {
        return code;
    }

    public View getView() {
        return view;
    }
}
