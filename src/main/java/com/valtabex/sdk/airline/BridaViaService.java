package com.valtabex.sdk.airline;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valtabex.sdk.airline.backend.model.account.ImageRequestObject;
import com.valtabex.sdk.airline.backend.model.base.BackendApiEnum;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.BluetoothException;
import com.valtabex.sdk.airline.exception.NoKeysException;
import com.valtabex.sdk.airline.helpers.LH;
import com.valtabex.sdk.airline.helpers.MessageSigner;

import java.security.Key;
import java.security.cert.Certificate;

/**
 * <p>Entry point for account handling and for registering, deregistering and updating BagTags.</p>
 * <p>Results are sent back through the callbacks passed to the individual methods.</p>
 * <p>A simple use case would include:</p>
 * <ol><li>Create a new instance of this class using the constructor</li>
 * <li>Login to BridaViaAccount using valid credentials with the {@link BridaViaService#login(String, String, BridaViaServiceLoginCallback)} method. This method will provide you with a callback result.</li>
 * <li>Load the signing keys with {@link BridaViaService#loadSigningCertificates(Key, Certificate)}.</li>
 * <li>Create a new IATATagData object with the data you want to encode into your Airline Tag and call {@link BridaViaService#signDataAndUpdateBridaVia(Context, IATATagData, BridaViaServiceUpdateCallback)}.</li>
 * </ol>
 */
public class BridaViaService implements BridaViaScannerServiceCallback {
    /**
     * Only one callback of each kind is held. Starting an operation replaces the pending one, and
     * each is cleared once its result is delivered.
     */
    private BridaViaServiceUpdateCallback updateCallback = null;
    private BridaViaServiceRegistrationCallback registerCallback = null;
    private BridaViaServiceDeregistrationCallback deregisterCallback = null;
    private BridaViaAccountApiClientImpl accountApiClient;
    private BridaViaApiClientFactory apiClientFactory;
    private BridaViaScannerService scannerService;

    private SecureSettings secureSettings = null;
    /**
     * Starts as Idle and goes back to Idle after every delivered result or cancel.
     */
    private BridaViaStatus currentState = BridaViaStatus.Idle;
    private BridaViaStatusHandler bridaViaStatusHandler = null;
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * Use this constructor if you don't have a reference to an Activity and you want to set the environment.
     *
     * @param context           The application context.
     * @param bridaViaEnvironment Value from the BridaViaEnvironment enum, specifiying which environment you want to use.
     */
    public BridaViaService(Context context, BridaViaEnvironment bridaViaEnvironment) {
        secureSettings = SecureDroidSettings.getInstance(context);
        SharedPreferences preferences = context.getSharedPreferences("com.bridavia", Context.MODE_PRIVATE);
        // The key is missing until written below, so the default of true makes this true only on
        // the first run after install or after app data is cleared.
        boolean fullReset = preferences.getBoolean("BAGTAGAPPLAUNCHED", true);

        // On the first launch, remove any tokens left over from an earlier install
        if (fullReset) {
            // commit() writes synchronously, so the flag is stored before the tokens are deleted
            // and the reset does not repeat on a later launch.
            preferences.edit().putBoolean("BAGTAGAPPLAUNCHED", false).commit();
            secureSettings.deleteAllTokens();
            secureSettings = SecureDroidSettings.getInstance(context);
        }


        secureSettings = SecureDroidSettings.getInstance(context);
        secureSettings.setBridaViaEnvironment(bridaViaEnvironment);
        accountApiClient = new BridaViaAccountApiClientImpl(secureSettings);
        apiClientFactory = new BridaViaApiClientFactory(secureSettings);
        scannerService = new BridaViaScannerService(apiClientFactory);

        // labelRes is 0 when the application label is a literal string rather than a resource, and
        // getString then throws. A label resource is therefore required.
        int appNameResourceId = context.getApplicationContext().getApplicationInfo().labelRes;
        String appName = context.getApplicationContext().getString(appNameResourceId);
        String osVersion = Build.VERSION.RELEASE;
        // Stays empty when the package lookup fails.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Expected exception, ignore this
        }

        secureSettings.setUserAgent(osVersion, appName, appVersion, "1.8.0");
    }

    /**
     * Use this constructor if you got a reference to an Activity and want to set the environment.
     * @param activity  A reference to the current Activity
     * @param bridaViaEnvironment Value from the BridaViaEnvironment enum, specifiying which environment you want to use.
     */
    public BridaViaService(Activity activity, BridaViaEnvironment bridaViaEnvironment) {
        // Only the application context is passed on, so the service keeps no reference to the
        // Activity.
        this(activity.getApplicationContext(), bridaViaEnvironment);
    }

    /**
     * Use this constructor if you got a reference to an Activity and want to use the production environment.
     *
     * @param activity A reference to the current Activity.
     */
    public BridaViaService(Activity activity) {
        this(activity, BridaViaEnvironment.PRODUCTION);
    }

    /**
     * Sets the BridaVia environment.
     *
     * @param bridaViaEnvironment value of the BridaViaEnvironment enum, the environment
     */
    public void setEnvironment(BridaViaEnvironment bridaViaEnvironment) {
        secureSettings.setBridaViaEnvironment(bridaViaEnvironment);
    }

    /**
     * Is user logged into a BridaVia account?
     *
     * @return Boolean, true if logged in, false if not
     */
    public boolean isLoggedIn() {
        return accountApiClient.isLoggedIn();
    }

    /**
     * Returns the current BridaVia state.
     *
     * @return Current BridaVia state
     */
    public BridaViaStatus currentState() {
        return currentState;
    }

    /**
     * The previous state is captured first so the handler gets both. The state changes even with
     * no handler set, and the handler is called even when the new state equals the old one.
     */
    private void updateBridaViaState(BridaViaStatus newState) {
        BridaViaStatus previousStatus = currentState;
        currentState = newState;
        if (bridaViaStatusHandler == null) return;
        bridaViaStatusHandler.bridaViaStatusUpdated(previousStatus, newState);
    }

    private void resetState() {
        updateBridaViaState(BridaViaStatus.Idle);
    }

    /**
     * Set the handler that will get BridaVia status updates
     * @param stateHandler The handler receiving status changes
     */
    public void setBridaViaStatusHandler(BridaViaStatusHandler stateHandler) {
        this.bridaViaStatusHandler = stateHandler;
    }


    /**
     * Login to BridaViaAccount using specified username and password
     *
     * @param username            username
     * @param password            password
     * @param loginResultCallback Callback to send the result through
     */
    public void login(final String username, final String password, final BridaViaServiceLoginCallback loginResultCallback) {
        // An AsyncTask runs only once, so every call builds a new task. execute must be called on
        // the main thread.
        final LoginAsyncTask asyncTask = new LoginAsyncTask(accountApiClient, loginResultCallback);
        asyncTask.execute(username, password);
    }

    /**
     * Manually refresh credentials
     *
     * @param callback Callback to send the result through
     */
    public void refreshCredentials(BridaViaServiceRefreshCredentialsCallback callback) {
        final RefreshCredentialsAsyncTask asyncTask = new RefreshCredentialsAsyncTask(accountApiClient, callback);
        asyncTask.execute();
    }

    /**
     * Logout of the BridaVia Service. After calling this, you must call login again to be able to register/deregister/update BagTags.
     */
    public void logout() {
        accountApiClient.logout();
    }

    /**
     * Sign the provided data and request a preview result for it.
     * @param dataToSign Valid {@link IATATagData} object containing data to sign and write to the tag
     * @param previewCallback Callback that should handle the preview data
     * @throws NoKeysException
     */
    public void signDataAndGetPreviewForBridaVia(IATATagData dataToSign, BridaViaServicePreviewCallback previewCallback) throws NoKeysException {
        // Both the signing key and the public key hash must be present. loadSigningCertificates
        // sets both.
        if (SecureDroidSettings.getInstance().getSigningKey() == null ||
                SecureDroidSettings.getInstance().getPublicKeySignature() == null) {
            throw new NoKeysException("No keys are available. Please set keys with the loadSigningCertificates call");
        }

        String signedMessage = MessageSigner.signMessage(dataToSign.getJSON());

        PreviewAsyncTask asyncTask = new PreviewAsyncTask(apiClientFactory.getApiClientForBridaViaDevice(BackendApiEnum.BridaViaOneApi), previewCallback);
        asyncTask.execute(signedMessage);
    }

    /**
     * Send a string to the backend and get the preview data back
     * @param signedMessage A digitally timestamped and signed message
     * @param previewCallback Callback to send the preview result through
     */
    public void previewForBridaViaSigned(String signedMessage, BridaViaServicePreviewCallback previewCallback) {
        PreviewAsyncTask asyncTask = new PreviewAsyncTask(apiClientFactory.getApiClientForBridaViaDevice(BackendApiEnum.BridaViaOneApi), previewCallback);
        asyncTask.execute(signedMessage);
    }

    /**
     * Load the signing certificate and make it ready for use
     * @param privateKey The private key, needed to be able to sign the messages
     * @param publicKey The public key, needed to be able to verify signed messages
     * @return True if successful, false if not
     */
    public boolean loadSigningCertificates(Key privateKey, Certificate publicKey) {
        // Any exception is logged and reported as false, never thrown to the caller.
        try {
            // The hash is stored before the key, so if hashing throws, neither value is stored.
            SecureDroidSettings.getInstance().setPublicKeySignature(MessageSigner.getPublicKeySha1Hash(publicKey));
            SecureDroidSettings.getInstance().setSigningKey(privateKey);
            return true;
        } catch (Exception e) {
            LH.w("Error while loading keys");
            LH.w(e);
        }
        return false;
    }

    /**
     * Sign the provided data and update the BridaVia
     * @param activity        The current running activity, used to access the phones Bluetooth adapter
     * @param dataToWrite     Valid {@link IATATagData} object containing data to be encoded into the BridaVia
     * @param updateCallback  Callback to send the result through
     * @return                True if started, false if not
     * @throws NoKeysException
     */
    public boolean signDataAndUpdateBridaVia(Context activity, IATATagData dataToWrite, BridaViaServiceUpdateCallback updateCallback) throws NoKeysException {
        if (SecureDroidSettings.getInstance().getSigningKey() == null ||
                SecureDroidSettings.getInstance().getPublicKeySignature() == null) {
            throw new NoKeysException("No keys are available. Please set keys with the loadSigningCertificates call");
        }

        String signedMessage = MessageSigner.signMessage(dataToWrite.getJSON());
        // Replaces any pending update callback; only the latest one receives the result.
        this.updateCallback = updateCallback;
        return scannerService.startBridaViaUpdate(activity, signedMessage, this);
    }

    /**
     * Update the next available BridaVia with the provided signed data.
     *
     * @param activity       The current running activity, used to access the phones Bluetooth adapter
     * @param signedMessage  The signed message as an JSON string
     * @param updateCallback The callback the result should be sent through
     * @return True if update scanning starts successful
     * @throws AuthenticationException
     * @throws BluetoothException
     */
    public boolean updateBridaViaSigned(final Context activity, String signedMessage, BridaViaServiceUpdateCallback updateCallback) throws AuthenticationException, BluetoothException {
        // Checks run in order: login, Bluetooth presence, Bluetooth enabled. A failed check throws
        // before the callback is stored, so a previous callback stays in place.
        if (!isLoggedIn()) {
            throw new AuthenticationException("User is not logged in");
        }
        // getDefaultAdapter returns null on devices without Bluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new BluetoothException("Device does not support Bluetooth");
        }
        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothException("Bluetooth is not enabled");
        }
        this.updateCallback = updateCallback;
        return scannerService.startBridaViaUpdate(activity, signedMessage, this);
    }

    /**
     * Update the specified BridaVia with the provided signed data.
     *
     * @param deviceAddress  The deviceAdress connected to the BridaVia that you want to perform the operation on.
     * @param activity       The current running activity, used to access the phones Bluetooth adapter
     * @param signedMessage  The signed message as an JSON string
     * @param updateCallback The callback the result should be sent through
     * @return True if update scanning starts successful
     * @throws AuthenticationException
     * @throws BluetoothException
     */
    public boolean updateBridaViaSigned(final Context activity, String signedMessage, String deviceAddress, BridaViaServiceUpdateCallback updateCallback) throws AuthenticationException, BluetoothException {
        if (!isLoggedIn()) {
            throw new AuthenticationException("User is not logged in");
        }

        // Only an empty address is rejected here; a null address throws NullPointerException.
        if (deviceAddress.length() == 0) {
            throw new AuthenticationException("Authentication error, invalid address");
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new BluetoothException("Device does not support Bluetooth");
        }
        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothException("Bluetooth is not enabled");
        }

        this.updateCallback = updateCallback;
        return scannerService.startBridaViaUpdate(activity, signedMessage, deviceAddress, this);
    }

    /**
     * Tests the next available BridaVia: the backend's test data is written to the tag and
     * verified.
     *
     * @param activity       The current running activity, used to access the phones Bluetooth adapter
     * @param updateCallback The callback the result should be sent through
     * @return True if test scanning starts successful
     * @throws AuthenticationException
     * @throws BluetoothException
     */
    public boolean testBridaVia(final Context activity, BridaViaServiceUpdateCallback updateCallback) throws AuthenticationException, BluetoothException {
        if (!isLoggedIn()) {
            throw new AuthenticationException("User is not logged in");
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new BluetoothException("Device does not support Bluetooth");
        }
        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothException("Bluetooth is not enabled");
        }
        this.updateCallback = updateCallback;
        return scannerService.startBridaViaTest(activity, this);
    }

    /**
     * Stops the update scanning.
     */
    public void cancelUpdate() {
        // With the callback cleared, bridaViaUpdated drops any result that still arrives.
        scannerService.stopBridaViaUpdate();
        this.updateCallback = null;
        // resetState notifies the status handler with Idle.
        resetState();
    }

    /**
     * Registers a BridaVia discovered to the users account, and write the provided data to the tag.
     *
     * @param activity         The current running activity, used to access the phones Bluetooth adapter
     * @param scannedBarcode   The barcode scanned from the tag
     * @param registerCallback The callback the result should be sent through
     * @return True if update scanning starts successful
     * @throws AuthenticationException
     * @throws BluetoothException
     */
    public boolean registerBridaVia(final Context activity, String scannedBarcode, BridaViaServiceRegistrationCallback registerCallback) throws AuthenticationException, BluetoothException {
        if (!isLoggedIn()) {
            throw new AuthenticationException("User is not logged in");
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new BluetoothException("Device does not support Bluetooth");
        }
        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothException("Bluetooth is not enabled");
        }
        this.registerCallback = registerCallback;
        return scannerService.startBridaViaRegistration(activity, scannedBarcode, this);
    }


    /**
     * Registers a specific BridaVia to the users account, and write the provided data to the tag.
     *
     * @param activity         The current running activity, used to access the phones Bluetooth adapter
     * @param deviceAddress    The deviceAdress connected to the BridaVia that you want to perform the operation on.
     * @param scannedBarcode   The barcode scanned from the tag
     * @param registerCallback The callback the result should be sent through
     * @return True if update scanning starts successful
     * @throws AuthenticationException
     * @throws BluetoothException
     */
    public boolean registerBridaVia(final Context activity, String deviceAddress, String scannedBarcode, BridaViaServiceRegistrationCallback registerCallback) throws AuthenticationException, BluetoothException {
        if (!isLoggedIn()) {
            throw new AuthenticationException("User is not logged in");
        }
        if (deviceAddress.length() == 0) {
            throw new AuthenticationException("Authentication error, invalid address");
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new BluetoothException("Device does not support Bluetooth");
        }
        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothException("Bluetooth is not enabled");
        }

        this.registerCallback = registerCallback;
        return scannerService.startBridaViaRegistration(activity, deviceAddress, scannedBarcode, this);
    }

    /**
     * Stops the registration.
     */
    public void cancelRegistration() {
        // Clearing the callback makes bridaViaRegistered ignore a late result.
        scannerService.stopBridaViaRegistration();
        this.registerCallback = null;
        resetState();
    }

    /**
     * Removes an existing BridaVia for the users account, and remove the registered data from the tag.
     *
     * @param activity           The current running activity, used to access the phones Bluetooth adapter
     * @param deregisterCallback The callback the result should be sent through
     * @return True if scanning for deregistration scanning starts successful
     * @throws AuthenticationException
     * @throws BluetoothException
     */
    public boolean deregisterBridaVia(final Context activity, BridaViaServiceDeregistrationCallback deregisterCallback) throws AuthenticationException, BluetoothException {
        if (!isLoggedIn()) {
            throw new AuthenticationException("User is not logged in");
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new BluetoothException("Device does not support Bluetooth");
        }
        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothException("Bluetooth is not enabled");
        }

        this.deregisterCallback = deregisterCallback;
        return scannerService.startBridaViaDeregistration(activity, this);
    }

    /**
     * Removes an existing BridaVia for the users account, and remove the registered data from the tag.
     *
     * @param activity The current running activity, used to access the phones Bluetooth adapter
     * @param deviceAddress            The deviceAdress connected to the BridaVia that you want to perform the operation on.
     * @param deregisterCallback       The callback the result should be sent through
     * @return True if scanning for deregistration scanning starts successful
     * @throws AuthenticationException
     * @throws BluetoothException
     */
    public boolean deregisterBridaVia(final Context activity, String deviceAddress, BridaViaServiceDeregistrationCallback deregisterCallback) throws AuthenticationException, BluetoothException {
        if (!isLoggedIn()) {
            throw new AuthenticationException("User is not logged in");
        }

        if (deviceAddress.length() == 0) {
            throw new AuthenticationException("Authentication error, invalid address");
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new BluetoothException("Device does not support Bluetooth");
        }
        if (!bluetoothAdapter.isEnabled()) {
            throw new BluetoothException("Bluetooth is not enabled");
        }

        this.deregisterCallback = deregisterCallback;
        return scannerService.startBridaViaDeregistration(activity, deviceAddress, this);
    }

    /**
     * Stops the deregistration.
     */
    public void cancelDeregistration() {
        // Clearing the callback makes bridaViaDeregistered ignore a late result.
        scannerService.stopBridaViaDeregistration();
        this.deregisterCallback = null;
        resetState();
    }

    /**
     * Register a new BridaVia account
     *
     * @param email In a valid email format. ('em@i.l')
     * @param password The desired password
     * @param firstName First name
     * @param lastName Last name
     * @param callback Callback to send the result through
     */
    public void registerAccount(final String email, final String password, final String firstName, final String lastName, final BridaViaRegisterAccountCallback callback){
        RegisterAccountAsyncTask registerAccountAsyncTask = new RegisterAccountAsyncTask(accountApiClient, callback);
        registerAccountAsyncTask.execute(email, password, firstName, lastName);
    }

    /**
     * Send a password reset request.
     * @param email The registered email account, used to log in
     * @param callback Callback to send the result through
     */
    public void resetPassword(final String email, final BridaViaResetPasswordCallback callback){
        ResetPasswordAsyncTask resetPasswordAsyncTask = new ResetPasswordAsyncTask(accountApiClient, callback);
        resetPasswordAsyncTask.execute(email);
    }

    /**
     * Change the account password
     * @param password The new password
     * @param validationKey The key from the password reset mail
     * @param callback Callback to send the result through
     */
    public void changePassword(final String password, final String validationKey, final BridaViaChangePasswordCallback callback){
        ChangePasswordAsyncTask changePasswordAsyncTask = new ChangePasswordAsyncTask(accountApiClient, callback);
        changePasswordAsyncTask.execute(password, validationKey);
    }

    /**
     * Verify account with the verification code sent to the accounts email address.
     * @param token Verification code found in the verification email.
     * @param callback Callback to send the result through
     */
    public void verifyAccount(final String token, final BridaViaVerifyAccountCallback callback){
        VerifyAccountAsyncTask verifyAccountAsyncTask = new VerifyAccountAsyncTask(accountApiClient, callback);
        verifyAccountAsyncTask.execute(token);
    }

    /**
     * Update the registered account details.
     * @param email The new email
     * @param firstName The new first name
     * @param lastName The new last name
     * @param password The account password
     * @param callback Callback to send the result through
     */
    public void updateAccount(final String email, final String firstName, final String lastName, final String password, final BridaViaUpdateAccountCallback callback){
        UpdateAccountAsyncTask updateAccountAsyncTask = new UpdateAccountAsyncTask(accountApiClient, callback);
        updateAccountAsyncTask.execute(email, firstName, lastName, password);
    }

    /**
     * Get a list of all registered BagTags linked to the account
     * @param callback Callback to send result through
     */
    public void getRegisteredBagTags(final BridaViaGetRegisteredTagsCallback callback){
        GetRegisteredBagTagsAsyncTask getRegisteredBagTagsAsyncTask = new GetRegisteredBagTagsAsyncTask(accountApiClient, callback);
        getRegisteredBagTagsAsyncTask.execute();
    }

    /**
     * Get the account details of the logged in account.
     * @param callback Callback to send result through
     */
    public void getAccountDetails(final BridaViaGetAccountDetailsCallback callback){
        GetAccountDetailsAsyncTask getAccountDetailsAsyncTask = new GetAccountDetailsAsyncTask(accountApiClient, callback);
        getAccountDetailsAsyncTask.execute();
    }

    /**
     * Get image(s) from the backend
     * @param imagesToFetch An array of {@link ImageRequestObject} describing the images to fetch
     * @param callback      Callback to get result through
     */
    public void getImages(final ImageRequestObject[] imagesToFetch, final BridaViaGetImagesCallback callback) {
        GetImagesAsyncTask getImagesAsyncTask = new GetImagesAsyncTask(callback, accountApiClient);
        // The whole array goes to the task as its single parameter instead of one parameter per
        // image.
        getImagesAsyncTask.execute(new ImageRequestObject[][]{imagesToFetch});
    }

    /**
     * Get trips details from the backend
     * @param tripIds   An array of String containing trip reference numbers
     * @param callback  Callback to get result through
     */
    public void getTrips(final String[] tripIds, final BridaViaGetTripsCallback callback) {
        GetTripsAsyncTask getTripsAsyncTask = new GetTripsAsyncTask(callback, accountApiClient);
        getTripsAsyncTask.execute(new String[][]{tripIds});
    }

    /*
    * Helper function that adds device info to the Payload class
    * */
    private void addDeviceInfoToPayload(BaseBridaVia bridaVia, BridaViaPayload payload) {
        // A null tag leaves the payload untouched. Temperature and last status are only filled for
        // a BridaViaOne.
        if (bridaVia == null) {
            return;
        }
        payload.setFirmwareVersion(bridaVia.firmwareVersion);
        payload.setBatteryLevel(bridaVia.batteryLevel);
        if (bridaVia instanceof BridaViaOne) {
            BridaViaOne bridaViaOne = (BridaViaOne)bridaVia;
            payload.setTemperature(bridaViaOne.temperature);
            payload.setLastStatus(bridaViaOne.lastStatus);
        }
    }

    @Override
    public void bridaViaRegistered(BridaViaScannerService bridaViaScannerService, BridaViaStatus bridaViaStatus, BaseBridaVia bridaVia, BridaViaPayload bridaViaPayload) {
        // No pending callback means the registration was cancelled or already reported. The result
        // is dropped and the state is left unchanged.
        if (registerCallback == null) {
            return;
        }
        // The all-zero UUID is reported when the scanner supplies no tag.
        String guid = "00000000-0000-0000-0000-000000000000";
        if (bridaVia != null) {
            guid = bridaVia.GUID;
        }
        addDeviceInfoToPayload(bridaVia, bridaViaPayload);
        registerCallback.registrationResult(StatusCodeConverter.convertApiStatus(bridaViaStatus), guid, bridaViaPayload);
        // Cleared after delivery so each registration reports once. If the callback throws, the
        // callback and state are left as they were.
        registerCallback = null;
        resetState();
    }

    @Override
    public void bridaViaDeregistered(BridaViaScannerService bridaViaScannerService, BridaViaStatus bridaViaStatus, BaseBridaVia bridaVia, BridaViaPayload bridaViaPayload) {
        // No pending callback means the deregistration was cancelled or already reported, and the
        // result is dropped.
        if (deregisterCallback == null) {
            return;
        }
        String guid = "00000000-0000-0000-0000-000000000000";
        if (bridaVia != null) {
            guid = bridaVia.GUID;
        }
        addDeviceInfoToPayload(bridaVia, bridaViaPayload);
        deregisterCallback.deregistrationResult(StatusCodeConverter.convertApiStatus(bridaViaStatus), guid, bridaViaPayload);
        deregisterCallback = null;
        resetState();
    }

    @Override
    public void bridaViaUpdated(BridaViaScannerService bridaViaScannerService, BridaViaStatus bridaViaStatus, BaseBridaVia bridaVia, BridaViaPayload bridaViaPayload) {
        if (updateCallback == null) {
            return;
        }
        // Update scanning is stopped before the result is delivered.
        scannerService.stopBridaViaUpdate();
        String guid = "00000000-0000-0000-0000-000000000000";
        if (bridaVia != null) {
            guid = bridaVia.GUID;
        }
        addDeviceInfoToPayload(bridaVia, bridaViaPayload);
        updateCallback.updateResult(StatusCodeConverter.convertApiStatus(bridaViaStatus), guid, bridaViaPayload);
        // Cleared after delivery so each update reports once.
        updateCallback = null;
        resetState();
    }

    @Override
    public void onBridaViaStatusUpdate(BridaViaStatus newState) {
        // States reported by the scanner reach the handler through the same path as resets.
        updateBridaViaState(newState);
    }
}
