/*
 * Drives AppBleService against a StandInBoard through EventBus, starting it the way the scan
 * screens do. setUp registers this object as a subscriber, starts the service with the board's
 * address in the "macAddress" extra, and waits for the version replies. Each test then posts
 * FenMessageEvents and checks two things: the events collected here and the command strings the
 * board logged. seen filters the collected events by message and pulls out the field that message
 * carries, so assertions compare plain values.
 */
package org.renvitix.pendo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvitix.pendo.TestServers.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.TestServers;
import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.tools.SpUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBoard;

/** AppBleService between the app's events and the board, started as the scan screens start it. */
@RunWith(RobolectricTestRunner.class)
public class AppBleServiceTest {
    private static final String E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets seen and the idle-wait lambdas iterate while events may still be
     * added. It starts empty for each test because JUnit creates a new instance per test.
     */
    private final List<FenMessageEvent> events = new CopyOnWriteArrayList<>();
    private StandInBoard board;

    @Subscribe
    public void onEvent(FenMessageEvent event) {
        events.add(event);
    }

    private List<Object> seen(String msg) {
        List<Object> values = new ArrayList<>();
        for (FenMessageEvent e : events) {
            // "batteryNmuber" yields getNumContent, "appbleservice" yields isBleConnectStatus, and
            // every other message yields getPhychessFen. Results keep arrival order and
            // duplicates.
            if (e.getMsg().equals(msg)) values.add(msg.equals("batteryNmuber") ? (Object) e.getNumContent()
                    : msg.equals("appbleservice") ? (Object) e.isBleConnectStatus() : e.getPhychessFen());
        }
        return values;
    }

    @Before
    public void setUp() {
        board = new StandInBoard("A4:C1:38:00:00:01", "Pendo chess");
        EventBus.getDefault().register(this);
        ctx.startService(new Intent(ctx, AppBleService.class).putExtra("macAddress", board.address));
        TestServers.runBleService();
        // 连接后两次设置 (CONNECTED 和 SERVICES_DISCOVERED 各一次), 各问一次电量和版本
        assertTrue(idleUntil(() -> seen("bleVersion").size() == 2, 10000));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TestServers.stopBleService();
    }

    @Test
    public void relaysBatteryVersionAndEachBoardFrame() {
        // The first battery event must carry 75, and the first version event must equal the
        // board's own version string.
        assertEquals(75, seen("batteryNmuber").get(0));
        assertEquals(board.version, seen("bleVersion").get(0));
        // Sending the same position twice must still produce two events, so repeated frames are
        // relayed, not collapsed.
        board.sendPosition(TestServers.START);
        board.sendPosition(TestServers.START);
        board.sendPosition(E4);
        assertTrue(idleUntil(() -> seen("phychessFen").size() == 3, 2000));
        assertEquals(Arrays.asList(TestServers.START, TestServers.START, E4), seen("phychessFen"));
        // The assertion requires exactly two connection-status events, both reporting connected.
        assertEquals(Arrays.asList(true, true), seen("appbleservice"));
    }

    @Test
    public void appEventsReachTheBoardAsSwitchesAllow() {
        String music = "0B0404B00064", ledOff = "0A080000000000000000";
        int n = board.commands().size();
        SpUtils.putBoolean(ctx, "phyChess_beep_on", false);
        EventBus.getDefault().post(new FenMessageEvent("checkMusic"));
        EventBus.getDefault().post(new FenMessageEvent("ledOFF"));
        // Waiting here makes sure the beep-off checkMusic and the ledOFF are handled before the
        // beep switch turns back on. Because the first logged command must be ledOff, this also
        // shows that checkMusic sent nothing while the beep was off.
        assertTrue(idleUntil(() -> board.commands().size() > n, 2000));
        SpUtils.putBoolean(ctx, "phyChess_beep_on", true);
        EventBus.getDefault().post(new FenMessageEvent("checkMusic"));
        // Each byte of the array appears as two hex digits after the "0A08" prefix, so
        // {0,0,0,0x10,0x10,0,0,0} gives "0A080000001010000000".
        EventBus.getDefault().post(new FenMessageEvent("ledPosition", new byte[]{0, 0, 0, 0x10, 0x10, 0, 0, 0}));
        SpUtils.putBoolean(ctx, "phyChess_led_on", false);
        // With phyChess_led_on false this position must not reach the board, while the following
        // ledOFF still goes out.
        EventBus.getDefault().post(new FenMessageEvent("ledPosition", new byte[]{0, 0, 0, 0, 0, 0x08, 0x08, 0}));
        EventBus.getDefault().post(new FenMessageEvent("ledOFF"));
        // 关灯后同样的灯位要能再亮
        SpUtils.putBoolean(ctx, "phyChess_led_on", true);
        EventBus.getDefault().post(new FenMessageEvent("ledPosition", new byte[]{0, 0, 0, 0x10, 0x10, 0, 0, 0}));
        assertTrue(idleUntil(() -> board.commands().size() >= n + 5, 3000));
        assertEquals(Arrays.asList(ledOff, music, "0A080000001010000000", ledOff, "0A080000001010000000"), board.commands().subList(n, n + 5));

        EventBus.getDefault().post(new FenMessageEvent("phyChessStatus"));
        EventBus.getDefault().post(new FenMessageEvent("reConnectBle"));
        // reConnectBle must drop the board's connection and produce exactly one "bledisconnect"
        // event.
        assertTrue(idleUntil(() -> !board.isConnected() && seen("bledisconnect").size() == 1, 2000));
        EventBus.getDefault().post(new FenMessageEvent("phyChessStatus"));
        // Exactly two status replies are required: connected for the phyChessStatus posted before
        // reConnectBle, and disconnected for the one after.
        assertEquals(Arrays.asList(true, false), seen("appbleservice"));
    }

    @Test
    public void secondStartSwitchesBoardsOffTheMainThreadAndStopReleasesEverything() {
        StandInBoard other = new StandInBoard("A4:C1:38:00:00:02", "Pendo chess");
        ctx.startService(new Intent(ctx, AppBleService.class).putExtra("macAddress", other.address));
        // 主线程上的每一步 (含启动服务时的连接) 都不能停住界面
        long start = System.currentTimeMillis(), longest;
        TestServers.runBleService();
        // longest starts as the time spent in startService and runBleService, because the connect
        // at service start also counts. The loop then idles the main looper one batch at a time
        // and times each batch. It stops at the fourth bleVersion event (two after setUp's two) or
        // after ten seconds.
        for (longest = System.currentTimeMillis() - start; seen("bleVersion").size() < 4 && System.currentTimeMillis() - start < 10000; ) {
            long step = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            longest = Math.max(longest, System.currentTimeMillis() - step);
        }
        // Index 3 is the second version reply after the switch, and it must come from the new
        // board.
        assertEquals(other.version, seen("bleVersion").get(3));
        assertTrue("main thread held " + longest + " ms", longest < 900);
        TestServers.stopBleService();
        // Stopping must close both connections, including the earlier board's.
        assertTrue(idleUntil(() -> !board.isConnected() && !other.isConnected(), 2000));
        EventBus.getDefault().post(new FenMessageEvent("phyChessStatus")); // 停掉的服务不再回答
        assertTrue(seen("appbleservice").isEmpty());
    }
}
