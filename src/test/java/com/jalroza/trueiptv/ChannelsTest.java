package com.jalroza.trueiptv;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelsTest extends AppTest {
    private <T extends Activity> T open(Class<T> screen, String extra, int value) throws Exception {
        refresh();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a cell of the grid and returns the stream that the player it opens plays. */
    private String tapAndPlay(Activity screen, int position) {
        row(screen.findViewById(R.id.rv_channels), position).findViewById(R.id.holder).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(VideoActivity.class, play).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LibVLC");
        return logs.get(logs.size() - 1).msg;
    }

    private List<String> grid(Activity screen) {
        return rows(screen.findViewById(R.id.rv_channels), R.id.txtTitle);
    }

    @Test
    public void categoryScreenShowsItsSubCategoriesAndPlaysTheTappedChannel() throws Exception {
        ChannelsActivity screen = open(ChannelsActivity.class, "PARENT_CATEGORY", 2);
        assertEquals("Sports", ((Button) screen.findViewById(R.id.btn_name)).getText().toString());
        ListView subs = screen.findViewById(R.id.list_subCatefories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < subs.getAdapter().getCount(); i++)
            names.add(((TextView) subs.getAdapter().getView(i, null, subs).findViewById(R.id.txt_name)).getText().toString());
        assertEquals(Arrays.asList("Sports", "Football", "Tennis"), names);
        assertEquals(Arrays.asList("Sports One", "Sports Extra"), grid(screen));
        assertTrue(tapAndPlay(screen, 1).endsWith("/202.ts"));

        screen.findViewById(R.id.btn_favorites).performClick();
        assertEquals(-2, shadowOf(screen).getNextStartedActivity().getIntExtra("REQUEST", 0));
        screen.findViewById(R.id.btn_categories).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchingSubCategoryShowsAndPlaysItsChannels() throws Exception {
        ChannelsActivity screen = open(ChannelsActivity.class, "PARENT_CATEGORY", 2);
        ListView subs = screen.findViewById(R.id.list_subCatefories);
        subs.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Football Live", "Football Classics"), grid(screen));
        assertTrue(tapAndPlay(screen, 1).endsWith("/402.ts"));
    }

    @Test
    public void categoryScreenWithoutAStoredParentOpensTheTopLevel() throws Exception {
        ChannelsActivity root = open(ChannelsActivity.class, "PARENT_CATEGORY", 0);
        assertEquals(3, ((ListView) root.findViewById(R.id.list_subCatefories)).getAdapter().getCount());
        ChannelsActivity unknown = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent().putExtra("PARENT_CATEGORY", 99)).setup().get();
        assertEquals(0, ((ListView) unknown.findViewById(R.id.list_subCatefories)).getAdapter().getCount());
    }

    @Test
    public void allChannelsScreenListsEveryChannel() throws Exception {
        AFChannelsActivity screen = open(AFChannelsActivity.class, "REQUEST", -1);
        assertEquals(11, grid(screen).size());
        ChannelsFragment.MyAdapter.ViewHolder cell = (ChannelsFragment.MyAdapter.ViewHolder)
                ((RecyclerView) screen.findViewById(R.id.rv_channels)).findViewHolderForAdapterPosition(0);
        Channel late = MyApplication.sysDB.getChannel(103);
        lateImageKeepsTheNewPicture(cell.image, url -> {
            late.Image = url;
            cell.setItem(late, 0);
        }, () -> cell.setItem(MyApplication.sysDB.getChannel(201), 0));
        screen.findViewById(R.id.btn_categories).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchNarrowsTheGridInAnyCaseAndClearingRestoresIt() throws Exception {
        AFChannelsActivity all = open(AFChannelsActivity.class, "REQUEST", -1);
        EditText search = all.findViewById(R.id.txt_search);
        search.setText("NEWS");
        waitFor(() -> grid(all).equals(Collections.singletonList("World News")));
        assertTrue(tapAndPlay(all, 0).endsWith("/101.ts"));
        search.setText("");
        waitFor(() -> grid(all).size() == 11);

        ChannelsActivity sports = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent().putExtra("PARENT_CATEGORY", 2)).setup().get();
        ((EditText) sports.findViewById(R.id.txt_search)).setText("extra");
        waitFor(() -> grid(sports).equals(Collections.singletonList("Sports Extra")));
    }
}
