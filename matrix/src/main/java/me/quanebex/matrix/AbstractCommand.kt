package me.quanebex.matrix

import org.bukkit.command.CommandSender

/**
 * A basic command that can be executed with arguments and tab completed.
 *
 * @param name name of the command
 * @param arguments arguments of the command
 * @param description description of the command
 * @param permission permission needed to be able to run the command
 */
abstract class AbstractCommand(val name: String, val arguments: String, val description: String, val permission: String) {

    var hidden: Boolean = false

    abstract fun execute(sender: CommandSender, args: Array<String>)

    abstract fun tabComplete(): List<String>

}
