/*
 * Holds a kit's name, level, price and entries, looks up an entry by case-insensitive name, and
 * can refresh every entry in place; a static helper also XORs a string's characters with two
 * alternating keys.
 */
package me.quanebex.matrix;

import java.util.List;
import java.util.Optional;

public class Kit {
	private final int level;
	private final List<KitEntry> entries;
	private final int price;
	private final String name;
	public int getLevel() {
		return level;
	}

	/**
	 * 找到一个优先级数值最小的物品
	 * 
	 * @param s 名字
	 * @return 找到的物品
	 */
	public Optional<KitEntry> findEntry(String s) {
		KitEntry entry = null;
		for (KitEntry e : entries) {
			if (e.getName().equalsIgnoreCase(s)) {
				if (entry == null) {
					entry = e;
				} else if (e.getPriority() < entry.getPriority()) {
					entry = e;
				}
			}
		}
		return Optional.ofNullable(entry);
	}

	public int getPrice() {
		return price;
	}

	public static String reverseXor(String str) {
		String decoded = str;
		char[] chars = new char[decoded.length()];
		// 从末尾开始交替使用两个密钥
		int firstKey = 49;
		int secondKey = 103;
		// Walks from the end: for length 3, index 2 uses the first key, index 1 the second and
		// index 0 the first again.
		int i = decoded.length() - 1;
		while (i >= 0) {
			chars[i] = (char) (decoded.charAt(i) ^ firstKey);
			i--;
			if (i < 0) {
				break;
			}
			chars[i] = (char) (decoded.charAt(i) ^ secondKey);
			i--;
		}
		return new String(chars);
	}

	public void refreshEntries() {
		entries.forEach(me.quanebex.matrix.KitEntry::refresh);
	}

    public List<KitEntry>getEntries() {
        return this.entries;
    }

    public String getName() {
        return this.name;
    }

    public Kit(String kitName, int level, List<KitEntry> entries, int price) {
		this.name = kitName;
		this.level = level;
		this.entries = entries;
		this.price = price;
	}
}
