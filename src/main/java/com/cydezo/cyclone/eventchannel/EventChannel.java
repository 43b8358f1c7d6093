/*
 * Routes events by type from registered suppliers to registered consumers on one background worker
 * thread. Subscribing records an object in per-type supplier or consumer queues and links it to
 * the inner consumer, whose push forwards into the channel. Each pushed event becomes a dispatcher
 * task on a single-thread executor, which hands the same event in turn to every consumer queued
 * for its type, so delivery happens one event at a time in submission order. finalizeChannel
 * unlinks everything and shuts the executor down, after which the channel takes no more work.
 */
package com.cydezo.cyclone.eventchannel;

import com.cydezo.cyclone.eventchannel.Event.EventType;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Logger;

public class EventChannel {
    private static Logger log_ = Logger.getLogger(EventChannel.class.getName());
    /**
     * Shared by all channels so each worker thread gets a distinct numbered name; it goes up by
     * one for each thread the factory creates.
     */
    private static int numThreads_ = 0;
    /**
     * Handed to every supplier and consumer on link; anything pushed into it is queued for
     * dispatch.
     */
    private final EventChannelConsumer ecConsumer_ = new EventChannelConsumer();
    private final EventChannelSupplier ecSupplier_ = new EventChannelSupplier();
    /**
     * Per-type registries; a queue is created the first time a type is subscribed and stays until
     * finalizeChannel, so an empty queue means no current subscribers of that type.
     */
    private final ConcurrentHashMap<EventType, ConcurrentLinkedQueue<PushSupplier>> suppliers_ = new ConcurrentHashMap<EventType, ConcurrentLinkedQueue<PushSupplier>>();
    private final ConcurrentHashMap<EventType, ConcurrentLinkedQueue<PushConsumer>> consumers_ = new ConcurrentHashMap<EventType, ConcurrentLinkedQueue<PushConsumer>>();
    private ExecutorService executor_;
    /**
     * Set by the thread factory to the worker thread, so execute can tell when it is called from
     * the worker itself.
     */
    private Thread thread_ = null;

    public EventChannel() {
        // A single-thread executor gives one worker, so dispatch tasks run one at a time in the
        // order they were submitted.
        this.executor_ = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable command) {
                thread_ = new Thread(command, "EventChannelThread-" + numThreads_++);
                return thread_;
            }
        });
    }

    private void subscribeSupplier(PushSupplier supplier) {
        // Starts true and drops to false if the supplier is already in any of its types' queues,
        // so a resubscription only adds it under types it lacked and does not link it again; e.g.
        // a supplier for A and B already under A is added under B and not relinked.
        boolean link = true;
        EventType[] events = supplier.getEventsSupplied();
        for(EventType type : events) {
            ConcurrentLinkedQueue<PushSupplier> suppliers = this.suppliers_.get(type);
            if(suppliers == null) {
                suppliers = new ConcurrentLinkedQueue<PushSupplier>();
                this.suppliers_.put(type, suppliers);
            }
            if(suppliers.contains(supplier)) {
                link = false;
                log_.info("Adding an added Supplier: " + supplier.getClass().getSimpleName());
            } else {
                suppliers.add(supplier);
            }
        }
        if(link) {
            supplier.link(ecConsumer_);
        }
    }

    private void unsubscribeSupplier(PushSupplier supplier) {
        // Unlinks first, then removes the supplier from each declared type's queue, skipping types
        // that have no queue.
        supplier.unlink();
        EventType[] events = supplier.getEventsSupplied();
        for(EventType type : events) {
            ConcurrentLinkedQueue<PushSupplier> suppliers = this.suppliers_.get(type);
            if(suppliers != null) {
                suppliers.remove(supplier);
            }
        }

    }

    private void unsubscribeAllSuppliers() {
        for(EventType event : EventType.values()) {
            ConcurrentLinkedQueue<PushSupplier> suppliers = suppliers_.get(event);
            if(suppliers != null) {
                // Removing while iterating works here because ConcurrentLinkedQueue iterators are
                // weakly consistent and do not throw ConcurrentModificationException.
                for(PushSupplier supplier : suppliers) {
                    unsubscribeSupplier(supplier);
                }
            }
        }
    }

    private void unsubscribeAllConsumers() {
        for(EventType event : EventType.values()) {
            ConcurrentLinkedQueue<PushConsumer> consumers = consumers_.get(event);
            if(consumers != null) {
                for(PushConsumer consumer : consumers) {
                    // true, so each consumer is unlinked as well as removed.
                    unsubscribeConsumer(consumer, true);
                }
            }
        }
    }

    /**
     * link is the caller's request, and a duplicate under any desired type cancels it; the inner
     * supplier is returned either way.
     */
    private PushSupplier subscribeConsumer(PushConsumer consumer, boolean link) {
        EventType[] events = consumer.getEventsDesired();
        for(EventType type : events) {
            ConcurrentLinkedQueue<PushConsumer> consumers = consumers_.get(type);
            if(consumers == null) {
                consumers = new ConcurrentLinkedQueue<PushConsumer>();
                consumers_.put(type, consumers);
            }
            if(consumers.contains(consumer)) {
                link = false;
                log_.info("Adding an added Consumer: " + consumer.getClass().getSimpleName());
            }
            else consumers.add(consumer);
        }
        if(link) consumer.link(this.ecConsumer_);

        return this.ecSupplier_;
    }

    /**
     * unlink is false for processors, whose single link is undone through unsubscribeSupplier.
     */
    private void unsubscribeConsumer(PushConsumer consumer, boolean unlink) {
        if(unlink) {
            consumer.unlink();
        }
        EventType[] events = consumer.getEventsDesired();
        for(EventType type : events) {
            ConcurrentLinkedQueue<PushConsumer> consumers = consumers_.get(type);
            if(consumers != null) {
                consumers.remove(consumer);
            } else {
                log_.info("Attempt to remove empty consumer type: " + type.name());
            }
        }
    }

    public void subscribeObject(Object ecs) {

        // Processor is tested first because it also matches both other interfaces; its consumer
        // side is subscribed with link false so the object is linked once, by subscribeSupplier.
        // Objects of none of the three types are ignored.
        if(ecs instanceof PushProcessor) {
            PushProcessor processor = (PushProcessor) ecs;
            subscribeSupplier(processor);
            subscribeConsumer(processor, false);
        } else if(ecs instanceof PushSupplier) {
            PushSupplier supplier = (PushSupplier) ecs;
            subscribeSupplier(supplier);
        } else if(ecs instanceof PushConsumer) {
            PushConsumer consumer = (PushConsumer) ecs;
            subscribeConsumer(consumer, true);
        }
    }

    public void unsubscribeObject(Object ecs) {
        if(ecs instanceof PushProcessor) {
            PushProcessor processor = (PushProcessor) ecs;
            // Consumer side is removed without unlinking, then the supplier side unlinks once.
            unsubscribeConsumer(processor, false);
            unsubscribeSupplier(processor);
            return;
        } else if(ecs instanceof PushSupplier) {
            PushSupplier supplier = (PushSupplier) ecs;
            unsubscribeSupplier(supplier);
        }
        // Not chained to the branches above: an object that implements PushSupplier and
        // PushConsumer but not PushProcessor is removed in both roles.
        if(ecs instanceof PushConsumer) {
            PushConsumer consumer = (PushConsumer) ecs;
            unsubscribeConsumer(consumer, true);
        }


    }

    /**
     * Supplier view of the channel itself; link rejects any non-null consumer, so the channel
     * cannot be wired to feed itself.
     */
    private class EventChannelSupplier implements PushSupplier {

        /**
         * Lists the types with at least one registered supplier, in EventType declaration order,
         * or an empty array if none.
         */
        public EventType[] getEventsSupplied() {
            ArrayList<EventType> eventsSupplied = new ArrayList<EventType>();
            for(EventType type : EventType.values()) {
                ConcurrentLinkedQueue<PushSupplier> suppliers = suppliers_.get(type);
                if(suppliers != null) {
                    if(suppliers.size() > 0) eventsSupplied.add(type);
                }
            }

            return eventsSupplied.toArray(new EventType[eventsSupplied.size()]);
        }

        public void link(PushConsumer consumer) {
            if(consumer != null) throw new RuntimeException("Do not try to make the event channel supply events to itself!");
        }

        public void unlink() {
        }

        public void propertyChange(PropertyChangeEvent evt) {
        }
    }

    /**
     * Given to every linked subscriber; its push is the entry point for events into the channel.
     */
    private class EventChannelConsumer implements PushConsumer {

        public void push(Event event) {
            EventChannel.this.push(event);
        }

        /**
         * Lists the types with at least one registered consumer, in EventType declaration order.
         */
        public EventType[] getEventsDesired() {
            ArrayList<EventType> eventDesired = new ArrayList<EventType>();
            for(EventType type : EventType.values()) {
                ConcurrentLinkedQueue<PushConsumer> consumers = consumers_.get(type);
                if(consumers != null) {
                    if(consumers.size() > 0) eventDesired.add(type);
                }
            }

            return eventDesired.toArray(new EventType[eventDesired.size()]);
        }

        public void link(PushConsumer consumer) {
        }

        public void unlink() {
        }

        public void propertyChange(PropertyChangeEvent evt) {
        }
    }

    /**
     * use this method to queue up a Runnable into the Event Channel's worker thread
     */
    public void execute(Runnable runnable) {
        // On the worker thread the runnable runs at once instead of being queued behind the task
        // that is currently running.
        if(Thread.currentThread() == thread_) {
            runnable.run();
        }
        else {
            this.executor_.execute(runnable);
        }
    }

    protected void push(Event event) {
        // Dispatch is always queued, even when called from the worker thread.
        this.executor_.execute(new EventDisptacher(event));
    }

    protected class EventDisptacher implements Runnable {

        private Event event_;

        public EventDisptacher(Event event) {
            this.event_ = event;
        }

        public void run() {
            // Consumers are looked up when the task runs, not when the event was pushed, so
            // subscription changes made in between apply.
            ConcurrentLinkedQueue<PushConsumer> consumers = EventChannel.this.consumers_.get(this.event_.getType());
            // No queue means no consumer ever subscribed to this type, so the event is dropped.
            if(consumers == null) return;
            for(PushConsumer consumer : consumers) {
                //Events reused may have preset dispatch flags
                event_.preDispatch();
                consumer.push(event_);
            }

        }
    }

    public void unsubscribeAll() {
        unsubscribeAllSuppliers();
        unsubscribeAllConsumers();
    }

    /**
     * Afterwards executor_ is null and both registries are empty, so push and execute must not be
     * called again. shutdown lets already queued dispatch tasks finish but accepts no new ones.
     */
    public void finalizeChannel() {
        unsubscribeAll();
        suppliers_.clear();
        consumers_.clear();
        thread_ = null;
        if (executor_ != null) {
            executor_.shutdown();
            executor_ = null;
        }

    }


}
