package com.zalsalin.client;

/**
 * A listener interface for DS client related events.
 */
interface Listener {
}
