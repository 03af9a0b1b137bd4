/*
 * Builds the "hill3" landscape part at one scale: house part "house2" with two windows and
 * "house3" with four, both added before a static body sprite.
 */
package app.landscape.hill;

import app.house.HousePart;
import part.LandscapePart;
import sprite.SpritePart;

public final class Hill3Landscape extends LandscapePart {
    public Hill3Landscape(float pixelsPerMeter) {
        super("hill3", null, 2, null);
        setPixelsPerMeter(pixelsPerMeter);
        // Own and content scale match the pixelsPerMeter passed to every child here.
        setContentPixelsPerMeter(pixelsPerMeter);
        SpritePart body = new SpritePart("body", pixelsPerMeter);
        body.isStatic = true;
        HousePart house2 = new HousePart("house2", pixelsPerMeter, null, 4, null);
        house2.getWindows().add("w1");
        house2.getWindows().add("w2");
        add(house2);
        // house3 lists windows w1 to w4, the most of any house in these hill parts.
        HousePart house3 = new HousePart("house3", pixelsPerMeter, null, 4, null);
        house3.getWindows().add("w1");
        house3.getWindows().add("w2");
        house3.getWindows().add("w3");
        house3.getWindows().add("w4");
        add(house3);
        add(body);
    }
}
