/*
 * Declares an empty class whose instances carry no data beyond their type.
 */
package com.zalnetia.iot.eventbus;

public class KickOutEvent {
}
