// Stand-in for Minecraft's item registry (host stand-in, stubs/): ids to entries, a default entry
// for unknown ids, and tags.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    /**
     * Registration works at any time and silently overwrites an existing id, whereas the game's
     * registries are frozen after startup and then refuse new entries.
     */
    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public void bindTag(TagKey<T> tag, Set<T> values) {
        tags.put(tag, values);
    }

    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public Stream<T> stream() {
        return byId.values().stream();
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }
}
