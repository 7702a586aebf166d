/*
 * Keeps a horizontal track running from minX to minX + range at centerY, with a draggable knob and
 * a separate progress indicator. Mouse callbacks and the moveKnob/moveIndicator calls update these
 * positions. Every knob move except restorePos clamps the knob to the track and re-centres
 * knobBounds on it. paint picks the raised or flat drawing from player.settings.style and takes
 * its colours from those settings. While CircularBuffer.mode is nonzero, hovering and dragging are
 * switched off.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class Slider {
    /**
     * Hit area of the knob; its y is fixed at construction, and its x is re-centred on knobX after
     * each clamped move.
     */
    private Rectangle knobBounds;
    boolean hovered;
    boolean dragged;
    boolean pressed;
    private VPlayer player;
    int minX;
    int pressX;
    int dragDelta;
    int centerY;
    int knobX;
    int prevKnobX;
    /**
     * Track length in pixels, so the knob always ends in the range minX to minX + range after
     * clamping.
     */
    int range;
    int extra;
    int indicatorX;
    int prevIndicatorX;
    boolean showMarker;
    int markerX;

    /**
     * Knob and indicator start at the track's left end; for example, a player height of 24 gives a
     * knob 20 tall and 10 wide, at x = minX - 5 and y = centerY - 10.
     */
    public Slider(VPlayer player, int minX, int centerY, int range) {
        this.knobBounds = new Rectangle();
        this.minX = minX;
        this.centerY = centerY;
        this.range = range;
        this.player = player;
        this.knobX = minX;
        this.pressX = this.knobX;
        this.knobX = this.pressX;
        this.prevKnobX = this.knobX;
        this.indicatorX = minX;
        this.prevIndicatorX = this.indicatorX;
        this.knobBounds.height = player.height - 4;
        this.knobBounds.width = this.knobBounds.height / 2;
        this.knobBounds.x = this.knobX - (this.knobBounds.width / 2);
        this.knobBounds.y = centerY - (this.knobBounds.height / 2);
    }

    /**
     * hovered becomes true only in mode 0 with the pointer inside knobBounds.
     */
    public void reportMouseMove(int x, int y) {
        if (CircularBuffer.mode != 0 || !this.knobBounds.contains(x, y)) {
            this.hovered = false;
        } else {
            this.hovered = true;
        }
    }

    /**
     * The knob jumps to the pointer, but pressX and prevKnobX keep the unclamped x, so a drag
     * measures from the raw press point: with minX 10 and range 100, pressing at 5 gives knobX 10,
     * and then dragging to 25 gives delta 20 and knobX 25.
     */
    public void reportMouseDown(int x, int y) {
        this.pressed = true;
        this.knobX = x;
        this.pressX = this.knobX;
        this.prevKnobX = this.knobX;
        if (this.knobX < this.minX) {
            this.knobX = this.minX;
        }
        if (this.knobX > this.minX + this.range) {
            this.knobX = this.minX + this.range;
        }
        this.knobBounds.setLocation(this.knobX - (this.knobBounds.width / 2), this.knobBounds.y);
    }

    public void reportMouseUp(int x, int y) {
        this.pressed = false;
    }

    /**
     * Moves the knob by the pointer's offset from the press point, added to prevKnobX, only in
     * mode 0 while pressed; any other drag just clears dragged.
     */
    public void reportMouseDrag(int x, int y) {
        if (CircularBuffer.mode == 0 && this.pressed) {
            this.dragged = true;
            this.dragDelta = x - this.pressX;
            this.knobX = this.prevKnobX + this.dragDelta;
            if (this.knobX < this.minX) {
                this.knobX = this.minX;
            }
            if (this.knobX > this.minX + this.range) {
                this.knobX = this.minX + this.range;
            }
            this.knobBounds.setLocation(this.knobX - (this.knobBounds.width / 2), this.knobBounds.y);
            return;
        }
        this.dragged = false;
    }

    /**
     * x is an offset from minX, not a screen position; for example, with minX 10, range 100 and x
     * 150, the knob lands at 110.
     */
    public void moveKnob(int x) {
        this.prevKnobX = this.knobX;
        this.knobX = this.minX + x;
        if (this.knobX < this.minX) {
            this.knobX = this.minX;
        }
        if (this.knobX > this.minX + this.range) {
            this.knobX = this.minX + this.range;
        }
        this.knobBounds.setLocation(this.knobX - (this.knobBounds.width / 2), this.knobBounds.y);
    }

    /**
     * Only the upper end is clamped, so a negative x places the indicator left of minX.
     */
    public void moveIndicator(int x) {
        this.prevIndicatorX = this.indicatorX;
        this.indicatorX = this.minX + x;
        if (this.indicatorX > this.minX + this.range) {
            this.indicatorX = this.minX + this.range;
        }
    }

    /**
     * Draws three track lines: the base colour in the centre, a darker line above (brighter if the
     * base is black) and a brighter line below. It then draws the progress from minX to indicatorX
     * in the shadow colour and a 3D knob inset one pixel inside knobBounds.
     */
    private void drawFlat(Graphics g) {
        g.setColor(this.player.settings.baseColor);
        g.drawLine(this.minX, this.centerY, this.minX + this.range, this.centerY);
        Color colour = new HsbColor(this.player.settings.baseColor);
        g.setColor(((HsbColor) colour).isBlack() ? colour.brighter() : colour.darker());
        g.drawLine(this.minX, this.centerY - 1, this.minX + this.range, this.centerY - 1);
        Color colour2 = new HsbColor(this.player.settings.baseColor);
        g.setColor(((HsbColor) colour2).isBright() ? colour2.brighter() : colour2.brighter().brighter());
        g.drawLine(this.minX, this.centerY + 1, this.minX + this.range, this.centerY + 1);
        g.setColor(this.player.settings.shadowColor);
        g.drawLine(this.minX, this.centerY, this.indicatorX, this.centerY);
        g.setColor(this.player.settings.highlightColor);
        g.fill3DRect((this.knobX - (this.knobBounds.width / 2)) + 1, this.knobBounds.y + 1, this.knobBounds.width - 1, this.knobBounds.height - 1, true);
    }

    /**
     * The progress fill appears only while player.playback is non-null. The knob is a nested bevel
     * fixed at ±6 pixels around knobX, whatever the size of knobBounds.
     */
    private void drawRaised(Graphics g) {
        Color colour;
        if (((HsbColor) this.player.settings.baseColor).isWhite()) {
            colour = this.player.settings.highlightColor.brighter();
        } else {
            colour = Color.white;
        }
        g.setColor(colour);
        g.fillRect(this.minX, this.centerY - 2, this.range, 6);
        g.setColor(this.player.settings.baseColor.darker());
        g.drawLine(this.minX, this.centerY - 3, (this.minX + this.range) - 1, this.centerY - 3);
        g.drawLine(this.minX, this.centerY + 2, this.minX, this.centerY - 3);
        if (this.player.playback != null) {
            g.setColor(this.player.settings.shadowColor);
            g.fillRect(this.minX + 1, this.centerY - 2, this.indicatorX - this.minX, 5);
        }
        g.setColor(this.player.settings.highlightColor.brighter());
        g.drawLine(this.knobX - 6, this.centerY + 7, this.knobX - 6, this.centerY - 7);
        g.drawLine(this.knobX - 6, this.centerY - 7, this.knobX + 6, this.centerY - 7);
        g.setColor(colour);
        g.drawLine(this.knobX - 4, this.centerY - 3, this.knobX + 4, this.centerY - 3);
        g.drawLine(this.knobX - 4, this.centerY + 3, this.knobX + 4, this.centerY + 3);
        Color colour2 = this.player.settings.highlightColor.darker();
        if (!((HsbColor) this.player.settings.highlightColor).isBlack()) {
            colour2 = colour2.darker();
        }
        g.setColor(colour2);
        g.drawLine(this.knobX + 6, this.centerY - 7, this.knobX + 6, this.centerY + 7);
        g.drawLine(this.knobX - 6, this.centerY + 7, this.knobX + 6, this.centerY + 7);
        g.drawLine(this.knobX, this.centerY + 3, this.knobX, this.centerY + 3);
        g.drawLine(this.knobX, this.centerY - 3, this.knobX, this.centerY - 3);
        g.setColor(this.player.settings.highlightColor.darker());
        g.drawLine(this.knobX + 5, this.centerY - 7, this.knobX + 5, this.centerY + 6);
        g.drawLine(this.knobX - 5, this.centerY + 6, this.knobX + 5, this.centerY + 6);
        g.drawLine(this.knobX - 4, this.centerY + 3, this.knobX - 4, this.centerY - 4);
        g.drawLine(this.knobX - 4, this.centerY - 4, this.knobX + 4, this.centerY - 4);
        g.setColor(this.player.settings.highlightColor);
        g.drawLine(this.knobX - 5, this.centerY + 5, this.knobX - 5, this.centerY - 6);
        g.drawLine(this.knobX + 4, this.centerY + 5, this.knobX + 4, this.centerY - 6);
    }

    /**
     * Any style other than raised or flat draws no track or knob; the marker at minX + markerX is
     * drawn only when debugEnabled and showMarker are both set.
     */
    private void drawKnob(Graphics g) {
        if (this.player.settings.style == PlayerSettings.STYLE_RAISED) {
            drawRaised(g);
        }
        if (this.player.settings.style == PlayerSettings.STYLE_FLAT) {
            drawFlat(g);
        }
        if (this.player.debugEnabled && this.showMarker) {
            g.setColor(Color.black);
            g.drawLine(this.minX + this.markerX, this.centerY - 10, this.minX + this.markerX, this.centerY + 12);
        }
    }

    public void paint(Graphics g) {
        drawKnob(g);
    }

    /**
     * Returns the absolute x, including minX, whereas moveKnob takes an offset.
     */
    public int getPos() {
        return this.knobX;
    }

    /**
     * Sets the knob with no clamping and leaves knobBounds where it was, so the hit area stays in
     * its old place until the next move.
     */
    public void restorePos(int x) {
        this.pressX = x;
        this.knobX = this.pressX;
        this.dragDelta = 0;
        this.prevKnobX = this.knobX;
    }
}
