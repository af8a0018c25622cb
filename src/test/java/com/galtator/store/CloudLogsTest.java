/*
 * Checks that events raised on the cloud game list and detail screens are filtered by the server's
 * log switches and reach the log endpoint in batched uploads. Each test opens the list through
 * CloudGamesTest, clicks a game to start its detail screen, and then runs the looper through
 * StoreHost until the wanted events appear. events joins the events of every upload recorded after
 * a saved count, and has looks for one event by report id, source and, when given, game title.
 * Tests that change a switch or the reply code set it back in finally.
 */
package com.galtator.store;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C6: the cloud screens' events pass the log switches and reach the log host in batches. */
@RunWith(RobolectricTestRunner.class)
public class CloudLogsTest {
    /**
     * Server from StoreHost; its recorded log uploads and cloud requests are what every assertion
     * reads.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreHost.startServer();
        StoreHost.device();
    }

    @Test
    public void listAndDetailEventsReachTheLogHost() throws Exception {
        // Counting uploads first lets events(before) skip earlier batches. For example, with 3
        // uploads already recorded, only uploads from index 3 onward are searched.
        int before = server.getLogUploads().size();
        openDetail("Castle Guard");
        // Waits up to 8 s for the detail's 202/-12001 event for this game. The other three events
        // are then checked on one snapshot taken after it.
        assertTrue(StoreHost.runUntil(8000, () -> has(events(before), "202", "-12001", "cg-castle-guard")));
        List<JSONObject> events = events(before);
        // A null game matches any title, so the list's 200 event passes whatever title it carries.
        assertTrue(has(events, "200", "-6001", null));
        assertTrue(has(events, "202", "-6001", "cg-castle-guard"));
        assertTrue(has(events, "200", "-12001", "cg-castle-guard"));
        // The switches were asked for with the list's route, one item of page 0.
        boolean asked = false;
        // The |= keeps the result true once any request matches, so the order of requests does not
        // matter.
        for (JSONObject request : server.getCloud().getRequests()) {
            asked |= "schedule".equals(request.getString("action")) && "0".equals(request.getString("pageindex"));
        }
        assertTrue(asked);
    }

    @Test
    public void switchedOffEventIsNotSent() throws Exception {
        // With "detaillog" at 0, the detail's 202 event must be dropped while its 200 event still
        // goes out.
        server.getCloud().setSwitch("detaillog", 0);
        try {
            int before = server.getLogUploads().size();
            openDetail("Castle Guard");
            // The 200 event shows the detail screen's events were uploaded. The extra 2 s gives a
            // late 202 upload time to appear before its absence is asserted.
            assertTrue(StoreHost.runUntil(8000, () -> has(events(before), "200", "-12001", "cg-castle-guard")));
            StoreHost.run(2000);
            // The list's 202 event for the same game still arrives, so only the switched-off event
            // is missing.
            assertTrue(has(events(before), "202", "-6001", "cg-castle-guard"));
            assertFalse(has(events(before), "202", "-12001", null));
        } finally {
            server.getCloud().setSwitch("detaillog", 1);
        }
    }

    @Test
    public void refusedBatchStaysForTheNextUpload() throws Exception {
        int before = server.getLogUploads().size();
        // With a nonzero reply code the uploads are refused, and the upload count stays at before,
        // as asserted below.
        server.setLogReplyCode(1);
        Activity list;
        try {
            list = CloudGamesTest.openCloudList();
            StoreHost.run(2000);
            assertTrue(server.getLogUploads().size() == before);
        } finally {
            // Uploads are accepted again before the next click; finally restores this even if the
            // list fails to open.
            server.setLogReplyCode(0);
        }
        // The list opened during the refusal is reused, so its unsent events are still held by the
        // app.
        StoreHost.clickText(list, "Tank Arena");
        StoreHost.startNext(500);
        assertTrue(StoreHost.runUntil(8000, () -> has(events(before), "200", "-12001", "cg-tank-arena")));
        // The first accepted upload carries the refused list events along with the new one.
        List<JSONObject> first = server.getLogUploads().get(before).events();
        // The upload at index before is the first accepted one. It must also hold the list events
        // raised while uploads were refused.
        assertTrue(has(first, "200", "-6001", null));
        assertTrue(has(first, "202", "-6001", "cg-castle-guard"));
    }

    private static void openDetail(String game) throws Exception {
        Activity list = CloudGamesTest.openCloudList();
        StoreHost.clickText(list, game);
        StoreHost.startNext(500);
    }

    /**
     * Collects, in upload order, the events of every upload from index from to the end.
     */
    private List<JSONObject> events(int from) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Iterates over a copy of the uploads so that uploads added by background work don't
        // disturb the loop. subList throws if from exceeds the current size.
        List<StubServer.Upload> uploads = new ArrayList<>(server.getLogUploads());
        for (StubServer.Upload upload : uploads.subList(from, uploads.size())) {
            events.addAll(upload.events());
        }
        return events;
    }

    /** An event of this report id ("id") and source ("startTime"), for this game if one is given. */
    private static boolean has(List<JSONObject> events, String id, String source, String game) {
        // Linear scan that returns on the first event matching all the given fields.
        for (JSONObject event : events) {
            if (id.equals(event.getString("id")) && source.equals(event.getString("startTime"))
                    && (game == null || game.equals(event.getString("title")))) {
                return true;
            }
        }
        return false;
    }
}
