/*
 * Enumerates five connection states; UNKNOWN is declared first, so its ordinal is zero.
 */
package com.dorberel.android.sideloaderforfiretv;

enum ConnectionState {
    UNKNOWN,
    PUSH,
    PULL,
    LIST,
    SHELL
}
