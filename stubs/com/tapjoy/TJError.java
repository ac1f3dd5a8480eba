/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: an error of an event.
 */
package com.tapjoy;

public class TJError {
}
