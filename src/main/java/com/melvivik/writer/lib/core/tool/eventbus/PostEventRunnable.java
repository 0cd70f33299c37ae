package com.melvivik.writer.lib.core.tool.eventbus;

/**
 * Holds a bus and an event so that a post can be queued and delivered later, on whatever thread
 * runs it.
 */
final class PostEventRunnable implements Runnable {

    final BusManager.MainThreadBus bus;

    final Object event;

    PostEventRunnable(BusManager.MainThreadBus eventBus, Object event) {
        this.bus = eventBus;
        this.event = event;
    }

    @Override
    public void run() {
        // Goes through the bus's post, which delivers on the main thread
        bus.post(event);
    }
}
