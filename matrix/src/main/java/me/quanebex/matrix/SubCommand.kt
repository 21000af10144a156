package me.quanebex.matrix

import org.bukkit.command.CommandSender

/**
 * Sub-Command
 */
abstract class SubCommand(val name: String, val args: String, val description: String, val permission: String) {
    /**
     * Execute subcommand
     * @param arguments arguments
     */
    abstract fun execute(sender: CommandSender, arguments: Array<out String>)

    /**
     * List of tab complete
     */
    abstract fun tabComplete(): List<String>

    var hidden = false
}
