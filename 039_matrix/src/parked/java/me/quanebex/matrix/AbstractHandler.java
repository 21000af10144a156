/*
 * Abstract handler bound to a CheckType whose onUpdate does nothing unless a subclass overrides
 * it.
 */
package me.quanebex.matrix;

public abstract class AbstractHandler extends HandlerBase {

   public AbstractHandler(CheckType check) {
      super(check);
   }

   @Override
   public void onUpdate() throws CodedException {
   }
}
