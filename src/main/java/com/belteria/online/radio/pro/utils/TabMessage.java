/*
 * Builds a text label for a tab selection: a fixed prefix, then the name for the tab id, then a
 * suffix when the tab was reselected.
 */
package com.belteria.online.radio.pro.utils;

import com.belteria.online.radio.pro.R;

public class TabMessage {
    public static String get(int menuItemId, boolean isReselection) {
        String message = "Content for ";

        // An id with no case leaves only the prefix, so an unknown reselected id gives "Content
        // for  WAS RESELECTED! YAY!".
        switch (menuItemId) {
            case R.id.tab1:
                message += "Главная";
                break;
            case R.id.tab2:
                message += "Моё радио";
                break;
            case R.id.tab3:
                message += "Чат";
                break;
            case R.id.tab4:
                message += "Поиск";
                break;

        }

        if (isReselection) {
            message += " WAS RESELECTED! YAY!";
        }

        return message;
    }
}
