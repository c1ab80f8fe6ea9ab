/*
 * Builds a ShareDialog and wires each share target to the WeChat or Weibo SDK. The constructor
 * creates both SDK handles, registers with Weibo only when its app is installed and supports the
 * API, and binds the cancel button to dismiss. Each add*Option method binds one target and returns
 * this, so calls chain before getShareDialog().show(). Every click dismisses the dialog first,
 * then either sends the request or reports failure to the ShareCallback, falling back to a Toast
 * when the callback is null. The static builders produce the WeChat webpage message and the Weibo
 * text-and-image message those options send.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.powersave.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//这个类主要实现微信和微博的封装
public class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();
    private Activity activity = null;
    private IWXAPI wxApi = null;
    String content = "";
    /**
     * Compared with getWeiboAppSupportAPI in addWeiboOption; public, static and non-final, so a
     * change affects every instance.
     */
    public static int weiboApiMinVersion = 10351;
    private IWeiboShareAPI weiboApi = null;
    ShareDialog shareDialog;

    /**
     * Called synchronously from the click handler. onSuccess means only that sendReq or
     * sendRequest returned true, and it always gets an empty string. onFailure receives a
     * localized message.
     */
    public interface ShareCallback {
        void onFailure(String errMsg);

        void onSuccess(String msg);
    }

    /**
     * The dialog is created first so the cancel listener can be attached. The activity supplies
     * strings and the Toast context, so it must outlive the dialog's use.
     */
    public ShareHelper(Activity activity, String content) {
        shareDialog = new ShareDialog(activity);
        this.activity = activity;
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        // 注册微博的 appKey
        if (weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI()) {
            weiboApi.registerApp();
        }
        // 分享取消
        shareDialog.setShareOption(ShareDialog.SHARE_CANCEL,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.dismiss();
                    }
                });
        this.content = content;
    }

    public ShareHelper addWechatMomentOption(final ShareCallback callback,
                                             final WXMediaMessage message) {
        // 微信朋友圈
        shareDialog.setShareOption(ShareDialog.SHARE_WEIXIN_MOMENT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 需要安装微信，且支持微信API
                        shareDialog.dismiss();
                        // Install and API support are checked at click time, not when the option
                        // is added.
                        if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction id is the click time in milliseconds, as a string.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = message;
                            // Timeline scene; addWechatFriendOption differs only in using
                            // WXSceneSession.
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            boolean suc = wxApi.sendReq(req);
                            // A false return is reported as share_failed, through the callback
                            // when present, otherwise as a Toast.
                            if (!suc) {
                                String errMsg = activity.getString(R.string.share_failed);
                                if (callback != null) {
                                    callback.onFailure(errMsg);
                                } else {
                                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                                }

                            } else if (callback != null) {
                                callback.onSuccess("");
                            }

                        } else {
                            String errMsg = activity.getString(R.string.not_install_weixin_msg);
                            if (callback != null) {
                                callback.onFailure(errMsg);
                            } else {
                                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        return this;
    }

    public ShareHelper addWechatFriendOption(final ShareCallback callback,
                                             final WXMediaMessage message) {
        // 微信朋友
        shareDialog.setShareOption(ShareDialog.SHARE_WEIXIN_FRIEND,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 需要安装微信，且支持微信API
                        shareDialog.dismiss();
                        if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = message;
                            // Session scene sends to a single chat instead of the timeline.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            boolean suc = wxApi.sendReq(req);
                            if (!suc) {
                                String errMsg = activity.getString(R.string.share_failed);
                                if (callback != null) {
                                    callback.onFailure(errMsg);
                                } else {
                                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                                }

                            } else if (callback != null) {
                                callback.onSuccess("");
                            }

                        } else {
                            String errMsg = activity.getString(R.string.not_install_weixin_msg);
                            if (callback != null) {
                                callback.onFailure(errMsg);
                            } else {
                                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        return this;
    }

    /**
     * The activity parameter shadows the field, so the handler uses ShareHelper.this.activity for
     * strings and Toasts.
     */
    public ShareHelper addWeiboOption(final ShareCallback callback, final WeiboMultiMessage multiMessage, Activity  activity) {
        // 微博
        shareDialog.setShareOption(ShareDialog.SHARE_WEIBO,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 需要安装微博，且支持微博API
                        shareDialog.dismiss();
                        if (weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI()) {
                            BaseRequest req;
                            // check if weibo api support
                            // multi type share
                            if (weiboApi.getWeiboAppSupportAPI() < ShareHelper.weiboApiMinVersion) {
                                // if it is not support.just share text message
                                WeiboMessage textMessage = new WeiboMessage();
                                // Older Weibo apps get only the text object, and any image in
                                // multiMessage is dropped.
                                textMessage.mediaObject = multiMessage.textObject;
                                SendMessageToWeiboRequest r = new SendMessageToWeiboRequest();
                                r.message = textMessage;
                                req = r;
                            } else {
                                SendMultiMessageToWeiboRequest r = new SendMultiMessageToWeiboRequest();
                                r.multiMessage = multiMessage;
                                req = r;
                            }
                            // Set after the branch, since both request types extend BaseRequest.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            boolean suc = weiboApi.sendRequest(req);
                            String errMsg = ShareHelper.this.activity.getString(R.string.share_failed);
                            if (!suc) {
                                if (callback != null) {
                                    callback.onFailure(errMsg);
                                } else {
                                    Toast.makeText(ShareHelper.this.activity, errMsg, Toast.LENGTH_SHORT).show();
                                }

                            } else if (callback != null) {
                                callback.onSuccess("");
                            }

                        } else {
                            String errMsg = ShareHelper.this.activity.getString(R.string.not_install_weibo_msg);
                            if (callback != null) {
                                callback.onFailure(errMsg);
                            } else {
                                Toast.makeText(ShareHelper.this.activity, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        return this;
    }

    public ShareDialog getShareDialog() {
        return shareDialog;
    }

    /**
     * 建立微信media分享的消息
     *
     * @param title    消息标题
     * @param content  消息的内容
     * @param url      点击消息后，打开的url
     * @param resResId 缩略图的ResId
     * @return
     */
    public static WXMediaMessage buildWebpageMessage(String title, String content, String url, int resResId) {
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        WXWebpageObject mediaObj = new WXWebpageObject();
        mediaObj.webpageUrl = url;
        wxMediaMessage.title = title;
        wxMediaMessage.description = content;
        wxMediaMessage.mediaObject = mediaObj;
        // Decodes from the application's resources, not the activity's. A resource that fails to
        // decode yields null, which compressThumbnail passes through unchanged.
        Bitmap compressed = compressThumbnail(BitmapFactory.decodeResource(BatteryDoctorApplication.getInstance().getResources(), resResId));
        wxMediaMessage.setThumbImage(compressed);
        return wxMediaMessage;
    }

    /**
     * 压缩图片到150x150的大小
     *
     * @param src
     * @return
     */
    public static Bitmap compressThumbnail(Bitmap src) {
        int w = 150;
        int h = 150;
        // Both sides are forced to 150 without keeping the aspect ratio: 300x200 becomes 150x150,
        // while 120x100 is returned as is.
        if (src != null && (src.getWidth() > w || src.getHeight() > h)) {
            src = Bitmap.createScaledBitmap(src, w, h, true);
        }
        return src;
    }

    /**
     * 建立微博media分享的消息
     *
     * @param content
     * @param imagePath
     * @return
     */
    public static WeiboMultiMessage buildWeiboMessage(String content, String imagePath) {
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = content;
        multiMessage.textObject = textObject;

        // An image is attached only for a non-empty path; otherwise the message is text only.
        if (!TextUtils.isEmpty(imagePath)) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imagePath;
            multiMessage.imageObject = imageObject;
        }
        return multiMessage;
    }
}
