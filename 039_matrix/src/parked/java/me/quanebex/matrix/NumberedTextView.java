package me.quanebex.matrix;

/**
 * A view exposing a short number alongside its text.
 */
public interface NumberedTextView extends BaseView {
   short getNumber();

   String getText();
}
