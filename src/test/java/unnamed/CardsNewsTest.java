package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.headlines.NewsActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * after one-key optimize the result page shows the promo cards (CardListLoader) and the news
 * (NewsLoader) from the stand-in server; a news row opens its page in the in-app browser; the
 * news page (NewsActivity) lists the same news.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsNewsTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private static CardListLoader load(String from) throws Exception {
        final CardListLoader loader = new CardListLoader(from);
        loader.execute();
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loader.getStatus() == android.os.AsyncTask.Status.FINISHED;
            }
        });
        return loader;
    }

    @Test
    public void resultPageShowsCardsAndNews() throws Exception {
        final MainOptActivity opt = Robolectric.buildActivity(MainOptActivity.class).setup().get();
        final ListView news = StandInServerRule.waitFor(new Callable<ListView>() {
            @Override
            public ListView call() {
                ListView list = (ListView) opt.findViewById(R.id.clear_news_list);
                return list != null && list.getAdapter().getCount() == 3 ? list : null;
            }
        });
        View header = news.getAdapter().getView(0, null, news);
        View card = header.findViewById(R.id.card_pos_1);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("手机发烫？", ((TextView) card.findViewById(R.id.card_name)).getText().toString());
        card = header.findViewById(R.id.card_pos_2);   // served without an icon: the placeholder stays
        assertEquals("小游戏", ((TextView) card.findViewById(R.id.card_name)).getText().toString());

        news.performItemClick(null, 2, 2);
        Intent page = StandInServerRule.nextStarted(opt, LudashiBrowserActivity.class);
        assertEquals("http://www.cms.example/page/news2.html", page.getStringExtra(LudashiBrowserActivity.ARG_URL));

        final NewsActivity list = Robolectric.buildActivity(NewsActivity.class).setup().get();
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) list.findViewById(R.id.news_list)).getAdapter().getCount() == 2;
            }
        });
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
