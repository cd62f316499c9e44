/*
 * Callback that receives only the tapped position, not the view or item.
 */
package com.mivorio.dev614544.app629050;

/**
 * Told which adapter position was tapped.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
