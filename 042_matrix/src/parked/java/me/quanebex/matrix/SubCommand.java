/*
 * Base for a sub-command that carries a name, permission, usage text and description; subclasses
 * supply what running it does and its aliases.
 */
package me.quanebex.matrix;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.command.CommandSender;

/**
 * Lombok builds equals and hashCode from the four string fields, and the public canEqual lets
 * instances of different subclasses compare equal when those fields match.
 */
@EqualsAndHashCode
public abstract class SubCommand {

  @Getter
  private String name;

  @Getter
  private String permission;

  @Getter
  private String usage, description;

  public SubCommand(String name, String permission, String usage, String description) {
    this.name = name;
    this.permission = permission;
    this.usage = usage;
    this.description = description;
  }

  public boolean canEqual(Object other) {
    return other instanceof SubCommand;
  }

  public abstract void execute(CommandSender sender, String[] args);

  public abstract List<String> getAliases();
}
