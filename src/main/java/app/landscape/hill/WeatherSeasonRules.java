/*
 * Holds one shared lookup table from character and animal IDs to CharacterRule objects, built once
 * when the class loads and read through the singleton. Each rule can carry a season list, a
 * weather list, integer ranges and flags; many entries pass no restriction at all. Winter-only
 * activities pass the seventh argument as true, while open-ended temperature-style bounds are
 * written as IntRange up to Integer.MAX_VALUE.
 */
package app.landscape.hill;

import cat.Cat;

import character.BerryPicker;
import character.Birdwatcher;
import character.Cyclist;
import character.DogWalker;
import character.Fisherman;
import character.Gardener;
import character.Hiker;
import character.Jogger;
import character.KiteFlyer;
import character.MushroomPicker;
import character.Musician;
import character.Painter;
import character.Picnicker;
import character.Postman;
import character.Runner;
import character.Shopper;
import character.Skater;
import character.Skier;
import character.Sledder;
import character.SnowballPlayer;
import character.SnowmanBuilder;
import character.Stroller;
import character.Swimmer;
import character.Traveler;
import character.Villager;
import character.Wanderer;

import cow.Cow;

import dog.Dog;

import goat.Goat;

import horse.Horse;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;

import sheep.Sheep;

import yo.lib.mp.model.location.climate.SeasonMap;

public final class WeatherSeasonRules {
    /**
     * Created during class initialization, before the static block fills rules; the empty private
     * constructor means nothing here depends on rules being set yet.
     */
    public static final WeatherSeasonRules instance = new WeatherSeasonRules();
    /**
     * Raw Map, so callers must cast keys and values themselves.
     */
    private static final Map rules;

    private WeatherSeasonRules() {
    }

    static {
        // Builds 32 ID-to-rule pairs in a fixed order. Season lists are either literal lists such
        // as "winter" alone or SeasonMap.SEASONS minus "winter", which keeps every other season.
        // Only KiteFlyer passes a weather list ("clear"). SnowballPlayer's IntRange(-10,
        // Integer.MAX_VALUE) accepts any value from -10 upward. Swimmer combines a lower bound of
        // 16 with an inclusive 10..18 range in another slot. Picnicker alone uses the fourth slot,
        // from 22 upward.
        Pair[] pairs = {TuplesKt.to(Stroller.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Birdwatcher.ID, new CharacterRule(CollectionsKt.listOf("summer", "naked", "spring"), null, null, null, null, false, false, false, 254, null)), TuplesKt.to(Jogger.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Cyclist.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(DogWalker.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Gardener.ID, new CharacterRule(CollectionsKt.minus(SeasonMap.SEASONS, "winter"), null, null, null, null, false, false, false, 254, null)), TuplesKt.to(Postman.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Painter.ID, new CharacterRule(CollectionsKt.minus(SeasonMap.SEASONS, "winter"), null, null, null, null, false, false, false, 254, null)), TuplesKt.to(Shopper.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Skier.ID, new CharacterRule(CollectionsKt.listOf("winter"), null, null, null, null, false, true, false, 190, null)), TuplesKt.to(MushroomPicker.ID, new CharacterRule(CollectionsKt.listOf("summer", "autumn"), null, null, null, null, false, false, false, 254, null)), TuplesKt.to(BerryPicker.ID, new CharacterRule(CollectionsKt.listOf("summer", "autumn"), null, null, null, null, false, false, false, 254, null)), TuplesKt.to(Sledder.ID, new CharacterRule(CollectionsKt.listOf("winter"), null, null, null, null, false, true, false, 190, null)), TuplesKt.to(Villager.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(KiteFlyer.ID, new CharacterRule(CollectionsKt.minus(SeasonMap.SEASONS, "winter"), CollectionsKt.listOf("clear"), null, null, null, false, false, false, 188, null)), TuplesKt.to(Wanderer.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(SnowmanBuilder.ID, new CharacterRule(CollectionsKt.listOf("winter"), null, null, null, null, false, true, false, 190, null)), TuplesKt.to(SnowballPlayer.ID, new CharacterRule(CollectionsKt.listOf("winter"), null, new IntRange(-10, Integer.MAX_VALUE), null, null, false, true, false, 186, null)), TuplesKt.to(Swimmer.ID, new CharacterRule(CollectionsKt.listOf("spring", "summer", "autumn"), null, new IntRange(16, Integer.MAX_VALUE), null, new IntRange(10, 18), false, false, false, 42, null)), TuplesKt.to(Picnicker.ID, new CharacterRule(CollectionsKt.minus(SeasonMap.SEASONS, "winter"), null, null, new IntRange(22, Integer.MAX_VALUE), null, false, false, false, 246, null)), TuplesKt.to(Traveler.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Fisherman.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Runner.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Skater.ID, new CharacterRule(CollectionsKt.listOf("winter"), null, null, null, null, false, true, false, 190, null)), TuplesKt.to(Hiker.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Musician.ID, new CharacterRule(null, null, null, null, null, false, false, false, 191, null)), TuplesKt.to(Cat.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Dog.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Goat.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Horse.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Sheep.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null)), TuplesKt.to(Cow.ID, new CharacterRule(null, null, null, null, null, false, false, false, 255, null))};
        // mapOf with pairs keeps the array's iteration order; if two pairs shared an ID, the later
        // rule would replace the earlier one.
        rules = MapsKt.mapOf(pairs);
    }

    /**
     * Returns the same map on every call; nothing here copies it.
     */
    public final Map getRules() {
        return rules;
    }
}
