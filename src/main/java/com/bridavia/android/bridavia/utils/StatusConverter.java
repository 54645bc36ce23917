/*
 * Maps BridaVia SDK status enums to text. Registration statuses become localized strings read from
 * Android resources through the context held by BridaViaServiceInstance, and many progress states
 * share one message. Tag statuses for logging and service request results map to fixed English
 * strings that need no context. Each method starts from a fallback text and overwrites it in a
 * switch, so an enum value without a case returns the fallback. A null argument throws
 * NullPointerException when switched on.
 */
package com.bridavia.android.bridavia.utils;

import android.content.Context;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.BridaViaStatus;

public class StatusConverter {
    public static String ConvertStatusUpdatesForRegistration(BridaViaStatus s) {
        // The idle text is looked up before the switch, so a listed status costs a second resource
        // lookup, while Unknown and unlisted values keep the idle text.
        String text = getString(R.string.bridavia_registration_status_idle);
        switch (s) {
            // Unknown breaks out without reassigning, so it reports the idle text just like the
            // default branch.
            case Unknown:
                break;
            case WaitForTag:
                text = getString(R.string.bridavia_registration_status_press_button);
                break;
            // Connecting, Connected, GetDeviceProperties, StartSession, DownloadData, UpdateTag
            // and Verifying all show the same updating message, so the user sees one progress text
            // for the whole exchange.
            case Connecting:
                text = getString(R.string.bridavia_registration_status_updating);
                break;
            case Connected:
                text = getString(R.string.bridavia_registration_status_updating);
                break;
            // Disconnected and TagLostConnection share the connection-lost message.
            case Disconnected:
                text = getString(R.string.bridavia_registration_status_connection_lost);
                break;
            case TagLostConnection:
                text = getString(R.string.bridavia_registration_status_connection_lost);
                break;
            case GetDeviceProperties:
                text = getString(R.string.bridavia_registration_status_updating);
                break;
            case StartSession:
                text = getString(R.string.bridavia_registration_status_updating);
                break;
            case DownloadData:
                text = getString(R.string.bridavia_registration_status_updating);
                break;
            case NoTagData:
                text = getString(R.string.bridavia_registration_status_no_tag_data);
                break;
            case UpdateTag:
                text = getString(R.string.bridavia_registration_status_updating);
                break;
            case TagUpdated:
                text = getString(R.string.bridavia_registration_status_updated);
                break;
            // Error, SessionTimeout, UpdateTagRejected and FirmwareNotSupported are all reported
            // with the same try-again message.
            case Error:
                text = getString(R.string.bridavia_registration_status_try_again);
                break;
            case SessionTimeout:
                text = getString(R.string.bridavia_registration_status_try_again);
                break;
            case UpdateTagRejected:
                text = getString(R.string.bridavia_registration_status_try_again);
                break;
            case FirmwareNotSupported:
                text = getString(R.string.bridavia_registration_status_try_again);
                break;
            case UnregisteredTag:
                text = getString(R.string.bridavia_registration_status_already_registered);
                break;
            case Verifying:
                text = getString(R.string.bridavia_registration_status_updating);
                break;
            case Conflict:
                text = getString(R.string.bridavia_registration_status_bridavia_conflict);
                break;
            // The default keeps the idle text fetched above, and it applies to any status value
            // not listed in the cases.
            default:
                break;
        }
        return text;
    }

    /**
     * BridaViaServiceInstance must already hold a context before registration text is requested, or
     * this call fails on the null context.
     */
    private static String getString(int stringId) {
        // The context is read on every call rather than stored, so each lookup uses whatever
        // context the service instance holds at that moment.
        Context context = BridaViaServiceInstance.getContext();
        return context.getString(stringId);
    }

    /**
     * Gives a fixed English description of each tag status for log output, and unlike the
     * registration text it needs no Android context.
     */
    public static String ConvertStatusUpdatesForLogging(BridaViaStatus s) {
        // There is no default branch, so any status without a case keeps this idle text, while
        // Unknown gets its own text.
        String text = "Idle - waiting for action";
        switch (s) {
            case Unknown:
                text = "Unknown state";
                break;
            case WaitForTag:
                text = "Waiting for tag";
                break;
            case Connecting:
                text = "Tag connecting";
                break;
            case Connected:
                text = "Tag connected";
                break;
            case Disconnected:
                text = "Tag disconnected";
                break;
            case TagLostConnection:
                text = "Tag lost connection";
                break;
            case GetDeviceProperties:
                text = "Getting device properties";
                break;
            case StartSession:
                text = "Starting session";
                break;
            case DownloadData:
                text = "Downloading tag data";
                break;
            case NoTagData:
                text = "No tag data found";
                break;
            case UpdateTag:
                text = "Updating tag";
                break;
            case TagUpdated:
                text = "Tag updated";
                break;
            case Error:
                text = "Error";
                break;
            case SessionTimeout:
                text = "Session timed out";
                break;
            case UpdateTagRejected:
                text = "Update rejected";
                break;
            case FirmwareNotSupported:
                text = "Tag firmware not supported";
                break;
            case UnregisteredTag:
                text = "Unregistered tag";
                break;
            case Verifying:
                text = "Verifying";
                break;
            case Conflict:
                text = "BRIDAVIA already used";
                break;
        }
        return text;
    }

    /**
     * Describes the result of a service request as fixed English text.
     */
    public static String ConvertServiceStatus(BridaViaServiceStatus status) {
        // This fallback differs from the Failed case, because an unlisted status returns "Failed
        // request" while Failed returns "Failed".
        String text = "Failed request";
        switch (status) {
            case Success:
                text = "Success";
                break;
            case BadRequest:
                text = "Bad request";
                break;
            case Failed:
                text = "Failed";
                break;
            case NetworkError:
                text = "Network error";
                break;
            case ServerError:
                text = "Server error";
                break;
            // This UnregisteredTag is the service-status value, which belongs to a different enum
            // from the tag status of the same name handled above.
            case UnregisteredTag:
                text = "Unregistered tag";
                break;
            case InvalidData:
                text = "Invalid data";
                break;
            case Unauthorized:
                text = "Unauthorized";
                break;
        }
        return text;
    }
}
