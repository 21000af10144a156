/*
 * Abstract base for a command that fixes its name, usage, permission and description at
 * construction and leaves running it and listing its aliases to subclasses.
 */
package me.quanebex.matrix;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.command.CommandSender;

@Getter
@EqualsAndHashCode
public abstract class BaseCommand {
    private String name;
    private String usage;
    private String permission;
    private String description;

    public BaseCommand(String name, String usage, String permission, String description){
        this.name = name;
        this.usage = usage;
        this.permission = permission;
        this.description = description;
    }

    public abstract void execute(CommandSender sender, String[] args);
    public abstract List<String> getAliases();
}
