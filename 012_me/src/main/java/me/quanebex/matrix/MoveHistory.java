package me.quanebex.matrix;

public class MoveHistory {
   private final RingBuffer<MoveData> history = new RingBuffer<>(MoveData.class, 5);
   private MoveData current;
  
   public void push(MoveData moveData) {
      this.history.add(moveData);
      this.current = moveData;
   }
  
   /**
    * Index 0 reads the last array slot, 4 the first. Valid indices are 0 to 4.
    */
   public MoveData get(int index) {
      MoveData[]array=history.toArray();
      return array[4 - index];
   }
  
   public void clear() {
      this.current = null;
      this.history.clear();
   }
  
   public MoveData getCurrent() {
      return current;
   }
}
