/*
 * Callback that reports which list position the user clicked.
 */
package com.belteria.online.radio.pro.interfaces;

public interface RecyclerClickListener {
    void onClick(int pos);
}
