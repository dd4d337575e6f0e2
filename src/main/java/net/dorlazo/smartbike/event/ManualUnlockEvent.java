/*
 * Carries a bike number from manual input to the unlock flow, with a flag telling typed from
 * scanned; only the number has a getter.
 */
package net.dorlazo.smartbike.event;

/**
 * @Description 手动输入车牌号开锁事件, posted by ManualInputActivity to MainActivity
 */

public class ManualUnlockEvent {

    /**
     * False when the number was typed by hand rather than scanned.
     */
    private boolean isScanned;
    private String manualBikeNumber;

    public ManualUnlockEvent(boolean isScanned, String manualBikeNumber) {
        this.isScanned = isScanned;
        this.manualBikeNumber = manualBikeNumber;
    }

    public String getManualBikeNumber() {
        return manualBikeNumber;
    }
}
