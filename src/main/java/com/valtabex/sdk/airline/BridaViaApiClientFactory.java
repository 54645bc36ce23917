package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.model.base.BackendApiEnum;

class BridaViaApiClientFactory {

    private final SecureSettings settings;

    public BridaViaApiClientFactory(SecureSettings settings) {
        this.settings = settings;
    }

    /**
     * MpsBridaViaApi and OneBridaViaApi get their own clients. Any other value, including null, falls
     * through to BridaViaOneApiClientImpl.
     */
    public BridaViaApiClient getApiClientForBridaViaDevice(BackendApiEnum backendApiEnum) {
        if (backendApiEnum == BackendApiEnum.MpsBridaViaApi) {
            return new MpsBridaViaApiClientImpl(settings);
        } else if (backendApiEnum == BackendApiEnum.OneBridaViaApi) {
            return new OneBridaViaApiClientImpl(settings);
        } else {
            return new BridaViaOneApiClientImpl(settings);
        }
    }
}
