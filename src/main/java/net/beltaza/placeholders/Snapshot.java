/*
 * Holds one cycle's server, time and world maps; EMPTY serves readers before the first sample.
 */
package net.beltaza.placeholders;

import java.util.Map;

/**
 * Server, time and world values of one sampling cycle, replaced as a whole.
 */
record Snapshot(Map<String, String> server,
                Map<String, String> time,
                Map<String, Map<String, String>> worlds) {

    static final Snapshot EMPTY = new Snapshot(Map.of(), Map.of(), Map.of());
}
