/*
 * Loads promotional result-page cards for one source tag on a background thread. It prefers a
 * per-source copy cached in preferences, which is reused when Utils.daysSince reports less than
 * one day since it was written and the copy parses into at least one card. Otherwise it fetches
 * the card list over HTTP and parses the JSON envelope into CardItem objects. It refreshes the
 * cached body and its timestamp only when that parse yields cards. Callers poll isFinished or call
 * getCards, which returns null until the background run sets the finished flag.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardListLoader extends AsyncTask<Void, Void, Void> {
    public static class CardItem {
        public String appName;
        public String packageName;
        public String appMd5;
        public String downloadUrl;
        public String iconUrl;
        public String cardTitle;
        public String cardDesc;
        public String cardButtonTitle;
        public String cardIcon;
        public long appSize;
        public int type; // 1=apk, 2=url, 0=other
    }

    /**
     * Set to true at the end of fetchCards on both the cache path and the network path; getCards
     * is gated on it.
     */
    private boolean finished;
    private String from;
    /**
     * Replaced by a new list at the start of each fetchCards call.
     */
    private ArrayList<CardItem> cards;
    /**
     * Shared by all instances and used for both the connect timeout and the socket read timeout,
     * 5000 ms each.
     */
    private static int timeoutMillis = 5 * 1000;

    public CardListLoader(String from) {
        super();
        this.from = from;
        this.finished = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchCards(params);
    }

    protected Void fetchCards(Void... params) {
        String cardUrl = String.format(
                "http://www.cms.example/cms/powerctl/resultpage.php?from=%s&appver=%d",
                this.from, AppBuildInfo.getVersionCode());
        cards = new ArrayList<CardItem>();
        // Keys are per source, e.g. from "boost" reads the timestamp under
        // result_card_cache_time_boost and the body under result_card_cache_boost.
        String key = String.format("result_card_cache_time_%s",
                this.from);
        // A missing timestamp reads as 0L.
        long lastFetchTime = DefaultPrefs2.getLongPref(
                BatteryDoctorApplication.getContext(), key, 0L);
        int daysSinceLastFetch = Utils.daysSince(lastFetchTime);
        // The cache short-circuits the request only when it still parses to at least one card; an
        // empty or unparseable cached body falls through to the network.
        if (daysSinceLastFetch < 1) {
            String cacheKey = String.format("result_card_cache_%s", this.from);
            String cardInfo = DefaultPrefs2.getStringPref(
                    BatteryDoctorApplication.getContext(), cacheKey);
            ArrayList<CardItem> resultCards = parseCards(cardInfo);
            if (resultCards != null && resultCards.size() > 0) {
                cards.addAll(resultCards);
                finished = true;
                return null;
            }
        }
        // The URL goes through ServerHosts.route before the request is built.
        HttpGet get = new HttpGet(ServerHosts.route(cardUrl));
        HttpClient client = new DefaultHttpClient();
        try {
            // These string keys are the Apache HttpClient parameter names for the connect and read
            // timeouts, set on this request's own parameters.
            get.getParams().setParameter("http.connection.timeout",
                    timeoutMillis);
            get.getParams().setParameter("http.socket.timeout",
                    timeoutMillis);
            HttpResponse resp = client.execute(get);
            int rc = resp.getStatusLine().getStatusCode();
            // A status other than 200, or an exception from execute or from reading the body,
            // leaves cards empty but still sets finished, so callers get an empty list rather than
            // null.
            if (rc == 200) {
                String body = EntityUtils.toString(resp.getEntity());
                ArrayList<CardItem> resultCards = parseCards(body);
                // The cache is written only for a body that parsed into cards, so an error
                // envelope never overwrites an earlier good copy.
                if (resultCards != null && resultCards.size() > 0) {
                    cards.addAll(resultCards);
                    DefaultPrefs2.putLongPref(
                            BatteryDoctorApplication.getContext(), key,
                            System.currentTimeMillis());
                    DefaultPrefs2.putStringPref(BatteryDoctorApplication.getContext(),
                            String.format("result_card_cache_%s", this.from), body);
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, including after a swallowed exception, to release the client's
            // connections.
            client.getConnectionManager().shutdown();
        }
        finished = true;
        return null;
    }

    /**
     * Always returns a list: every rejected input gives back the empty list created here.
     */
    private ArrayList<CardItem> parseCards(String result) {
        ArrayList<CardItem> items = new ArrayList<CardItem>();
        try {
            if (TextUtils.isEmpty(result)) {
                return items;
            }
            JSONObject obj = new JSONObject(result);
            // A missing errno reads as -1, so the envelope must carry errno 0 explicitly.
            int errno = obj.optInt("errno", -1);
            if (errno != 0) {
                return items;
            }
            String msg = obj.optString("msg");
            // msg must equal succ ignoring case, e.g. SUCC passes but success does not.
            if (TextUtils.isEmpty(msg)
                    || !msg.equalsIgnoreCase("succ")) {
                return items;
            }
            JSONArray array = obj.optJSONArray("data");
            if (array == null) {
                return items;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject card = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped and do not stop the loop.
                if (card == null) {
                    continue;
                }
                CardItem item = new CardItem();
                // optString gives an empty string for a missing key and optLong gives 0, so absent
                // fields never become null.
                item.appName = card.optString("app_name");
                item.packageName = card.optString("package_name");
                item.appMd5 = card.optString("app_md5");
                item.downloadUrl = card.optString("down_url");
                item.iconUrl = card.optString("app_icon");
                item.cardTitle = card.optString("card_title");
                item.cardDesc = card.optString("card_desc");
                item.cardButtonTitle = card
                        .optString("card_button_title");
                item.cardIcon = card.optString("card_icon");
                item.appSize = card.optLong("app_size");
                String type = card.optString("client_type");
                // client_type apk maps to 1 and url maps to 2; anything else, including a missing
                // field, maps to 0.
                if ("apk".equals(type))
                    item.type = 1;
                else if ("url".equals(type))
                    item.type = 2;
                else
                    item.type = 0;
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            return items;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Once finished, returns the live list rather than a copy; before that it returns null.
     */
    public ArrayList<CardItem> getCards() {
        if (isFinished()) {
            return cards;
        }
        return null;
    }
}
