/*
 * Builds the "hill1" landscape part at one scale: a static body sprite plus two house parts,
 * "house1" with windows w1 and w2 and "house2" with window w1, added houses first and body last.
 */
package app.landscape.hill;

import app.house.HousePart;
import part.LandscapePart;
import sprite.SpritePart;

public final class Hill1Landscape extends LandscapePart {
    public Hill1Landscape(float pixelsPerMeter) {
        super("hill1", null, 2, null);
        // The part's own scale and its content scale get the same value, so children built with
        // pixelsPerMeter match both.
        setPixelsPerMeter(pixelsPerMeter);
        setContentPixelsPerMeter(pixelsPerMeter);
        SpritePart body = new SpritePart("body", pixelsPerMeter);
        body.isStatic = true;
        HousePart house1 = new HousePart("house1", pixelsPerMeter, null, 4, null);
        house1.getWindows().add("w1");
        house1.getWindows().add("w2");
        add(house1);
        HousePart house2 = new HousePart("house2", pixelsPerMeter, null, 4, null);
        house2.getWindows().add("w1");
        add(house2);
        add(body);
    }
}
