/*
 * Holds one post image. The full URL has only a setter here, and MultiImageView loads the
 * thumbnail URL.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.bean;

public class PhotoInfo extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String url;
    private String thumUrl;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }
}
