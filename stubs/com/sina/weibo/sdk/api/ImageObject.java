// Stand-in for the Weibo share SDK (not served): an image, given by its file path.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
