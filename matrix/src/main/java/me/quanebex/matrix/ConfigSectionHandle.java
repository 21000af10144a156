/*
 * Pairs an AbstractCheck with a configuration section as a read-only value whose equality covers
 * both fields. A static helper applies the same backward alternating XOR, with its own key pair.
 */
package me.quanebex.matrix;

import org.bukkit.configuration.ConfigurationSection;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ConfigSectionHandle {
	
	/** Walks the string backwards, XOR-ing the characters alternately with two keys. */
	public static String xorDecode(String string) {
		char[] chars = new char[string.length()];
		int i = string.length() - 1;
		while (i >= 0) {
			chars[i] = (char) (string.charAt(i) ^ (3 << 3 ^ 4));
			i--;
			// This check stops odd-length strings from writing below index zero.
			if (i < 0)
				break;
			chars[i] = (char) (string.charAt(i) ^ (2 << 3 ^ (2 ^ 5)));
			i--;
		}
		return new String(chars);
	}
	
	private AbstractCheck state;
	private ConfigurationSection section;
}
