/*
 * Declares four anchor constants with no fields or methods: HEAD, HEAD_LEVEL, BODY and ROOT.
 */
package app.hud;

public enum AnchorPoint {

    HEAD,

    HEAD_LEVEL,

    BODY,

    ROOT,
}
