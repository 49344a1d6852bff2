// Stand-in for Minecraft's MatrixStack (net.minecraft.client.util.math.MatrixStack).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A real stack of joml position matrices; an optional observer hears every move (DrawContext records them). */
public class class_4587 {
	private final Deque<Matrix4f> stack = new ArrayDeque<>();
	private Consumer<String> observer;

	public class_4587() {
		this.stack.addLast(new Matrix4f());
	}

	public void method_46416(float x, float y, float z) {
		this.stack.getLast().translate(x, y, z);
		this.notify("translate " + x + " " + y + " " + z);
	}

	public void method_22907(Quaternionf quaternion) {
		this.stack.getLast().rotate(quaternion);
		this.notify("rotate " + quaternion.x + " " + quaternion.y + " " + quaternion.z + " " + quaternion.w);
	}

	public void method_22903() {
		this.stack.addLast(new Matrix4f(this.stack.getLast()));
		this.notify("push");
	}

	public void method_22909() {
		if (this.stack.size() <= 1) {
			throw new IllegalStateException("MatrixStack pop without push");
		}
		this.stack.removeLast();
		this.notify("pop");
	}

	/** The current position matrix (a copy). */
	public Matrix4f peekPosition() {
		return new Matrix4f(this.stack.getLast());
	}

	/** True when only the base entry is left, as after balanced push/pop. */
	public boolean isEmpty() {
		return this.stack.size() == 1;
	}

	public void observe(Consumer<String> observer) {
		this.observer = observer;
	}

	private void notify(String move) {
		if (this.observer != null) {
			this.observer.accept(move);
		}
	}
}
