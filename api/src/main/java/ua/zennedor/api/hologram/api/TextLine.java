package ua.zennedor.api.hologram.api;

/**
 * A hologram line shown as a floating name.
 */
public interface TextLine extends HologramLine {

    /**
     * @return Текст строки
     */
    String getText();

    /**
     * @param text новый текст
     */
    void setText(String text);
}
