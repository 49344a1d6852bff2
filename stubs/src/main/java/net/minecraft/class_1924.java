// Stand-in for Minecraft's EntityView (net.minecraft.world.EntityView).
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

/** Entity queries by box, class and type. */
public interface class_1924 {
	List<class_1297> method_8333(@Nullable class_1297 except, class_238 box, Predicate<? super class_1297> predicate);

	default List<class_1297> method_8335(@Nullable class_1297 except, class_238 box) {
		// Keeps spectators, unlike vanilla, whose default leaves them out.
		return method_8333(except, box, entity -> true);
	}

	<T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate);

	List<? extends class_1657> method_18456();
}
