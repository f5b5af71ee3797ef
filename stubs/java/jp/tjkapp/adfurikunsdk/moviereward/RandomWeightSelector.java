// Stand-in for the ad mediation SDK's RandomWeightSelector (not served): draws entries at random in
// proportion to their weights.
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomWeightSelector {
    public static class Entity {
        public final String key;
        public final int weight;
        private final Object userdata;

        Entity(String key, int weight, Object userdata) {
            this.key = key;
            this.weight = weight;
            this.userdata = userdata;
        }

        public Object getUserdata() {
            return userdata;
        }
    }

    private final List<Entity> entities = new ArrayList<>();
    private final Random random = new Random();

    public void add(String key, int weight, Object userdata) {
        entities.add(new Entity(key, weight, userdata));
    }

    public int getEntityCount() {
        return entities.size();
    }

    public Entity nextEntity() {
        return draw(entities);
    }

    /** All entries, each drawn by weight from those not yet drawn. */
    public List<Entity> sortedList() {
        List<Entity> rest = new ArrayList<>(entities);
        List<Entity> sorted = new ArrayList<>();
        while (!rest.isEmpty()) {
            Entity next = draw(rest);
            rest.remove(next);
            sorted.add(next);
        }
        return sorted;
    }

    private Entity draw(List<Entity> from) {
        int total = 0;
        for (Entity entity : from) {
            total += Math.max(0, entity.weight);
        }
        if (from.isEmpty()) {
            return null;
        }
        if (total <= 0) {
            return from.get(0);
        }
        int r = random.nextInt(total);
        for (Entity entity : from) {
            r -= Math.max(0, entity.weight);
            if (r < 0) {
                return entity;
            }
        }
        return from.get(from.size() - 1);
    }
}
