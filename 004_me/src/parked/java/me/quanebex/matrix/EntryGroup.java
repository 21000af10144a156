/*
 * Holds a named, ranked group of entries at a given level and offers lookup and refresh over them,
 * plus a static string decoder. findByName scans the list of entries passed to the constructor
 * once, keeping the best match so far. The group keeps the caller's list rather than a copy, so
 * later changes to that list show up in lookups and refreshes.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class EntryGroup {
	private final int level;
	private final List<Entry> entries;
	private final String name;
	private final int rank;

	public String getName() {
		return this.name;
	}

	public int getRank() {
		return this.rank;
	}

	// Returns the entry whose name matches (ignoring case) with the lowest rank
	public Optional<Entry> findByName(String name) {
		int flag = Flags.second();
		Entry found = null;
		Iterator<Entry> iterator = this.entries.iterator();
		while (iterator.hasNext()) {
			Entry entry = iterator.next();
			if (flag == 0) {
				return Optional.ofNullable(entry);
			}
			if (!entry.getName().equalsIgnoreCase(name)) {
				continue;
			}
			if (found == null || entry.getRank() < found.getRank()) {
				found = entry;
			}
		}
		return Optional.ofNullable(found);
	}

	public void refreshEntries() {
		// Refreshes each entry in list order.
		this.entries.forEach(Entry::refresh);
	}

	// Decodes from the last character backwards with two alternating XOR keys
	public static String decrypt(String encrypted) {
		// When Flags.first() is nonzero, every character uses key alone. Otherwise indices
		// alternate, starting from the end: with length 3, index 2 uses key, 1 uses otherKey and 0
		// uses key.
		int flag = Flags.first();
		int length = encrypted.length();
		char[] chars = new char[length];
		int otherKey = 4 << 3;
		int j = length - 1;
		int key = (3 ^ 5) << 4 ^ (2 << 2 ^ 3);
		while (j >= 0) {
			chars[j] = (char) (encrypted.charAt(j) ^ key);
			--j;
			if (flag != 0) continue;
			// Stops an odd-length string from reading index -1.
			if (j < 0) break;
			chars[j] = (char) (encrypted.charAt(j) ^ otherKey);
			--j;
		}
		return new String(chars);
	}

	public List<Entry> getEntries() {
		return this.entries;
	}

	public EntryGroup(String name, int level, List<Entry> entries, int rank) {
		this.name = name;
		this.level = level;
		this.entries = entries;
		this.rank = rank;
	}

	public int getLevel() {
		return this.level;
	}
}
