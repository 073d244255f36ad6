/* Text: &-color codes and {key} markers. */
package net.beltaza.placeholders.lib.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TextTest {

    @Test void chatTurnsColorCodesOnly() {
        assertEquals("\u00A7aOK \u00A7lbold &z 50&", Text.chat("&aOK &Lbold &z 50&"));
    }

    @Test void applyFillsKnownMarkers() {
        // A marker with no key in the map, such as {other}, is left as typed.
        assertEquals("every 20 ticks, {other}", Text.apply("every {ticks} ticks, {other}", Map.of("ticks", "20")));
    }
}
