// Stand-in for the server API.
package org.bukkit.entity;

public class Player extends Entity {

    private final int ping;

    public Player(int ping) { this.ping = ping; }

    public int getPing() { return ping; }
}
