/*
 * Event type with no fields, so its class alone carries the meaning.
 */
package com.neusoft.airmacau.event;

public class ActivityExitEvent {
}
