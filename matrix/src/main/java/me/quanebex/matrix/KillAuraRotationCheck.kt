/*
 * Watches a player's head rotation while they fight and flags rotation patterns whose average,
 * spread and kurtosis are all low. onRotation stores per-packet yaw and pitch changes in two
 * queues of capacity 40, and onEntityAction counts attacks. onTick closes a round once its counter
 * passes 45, analyzing only if more than two attacks and some yaw data were seen, then clears the
 * counters and queues. Each analysis adds a pass or fail to a three-slot history and broadcasts an
 * alert once two of three are true. Message text comes from decryptString, which decodes table
 * entries on first use and caches them.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import org.bukkit.Bukkit
import org.bukkit.ChatColor

class KillAuraRotationCheck(playerData: PlayerData) : AbstractCheck(playerData) {

	var ticks = 0

	var lastYaw = 0f
	var lastPitch = 0f
	var attacks = 0

	private val yawDeltas = BoundedQueue<Float>(40)
	private val pitchDeltas = BoundedQueue<Float>(40)
	private val flags=BoundedQueue<Boolean>(3)

	init {
		checkType = CheckType.KILLAURA
	}

	override fun onTick() {
		// The local holds the value before the increment, so the first return check lets 46 calls
		// through (old values 0 to 45) and the 47th call, seeing 46, ends the round.
		val ticks = this.ticks++

		//每45个tick一轮，期间攻击超过2次且有转头数据才分析转头数据
		if (ticks <= 45) return

		// Both queues are pushed together, so a non-empty yaw queue means the maxOf and minOf
		// calls below also have pitch data and cannot throw on an empty collection.
		if (attacks > 2 && yawDeltas.any()) {
			analyzeRotations()
		}

		this.attacks = 0
		// This overwrites the increment from the start of this call, so the next round again
		// counts from 0.
		this.ticks = 0

		yawDeltas.reset()
		pitchDeltas.reset()
	}

	private fun analyzeRotations() {
		//yaw
		val yawAverage = yawDeltas.average()
		val yawStd = Statistics.standardDeviation(yawDeltas)
		val yawKur = Statistics.kurtosis(yawDeltas)
		val yawMax = yawDeltas.maxOf { it }
		val yawMin = yawDeltas.minOf { it }
		// The yaw and pitch ranges are only shown in the message and play no part in the decision.
		val yawDiff = yawMax - yawMin

		//pitch
		val pitchAverage = pitchDeltas.average()
		val pitchStd = Statistics.standardDeviation(pitchDeltas)
		val pitchKur = Statistics.kurtosis(pitchDeltas)
		val pitchMax = pitchDeltas.maxOf { it }
		val pitchMin = pitchDeltas.minOf { it }
		val pitchDiff = pitchMax - pitchMin

		//平均值低，标准差低，峰度低
		if (yawAverage < 10 && yawStd < 10 && yawKur < 8 &&
			pitchAverage < 10 && pitchStd < 10 && pitchKur < 8 ) {
			flags.push(true)
			Bukkit.broadcastMessage(decryptString(-21410, -30832) + yawDiff + decryptString(-21413, 31525) + pitchDiff)
		} else {
			flags.push(false)
		}
		//最近的标志中至少出现2次
		if(flags.isFull()){
			val i= flags.count{it == true}
			if(i >= 2){
				Bukkit.broadcastMessage(ChatColor.RED.toString() + decryptString(-21414, -13484) + player!!.name + decryptString(-21409, -14625))
				flags.reset()
			}
		}

		// These statistics are broadcast after every analysis, whether or not it was flagged.
		Bukkit.broadcastMessage(decryptString(-21411, -14541) + Format.format(yawAverage) + decryptString(-21412, -3749) + Format.format(yawStd)
				+ decryptString(-21416, 27855) + Format.format(yawKur) + decryptString(-21415, -25922) + Format.format(pitchAverage) + decryptString(-21416, 27855)
				+ Format.format(pitchStd) + decryptString(-21416, 27855) + Format.format(pitchKur))


	}

	override fun onEntityAction(entityId: Int) {
		// Any entity action counts, whatever the entity id.
		this.attacks++
	}

	override fun onRotation(packetType: PacketType?, yaw: Float, pitch: Float) {
		// The first rotation is measured against the initial 0 values.
		val deltaYaw: Float = Statistics.yawDelta(yaw, lastYaw)
		val deltaPitch = Math.abs(pitch - lastPitch)

		// The stored angles must only be updated after both deltas are taken.
		lastYaw = yaw
		lastPitch = pitch

		yawDeltas.push(deltaYaw)
		pitchDeltas.push(deltaPitch)
	}


	companion object {
		private val encodedStrings = arrayOfNulls<String>(8)
		private val _decodedStrings = arrayOfNulls<String>(8)
		private val SHIFT_TABLE = intArrayOf(
			0xca, 0x29, 0xf1, 0x19, 0xdf, 0xf2, 0x8d, 0x66, 0x9f, 0xc5, 0x8c, 0xf5, 0x63, 0xd9, 0x81, 0xbe,
			0xc9, 0xa4, 0x73, 0x2b, 0x51, 0x49, 0x97, 0x5b, 0x5a, 0x1a, 0x3e, 0xa3, 0x6a, 0xb4, 0x15, 0x55,
			0x98, 0x22, 0xea, 0x65, 0xbb, 0xdd, 0x87, 0x2d, 0xe4, 0x86, 0x46, 0xb0, 0x43, 0x5f, 0x7b, 0xb5,
			0xb8, 0x53, 0x61, 0xa1, 0xbc, 0x50, 0x38, 0x3b, 0xab, 0xb6, 0x7f, 0xc1, 0x80, 0xbd, 0x32, 0x21,
			0xd6, 0x0c, 0x9e, 0xf9, 0xef, 0xda, 0xe5, 0xd1, 0xa6, 0x9a, 0x1f, 0xfa, 0x58, 0x76, 0x62, 0x9b,
			0x7a, 0x36, 0xe9, 0xe1, 0x47, 0x44, 0x4c, 0x00, 0x78, 0xc2, 0x75, 0xac, 0x05, 0xc3, 0x14, 0xc4,
			0x4d, 0x1b, 0x6e, 0xb3, 0x71, 0xdc, 0xed, 0xdb, 0x1c, 0x4f, 0x9c, 0x27, 0xeb, 0xa5, 0xd8, 0x0e,
			0x18, 0x33, 0xfd, 0x45, 0x67, 0x2e, 0xec, 0x89, 0xba, 0xe2, 0x03, 0xd2, 0x01, 0xf0, 0x59, 0x7c,
			0xcb, 0xbf, 0x95, 0x12, 0xf7, 0x31, 0x88, 0xcc, 0x6d, 0xb9, 0x3c, 0x23, 0x16, 0x06, 0x1e, 0xe6,
			0xa7, 0x41, 0x93, 0xfc, 0x0a, 0xb1, 0xad, 0x3f, 0x37, 0x8f, 0x34, 0xde, 0x4e, 0x42, 0xa9, 0x9d,
			0xd7, 0x7e, 0xc7, 0xc6, 0x0b, 0x1d, 0x6f, 0xd3, 0x54, 0xae, 0xa0, 0xe0, 0x72, 0x90, 0x11, 0xe8,
			0x94, 0x2c, 0x79, 0x7d, 0x08, 0x2f, 0xe3, 0x28, 0xcf, 0x83, 0xcd, 0xd5, 0xf4, 0x74, 0x82, 0x5e,
			0xd4, 0x85, 0xf3, 0x24, 0x30, 0x52, 0x96, 0x07, 0x84, 0xfe, 0xb7, 0x68, 0xfb, 0x25, 0xee, 0x69,
			0xc8, 0xa8, 0x4a, 0x57, 0x13, 0x60, 0x8e, 0x70, 0x2a, 0x5d, 0xc0, 0xa2, 0x77, 0xce, 0x64, 0xf6,
			0x48, 0x10, 0xf8, 0x35, 0x3d, 0x26, 0x17, 0x4b, 0x5c, 0x39, 0x3a, 0x8b, 0x0f, 0x02, 0x8a, 0x40,
			0xff, 0x20, 0x99, 0xe7, 0x0d, 0x04, 0x09, 0xaf, 0x6b, 0x6c, 0x91, 0x92, 0xaa, 0xb2, 0xd0
		)
		private val CHUNK_XOR = intArrayOf(88, 2, 96, 117, 103, 114, 120)
		private const val _key1 = 0xffffac5e.toInt()

		//字符串表：每段以长度字符开头，第一组用密钥79、第二组用密钥126逐字符异或
		init {
			// Segments are read one after another, each preceded by a character that gives its
			// length; each character is XORed with the set's key combined with CHUNK_XOR cycled
			// every 7 positions.
			var count = 0
			var data = ""
			var length = data.length
			var chunkLength = 9
			var pos = -1
			var key = 79
			var secondSet = false
			while (true) {
				pos++
				if (data.isEmpty()) break
				val chars = data.substring(pos, pos + chunkLength).toCharArray()
				var index = 0
				do {
					chars[index] = (chars[index].code xor (key xor CHUNK_XOR[index % 7])).toChar()
					index++
				} while (index < chars.size)
				encodedStrings[count++] = String(chars).intern()
				pos += chunkLength
				if (pos < length) {
					chunkLength = data[pos].code
					continue
				}
				if (secondSet) break
				data = ""
				length = data.length
				chunkLength = 2
				pos = -1
				key = 126
				secondSet = true
			}
		}
	}

	private fun decryptString(index: Int, seed: Int): String {
		// Only the low 16 bits select the slot, and slots already decoded are returned from the
		// cache.
		val k = (index xor _key1) and 0xFFFF
		if (_decodedStrings[k] != null) {
			return _decodedStrings[k]!!
		}
		// An empty slot yields a dollar sign followed by the raw index instead of failing.
		val chars = encodedStrings[k]?.toCharArray() ?: return "\$" + index
		val first = chars[0].code and 255
		val shift = if (first < SHIFT_TABLE.size) SHIFT_TABLE[first] else 86
		var key1 = 0
		var key2 = 0
		// The low byte of the seed minus the shift gives key1, wrapped into 0 to 255; for example
		// 16 minus 32 gives -16, which becomes 240.
		key1 = (seed and 255) - shift
		if (key1 < 0) {
			key1 += 256
		}
		key2 = ((seed and 0xFFFF) ushr 8) - shift
		if (key2 < 0) {
			key2 += 256
		}
		var position = 0
		while (position < chars.size) {
			if (position % 2 == 0) {
				chars[position] = (chars[position].code xor key1).toChar()
				// An 8-bit right rotation by 3 is mixed with the decoded character, so every
				// character changes the key for the next one at the same parity; key 1 rotates to
				// 32 before the XOR.
				key1 = ((key1.ushr(3)) or (key1.shl(5))) xor chars[position].code
				key1 = key1 and 255
			} else {
				chars[position] = (chars[position].code xor key2).toChar()
				key2 = ((key2.ushr(3)) or (key2.shl(5))) xor chars[position].code
				key2 = key2 and 255
			}
			position++
		}
		_decodedStrings[k] = String(chars).intern()
		return _decodedStrings[k]!!
	}
}
