// Stand-in for the Weibo share SDK (not served): a single-object message (text here).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public TextObject mediaObject;
}
