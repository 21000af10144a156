/*
 * Static helpers that route a player's withdrawals, deposits and balance lookups through
 * Main.economy.
 */
package ru.teltelio.JetPotions;

import org.bukkit.entity.Player;

public class Econom
{
  static void withdraw(Player p, int e)
  {
    Main.economy.withdrawPlayer(p, e);
  }
  
  static void deposit(Player p, int e)
  {
    Main.economy.depositPlayer(p, e);
  }
  
  static double getBalance(Player p)
  {
    return Main.economy.getBalance(p);
  }
}
