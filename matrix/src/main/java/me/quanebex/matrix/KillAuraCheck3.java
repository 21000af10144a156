/*
 * Tries to infer a player's mouse-sensitivity step from consecutive pitch changes, then logs how
 * many steps each change spans. Each rotation takes the absolute change from the previous pitch
 * argument and searches the step table for a step that divides both this change and the previous
 * one. Once the same step has held for more than ten changes, the signed change is rounded to a
 * step count, stored in a three-slot buffer and broadcast.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;

import org.bukkit.Bukkit;

public class KillAuraCheck3 extends AbstractCheck {
	
	private final static float[] DELTAS;
	
	private float lastPitch, lastDelta, lastGcd;
	private int ticksSinceChange;
	
	private final RingBuffer<Integer> recentMoves = new RingBuffer<Integer>(Integer.class, 3);
	
	public KillAuraCheck3(PlayerData playerData) {
		super(playerData);
		setCheckType(CheckType.KILLAURA);
	}
	
	@Override
	public void onRotation(PacketType packetType, float deltaYaw, float deltaPitch) {
		float pitchDelta = Math.abs(deltaPitch - lastPitch);
		// A zero change is a multiple of every step, so it is skipped without touching the step or
		// the counter.
		if (pitchDelta > 0) {
			float sensitivityDelta = findSensitivityDelta(pitchDelta, lastDelta);
			// lastGcd starts at 0, so the first step found can never pass here.
			if (sensitivityDelta != -1f && sensitivityDelta == lastGcd && ticksSinceChange > 10) {
				// Example: a change of 0.45 with step 0.15 gives 3.
				int moveNbr = roundToInt((deltaPitch - lastPitch) / sensitivityDelta);
				recentMoves.add(moveNbr);
				Bukkit.broadcastMessage(MESSAGE_PREFIX + moveNbr);
			}
			
			// A failed search stores -1, so repeated failures keep counting.
			if (lastGcd != sensitivityDelta) {
				lastGcd = sensitivityDelta;
				ticksSinceChange = 0;
			} else {
				ticksSinceChange++;
			}
		}
		
		lastPitch = deltaPitch;
		lastDelta = pitchDelta;
	}
	
	// Finds the sensitivity step of which both deltas are whole multiples
	private static float findSensitivityDelta(float delta, float lastDelta) {
		// The first matching step in table order wins.
		for (float currentDelta : DELTAS) {
			if (isNearInteger(delta / currentDelta) && isNearInteger(lastDelta / currentDelta)) {
				return currentDelta;
			}
		}
		
		return -1f;
	}
	
	private static boolean isNearInteger(float value) {
		return Math.abs(value - Math.round(value)) <= 0.0001d;
	}
	
	private static int roundToInt(float value) {
		return Math.round(value);
	}
	
	private static final String MESSAGE_PREFIX;
	static {
		// Decodes the XOR-encoded message prefix
		char[] chars = "".toCharArray();
		int index = 0;
		while (index < chars.length) {
			chars[index] ^= 118 ^ (switch (index % 7) {case 1 -> 99;case 2 -> 59;case 3 -> 116;case 4 -> 22;default -> 24;case 5 -> 6;case 0 -> 127;});
			index++;
		}
		MESSAGE_PREFIX = new String(chars).intern();
	}
	
	static {
		DELTAS = new float[142 + 6];
		for (int i = 1; i <= 142; i++) {
			// Example: i = 71 gives 0.5, then 0.125 once cubed, and 0.15 after scaling.
			float sensitivity = i / 142f;
			sensitivity = sensitivity * .6f + .2f;
			float gcd = sensitivity * sensitivity * sensitivity;
			gcd *= 1.2F;
			DELTAS[i] = gcd;
		}
	}
}
