/*
 * Four game states, each with its own predicate; Game starts in WAITING, and its start, end and
 * reset methods move it.
 */
package ua.zennedor.api.game;

public enum GamePhase {
    WAITING,
    GAME,
    END,
    SETUP;

    public boolean isWaiting() {
        return this == WAITING;
    }

    public boolean isGame() {
        return this == GAME;
    }

    public boolean isEnd() {
        return this == END;
    }

    public boolean isSetup() {
        return this == SETUP;
    }
}
