// Stand-in for the launcher's mixin global property service (Fabric Loader's MixinServiceKnot blackboard).
package standin;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/** Mixin's global properties, kept in a map. Found by mixin through META-INF/services. */
public final class LauncherPropertyService implements IGlobalPropertyService {
	private final Map<String, Object> properties = new HashMap<>();

	private record Key(String name) implements IPropertyKey {
	}

	@Override
	public IPropertyKey resolveKey(String name) {
		return new Key(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T> T getProperty(IPropertyKey key) {
		return (T) properties.get(((Key) key).name());
	}

	@Override
	public synchronized void setProperty(IPropertyKey key, Object value) {
		properties.put(((Key) key).name(), value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
		Object value = properties.get(((Key) key).name());
		return value != null ? (T) value : defaultValue;
	}

	@Override
	public synchronized String getPropertyString(IPropertyKey key, String defaultValue) {
		Object value = properties.get(((Key) key).name());
		return value != null ? value.toString() : defaultValue;
	}
}
