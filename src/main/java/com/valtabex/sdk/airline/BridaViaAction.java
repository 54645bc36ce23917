/*
 * Names the operations a device task may be performing, including Idle.
 */
package com.valtabex.sdk.airline;

enum BridaViaAction {
    Idle, Update, Register, Deregister, Testing
}
