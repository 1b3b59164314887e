/*
 * Click and long-click callbacks for list items, identified by position.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.listener;

public abstract interface RecycleViewItemListener
{
    public void onItemClick(int position);
    public boolean onItemLongClick(int position);
}
