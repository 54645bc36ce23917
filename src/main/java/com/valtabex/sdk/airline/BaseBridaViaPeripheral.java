package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.valtabex.sdk.airline.helpers.ArrayFormatter;
import com.valtabex.sdk.airline.helpers.LH;

import java.util.Arrays;
import java.util.UUID;

/**
 * Drives one tag through a chain of stages. Each GATT callback or finished API task sets the next
 * stage via updateConnectionStage, which reports a status and starts the following step.
 * serviceGuid, clientCharacteristicConfig and the request arrays must be set before connecting;
 * this class reads them but never assigns them.
 */
abstract class BaseBridaViaPeripheral extends BluetoothGattCallback implements BridaViaApiTasksCallback
{
	/* Order of connections involves:
		onConnectionStateChange (connect to GATT)
		onServicesDiscovered (discover the device services)
		onDescriptorWrite (notifications enabled, request the device data)
	 */
	protected BridaViaPeripheralCallback bridaViaPeripheralCallback;
	protected BridaViaApiClient apiClient;

	protected BluetoothGatt peripheralGatt;
	protected BaseBridaVia bridaVia; // The actual bag tag information

	/**
	 * These three are static, so every peripheral instance shares one action, one update payload
	 * and one barcode; starting an action on any instance replaces them for all.
	 */
	protected static BridaViaAction tagAction = BridaViaAction.Idle;
	protected static Object iataTagData;
	protected static String scannedBarcode;
	protected BluetoothGattCharacteristic rx;
	protected BluetoothGattCharacteristic tx;

	/**
	 * A connection begins at this stage, and updateConnectionStage sets it again when
	 * STATE_CONNECTED arrives.
	 */
	protected BridaViaConnectionStage peripheralStage = BridaViaConnectionStage.ServiceDiscoveryPending;

	public BaseBridaViaPeripheral(BridaViaPeripheralCallback bridaViaPeripheralCallback, BridaViaApiClient apiClient)
	{
		this.bridaViaPeripheralCallback = bridaViaPeripheralCallback;
		this.apiClient = apiClient;
	}

	/**
	 * Each entry point records the action before connecting, because readDeviceInformation and
	 * sessionStarted read it only after the device has answered.
	 */
	public void TestBridaVia(Context context, BluetoothDevice bluetoothDevice)
	{
		tagAction = BridaViaAction.Testing;
		connectToDevice(context, bluetoothDevice); // Proceed with the testing of the tag
	}

	/**
	 * iataTagData must be exactly an IATATagData or a String; sessionStarted throws for any other
	 * class.
	 */
	public void UpdateBridaVia(Context context, BluetoothDevice bluetoothDevice, Object iataTagData)
	{
		tagAction = BridaViaAction.Update;
		BaseBridaViaPeripheral.iataTagData = iataTagData;
		connectToDevice(context, bluetoothDevice); // Go.
	}

	public void RegisterBridaVia(Context context, BluetoothDevice bluetoothDevice, String scannedBarcode) {
		tagAction = BridaViaAction.Register;
		BaseBridaViaPeripheral.scannedBarcode = scannedBarcode;
		connectToDevice(context, bluetoothDevice);
	}

	public void DeregisterBridaVia(Context context, BluetoothDevice bluetoothDevice) {
		tagAction = BridaViaAction.Deregister;
		connectToDevice(context, bluetoothDevice);
	}

	public void cancel()
	{
		// If we are connected, disconnect
		if(peripheralGatt != null)
		{
			cleanUpPeripheral(peripheralGatt);
		}
	}

	// Contains payload information;
	// Create and register tag to get the object,
	// or update/force a tag if you know its payload/trackID
	public BridaViaPayload getPayloadInformation()
	{
		if(bridaVia != null && bridaVia.uid != null)
			return new BridaViaPayload(bridaVia.uid);
		// With no device read yet, or no uid, a zero-filled 7-byte payload is returned instead of
		// null.
		return new BridaViaPayload(new byte[7]);
	}


	/* LOCAL */
	protected void finishAction(BluetoothGatt gatt, BridaViaStatus status)
	{
		// The callback's return value is only logged; cleanup runs either way.
		if(bridaViaPeripheralCallback != null)
		{
			boolean result = bridaViaPeripheralCallback.onBridaViaPeripheralFinished(this, status, bridaVia);
			if(result == false)
			{
				Log.d("BridaViaSdk", "Function busy on finishAction call.");
			}
		}

		cleanUpPeripheral(gatt);
	}

	private void connectToDevice(Context context, BluetoothDevice bluetoothDevice)
	{
		// connectGatt is asynchronous and will trigger the onConnectionStateChange function
		// which will trigger the rest
		bluetoothDevice.connectGatt(context, false, this);
	}

	/**
	 * Resets the action to Idle and clears all per-session state, so a later action starts from
	 * scratch.
	 */
	private void cleanUpPeripheral(BluetoothGatt gatt)
	{
		Log.d("BridaViaSdk", "Cleanup peripheral");
		tagAction = BridaViaAction.Idle;

		// disable notification
		if(rx != null)
		{
			// Notifications are turned off before disconnecting. onDescriptorWrite ignores this
			// write because the stage is no longer ServiceDiscoveryReceived.
			gatt.setCharacteristicNotification(rx, false);
			BluetoothGattDescriptor descriptor = rx.getDescriptor(UUID.fromString(clientCharacteristicConfig));
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		// always call disconnect first. Clearing peripheralGatt makes the disconnect that follows
		// only close the gatt, so the finished action is not finished again as Disconnected.
		if(gatt != null)
			gatt.disconnect();
		peripheralGatt = null;
		rx = null;
		tx = null;
		iataTagData = null;
		scannedBarcode = null;
		connectedService = null;
		// Reset to an empty array rather than null, so combine can append to it straight away.
		deviceData = new byte[0];
	}

	protected BluetoothGattService connectedService;
	protected byte[] devicePropertyRequest; // constant
	protected byte[] startSessionRequest; // constant

	// getData gets the data from the device
	protected byte[] deviceData;
	protected String serviceGuid;
	protected String transmitGuid;
	protected String clientCharacteristicConfig;

	private void requestDeviceInformation(BluetoothGatt gatt)
	{
		// This has to wipe out the bytes list, otherwise combine data won't be correct in this iteration.
		deviceData = new byte[0];
		// The deviceData is populated in the onCharacteristicChanged function
		sendTagData(gatt, devicePropertyRequest);
		updateConnectionStage(BridaViaConnectionStage.DeviceInfoRequested, gatt);
	}

	private BridaViaStatus getBridaViaStatusForStage(BridaViaConnectionStage stage)
	{
		// Stages without a case below, such as DownloadingUpdate, report Unknown.
		BridaViaStatus statusUpdate = BridaViaStatus.Unknown;
		switch(stage)
		{
			// These are the "State" events:
			case ServiceDiscoveryPending:
				statusUpdate = BridaViaStatus.WaitForTag;
				break;
			case ServiceDiscoveryReceived:
				statusUpdate = BridaViaStatus.Connected;
				break;
			case CharacteristicsRequested:
				statusUpdate = BridaViaStatus.Connected;
				break;

			case CharacteristicsReceived:
				statusUpdate = BridaViaStatus.GetDeviceProperties;
				break;
			case DeviceInfoRequested:
				statusUpdate = BridaViaStatus.GetDeviceProperties;
				break;
			case DeviceInfoReceived:
				statusUpdate = BridaViaStatus.StartSession;
				break;

			case SessionRequested:
				statusUpdate = BridaViaStatus.StartSession;
				break;
			case SessionStarted:
				statusUpdate = BridaViaStatus.UpdateTag;
				break;
			case UpdateRequested:
				statusUpdate = BridaViaStatus.UpdateTag;
				break;


			case UpdateCompleted:
				statusUpdate = BridaViaStatus.Verifying;
				break;
			case VerificationRequested:
				statusUpdate = BridaViaStatus.Verifying;
				break;
			case VerificationReceived:
				statusUpdate = BridaViaStatus.Verifying;
				break;


			// These are the error events:
			case ErrorReceived:
				statusUpdate = BridaViaStatus.Error;
				break;
			case FirmwareErrorReceived:
				statusUpdate = BridaViaStatus.FirmwareError;
				break;

			// Do nothing for the rest
			default:
				break;
		}

		return statusUpdate;
	}

	protected void updateConnectionStage(BridaViaConnectionStage connectionStage, BluetoothGatt gatt)
	{
		// The stage is stored before reporting and dispatching, so nested calls made from the
		// steps below see the newest stage.
		peripheralStage = connectionStage;

		Log.d("BridaViaSdk", "Update Connection Stage: " + connectionStage);
		if(bridaViaPeripheralCallback != null)
		{
			BridaViaStatus statusUpdate = getBridaViaStatusForStage(connectionStage);
			bridaViaPeripheralCallback.onBridaViaPeripheralStatusUpdate(this, statusUpdate);
		}

		// Do stuff based on stage
		if(peripheralStage == BridaViaConnectionStage.ServiceDiscoveryPending)
		{
			// Start service discovery; continues in onServicesDiscovered.
			requestCharacteristics(gatt);
		}
		// Stages not tested here only report a status; their work is started by a GATT callback or
		// an API task.
		if(peripheralStage == BridaViaConnectionStage.ServiceDiscoveryReceived) // This is when we are "showing" up"
		{
			setupCharacteristics(gatt);
		}
		if(peripheralStage == BridaViaConnectionStage.CharacteristicsReceived)
		{
			// TODO: Put in a time delay.

			// Request BridaViaOne Property
			requestDeviceInformation(gatt);
		}
		if(peripheralStage == BridaViaConnectionStage.DeviceInfoReceived)
		{
			readDeviceInformation(gatt, deviceData);
		}
		if(peripheralStage == BridaViaConnectionStage.SessionStarted)
		{
			sessionStarted(gatt, deviceData);
		}
		if(peripheralStage == BridaViaConnectionStage.UpdateCompleted)
		{
			dataSent(gatt, deviceData);
		}
		// Both error stages end the action, which also disconnects.
		if(peripheralStage == BridaViaConnectionStage.ErrorReceived)
		{
			finishAction(gatt, BridaViaStatus.Error);
		}
		if(peripheralStage == BridaViaConnectionStage.FirmwareErrorReceived)
		{
			finishAction(gatt, BridaViaStatus.FirmwareError);
		}
	}

	private void requestCharacteristics(BluetoothGatt gatt)
	{
		// Functions asynchronously causes onServicesDiscovered
		gatt.discoverServices();
	}

	private void setupCharacteristics(BluetoothGatt gatt)
	{
		// Get the correct service.
		connectedService = gatt.getService(UUID.fromString(serviceGuid));
		if(connectedService == null)
		{
			// Return -- Clean up peripheral, send failed registration status
			updateConnectionStage(BridaViaConnectionStage.ErrorReceived, gatt);
			return;
		}

		// Find TX & RX characteristic.
		int propertiesCount = connectedService.getCharacteristics().size();
		// Later matches overwrite earlier ones, so the last matching characteristic of each kind
		// is kept.
		for (int i = 0; i < propertiesCount; i++)
		{
			BluetoothGattCharacteristic characteristic = connectedService.getCharacteristics().get(i);
			// Properties are compared for equality, so a characteristic carrying other flags as
			// well matches neither TX nor RX.
			if(characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
				tx = characteristic;
			else if(characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_NOTIFY)
				rx = characteristic;
		}

		// If either is missing, no descriptor write is issued, so onDescriptorWrite never moves on
		// to CharacteristicsReceived.
		if(tx != null && rx != null)
		{
			// Enable notification on this.
			gatt.setCharacteristicNotification(rx, true);
			BluetoothGattDescriptor descriptor = rx.getDescriptor(UUID.fromString(clientCharacteristicConfig));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	private void readDeviceInformation(BluetoothGatt gatt, byte[] value)
	{
		// At this point, all the information has been sent.
		String deviceName = gatt.getDevice().getName();
		String deviceAddress = gatt.getDevice().getAddress();
		// Depending what the class type is, depends what the deviceID cost to BridaViaOne.init
		if(this instanceof BridaViaOnePeripheral)
		{
			// The concrete peripheral subclass decides which tag type parses the collected bytes.
			bridaVia = new BridaViaOne(value, deviceName, deviceAddress, (byte)0xFF);
		}
		else if(this instanceof OneBridaViaPeripheral)
		{
			bridaVia = new OneBridaVia(value, deviceName, deviceAddress, (byte)0xFF);
		}
		else
		{
			bridaVia = new MpsBridaVia(value, deviceName, deviceAddress);
		}

		// Continue the session if callback is set, action is not idle and the callback agrees, otherwise finish.
		boolean writeSession = false;
		// With an Idle action or no callback the session is never started and the action ends as
		// UpdateTagRejected.
		if(tagAction != BridaViaAction.Idle && bridaViaPeripheralCallback != null)
		{
			writeSession = bridaViaPeripheralCallback.shouldBridaViaPeripheralContinue(this, bridaVia);
		}

		if(writeSession == false)
		{
			finishAction(gatt, BridaViaStatus.UpdateTagRejected);
			return;
		}

		startSessionWithPeripheral(gatt);
	}

	private void startSessionWithPeripheral(BluetoothGatt gatt)
	{
		// This has to wipe out the bytes list, otherwise combine data won't be correct in this iteration.
		deviceData = new byte[0];
		// The deviceData is populated in the onCharacteristicChanged function
		// Call startsession
		sendTagData(gatt, startSessionRequest);
		updateConnectionStage(BridaViaConnectionStage.SessionRequested, gatt);
	}

	protected byte[] combine(byte[] a, byte[] b){
		// Result is a followed by b, e.g. 3 bytes + 2 bytes gives 5 bytes with b starting at index
		// 3.
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	protected void sendTagData(BluetoothGatt gatt, byte[] dataToSend)
	{
		byte[] tagData = {0};
		LH.d("Sending bytes: (" + dataToSend.length + ") " + ArrayFormatter.toString(dataToSend,'-'));

		if(rx == null || tx == null)
		{
			LH.d("Sending bytes failed, no RX or TX channel.");
			return;
		}
		rx.setValue(tagData);

		// If more than 20 bytes, then have to send multiple times.
		int index = 0;
		// Data goes out in chunks of at most 20 bytes, e.g. 45 bytes are written as 20, 20 and 5.
		while(index < dataToSend.length)
		{
			int numBytesToSend = dataToSend.length - index;

			if (numBytesToSend > 20 - 1) {
				numBytesToSend = 20;
			}

			byte[] sendSubset = Arrays.copyOfRange(dataToSend, index, index + numBytesToSend);
			tx.setValue(sendSubset);
			gatt.writeCharacteristic(tx);

			index += numBytesToSend;

			// The pause follows every chunk, the last one included, so 45 bytes block the calling
			// thread for about 150 ms.
			try
			{
				// Sleep, this helps otherwise it doesnt keep up.
				Thread.sleep(50, 0);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected String receiveGuid;

	private void sessionStarted(BluetoothGatt gatt, byte[] value)
	{
		// Each action starts its own API task; an Idle action starts nothing here.
		if(tagAction == BridaViaAction.Update) // If action is updated, then download the tag data.
		{
			// Continue to getDataForUpdate
			updateConnectionStage(BridaViaConnectionStage.DownloadingUpdate, gatt);

			// Exact class match: a subclass of IATATagData falls through to the exception.
			if(iataTagData.getClass() == IATATagData.class)
			{
				// Proceed to get tag data & process it.
				UnsignedUpdateAsyncTask updateTask = new UnsignedUpdateAsyncTask(apiClient, this, gatt, bridaVia, value);
				updateTask.execute((IATATagData) iataTagData);
			}
			else if(iataTagData.getClass() == String.class)
			{
				// Proceed to get tag data & process it.
				UpdateAsyncTask updateTask = new UpdateAsyncTask(apiClient, this, gatt, bridaVia, value);
				updateTask.execute((String) iataTagData);
			}
			else
			{
				// This shouldnt happen
				throw new IllegalStateException("Unexpected classtype.");
			}
		}

		else if (tagAction == BridaViaAction.Testing) // Testing IATA tag
		{
			updateConnectionStage(BridaViaConnectionStage.DownloadingUpdate, gatt);

			// Proceed to get tag data & process it.
			TestBridaViaAsyncTask updateTask = new TestBridaViaAsyncTask(apiClient, this, gatt, bridaVia, value);
			updateTask.execute();
		}

		else if (tagAction == BridaViaAction.Register) // Registering device
		{
			// Continue to getDataForUpdate
			updateConnectionStage(BridaViaConnectionStage.DownloadingUpdate, gatt);

			// Proceed to get tag data & process it.
			RegisterAsyncTask updateTask = new RegisterAsyncTask(apiClient, this, gatt, bridaVia, value);
			// The barcode stored by RegisterBridaVia is the only task argument.
			updateTask.execute(scannedBarcode);
		}

		else if (tagAction == BridaViaAction.Deregister)
		{
			// Continue to getDataForUpdate
			updateConnectionStage(BridaViaConnectionStage.DownloadingUpdate, gatt);

			// Proceed to get tag data & process it.
			DeregisterAsyncTask updateTask = new DeregisterAsyncTask(apiClient, this, gatt, bridaVia, value);
			// DeregisterAsyncTask does not read its parameter.
			updateTask.execute("");
		}
	}

	private void dataSent(BluetoothGatt gatt, byte[] value)
	{
		// The stage is set before the task runs, so a disconnect caused by the verify result's
		// cleanup does not report Disconnected.
		updateConnectionStage(BridaViaConnectionStage.VerificationRequested, gatt);

		// Proceed to get tag data & process it.
		VerifyAsyncTask updateTask = new VerifyAsyncTask(apiClient, this, gatt,bridaVia);
		updateTask.execute(value);
	}


    /*
    ----------------------------------
    ---   Callback
    ----------------------------------
    */
	@Override
	public void onConnectionStateChange (BluetoothGatt gatt, int status, int newState)
	{
		super.onConnectionStateChange (gatt, status, newState);

		LH.d("Connection state changed: " + newState);
		switch(newState)
		{
			case BluetoothProfile.STATE_DISCONNECTED:
			{
				// This could be triggered multiple times or by previous connections
				if(peripheralGatt != null && peripheralGatt.hashCode() == gatt.hashCode())
				{
					// While verifying, verifyResult reports the outcome through finishAction.
					if(peripheralStage != BridaViaConnectionStage.VerificationRequested)
						finishAction(gatt, BridaViaStatus.Disconnected);
					try
					{
						gatt.close();
					} catch (Exception e) {
						LH.d("Ignoring close exception: " + e);
					}
					// Clearing the gatt lets the next STATE_CONNECTED be accepted.
					peripheralGatt = null;
					connectedService = null;
					tx = null;
					rx = null;
				}
				else if(peripheralGatt == null)
				{
					// A connection that failed before it was adopted, or one already cleaned up,
					// has nothing to report, but its gatt must still be closed.
					gatt.close();
				}
				break;
			}
			case BluetoothProfile.STATE_CONNECTED:
			{
				// A valid device has connected
				if(peripheralGatt == null)
				{
					// Get services for this gatt.
					peripheralGatt = gatt;
					// Only the first connection is adopted; a second connected event while one is
					// held is ignored.
					updateConnectionStage(BridaViaConnectionStage.ServiceDiscoveryPending, gatt);
				}
				break;
			}
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		super.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		super.onCharacteristicChanged(gatt, characteristic);

	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status)
	{
		super.onServicesDiscovered(gatt, status);
		updateConnectionStage(BridaViaConnectionStage.ServiceDiscoveryReceived, gatt);

		// This calls onDescriptorWrite when done
	}

	// Asynchronous BLE descriptor writes must complete before making another async call,
	// so the next stage waits for onDescriptorWrite.
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		super.onDescriptorWrite(gatt, descriptor, status);

		LH.d("On Descriptor write (" + peripheralStage + ")");

		// Only the notification-enable write made during setup advances the flow.
		if(peripheralStage == BridaViaConnectionStage.ServiceDiscoveryReceived)
		{
			updateConnectionStage(BridaViaConnectionStage.CharacteristicsReceived, gatt);
		}
	}

	/* Bag Tag api tasks callback */
	@Override
	public void registerDataResult(BridaViaApiStatus status, BluetoothGatt gatt, byte[] data)
	{
		// Data returned as null means some kind of failure
		if(data == null)
		{
			// A null result maps Conflict to Conflict, UnregisteredTag or Forbidden to
			// UnregisteredTag, and any other status to Error.
			BridaViaStatus result = BridaViaStatus.Error;
			if (status == BridaViaApiStatus.Conflict) {
				result = BridaViaStatus.Conflict;
			}
			else if (status == BridaViaApiStatus.UnregisteredTag || status == BridaViaApiStatus.Forbidden) {
				result = BridaViaStatus.UnregisteredTag;
			}
			finishAction(gatt, result);
		}
		else
		{
			// This has to wipe out the bytes list, otherwise combine data won't be correct in this iteration.
			deviceData = new byte[0];
			// The stage is set before sending, so the response collected afterwards is read
			// against UpdateRequested.
			updateConnectionStage(BridaViaConnectionStage.UpdateRequested, gatt);

			// The deviceData is populated in the onCharacteristicChanged function
			sendTagData(gatt, data);
		}
	}

	@Override
	public void deregisterDataResult(BridaViaApiStatus status, BluetoothGatt gatt, byte[] data) {
		// Data returned as null means some kind of failure
		if(data == null)
		{
			// Same status mapping as registerDataResult.
			BridaViaStatus result = BridaViaStatus.Error;
			if (status == BridaViaApiStatus.Conflict) {
				result = BridaViaStatus.Conflict;
			}
			else if (status == BridaViaApiStatus.UnregisteredTag || status == BridaViaApiStatus.Forbidden) {
				result = BridaViaStatus.UnregisteredTag;
			}
			finishAction(gatt, result);
		}
		else
		{
			// This has to wipe out the bytes list, otherwise combine data won't be correct in this iteration.
			deviceData = new byte[0];
			updateConnectionStage(BridaViaConnectionStage.UpdateRequested, gatt);

			// The deviceData is populated in the onCharacteristicChanged function
			sendTagData(gatt, data);
		}
	}

	@Override
	public void updateDataResult(BridaViaApiStatus status, BluetoothGatt gatt, byte[] data)
	{
		// Data returned as null means some kind of failure
		if(data == null)
		{
			// Same status mapping as registerDataResult.
			BridaViaStatus result = BridaViaStatus.Error;
			if (status == BridaViaApiStatus.Conflict) {
				result = BridaViaStatus.Conflict;
			}
			else if (status == BridaViaApiStatus.UnregisteredTag || status == BridaViaApiStatus.Forbidden) {
				result = BridaViaStatus.UnregisteredTag;
			}
			finishAction(gatt, result);
		}
		else
		{
			// This has to wipe out the bytes list, otherwise combine data won't be correct in this iteration.
			deviceData = new byte[0];
			updateConnectionStage(BridaViaConnectionStage.UpdateRequested, gatt);

			// The deviceData is populated in the onCharacteristicChanged function
			sendTagData(gatt, data);
		}
	}

	@Override
	public void verifyResult(BridaViaApiStatus status, BluetoothGatt gatt)
	{
		// Depending on status, results will be different.
		BridaViaStatus verifyStatus = BridaViaStatus.TagUpdated;
		// Any status other than Success counts as rejected.
		if(status != BridaViaApiStatus.Success)
		{
			verifyStatus = BridaViaStatus.UpdateTagRejected;
		}
		finishAction(gatt, verifyStatus);
	}
}
