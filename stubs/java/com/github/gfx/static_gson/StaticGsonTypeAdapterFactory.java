// Stand-in for the static-gson runtime (com.github.gfx.static_gson), which no registry serves:
// hands Gson the generated <Class>_StaticGsonTypeAdapter of each @JsonSerializable class.
package com.github.gfx.static_gson;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class StaticGsonTypeAdapterFactory implements TypeAdapterFactory {

    public static StaticGsonTypeAdapterFactory newInstance() {
        return new StaticGsonTypeAdapterFactory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isAnnotationPresent(JsonSerializable.class)) {
            return null;
        }
        try {
            Class<?> adapterClass = Class.forName(rawType.getName() + "_StaticGsonTypeAdapter",
                    true, rawType.getClassLoader());
            return (TypeAdapter<T>) adapterClass.getConstructor(Gson.class, TypeToken.class)
                    .newInstance(gson, type);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new JsonParseException(e);
        }
    }
}
