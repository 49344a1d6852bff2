// Stand-in for Minecraft's VehicleInventory (net.minecraft.entity.vehicle.VehicleInventory).
package net.minecraft;

/** An inventory carried by a vehicle entity (chest boats, storage minecarts). */
public interface class_7265 extends class_1263 {
	class_238 method_5829();

	boolean method_31481();

	class_1937 method_37908();
}
