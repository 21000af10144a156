/*
 * Abstract base for subcommands whose name, description, permission and usage are set once by the
 * constructor, with Lombok generating getters and equality over those four fields. Subclasses
 * supply execute and tabComplete.
 */
package me.quanebex.matrix;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.command.CommandSender;

@Getter
@EqualsAndHashCode
public abstract class SubCommand {
    private String name;
    private String description;
    private String permission;
    private String usage;

    public SubCommand(String name, String description, String permission, String usage){
        this.name = name;
        this.description = description;
        this.permission = permission;
        this.usage = usage;
    }

    public abstract void execute(CommandSender sender, String[] args);

    /**
     * Takes no arguments, so completions cannot depend on what has been typed.
     */
    public abstract List<String> tabComplete();
}
