// Stand-in for the IM SDK's EMNotifierEvent (com.easemob, not rebuilt): an event handed to the
// registered EMEventListeners; for EventNewMessage its data is the EMMessage that arrived.
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
