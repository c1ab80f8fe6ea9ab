package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.headlines.NewsActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * J40: the result page's promo cards (CardListLoader) and the news list (NewsActivity) come from
 * the stand-in server; a news row opens its page in the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
public class J40CardsNewsTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private static CardListLoader load(String from) throws Exception {
        final CardListLoader loader = new CardListLoader(from);
        loader.execute();
        DownloadTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loader.getStatus() == android.os.AsyncTask.Status.FINISHED;
            }
        });
        return loader;
    }

    @Test
    public void cardsAndNewsComeFromTheServer() throws Exception {
        List<CardListLoader.CardItem> cards = load("opt").getCards();
        assertEquals(2, cards.size());
        assertEquals("手机发烫？", cards.get(0).cardTitle);
        assertEquals(1, cards.get(0).type);
        assertEquals(2, cards.get(1).type);

        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(com.taotao.powersave.R.id.news_list);
        DownloadTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LudashiBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.cms.example/page/news2.html", next.getStringExtra(LudashiBrowserActivity.ARG_URL));
    }

    /** Within a day of a fetch the cards come from the cache, and the loader reports finished. */
    @Test
    public void cachedCardsFinishWithoutTheServer() throws Exception {
        load("save");
        standIn.server.stop();
        CardListLoader cached = load("save");
        assertTrue(cached.isFinished());
        assertEquals(2, cached.getCards().size());
    }
}
