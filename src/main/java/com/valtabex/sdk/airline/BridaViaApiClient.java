/*
 * Declares the device-facing backend calls: producing signed data for a device from a signed
 * string (or, in the deprecated form, from unsigned tag data), previewing such data, testing,
 * verifying, and registering or deregistering a device. Six of the eight calls take the device and
 * a byte-array key. Four declare IllegalAccessException, which callers must handle.
 */
package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.model.base.BridaViaDeregistrationResponse;
import com.valtabex.sdk.airline.backend.model.base.BridaViaRegistrationResponse;
import com.valtabex.sdk.airline.backend.model.base.IATADataResponse;
import com.valtabex.sdk.airline.backend.model.base.IATAPreviewResponse;
import com.valtabex.sdk.airline.backend.model.base.IATAVerifyResponse;

interface BridaViaApiClient {
    @Deprecated
    IATADataResponse getSignedBridaViaUnsigned(IATATagData tagData, BaseBridaVia bridaVia, byte[] key);

    IATADataResponse getSignedBridaViaSigned(String signedData, BaseBridaVia bridaVia, byte[] key) throws IllegalAccessException;

    IATAPreviewResponse getPreviewSigned(String signedData);

    @Deprecated
    IATAPreviewResponse getPreviewUnsigned(IATATagData tagData);

    IATADataResponse testBridaVia(byte[] key, BaseBridaVia bridaVia);

    IATAVerifyResponse verifyBridaViaResponse(BaseBridaVia bridaVia, byte[] key) throws IllegalAccessException;

    /**
     * Registration additionally takes the scanned barcode text.
     */
    BridaViaRegistrationResponse registerBridaVia(BaseBridaVia bridaVia, byte[] key, String scannedBarcode) throws IllegalAccessException;

    BridaViaDeregistrationResponse deregisterBridaVia(BaseBridaVia bridaVia, byte[] key) throws IllegalAccessException;
}
