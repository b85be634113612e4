/*
 * Checks the channel grid built from the stub server's 42-channel list. It covers the column count
 * by orientation and the two full-width ad rows among the positions. It checks that names and
 * logos load, that taps map to channel indices that skip the ad rows, and the web channels. It
 * also covers the no-connection and no-server paths and the menu links. Every test except
 * shortListGetsAdRowsAtItsEnd starts from the launcher through AppTest.
 */
package ru.selreren.livetv_beta1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

public class GridTest extends AppTest {

    private void assertGrid(int columns) {
        RecyclerView list = startGrid().findViewById(R.id.table_channel);
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        assertEquals(columns, layout.getSpanCount());
        // 42 channels plus two ad rows.
        assertEquals(42 + 2, list.getAdapter().getItemCount());
        // The first ad row comes right after the first row of channels, at position columns: 4 in
        // portrait, 6 in landscape.
        assertEquals(ChannelAdapterRV.TYPE_AD, list.getAdapter().getItemViewType(columns));
        // The second ad sits at 7*columns+1, the 1 counting the first ad row, so seven rows of
        // channels come before it: position 29 in portrait, 43 in landscape.
        assertEquals(ChannelAdapterRV.TYPE_AD_TWO, list.getAdapter().getItemViewType(7 * columns + 1));
        // Ad rows span every column, while a channel item spans one.
        assertEquals(columns, layout.getSpanSizeLookup().getSpanSize(7 * columns + 1));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(columns + 1));
        // Waits until the item after the first ad row has been laid out.
        idleUntil(() -> list.findViewHolderForAdapterPosition(columns + 1) != null);
        ViewGroup first = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Канал 1", ((TextView) first.findViewById(R.id.name_channel)).getText());
        ViewGroup afterAd = (ViewGroup) list.findViewHolderForAdapterPosition(columns + 1).itemView;
        // Position columns+1 shows channel columns+1 because exactly one ad row comes before it;
        // in portrait, position 5 shows channel 5.
        assertEquals("Канал " + (columns + 1), ((TextView) afterAd.findViewById(R.id.name_channel)).getText());
        ImageView logo = first.findViewById(R.id.channel_image);
        // Logos load asynchronously, so this waits until a drawable is set.
        idleUntil(() -> logo.getDrawable() != null);
    }

    @Test
    public void launcherOpensGridWithListAndAdRowsInPortrait() {
        assertGrid(4);
    }

    @Test
    public void launcherWithoutServerTellsAndCloses() throws Exception {
        // With the TLS server stopped, the launcher gets no list, so it must show the connection
        // toast and finish without starting the grid.
        tls.stop(0);
        try {
            MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
            idleUntil(launcher::isFinishing);
            assertNull(shadowOf(launcher).getNextStartedActivity());
            assertEquals(launcher.getString(R.string.description_internet), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally, so later tests still have the server even if an assertion
            // fails.
            tls = StubServer.startTls(443, StubServer.TLS_KEY);
        }
    }

    @Test
    public void shortListGetsAdRowsAtItsEnd() {
        // Five channels, fewer than one full portrait row after the first ad row.
        StringBuilder json = new StringBuilder("{\"adFullScreenSettings\":{\"timeShowAd\":\"600000\"},\"channels\":[");
        for (int i = 1; i <= 5; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"name\":\"Канал ").append(i).append("\"}");
        }
        Intent list = new Intent(RuntimeEnvironment.getApplication(), GridChannel.class)
                .putExtra(GridChannel.AGR_DATA_CHANNEL, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        // Opened directly through openGrid, skipping the launcher and the server.
        GridChannel grid = openGrid(list);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) grid.findViewById(R.id.table_channel)).getAdapter();
        // There are still two ad rows: the first at 4, after the first row, and the second at the
        // end, at 6, because the list is shorter than seven rows.
        assertEquals(5 + 2, adapter.getItemCount());
        assertEquals(ChannelAdapterRV.TYPE_AD, adapter.getItemViewType(4));
        assertEquals(ChannelAdapterRV.TYPE_AD_TWO, adapter.getItemViewType(6));
        // Position 5 comes after one ad row, so it maps to index 4.
        assertEquals(4, tap(grid, 5).getIntExtra("index_channel", -1));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGridHasSixColumns() {
        assertGrid(6);
    }

    @Test
    public void tapOpensPlayerWithIndexWithoutAdRows() {
        GridChannel grid = startGrid();
        // In portrait, position 30 is past both ad rows at 4 and 29, so the index is 30 - 2 = 28.
        assertEquals(28, tap(grid, 30).getIntExtra("index_channel", -1));
        Intent intent = tap(grid, 7);
        assertEquals(VerboseChannel.class.getName(), intent.getComponent().getClassName());
        // Position 7 skips the ad at 4, giving index 6 and id "7".
        assertEquals(6, intent.getIntExtra("index_channel", -1));
        assertEquals("7", intent.getStringExtra("id_channel"));
        assertEquals("http://channels.example/live.m3u8?id=7", intent.getStringExtra("content_link"));
    }

    @Test
    public void webChannelOpensWebView() {
        // Position 6 is index 5, channel id "6", which has a web address, so the tap starts
        // WebViewActivity.
        Intent intent = tap(startGrid(), 6);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://channels.example/web.html?id=6", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void withoutConnectionTapShowsDialogAndOpensNothing() {
        GridChannel grid = startGrid();
        // With no active network, CheckInthernet reports false.
        shadowOf(grid.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // No activity starts; a dialog with the connection message appears instead.
        assertNull(tap(grid, 0));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(grid.getString(R.string.description_internet), message.getText().toString());
    }

    @Test
    public void menuItemsOpenTheirPages() {
        GridChannel grid = startGrid();
        // Both menu items are expected to open the same about page with ACTION_VIEW.
        for (int item : new int[]{R.id.link_about_us, R.id.go_web}) {
            shadowOf(grid).clickMenuItem(item);
            Intent page = shadowOf(grid).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://tvapp.example/about", page.getDataString());
        }
    }
}
