/*
 * Loads an asset file of JSON into three string sets (uids, packages and special packages), plus
 * one description per special package, and hands out copies of them. load fills everything from
 * the arrays "uid", "package" and "exception", and any failure empties all of them. Each set is
 * guarded by locking on itself. descriptions shares the specialPackages lock, so getDescription
 * and the loader agree on one monitor.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OptimizerData 缓存
 */
public class OptimizerDataCache {

    HashSet<String>     uids = new HashSet<String>();
    HashSet<String> packages = new HashSet<String>();
    Context context = null;
    /**
     * Starts true so the first load always reads the asset. load sets it to false before reading
     * and never sets it back.
     */
    boolean loaded  = true;
    HashSet<String> specialPackages = new HashSet<String>();
    HashMap<String, String> descriptions = new HashMap<String, String>();

    public OptimizerDataCache(Context context) {
        this.context = context;
    }

    /**
     * Locks specialPackages rather than descriptions because that is the monitor load holds while
     * writing descriptions. A null key returns null without taking the lock.
     */
    String getDescription(String s) {
        if (s == null) {
            return null;
        }
        synchronized (specialPackages) {
            return descriptions.get(s);
        }
    }

    /**
     * Returns a fresh list copied under the set's lock, so callers can iterate it without holding
     * any lock. An unknown type gives an empty list.
     */
    List<Object> getList(String type) {
        List<Object> list = new ArrayList<Object>();
        if ("uid".equals(type)) {
            synchronized (uids) {
                for (Object obj : uids) {
                    list.add(obj);
                }
            }
        } else if ("package".equals(type)) {
            synchronized (packages) {
                for (Object obj : packages) {
                    list.add(obj);
                }
            }
        } else if ("special".equals(type)) {
            synchronized (specialPackages) {
                for (String pkg : specialPackages) {
                    list.add(pkg);
                }
            }
        }
        return list;
    }

    /**
     * 加载config
     */
    void load(boolean forceReload) {
        // Work is skipped only when the call is not forced and a prior load left packages
        // non-empty. Example: the first call sees loaded true and reads the asset. A second call
        // sees loaded false and 120 packages, so it returns at once. Had the prior load failed,
        // packages would be empty and the asset would be read again.
        if (!forceReload && !loaded && packages.size() > 0) {
            return;
        }
        loaded = false;
        InputStream input = null;
        JSONArray jsonPackages = null;
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        try {
            input = AssetFileReader.open(context, "av_optimizer.dat");
            byte[] bs = new byte[8192];
            int i;
            // Reads in 8192-byte chunks until read returns 0 or -1. toString below decodes the
            // bytes with the platform default charset.
            while ((i = input.read(bs)) > 0) {
                result.write(bs, 0, i);
            }
            input.close();
            result.flush();
            JSONObject json = new JSONObject(result.toString());
            // getJSONArray throws when a key is missing or is not an array; that lands in the
            // catch, which clears every collection.
            JSONArray jsonUids = json.getJSONArray("uid");
            jsonPackages = json.getJSONArray("package");
            JSONArray jsonExceptions = json.getJSONArray("exception");

            if (jsonUids != null) {
                synchronized (uids) {
                    uids.clear();
                    for (int i2 = 0; i2 < jsonUids.length(); i2++) {
                        String str = jsonUids.getString(i2);
                        uids.add(str);
                    }
                }
            }
            if (jsonPackages != null) {
                synchronized (packages) {
                    packages.clear();
                    for (int i3 = 0; i3 < jsonPackages.length(); i3++) {
                        String str2 = jsonPackages.getString(i3);
                        packages.add(str2);
                    }
                }
            }
            if (jsonExceptions != null) {
                synchronized (specialPackages) {
                    specialPackages.clear();
                    descriptions.clear();
                }
                // The collections are cleared first and then filled. If one package appears under
                // two exceptions, the later description replaces the earlier one.
                int length = jsonExceptions.length();
                for (int i4 = 0; i4 < length; i4++) {
                    JSONObject obj = jsonExceptions.getJSONObject(i4);
                    if (obj != null) {
                        JSONArray jsonExceptionPkgs = obj.getJSONArray("package");
                        String desc = obj.getString("description");
                        if (jsonExceptionPkgs != null) {
                            synchronized (specialPackages) {
                                for (int i5 = 0; i5 < jsonExceptionPkgs.length(); i5++) {
                                    String sp = jsonExceptionPkgs.getString(i5);
                                    specialPackages.add(sp);
                                    descriptions.put(sp, desc);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Clearing everything means a half-finished parse leaves no partial data. Since
            // packages ends up empty, the next non-forced load tries again.
            synchronized (uids) {
                uids.clear();
            }
            synchronized (packages) {
                packages.clear();
            }
            synchronized (specialPackages) {
                specialPackages.clear();
                descriptions.clear();
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            try {
                result.close();
            } catch (IOException e) {
            }
        }
    }
}
