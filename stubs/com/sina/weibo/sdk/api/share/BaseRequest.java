// Stand-in for the Weibo share SDK (not served): base of the share requests.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
