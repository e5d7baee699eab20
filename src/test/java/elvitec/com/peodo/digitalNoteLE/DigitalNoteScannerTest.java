/*
 * Robolectric tests that run the scanner against LE scan callbacks on the shadow adapter. setUp
 * grants Bluetooth permission and starts discovery, which registers callbacks that
 * StandInBoard.advertise and the tests can invoke. Found addresses are collected in order, and the
 * main looper is drained before they are read.
 */
package elvitec.com.peodo.digitalNoteLE;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.TestServers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBoard;

/** The board SDK's scanner as the LE scan calls it, with the stand-in boards advertising. */
@RunWith(RobolectricTestRunner.class)
public class DigitalNoteScannerTest {
    /**
     * May hold repeats when one device is reported more than once; devicesFound removes them.
     */
    private final List<String> found = new ArrayList<>();
    private StandInBoard one;
    private DigitalNoteScanner scanner;

    @Before
    public void setUp() {
        // Granted before discoverDevice so the scan can start and register its LE callbacks.
        TestServers.grantBluetooth();
        one = new StandInBoard("A4:C1:38:00:00:01", "Chess one");
        scanner = new DigitalNoteScanner(RuntimeEnvironment.getApplication(), new DigitalNoteScannerCallBack() {
            @Override
            public void onBLeDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                found.add(device.getAddress());
            }
        });
        scanner.discoverDevice();
    }

    @After
    public void tearDown() {
        scanner.stopDiscover();
    }

    private List<String> devicesFound() {
        // Runs callbacks posted to the main looper, so reports that are handed off to the main
        // thread are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The LinkedHashSet drops repeated addresses and keeps first-seen order, which the burst
        // test's expected list relies on.
        return new ArrayList<>(new LinkedHashSet<>(found));
    }

    @Test
    public void skipsAShortScanRecord() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("A4:C1:38:00:00:09");
        // Calls every registered callback directly with a seven-byte record; iterating a copy
        // keeps the loop valid if a callback changes the registered set.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(other, -40, new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0F, 0x18});
        }
        one.advertise(-50);
        // Only the properly advertising board may appear; the device with the short record must
        // not be reported.
        assertEquals(Arrays.asList(one.address), devicesFound());
    }

    @Test
    public void reportsEachDeviceOfABurst() {
        StandInBoard two = new StandInBoard("A4:C1:38:00:00:02", "Chess two");
        one.advertise(-50);
        two.advertise(-60);
        // Both boards are expected, in the order they advertised.
        assertEquals(Arrays.asList(one.address, two.address), devicesFound());
    }
}
