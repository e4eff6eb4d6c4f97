/*
 * Holds a pair of float bounds, a start and an end, both defaulting to 0, exposed through plain
 * getters and setters.
 */
package com.tg.chainstore.db;

public class BlockRatio {
    float blockStart = 0;
    float blockEnd = 0;
    public float getBlockStart() {
        return blockStart;
    }

    public void setBlockStart(float blockStart) {
        this.blockStart = blockStart;
    }

    public float getBlockEnd() {
        return blockEnd;
    }

    public void setBlockEnd(float blockEnd) {
        this.blockEnd = blockEnd;
    }

}
