/*
 * Builds the "hill2" landscape part at one scale: a single house part "house1" with windows w1 and
 * w2, added before a static body sprite.
 */
package app.landscape.hill;

import app.house.HousePart;
import part.LandscapePart;
import sprite.SpritePart;

public final class Hill2Landscape extends LandscapePart {
    public Hill2Landscape(float pixelsPerMeter) {
        super("hill2", null, 2, null);
        setPixelsPerMeter(pixelsPerMeter);
        // Both scales take the same value, which the children below are built with.
        setContentPixelsPerMeter(pixelsPerMeter);
        SpritePart body = new SpritePart("body", pixelsPerMeter);
        body.isStatic = true;
        HousePart house1 = new HousePart("house1", pixelsPerMeter, null, 4, null);
        house1.getWindows().add("w1");
        house1.getWindows().add("w2");
        add(house1);
        add(body);
    }
}
