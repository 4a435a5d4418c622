/*
 * Result codes: none, stopped, no Wi-Fi, no scanners, or an unknown error.
 */
package com.zalnozo.vsmobile;

enum VSError {
    VSErrorNone,
    VSErrorStopped,
    VSErrorNoWiFi,
    VSErrorNoScanners,
    VSErrorUnknownError
}
