/*
 * Keeps the last five moves in a RingBuffer plus a direct reference to the newest one; push
 * updates both and clear empties both.
 */
package me.quanebex.matrix;

public class MoveDataTracker {
    private final RingBuffer<MoveInfo> history;
    private MoveInfo current;
    
    public MoveDataTracker() {
        this.history = new RingBuffer<>(MoveInfo.class, 5);
    }
    
    public void push(MoveInfo moveData) {
        this.history.add(moveData);
        this.current = moveData;
    }
    
    public MoveInfo get(int i) {
        // i = 0 reads the last array slot and i = 4 the first; other values throw.
        return this.history.toArray()[4 - i];
    }
    
    public void clear() {
        current = null;
        history.clear();
    }
    
    public MoveInfo getCurrent() {
        return current;
    }
}
