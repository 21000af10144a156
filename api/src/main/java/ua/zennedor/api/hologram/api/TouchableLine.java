package ua.zennedor.api.hologram.api;

/**
 * A line that can carry a click handler.
 */
public interface TouchableLine {

    /**
     * @param touchHandler новый обработчик нажатий
     */
    void setTouchHandler(TouchHandler touchHandler);

    /**
     * @return Обработчик нажатий
     */
    TouchHandler getTouchHandler();
}
