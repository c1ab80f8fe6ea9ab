package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads images from a URL (or "file:" path) into views or targets; the work is handed on to
 * Picasso. Use: with(context).load(url)[.options].into(...).
 */
public class ImageLoader {
    public enum LoadedFrom {MEMORY, DISK, NETWORK}

    /** Picasso keeps targets weakly; these stay reachable until their load ends. */
    private static final Set<Target> pending = Collections.synchronizedSet(new HashSet<Target>());

    private final Picasso picasso;
    private RequestCreator request;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Picasso.with(context));
    }

    public ImageLoader load(String url) {
        // an empty URL loads as no URL does: the placeholder stays
        request = picasso.load(TextUtils.isEmpty(url) ? null : ServerHosts.route(url));
        return this;
    }

    public ImageLoader skipMemoryCache() {
        request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        return this;
    }

    public ImageLoader centerCrop() {
        request.fit().centerCrop();
        return this;
    }

    public ImageLoader fitCenter() {
        request.fit().centerInside();
        return this;
    }

    public ImageLoader placeholder(int resId) {
        request.placeholder(resId);
        return this;
    }

    public ImageLoader error(int resId) {
        request.error(resId);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }

    public void into(ImageView view, final ImageLoadListener listener) {
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
                listener.onLoadSuccess();
            }

            @Override
            public void onError() {
                listener.onLoadFailed();
            }
        });
    }

    public void into(final ImageTarget target) {
        Target t = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pending.remove(this);
                target.onBitmapLoaded(bitmap, LoadedFrom.valueOf(from.name()));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pending.remove(this);
                target.onBitmapFailed(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeholder) {
                target.onPrepareLoad(placeholder);
            }
        };
        pending.add(t);
        request.into(t);
    }
}
