package com.bridavia.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for an electronic bag tag (a BRIDAVIA, One Bag Tag or DS BRIDAVIA device) in range of
 * the phone, played through Robolectric's Bluetooth shadows. While in range it keeps advertising its
 * name and address to the phone's legacy LE scans (from its own thread) and to its address-filtered
 * scans (on the main thread); it accepts GATT connections, reports the phone's disconnects, offers
 * its service with tx (write without response) and rx (notify, 0x2902) and answers each command
 * written to tx later, on its own thread, in notifications of at most 20 bytes, built from its state
 * (TagProtocol describes the frames). It keeps the backend frames written to it and acknowledges
 * them.
 */
public class Tag {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();

    public final String name;
    public final String address;
    public final byte[] uid = random(7);
    private final byte[] nTag = random(7);
    private final byte[] uCode = random(12);
    private final byte[] bsn = random(8);
    private final int firmwareMajor = 2;
    private final int firmwareMinor = 0x1a;

    /** Battery level; at 0 the tag can't write its display and refuses frames. */
    public volatile int battery = 3100;
    /** In °C: a warm tag (30 or more) updates its display fastest. */
    public volatile int temperature = 31;
    /** Bytes of a frame it can keep; a longer frame is cut off (and so acknowledged as cut). */
    public volatile int memory = 512;
    /** Status it reports (16 bits): 0 after a frame was kept, else the reason of the last refusal. */
    public volatile int lastStatus = 0;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final byte[] advertisement;
    private final ScanResult scanResult;
    private final ScheduledExecutorService radio;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ScheduledFuture<?> advertising;
    private byte[] nonce;
    private byte[] kept;

    public Tag(String name, String address) {
        this.name = name;
        this.address = address;
        byte[] local = name.getBytes(StandardCharsets.UTF_8);
        advertisement = ByteBuffer.allocate(5 + local.length).put(new byte[]{2, 0x01, 0x06})
                .put((byte) (local.length + 1)).put((byte) 0x09).put(local).array();
        radio = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "Tag " + name + " " + address);
            thread.setDaemon(true);
            return thread;
        });
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        scanResult = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -55, System.nanoTime());
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** A tag of the model with this name, with a new address and uid, in range. */
    public static Tag inRange(String name) {
        return new Tag(name, String.format("C0:FF:EE:00:%02X:%02X", RANDOM.nextInt(256), COUNT.incrementAndGet())).comeInRange();
    }

    /** Comes in range: advertises its name and address until it leaves. */
    public Tag comeInRange() {
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(scanResult);
        advertising = radio.scheduleWithFixedDelay(guarded(() -> {
            // The phone stops its scan inside the call, so the registered callbacks are copied.
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, -55, advertisement);
            }
            // Address-filtered scans get their results on the main thread, as Android delivers them.
            main.post(() -> {
                for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())) {
                    if (scan.scanFilters().stream().anyMatch(filter -> filter.matches(scanResult))) {
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult);
                    }
                }
            });
        }), 100, 200, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Goes out of range and stops answering. */
    public void leave() {
        radio.shutdownNow();
    }

    public BluetoothDevice device() {
        return device;
    }

    /** What the tag keeps: the kind of the last frame written to it and its payload, or null. */
    public synchronized String shows() {
        if (kept == null) return null;
        return (char) kept[0] + " " + new String(TagProtocol.payloadOfFrame(kept), StandardCharsets.UTF_8);
    }

    private void connected(BluetoothGatt gatt) {
        if (radio.isShutdown()) return;
        Link link = new Link(gatt, shadowOf(gatt).getGattCallback());
        shadowOf(gatt).setGattCallback(link);
        shadowOf(gatt).addDiscoverableService(link.service);
        shadowOf(gatt).allowCharacteristicNotification(link.rx);
        // Connecting through the shadow marks the link up, so the phone's disconnect reaches the link;
        // a client the phone closed meanwhile is not connected.
        radio.schedule(guarded(() -> {
            if (!shadowOf(gatt).isClosed()) gatt.connect();
        }), 50, TimeUnit.MILLISECONDS);
    }

    private synchronized byte[] answer(byte[] command) {
        if (command[0] == TagProtocol.DEVICE && command[1] == TagProtocol.INFO) {
            ByteBuffer info = ByteBuffer.allocate(TagProtocol.INFO_LENGTH).put(TagProtocol.DEVICE).put(TagProtocol.INFO)
                    .put((byte) firmwareMajor).put((byte) firmwareMinor).putShort((short) battery)
                    .putShort((short) temperature).putShort((short) lastStatus).put(uid).put(nTag);
            for (String octet : address.split(":")) info.put((byte) Integer.parseInt(octet, 16));
            return info.put((byte) 0).put(uCode).put(bsn).array();
        }
        if (command[0] == TagProtocol.DEVICE && command[1] == TagProtocol.SESSION) {
            nonce = random(16);
            return ByteBuffer.allocate(TagProtocol.SESSION_LENGTH).put(TagProtocol.DEVICE).put(TagProtocol.SESSION).put(uid)
                    .put((byte) firmwareMajor).put((byte) firmwareMinor).putShort((short) battery).put(nonce).array();
        }
        if (command[0] == TagProtocol.DEVICE) return refuse(1);
        if (!Arrays.equals(TagProtocol.uidOfFrame(command), uid)) return refuse(2);
        if (nonce == null || !Arrays.equals(TagProtocol.nonceOfFrame(command), nonce)) return refuse(3);
        if (battery <= 0) return refuse(4);
        nonce = null;
        lastStatus = 0;
        kept = Arrays.copyOf(command, Math.min(command.length, memory));
        return ByteBuffer.allocate(TagProtocol.ACK_LENGTH).put(TagProtocol.DEVICE).put(TagProtocol.ACK).put(uid)
                .put(TagProtocol.sha256(kept)).array();
    }

    private byte[] refuse(int reason) {
        lastStatus = reason;
        return new byte[]{TagProtocol.DEVICE, TagProtocol.REFUSED, (byte) reason};
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static Runnable guarded(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * One GATT connection: the tag's side of it. It stands in front of the phone's callback so that
     * the tag reads every chunk written to tx (Robolectric keeps only the latest) and sees the
     * notifications being enabled; everything is passed on to the phone's callback.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback sdk;
        final BluetoothGattService service = new BluetoothGattService(TagProtocol.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TagProtocol.TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(TagProtocol.RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
        private volatile boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback sdk) {
            this.gatt = gatt;
            this.sdk = sdk;
            rx.addDescriptor(new BluetoothGattDescriptor(TagProtocol.CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(tx);
            service.addCharacteristic(rx);
        }

        /** Collects the chunks of a command; a whole command is answered 100 ms later. */
        private synchronized void receive(byte[] chunk) {
            incoming.write(chunk, 0, chunk.length);
            byte[] command = incoming.toByteArray();
            int length = command[0] == TagProtocol.DEVICE || command.length >= 3 ? TagProtocol.commandLength(command) : 0;
            if (length < 0 || command.length >= length && length > 0) {
                incoming.reset();
                byte[] whole = length < 0 ? new byte[]{TagProtocol.DEVICE, 0, 0} : Arrays.copyOf(command, length);
                radio.schedule(guarded(() -> notify(answer(whole))), 100, TimeUnit.MILLISECONDS);
            }
        }

        private void notify(byte[] frame) {
            if (!notifying || shadowOf(gatt).isClosed()) return;
            for (int start = 0; start < frame.length; start += 20) {
                rx.setValue(Arrays.copyOfRange(frame, start, Math.min(frame.length, start + 20)));
                sdk.onCharacteristicChanged(gatt, rx);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(TagProtocol.TX)) receive(characteristic.getValue().clone());
            sdk.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(TagProtocol.CCC)) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            sdk.onDescriptorWrite(gatt, descriptor, status);
        }

        /** The phone's disconnect is reported to it 50 ms later, as a Bluetooth stack does. */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sdk.onConnectionStateChange(gatt, status, newState);
            } else if (!radio.isShutdown()) {
                radio.schedule(guarded(() -> sdk.onConnectionStateChange(gatt, status, newState)), 50, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sdk.onServicesDiscovered(gatt, status);
        }
    }
}
