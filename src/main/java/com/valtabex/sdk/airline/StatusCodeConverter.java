/*
 * Translates backend HTTP status values and device status values into the statuses the SDK reports
 * to callers. The three static methods keep no state and are called by the async tasks'
 * onPostExecute methods. Each switch ends in a default of Failed, so any enum constant not listed,
 * including ones added later, is reported as Failed. A null argument throws NullPointerException
 * at the switch.
 */
package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;

class StatusCodeConverter {

    /**
     * For tag API calls, Forbidden means UnregisteredTag. Error, PinningFailed and every other
     * unlisted code fall to Failed.
     */
    public static BridaViaApiStatus convertHttpStatusToApiStatus(HttpStatusCode statusCode)
    {
        BridaViaApiStatus r;
        switch (statusCode)
        {
            case Unauthorized:
                r = BridaViaApiStatus.Unauthorized;
                break;
            case Ok:
                r = BridaViaApiStatus.Success;
                break;
            case Forbidden:
                r = BridaViaApiStatus.UnregisteredTag;
                break;
            case NetworkError:
                r = BridaViaApiStatus.NetworkError;
                break;
            case BadRequest:
                r = BridaViaApiStatus.InvalidData;
                break;
            case ImplementationError:
                r = BridaViaApiStatus.ImplementationError;
                break;
            case Timeout:
                r = BridaViaApiStatus.Timeout;
                break;
            case Conflict:
                r = BridaViaApiStatus.Conflict;
                break;
            default:
                r = BridaViaApiStatus.Failed;
                break;
        }
        return r;
    }

    /**
     * For service calls, Timeout and PinningFailed both become NetworkError, and
     * ImplementationError and Error both become Failed. Forbidden becomes ServerError, unlike the
     * API mapping, where it becomes UnregisteredTag.
     */
    public static BridaViaServiceStatus convertHttpStatusToServiceStatus(HttpStatusCode statusCode)
    {
        BridaViaServiceStatus r;
        switch (statusCode)
        {
            case Unauthorized:
                r = BridaViaServiceStatus.Unauthorized;
                break;
            case Ok:
                r = BridaViaServiceStatus.Success;
                break;
            case NetworkError:
                r = BridaViaServiceStatus.NetworkError;
                break;
            case BadRequest:
                r = BridaViaServiceStatus.BadRequest;
                break;
            case ImplementationError:
                r = BridaViaServiceStatus.Failed;
                break;
            case Timeout:
                r = BridaViaServiceStatus.NetworkError;
                break;
            case Conflict:
                r = BridaViaServiceStatus.Conflict;
                break;
            case Error:
                r = BridaViaServiceStatus.Failed;
                break;
            case Forbidden:
                r = BridaViaServiceStatus.ServerError;
                break;
            case PinningFailed:
                r = BridaViaServiceStatus.NetworkError;
                break;
            default:
                r = BridaViaServiceStatus.Failed;
                break;
        }
        return r;
    }

    /**
     * Maps a device status to a service status, grouping several device states under one result.
     */
    public static BridaViaServiceStatus convertApiStatus(BridaViaStatus status)
    {
        BridaViaServiceStatus r;
        switch (status)
        {
            // These five states, in progress or completed, all count as Success.
            case Idle:
            case Verifying:
            case WaitForTag:
            case UpdateTag:
            case TagUpdated:
                r = BridaViaServiceStatus.Success;
                break;

            case FirmwareError:
                r = BridaViaServiceStatus.DeviceError;
                break;

            // A rejected update, unsupported firmware and a plain conflict are all reported as
            // Conflict.
            case UpdateTagRejected:
            case FirmwareNotSupported:
            case Conflict:
                r = BridaViaServiceStatus.Conflict;
                break;

            case NoTagData:
                r = BridaViaServiceStatus.InvalidData;
                break;

            // The two timeouts differ: SessionTimeout becomes NetworkError, while
            // TagConnectionTimeout becomes Timeout.
            case SessionTimeout:
                r = BridaViaServiceStatus.NetworkError;
                break;
            case TagConnectionTimeout:
                r = BridaViaServiceStatus.Timeout;
                break;
            case UnregisteredTag:
                r = BridaViaServiceStatus.UnregisteredTag;
                break;
            default:
                r = BridaViaServiceStatus.Failed;
                break;
        }
        return r;
    }
}
