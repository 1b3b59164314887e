/*
 * Supplies the image-grid body of a circle list row. The constructor passes the row view to
 * CircleViewHolder, and initSubView inflates the image layout into the given stub and keeps its
 * MultiImageView.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;

import com.example.adsmartcommunity.CIRCLE.CircleLib.widgets.MultiImageView;
import com.example.adsmartcommunity.R;

public class ImageViewHolder extends CircleViewHolder {

  public MultiImageView multiImageView;

  public ImageViewHolder(View itemView) {
    super(itemView, 2);
  }

  /**
   * A null stub throws IllegalArgumentException. The layout is set before inflate(), and if the id
   * is not found, multiImageView keeps its previous value.
   */
  @Override public void initSubView(int viewType, ViewStub viewStub) {
    if (viewStub == null) throw new IllegalArgumentException("viewStub is null...");
    viewStub.setLayoutResource(R.layout.viewstub_imgbody);
    View inflate = viewStub.inflate();
    MultiImageView multiImageView = inflate.findViewById(R.id.multiImagView);
    if (multiImageView != null) {
      this.multiImageView = multiImageView;
    }
  }
}
