/*
 * Runs one Bluetooth LE bag tag operation at a time (update, test, registration or
 * deregistration), from finding the device to reporting the result. A start method records the
 * context, input and callback for its mode, then scans in one of two ways. The first is the
 * adapter's legacy scan by advertised name, whose results arrive in onLeScan. The second is the LE
 * scanner filtered to a given MAC address and its reversed form, which opens a GATT connection
 * first and continues in onConnectionStateChange. In both paths createPeripheral picks a
 * peripheral class for the device name; the peripheral reports progress through
 * onBridaViaPeripheralStatusUpdate and its outcome through onBridaViaPeripheralFinished. Statuses
 * pass through updateBridaViaStatus, which arms a 20 s connection timeout and a temperature-based
 * display delay, and stopDeviceOperation clears all shared state so the next start call is
 * accepted.
 */
package com.valtabex.sdk.airline;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valtabex.sdk.airline.backend.model.base.BackendApiEnum;
import com.valtabex.sdk.airline.helpers.LH;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves both as the legacy LE scan callback and as the callback that peripherals report to, so
 * scan results and peripheral events all land on this object's shared fields.
 */
class BridaViaScannerService implements BluetoothAdapter.LeScanCallback, BridaViaPeripheralCallback {

    // status
    private BridaViaStatus bridaViaStatus;

    // bluetooth scanning
    private boolean updating = false;
    /**
     * Test mode reuses updateContext and updateCallback rather than having its own fields.
     */
    private boolean testing = false;
    /**
     * Also passed to connectGatt in the address-based scan path.
     */
    private Context updateContext = null;
    /**
     * Opaque input that is only forwarded to UpdateBridaVia once a device is found.
     */
    private Object updateTagData = null;
    /**
     * Takes precedence over the registration and deregistration callbacks for status
     * notifications, and is the only one that receives the delayed DisplayUpdated.
     */
    private BridaViaScannerServiceCallback updateCallback = null;

    // registration
    private boolean registering = false;
    private Context registerContext = null;
    /**
     * Held until a device connects, then passed to RegisterBridaVia.
     */
    private String registeringBarcode = null;
    private BridaViaScannerServiceCallback registerCallback = null;
    
    // deregistration
    private boolean deregistering = false;
    private Context deregisterContext = null;
    private BridaViaScannerServiceCallback deregisterCallback = null;
    
    // bluetooth connection
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * GATT client opened by the address scan; it is closed before any reconnect and again in
     * stopDeviceOperation.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    /**
     * Written by onScanResult and read later by onConnectionStateChange to choose the peripheral
     * class, so the two callbacks share it.
     */
    private String deviceName;
    /**
     * Non-null once a device has been taken for the current operation; onLeScan ignores further
     * results while it is set.
     */
    private BaseBridaViaPeripheral bridaViaPeripheral = null;

    // scan device by Mac Address
    private BluetoothLeScanner bleScanner = null;

    /**
     * Armed only while in the Connecting status; any other status cancels it.
     */
    private Timer timeoutTimer = null;
    /**
     * Ensures the Verifying display delay is scheduled once per connection; it is reset each time
     * Connecting is entered.
     */
    private Boolean delayedSet = false;

    /**
     * The address as given to startDeviceScan, compared case-insensitively against scan results.
     */
    private String scannedMacAddress = null;
    /**
     * The same address with its colon-separated groups in reverse order; a device reporting either
     * form is accepted.
     */
    private String scannedMacAddressRev = null;

    private BridaViaApiClientFactory bridaViaApiClientFactory;

    /**
     * Starts Idle by assigning the field directly, so no callback is invoked (none is set yet
     * anyway).
     */
    public BridaViaScannerService(BridaViaApiClientFactory bridaViaApiClientFactory) {
        bridaViaStatus = BridaViaStatus.Idle;
        this.bridaViaApiClientFactory = bridaViaApiClientFactory;
    }

    public BridaViaStatus currentStatus() {
        return bridaViaStatus;
    }


    //region Status modifier methods


    /**
     * Updates and/or resets the Bag Tag status and executes status update callbacks.
     * @param newStatus the new BridaViaStatus to be set.
     */
    private void updateBridaViaStatus(BridaViaStatus newStatus) {
        bridaViaStatus = newStatus;
        // Entering Connecting starts a fresh timeout. A new Timer is created because a cancelled
        // java.util.Timer cannot take further tasks.
        if (bridaViaStatus == BridaViaStatus.Connecting)
        {
            //Start a 20 second timer for "Connecting" state, replacing one still running
            if(timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            timeoutTimer = new Timer();
            // After 20000 ms the task ends the operation with TagConnectionTimeout through
            // onBridaViaPeripheralFinished.
            timeoutTimer.schedule(new TimeoutTimerTask(), 20000);
            delayedSet = false;
        }
        else
        {
            //Disabled the timer
            if(timeoutTimer != null) {
                // Every other status, including Idle from resetStatus, stops the pending timeout.
                timeoutTimer.cancel();
            }
        }
        // Only update or test operations get the display delay, and only on the first Verifying
        // after Connecting.
        if (updateCallback != null && bridaViaStatus == BridaViaStatus.Verifying && !delayedSet) {
            delayedSet = true;
            // The callback is captured here because stopDeviceOperation may clear updateCallback
            // before the delay ends; DisplayUpdated still reaches the original caller.
            final BridaViaScannerServiceCallback finalCallback = updateCallback;
            // The executor runs a single task; shutdown below lets that task finish and then
            // releases the pool's threads.
            ExecutorService executor = Executors.newFixedThreadPool(10);
            Integer temperature = 20;
            // When the device is not a BridaViaOne, the temperature defaults to 20, which gives an
            // 11 s delay.
            if(bridaViaPeripheral.bridaVia instanceof BridaViaOne){
                // Only a BridaViaOne reports a temperature; other tags use the default of 20.
                temperature = ((BridaViaOne) bridaViaPeripheral.bridaVia).temperature;
            }
            // Whole seconds; for example, 20 degrees gives 11 and 35 degrees gives 7.
            final int delayTime = calculateDelayTime(temperature);
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        // Sleeps in 1 s steps delayTime times, so 11 steps wait about 11 s.
                        for (int i = 0; i < delayTime; i++) {
                            Thread.sleep(1000L );
                        }
                    }   catch (Exception e) {
                        Log.e("BridaViaSdk", "Exception in background display update routine.");
                        finalCallback.onBridaViaStatusUpdate(BridaViaStatus.Error);
                    }
                    // Sent straight to the captured callback rather than through
                    // updateBridaViaStatus, so the bridaViaStatus field does not change to
                    // DisplayUpdated.
                    finalCallback.onBridaViaStatusUpdate(BridaViaStatus.DisplayUpdated);
                }
            });
            executor.shutdown();
        }

        // Exactly one callback is told of the status, chosen in the order update, registration,
        // deregistration. With none set (for example after stopDeviceOperation), the status is
        // stored but not reported.
        BridaViaScannerServiceCallback callback = updateCallback;
        if (callback == null) {
            callback = registerCallback;
            if (callback == null) {
                callback = deregisterCallback;
                if(callback == null)
                    return;
            }
        }
        callback.onBridaViaStatusUpdate(bridaViaStatus);
    }

    /**
     * Starts at 7, adds 2 below 30 degrees, then adds another 2 below each of 22, 15, 10 and 5.
     * The steps add up: 25 gives 9, 20 gives 11, 12 gives 13, and 4 gives 17.
     */
    private int calculateDelayTime(Integer bridaViaTemperature) {
        int timeFactor = 7 + (bridaViaTemperature < 30 ? 2 : 0);

        if(bridaViaTemperature < 22)
            timeFactor += 2;
        if(bridaViaTemperature < 15)
            timeFactor += 2;
        if(bridaViaTemperature < 10)
            timeFactor += 2;
        if(bridaViaTemperature < 5)
            timeFactor += 2;

        return timeFactor;
    }

    /**
     * Clear the status and go back to an idle state.
     */
    private void resetStatus() {
        updateBridaViaStatus(BridaViaStatus.Idle);
    }


    /**
     * Returns true if the service is currently updating, testing, registering or deregistering a
     * device.
     */
    private boolean isBusy() {
        return updating || testing || registering || deregistering;
    }



    /**
     * Name-based scan. It returns quietly if LE is unsupported or the adapter is off; in that case
     * only an update operation is notified, inside enableBluetoothLowEnergy.
     */
    private void startDeviceScan(Context context)
    {
        if (!supportsBluetoothLowEnergy(context)) {
            LH.e("BLE abort no Bluetooth low energy support");
            return;
        }

        boolean enabled = enableBluetoothLowEnergy(context);
        if (!enabled) {
            return;
        }

        // Must run after enableBluetoothLowEnergy, which sets the bluetoothAdapter field that the
        // scan uses.
        scanBluetoothLowEnergyDevice(context);
    }

    /**
     * Address-based scan; it uses the same LE support and adapter checks as the name-based scan,
     * then also requires BLUETOOTH_ADMIN.
     */
    private void startDeviceScan(Context context, String macAddress)
    {
        if (!supportsBluetoothLowEnergy(context)) {
            LH.e("BLE abort no low energy support");
            return;
        }

        boolean enabled = enableBluetoothLowEnergy(context);
        if (!enabled) {
            LH.e("BLE not enabled");
            return;
        }

        PackageManager pm = context.getPackageManager();
        int hasPermission = pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName());
        if (hasPermission == PackageManager.PERMISSION_DENIED) {
            throw new RuntimeException("android.permission.BLUETOOTH_ADMIN not available, please add to your manifest.");
        }

        // An empty address ends the call after the adapter is enabled, without starting a scan or
        // notifying anyone.
        if (macAddress.length() == 0) {
            LH.e("BLE no mac address provided");
            return;
        }

        scannedMacAddress = macAddress;

        // Reverses the group order, for example "AA:BB:CC:DD:EE:FF" becomes "FF:EE:DD:CC:BB:AA".
        StringBuilder stringBuilder = new StringBuilder();
        String[] splitMacAddress = macAddress.split(":");
        for (int i = splitMacAddress.length - 1; i > -1; i--)
        {
            stringBuilder.append(splitMacAddress[i]);
            // Adds a colon after every group except the last one written, which is the first group
            // of the input.
            if (i - 1 > -1)
            {
                stringBuilder.append(":");
            }
        }

        scannedMacAddressRev = stringBuilder.toString();

        List<ScanFilter> scanFilters = new ArrayList<>();
        // With two filters the scanner reports a device that matches either address form.
        ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(macAddress).build();
        ScanFilter reverseScanFilter = new ScanFilter.Builder().setDeviceAddress(scannedMacAddressRev).build();

        scanFilters.add(scanFilter);
        scanFilters.add(reverseScanFilter);

        ScanSettings scanSettings = getScanSettings();
        LH.i("BLE start scanning mac=" + scannedMacAddress + " reversed mac=" + scannedMacAddressRev);
        // The scanner is kept in a field so the result callback and stopDeviceOperation can stop
        // it later.
        bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        bleScanner.startScan(scanFilters, scanSettings, scanCallback);
    }

    /**
     * A report delay of 0 delivers each result to onScanResult as it arrives instead of in
     * batches; balanced mode trades scan latency against power.
     */
    private ScanSettings getScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        long reportDelayMillis = 0;
        builder.setReportDelay(reportDelayMillis);
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        return builder.build();
    }

    /**
     * Reports TagLostConnection with an empty payload to an active update, resets the operation,
     * then stops the LE scanner.
     */
    private void executeUpdate(ScanResult scanResult) {
        BridaViaPayload payload = new BridaViaPayload(new byte[0]);
        if (updating && updateCallback != null) {
            LH.i("BLE busy updating");
            updateCallback.bridaViaUpdated(this, BridaViaStatus.TagLostConnection, null, payload);
            if (!stopDeviceOperation()) {
                LH.e("BLE failed due to a function busy reply");
            }
        }

        if (bleScanner != null) {
            bleScanner.flushPendingScanResults(scanCallback);
            bleScanner.stopScan(scanCallback);
        }
    }

    /**
     * Starts the legacy scan with this object as the callback, so results arrive in onLeScan.
     */
    private void scanBluetoothLowEnergyDevice(Context context) {
        PackageManager pm = context.getPackageManager();
        int hasPermission = pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName());
        if (hasPermission == PackageManager.PERMISSION_DENIED) {
            throw new RuntimeException("android.permission.BLUETOOTH_ADMIN not available, please add to your manifest.");
        }

        bluetoothAdapter.startLeScan(this);
    }

    private void stopBluetoothLowEnergyDeviceScan() {
        // The adapter is null before any scan has started and after stopDeviceOperation, so there
        // is nothing to stop.
        if (bluetoothAdapter == null) {
            return;
        }

        bluetoothAdapter.stopLeScan(this);
    }

    private boolean supportsBluetoothLowEnergy(Context context) {
        boolean hasLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!hasLE) {
            Log.w("BridaViaSdk", "Device has no Bluetooth LE support.");
            return false;
        }

        return true;
    }

    /**
     * Throws if the BLUETOOTH permission is missing; otherwise it stores the manager and adapter
     * that the scan and stop methods use later.
     */
    private boolean enableBluetoothLowEnergy(Context context) {
        PackageManager pm = context.getPackageManager();
        int hasPermission = pm.checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName());
        if (hasPermission == PackageManager.PERMISSION_DENIED) {
            throw new RuntimeException("android.permission.BLUETOOTH not available, please add to your manifest.");
        }

        // check that Bluetooth is available and enabled
        bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Fails when the device has no adapter or Bluetooth is switched off.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        }

        BridaViaPayload payload = new BridaViaPayload(new byte[0]);
        // Only an update in progress is told of the failure (as TagLostConnection with an empty
        // payload) and reset; other modes simply get false.
        if (updating && updateCallback != null) {
            updateCallback.bridaViaUpdated(this, BridaViaStatus.TagLostConnection, null, payload);
            if (!stopDeviceOperation()) {
                LH.e("BLE failed due to a function busy reply");
            }
        }

        return false;
    }

    //endregion

    private ScanCallback scanCallback = new ScanCallback() {

        // Runs for each result that passes the address filters; it still checks the advertised
        // name before connecting.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // The name is parsed from ScanResult.toString(), so this depends on that text containing
            // "mDeviceName=". The address is the device's own: from Android 13 on, toString() shows
            // it anonymized ("XX:XX:XX:XX:EE:01").
            String sResult = result.toString();

            // The parsed name is kept in the field because onConnectionStateChange needs it once
            // the GATT link is up.
            deviceName = getDeviceName(sResult);

            String macAddress = result.getDevice().getAddress();

            if (isValidDeviceName(deviceName)) {
                LH.d("BLE detected device="+deviceName+", mac="+macAddress);

                // The scanned address fields are set only by the address-based startDeviceScan,
                // which is the only place this scanner is started.
                if (scannedMacAddress.equalsIgnoreCase(macAddress) || scannedMacAddressRev.equalsIgnoreCase(macAddress)) {
                    LH.i("BLE detected expected device="+deviceName+", mac="+macAddress);

                    // The scan stops at the match, so the tag's further advertisements do not
                    // reconnect while the operation runs.
                    bleScanner.stopScan(scanCallback);
                    bluetoothDevice = result.getDevice();
                    // Any earlier client is closed first so only one GATT connection is held.
                    if (mBluetoothGatt != null)
                        mBluetoothGatt.close();
                    // autoConnect is false, so a direct connection is attempted; the outcome
                    // arrives in gattCallback.
                    mBluetoothGatt = bluetoothDevice.connectGatt(updateContext, false, gattCallback);
                }
                else {
                    LH.e("BLE detected device with name="+deviceName+", but with wrong mac="+macAddress);
                }
            }
            else {
                LH.e("BLE detected device with mac="+macAddress+", but with wrong device name="+deviceName);
            }
        }

        // With a report delay of 0, results come through onScanResult, so this override only logs.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            LH.i("BLE onBatchScanResults");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

            // Each failure code is logged; all of them then end the scan in the same way.
            switch (errorCode) {
                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                     LH.e("BLE fails to start scan as BLE scan with the same settings is already started by the app.");
                    break;
                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    LH.e("BLE fails to start scan as app cannot be registered.");
                    break;
                case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    LH.e("BLE fails to start power optimized scan as this feature is not supported.");
                    break;
                case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                    LH.e("BLE fails to start scan due an internal error in the Android Bluetooth library.");
                    break;
                default:
                    LH.e("BLE unexpected error from Android Bluetooth library: " + errorCode);
                    break;
            }

            // Stops the scanner after a failure so it does not stay registered.
            if (bleScanner != null) {
                bleScanner.flushPendingScanResults(scanCallback);
                bleScanner.stopScan(scanCallback);
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Only the connected state is acted on; other state changes are ignored here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LH.i("BLE connected");

                bridaViaPeripheral = createPeripheral(deviceName);
                // A name with no matching peripheral class ends here without a status change.
                if (bridaViaPeripheral == null) {
                    return;
                }

                // Entering Connecting arms the 20 s timeout before the peripheral takes over.
                updateBridaViaStatus(BridaViaStatus.Connecting);

                // Only one mode flag can be set, because every start method refuses while isBusy
                // is true.
                if (updating) {
                    LH.i("BLE updating device");
                    bridaViaPeripheral.UpdateBridaVia(updateContext, bluetoothDevice, updateTagData);
                }
                else if(testing) {
                    bridaViaPeripheral.TestBridaVia(updateContext, bluetoothDevice);
                }
                else if (registering) {
                    LH.i("BLE registering device");
                    bridaViaPeripheral.RegisterBridaVia(registerContext, bluetoothDevice, registeringBarcode);
                }
                else if(deregistering) {
                    LH.i("BLE deregistering device");
                    bridaViaPeripheral.DeregisterBridaVia(deregisterContext, bluetoothDevice);
                }
            }
        }

        @Override // New services discovered
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            // Service discovery is only logged; the peripheral drives the work that follows.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LH.i("BLE transit channel detection");
            }
            else {
                LH.e("BLE service discovery failed");
            }
        }
    };


    /**
     * Test runs use only the name-based scan. The method returns true once the scan call is made,
     * even if startDeviceScan returned early.
     */
    public boolean startBridaViaTest(Context ctx, BridaViaScannerServiceCallback updateCallback) {
        if (isBusy()) {
            LH.e("BLE busy abort");
            return false;
        }

        updateContext = ctx;

        testing = true;
        this.updateCallback = updateCallback;
        startDeviceScan(updateContext);
        return true;
    }



    //region Public updater methods

    private boolean stopDeviceOperation() {
        // Stops the address scan if one was started.
        if (bleScanner != null) {
            bleScanner.flushPendingScanResults(scanCallback);
            bleScanner.stopScan(scanCallback);
        }

        // Cancels the peripheral's own work before the reference is dropped.
        if (bridaViaPeripheral != null) {
            bridaViaPeripheral.cancel();
        }
        bridaViaPeripheral = null;

        // The GATT client opened by the address scan's callback is released with the operation.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = null;

        // Must come before the adapter is cleared below, because stopping the legacy scan needs
        // the adapter.
        stopBluetoothLowEnergyDeviceScan();

        bluetoothAdapter = null;
        bluetoothManager = null;

        // Clearing every mode flag makes isBusy false, so a new start call is accepted.
        updating = testing = false;
        registering = deregistering = false;

        updateContext = registerContext = deregisterContext = null;
        updateCallback = registerCallback = deregisterCallback = null;

        updateTagData = null;
        registeringBarcode = null;

        // The callbacks are already null here, so the Idle status is stored and the timeout
        // cancelled, but nothing is reported.
        resetStatus();
        // Reset completes without any failure path, so the result is true.
        return true;
    }

    /**
     * Counts test runs as updating, because both use the update fields.
     */
    public boolean isUpdating() {
        return updating || testing;
    }

    /**
     * Name-based variant; it returns false without side effects if any operation is running.
     */
    public boolean startBridaViaUpdate(Context ctx, Object input, BridaViaScannerServiceCallback updateCallback) {
        if (isBusy()) {
            LH.e("BLE busy abort");
            return false;
        }

        updateContext = ctx;

        updating = true;
        updateTagData = input;

        this.updateCallback = updateCallback;

        startDeviceScan(updateContext);

        return true;
    }

    /**
     * Address-based variant; the tag is accepted if it reports the given address or its reversed
     * form.
     */
    public boolean startBridaViaUpdate(Context ctx, Object input, String macAddress, BridaViaScannerServiceCallback updateCallback) {
        if (isBusy()) {
            LH.e("BLE busy abort");
            return false;
        }

        updateContext = ctx;

        updating = true;
        updateTagData = input;

        this.updateCallback = updateCallback;

        startDeviceScan(updateContext, macAddress);

        return true;
    }

    /**
     * Cancels whichever operation is running, not only an update, since all stop methods share
     * stopDeviceOperation.
     */
    public Boolean stopBridaViaUpdate() {
        return stopDeviceOperation();
    }

    public boolean isRegistering() {
        return registering;
    }

    /**
     * Same busy rule as updates. The barcode is passed to RegisterBridaVia once a device connects.
     */
    public boolean startBridaViaRegistration(Context ctx, String tagBarcode, BridaViaScannerServiceCallback registerCallback) {
        // Refuses without logging, unlike the update start methods.
        if (isBusy()) {
            return false;
        }

        registerContext = ctx;

        registering = true;
        registeringBarcode = tagBarcode;

        this.registerCallback = registerCallback;

        startDeviceScan(registerContext);
        return true;
    }

    /**
     * Address-based registration; the barcode is passed on once the GATT connection is up.
     */
    public boolean startBridaViaRegistration(Context ctx, String macAddress, String tagBarcode, BridaViaScannerServiceCallback registerCallback) {
        if (isBusy()) {
            return false;
        }

        registerContext = ctx;

        registering = true;
        registeringBarcode = tagBarcode;

        this.registerCallback = registerCallback;

        startDeviceScan(registerContext, macAddress);
        return true;
    }

    public Boolean stopBridaViaRegistration() {
        return stopDeviceOperation();
    }

    public boolean isDeregistering() {
        return deregistering;
    }

    /**
     * Same busy rule. The result arrives through bridaViaDeregistered once the peripheral finishes.
     */
    public boolean startBridaViaDeregistration(Context ctx, BridaViaScannerServiceCallback deregisterCallback) {
        // Same busy rule as the other start methods.
        if (isBusy()) {
            return false;
        }

        deregisterContext = ctx;

        deregistering = true;
        this.deregisterCallback = deregisterCallback;

        startDeviceScan(deregisterContext);
        return true;
    }

    public boolean startBridaViaDeregistration(Context ctx, String macAddress, BridaViaScannerServiceCallback deregisterCallback) {
        // Logged before the busy check, so a refused call is logged too.
        LH.i("BLE BRIDAVIA deregistration with macAddress " + macAddress);
        if (isBusy()) {
            return false;
        }

        deregisterContext = ctx;

        deregistering = true;
        this.deregisterCallback = deregisterCallback;

        startDeviceScan(deregisterContext, macAddress);
        return true;
    }

    public Boolean stopBridaViaDeregistration() {
        return stopDeviceOperation();
    }

    //endregion

    //region BridaViaPeripheralCallback methods

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        LH.i("BLE scan callback");
        // The name may be null; isValidDeviceName then returns false because the list holds no
        // null.
        String name = device.getName();

        // Once a peripheral exists, later scan results are ignored.
        if (bridaViaPeripheral != null) {
            return;
        }

        if (!isValidDeviceName(name)) {
            return;
        }

        // Classic-only and dual-mode devices are skipped even when their name matches.
        int type = device.getType();
        if (type != BluetoothDevice.DEVICE_TYPE_LE) {
            return;
        }

        // Stops the legacy scan at the first acceptable device.
        stopBluetoothLowEnergyDeviceScan();

        LH.d("BLE device found: \"" + name + "\" (type: " + type + "), RSSI: " + rssi);

        if(name.equals("One Bag Tag"))
            LH.d("WELCOME ONE BAG TAG! GOOD LUCK WITH DEVELOPMENT!!");


        // The device is passed straight to the peripheral; no GATT client is opened here, unlike
        // the address path.
        bridaViaPeripheral = createPeripheral(name);
        if (bridaViaPeripheral == null) {
            return;
        }

        // Arms the connection timeout before the mode's work starts.
        updateBridaViaStatus(BridaViaStatus.Connecting);

        if (updating) {
            bridaViaPeripheral.UpdateBridaVia(updateContext, device, updateTagData);
        } else if (testing) {
            bridaViaPeripheral.TestBridaVia(updateContext, device);
        }else if (registering) {
            bridaViaPeripheral.RegisterBridaVia(registerContext, device, registeringBarcode);
        } else if (deregistering) {
            bridaViaPeripheral.DeregisterBridaVia(deregisterContext, device);
        }
    }

    @Override
    public void onBridaViaPeripheralStatusUpdate(BaseBridaViaPeripheral peripheral, BridaViaStatus status) {
        // Peripheral statuses go through the same path as local ones, so the timeout and display
        // delay react to them.
        updateBridaViaStatus(status);
    }


    @Override
    public boolean shouldBridaViaPeripheralContinue(BaseBridaViaPeripheral peripheral, BaseBridaVia baseBridaVia) {
        // Never asks a peripheral to stop.
        return true;
    }


    @Override
    public boolean onBridaViaPeripheralFinished(BaseBridaViaPeripheral peripheral, BridaViaStatus status, BaseBridaVia bridaVia) {
        // Each mode's callback gets the result and the peripheral's payload; TimeoutTimerTask also
        // calls this method, with TagConnectionTimeout.
        if (updating || testing) {
            if (updateCallback != null) {
                updateCallback.bridaViaUpdated(this, status, bridaVia, peripheral.getPayloadInformation());
            }
        }

        if (registering) {
            if (registerCallback != null) {
                registerCallback.bridaViaRegistered(this, status, bridaVia, peripheral.getPayloadInformation());
            }
        }

        if (deregistering) {
            if (deregisterCallback != null) {
                deregisterCallback.bridaViaDeregistered(this, status, bridaVia, peripheral.getPayloadInformation());
            }
        }

        LH.d("BLE peripheral finished");

        // Resets all state after notifying, so the callback sees the finished result before the
        // service becomes idle.
        if (!stopDeviceOperation()) {
            return false;
        }

        return true;
    }

    //endregion

    public boolean isValidDeviceName(String name) {
        // Exact, case-sensitive match against three advertised names; anything else, including the
        // empty string, is rejected.
        List<String> names = Arrays.asList("BRIDAVIA", "DS BRIDAVIA", "One Bag Tag");

        return names.contains(name);
    }

    /**
     * Returns the text after "mDeviceName=" in the scan result's string form.
     */
    private String getDeviceName(String scanResultString) {
        return getDeviceInfoValue(scanResultString, "mDeviceName=");
    }

    /**
     * Returns BaseBridaViaPeripheral based on device name
     * @param deviceName Device name string
     * @return The BaseBridaViaPeripheral object
     */
    private BaseBridaViaPeripheral createPeripheral(String deviceName) {
        // Each accepted name maps to one peripheral class and its matching backend API client; any
        // other name yields null.
        if (deviceName.equals("DS BRIDAVIA")) {
            return new MpsBridaViaPeripheral(this, bridaViaApiClientFactory.getApiClientForBridaViaDevice(BackendApiEnum.MpsBridaViaApi));
        } else if (deviceName.equals("One Bag Tag")) {
            return new OneBridaViaPeripheral(this, bridaViaApiClientFactory.getApiClientForBridaViaDevice(BackendApiEnum.OneBridaViaApi));
        } else if (deviceName.equals("BRIDAVIA")) {
            return new BridaViaOnePeripheral(this, bridaViaApiClientFactory.getApiClientForBridaViaDevice(BackendApiEnum.BridaViaOneApi));
        }

        return null;
    }

    /**
     * Returns the text after key up to the next "]" or ",", whichever comes first; a missing key
     * gives "".
     */
    private String getDeviceInfoValue(String scanResultString, String key) {
        String value = "";

        int valueIndex = scanResultString.indexOf(key);
        if (valueIndex == -1) {
            return value;
        }

        int valueStartIndex = valueIndex + key.length();

        // For example, with "mDeviceName=BRIDAVIA, mTxPower..." the comma comes first and the
        // value is "BRIDAVIA".
        int valueEndIndex1 = scanResultString.indexOf("]", valueStartIndex);
        int valueEndIndex2 = scanResultString.indexOf(",", valueStartIndex);
        // Takes the smaller of the two end positions.
        int valueEndIndex = valueEndIndex1 < valueEndIndex2 ? valueEndIndex1 : valueEndIndex2;

        return scanResultString.substring(valueStartIndex, valueEndIndex);
    }

    /**
     * Runs on the Timer's own thread when a connection stays in Connecting for 20 s.
     */
    private class TimeoutTimerTask extends TimerTask {
        @Override
        public void run() {
            LH.d("BLE firing timeout timer!");
            // Ends the operation exactly as a peripheral would, with no tag object.
            if (!onBridaViaPeripheralFinished(bridaViaPeripheral, BridaViaStatus.TagConnectionTimeout, null)) {
                Log.d("BridaViaSdk", "Function busy on onBridaViaPeripheralFinished call.");
            }
        }

        /**
         * Overridden only to log; the cancellation itself is TimerTask's.
         */
        @Override
        public boolean cancel() {
            LH.d("BLE cancelling timeout timer");
            return super.cancel();
        }
    }
}
