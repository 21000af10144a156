/*
 * Task that walks every Chunk2 in a Grid and, for each region counted in a chunk's index, tags
 * that region's Counter with the region id. When Region.flag() is nonzero, it then marks each slot
 * key whose threshold the count meets, or slot 0 when none does. The Grid is only read here, and
 * the constructor does not schedule the task.
 */
package me.quanebex.matrix;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.scheduler.BukkitRunnable;

public class ScanTask extends BukkitRunnable {
    private Grid grid;

    public ScanTask(Grid grid) {
        this.grid = grid;
    }

    @Override
    public void run() {
        int flag = Region.flag();
        Iterator chunkIterator = this.grid.getChunks().values().iterator();

        while (chunkIterator.hasNext()) {
            Chunk2 chunk = (Chunk2) chunkIterator.next();
            Iterator iterator = chunk.getIndex().getRegions().entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry regionCounterEntry = (Map.Entry) iterator.next();
                ((Counter) regionCounterEntry.getValue()).setRegionId(((Region) regionCounterEntry.getKey()).getId());
                Counter counter = (Counter) regionCounterEntry.getValue();
                // For example, a count of 7 with slot keys 3, 5 and 10 marks 3 and 5 and sets
                // perfectRegion.
                int highest = counter.getCount();
                boolean perfectRegion = false;
                Iterator iterator2 = ((Region) regionCounterEntry.getKey()).getSlots().entrySet().iterator();

                if (flag == 0) {
                    // Without the flag the slot entries take the place of the remaining regions
                    iterator = iterator2;
                    continue;
                }

                // Mark every slot whose threshold the count has reached
                while (iterator2.hasNext()) {
                    Map.Entry integerCountEntry = (Map.Entry) iterator2.next();
                    int index = (Integer) integerCountEntry.getKey();
                    // Using >= means a count equal to the key counts as reaching it.
                    if (highest >= index) {
                        counter.mark((Integer) integerCountEntry.getKey());
                        perfectRegion = true;
                    }
                }

                // Slot 0 is the fallback mark. A count of 2 with keys 3 and 5 marks only 0.
                if (!perfectRegion) {
                    counter.mark(0);
                }
            }
        }
    }
}
