package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ConvenientFragment;
import com.aldelin.sgcp.android.fragment.HomeTabFragment;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks the home once: every tab shows the page its array names, and every module entry of the
 * module files the home's menus read opens its screen as its menu opens it (through the module
 * host, or directly with the extra name), a screen declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleWalkTest extends AppTestSupport {

    /** Module files whose menus open an entry through BasicDataMoudleStatisticsActivity. */
    private static final int[] THROUGH_HOST = {R.raw.moudles, R.raw.moudles_basic_data, R.raw.moudles_new,
            R.raw.newmoudle_items};
    /** Module files whose menus (messages, statistics menu) start the class with the extra name. */
    private static final int[] DIRECT = {R.raw.news_moudles, R.raw.dispute_select_moudles};

    private int opened;

    @Test
    public void everyTabAndModuleOfTheHomeOpensItsScreen() throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        ActivityController<GuidanceByTabActivity> home = Robolectric.buildActivity(GuidanceByTabActivity.class,
                new Intent(app, GuidanceByTabActivity.class).putExtra("isFromLoginKey", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.viewPagerId);
        ViewGroup bar = (ViewGroup) home.get().findViewById(R.id.bottomHostLayoutId);
        List<String> tabs = new ArrayList<>();
        for (Fragment page : pages(bar, pager)) {
            tabs.add(page.getClass().getName());
        }
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.new_guidance_tab_class_module)), tabs);
        // the workbench tab's own pages (workbench, messages, contacts): a strip above a pager
        bar.getChildAt(tabs.indexOf(HomeTabFragment.class.getName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup workbench = (ViewGroup) ((ViewGroup) page(pager, tabs.indexOf(HomeTabFragment.class.getName()))
                .getView().findViewById(R.id.llTabSwipPager)).getChildAt(0);
        assertEquals(app.getResources().getStringArray(R.array.guidance_tab_module).length,
                pages((ViewGroup) workbench.getChildAt(0), (ViewPager) workbench.getChildAt(2)).size());
        bar.getChildAt(tabs.indexOf(ConvenientFragment.class.getName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConvenientFragment shortcuts = (ConvenientFragment) page(pager, tabs.indexOf(ConvenientFragment.class.getName()));
        home.pause();   // as on a device, before another screen comes up
        // the shortcut rows that open a screen (the others show a tip)
        for (int id : new int[] {R.id.rl_photograph, R.id.rl_camera, R.id.rl_record, R.id.rl_contacts, R.id.rl_setting}) {
            shortcuts.getView().findViewById(id).performClick();
            Intent started = shadowOf(home.get()).getNextStartedActivity();
            if (started != null) {
                open(started, app.getResources().getResourceEntryName(id));
            }
        }
        for (int raw : THROUGH_HOST) {
            for (Moudle moudle : modules(shortcuts, raw)) {
                if (moudle.getmClass() == null) {
                    continue;   // a group: its entries are those of moudles_basic_data
                }
                Intent toHost = new Intent(app, BasicDataMoudleStatisticsActivity.class).putExtra("moudle", moudle);
                open(open(toHost, "host of " + moudle.getName()), moudle.getName());
            }
        }
        for (int raw : DIRECT) {
            for (Moudle moudle : modules(shortcuts, raw)) {
                open(new Intent(app, moudle.getmClass()).putExtra("name", moudle.getName()), moudle.getName());
            }
        }
        System.out.println("ModuleWalkTest: " + opened + " screens opened, the module host included");
        // the message counts, which did not change, were told once at most: a message centre asks anew when told
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> Utils.ACTION_MSG_NUM.equals(sent.getAction())).count() <= 1);
    }

    private static Fragment page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    /** Taps each tab of the bar in turn; the page of each must then show. */
    private static List<Fragment> pages(ViewGroup bar, ViewPager pager) {
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = page(pager, i);
            assertTrue(page.getClass().getName(), page.getView() != null && page.getView().isShown());
            pages.add(page);
        }
        return pages;
    }

    /**
     * The entries of a module file as the menus read them; each shown entry must be read (an
     * unknown class ends the reading) and have a class or be a group.
     */
    private List<Moudle> modules(ConvenientFragment menu, int raw) throws Exception {
        List<Moudle> read = menu.prepareData(raw, "Module");
        NodeList all = new XmlParser(app.getResources().openRawResource(raw)).getRootElement()
                .getElementsByTagName("Module");
        int shown = 0;
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            shown += "access".equals(e.getAttribute("permission")) && !"false".equals(e.getAttribute("used")) ? 1 : 0;
        }
        String file = app.getResources().getResourceEntryName(raw);
        assertEquals(file + ": entries read", shown, read.size());
        for (Moudle moudle : read) {
            assertTrue(file + ": " + moudle.getName() + " has a class or is a group",
                    moudle.getmClass() != null || !moudle.getSubsetname().isEmpty());
        }
        return read;
    }

    /**
     * Starts the screen as the system would (it must be declared), lets it come up and closes it;
     * returns the screen it started in turn.
     */
    private Intent open(Intent intent, String what) {
        try {
            app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            for (int i = 0; i < 25 && !screen.get().isFinishing(); i++) {   // its first answers come while it shows
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            screen.pause().stop().destroy();
            opened++;
            return next;
        } catch (Exception e) {
            throw new AssertionError(what + " does not open", e);
        }
    }
}
