// Stand-in for Minecraft's EntityModelLayer (net.minecraft.client.render.entity.model.EntityModelLayer).
package net.minecraft;

/** Names one model part tree: a model id plus a layer name ("main", "inner_armor", ...). */
public final class class_5601 {
	private final class_2960 id;
	private final String name;

	public class_5601(class_2960 id, String name) {
		this.id = id;
		this.name = name;
	}

	public class_2960 getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_5601 other && this.id.equals(other.id) && this.name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return 31 * this.id.hashCode() + this.name.hashCode();
	}

	@Override
	public String toString() {
		return this.id + "#" + this.name;
	}
}
