package app.hud;

/** Which way a TimedTween runs. */
public enum Direction2 {
    FORWARDS, BACKWARDS;

    public Direction2 opposite() {
        return this == FORWARDS ? BACKWARDS : FORWARDS;
    }
}
