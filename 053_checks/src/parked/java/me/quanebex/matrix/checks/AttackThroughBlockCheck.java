/*
 * When a player lands a melee hit, casts a ray from the attacker's eye along their look direction
 * and finds where it enters the victim's box. It then walks the blocks toward the reach target,
 * looking for a solid block with collision whose first box the ray enters clearly closer than the
 * victim. If one is found and alerts are on, it flags the attack and cancels the damage.
 * checkAttack is static: loadConfig sets it and every instance reads it.
 */
package me.quanebex.matrix.checks;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.NotNull;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

public class AttackThroughBlockCheck extends Check {
    private static boolean checkAttack;
    /**
     * Built once from all materials that do not start with LEGACY_, and passed as the material set
     * to BlockTraverser.traverse.
     */
    private static final Set<Material> nonLegacyMaterials = Stream.of(Material.values())
            .filter(material -> !material.name().startsWith("LEGACY_"))
            .collect(Collectors.toSet());

    public static boolean alertEnabled = false;
    private static String describeAttack(String by, double distance) {
        return "attack entity through " + by + " block" + " (d: " + distance + ")";
    }

    public AttackThroughBlockCheck(CheckData data) {
        super(data);
        setCheckType(CheckType.INTERACT);
    }

    @Override
    public void loadConfig() {
        // Defaults to true when the config has no check_attack key.
        checkAttack = getConfig().getBoolean("check_attack", true);
    }

    @Override
    public void onEntityDamage(@NotNull EntityDamageByEntityEvent e) {
        if (!checkAttack) return;
        if (e.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return;

        // Relies on the damager being a Player and the victim a LivingEntity, because both casts
        // are unchecked.
        Player attacker = (Player) e.getDamager();
        LivingEntity attacked = (LivingEntity) e.getEntity();

        // eye block shouldn't be in block
        Material eyeType = attacker.getEyeLocation().getBlock().getType();
        // Goes on only when the eye block's type name ends with AIR, so the check is skipped while
        // the attacker's eyes are inside a block.
        if (!eyeType.name().endsWith("AIR")) return;

        Ray ray = new Ray(attacker.getEyeLocation().toVector(), attacker.getLocation().getDirection());

        Vector intersect = BlockShapes.getEntityBox(
                attacked
        ).intersect(ray, 0.0F, 10.0F);
        // If the ray misses the victim's box within 0 to 10 along the ray, there is no distance to
        // compare blocks against.
        if (intersect == null) return; //good :D

        // check distance
        double distance = intersect.distance(attacker.getEyeLocation().toVector());

        boolean found = false;
        Material material = Material.AIR;
        // ray trace block
        for (Block block : BlockTraverser.traverse(
                attacker.getEyeLocation(),
                BlockTraverser.getTarget(attacker, getReach()),
                nonLegacyMaterials,
                7
        )) {
            if (MaterialUtil.isIgnored(block.getType())
                    || block.isLiquid()) continue;

            //check if the block has collision
            CollisionBox[] boxes = BlockShapes.getBoxes(
                    block,
                    BlockFlags.COLLISION
            );

            // Skips blocks without collision boxes or that are not solid; a block only counts as
            // blocking if it physically stops movement.
            if (!BlockShapes.hasCollision(boxes) || !BlockShapes.hasCollision(boxes) || !block.getType().isSolid()) continue;

            // Only the first collision box is tested, so for a block with several boxes the others
            // are ignored.
            Vector rayTraceIntersect = boxes[0].intersect(
                    ray,
                    0.0F,
                    10.0F
            ); //assume shape is a BoundingBox :D

            if (rayTraceIntersect == null) continue;
            double rayTraceDist = rayTraceIntersect.distance(
                    ray.getOrigin()
            );

            // allow errors allow no one win
            if (rayTraceDist < distance - 0.1) {
                found = true;
                material = block.getType();
                break;
            }
        }

        // Detection has no effect unless alertEnabled is set; in that case both the flag and the
        // cancellation happen.
        if (found && alertEnabled) {
            flag(
                    "interact.attack",
                    describeAttack(material.name().toLowerCase(),
                            DistanceFormat.round(distance)),
                    1
            );

            e.setCancelled(true);
        }
    }
}
