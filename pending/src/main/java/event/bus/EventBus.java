/*
 * Registers and unregisters subscribers per event class, with a variant that also pairs a
 * subscriber with an Executor.
 */
package event.bus;

import java.util.concurrent.Executor;

public interface EventBus
{
    <T> void register(Class<T> event, Subscriber<? super T> s);
    <T> void registerWithExecutor(Class<T> event, Executor executor, Subscriber<? super T> s);
    <T> void unregister(Class<T> event, Subscriber<? super T> s);
}
