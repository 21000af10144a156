package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import calvedor.org.java_websocket.drafts.Draft_6455$iiIiIiiiii;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.DirectionalContainer;
import org.bukkit.util.Vector;

public class AntiNuker extends AbstractCheck {
    private static boolean enabled;
    private static boolean enabledBlockLogging;
    private static Set<Material> ignoredMaterials;
    private static int maxRangeCheck;

    private static int maxLineOfSightCheck;
    private long lastDigTime;
    private long lastInteractTime;

    public AntiNuker(PlayerSession session) {
        super(session);
        setCategory(CheckCategory.WORLD);
    }

    @Override
    public void loadConfig() {
        enabledBlockLogging = getConfig().getBoolean(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2111, 14732), 406232004)), true);
        enabled = getConfig().getBoolean(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2101, -24031), -1306229876)), true);
        maxRangeCheck = getConfig().getInt(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2100, 13857), -382839722)));
        maxLineOfSightCheck = getConfig().getInt(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2107, 9344), 1434920776)));
    }

    @Override
    public boolean onPacketReceive(PacketType type, PacketContainer packet) {
        if (type != PacketType.Play.Client.BLOCK_DIG)
            return false;
        EnumWrappers.PlayerDigType digType = packet.getPlayerDigTypes().read(0);
        if (digType == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) {
            lastDigTime = System.currentTimeMillis();
        }
        return false;
    }

    @Override
    public void onPlayerInteract(final PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null)
            return;
        Player player = event.getPlayer();
        if (block.isLiquid() && !player.getItemInHand().getType().name().contains(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2097, 5323), 757116158)))) {
            if (System.currentTimeMillis() - lastInteractTime > 1000) {
                alert(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2103, -24221), 914718562)), TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2099, 14496), -17699313)), 1);
                event.setCancelled(true);
            }
        }
        Location playerLoc = player.getEyeLocation();
        Vector tracedPos = BlockBoxes.of(block).trace(new Ray(playerLoc.toVector(), playerLoc.getDirection()), 0f, 8f);
        double distance = tracedPos != null ? tracedPos.distance(playerLoc.toVector()) : 0;
        // Check range
        double range = 5.3;
        if (player.getGameMode() == GameMode.CREATIVE) range += 0.5;
        if (enabled && distance > range) {
            if (flagPlayer(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2106, -13708), -1958286476)), TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2108, -22420), -628007591)) + block.getType().name() + TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2110, -24251), -1270579717)) + distance, maxLineOfSightCheck)) {
                event.setCancelled(true);
            }
        }

        // Check view
        if (!(block.getState().getData() instanceof DirectionalContainer))
            return;
        if (player.getGameMode() == GameMode.CREATIVE)
            return; // Skip creative
        boolean matched = false;
        Material covering = Material.AIR;

        for (Block sightBlock : player.getLineOfSight(ignoredMaterials, 7)) {
            BlockBox box = BlockBoxes.of(sightBlock);

            // Reached the clicked block
            if (sightBlock.equals(block)) break;
            // Skip air
            if (sightBlock.getType() == Material.AIR) continue;

            // Cross the liquid
            if (sightBlock.isLiquid()) continue;

            // Only blocks with a full-size box can cover
            if (Math.abs(box.minX() - box.maxX()) != 1) continue;
            if (Math.abs(box.minY() - box.maxY()) != 1) continue;
            if (Math.abs(box.minZ() - box.maxZ()) != 1) continue;

            // Bubble columns only exist since 1.13
            if (ServerVersion.getVersion() >= 13) {
                // If player crossing bubble column
                if ((sightBlock.getType() == Material.BUBBLE_COLUMN)) continue;
            }
            if (BlockUtils.isNonSolid(sightBlock.getType())) continue;

            if (BlockUtils.isFullBlock(sightBlock.getType())) continue;

            matched = true;
            covering = sightBlock.getType();
        }

        // Hoppers and vehicles are exempt
        boolean exempt = false;
        if (covering == Material.HOPPER) {
            exempt = true;
        }
        if (player.isInsideVehicle()) {
            exempt = true;
        }
        if (!matched)
            return;
        if (exempt)
            return;
        if (flagPlayer(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2096, 411), -811026140)), TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2109, 13374), 345958441)) + covering + TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2102, 24974), 503055951)) + block.getType(), 1))
            event.setCancelled(true);
    }

    @Override
    public void onBlockBreak(BlockBreakEvent event) {
        lastInteractTime = System.currentTimeMillis();
        if (event.getClass() != BlockBreakEvent.class)
            return; // Ignore subclasses of BlockBreakEvent
        Block block = event.getBlock();
        if (block.getType() == Material.AIR) return;
        Player player = event.getPlayer();
        if (player.getGameMode() == GameMode.CREATIVE) return;
        boolean matched = false;
        Material covering = Material.AIR;

        for (Block sightBlock : player.getLineOfSight(ignoredMaterials, 7)) {
            BlockBox box = BlockBoxes.of(sightBlock);
            // Reached the broken block
            if (sightBlock.equals(block)) break;
            // Skip air
            if (sightBlock.getType() == Material.AIR) continue;

            // Cross the liquid
            if (sightBlock.isLiquid()) continue;

            // Only blocks with a full-size box can cover
            if (Math.abs(box.minX() - box.maxX()) != 1) continue;
            if (Math.abs(box.minY() - box.maxY()) != 1) continue;
            if (Math.abs(box.minZ() - box.maxZ()) != 1) continue;

            if (ServerVersion.getVersion() >= 13) {
                // If player crossing bubble column
                if ((sightBlock.getType() == Material.BUBBLE_COLUMN)) continue;
            }

            if (BlockUtils.isFullBlock(sightBlock.getType())) continue;

            if (sightBlock.getLocation().getY() > block.getLocation().getY() && BlockUtils.isOccluding(sightBlock.getType()) && box.width() == 1 && box.depth() == 1) continue;
            // Cobblestone next to liquid is skipped
            if ((sightBlock.getType() == Material.COBBLESTONE) && Arrays.stream(MovementUtils.FACES).anyMatch(relative -> sightBlock.getRelative(relative).isLiquid())) continue;

            matched = true;
            covering = sightBlock.getType();
        }

        ItemStack itemInHand = player.getItemInHand();
        boolean exempt = false;
        if (block.getType() == Material.NETHERRACK && itemInHand != null && itemInHand.getType() != Material.AIR && itemInHand.getType().name().endsWith(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2104, 29443), 2069641459)))) {
            exempt = true;
        }
        if (itemInHand != null && itemInHand.hasItemMeta() && itemInHand.getItemMeta().hasEnchant(Enchantment.DIG_SPEED) && itemInHand.getEnchantmentLevel(Enchantment.DIG_SPEED) > 3) {
            exempt = true;
        }
        if (covering == Material.HOPPER) {
            exempt = true;
        }

        if (System.currentTimeMillis() - lastDigTime > 100) exempt = true;

        if (player.isInsideVehicle()) {
            exempt = true;
        }
        if (!matched) return;
        if (exempt) return;

        if (enabledBlockLogging) {
            if (flagPlayer(TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2098, 7253), -851456831)), TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2112, 28788), 511028818)) + covering + TextResolver.resolve(Draft_6455$iiIiIiiiii.____(decrypt(-2105, -9675), -1261308633)) + block.getType(), maxRangeCheck))
                event.setCancelled(true);
        }

    }

    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    // Unpacks the encrypted string table from two packed blocks
    static {
        String[] table = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001d';
        int position = -1;
        int xorKey = 51;
        while (true) {
            position++;
            char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: mask = 33; break;
                    case 1: mask = 38; break;
                    case 2: mask = 54; break;
                    case 3: mask = 127; break;
                    case 4: mask = 110; break;
                    case 5: mask = 39; break;
                    default: mask = 78; break;
                }
                chunk[j] = (char) (chunk[j] ^ (xorKey ^ mask));
                j++;
            } while (j < chunk.length);
            table[count++] = new String(chunk).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (xorKey != 51) {
                break;
            }
            // The second block uses another key and chunk length
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0004';
            position = -1;
            xorKey = 64;
        }
        encryptedStrings = table;
        decryptedStrings = new String[17];
        ignoredMaterials = Sets.immutableEnumSet(Arrays.asList(Material.values()));
    }

    // Decrypts and caches the string at the given table slot
    private static String decrypt(int id, int seed) {
        int key = (id ^ 0xfffff7c0) & 0xffff;
        if (decryptedStrings[key] == null) {
            char[] charArray = encryptedStrings[key].toCharArray();
            int deltaKey;
            switch (charArray[0] & 255) {
                case(0): deltaKey = 211; break;
                case(1): deltaKey = 28; break;
                case(2): deltaKey = 254; break;
                case(3): deltaKey = 208; break;
                case(4): deltaKey = 216; break;
                case(5): deltaKey = 131; break;
                case(6): deltaKey = 112; break;
                case(7): deltaKey = 60; break;
                case(8): deltaKey = 84; break;
                case(9): deltaKey = 67; break;
                case(10): deltaKey = 49; break;
                case(11): deltaKey = 221; break;
                case(12): deltaKey = 142; break;
                case(13): deltaKey = 56; break;
                case(14): deltaKey = 253; break;
                case(15): deltaKey = 147; break;
                case(16): deltaKey = 177; break;
                case(17): deltaKey = 102; break;
                case(18): deltaKey = 20; break;
                case(19): deltaKey = 173; break;
                case(20): deltaKey = 55; break;
                case(21): deltaKey = 116; break;
                case(22): deltaKey = 200; break;
                case(23): deltaKey = 117; break;
                case(24): deltaKey = 232; break;
                case(25): deltaKey = 42; break;
                case(26): deltaKey = 53; break;
                case(27): deltaKey = 188; break;
                case(28): deltaKey = 111; break;
                case(29): deltaKey = 109; break;
                case(30): deltaKey = 224; break;
                case(31): deltaKey = 114; break;
                case(32): deltaKey = 201; break;
                case(33): deltaKey = 82; break;
                case(34): deltaKey = 9; break;
                case(35): deltaKey = 156; break;
                case(36): deltaKey = 73; break;
                case(37): deltaKey = 47; break;
                case(38): deltaKey = 172; break;
                case(39): deltaKey = 246; break;
                case(40): deltaKey = 184; break;
                case(41): deltaKey = 244; break;
                case(42): deltaKey = 183; break;
                case(43): deltaKey = 36; break;
                case(44): deltaKey = 106; break;
                case(45): deltaKey = 148; break;
                case(46): deltaKey = 218; break;
                case(47): deltaKey = 72; break;
                case(48): deltaKey = 136; break;
                case(49): deltaKey = 35; break;
                case(50): deltaKey = 65; break;
                case(51): deltaKey = 13; break;
                case(52): deltaKey = 79; break;
                case(53): deltaKey = 154; break;
                case(54): deltaKey = 51; break;
                case(55): deltaKey = 249; break;
                case(56): deltaKey = 235; break;
                case(57): deltaKey = 135; break;
                case(58): deltaKey = 64; break;
                case(59): deltaKey = 115; break;
                case(60): deltaKey = 41; break;
                case(61): deltaKey = 6; break;
                case(62): deltaKey = 119; break;
                case(63): deltaKey = 88; break;
                case(64): deltaKey = 207; break;
                case(65): deltaKey = 129; break;
                case(66): deltaKey = 124; break;
                case(67): deltaKey = 3; break;
                case(68): deltaKey = 163; break;
                case(69): deltaKey = 190; break;
                case(70): deltaKey = 62; break;
                case(71): deltaKey = 120; break;
                case(72): deltaKey = 181; break;
                case(73): deltaKey = 92; break;
                case(74): deltaKey = 61; break;
                case(75): deltaKey = 126; break;
                case(76): deltaKey = 152; break;
                case(77): deltaKey = 22; break;
                case(78): deltaKey = 219; break;
                case(79): deltaKey = 242; break;
                case(80): deltaKey = 217; break;
                case(81): deltaKey = 58; break;
                case(82): deltaKey = 127; break;
                case(83): deltaKey = 93; break;
                case(84): deltaKey = 215; break;
                case(85): deltaKey = 52; break;
                case(86): deltaKey = 11; break;
                case(87): deltaKey = 89; break;
                case(88): deltaKey = 12; break;
                case(89): deltaKey = 86; break;
                case(90): deltaKey = 167; break;
                case(91): deltaKey = 121; break;
                case(92): deltaKey = 90; break;
                case(93): deltaKey = 192; break;
                case(94): deltaKey = 21; break;
                case(95): deltaKey = 197; break;
                case(96): deltaKey = 140; break;
                case(97): deltaKey = 139; break;
                case(98): deltaKey = 99; break;
                case(99): deltaKey = 133; break;
                case(100): deltaKey = 70; break;
                case(101): deltaKey = 255; break;
                case(102): deltaKey = 108; break;
                case(103): deltaKey = 48; break;
                case(104): deltaKey = 202; break;
                case(105): deltaKey = 96; break;
                case(106): deltaKey = 76; break;
                case(107): deltaKey = 145; break;
                case(108): deltaKey = 132; break;
                case(109): deltaKey = 203; break;
                case(110): deltaKey = 179; break;
                case(111): deltaKey = 231; break;
                case(112): deltaKey = 17; break;
                case(113): deltaKey = 26; break;
                case(114): deltaKey = 157; break;
                case(115): deltaKey = 248; break;
                case(116): deltaKey = 128; break;
                case(117): deltaKey = 16; break;
                case(118): deltaKey = 252; break;
                case(119): deltaKey = 74; break;
                case(120): deltaKey = 193; break;
                case(121): deltaKey = 95; break;
                case(122): deltaKey = 2; break;
                case(123): deltaKey = 8; break;
                case(124): deltaKey = 250; break;
                case(125): deltaKey = 251; break;
                case(126): deltaKey = 196; break;
                case(127): deltaKey = 43; break;
                case(128): deltaKey = 174; break;
                case(129): deltaKey = 247; break;
                case(130): deltaKey = 107; break;
                case(131): deltaKey = 141; break;
                case(132): deltaKey = 14; break;
                case(133): deltaKey = 23; break;
                case(134): deltaKey = 245; break;
                case(135): deltaKey = 153; break;
                case(136): deltaKey = 45; break;
                case(137): deltaKey = 175; break;
                case(138): deltaKey = 27; break;
                case(139): deltaKey = 212; break;
                case(140): deltaKey = 81; break;
                case(141): deltaKey = 162; break;
                case(142): deltaKey = 54; break;
                case(143): deltaKey = 169; break;
                case(144): deltaKey = 71; break;
                case(145): deltaKey = 237; break;
                case(146): deltaKey = 29; break;
                case(147): deltaKey = 69; break;
                case(148): deltaKey = 24; break;
                case(149): deltaKey = 4; break;
                case(150): deltaKey = 5; break;
                case(151): deltaKey = 195; break;
                case(152): deltaKey = 185; break;
                case(153): deltaKey = 189; break;
                case(154): deltaKey = 226; break;
                case(155): deltaKey = 205; break;
                case(156): deltaKey = 171; break;
                case(157): deltaKey = 222; break;
                case(158): deltaKey = 59; break;
                case(159): deltaKey = 187; break;
                case(160): deltaKey = 66; break;
                case(161): deltaKey = 236; break;
                case(162): deltaKey = 40; break;
                case(163): deltaKey = 85; break;
                case(164): deltaKey = 160; break;
                case(165): deltaKey = 166; break;
                case(166): deltaKey = 25; break;
                case(167): deltaKey = 243; break;
                case(168): deltaKey = 146; break;
                case(169): deltaKey = 137; break;
                case(170): deltaKey = 230; break;
                case(171): deltaKey = 44; break;
                case(172): deltaKey = 227; break;
                case(173): deltaKey = 168; break;
                case(174): deltaKey = 103; break;
                case(175): deltaKey = 138; break;
                case(176): deltaKey = 39; break;
                case(177): deltaKey = 155; break;
                case(178): deltaKey = 97; break;
                case(179): deltaKey = 46; break;
                case(180): deltaKey = 101; break;
                case(181): deltaKey = 75; break;
                case(182): deltaKey = 122; break;
                case(183): deltaKey = 38; break;
                case(184): deltaKey = 78; break;
                case(185): deltaKey = 33; break;
                case(186): deltaKey = 234; break;
                case(187): deltaKey = 151; break;
                case(188): deltaKey = 130; break;
                case(189): deltaKey = 210; break;
                case(190): deltaKey = 194; break;
                case(191): deltaKey = 110; break;
                case(192): deltaKey = 113; break;
                case(193): deltaKey = 161; break;
                case(194): deltaKey = 176; break;
                case(195): deltaKey = 209; break;
                case(196): deltaKey = 34; break;
                case(197): deltaKey = 240; break;
                case(198): deltaKey = 80; break;
                case(199): deltaKey = 87; break;
                case(200): deltaKey = 30; break;
                case(201): deltaKey = 104; break;
                case(202): deltaKey = 199; break;
                case(203): deltaKey = 1; break;
                case(204): deltaKey = 100; break;
                case(205): deltaKey = 150; break;
                case(206): deltaKey = 37; break;
                case(207): deltaKey = 57; break;
                case(208): deltaKey = 149; break;
                case(209): deltaKey = 7; break;
                case(210): deltaKey = 178; break;
                case(211): deltaKey = 32; break;
                case(212): deltaKey = 98; break;
                case(213): deltaKey = 223; break;
                case(214): deltaKey = 18; break;
                case(215): deltaKey = 164; break;
                case(216): deltaKey = 225; break;
                case(217): deltaKey = 239; break;
                case(218): deltaKey = 238; break;
                case(219): deltaKey = 229; break;
                case(220): deltaKey = 19; break;
                case(221): deltaKey = 15; break;
                case(222): deltaKey = 241; break;
                case(223): deltaKey = 159; break;
                case(224): deltaKey = 10; break;
                case(225): deltaKey = 143; break;
                case(226): deltaKey = 31; break;
                case(227): deltaKey = 77; break;
                case(228): deltaKey = 180; break;
                case(229): deltaKey = 228; break;
                case(230): deltaKey = 63; break;
                case(231): deltaKey = 206; break;
                case(232): deltaKey = 68; break;
                case(233): deltaKey = 158; break;
                case(234): deltaKey = 198; break;
                case(235): deltaKey = 182; break;
                case(236): deltaKey = 186; break;
                case(237): deltaKey = 144; break;
                case(238): deltaKey = 233; break;
                case(239): deltaKey = 83; break;
                case(240): deltaKey = 165; break;
                case(241): deltaKey = 204; break;
                case(242): deltaKey = 125; break;
                case(243): deltaKey = 191; break;
                case(244): deltaKey = 0; break;
                case(245): deltaKey = 220; break;
                case(246): deltaKey = 91; break;
                case(247): deltaKey = 118; break;
                case(248): deltaKey = 123; break;
                case(249): deltaKey = 170; break;
                case(250): deltaKey = 213; break;
                case(251): deltaKey = 50; break;
                case(252): deltaKey = 214; break;
                case(253): deltaKey = 105; break;
                case(254): deltaKey = 94; break;
                default: deltaKey = 134; break;
            }
            int encryptionKey = (seed & 0xff) - deltaKey;
            if (encryptionKey < 0) {
                encryptionKey += 256;
            }
            int encryptionKeyShifted = ((seed & 0xffff) >>> 8) - deltaKey;
            if (encryptionKeyShifted < 0) {
                encryptionKeyShifted += 256;
            }
            for (int i = 0; i < charArray.length; i++) {
                if (i % 2 == 0) {
                    charArray[i] = (char) (charArray[i] ^ encryptionKey);
                    encryptionKey = ((encryptionKey >>> 3 | encryptionKey << 5) ^ charArray[i]) & 255;
                } else {
                    charArray[i] = (char) (charArray[i] ^ encryptionKeyShifted);
                    encryptionKeyShifted = ((encryptionKeyShifted >>> 3 | encryptionKeyShifted << 5) ^ charArray[i]) & 255;
                }
            }
            decryptedStrings[key] = new String(charArray).intern();
        }
        return decryptedStrings[key];
    }
}
