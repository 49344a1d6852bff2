// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event.Event).
package net.fabricmc.fabric.api.event;

/**
 * A callback list. Listeners are added with {@link #register}; whoever fires the event calls the
 * single {@link #invoker()}, which runs the listeners in registration order.
 */
public abstract class Event<T> {
	protected volatile T invoker;

	public final T invoker() {
		return invoker;
	}

	public abstract void register(T listener);
}
