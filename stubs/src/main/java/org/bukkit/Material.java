// Stand-in for the server API.
package org.bukkit;

public enum Material {
    PISTON, STICKY_PISTON, OBSERVER, REDSTONE_WIRE, REDSTONE_TORCH, REPEATER, COMPARATOR, CHEST, AIR
}
