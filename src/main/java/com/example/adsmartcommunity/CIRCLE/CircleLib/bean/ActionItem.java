/*
 * Holds the title and optional icon of one action entry. The constructors take these directly or
 * resolve resource ids through a Context, and setItemTv replaces the title afterwards.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
  public CharSequence mTitle; // 显示的标题
  public Drawable mDrawable; // 显示的icon

  public ActionItem(Drawable drawable, CharSequence title) {
    mDrawable = drawable;
    mTitle = title;
  }

  /**
   * Makes a title-only entry: mDrawable is null, so code that draws the icon must allow for null.
   */
  public ActionItem(CharSequence title) {
    mDrawable = null;
    mTitle = title;
  }

  /**
   * Both ids are resolved through the Context's Resources, so an unknown id throws
   * Resources.NotFoundException.
   */
  public ActionItem(Context context, int titleId, int drawableId) {
    mTitle = context.getResources().getText(titleId);
    mDrawable = context.getResources().getDrawable(drawableId);
  }

  public ActionItem(Context context, CharSequence title, int drawableId) {
    mTitle = title;
    mDrawable = context.getResources().getDrawable(drawableId);
  }

 public  void setItemTv(CharSequence title){
    this.mTitle=title;
  }


}
