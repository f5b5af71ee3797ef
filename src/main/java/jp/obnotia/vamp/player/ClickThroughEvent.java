/*
 * Pairs a click target with its click details; both are set in the constructor and only read
 * afterwards.
 */
package jp.obnotia.vamp.player;

import jp.obnotia.vamp.core.click.ClickInfo;
import jp.obnotia.vamp.core.target.ClickTarget;

public class ClickThroughEvent {

    private ClickTarget target;
    private ClickInfo clickInfo;

    /**
     * No null checks are made.
     */
    public ClickThroughEvent(ClickTarget target, ClickInfo clickInfo) {
        this.target = target;
        this.clickInfo = clickInfo;
    }

    public ClickInfo getClickInfo() {
        return clickInfo;
    }

    public ClickTarget getTarget() {
        return target;
    }
}
