package com.bridavia.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the bag-tag API of the backend (served by Backend): the tag routes and /bagtags.
 */
public class TagApi {
    static final String BRIDAVIA_ONE = "BridaViaOneApi-20170101";
    static final String ONE_BRIDAVIA = "OneBridaViaApi-20190601";
    static final String MPS_BRIDAVIA = "MpsBridaViaApi-20170101";

    private final Backend backend;

    TagApi(Backend backend) {
        this.backend = backend;
    }

    void handle(HttpExchange exchange, String path, String body) throws IOException {
        Backend.reply(exchange, 404, Backend.error("Not served yet: " + path));
    }
}
