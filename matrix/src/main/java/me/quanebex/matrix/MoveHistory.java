package me.quanebex.matrix;

public class MoveHistory {
   private final RingBuffer<MoveData> history = new RingBuffer<>(MoveData.class, 5);
   private MoveData current;
  
   public void push(MoveData moveData) {
      this.history.add(moveData);
      this.current = moveData;
   }
  
   /**
    * Index 0 reads the newest move, 4 the oldest; null for a move not yet recorded.
    */
   public MoveData get(int index) {
      MoveData[]array=history.toArray();
      int slot = array.length - 1 - index;
      return slot >= 0 ? array[slot] : null;
   }
  
   public void clear() {
      this.current = null;
      this.history.clear();
   }
  
   public MoveData getCurrent() {
      return current;
   }
}
