package panel;

/**
 * A brush of the panel; category 4 brushes start locked (lockState 1), others unlocked (2).
 */
public final class BrushItem {
    public final int brushId;
    public final int category;
    public int lockState;

    public BrushItem(int brushId, int category) {
        this.brushId = brushId;
        this.category = category;
        this.lockState = category == 4 ? 1 : 2;
    }
}
