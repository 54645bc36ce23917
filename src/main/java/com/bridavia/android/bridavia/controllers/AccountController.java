/*
 * Keeps the account's first name, last name and email in local key-value storage and mirrors them
 * from the remote service. Callers fetch, update or register through the one shared instance,
 * which passes itself to the service as the result callback. The result handlers write the
 * returned or pending values into storage, then report to the AccountCallback stored by the latest
 * request. That callback and the pending values are single fields, so a request started before an
 * earlier one answers replaces both, and every result then goes to the latest caller. The getters
 * read storage directly, never the service.
 */
package com.bridavia.android.bridavia.controllers;

import android.support.annotation.Nullable;

import com.bridavia.android.bridavia.datastorage.DataStorageController;
import com.valtabex.sdk.airline.BridaViaGetAccountDetailsCallback;
import com.valtabex.sdk.airline.BridaViaRegisterAccountCallback;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.BridaViaUpdateAccountCallback;

public class AccountController implements BridaViaGetAccountDetailsCallback,
        BridaViaUpdateAccountCallback, BridaViaRegisterAccountCallback {
    /**
     * Built when the class first loads, so BridaViaServiceInstance.getInstance(Activity) must
     * already have run. The service reference is read only once, in the constructor.
     */
    private static AccountController ourInstance = new AccountController();

    /**
     * Storage keys for the three account fields; the email key also serves as the marker that an
     * account is cached, as accountOfflineAvailable shows.
     */
    private static String FIRSTNAMEKEY = "acc_firstname";
    private static String LASTNAMEKEY = "acc_lastname";
    private static String EMAILKEY = "acc_email";

    private DataStorageController storage;
    private BridaViaService bridaViaService;
    private AccountCallback callback;
    /**
     * Values sent with the latest update or register request, kept so the success handler can
     * store them once the service confirms; a null value is skipped when saving.
     */
    private String updatingFirstname = null;
    private String updatingLastname = null;
    private String updatingEmail = null;

    boolean updating = false;

    /**
     * Each method is called once per answered request, with false on failure and a null message on
     * success; getAccountDetailsResult passes whether saving to storage succeeded as the first
     * argument of accountReceived.
     */
    public interface AccountCallback {
        void accountReceived(boolean fromStorage, @Nullable String errorMessage);
        void accountUpdated(boolean success, @Nullable String errorMessage);
        void accountRegistered(boolean success, @Nullable String errorMessage);
    }

    private AccountController() {
        storage = DataStorageController.getInstance();
        bridaViaService = BridaViaServiceInstance.getInstance();
    }

    public static AccountController getInstance() {
        return ourInstance;
    }

    /**
     * Only the email key is checked, so an account counts as available when an email is stored
     * even if the names are missing.
     */
    public boolean accountOfflineAvailable(){
        return (storage.getValue(EMAILKEY) != null);
    }

    /**
     * The reply arrives in getAccountDetailsResult, which saves the details before calling back;
     * until then the getters return the previously stored values.
     */
    public void retrieveAccount(AccountCallback callback){
        this.callback = callback;
        bridaViaService.getAccountDetails(this);
    }

    public String getFirstname(){
        return storage.getValue(FIRSTNAMEKEY);
    }
    public String getLastname(){
        return storage.getValue(LASTNAMEKEY);
    }
    public String getEmail(){
        return storage.getValue(EMAILKEY);
    }

    /**
     * The password goes only to the service and is never kept here; local storage changes only
     * after the service reports Success, in updateAccountResult.
     */
    public void updateAccountWithDetails(String firstname, String lastname, String email,
                                         String password, AccountCallback callback){
        this.callback = callback;
        updatingEmail = email;
        updatingFirstname = firstname;
        updatingLastname = lastname;
        bridaViaService.updateAccount(email, firstname, lastname, password, this);
    }

    public void registerAccountWithDetails(String firstname, String lastname, String email,
                                           String password, AccountCallback callback) {
        this.callback = callback;
        updatingEmail = email;
        updatingFirstname = firstname;
        updatingLastname = lastname;
    // The argument order differs from updateAccount: here it is email, password, firstname,
    // lastname.
    bridaViaService.registerAccount(email, password, firstname, lastname, this);
    }

    @Override
    public void getAccountDetailsResult(BridaViaServiceStatus status, String email, String firstname, String lastname, String message) {
        if (status == BridaViaServiceStatus.Success) {
            boolean success = true;
            // The && chain stops at the first failed write: if the last-name write fails, the
            // email is not written and the old stored email stays.
            success = success && storage.setValueForKey(FIRSTNAMEKEY, firstname);
            success = success && storage.setValueForKey(LASTNAMEKEY, lastname);
            success = success && storage.setValueForKey(EMAILKEY, email);
            if (success == false && callback != null) {
                callback.accountReceived(success, "Saving failed");
            }
            else if (callback != null)
                callback.accountReceived(success, null);
        } else {
            // On a service failure the service's message is preferred, and when it is null the
            // status name is sent instead, so the error text is never null here.
            if (message != null && callback != null)
                callback.accountReceived(false, message);
            else if (callback != null)
                callback.accountReceived(false, status.toString());
        }
    }

    @Override
    public void updateAccountResult(BridaViaServiceStatus status, String message){
        if (status == BridaViaServiceStatus.Success){
            boolean success = true;
            // Writes are chained as in getAccountDetailsResult, but a failed write here produces
            // accountUpdated(false, null), with no error text.
            if (updatingFirstname != null)
                success = success && storage.setValueForKey(FIRSTNAMEKEY, updatingFirstname);
            if (updatingLastname != null)
                success = success && storage.setValueForKey(LASTNAMEKEY, updatingLastname);
            if (updatingEmail != null)
                success = success && storage.setValueForKey(EMAILKEY, updatingEmail);
            if (callback != null)
                callback.accountUpdated(success, null);
        }
        else{
            if (message != null && callback != null)
                callback.accountUpdated(false, message);
            else if (callback != null)
                callback.accountUpdated(false, status.toString());
        }
    }

    @Override
    public void accountRegistrationResult(BridaViaServiceStatus status, String message) {
        if (status == BridaViaServiceStatus.Success){
            boolean success = true;
            // Same saving path as updateAccountResult, using the values captured in
            // registerAccountWithDetails.
            if (updatingFirstname != null)
                success = success && storage.setValueForKey(FIRSTNAMEKEY, updatingFirstname);
            if (updatingLastname != null)
                success = success && storage.setValueForKey(LASTNAMEKEY, updatingLastname);
            if (updatingEmail != null)
                success = success && storage.setValueForKey(EMAILKEY, updatingEmail);
            if (callback != null)
                callback.accountRegistered(success, null);
        }
        else{
            if (message != null && callback != null)
                callback.accountRegistered(false, message);
            else if (callback != null)
                callback.accountRegistered(false, status.toString());
        }
    }
}
