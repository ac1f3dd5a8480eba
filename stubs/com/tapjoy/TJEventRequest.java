/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: an action that event content asks for.
 */
package com.tapjoy;

public class TJEventRequest {
}
