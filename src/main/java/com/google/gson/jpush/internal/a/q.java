/*
 * Type adapter factory that binds JSON names to object fields by reflection. For any reference
 * type it gets a constructor from constructorConstructor and walks the class and each superclass
 * up to Object. Each declared field the excluder keeps for serializing or deserializing has each
 * of its names mapped to a new r. The resulting ordered map and the constructor go into a new s. A
 * name already mapped by an earlier field stops the walk with an IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements com.google.gson.jpush.am {
  private static final String errorPart;
  final com.google.gson.jpush.internal.f constructorConstructor;
  private final com.google.gson.jpush.j fieldNamingPolicy;
  private final com.google.gson.jpush.internal.s excluder;

  // XOR-decodes the embedded text with a five-value key cycle
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    if (length <= 1 || length > index) {
      do {
        int position = index;
        char[] buffer = chars;
        while (true) {
          char value = buffer[index];
          int key;
          switch (position % 5) {
            case 0:
              key = 23;
              break;
            case 1:
              key = 10;
              break;
            case 2:
              key = 127;
              break;
            case 3:
              key = 40;
              break;
            default:
              key = 86;
              break;
          }
          buffer[index] = (char) (key ^ value);
          index = position + 1;
          if (length != 0) {
            break;
          }
          buffer = chars;
          position = index;
          index = length;
        }
      } while (length > index);
    }
    // The decoded text is interned and later placed between the declared type and previous.g in
    // the duplicate-name message.
    errorPart = new String(chars).intern();
  }

  public q(com.google.gson.jpush.internal.f constructorConstructor, com.google.gson.jpush.j fieldNamingPolicy, com.google.gson.jpush.internal.s excluder)
  {
    this.constructorConstructor = constructorConstructor;
    this.fieldNamingPolicy = fieldNamingPolicy;
    this.excluder = excluder;
  }

  // Adapter for a field, preferring the one named by its annotation
  static com.google.gson.jpush.al getFieldAdapter(q factory, com.google.gson.jpush.k context, Field field,
      com.google.gson.jpush.a.a fieldType)
  {
    // A field annotated with b gets whatever g.a builds from the constructor source, context, type
    // and annotation; a null result falls back to context.a for the field type.
    com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
    if (annotation != null) {
      com.google.gson.jpush.al adapter = g.a(factory.constructorConstructor, context, fieldType, annotation);
      if (adapter != null) {
        return adapter;
      }
    }
    return context.a(fieldType);
  }

  private List<String> getFieldNames(Field field)
  {
    // Without annotation c, one name comes from fieldNamingPolicy.a; with it, a() comes first and
    // each b() entry follows, so a() "id" with b() {"ID","_id"} gives [id, ID, _id].
    com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
    List<String> names = new LinkedList<>();
    if (annotation == null) {
      names.add(fieldNamingPolicy.a(field));
    } else {
      names.add(annotation.a());
      for (String alternate : annotation.b()) {
        names.add(alternate);
      }
    }
    return names;
  }

  private Map<String, t> getBoundFields(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> typeToken, Class<?> raw)
  {
    // LinkedHashMap keeps insertion order: subclass fields before superclass fields, each class in
    // getDeclaredFields order.
    Map<String, t> result = new LinkedHashMap<>();
    // Interfaces skip the walk and yield an empty map.
    if (!raw.isInterface()) {
      Type declaredType = typeToken.b();
      // After each class, typeToken moves to the superclass, and this update takes its raw class,
      // ending at Object.
      for (; raw != Object.class; raw = typeToken.a()) {
        for (Field field : raw.getDeclaredFields()) {
          boolean serialize = excludeField(field, true);
          boolean deserialize = excludeField(field, false);
          // excludeField returns true when the field is kept for that direction, so a field
          // excluded both ways is skipped.
          if (serialize || deserialize) {
            field.setAccessible(true);
            Type fieldType = com.google.gson.jpush.internal.b.a(typeToken.b(), raw, field.getGenericType());
            List<String> fieldNames = getFieldNames(field);
            t previous = null;
            for (int i = 0; i < fieldNames.size(); i++) {
              String name = fieldNames.get(i);
              // only the primary name is used when serializing
              if (i != 0) {
                serialize = false;
              }
              com.google.gson.jpush.a.a fieldTypeToken = com.google.gson.jpush.a.a.a(fieldType);
              boolean primitive = com.google.gson.jpush.internal.af.a(fieldTypeToken.a());
              // put returns the entry previously stored under this name, or null.
              t replaced = result.put(name, new r(this, name, serialize, deserialize, context, field, fieldTypeToken, primitive));
              if (previous == null) {
                previous = replaced;
              }
            }
            // Any clash throws. For example, if a subclass and its superclass both declare id, the
            // subclass entry is put first and the superclass put replaces it. previous becomes
            // that entry, and the message ends with previous.g. An alternate equal to its own
            // primary name clashes the same way.
            if (previous != null) {
              throw new IllegalArgumentException(declaredType + errorPart + previous.g);
            }
          }
        }
        typeToken = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(typeToken.b(), raw,
            raw.getGenericSuperclass()));
      }
    }
    return result;
  }

  private boolean excludeField(Field field, boolean serialize)
  {
    com.google.gson.jpush.internal.s excluder = this.excluder;
    // Both excluder.a calls must return false for the field to be kept.
    return !excluder.a(field.getType(), serialize) && !excluder.a(field, serialize);
  }

  @Override
  public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<T> typeToken)
  {
    Class<? super T> raw = typeToken.a();
    // False only for primitive types such as int.class, which get null here.
    if (!Object.class.isAssignableFrom(raw)) {
      return null;
    }
    com.google.gson.jpush.internal.ae constructor = this.constructorConstructor.a(typeToken);
    return new s<>(constructor, getBoundFields(context, typeToken, raw));
  }
}
