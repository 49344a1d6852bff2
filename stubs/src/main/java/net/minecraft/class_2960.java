// Stand-in for Minecraft's Identifier (net.minecraft.util.Identifier).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A namespaced id "namespace:path", validated like vanilla. */
public final class class_2960 implements Comparable<class_2960> {
	private static final String DEFAULT_NAMESPACE = "minecraft";
	private final String namespace;
	private final String path;

	private class_2960(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	public static class_2960 method_60655(String namespace, String path) {
		if (!isNamespaceValid(namespace) || !isPathValid(path)) {
			// Vanilla throws its own InvalidIdentifierException, a RuntimeException that is not an
			// IllegalArgumentException. A catch written for either type therefore behaves
			// differently under this stub.
			throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace or non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
		}
		return new class_2960(namespace, path);
	}

	public static class_2960 ofVanilla(String path) {
		return method_60655(DEFAULT_NAMESPACE, path);
	}

	/** Parses "namespace:path" (namespace defaults to minecraft); throws on invalid ids. */
	public static class_2960 of(String id) {
		int colon = id.indexOf(':');
		return colon >= 0 ? method_60655(colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon), id.substring(colon + 1)) : ofVanilla(id);
	}

	@Nullable
	public static class_2960 method_12829(String id) {
		int colon = id.indexOf(':');
		String namespace = colon > 0 ? id.substring(0, colon) : DEFAULT_NAMESPACE;
		String path = colon >= 0 ? id.substring(colon + 1) : id;
		return isNamespaceValid(namespace) && isPathValid(path) ? new class_2960(namespace, path) : null;
	}

	private static boolean isNamespaceValid(String namespace) {
		for (int i = 0; i < namespace.length(); i++) {
			char c = namespace.charAt(i);
			if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	private static boolean isPathValid(String path) {
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	public String method_12836() {
		return this.namespace;
	}

	public String method_12832() {
		return this.path;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2960 id && this.namespace.equals(id.namespace) && this.path.equals(id.path);
	}

	@Override
	public int hashCode() {
		return 31 * this.namespace.hashCode() + this.path.hashCode();
	}

	@Override
	public int compareTo(class_2960 o) {
		int c = this.path.compareTo(o.path);
		return c != 0 ? c : this.namespace.compareTo(o.namespace);
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.path;
	}
}
