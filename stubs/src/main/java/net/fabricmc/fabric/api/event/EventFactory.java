// Stand-in for Fabric API's EventFactory (net.fabricmc.fabric.api.event.EventFactory).
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

/** Creates events backed by an array of listeners, as Fabric does. */
public final class EventFactory {
	private EventFactory() {
	}

	/**
	 * @param type the listener type
	 * @param invokerFactory builds the invoker from the current listeners (it is rebuilt on each register)
	 */
	public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
		return new ArrayBackedEvent<>(type, invokerFactory);
	}

	private static final class ArrayBackedEvent<T> extends Event<T> {
		private final Function<T[], T> invokerFactory;
		private final Object lock = new Object();
		private T[] listeners;

		@SuppressWarnings("unchecked")
		ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
			this.invokerFactory = invokerFactory;
			this.listeners = (T[]) Array.newInstance(type, 0);
			this.invoker = invokerFactory.apply(listeners);
		}

		@Override
		public void register(T listener) {
			Objects.requireNonNull(listener, "Tried to register a null listener!");
			synchronized (lock) {
				listeners = Arrays.copyOf(listeners, listeners.length + 1);
				listeners[listeners.length - 1] = listener;
				invoker = invokerFactory.apply(listeners);
			}
		}
	}
}
