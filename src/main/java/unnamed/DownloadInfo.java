/*
 * Download record that can be sent in a Parcel and carries APK details: name, version, extra data,
 * and an expected signature hash. writeToParcel and readFromParcel must handle the same fields in
 * the same order, or the values end up in the wrong fields on the receiving side. The copy
 * constructor duplicates the APK fields on top of the parent's copy. verifySignature uses
 * DeviceUtils to compare the stored signature with the one in the downloaded file.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo extends DownloadRecord implements Parcelable {
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // Delegates to readFromParcel below, which rebuilds the object field by field.
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return createArray(i);
        }

        public DownloadInfo readFromParcel(Parcel parcel) {
            DownloadInfo downloadinfo = new DownloadInfo();
            downloadinfo.setMd5(parcel.readString());
            downloadinfo.setUrl(parcel.readString());
            // The size written by writeToParcel is read back into expectedSize, in the third
            // position.
            downloadinfo.setExpectedSize(parcel.readLong());
            downloadinfo.setFileName2(parcel.readString());
            downloadinfo.setFileName(parcel.readString());
            downloadinfo.setApkName(parcel.readString());
            downloadinfo.setContentType(parcel.readString());
            downloadinfo.setPackageName(parcel.readString());
            downloadinfo.setVersionName(parcel.readString());
            downloadinfo.setRetryCount(parcel.readInt());
            downloadinfo.setExtra(parcel.readString());
            downloadinfo.setSignature(parcel.readString());
            return downloadinfo;
        }

        public DownloadInfo[] createArray(int i) {
            return new DownloadInfo[i];
        }

    };
    private final String TAG = "DownloadService";
    protected String apkName;
    protected String extra;
    protected String fileName2;
    protected String referrer;
    protected String savePath;
    protected String signature;
    protected String statusText;
    protected String versionName;

    /**
     * statusText starts as "" rather than null.
     */
    public DownloadInfo() {
        super();
        statusText = "";
    }

    /**
     * savePath and referrer are copied here but are not written to a Parcel, so they are lost when
     * the object crosses a Parcel.
     */
    public DownloadInfo(DownloadInfo downloadInfo) {
        super(downloadInfo);
        statusText = "";
        versionName = downloadInfo.getVersionName();
        retryCount = downloadInfo.getRetryCount();
        referrer = downloadInfo.referrer;
        fileName = downloadInfo.fileName;
        md5 = downloadInfo.md5;
        savePath = downloadInfo.savePath;
        statusText = downloadInfo.statusText;
        apkName = downloadInfo.apkName;
        fileName2 = downloadInfo.fileName2;
        signature = downloadInfo.signature;
    }


    /** Catalogue id of the app the download is for. */
    protected long sourceId;

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSignature(String s) {
        signature = s;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String s) {
        savePath = s;
    }

    public void setApkName(String s) {
        apkName = s;
    }

    public void setVersionName(String s) {
        versionName = s;
    }

    public void setFileName2(String fileName2) {
        this.fileName2 = fileName2;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setExtra(String s) {
        extra = s;
    }

    public int describeContents() {
        return 0;
    }


    /**
     * The order is md5, url, size, fileName2, fileName, apkName, contentType, packageName,
     * versionName, retryCount, extra, signature, matching readFromParcel; sourceId, savePath,
     * referrer, and statusText are not written.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(md5);
        parcel.writeString(url);
        parcel.writeLong(size);
        parcel.writeString(fileName2);
        parcel.writeString(fileName);
        parcel.writeString(apkName);
        parcel.writeString(contentType);
        parcel.writeString(packageName);
        parcel.writeString(versionName);
        parcel.writeInt(retryCount);
        parcel.writeString(extra);
        parcel.writeString(signature);
    }

    /**
     * A missing or empty expected signature always passes. Otherwise the value must equal the
     * uppercase hex from getApkSignatureMd5 for the file at getFilePath(), so an unreadable
     * archive (null) fails.
     */
    public boolean verifySignature(Context context) {
        if (signature == null || "".equals(signature)) {
            return true;
        }
        return signature.equals(DeviceUtils.getApkSignatureMd5(context, getFilePath()));
    }
}
