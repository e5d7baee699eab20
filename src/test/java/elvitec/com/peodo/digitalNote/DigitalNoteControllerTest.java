/*
 * Robolectric tests that drive the board controller over BluetoothLeService against a
 * StandInBoard. Each test connects in setUp and waits for service discovery, calls a controller
 * method, then checks the hex command the board received or feeds replies into its notify
 * characteristics. Every callback is recorded as a string in one shared list, and the tests poll
 * that list with idleUntil. Replies are built as raw byte arrays: a command byte, a length byte,
 * then the payload.
 */
package elvitec.com.peodo.digitalNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvitix.pendo.TestServers.idleUntil;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvitec.com.peodo.compress.DigitalNoteInfo;
import standin.StandInBoard;

/** The board SDK's controller, bound to BluetoothLeService and joined to the stand-in board. */
@RunWith(RobolectricTestRunner.class)
public class DigitalNoteControllerTest {
    /**
     * The same application context is used for preparing, registering and unregistering, so the
     * receiver registered on connect is removed from the same context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The callback may run on threads other than the test's while idleUntil reads the list; a
     * copy-on-write list lets both iterate and add without a ConcurrentModificationException.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();
    private StandInBoard board;
    private DigitalNoteController controller;

    /**
     * Records connection actions as the raw status string and all other events as short labels, so
     * tests can test for them with contains.
     */
    private final DigitalNoteControllerCallBack callBack = new DigitalNoteControllerCallBack() {
        @Override
        public void onConnectStatusChanged(String status) {
            seen.add(status);
        }

        @Override
        public void onGetDeviceName(String deviceName) {
            seen.add("name " + deviceName);
        }

        @Override
        public void isUploadModel() {
            seen.add("upload mode");
        }

        @Override
        public void onFileTransferResult(boolean isSuccess) {
            seen.add("transfer " + isSuccess);
        }

        @Override
        public void onUploadStatusNotify(float speed, float percentage, float totalSize) {
            seen.add("upload status");
        }
    };

    @Before
    public void setUp() {
        // Set before the controller is built and connected, so the BluetoothLeService bind reaches
        // a real service instance.
        System.setProperty("robolectric.bindRealServices", "true");
        board = new StandInBoard("A4:C1:38:00:00:01", "Pendo chess");
        controller = new DigitalNoteController();
        connect();
    }

    @After
    public void tearDown() {
        // Disconnect comes before unregisterReceiver so the disconnect broadcast can still arrive;
        // the reconnect test repeats this order.
        controller.digitalNoteDisconnect();
        controller.unregisterReceiver(ctx);
    }

    private void connect() {
        // Only events after index n count, so a SERVICES_DISCOVERED left over from an earlier
        // connect cannot satisfy the wait on a reconnect.
        int n = seen.size();
        controller.prepareDigitalNoteControllerServices(ctx, callBack, board.address);
        assertTrue(idleUntil(() -> seen.subList(n, seen.size()).contains(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED), 5000));
    }

    /**
     * Polls up to 3 s for an exact match against the full hex string of one command the board
     * received.
     */
    private boolean sent(String hex) {
        return idleUntil(() -> board.commands().contains(hex), 3000);
    }

    /**
     * Each int is narrowed to its low byte, which lets callers write 0xBE or pass a shifted long
     * without casting.
     */
    private void reply(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        board.notify(DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY, value);
    }

    private void uploadMode() {
        controller.setUploadMode();
        assertTrue(idleUntil(() -> seen.contains("upload mode"), 3000));
    }

    @Test
    public void readsTheNameTheBoardReplies() {
        controller.getDigitalNoteName();
        assertTrue(sent("2B0100"));
        // Reply 44 with length 6 carries "Pendo" plus a newline; the callback must report the name
        // as "Pendo".
        reply(44, 6, 'P', 'e', 'n', 'd', 'o', '\n');
        assertTrue(idleUntil(() -> seen.contains("name Pendo"), 2000));
    }

    @Test
    public void setsANameOfFourteenBytes() {
        controller.setDigitalNoteName("Pendo chess 01");
        // 0x2B, then the length 0x0E (14, the length of "Pendo chess 01"), then the name's 14
        // ASCII bytes.
        assertTrue(sent("2B0E50656E646F206368657373203031"));
    }

    @Test
    public void sendsShortEncryptionKeys() {
        controller.setFileEncryptionWithKey("1234");
        controller.removeFileEncryptionWithKey("1234");
        controller.verifyFileEncryptionByKey("1234");
        // Length 0x09 counts one mode byte (01 set, 00 remove, 02 verify) plus eight key bytes:
        // "1234", a newline and three zero bytes of padding.
        assertTrue(sent("600901313233340A000000"));
        assertTrue(sent("600900313233340A000000"));
        assertTrue(sent("640902313233340A000000"));
    }

    @Test
    public void runsQueuedCommandsAfterAReconnect() throws InterruptedException {
        // Ends the connection from setUp so that the queued LED commands are sent only after a
        // second connect.
        controller.digitalNoteDisconnect();
        assertTrue(idleUntil(() -> seen.contains(BluetoothLeService.ACTION_GATT_DISCONNECTED), 2000));
        Thread.sleep(200); // 断开后调度线程结束
        // Unregistering first lets connect() register again without leaving two receivers on the
        // context.
        controller.unregisterReceiver(ctx);
        connect();
        // 棋盘不回复灯的指令, 调度线程一轮后发下一条
        controller.ledOpen();
        controller.ledOFF();
        // Command 0x0A with length 8: eight 0xFF bytes to turn on, eight zero bytes to turn off;
        // both must arrive, in queue order.
        assertTrue(sent("0A08FFFFFFFFFFFFFFFF"));
        assertTrue(sent("0A080000000000000000"));
    }

    @Test
    public void checksTheNextFileAfterAStoppedTransfer() {
        // Reply 55 with 0xBE starts a file and eight bytes of data follow; the transfer is then
        // stopped part way through.
        uploadMode();
        reply(55, 1, 0xBE);
        board.notify(DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY, new byte[]{9, 9, 9, 9, 9, 9, 9, 9});
        controller.stopDigitalNoteTransferFile();
        byte[] file = {0x10, 0, 0x20, 0, 0x30, 0};
        CRC32 crc = new CRC32();
        crc.update(file);
        // CRC32 of the six bytes of the second file only; if the stopped file's bytes were still
        // counted, the board's value would not match.
        long value = crc.getValue();
        reply(55, 1, 0xBE);
        board.notify(DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY, file);
        reply(55, 1, 0xED);
        // The CRC goes low byte first: a value of 0x12345678 is sent as 0x78, 0x56, 0x34, 0x12.
        reply(56, 4, (int) value, (int) (value >> 8), (int) (value >> 16), (int) (value >> 24));
        assertTrue(idleUntil(() -> seen.contains("transfer true") || seen.contains("transfer false"), 2000));
        // The last recorded event must be the success, not just any transfer result.
        assertEquals("transfer true", seen.get(seen.size() - 1));
    }

    @Test
    public void tracksAnUploadTurnedOnMidTransfer() {
        uploadMode();
        reply(55, 1, 0xBE);
        // Status tracking is turned on after the file has already started, so data arriving
        // mid-file must still produce a status callback.
        controller.setUploadFileStatus();
        board.notify(DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY, new byte[]{1, 2, 3, 4});
        assertTrue(idleUntil(() -> seen.contains("upload status"), 2000));
    }
}
