/*
 * Watches block breaks, block clicks and dig packets, and flags players who act on a block through
 * a full, solid block in their line of sight or from too far away. onBlockBreak walks the player's
 * line of sight up to the broken block and records an obstructing material. It then clears the
 * case for several instant-break exemptions before calling flag with the configured interval.
 * onPlayerInteract runs a liquid-click check and a reach check against the eye ray, and for
 * directional containers it repeats the line-of-sight walk. onPacket stamps lastDigTime and
 * onBlockBreak stamps lastInteractTime; these per-instance timestamps feed the other handlers,
 * while the configuration fields are static and shared by every instance.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.google.common.collect.Sets;
import com.koloboke.collect.impl.hash.ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI;

import java.util.Arrays;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.DirectionalContainer;
import org.bukkit.util.Vector;

public class BlockInteractionGuard extends BaseModule {

    /**
     * Set only by reloadConfig; being static, a reload on any instance changes these for all
     * instances.
     */
    private static boolean breakProtection;
    private static boolean interactProtection;
    private static int checkInterval;
    private static int maxDistance;
    /**
     * Stamped by onBlockBreak and read by the liquid-click check in onPlayerInteract; starts at 0,
     * so before any break the elapsed time is huge.
     */
    private long lastInteractTime;
    /**
     * Stamped when a STOP_DESTROY_BLOCK dig packet arrives and read by onBlockBreak; also starts
     * at 0.
     */
    private long lastDigTime;

    /**
     * Holds every Material and is passed to getLineOfSight as the transparent set, so no block
     * ends the walk early and it always covers the full 7-block distance.
     */
    private static Set<Material> trackedMaterials;

    /**
     * Filled once by the static initializer and indexed by decryptString; both arrays hold 17
     * entries.
     */
    private static final String[] encryptedStrings;
    private static final String[] stringCache;

    // Start offset of the per-string key, looked up by the first encrypted char
    private static final int[] keyOffsets = {
            177, 77, 139, 130, 31, 110, 92, 207, 122, 25,
            149, 2, 51, 36, 103, 83, 88, 62, 55, 38,
            18, 37, 188, 20, 1, 229, 193, 59, 70, 118,
            94, 60, 46, 44, 124, 78, 218, 231, 105, 79,
            104, 190, 74, 242, 248, 121, 116, 30, 237, 164,
            54, 217, 172, 48, 40, 100, 133, 183, 228, 168,
            213, 230, 84, 243, 233, 87, 252, 205, 166, 212,
            128, 167, 136, 75, 251, 232, 22, 12, 225, 14,
            146, 187, 171, 219, 169, 196, 144, 43, 102, 222,
            160, 199, 155, 76, 216, 71, 107, 191, 156, 153,
            214, 13, 239, 170, 123, 5, 97, 249, 165, 208,
            150, 224, 186, 3, 161, 250, 65, 23, 35, 254,
            39, 180, 113, 120, 28, 17, 21, 141, 220, 114,
            227, 194, 223, 173, 159, 10, 162, 202, 26, 0,
            69, 127, 198, 7, 42, 58, 112, 119, 140, 34,
            203, 106, 200, 16, 11, 9, 240, 24, 81, 215,
            52, 151, 158, 163, 61, 195, 45, 209, 253, 90,
            178, 154, 19, 211, 179, 125, 33, 245, 185, 138,
            201, 73, 93, 176, 111, 82, 197, 72, 148, 117,
            221, 29, 255, 189, 126, 236, 145, 101, 129, 109,
            192, 86, 32, 108, 204, 132, 98, 53, 137, 85,
            80, 63, 182, 147, 91, 27, 206, 246, 238, 115,
            95, 41, 68, 181, 210, 131, 99, 234, 244, 175,
            57, 8, 50, 67, 6, 96, 134, 56, 247, 89,
            174, 47, 235, 241, 15, 152, 49, 184, 64, 157,
            142, 4, 226, 143, 135, 66
    };

    static {
        // Each blob is read as a run of segments: the first has length 26, and each later one is
        // preceded by one char giving its length. Every char of a segment is XORed with key ^
        // mix[pos % 7], and the result is interned into the next slot of decoded.
        String[] decoded = new String[17];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char segmentLength = '\u001a';
        int offset = -1;
        int key = 100;
        boolean lastBlob = false;
        int[] mix = {59, 1, 107, 49, 83, 11, 40};
        while (true) {
            offset++;
            // Incrementing offset first steps past the length char; on the first pass it moves
            // from -1 to 0.
            char[] chars = blob.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ (key ^ mix[pos % 7]));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // Offset now points at the next length char or past the end; a length char means
            // another segment follows in the same blob.
            offset += segmentLength;
            if (offset < blobLength) {
                segmentLength = blob.charAt(offset);
                continue;
            }
            // After the second blob is exhausted the loop exits; otherwise it resets its state and
            // runs once more with key 77.
            if (lastBlob)
                break;
            // Continue with the second blob, which uses another key
            blob = "";
            blobLength = blob.length();
            segmentLength = '\u001a';
            offset = -1;
            key = 77;
            lastBlob = true;
        }
        encryptedStrings = decoded;
        stringCache = new String[17];
        // Line-of-sight set built from all constants of the running server's Material enum.
        trackedMaterials = Sets.immutableEnumSet(Arrays.asList(Material.values()));
    }

    public BlockInteractionGuard(PluginContext context) {
        super(context);
        setCheckType(CheckType.BLOCK);
    }

    @Override
    public void reloadConfig() {
        breakProtection = getConfig().getBoolean(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6221, -25313), 733125452)), true);
        interactProtection = getConfig().getBoolean(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6210, 5707), -1853699099)), true);
        checkInterval = getConfig().getInt(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6219, -11572), 1468740241)));
        maxDistance = getConfig().getInt(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6226, 26541), -950019845)));
    }

    @Override
    public void onBlockBreak(BlockBreakEvent event) {
        // Stamped before any filtering, so breaks by creative players, breaks of air and subclass
        // events all reset the liquid-click timer.
        lastInteractTime = System.currentTimeMillis();
        // The exact class comparison drops subclasses of BlockBreakEvent, so only plain break
        // events are checked.
        if (event.getClass() != BlockBreakEvent.class)
            return;
        Block target = event.getBlock();
        if (target.getType() == Material.AIR)
            return;
        Player player = event.getPlayer();
        if (player.getGameMode() == GameMode.CREATIVE)
            return;
        // Look for a full block between the player and the broken block
        Material closestMaterial = Material.AIR;
        boolean canceledBlockInSight = false;
        // Blocks come from the eye outward and the loop stops at the target, so only blocks in
        // front of it count. Because the loop does not stop at the first match, closestMaterial
        // ends as the last qualifying block before the target. If the target is not on the ray,
        // all returned blocks are examined.
        for (Block blockInSight : player.getLineOfSight(trackedMaterials, 7)) {
            BlockBounds bounds = BlockBoundsUtil.getBounds(blockInSight);
            if (blockInSight.equals(target))
                break;
            if (blockInSight.getType() == Material.AIR)
                continue;
            if (blockInSight.isLiquid())
                continue;
            // Skip blocks whose bounds are not one block wide on every axis
            if ((Math.abs(bounds.maxX() - bounds.minX()) != 1 ))
                continue;
            if ((Math.abs(bounds.maxY() - bounds.minY()) != 1 ))
                continue;
            if ((Math.abs(bounds.maxZ() - bounds.minZ()) != 1 ))
                continue;
            // BUBBLE_COLUMN is only compared on version 13 or later.
            if (ConfigConstants.getVersion() >= 13) {
                if (blockInSight.getType() == Material.BUBBLE_COLUMN)
                    continue;
            }
            if (MaterialTypes.isPassable(blockInSight.getType()))
                continue;
            // A solid block one high and one wide that sits above the target is not counted, so
            // full obstructions must be at or below the target's height.
            if (blockInSight.getLocation().getY() > target.getLocation().getY()) {
                if (MaterialTypes.isSolid(blockInSight.getType())) {
                    if (bounds.getHeight() == 1) {
                        if (bounds.getWidth() == 1) {
                            continue;
                        }
                    }
                }
            }
            // Skip cobblestone that touches a liquid
            if (blockInSight.getType() == Material.COBBLESTONE) {
                // Cobblestone touching a liquid on any face in BlockFaces.ADJACENT is not counted
                // as an obstruction.
                boolean foundLiquide = false;
                for (BlockFace face : BlockFaces.ADJACENT) {
                    if (blockInSight.getRelative(face).isLiquid()) {
                        foundLiquide = true;
                        break;
                    }
                }
                if (foundLiquide)
                    continue;
            }
            canceledBlockInSight = true;
            closestMaterial = blockInSight.getType();
        }
        ItemStack itemInHand = player.getItemInHand();
        boolean isInstaBreak = false;
        // Netherrack counts as instant-break when the held item's material name ends with the
        // decoded suffix.
        if (target.getType() == Material.NETHERRACK) {
            if (itemInHand != null) {
                if (itemInHand.getType() != Material.AIR) {
                    if (itemInHand.getType().name().endsWith(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6212, 8215), 1508094925)))) {
                        isInstaBreak = true;
                    }
                }
            }
        }
        // Check for efficiency enchants
        if (itemInHand != null) {
            if (itemInHand.hasItemMeta()) {
                // Efficiency above level 3 (so 4 or higher) exempts the break.
                if (itemInHand.getItemMeta().hasEnchant(Enchantment.DIG_SPEED)) {
                    if (itemInHand.getEnchantmentLevel(Enchantment.DIG_SPEED) > 3)
                        isInstaBreak = true;
                }
            }
        }
        // Exempts the break when more than 100 ms have passed since the last finished dig. For
        // example, a STOP_DESTROY_BLOCK 250 ms ago gives 250 > 100, and with no packet yet the
        // difference is the whole clock value.
        if (System.currentTimeMillis() - lastDigTime > 100) {
            isInstaBreak = true;
        }
        // Hopper instabreak
        if (closestMaterial == Material.HOPPER) {
            isInstaBreak = true;
        }
        if (player.isInsideVehicle()) {
            isInstaBreak = true;
        }
        // The break is flagged only when all three gates pass: an obstruction was found, no
        // exemption applies and breakProtection is on.
        if (!canceledBlockInSight)
            return;
        if (isInstaBreak)
            return;
        if (!breakProtection)
            return;
        // punish
        if (flag(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6215, 18068), 230940359)), StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6217, 13602), -484570829)) + closestMaterial + StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6222, -14571), -650457467)) + target.getType(), checkInterval))
            event.setCancelled(true);
    }

    @Override
    public void onPlayerInteract(PlayerInteractEvent event) {
        Block target = event.getClickedBlock();
        // getClickedBlock is null when the click hit no block, such as a click in the air.
        if (target == null)
            return;
        Player player = event.getPlayer();
        // Clicking a liquid is flagged unless the held item matches, and only a while after the last break
        if ((target.isLiquid())) {
            // The liquid case fires when the held item's name lacks the decoded text and more than
            // 1000 ms have passed since the last onBlockBreak stamp.
            if (!(player.getItemInHand().getType().name().contains(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6216, -16703), -881100333))))
                    && System.currentTimeMillis() - lastInteractTime > 1000) {
                // Punishes with weight 1 and cancels, but execution continues, so the same click
                // still goes through the reach and container checks.
                punish(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6209, 462), 2040297126)), StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6223, 10600), -483896944)), 1);
                event.setCancelled(true);
            }
        }
        
        Location eye = player.getEyeLocation();
        Vector eyeVector = eye.toVector();
        Ray ray = new Ray(eyeVector, eye.getDirection());
        // Reach check against the point where the view ray hits the block bounds
        Vector intersection = BlockBoundsUtil.getBounds(target).intersect(ray, 0, 8);
        if (intersection != null) {
            double distance = intersection.distance(eye.toVector());
            // Limit is 5.3 in survival and 5.8 in creative; the distance is measured from the eye
            // to the hit point, not to the block centre.
            double allowedDistance = 5.3;

            if (player.getGameMode() == GameMode.CREATIVE){
                allowedDistance += 0.5;
            }
            if (interactProtection) {
                if (distance > allowedDistance) {
                    // maxDistance is passed in the same argument slot that onBlockBreak fills with
                    // checkInterval.
                    if (flag(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6220, 1666), -950131485)), StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6208, 25896), 1243558178)) + target.getType().name() + StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6213, -23414), 1516757559)) + distance, maxDistance))
                        event.setCancelled(true);
                }
            }
        }
        // Only blocks whose material data is a DirectionalContainer go on to the line-of-sight
        // check.
        boolean blockWouldBreak = target.getState().getData() instanceof DirectionalContainer;
        if (!blockWouldBreak)
            return;
        if (player.getGameMode() == GameMode.CREATIVE)
            return;

        boolean isInstaBreak = false;
        boolean canceledBlockInSight = false;
        Material closestMaterial = Material.AIR;

        // Same walk as in onBlockBreak, but interactable materials are also skipped, and the
        // above-target and cobblestone exemptions are left out.
        for (Block los : player.getLineOfSight(trackedMaterials, 7)){
            BlockBounds bounds = BlockBoundsUtil.getBounds(los);
            if (los.equals(target))
                break;
            if (los.getType() == Material.AIR)
                continue;
            if (los.isLiquid())
                continue;
            // Skip blocks whose bounds are not one block wide on every axis
            if ((Math.abs(bounds.maxX() - bounds.minX()) != 1 ))
                continue;
            if ((Math.abs(bounds.maxY() - bounds.minY()) != 1 ))
                continue;
            if ((Math.abs(bounds.maxZ() - bounds.minZ()) != 1 ))
                continue;
            if (ConfigConstants.getVersion() >= 13) {
                if (los.getType() == Material.BUBBLE_COLUMN)
                    continue;
            }
            if (MaterialTypes.isInteractable(los.getType()))
                continue;
            if (MaterialTypes.isPassable(los.getType()))
                continue;
            canceledBlockInSight = true;
            closestMaterial = los.getType();
        }
        // Only the hopper and vehicle exemptions apply here; the enchantment, netherrack and
        // dig-time exemptions do not.
        if (closestMaterial == Material.HOPPER)
            isInstaBreak = true;
        if (player.isInsideVehicle())
            isInstaBreak = true;

        if (!canceledBlockInSight)
            return;
        if (isInstaBreak)
            return;

        // Uses a fixed weight of 1 and is not gated on interactProtection, unlike the reach check
        // above.
        if (flag(StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6214, 1951), -1195411734)), StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6218, -12901), -179463396)) + closestMaterial + StringDecoder.decode(ImmutableQHashParallelKVObjObjMap$IiIIiiIIiI.____(decryptString(6211, -27825), 1571610585)) + target.getType(), 1))
            event.setCancelled(true);
    }

    @Override
    public boolean onPacket(PacketType packetType, PacketContainer packetContainer) {
        // Only BLOCK_DIG packets are read, and only their first dig-type field; the method returns
        // false in every case.
        if (packetType == PacketType.Play.Client.BLOCK_DIG) {
            EnumWrappers.PlayerDigType digType = packetContainer.getPlayerDigTypes().read(0);
            if (digType == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) {
                lastDigTime = System.currentTimeMillis();
            }
        }
        return false;
    }

    private static String decryptString(int id, int seed) {
        // Maps the id into the array index; for example, 6221 is 0x184D, and 0x184D ^ 0x1842 =
        // 0x0F = 15.
        int index = (id ^ 0x1842) & 0xffff;
        // The cache is keyed by index alone, so later calls with the same index return the stored
        // value whatever seed they pass.
        if (stringCache[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            // The low byte of the first encrypted char picks the start offset from keyOffsets.
            int offset = keyOffsets[chars[0] & 0xff];
            // The low byte of the seed, less the offset and wrapped into 0 to 255, keys the even
            // positions. For example, 32 - 177 = -145, and adding 256 gives 111.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The second byte of the seed, less the same offset and wrapped the same way, keys the
            // odd positions.
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    // After each char, the key is rotated right by 3 within 8 bits and mixed with
                    // the decoded char. Each output char therefore changes the key for the next
                    // char on its side.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // The decoded string is interned and stored, so the decode runs at most once per
            // index.
            stringCache[index] = new String(chars).intern();
        }
        return stringCache[index];
    }

}
