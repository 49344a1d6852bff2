// Stand-in for Minecraft's PersistentStateManager (net.minecraft.world.PersistentStateManager).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved states of one world by id. Saved NBT handed in with {@link #putSavedNbt} is read by the
 * state's type on first use; {@link #saveDirty} writes every dirty state back to NBT,
 * {@link #saveAll} every state.
 */
public class class_26 {
	private final Map<String, class_18> loadedStates = new LinkedHashMap<>();
	private final Map<String, class_2487> savedNbt = new LinkedHashMap<>();
	private final class_7225.class_7874 registries;

	public class_26(class_7225.class_7874 registries) {
		this.registries = registries;
	}

	@SuppressWarnings("unchecked")
	public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
		class_18 state = loadedStates.get(id);
		if (state == null) {
			class_2487 nbt = savedNbt.remove(id);
			state = nbt != null ? type.deserializer().apply(nbt, registries) : type.constructor().get();
			loadedStates.put(id, state);
		}
		return (T) state;
	}

	/** Host hook: saved NBT for a state id, read when the state is first asked for. */
	public void putSavedNbt(String id, class_2487 nbt) {
		savedNbt.put(id, nbt);
	}

	/** Host hook: writes each dirty state to NBT (clearing its dirty flag) and returns them by id. */
	public Map<String, class_2487> saveDirty() {
		Map<String, class_2487> written = new LinkedHashMap<>();
		for (Map.Entry<String, class_18> entry : loadedStates.entrySet()) {
			if (entry.getValue().isDirty()) {
				written.put(entry.getKey(), entry.getValue().method_75(new class_2487(), registries));
				entry.getValue().setDirty(false);
			}
		}
		return written;
	}

	/**
	 * Host hook for a full save: every state as NBT by id (each loaded state written, its dirty flag
	 * cleared; saved NBT not asked for yet kept as it was).
	 */
	public Map<String, class_2487> saveAll() {
		Map<String, class_2487> written = new LinkedHashMap<>(savedNbt);
		for (Map.Entry<String, class_18> entry : loadedStates.entrySet()) {
			written.put(entry.getKey(), entry.getValue().method_75(new class_2487(), registries));
			entry.getValue().setDirty(false);
		}
		return written;
	}
}
