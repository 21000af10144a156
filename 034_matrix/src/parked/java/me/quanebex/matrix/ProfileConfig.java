package me.quanebex.matrix;

import org.bukkit.configuration.ConfigurationSection;

public class ProfileConfig {

	private ConfigurationSection section;
	private PlayerProfile profile;

	public PlayerProfile getProfile() {
		return profile;
	}

	// XORs the characters from the end backwards, alternating between two keys
	public static String unscramble(String key) {
		int length = (key).length();
		char[] result = new char[length];
		int stage = length - 1;
		int val1 = (2 ^ 5) << 4 ^ 1;
		int val2 = 3;
		while(stage >= 0) {
			result[stage] = (char) (key.charAt(stage) ^ val2);
			stage--;

			if(stage < 0) break;

			result[stage] = (char) (key.charAt(stage) ^ val1);
			stage--;
		}
		return new String(result);
	}

	public ProfileConfig(PlayerProfile profile, ConfigurationSection section) {
		this.profile = profile;
		this.section = section;
	}

	public ConfigurationSection getSection() {
		return section;
	}

	@Override
	public int hashCode() {
		int result = profile != null ? profile.hashCode() : 0;
		result = 31 * result + (section != null ? section.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		ProfileConfig that = (ProfileConfig) o;

		// Profiles match only when they are the same instance. This stays consistent with hashCode
		// because identical objects share a hash.
		if(profile != that.profile) return false;
		return section != null ? this.section.equals(that.section) : that.section == null;
	}
}
